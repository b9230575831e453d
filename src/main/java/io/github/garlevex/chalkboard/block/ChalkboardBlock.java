/*
 * Decides how a board is placed and what using an item on it does. Placement derives facing and
 * mount from the clicked face. On the server, chalk on an unwaxed board resolves the board's
 * group, stamps the group origin into each member's block entity and sends the open-canvas payload
 * to the player. Honeycomb sets WAXED on every board in the group that matches its facing and
 * mount. The three state properties declared here are read by GroupResolver to decide which
 * neighbours join a group.
 */
package io.github.garlevex.chalkboard.block;

import io.github.garlevex.chalkboard.board.BoardGroup;
import io.github.garlevex.chalkboard.board.GroupResolver;
import io.github.garlevex.chalkboard.chalk.ChalkAccess;
import io.github.garlevex.chalkboard.net.OpenCanvasS2C;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A board that hangs on a wall or stands free. Chalk on it opens its group's canvas; honeycomb
 * waxes the group against further edits.
 */
public class ChalkboardBlock extends Block implements EntityBlock {

    /**
     * FACING is the direction the drawn face points, away from the block a wall board hangs on.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<MountType> MOUNT = EnumProperty.create("mount", MountType.class);
    public static final BooleanProperty WAXED = BooleanProperty.create("waxed");

    public ChalkboardBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
                .setValue(FACING, Direction.NORTH)
                .setValue(MOUNT, MountType.WALL)
                .setValue(WAXED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be declared here, or the constructor's setValue calls would
        // throw.
        builder.add(FACING, MOUNT, WAXED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction face = context.getClickedFace();
        // Against a side the board hangs on that block and faces away from it; on a floor (or
        // under a ceiling) it stands free and faces the player.
        if (face.getAxis().isHorizontal()) {
            // Example: clicking the north face of stone gives a board one block north of it,
            // facing north, as the example's wall does.
            return defaultBlockState().setValue(FACING, face).setValue(MOUNT, MountType.WALL);
        }
        // Example: a player looking west places a free board facing east, back towards them.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(MOUNT, MountType.FREE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChalkboardBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        boolean wax = stack.is(Items.HONEYCOMB);
        // A waxed board refuses both chalk and further wax, so a group takes honeycomb at most
        // once; items that neither draw nor wax fall through to the default interaction.
        if (state.getValue(WAXED) || !(wax || ChalkAccess.canDraw(stack))) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client answers SUCCESS and stops there; group resolution, waxing and the payload all
        // happen on the server.
        if (level.isClientSide()) {
            return ItemInteractionResult.SUCCESS;
        }
        BoardGroup group = GroupResolver.groupAt(level, pos);
        // Waxing comes before the size check, so even a group too large to open as a canvas can be
        // sealed; consume leaves the stack untouched for a player in creative.
        if (wax) {
            waxGroup(level, group);
            stack.consume(1, player);
            return ItemInteractionResult.SUCCESS;
        }
        // A group wider or taller than five boards gets no canvas.
        if (!group.sane()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Each member remembers the origin it was opened under, so a commit names its group.
        for (int row = 0; row < group.height(); row++) {
            for (int col = 0; col < group.width(); col++) {
                // The bounding rectangle can hold cells without a board, for example in an
                // L-shaped group, and those cells are skipped.
                if (level.getBlockEntity(group.cell(col, row)) instanceof ChalkboardBlockEntity board) {
                    board.setGroupOrigin(group.origin());
                }
            }
        }
        // The cast holds because this branch runs only on the server.
        OpenCanvasS2C.send((ServerPlayer) player, group, stack, hand);
        return ItemInteractionResult.SUCCESS;
    }

    private static void waxGroup(Level level, BoardGroup group) {
        for (int row = 0; row < group.height(); row++) {
            for (int col = 0; col < group.width(); col++) {
                BlockPos pos = group.cell(col, row);
                BlockState member = level.getBlockState(pos);
                // Only boards with the group's facing and mount are waxed; other blocks inside the
                // bounding rectangle keep their state.
                if (GroupResolver.matches(member, group.facing(), group.mount())) {
                    level.setBlock(pos, member.setValue(WAXED, true), Block.UPDATE_ALL);
                }
            }
        }
    }
}
