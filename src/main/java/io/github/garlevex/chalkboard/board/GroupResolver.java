package io.github.garlevex.chalkboard.board;

import io.github.garlevex.chalkboard.block.ChalkboardBlock;
import io.github.garlevex.chalkboard.block.MountType;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds the group a board belongs to: every board joined to it side by side or stacked, in its
 * plane, with the same facing and mount.
 */
public final class GroupResolver {

    private GroupResolver() {}

    /** The group around a board, spanning the bounding rectangle of its joined boards; null where no board stands. */
    public static BoardGroup groupAt(Level level, BlockPos pos) {
        BlockState start = level.getBlockState(pos);
        if (!(start.getBlock() instanceof ChalkboardBlock)) {
            return null;
        }
        Direction facing = start.getValue(ChalkboardBlock.FACING);
        MountType mount = start.getValue(ChalkboardBlock.MOUNT);
        Direction right = BoardGroup.right(facing);

        // Flood fill along the plane only: right, left, up and down.
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        seen.add(pos);
        queue.add(pos);
        int minCol = 0, maxCol = 0, minRow = 0, maxRow = 0;
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            // Columns count to the viewer's right and rows downward, both relative to pos.
            int col = along(p, right) - along(pos, right);
            int row = pos.getY() - p.getY();
            minCol = Math.min(minCol, col);
            maxCol = Math.max(maxCol, col);
            minRow = Math.min(minRow, row);
            maxRow = Math.max(maxRow, row);
            for (BlockPos n : new BlockPos[]{p.relative(right), p.relative(right.getOpposite()), p.above(), p.below()}) {
                if (!seen.contains(n) && matches(level.getBlockState(n), facing, mount)) {
                    seen.add(n);
                    queue.add(n);
                }
            }
        }
        BlockPos origin = pos.relative(right, minCol).above(-minRow);
        return new BoardGroup(origin, facing, mount, maxCol - minCol + 1, maxRow - minRow + 1);
    }

    /** Whether a state is a board of the given facing and mount. */
    public static boolean matches(BlockState state, Direction facing, MountType mount) {
        return state.getBlock() instanceof ChalkboardBlock
                && state.getValue(ChalkboardBlock.FACING) == facing
                && state.getValue(ChalkboardBlock.MOUNT) == mount;
    }

    private static int along(BlockPos p, Direction d) {
        return p.getX() * d.getStepX() + p.getZ() * d.getStepZ();
    }
}
