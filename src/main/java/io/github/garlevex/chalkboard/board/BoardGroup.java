package io.github.garlevex.chalkboard.board;

import io.github.garlevex.chalkboard.block.MountType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * A rectangle of boards sharing one plane, facing and mount. The origin is the top-left board as
 * seen from the front; cells run left to right, then top to bottom.
 */
public record BoardGroup(BlockPos origin, Direction facing, MountType mount, int width, int height) {

    /** Widest and tallest group one canvas covers; 5x5 is the 25 cells a commit may carry. */
    public static final int MAX_SIDE = 5;

    /** The board at a column (to the viewer's right) and row (downward) from the origin. */
    public BlockPos cell(int col, int row) {
        return origin.relative(right(facing), col).below(row);
    }

    /** Whether the group fits one canvas. */
    public boolean sane() {
        return width >= 1 && height >= 1 && width <= MAX_SIDE && height <= MAX_SIDE;
    }

    /** The viewer's right: a viewer facing the board looks opposite to its facing. */
    static Direction right(Direction facing) {
        return facing.getCounterClockWise();
    }
}
