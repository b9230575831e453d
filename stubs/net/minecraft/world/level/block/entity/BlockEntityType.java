// Stand-in for Minecraft's BlockEntityType: the blocks a kind of block entity serves.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockEntityType<T extends BlockEntity> {
    private final Set<Block> validBlocks;

    private BlockEntityType(Set<Block> validBlocks) {
        this.validBlocks = validBlocks;
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    public record Builder<T extends BlockEntity>(Set<Block> validBlocks) {
        /** Blocks make their own block entities here, so the factory is not kept. */
        public static <T extends BlockEntity> Builder<T> of(BiFunction<BlockPos, BlockState, T> factory, Block... validBlocks) {
            return new Builder<>(Set.of(validBlocks));
        }

        /** The game passes a data fixer type here; the mod passes null. */
        public BlockEntityType<T> build(Object dataType) {
            return new BlockEntityType<>(validBlocks);
        }
    }
}
