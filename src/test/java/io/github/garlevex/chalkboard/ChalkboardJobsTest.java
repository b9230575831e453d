/*
 * Checks each feature of the mod end to end, one test per feature. setUp reconnects fresh server
 * and client levels through ChalkboardExample.connect, then wraps both payload handlers so the
 * last OpenCanvasS2C and CommitCanvasC2S are kept in static fields. Tests place boards with
 * placeBoard and open canvases by using an item on a board. They then drive the CanvasScreen
 * through its mouse and key handlers at fixed GUI points and read results back from the server or
 * client level. x and y map canvas pixels to screen points on a 1x1 canvas; subtracting 80 from x
 * gives the same pixel on a 2x1 canvas.
 */
package io.github.garlevex.chalkboard;

import static io.github.garlevex.chalkboard.example.ChalkboardExample.*;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.garlevex.chalkboard.block.ChalkboardBlock;
import io.github.garlevex.chalkboard.block.ChalkboardBlockEntity;
import io.github.garlevex.chalkboard.block.MountType;
import io.github.garlevex.chalkboard.board.BoardGroup;
import io.github.garlevex.chalkboard.board.GroupResolver;
import io.github.garlevex.chalkboard.chalk.ChalkAccess;
import io.github.garlevex.chalkboard.client.CanvasScreen;
import io.github.garlevex.chalkboard.client.ChalkboardRenderer;
import io.github.garlevex.chalkboard.net.CommitCanvasC2S;
import io.github.garlevex.chalkboard.net.OpenCanvasS2C;
import io.github.mortuusars.chalk.world.item.component.ChalkBoxContents;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Channel;

import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;
import org.junit.jupiter.api.Test;

/**
 * One test a job, each driven as the host drives it: placement through the block item, item use
 * on the block, the screen's own input handlers, payloads through the network stand-in, and the
 * registered renderer.
 */
class ChalkboardJobsTest {

    /** A 1x1 canvas is drawn at zoom 5 from (200, 76), a 2x1 one from (120, 76). */
    static double x(int px) { return 202 + 5 * px; }
    /**
     * Both helpers aim two units inside a pixel's 5-unit square; for example, y(3) = 93 falls in
     * the row spanning 91 to 96.
     */
    static double y(int py) { return 78 + 5 * py; }

    /**
     * Facing north, the viewer's right is west, so in a BOARD and EAST pair EAST is the left cell
     * and the group origin, and BOARD is cell 1.
     */
    static final BlockPos BOARD = new BlockPos(0, 64, 0), EAST = new BlockPos(1, 64, 0);
    /**
     * These are static so the lambdas passed to spy can assign them, and they are reset before
     * each test so a refused open leaves opened null.
     */
    static OpenCanvasS2C opened;
    static CommitCanvasC2S committed;
    ServerPlayer player;

    @BeforeEach
    void setUp() {
        // connect loads the mod and must run before spy, because the channel maps hold entries
        // only after payloads register.
        player = connect();
        opened = null;
        committed = null;
        spy(PayloadRegistrar.TO_CLIENT, OpenCanvasS2C.TYPE, (OpenCanvasS2C p) -> opened = p);
        spy(PayloadRegistrar.TO_SERVER, CommitCanvasC2S.TYPE, (CommitCanvasC2S p) -> committed = p);
    }

    /** Records each payload as its handler receives it. */
    @SuppressWarnings("unchecked")
    static <T> void spy(Map<?, Channel<?>> channels, Object type, Consumer<T> record) {
        // The existing channel is captured before it is replaced, so the wrapper records the
        // payload and then still runs the real handler with the same context.
        Channel<T> channel = (Channel<T>) channels.get(type);
        ((Map<Object, Channel<?>>) channels).put(type, new Channel<T>(channel.codec(), (p, c) -> {
            record.accept(p);
            channel.handler().handle(p, c);
        }));
    }

    Level server() { return player.level(); }
    Level client() { return Minecraft.getInstance().level; }
    ChalkboardBlockEntity board(Level level, BlockPos pos) { return (ChalkboardBlockEntity) level.getBlockEntity(pos); }

    /** A wall board (or row of them) facing north with its back to stone. */
    void wall(BlockPos... boards) {
        for (BlockPos pos : boards) {
            // placeBoard sets stone one block south of pos and clicks its north face, leaving a
            // north-facing board at pos.
            placeBoard(player, pos.relative(Direction.SOUTH), Direction.NORTH);
        }
    }

