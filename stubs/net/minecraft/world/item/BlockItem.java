// Stand-in for Minecraft's BlockItem: places its block through the block's placement, as the game does.
package net.minecraft.world.item;

import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Returns nothing and skips the game's placement checks and sound.
     */
    public void useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        BlockState state = block.getStateForPlacement(place);
        if (state != null) {
            place.getLevel().setBlock(place.getClickedPos(), state, Block.UPDATE_ALL);
            place.getItemInHand().consume(1, place.getPlayer());
        }
    }
}
