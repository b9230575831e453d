// Stand-in for the chalk mod's MarkDrawable: an item that draws marks in a colour.
package io.github.mortuusars.chalk.world.item;

import net.minecraft.world.item.ItemStack;

public interface MarkDrawable {
    int getMarkDrawingColor(ItemStack stack);
}