    /** A row of six boards at y 70, one too wide for a canvas. */
    void wallOfSix() {
        for (int x = 0; x < 6; x++) {
            // Six boards side by side at y 70 form a group six wide, one past the five-board
            // limit.
            wall(new BlockPos(x, 70, 0));
        }
    }

    /** Gives a board one drawn pixel. */
    static void drawOne(ChalkboardBlockEntity board, int index, int argb, boolean glow) {
        byte[] pixels = new byte[1024];
        // Pixel byte 1 selects palette entry 0, so only this pixel shows argb and every other
        // pixel stays empty.
        pixels[index] = 1;
        board.replaceContents(pixels, new int[]{argb}, glow);
    }

    Screen open(ItemStack held, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        use(player, pos);
        // The screen stays null when the use opened nothing, since connect cleared it.
        return Minecraft.getInstance().screen;
    }

    /** Opens a 1x1 board with the red slot and the 1 px brush picked. */
    Screen openRed(ItemStack held) {
        Screen screen = open(held, BOARD);
        // Slot 1 of the grid holds the second colour, red in the boxes these tests build; the
        // click at (SLOT_X, 88) then picks the 1 px brush.
        click(screen, SLOT_X + SLOT_STEP, SLOT_Y);
        click(screen, SLOT_X, 88);
        return screen;
    }

    int pixel(Level level, BlockPos pos, int px, int py) {
        // Masking drops the alpha so results compare directly with the 24-bit colour constants.
        return board(level, pos).colorAt(py * 32 + px) & 0xFFFFFF;
    }

    @Test
    void loadRegistersBlockItemEntityPayloadsAndRenderer() {
        // Each holder must be the very object the registry returns for chalkboard:chalkboard.
        assertSame(ChalkboardMod.CHALKBOARD.get(), BuiltInRegistries.BLOCK.get(ChalkboardMod.id("chalkboard")));
        assertSame(ChalkboardMod.CHALKBOARD_ITEM.get(), BuiltInRegistries.ITEM.get(ChalkboardMod.id("chalkboard")));
        assertSame(ChalkboardMod.CHALKBOARD_BE.get(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ChalkboardMod.id("chalkboard")));
        assertInstanceOf(ChalkboardRenderer.class, BlockEntityRenderers.createEntityRenderers(
                new BlockEntityRendererProvider.Context()).get(ChalkboardMod.CHALKBOARD_BE.get()));
        wall(BOARD);
        // Sending the payload directly, with no block use, still opens the canvas screen on the
        // client.
        PacketDistributor.sendToPlayer(player, new OpenCanvasS2C(BOARD, Direction.NORTH,
                MountType.WALL, 1, 1, List.of(new byte[1024]), List.of(new int[0]),
                ChalkAccess.readPalette(chalk(RED)), 0, InteractionHand.MAIN_HAND));
        assertInstanceOf(CanvasScreen.class, Minecraft.getInstance().screen);
        // Painting pixel (3, 3) changes only cell 0, so the commit lists just that cell.
        click(Minecraft.getInstance().screen, x(3), y(3));
        click(Minecraft.getInstance().screen, COMMIT_X, COMMIT_Y);
        assertEquals(List.of(0), committed.cells());
    }

    @Test
    void placeHangsOnWallsAndStandsFreeFacingThePlayer() {
        // Clicking the east face of the stone at BOARD leaves a board at EAST facing east.
        placeBoard(player, BOARD, Direction.EAST);
        BlockState wall = server().getBlockState(EAST);
        assertEquals(Direction.EAST, wall.getValue(ChalkboardBlock.FACING));
        assertEquals(MountType.WALL, wall.getValue(ChalkboardBlock.MOUNT));
        assertFalse(wall.getValue(ChalkboardBlock.WAXED));
        player.setYRot(90); // looking west
        // Looking west, a board set on top of (5, 63, 0) stands free at (5, 64, 0) and faces back
        // east.
        placeBoard(player, new BlockPos(5, 63, 0), Direction.UP);
        BlockState free = server().getBlockState(new BlockPos(5, 64, 0));
        assertEquals(Direction.EAST, free.getValue(ChalkboardBlock.FACING));
        assertEquals(MountType.FREE, free.getValue(ChalkboardBlock.MOUNT));
    }

