// Stand-in for the chalk mod's chalk box: draws with the first chalk it holds.
package io.github.mortuusars.chalk.world.item;

import io.github.mortuusars.chalk.world.item.component.ChalkBoxContents;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ChalkBoxItem extends Item implements MarkDrawable {
    public ChalkBoxItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getMarkDrawingColor(ItemStack stack) {
        ChalkBoxContents contents = ChalkBoxContents.of(stack);
        for (int i = 0; i < ChalkBoxContents.SLOTS; i++) {
            if (contents.getItem(i).getItem() instanceof MarkDrawable chalk) {
                return chalk.getMarkDrawingColor(contents.getItem(i));
            }
        }
        return 0;
    }
}
