package io.github.garlevex.chalkboard.block;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * How a board is held: hung on the block behind it, or standing free on a floor.
 */
public enum MountType implements StringRepresentable {
    WALL,
    FREE;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
