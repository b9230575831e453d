/*
 * Client-to-server payload carrying a drawing session's edits for one board group, plus the server
 * handler that applies them. Decoding caps the wire counts, and handle defers apply to the main
 * thread. apply checks reach, build rights, group identity and wax before touching any board.
 * writeCell merges each cell's stroke with the board's existing pixels and accepts only colours
 * the held chalk offers. Used slots and glow are then charged to the held item once for the whole
 * commit.
 */
package io.github.garlevex.chalkboard.net;

import io.github.garlevex.chalkboard.ChalkboardMod;
import io.github.garlevex.chalkboard.block.ChalkboardBlock;
import io.github.garlevex.chalkboard.block.ChalkboardBlockEntity;
import io.github.garlevex.chalkboard.board.BoardGroup;
import io.github.garlevex.chalkboard.board.GroupResolver;
import io.github.garlevex.chalkboard.chalk.ChalkAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * A drawing session's revision to the cells of one board group: per cell, its pixels as palette
 * indices plus that cell's own palette, and whether the stroke glows.
 *
 * <p>An index of 0 leaves the pixel empty and a nonzero index maps to {@code palette[index - 1]}.</p>
 */
public record CommitCanvasC2S(
        BlockPos origin,
        List<Integer> cells,
        List<byte[]> indices,
        List<int[]> palettes,
        boolean glow,
        InteractionHand hand
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<CommitCanvasC2S> TYPE =
            new CustomPacketPayload.Type<>(ChalkboardMod.id("commit_canvas"));

    /**
     * encode and decode must keep the same field order: origin, cell count, then per cell its
     * index byte, index bytes, palette length and colours, and finally glow and hand.
     */
    public static final StreamCodec<FriendlyByteBuf, CommitCanvasC2S> STREAM_CODEC =
            StreamCodec.of(CommitCanvasC2S::encode, CommitCanvasC2S::decode);

    /** Most cells one commit may carry. */
    private static final int MAX_CELLS = 25;
    /** Largest per-cell palette accepted from a client. */
    public static final int MAX_CELL_COLORS = 64;

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, CommitCanvasC2S p) {
        buf.writeBlockPos(p.origin);
        buf.writeVarInt(p.cells.size());
        for (int i = 0; i < p.cells.size(); i++) {
            // The cell index is written as a single byte and read back signed, so the handler sees
            // values from -128 to 127 and skips the negative ones.
            buf.writeByte(p.cells.get(i));
            buf.writeByteArray(p.indices.get(i));
            int[] palette = p.palettes.get(i);
            buf.writeVarInt(palette.length);
            for (int c : palette) {
                buf.writeInt(c);
            }
        }
        buf.writeBoolean(p.glow);
        buf.writeEnum(p.hand);
    }

    private static CommitCanvasC2S decode(FriendlyByteBuf buf) {
        BlockPos origin = buf.readBlockPos();
        // Wire counts are capped on decode: at most MAX_CELLS cells, 1024 index bytes per cell and
        // MAX_CELL_COLORS colours per palette.
        int count = Math.min(buf.readVarInt(), MAX_CELLS);
        List<Integer> cells = new ArrayList<>(count);
        List<byte[]> indices = new ArrayList<>(count);
        List<int[]> palettes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            cells.add((int) buf.readByte());
            indices.add(buf.readByteArray(1024));
            int len = Math.min(buf.readVarInt(), MAX_CELL_COLORS);
            int[] palette = new int[len];
            for (int j = 0; j < len; j++) {
                palette[j] = buf.readInt();
            }
            palettes.add(palette);
        }
        boolean glow = buf.readBoolean();
        InteractionHand hand = buf.readEnum(InteractionHand.class);
        return new CommitCanvasC2S(origin, cells, indices, palettes, glow, hand);
    }

    public static void handle(CommitCanvasC2S payload, IPayloadContext context) {
        // enqueueWork runs apply on the main server thread, where level and inventory access is
        // allowed.
        context.enqueueWork(() -> apply(payload, context.player()));
    }

    private static void apply(CommitCanvasC2S payload, Player player) {
        Level level = player.level();
        if (level.isClientSide() || !player.mayBuild()) {
            return;
        }
        // 64.0 is a squared distance, so the origin's centre must lie within 8 blocks. An unloaded
        // origin is refused before any block is read.
        if (!level.isLoaded(payload.origin)
                || player.distanceToSqr(Vec3.atCenterOf(payload.origin)) > 64.0) {
            return;
        }

        BoardGroup group = GroupResolver.groupAt(level, payload.origin);
        // The origin must still resolve to a sane group whose own origin is exactly the one sent;
        // a packet naming a non-origin block is dropped.
        if (group == null || !group.sane() || !group.origin().equals(payload.origin)) {
            return;
        }
        // Wax is read only from the origin block, and a waxed origin blocks the whole commit.
        if (level.getBlockState(payload.origin).getValue(ChalkboardBlock.WAXED)) {
            return;
        }

        // The resolved stack, not whatever the client claims to hold.
        ItemStack held = player.getItemInHand(payload.hand);
        if (!ChalkAccess.canDraw(held)) {
            player.displayClientMessage(Component.translatable("chalkboard.msg.no_chalk"), true);
            return;
        }

        // drawn is indexed by the same slot order, which chargeUse later reads back.
        List<ChalkAccess.Slot> medium = ChalkAccess.readPalette(held);
        boolean[] drawn = new boolean[medium.size()];
        // Glow needs both the client's request and remaining box charge; single chalk always
        // reports zero charge, so it never glows.
        boolean glow = payload.glow && ChalkAccess.glowCharge(held) > 0;

        boolean wrote = false;
        for (int i = 0; i < payload.cells.size(); i++) {
            int cell = payload.cells.get(i);
            // Cell indices run row-major over the group; for example, in a 3-wide group cell 5 is
            // column 2, row 1.
            if (cell < 0 || cell >= group.width() * group.height()) {
                continue;
            }
            BlockPos pos = group.cell(cell % group.width(), cell / group.width());
            BlockState state = level.getBlockState(pos);
            // A cell block that has lost the group's facing or mount is skipped, while the other
            // cells still draw.
            if (!GroupResolver.matches(state, group.facing(), group.mount())) {
                continue;
            }
            if (!(level.getBlockEntity(pos) instanceof ChalkboardBlockEntity be)) {
                continue;
            }
            // The board must still belong to the targeted group; a stale packet must not draw on it.
            if (!be.groupOrigin().equals(group.origin())) {
                continue;
            }

            if (!writeCell(be, payload.indices.get(i), payload.palettes.get(i), medium, drawn, glow)) {
                continue;
            }
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
            wrote = true;
        }
        if (!wrote) {
            return;
        }

        // Glow is spent once per commit, and only if some pixel used a colour from the held chalk.
        // Each drawn slot loses one use no matter how many pixels or cells used it.
        boolean anyStroke = false;
        for (boolean d : drawn) {
            anyStroke |= d;
        }
        ChalkAccess.chargeUse(held, player, payload.hand, drawn, glow && anyStroke);

        level.playSound(null, payload.origin, SoundEvents.CALCITE_PLACE, SoundSource.BLOCKS, 0.8f, 1.2f);
    }

    /**
     * Apply one cell's edit to one board, rebuilding the board's own palette from the colours the result
     * still uses. A session colour the held medium does not offer in a present slot keeps what the board
     * had at that pixel. Marks each medium slot that was drawn with in {@code drawn}.
     */
    private static boolean writeCell(ChalkboardBlockEntity be, byte[] indices, int[] session,
                                     List<ChalkAccess.Slot> medium, boolean[] drawn, boolean glow) {
        // strokeToSlot[s] holds the first present medium slot whose opaque colour equals session
        // colour s, or -1 if none matches; index 0 stays unused because stroke 0 means empty. For
        // example, session [0x3366FF] against a slot with argb 0xFF3366FF maps stroke 1 to that
        // slot.
        int[] strokeToSlot = new int[session.length + 1];
        Arrays.fill(strokeToSlot, -1);
        for (int s = 1; s <= session.length; s++) {
            int argb = session[s - 1] | 0xFF_000000;
            for (int m = 0; m < medium.size(); m++) {
                ChalkAccess.Slot slot = medium.get(m);
                if (slot.present() && slot.argb() == argb) {
                    strokeToSlot[s] = m;
                    break;
                }
            }
        }

        // Starts all zero, so every pixel not set below ends empty, including those the stroke
        // marks as 0.
        byte[] out = new byte[1024];
        // Colours beyond the board palette's capacity are dropped.
        int[] board = new int[MAX_CELL_COLORS];
        int count = 0;
        boolean stroked = false;

        for (int p = 0; p < out.length; p++) {
            // A short index array reads as 0 for its missing pixels, which clears them.
            int stroke = p < indices.length ? indices[p] & 0xFF : 0;
            if (stroke == 0) {
                continue;
            }

            int argb;
            // A stroke outside the session palette, or one whose colour the medium lacks, falls
            // back to the board's current pixel instead of drawing.
            if (stroke <= session.length && strokeToSlot[stroke] >= 0) {
                argb = session[stroke - 1] | 0xFF_000000;
                drawn[strokeToSlot[stroke]] = true;
                stroked = true;
            } else {
                argb = be.colorAt(p);
                if (argb == 0) {
                    continue;
                }
            }

            // The linear search gives each distinct colour one 1-based index in first-seen order;
            // for example, colours A, B, A get indices 1, 2, 1 and the palette [A, B].
            int index = 0;
            for (int q = 0; q < count; q++) {
                if (board[q] == argb) {
                    index = q + 1;
                    break;
                }
            }
            if (index == 0) {
                // Once 64 colours are in use, a pixel needing a 65th stays empty.
                if (count == board.length) {
                    continue;
                }
                board[count++] = argb;
                index = count;
            }
            out[p] = (byte) index;
        }

        // The palette is trimmed to the colours in use. Glow is set only on cells where the held
        // chalk actually drew, even when the commit as a whole glows.
        be.replaceContents(out, Arrays.copyOf(board, count), glow && stroked);
        return true;
    }
}