    @Test
    void groupResolvesTopLeftOriginAndRowMajorCells() {
        // Facing east, the viewer looks west and has north on the right.
        BlockPos EAST_N = EAST.relative(Direction.NORTH);
        for (BlockPos pos : List.of(EAST, EAST.above(), EAST_N, EAST_N.above())) {
            // Each board hangs on the block west of it, so all four face east.
            placeBoard(player, pos.relative(Direction.WEST), Direction.EAST);
        }
        // That board lands at (1, 64, 1), touching EAST on its south side, and is left out of the
        // group because it faces north.
        placeBoard(player, new BlockPos(1, 64, 2), Direction.NORTH); // beside the origin, other facing
        BoardGroup group = GroupResolver.groupAt(server(), EAST_N);
        // With north on the viewer's right, EAST is the left column and EAST.above() the top-left;
        // cell (1, 1) then steps one north and one down to EAST_N.
        assertEquals(new BoardGroup(EAST.above(), Direction.EAST, MountType.WALL, 2, 2), group);
        assertEquals(EAST_N, group.cell(1, 1));
        assertTrue(group.sane());
        wallOfSix();
        BoardGroup row = GroupResolver.groupAt(server(), new BlockPos(0, 70, 0));
        // From (0, 70, 0) the westward column count runs from 0 to -5, so the origin lies five
        // blocks east at x 5 and the width is 6.
        assertEquals(new BoardGroup(new BlockPos(5, 70, 0), Direction.NORTH, MountType.WALL, 6, 1), row);
        assertFalse(row.sane());
        // No board stands at y 80, so groupAt returns null rather than a group.
        assertNull(GroupResolver.groupAt(server(), new BlockPos(0, 80, 0)));
    }

    @Test
    void openSendsTheGroupsDrawingAndHeldPalette() {
        wall(BOARD, EAST);
        // BOARD is cell 1 of the pair, so the colour drawn at its pixel index 1 is read back from
        // the payload at colorAt(1, 1).
        drawOne(board(server(), BOARD), 1, 0xFF123456, false);
        assertInstanceOf(CanvasScreen.class, open(chalkBox(10, 3, WHITE, RED), BOARD));
        assertEquals(EAST, opened.origin());
        assertEquals(0xFF123456, opened.colorAt(1, 1));
        // The payload's chalk list follows the box slots: slot 1 is red with full alpha and ten
        // uses, slot 2 is absent, and the glow charge of 3 passes through unchanged.
        assertEquals(0xFF000000 | RED, opened.chalk().get(1).argb());
        assertEquals(10, opened.chalk().get(1).remaining());
        assertFalse(opened.chalk().get(2).present());
        assertEquals(3, opened.glow());
        // Opening stamped EAST, the group origin, into BOARD's block entity on the server.
        assertEquals(EAST, board(server(), BOARD).groupOrigin());
    }

    @Test
    void openRefusesWaxItemsThatCannotDrawAndOversizedGroups() {
        wall(BOARD);
        // A plain item can neither draw nor wax, so no screen opens.
        assertNull(open(new ItemStack(new Item(new Item.Properties())), BOARD));
        open(new ItemStack(Items.HONEYCOMB), BOARD);
        // After the honeycomb has waxed the board, even chalk is refused.
        assertNull(open(chalk(RED), BOARD));
        wallOfSix();
        // The six-wide row fails the size check; opened still being null shows that none of these
        // uses sent a payload.
        assertNull(open(chalk(RED), new BlockPos(0, 70, 0)));
        assertNull(opened);
    }

