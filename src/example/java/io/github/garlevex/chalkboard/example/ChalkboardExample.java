package io.github.garlevex.chalkboard.example;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.garlevex.chalkboard.ChalkboardMod;
import io.github.garlevex.chalkboard.block.ChalkboardBlock;
import io.github.garlevex.chalkboard.block.ChalkboardBlockEntity;
import io.github.garlevex.chalkboard.client.ChalkboardClient;
import io.github.mortuusars.chalk.world.item.ChalkBoxItem;
import io.github.mortuusars.chalk.world.item.ChalkItem;
import io.github.mortuusars.chalk.world.item.component.ChalkBoxContents;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The start: plays the host's part in one short session. It loads the mod, places a 2x1 wall of
 * boards, opens the canvas with a chalk box, paints a stroke across both cells, commits, renders
 * the boards and prints what came out.
 */
public final class ChalkboardExample {

    public static final int WHITE = 0xF9FFFE, RED = 0xB02E26, BLUE = 0x3C44AA;

    // Points on the 640x360 GUI. The slab sits at (560, 57); a 2x1 canvas is drawn at zoom 5
    // from (120, 76), so canvas pixel (x, y) is at (122 + 5x, 78 + 5y).
    /** Palette slot i of the 3x3 grid, i < 3. */
    public static final int SLOT_X = 578, SLOT_Y = 166, SLOT_STEP = 18;
    public static final int ERASER_X = 614, TOOLROW_Y = 244, GLOW_X = 577;
    public static final int CLEAR_X = 596, CLEAR_Y = 268, COMMIT_X = 596, COMMIT_Y = 290;
    /** Pill icon i: pen, pan, zoom in, zoom out. */
    public static final int PILL_X = 249, PILL_Y = 335, PILL_STEP = 20;

    private static boolean loaded;

    private ChalkboardExample() {}

    public static void main(String[] args) throws Exception {
        ServerPlayer player = connect();
        // Facing north, the viewer's right is west: the left board is the one further east.
        BlockPos left = new BlockPos(1, 64, 0), right = new BlockPos(0, 64, 0);
        placeBoard(player, left.relative(Direction.SOUTH), Direction.NORTH);
        placeBoard(player, right.relative(Direction.SOUTH), Direction.NORTH);

        player.setItemInHand(InteractionHand.MAIN_HAND, chalkBox(64, 2, WHITE, RED, BLUE));
        use(player, right);
        Screen screen = Minecraft.getInstance().screen;
        System.out.println("opened: " + screen.getClass().getSimpleName() + " on " + screen.getTitle().getString());

        click(screen, SLOT_X + SLOT_STEP, SLOT_Y);
        drag(screen, 142, 158, 422, 158);
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        screen.render(graphics, 422, 158, 0);
        Path png = Path.of("target", "chalkboard-screen.png");
        Files.createDirectories(png.getParent());
        graphics.writeToFile(png);
        click(screen, COMMIT_X, COMMIT_Y);

        // The client renders what reached its level, then ticks.
        ClientLevel client = Minecraft.getInstance().level;
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        int written = 0;
        for (BlockPos pos : List.of(left, right)) {
            ChalkboardBlockEntity board = (ChalkboardBlockEntity) client.getBlockEntity(pos);
            written += board.isBlank() ? 0 : 1;
            new BlockEntityRenderDispatcher().render(board, 0, new PoseStack(), buffers);
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());

        ChalkBoxContents box = ChalkBoxContents.of(player.getItemInHand(InteractionHand.MAIN_HAND));
        System.out.println("cells written: " + written + " of 2");
        System.out.println("uses left: red " + (64 - box.getItem(1).getDamageValue())
                + ", white " + (64 - box.getItem(0).getDamageValue()) + " of 64; glow charge " + box.glow() + " of 2");
        System.out.println("glowing: " + ((ChalkboardBlockEntity) client.getBlockEntity(left)).glowing());
        System.out.println("quads drawn: " + buffers.vertices.size() / 4);
        System.out.println("screen closed: " + (Minecraft.getInstance().screen == null) + "; saved to " + png);
    }

    /** Loads the mod once, as the host does at start-up. */
    public static void load() {
        if (!loaded) {
            ModLoader.load(ChalkboardMod.class, ChalkboardClient.class);
            loaded = true;
        }
    }

    /** A fresh server level with its client level, and the player on each side, north of the origin. */
    public static ServerPlayer connect() {
        load();
        ClientLevel client = new ClientLevel();
        ServerPlayer player = new ServerPlayer(new ServerLevel(client));
        player.setPos(0.5, 64, -2);
        Minecraft.getInstance().level = client;
        Minecraft.getInstance().player = new Player(client);
        Minecraft.getInstance().setScreen(null);
        PacketDistributor.connect(player);
        return player;
    }

    /** Places a board against one face of a stone block, as a player's click with a board does. */
    public static void placeBoard(ServerPlayer player, BlockPos against, Direction face) {
        player.level().setBlock(against, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ChalkboardMod.CHALKBOARD_ITEM.get()));
        ChalkboardMod.CHALKBOARD_ITEM.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(against), face, against, false)));
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
    }

    /** Uses the held item on a board's face, as a player's right click does. */
    public static void use(ServerPlayer player, BlockPos pos) {
        var state = player.level().getBlockState(pos);
        state.useItemOn(player.getItemInHand(InteractionHand.MAIN_HAND), player.level(), player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), state.getValue(ChalkboardBlock.FACING), pos, false));
    }

    public static ItemStack chalk(int color) {
        return new ItemStack(new ChalkItem(color, new Item.Properties().durability(64)));
    }

    /** A chalk box with these colours in its first slots, each with the given uses left. */
    public static ItemStack chalkBox(int uses, int glow, int... colors) {
        List<ItemStack> slots = new ArrayList<>(Collections.nCopies(ChalkBoxContents.SLOTS, ItemStack.EMPTY));
        for (int i = 0; i < colors.length; i++) {
            ItemStack chalk = chalk(colors[i]);
            chalk.setDamageValue(chalk.getMaxDamage() - uses);
            slots.set(i, chalk);
        }
        ItemStack box = new ItemStack(new ChalkBoxItem(new Item.Properties()));
        box.set(ChalkBoxContents.TYPE, new ChalkBoxContents(List.copyOf(slots), glow));
        return box;
    }

    public static void click(Screen screen, double x, double y) {
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    /** A left-button drag in four mouse events, as the game sends a quick one. */
    public static void drag(Screen screen, double x0, double y0, double x1, double y1) {
        screen.mouseClicked(x0, y0, 0);
        for (int i = 1; i <= 4; i++) {
            screen.mouseDragged(x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0, (x1 - x0) / 4, (y1 - y0) / 4);
        }
        screen.mouseReleased(x1, y1, 0);
    }
}
