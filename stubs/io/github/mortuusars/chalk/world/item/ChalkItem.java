// Stand-in for the chalk mod's chalk: one colour, worn one use at a time.
package io.github.mortuusars.chalk.world.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ChalkItem extends Item implements MarkDrawable {
    private final int color;

    public ChalkItem(int color, Properties properties) {
        super(properties);
        this.color = color;
    }

    @Override
    public int getMarkDrawingColor(ItemStack stack) {
        return color;
    }
}