    @Test
    void paintJoinsDragsAndEraserAndClearBlank() {
        wall(BOARD);
        Screen screen = openRed(chalkBox(64, 0, WHITE, RED));
        // The four drag steps land 10 units apart, on pixels 4, 6, 8 and 10 after the press at 2;
        // the assertions that every pixel from 2 to 10 is red show the stroke fills the gaps.
        drag(screen, x(2), y(2), x(10), y(2));
        click(screen, SLOT_X, 88 + 3 * 18); // 6 px brush
        // Pressing at pixel (20, 20) with the 6 px brush paints a square for the assertions below.
        click(screen, x(20), y(20));
        click(screen, COMMIT_X, COMMIT_Y);
        for (int px = 2; px <= 10; px++) {
            assertEquals(RED, pixel(client(), BOARD, px, 2));
        }
        assertEquals(0, pixel(client(), BOARD, 1, 2));
        // The 6 px brush covers 17 to 22 on each axis, three pixels before the centre and two
        // after, so 23 stays empty.
        assertEquals(RED, pixel(client(), BOARD, 17, 17));
        assertEquals(RED, pixel(client(), BOARD, 22, 22));
        assertEquals(0, pixel(client(), BOARD, 23, 20));

        screen = openRed(chalkBox(64, 0, WHITE, RED));
        // Selecting the eraser turns the next drag from pixel 2 to pixel 5 into erasing.
        click(screen, ERASER_X, TOOLROW_Y);
        drag(screen, x(2), y(2), x(5), y(2));
        click(screen, SLOT_X + SLOT_STEP, SLOT_Y); // picking a chalk ends erasing
        // The pen is back to red here, so pixel 8 is painted again.
        click(screen, x(8), y(2));
        click(screen, COMMIT_X, COMMIT_Y);
        // Pixel 5, where the drag ended, is erased, while pixel 6 just past it keeps the earlier
        // red.
        assertEquals(0, pixel(client(), BOARD, 5, 2));
        assertEquals(RED, pixel(client(), BOARD, 6, 2));
        assertEquals(RED, pixel(client(), BOARD, 8, 2));

        // Clear empties every pixel, and the commit that follows writes a blank board.
        click(openRed(chalkBox(64, 0, WHITE, RED)), CLEAR_X, CLEAR_Y);
        click(Minecraft.getInstance().screen, COMMIT_X, COMMIT_Y);
        assertTrue(board(client(), BOARD).isBlank());
    }

    @Test
    void viewZoomsAtTheCursorPansAndShowsTooltips() {
        wall(BOARD);
        Screen screen = openRed(chalkBox(64, 0, RED, RED));
        // One scroll notch up raises the zoom from 5 to 6 around the cursor.
        screen.mouseScrolled(x(10), y(10), 0, 1);
        click(screen, x(10), y(10)); // zoom 6 keeps pixel (10, 10) under the cursor
        click(screen, PILL_X + PILL_STEP, PILL_Y); // pan tool
        // At zoom 6, anchored on pixel 10, x(20) points at pixel 18; the 30-unit pan shifts that
        // to 13, and the 12-unit middle drag below shifts row 18 to 16.
        drag(screen, x(20), y(20), x(20) + 30, y(20));
        screen.mouseClicked(x(20), y(20), 2); // middle drag pans too
        screen.mouseDragged(x(20), y(20) + 12, 2, 0, 12);
        screen.mouseReleased(x(20), y(20) + 12, 2);
        click(screen, PILL_X, PILL_Y);
        click(screen, x(20), y(20)); // moved 5 right and 2 down at zoom 6
        click(screen, PILL_X + 3 * PILL_STEP, PILL_Y);
        // Zooming out keeps the pixel under x(20) in place, so at zoom 5 the 5-unit step in the
        // next click reaches pixel 14 on the same row.
        click(screen, x(20), y(20)); // zoom out, anchored here
        click(screen, PILL_X, PILL_Y);
        click(screen, x(20) + 5, y(20));
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        // With the mouse over the pan pill, the render includes that pill's tooltip as well as the
        // fixed labels.
        screen.render(graphics, PILL_X + PILL_STEP, PILL_Y, 0);
        assertTrue(graphics.texts().contains("Pan"));
        assertTrue(graphics.texts().containsAll(List.of("Palette", "Clear", "Commit")));
        click(screen, COMMIT_X, COMMIT_Y);
        assertEquals(RED, pixel(client(), BOARD, 10, 10));
        assertEquals(RED, pixel(client(), BOARD, 13, 16));
        assertEquals(RED, pixel(client(), BOARD, 14, 16));
    }

    @Test
    void glowLightsCommittedCellsAndSpendsOneCharge() {
        wall(BOARD);
        ItemStack box = chalkBox(64, 2, WHITE, RED);
        click(openRed(box), x(1), y(1)); // the toggle starts on while the box has charge
        commit();
        assertTrue(board(client(), BOARD).glowing());
        // The first commit with glow on spent one of the box's two charges.
        assertEquals(1, ChalkBoxContents.of(box).glow());
        Screen screen = openRed(box);
        // Clicking the glow toggle turns it off, so this commit leaves the board unlit and spends
        // no charge.
        click(screen, GLOW_X, TOOLROW_Y);
        click(screen, x(2), y(2));
        commit();
        assertFalse(board(client(), BOARD).glowing());
        assertEquals(1, ChalkBoxContents.of(box).glow());
        screen = openRed(chalkBox(64, 0, WHITE, RED));
        // With no charge in the box the toggle cannot turn on, so the board stays unlit.
        click(screen, GLOW_X, TOOLROW_Y);
        click(screen, x(3), y(3));
        commit();
        assertFalse(board(client(), BOARD).glowing());
    }

