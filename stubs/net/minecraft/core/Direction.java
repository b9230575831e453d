// Stand-in for Minecraft's Direction: the six block faces with their steps and turns.
package net.minecraft.core;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    /** Horizontal directions in the game's 2D order, as yaw turns from south. */
    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int x, y, z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getStepX() { return x; }
    public int getStepY() { return y; }
    public int getStepZ() { return z; }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    /** A quarter turn counter-clockwise seen from above: north to west. */
    public Direction getCounterClockWise() {
        return BY_2D[(index2D() + 3) & 3];
    }

    public Axis getAxis() {
        return x != 0 ? Axis.X : y != 0 ? Axis.Y : Axis.Z;
    }

    public static Direction fromYRot(double yRot) {
        return BY_2D[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    private int index2D() {
        return Arrays.asList(BY_2D).indexOf(this);
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }
    }
}
