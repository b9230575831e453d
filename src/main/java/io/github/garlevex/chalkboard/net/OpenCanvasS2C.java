/*
 * Carries a board group's whole canvas and the held chalk's state from server to client so the
 * client can open the canvas editor. The server calls send, which gathers each cell's pixels and
 * palette from the world and sends the record through STREAM_CODEC, whose encode and decode must
 * write and read fields in the same order. On the client, handle queues
 * ChalkboardClient.openCanvas. The editor can rebuild the group with group() and look up colours
 * with colorAt.
 */
package io.github.garlevex.chalkboard.net;

import io.github.garlevex.chalkboard.ChalkboardMod;
import io.github.garlevex.chalkboard.block.ChalkboardBlockEntity;
import io.github.garlevex.chalkboard.block.MountType;
import io.github.garlevex.chalkboard.board.BoardGroup;
import io.github.garlevex.chalkboard.board.GroupResolver;
import io.github.garlevex.chalkboard.chalk.ChalkAccess;
import io.github.garlevex.chalkboard.client.ChalkboardClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server → client: opens the canvas editor for a board group — the whole group's
 * pixels plus the held chalk's palette and glow charge.
 */
public record OpenCanvasS2C(
        BlockPos origin,
        Direction facing,
        MountType mount,
        int width,
        int height,
        List<byte[]> pixels,
        List<int[]> palettes,
        List<ChalkAccess.Slot> chalk,
        int glow,
        InteractionHand hand) implements CustomPacketPayload {

    public static final Type<OpenCanvasS2C> TYPE = new Type<>(ChalkboardMod.id("open_canvas"));

    /**
     * Binds the private encode and decode, so the two methods alone define the wire format and
     * must stay in step.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenCanvasS2C> STREAM_CODEC =
            StreamCodec.of(OpenCanvasS2C::encode, OpenCanvasS2C::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, OpenCanvasS2C p) {
        buf.writeBlockPos(p.origin);
        buf.writeEnum(p.facing);
        buf.writeEnum(p.mount);
        // Width and height each go out as a single byte, and decode reads them back the same way
        // before deriving the cell count.
        buf.writeByte(p.width);
        buf.writeByte(p.height);
        // Each cell is written as its pixel bytes followed by its palette, in list order, which
        // send fills row by row.
        for (int i = 0; i < p.width * p.height; i++) {
            buf.writeByteArray(p.pixels.get(i));
            buf.writeVarIntArray(p.palettes.get(i));
        }
        // Decode reads exactly PALETTE_SLOTS slots, so chalk must hold that many entries or every
        // later field is misread; absent slots send only their false flag.
        for (ChalkAccess.Slot s : p.chalk) {
            buf.writeBoolean(s.present());
            if (s.present()) {
                buf.writeInt(s.argb());
                buf.writeVarInt(s.damage());
                buf.writeVarInt(s.maxDamage());
            }
        }
        buf.writeVarInt(p.glow);
        buf.writeEnum(p.hand);
    }

    private static OpenCanvasS2C decode(FriendlyByteBuf buf) {
        BlockPos origin = buf.readBlockPos();
        Direction facing = buf.readEnum(Direction.class);
        MountType mount = buf.readEnum(MountType.class);
        int width = buf.readByte();
        int height = buf.readByte();
        int count = width * height;
        List<byte[]> pixels = new ArrayList<>(count);
        List<int[]> palettes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Caps each cell at 1024 pixel bytes and 256 palette entries when reading.
            pixels.add(buf.readByteArray(1024));
            palettes.add(buf.readVarIntArray(256));
        }
        // The slot count is fixed rather than sent, matching what encode writes for a full chalk
        // list.
        List<ChalkAccess.Slot> chalk = new ArrayList<>(ChalkAccess.PALETTE_SLOTS);
        for (int i = 0; i < ChalkAccess.PALETTE_SLOTS; i++) {
            chalk.add(buf.readBoolean()
                    ? new ChalkAccess.Slot(buf.readInt(), buf.readVarInt(), buf.readVarInt(), true)
                    : ChalkAccess.Slot.ABSENT);
        }
        int glow = buf.readVarInt();
        InteractionHand hand = buf.readEnum(InteractionHand.class);
        return new OpenCanvasS2C(origin, facing, mount, width, height, pixels, palettes, chalk, glow, hand);
    }

    /** Sends the group's canvas contents and the held chalk's state to the player. */
    public static void send(ServerPlayer player, BoardGroup group, ItemStack stack, InteractionHand hand) {
        Level level = player.level();
        int count = group.width() * group.height();
        List<byte[]> pixels = new ArrayList<>(count);
        List<int[]> palettes = new ArrayList<>(count);
        // Row-major order puts cell (col, row) at index row * width + col, the index colorAt
        // expects.
        for (int row = 0; row < group.height(); row++) {
            for (int col = 0; col < group.width(); col++) {
                BlockPos pos = group.cell(col, row);
                // A cell whose block no longer matches the group's facing and mount, or has no
                // board entity, gets a blank 1024-byte pixel array and an empty palette, so every
                // colorAt lookup there yields 0.
                if (GroupResolver.matches(level.getBlockState(pos), group.facing(), group.mount())
                        && level.getBlockEntity(pos) instanceof ChalkboardBlockEntity board) {
                    // Cloned so the payload holds a snapshot of the board's arrays rather than the
                    // live ones.
                    pixels.add(board.pixels().clone());
                    palettes.add(board.palette().clone());
                } else {
                    pixels.add(new byte[1024]);
                    palettes.add(new int[0]);
                }
            }
        }
        PacketDistributor.sendToPlayer(player, new OpenCanvasS2C(
                group.origin(), group.facing(), group.mount(), group.width(), group.height(),
                pixels, palettes, ChalkAccess.readPalette(stack), ChalkAccess.glowCharge(stack), hand));
    }

    public static void handle(OpenCanvasS2C payload, IPayloadContext context) {
        // Deferred onto the client's main thread because opening the editor must not run on the
        // network thread.
        context.enqueueWork(() -> ChalkboardClient.openCanvas(payload));
    }

    public BoardGroup group() {
        // Rebuilds the group from the sent origin, facing, mount and size alone.
        return new BoardGroup(origin, facing, mount, width, height);
    }

    /** The ARGB for one pixel of a cell; 0 where untouched or beyond the cell's palette. */
    public int colorAt(int cell, int index) {
        // Masking gives 0–255; index n maps to palette[n - 1], so with a two-entry palette, byte 2
        // returns palette[1] and byte 3 returns 0.
        int i = pixels.get(cell)[index] & 0xff;
        int[] palette = palettes.get(cell);
        return i == 0 || i > palette.length ? 0 : palette[i - 1];
    }
}
