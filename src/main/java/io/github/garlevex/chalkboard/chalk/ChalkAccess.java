package io.github.garlevex.chalkboard.chalk;

import io.github.mortuusars.chalk.world.item.ChalkBoxItem;
import io.github.mortuusars.chalk.world.item.MarkDrawable;
import io.github.mortuusars.chalk.world.item.component.ChalkBoxContents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Reads and charges chalk items and chalk boxes.
 */
public final class ChalkAccess {

    /** Colour slots in a chalk box. */
    public static final int PALETTE_SLOTS = 9;

    private ChalkAccess() {}

    /** One colour slot. An absent slot is {@link #present} false, not a transparent colour. */
    public record Slot(int argb, int damage, int maxDamage, boolean present) {
        public static final Slot ABSENT = new Slot(0, 0, 0, false);

        public int remaining() {
            // Clamped so an overdamaged stack reports 0 rather than a negative count.
            return Math.max(0, maxDamage - damage);
        }
    }

    /** Whether this stack can leave pigment at all. */
    public static boolean canDraw(ItemStack stack) {
        return stack.getItem() instanceof MarkDrawable;
    }

    /** Whether this stack is a multi-colour chalk box rather than single chalk. */
    public static boolean isBox(ItemStack stack) {
        return stack.getItem() instanceof ChalkBoxItem;
    }

    /**
     * The draw colours a stack offers in fixed slots. A chalk box returns all nine, with gaps that stay gaps;
     * single chalk fills the first slot and leaves the rest absent.
     */
    public static List<Slot> readPalette(ItemStack stack) {
        // Always exactly PALETTE_SLOTS entries, so callers can size per-slot arrays from it and
        // index by slot.
        List<Slot> slots = new ArrayList<>(PALETTE_SLOTS);
        if (isBox(stack)) {
            ChalkBoxContents contents = ChalkBoxContents.of(stack);
            for (int i = 0; i < PALETTE_SLOTS; i++) {
                slots.add(describe(contents.getItem(i)));
            }
        } else {
            slots.add(describe(stack));
            while (slots.size() < PALETTE_SLOTS) {
                slots.add(Slot.ABSENT);
            }
        }
        return slots;
    }

    private static Slot describe(ItemStack stack) {
        if (stack.isEmpty() || !(stack.getItem() instanceof MarkDrawable d)) {
            return Slot.ABSENT;
        }
        // Alpha is forced opaque so slots compare equal to session colours, which are forced
        // opaque the same way.
        int argb = 0xFF_000000 | d.getMarkDrawingColor(stack);
        return new Slot(argb, stack.getDamageValue(), stack.getMaxDamage(), true);
    }

    /** The glow charge left in a box. Zero off a box. */
    public static int glowCharge(ItemStack stack) {
        return isBox(stack) ? ChalkBoxContents.of(stack).glow() : 0;
    }

    /**
     * Charges the held drawing item one use for each drawn slot, and one glow charge if asked.
     * Returns true if anything was charged. Never charges in creative.
     */
    public static boolean chargeUse(ItemStack stack, Player player, InteractionHand hand, boolean[] drawn, boolean useGlow) {
        // Creative players draw for free, so nothing on the stack is charged.
        if (player.isCreative()) {
            return false;
        }
        if (!isBox(stack)) {
            // Single chalk sits in slot 0 of readPalette, so only drawn[0] counts. hurtAndBreak
            // may use up and remove the stack.
            if (drawn.length > 0 && drawn[0]) {
                stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
                return true;
            }
            return false;
        }
        ChalkBoxContents contents = ChalkBoxContents.of(stack);
        ChalkBoxContents.Mutable out = contents.mutable();
        boolean changed = false;
        for (int i = 0; i < PALETTE_SLOTS && i < drawn.length; i++) {
            if (!drawn[i]) {
                continue;
            }
            // A copy, so the stored contents stay untouched until toImmutable writes the result
            // back.
            ItemStack medium = contents.copyItem(i);
            if (medium.isEmpty()) {
                continue;
            }
            int next = medium.getDamageValue() + 1;
            // A piece on its last use empties the slot instead of staying at full damage. For
            // example, with max 64 and damage 63, next is 64, so the slot is cleared.
            if (next >= medium.getMaxDamage()) {
                out.setItem(i, ItemStack.EMPTY);
            } else {
                medium.setDamageValue(next);
                out.setItem(i, medium);
            }
            changed = true;
        }
        // Glow is spent only while charge remains, even if useGlow is set.
        if (useGlow && contents.glow() > 0) {
            out.consumeGlow();
            changed = true;
        }
        // The stack is rewritten only when something changed. An all-false drawn array leaves the
        // box as it was.
        if (changed) {
            out.toImmutable(stack);
        }
        return changed;
    }
}
