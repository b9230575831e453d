// Stand-in for the chalk mod's ChalkBoxContents: nine chalk slots and a glow charge, kept on the box stack.
package io.github.mortuusars.chalk.world.item.component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public record ChalkBoxContents(List<ItemStack> items, int glow) {
    public static final int SLOTS = 9;
    public static final DataComponentType<ChalkBoxContents> TYPE = new DataComponentType<>("chalk:chalk_box_contents");
    public static final ChalkBoxContents EMPTY = new ChalkBoxContents(Collections.nCopies(SLOTS, ItemStack.EMPTY), 0);

    public static ChalkBoxContents of(ItemStack stack) {
        return stack.getOrDefault(TYPE, EMPTY);
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public ItemStack copyItem(int slot) {
        return items.get(slot).copy();
    }

    public Mutable mutable() {
        return new Mutable(new ArrayList<>(items), glow);
    }

    public static final class Mutable {
        private final List<ItemStack> items;
        private int glow;

        private Mutable(List<ItemStack> items, int glow) {
            this.items = items;
            this.glow = glow;
        }

        public void setItem(int slot, ItemStack stack) {
            items.set(slot, stack);
        }

        public void consumeGlow() {
            glow = Math.max(0, glow - 1);
        }

        /** Writes the result back onto the box stack. */
        public void toImmutable(ItemStack box) {
            box.set(TYPE, new ChalkBoxContents(List.copyOf(items), glow));
        }
    }
}