    void commit() {
        click(Minecraft.getInstance().screen, COMMIT_X, COMMIT_Y);
    }

    @Test
    void commitWritesChangedCellsKeepsUnofferedColoursAndChargesUses() {
        wall(BOARD, EAST);
        drawOne(board(server(), BOARD), 0, 0xFF00FF00, false);
        // One use each of white and red.
        ItemStack box = chalkBox(1, 0, WHITE, RED);
        click(open(box, BOARD), SLOT_X + SLOT_STEP, SLOT_Y);
        // On the 2x1 canvas, x(40) - 80 is canvas pixel 40, which is column 8 of cell 1 (BOARD),
        // row 5.
        click(Minecraft.getInstance().screen, x(40) - 80, y(5));
        commit();
        // Only BOARD changed, and its earlier green pixel survives even though green is not in the
        // held palette.
        assertEquals(List.of(1), committed.cells());
        assertEquals(0x00FF00, pixel(client(), BOARD, 0, 0));
        assertEquals(RED, pixel(client(), BOARD, 8, 5));
        assertTrue(ChalkBoxContents.of(box).getItem(1).isEmpty()); // its last use
        // White was never used, so it keeps damage 63: one use left out of 64.
        assertEquals(63, ChalkBoxContents.of(box).getItem(0).getDamageValue());
        assertSame(SoundEvents.CALCITE_PLACE, server().lastSound());

        ItemStack chalk = chalk(WHITE);
        chalk.setDamageValue(63);
        // x(10) - 80 is pixel 10 of cell 0, EAST, painted with a lone chalk that has one use left.
        click(open(chalk, BOARD), x(10) - 80, y(10));
        Minecraft.getInstance().screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0); // commits as the button does
        // That last use empties the single chalk stack.
        assertTrue(chalk.isEmpty());
        assertEquals(WHITE, pixel(client(), EAST, 10, 10));

        player.getAbilities().instabuild = true;
        box = chalkBox(5, 0, WHITE);
        click(open(box, BOARD), x(20) - 80, y(10));
        commit();
        // In creative the box is not charged, and damage stays at 59, which is 64 minus the 5 uses
        // it was built with.
        assertEquals(59, ChalkBoxContents.of(box).getItem(0).getDamageValue());
    }

    @Test
    void commitRefusesOutOfReachWithoutBuildRightsOrChalk() {
        wall(BOARD);
        // Each refusal is applied after the pixel is drawn and before the commit: standing out of
        // reach at z -9, losing build rights, or no longer holding chalk.
        List<Runnable> refusals = List.of(
                () -> player.setPos(0.5, 64, -9),
                () -> player.getAbilities().mayBuild = false,
                () -> player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.HONEYCOMB)));
        for (Runnable refusal : refusals) {
            // Reconnecting gives each case fresh levels, so one refusal's state does not carry
            // into the next.
            player = connect();
            wall(BOARD);
            click(open(chalk(RED), BOARD), x(10), y(10));
            refusal.run();
            commit();
            assertTrue(board(server(), BOARD).isBlank());
        }
        // The last case, holding honeycomb at commit time, leaves this message for the player.
        assertEquals("Hold chalk to draw on the board", player.lastMessage().getString());
    }

    @Test
    void seeDrawsOneQuadOnEachDrawnFaceAndManagesTextures() {
        placeBoard(player, BOARD, Direction.EAST);
        placeBoard(player, new BlockPos(5, 63, 0), Direction.UP); // free, facing the player to the north
        placeBoard(player, new BlockPos(9, 63, 0), Direction.UP); // left blank
        drawOne(board(client(), EAST), 0, 0xFFB02E26, true);
        drawOne(board(client(), new BlockPos(5, 64, 0)), 0, 0xFFB02E26, false);
        MultiBufferSource.BufferSource buffers = render(EAST, new BlockPos(5, 64, 0), new BlockPos(9, 64, 0));
        // Eight vertices make two quads, one for each drawn board; the blank board adds none.
        assertEquals(8, buffers.vertices.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(1.126f, buffers.vertices.get(i).position.x, 1e-4);
            assertEquals(15728880, buffers.vertices.get(i).light);
            assertEquals(0.4365f, buffers.vertices.get(4 + i).position.z, 1e-4);
            assertEquals(15 << 20, buffers.vertices.get(4 + i).light);
        }
        var texture = buffers.vertices.get(0).type.texture();
        var textures = Minecraft.getInstance().getTextureManager();
        // The texture holds the board's colour 0xFFB02E26 with its red and blue bytes swapped.
        assertEquals(0xFF262EB0, textures.getTexture(texture).getPixels().getPixelRGBA(0, 0));
        render(EAST);
        // Rendering unchanged content reuses the texture without another upload; redrawing the
        // pixel below raises the count to 2.
        assertEquals(1, textures.getTexture(texture).uploads());
        drawOne(board(client(), EAST), 0, 0xFF3C44AA, false);
        render(EAST);
        assertEquals(2, textures.getTexture(texture).uploads());
        // The texture survives 200 ticks without a render and is released on the next tick.
        for (int tick = 0; tick < 200; tick++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
        assertNotNull(textures.getTexture(texture));
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertNull(textures.getTexture(texture));
        render(EAST);
        // Rendering again recreates the texture; unloading the server level leaves it in place,
        // while unloading the client level frees it.
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(server()));
        assertNotNull(textures.getTexture(texture));
        NeoForge.EVENT_BUS.post(new LevelEvent.Unload(client()));
        assertNull(textures.getTexture(texture));
    }

    MultiBufferSource.BufferSource render(BlockPos... boards) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        for (BlockPos pos : boards) {
            new BlockEntityRenderDispatcher().render(board(client(), pos), 0, new PoseStack(), buffers);
        }
        return buffers;
    }

    @Test
    void keepSavesAndSyncsPixelsPaletteGlowAndGroupOrigin() {
        wall(BOARD, EAST);
        // Opening records EAST as BOARD's group origin before its contents are replaced below.
        open(chalk(RED), BOARD);
        byte[] pixels = new byte[1024];
        // Byte 2 selects palette entry 1, which holds the value 2.
        pixels[7] = 2;
        ChalkboardBlockEntity saved = board(server(), BOARD);
        saved.replaceContents(pixels, new int[]{1, 2}, true);
        ChalkboardBlockEntity loaded = new ChalkboardBlockEntity(BOARD, saved.getBlockState());
        // One copy goes through save and load; the other comes from the block update that
        // sendBlockUpdated sends to the client level.
        loaded.loadWithComponents(saved.saveWithoutMetadata(server().registryAccess()), server().registryAccess());
        server().sendBlockUpdated(BOARD, saved.getBlockState(), saved.getBlockState(), Block.UPDATE_ALL);
        for (ChalkboardBlockEntity copy : List.of(loaded, board(client(), BOARD))) {
            assertArrayEquals(pixels, copy.pixels());
            assertArrayEquals(new int[]{1, 2}, copy.palette());
            assertTrue(copy.glowing());
            assertEquals(EAST, copy.groupOrigin());
        }
    }

    @Test
    void waxSealsTheWholeGroupAgainstEdits() {
        wall(BOARD, EAST);
        ItemStack box = chalkBox(64, 0, RED);
        // This canvas was opened before the wax, and its commit follows it.
        click(open(box, BOARD), x(10) - 80, y(10)); // a canvas opened before the wax
        ItemStack comb = new ItemStack(Items.HONEYCOMB, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, comb);
        // Honeycomb on EAST also waxes BOARD, since the two form one group.
        use(player, EAST);
        player.setItemInHand(InteractionHand.MAIN_HAND, box);
        // The commit arrives after the wax and writes nothing, so BOARD stays blank on the server.
        commit();
        for (Level level : List.of(server(), client())) {
            assertTrue(level.getBlockState(BOARD).getValue(ChalkboardBlock.WAXED));
            assertTrue(level.getBlockState(EAST).getValue(ChalkboardBlock.WAXED));
        }
        assertTrue(board(server(), BOARD).isBlank());
        // A single honeycomb seals the whole group.
        assertEquals(1, comb.getCount());
        player.getAbilities().instabuild = true;
        wall(new BlockPos(0, 70, 0));
        player.setItemInHand(InteractionHand.MAIN_HAND, comb);
        use(player, new BlockPos(0, 70, 0));
        // In creative the count stays at 1, yet the new board is still waxed.
        assertEquals(1, comb.getCount());
        assertTrue(server().getBlockState(new BlockPos(0, 70, 0)).getValue(ChalkboardBlock.WAXED));
    }
}
