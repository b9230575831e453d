/*
 * Turns a chalkboard snapshot received from the server into an editable pixel buffer, lets the
 * player paint on it, and sends the edited cells back. The constructor unpacks the board's 32x32
 * cells into one row-major canvas and keeps an untouched copy of it. Mouse handlers change the
 * canvas or the view and set canvasDirty, and each render uploads the canvas to a texture when it
 * is dirty. Committing compares the canvas with the copy and palette-encodes each changed cell
 * into one CommitCanvasC2S packet. init must run before render or input, because it places the
 * slab, the pill and the viewport and creates the texture, and removed releases that texture.
 */
package io.github.garlevex.chalkboard.client;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.garlevex.chalkboard.ChalkboardMod;
import io.github.garlevex.chalkboard.chalk.ChalkAccess;
import io.github.garlevex.chalkboard.net.CommitCanvasC2S;
import io.github.garlevex.chalkboard.net.OpenCanvasS2C;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * The skeuomorphic chalkboard paint UI: a raised light-grey palette slab beside a zoomable canvas.
 * Tools: 1/2/4/6-px brush, 9-slot chalk palette, durability bar, eraser, toolbelt utilities
 * (chalk glow), Clear, Commit.
 */
public class CanvasScreen extends Screen {

    // --- Palette slab layout (client px) -------------------------------------------------
    private static final int PANEL_W = 72;
    /**
     * Height leaves room for the last control: the Commit button starts at 224 and ends at 242,
     * inside the 2-px bevel that ends at 244.
     */
    private static final int PANEL_H = 246;
    private static final int PAD = 9;
    private static final int SLOT = 18;
    private static final int Y_LABEL = 4;
    private static final int Y_BRUSH = 22;        // 4 brush swatches at x=PAD
    private static final int Y_GRID = 100;        // 3x3 palette grid
    private static final int Y_DURABILITY = 160;
    private static final int Y_TOOLROW = 179;     // glow toggle at PAD, eraser at PAD+38
    private static final int Y_CLEAR = 202;
    private static final int Y_COMMIT = 224;
    private static final int PREVIEW_X = PAD + SLOT; // brush preview well
    private static final int PREVIEW_W = SLOT * 2;
    private static final int PREVIEW_H = 72;         // 4 swatch rows tall

    // --- Floating tool pill ---------------------------------------------------------------
    private static final int TOOLROW_SIZE = 16;
    private static final int TOOLROW_RIGHT = PAD + SLOT + 20; // eraser swatch beside the glow toggle
    /**
     * Works out to 54 px, the slab width minus padding on both sides; the durability bar uses the
     * same width.
     */
    private static final int BUTTON_W = PANEL_W - 2 * PAD;
    private static final int BUTTON_H = 18;
    private static final int DURABILITY_H = 12;
    /**
     * Four 16-px icons with three 4-px gaps and a 5-px inset on each side add up to 5 + 64 + 12 +
     * 5 = 86.
     */
    private static final int PILL_W = 86;         // pill hugs its four icons
    private static final int PILL_H = 26;
    private static final int PILL_ICON = 16;
    private static final int PILL_GAP = 4;
    private static final int PILL_INSET = 5;

    // --- Colors (ARGB) -------------------------------------------------------------------
    private static final int FACE = 0xFFC6C6C6;       // slab + button face
    private static final int BEVEL_LIGHT = 0xFFFFFFFF;
    private static final int BEVEL_DARK = 0xFF555555;
    private static final int WELL = 0xFF8B8B8B;       // recessed well
    private static final int WELL_SHADOW = 0xFF373737;
    private static final int LABEL_INK = 0xFF404040;
    private static final int DURABILITY_WELL = 0xFF2B2B2B;
    private static final int COMMIT_FACE = 0xFF4CA032;
    private static final int COMMIT_LIGHT = 0xFF7FD264;
    private static final int COMMIT_DARK = 0xFF2E6320;
    private static final int HOVER = 0x80FFFFFF;
    private static final int SELECTED = 0xFFFFFFFF;
    private static final int BOARD = 0xFF0C0C0C;      // backdrop behind the preview

    /**
     * The brush field holds an index into this array, not a pixel size.
     */
    private static final int[] BRUSH_SIZES = {1, 2, 4, 6};

    /**
     * Declaration order must match TOOL_ICONS and TOOL_KEYS, because pill slot i is mapped to
     * Tool.values()[i].
     */
    private enum Tool { PEN, PAN, ZOOM_IN, ZOOM_OUT }

    /** Floating pill tool icons, in slot order: pen, pan (drag view), zoom in/out. */
    private static final ResourceLocation[] TOOL_ICONS = {
            ChalkboardMod.id("tool/pen"),
            ChalkboardMod.id("tool/pan"),
            ChalkboardMod.id("tool/zoom_in"),
            ChalkboardMod.id("tool/zoom_out")
    };
    /** Tooltip keys matching {@link #TOOL_ICONS} order. */
    private static final String[] TOOL_KEYS = {
            "chalkboard.tool.pen", "chalkboard.tool.pan",
            "chalkboard.tool.zoom_in", "chalkboard.tool.zoom_out"
    };

    /**
     * Snapshot giving the size in cells, the chalk slots, glow, origin and hand; it is read again
     * when committing.
     */
    private final OpenCanvasS2C board;
    private final int canvasW, canvasH;
    /**
     * Working pixels, row-major and canvasW wide; the value 0 means a blank pixel.
     */
    private final int[] canvas;
    /**
     * Copy of the canvas as unpacked; cellChanged compares against it, so only cells the player
     * altered are sent.
     */
    private final int[] original;
    /** Working canvas preview; transparent pixels show the {@link #BOARD} fill beneath. */
    private DynamicTexture preview;
    /**
     * Handle the preview is registered under, used both for blitting and for releasing it.
     */
    private ResourceLocation previewId;
    /**
     * Starts true so the first render uploads the unpacked board.
     */
    private boolean canvasDirty = true;

    private Tool tool = Tool.PEN;
    /**
     * Index 1 selects the 2-px brush.
     */
    private int brush = 1;
    /**
     * Stays -1 when the board has no present chalk; stamp then paints nothing unless erasing.
     */
    private int selectedChalk = -1;
    private boolean erasing;
    /** Glow toggle state; only switchable when the board reports glow. */
    private boolean glowOn;

    // viewport: canvas pixel -> screen px = origin + canvasCoord * zoom
    private int zoom = 1;
    /**
     * Screen position of canvas pixel (0,0); panning and zooming can move it partly off the
     * viewport.
     */
    private int originX, originY;

    // recomputed every init()
    private int panelX, panelY, pillX, pillY;
    private boolean painting;
    private boolean panning;
    /**
     * MIN_VALUE is a sentinel for "no previous pixel in this stroke".
     */
    private int lastPixelX = Integer.MIN_VALUE, lastPixelY = Integer.MIN_VALUE;
    /**
     * Last mouse position for pan deltas, set on press and on each drag step.
     */
    private double lastMouseX, lastMouseY;

    public CanvasScreen(OpenCanvasS2C board) {
        super(Component.translatable("block.chalkboard.chalkboard"));
        this.board = board;
        // Each board cell is 32x32 pixels, so a 3x2 board gives a 96x64 canvas of 6144 entries.
        this.canvasW = board.width() * 32;
        this.canvasH = board.height() * 32;
        this.canvas = new int[canvasW * canvasH];
        glowOn = board.glow() > 0;
        for (int cell = 0; cell < board.width() * board.height(); cell++) {
            // Each cell is a 32x32 row-major block.
            int cellX = cell % board.width();
            int cellY = cell / board.width();
            // For cell 4 on a 3-wide board, cellX = 1 and cellY = 1, and i = 33 lands on canvas
            // pixel (33, 33).
            for (int i = 0; i < 1024; i++) {
                int px = cellX * 32 + i % 32;
                int py = cellY * 32 + i / 32;
                canvas[py * canvasW + px] = board.colorAt(cell, i);
            }
        }
        // Cloned only after the loop, so the copy holds the fully unpacked board.
        this.original = canvas.clone();
        // Starts with the first present chalk; with none, selectedChalk stays -1.
        for (int i = 0; i < board.chalk().size(); i++) {
            if (board.chalk().get(i).present()) {
                selectedChalk = i;
                break;
            }
        }
    }

    @Override
    protected void init() {
        // The slab sits 8 px from the right edge, centered vertically but never closer than 4 px
        // to the top.
        panelX = width - 8 - PANEL_W;
        panelY = Math.max(4, (height - PANEL_H) / 2);

        // Fit the whole board inside the area left of the tool slab (min 8px margins).
        final int margin = 8;
        int availW = panelX - margin * 2;
        int availH = height - margin * 2 - 48; // reserve the floating tool pill band
        // Largest whole zoom that fits, capped at half the screen height and clamped to 1..16. A
        // 64x32 canvas on a 480x270 screen gives panelX 400, availW 384 and availH 206; 384/64 =
        // 6, 206/32 = 6 and 135/32 = 4, so zoom is 4.
        zoom = Math.max(1, Math.min(16, Math.min(availW / canvasW, Math.min(availH / canvasH, height / 2 / canvasH))));
        // Centers the scaled canvas in the free area; in the example originX = 8 + (384 - 256) / 2
        // = 72.
        originX = margin + (availW - canvasW * zoom) / 2;
        originY = margin + (availH - canvasH * zoom) / 2;

        // The pill is centered in the strip left of the slab, 12 px above the bottom edge.
        pillX = (panelX - PILL_W) / 2;
        pillY = height - 12 - PILL_H;

        // init runs again when the window is resized; the guard keeps a single texture for the
        // screen's lifetime.
        if (preview == null) {
            preview = new DynamicTexture(canvasW, canvasH, true);
            preview.setFilter(false, false);
            previewId = minecraft.getTextureManager().register("chalkboard/canvas", preview);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        // Releases the registered texture and nulls it, so a later init would create a fresh one.
        if (preview != null) {
            minecraft.getTextureManager().release(previewId);
            preview.close();
            preview = null;
        }
        super.removed();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The base screen draws first; the canvas, slab and pill then layer on top in that order.
        super.render(g, mouseX, mouseY, partialTick);
        renderCanvas(g, mouseX, mouseY);
        renderPanel(g, mouseX, mouseY);
        renderPill(g, mouseX, mouseY);
    }

    private void renderCanvas(GuiGraphics g, int mouseX, int mouseY) {
        // Upload happens only after edits, because it rewrites every pixel of the texture.
        if (canvasDirty) {
            uploadPreview();
            canvasDirty = false;
        }
        int sw = canvasW * zoom, sh = canvasH * zoom;
        // Same rectangle as the viewport test in insideCanvas, so what is visible is exactly what
        // can be painted.
        g.enableScissor(8, 8, panelX - 8, pillY - 6);
        g.fill(originX - 1, originY - 1, originX + sw + 1, originY + sh + 1, 0xFF000000);
        g.fill(originX, originY, originX + sw, originY + sh, BOARD);
        // The preview texture -- one blit for the whole canvas.
        g.blit(previewId, originX, originY, sw, sh, 0, 0, canvasW, canvasH, canvasW, canvasH);

        // Cell grid so cell boundaries are visible while painting.
        for (int cx = 1; cx < board.width(); cx++) {
            // A faint line every 32 * zoom px; starting at 1 leaves the outer edges to the black
            // frame.
            int gx = originX + cx * 32 * zoom;
            g.fill(gx, originY, gx + 1, originY + sh, 0x30FFFFFF);
        }
        for (int cy = 1; cy < board.height(); cy++) {
            int gy = originY + cy * 32 * zoom;
            g.fill(originX, gy, originX + sw, gy + 1, 0x30FFFFFF);
        }

        // Brush footprint preview.
        if (tool == Tool.PEN && insideCanvas(mouseX, mouseY)) {
            int size = BRUSH_SIZES[brush];
            // Subtracting size / 2 mirrors stamp, so the outline covers exactly the pixels a click
            // paints; a 4-px brush at pixel 10 covers 8..11.
            int bx = pixelX(mouseX) - size / 2;
            int by = pixelY(mouseY) - size / 2;
            g.renderOutline(originX + bx * zoom, originY + by * zoom, size * zoom, size * zoom, 0x90FFFFFF);
        }
        g.disableScissor();
    }

    private void uploadPreview() {
        NativeImage pixels = preview.getPixels();
        if (pixels == null) {
            return;
        }
        for (int py = 0; py < canvasH; py++) {
            for (int px = 0; px < canvasW; px++) {
                int c = canvas[py * canvasW + px];
                // Zero stays fully transparent so the BOARD fill shows through. Other values get
                // alpha 0xFF and have their lowest and third bytes swapped, so 0xFF112233 is
                // written as 0xFF332211.
                pixels.setPixelRGBA(px, py, c == 0 ? 0 : 0xFF000000
                        | (c & 0xFF) << 16 | ((c >> 8) & 0xFF) << 8 | ((c >> 16) & 0xFF));
            }
        }
        preview.upload();
    }

    private void renderPanel(GuiGraphics g, int mouseX, int mouseY) {
        bevel(g, panelX, panelY, PANEL_W, PANEL_H, FACE, BEVEL_LIGHT, BEVEL_DARK, 2);

        g.drawCenteredString(font, Component.translatable("chalkboard.gui.palette"),
                panelX + PANEL_W / 2, panelY + Y_LABEL + 2, LABEL_INK);

        // Brush size swatches.
        for (int i = 0; i < BRUSH_SIZES.length; i++) {
            int sx = panelX + PAD;
            int sy = panelY + Y_BRUSH + i * SLOT;
            bevel(g, sx, sy, SLOT, SLOT, FACE, BEVEL_LIGHT, BEVEL_DARK, 1);
            // At least 2 px so the 1-px brush swatch remains visible.
            int dot = Math.max(2, BRUSH_SIZES[i]);
            int dx = sx + (SLOT - dot) / 2;
            int dy = sy + (SLOT - dot) / 2;
            g.fill(dx, dy, dx + dot, dy + dot, DURABILITY_WELL);
            if (i == brush) {
                g.renderOutline(sx, sy, SLOT, SLOT, SELECTED);
            }
            if (inside(mouseX, mouseY, sx, sy, SLOT, SLOT)) {
                g.fill(sx + 1, sy + 1, sx + SLOT - 1, sy + SLOT - 1, HOVER);
            }
        }

        // Stroke preview well, drawn at three times the real brush size.
        int wx = panelX + PREVIEW_X;
        int wy = panelY + Y_BRUSH;
        well(g, wx, wy, PREVIEW_W, PREVIEW_H);
        // A 6-px brush gives an 18-px square centered in the 36x72 well.
        int dot = BRUSH_SIZES[brush] * 3;
        int dx = wx + (PREVIEW_W - dot) / 2;
        int dy = wy + (PREVIEW_H - dot) / 2;
        g.fill(dx, dy, dx + dot, dy + dot, erasing ? 0xFFE8E8E8 : activeColor());

        // 3x3 chalk palette from the board snapshot.
        List<ChalkAccess.Slot> chalk = board.chalk();
        // Reads chalk.get(i) for every slot, so the snapshot must list at least PALETTE_SLOTS
        // entries; i % 3 is the column and i / 3 the row.
        for (int i = 0; i < ChalkAccess.PALETTE_SLOTS; i++) {
            int sx = panelX + PAD + (i % 3) * SLOT;
            int sy = panelY + Y_GRID + (i / 3) * SLOT;
            well(g, sx, sy, SLOT, SLOT);
            ChalkAccess.Slot slot = chalk.get(i);
            if (slot.present()) {
                g.fill(sx + 3, sy + 3, sx + SLOT - 3, sy + SLOT - 3, slot.argb());
                // The selection outline is hidden while erasing, since the chalk is not being
                // applied.
                if (i == selectedChalk && !erasing) {
                    g.renderOutline(sx, sy, SLOT, SLOT, SELECTED);
                }
                if (inside(mouseX, mouseY, sx, sy, SLOT, SLOT)) {
                    g.fill(sx + 1, sy + 1, sx + SLOT - 1, sy + SLOT - 1, HOVER);
                }
            } else {
                // Empty slots are dimmed and get no hover highlight, matching handlePanel, which
                // ignores clicks on them.
                g.fill(sx + 3, sy + 3, sx + SLOT - 3, sy + SLOT - 3, 0x40000000);
            }
        }

        // Durability bar for the selected color.
        renderDurability(g);

        // Toolbelt utility row: glow toggle, greyed out when the board reports no glow.
        int gx = panelX + PAD;
        int gy = panelY + Y_TOOLROW;
        well(g, gx, gy, TOOLROW_SIZE, TOOLROW_SIZE);
        // The toggle is lit only when the board reports glow above zero; otherwise it is drawn
        // dimmed.
        if (board.glow() > 0) {
            g.fill(gx + 3, gy + 3, gx + TOOLROW_SIZE - 3, gy + TOOLROW_SIZE - 3,
                    glowOn ? 0xFF6FE3C4 : 0xFF3A5F57);
            if (glowOn) {
                g.renderOutline(gx, gy, TOOLROW_SIZE, TOOLROW_SIZE, SELECTED);
            }
        } else {
            g.fill(gx + 3, gy + 3, gx + TOOLROW_SIZE - 3, gy + TOOLROW_SIZE - 3, 0x40000000);
        }
        // Eraser: its own latching toggle with an icon sprite.
        int ex = panelX + TOOLROW_RIGHT;
        bevel(g, ex, gy, TOOLROW_SIZE, TOOLROW_SIZE, FACE, BEVEL_LIGHT, BEVEL_DARK, 1);
        g.blitSprite(ChalkboardMod.id("tool/eraser"), ex, gy, TOOLROW_SIZE, TOOLROW_SIZE);
        if (erasing) {
            g.renderOutline(ex, gy, TOOLROW_SIZE, TOOLROW_SIZE, SELECTED);
        }
        if (inside(mouseX, mouseY, ex, gy, TOOLROW_SIZE, TOOLROW_SIZE)) {
            g.fill(ex + 1, gy + 1, ex + TOOLROW_SIZE - 1, gy + TOOLROW_SIZE - 1, HOVER);
        }

        // Clear and Commit share one button primitive; Commit only differs in its colors.
        button(g, panelX + PAD, panelY + Y_CLEAR, "chalkboard.gui.clear", FACE, BEVEL_LIGHT, BEVEL_DARK, LABEL_INK, mouseX, mouseY);
        button(g, panelX + PAD, panelY + Y_COMMIT, "chalkboard.gui.commit", COMMIT_FACE, COMMIT_LIGHT, COMMIT_DARK, 0xFFF4FFF0, mouseX, mouseY);
    }

    private void renderDurability(GuiGraphics g) {
        int bx = panelX + PAD;
        int by = panelY + Y_DURABILITY;
        g.fill(bx, by, bx + BUTTON_W, by + DURABILITY_H, DURABILITY_WELL);
        // With nothing selected the ABSENT slot fails the check below, leaving only the empty
        // well.
        ChalkAccess.Slot slot = selectedChalk >= 0 ? board.chalk().get(selectedChalk) : ChalkAccess.Slot.ABSENT;
        // Skipping maxDamage 0 avoids a division by zero.
        if (slot.present() && slot.maxDamage() > 0) {
            float frac = (float) slot.remaining() / slot.maxDamage();
            // Fill is at least 1 px. With 30 of 100 left, frac is 0.3 and round(52 * 0.3) = 16 px
            // in the middle color band.
            int fill = Math.max(1, Math.round((BUTTON_W - 2) * frac));
            g.fill(bx + 1, by + 1, bx + 1 + fill, by + DURABILITY_H - 1, barColor(frac));
            g.drawCenteredString(font, slot.remaining() + "/" + slot.maxDamage(),
                    bx + BUTTON_W / 2, by + 2, 0xFFFFFFFF);
        }
    }

    private static int barColor(float frac) {
        // Three bands: above half, above a fifth, and the rest.
        if (frac > 0.5f) {
            return 0xFF5CD44A;
        }
        return frac > 0.2f ? 0xFFD9C441 : 0xFFD4503A;
    }

    private void renderPill(GuiGraphics g, int mouseX, int mouseY) {
        bevel(g, pillX, pillY, PILL_W, PILL_H, FACE, BEVEL_LIGHT, BEVEL_DARK, 2);
        int hovered = -1;
        for (int i = 0; i < TOOL_ICONS.length; i++) {
            // Icons start at offsets 5, 25, 45 and 65 from the pill's left edge.
            int ix = pillX + PILL_INSET + i * (PILL_ICON + PILL_GAP);
            int iy = pillY + PILL_INSET;
            // The active tool is found through enum order, so the icon order must match Tool.
            if (Tool.values()[i] == tool) {
                g.fill(ix - 1, iy - 1, ix + PILL_ICON + 1, iy + PILL_ICON + 1, COMMIT_FACE);
            }
            g.blitSprite(TOOL_ICONS[i], ix, iy, PILL_ICON, PILL_ICON);
            if (inside(mouseX, mouseY, ix, iy, PILL_ICON, PILL_ICON)) {
                g.fill(ix, iy, ix + PILL_ICON, iy + PILL_ICON, HOVER);
                hovered = i;
            }
        }
        if (hovered >= 0) {
            // Custom tooltip label centered above the pill.
            MutableComponent tip = Component.translatable(TOOL_KEYS[hovered]);
            // Tooltip box is the text width plus 8, centered on the pill and 14 px above it.
            int tw = font.width(tip) + 8, tx = pillX + (PILL_W - tw) / 2, ty = pillY - 14;
            g.fill(tx, ty, tx + tw, ty + 12, 0xE0141619);
            g.renderOutline(tx, ty, tw, 12, 0xFF4A5259);
            g.drawCenteredString(font, tip, tx + tw / 2, ty + 2, 0xFFE9E7DF);
        }
    }

    // --- Widget primitives ----------------------------------------------------------------

    private static void bevel(GuiGraphics g, int x, int y, int w, int h, int face, int light, int dark, int border) {
        // Face first, then light top and left edges, then dark bottom and right edges; the dark
        // edges are drawn last, so they take the top-right and bottom-left corners.
        g.fill(x, y, x + w, y + h, face);
        g.fill(x, y, x + w, y + border, light);
        g.fill(x, y, x + border, y + h, light);
        g.fill(x, y + h - border, x + w, y + h, dark);
        g.fill(x + w - border, y, x + w, y + h, dark);
    }

    private static void well(GuiGraphics g, int x, int y, int w, int h) {
        // Inverse of the bevel: dark top and left edges with light bottom and right edges, so the
        // area looks sunken.
        g.fill(x, y, x + w, y + h, WELL);
        g.fill(x, y, x + w, y + 1, WELL_SHADOW);
        g.fill(x, y, x + 1, y + h, WELL_SHADOW);
        g.fill(x, y + h - 1, x + w, y + h, BEVEL_LIGHT);
        g.fill(x + w - 1, y, x + w, y + h, BEVEL_LIGHT);
    }

    private void button(GuiGraphics g, int x, int y, String key, int face, int light, int dark, int ink,
                        int mouseX, int mouseY) {
        bevel(g, x, y, BUTTON_W, BUTTON_H, face, light, dark, 2);
        g.drawCenteredString(font, Component.translatable(key), x + BUTTON_W / 2, y + 5, ink);
        if (inside(mouseX, mouseY, x, y, BUTTON_W, BUTTON_H)) {
            g.fill(x + 2, y + 2, x + BUTTON_W - 2, y + BUTTON_H - 2, HOVER);
        }
    }

    private int activeColor() {
        // Neutral grey when no chalk is selected or the selected slot is empty.
        if (selectedChalk < 0) {
            return 0xFF808080;
        }
        ChalkAccess.Slot slot = board.chalk().get(selectedChalk);
        return slot.present() ? slot.argb() : 0xFF808080;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open: the right and bottom edges are outside, so adjacent slots never both match.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private boolean insideCanvas(double mx, double my) {
        // Requires both the scaled canvas rectangle and the viewport, so canvas parts panned
        // behind the slab or pill cannot be painted.
        return mx >= originX && mx < originX + canvasW * zoom
                && my >= originY && my < originY + canvasH * zoom
                && mx >= 8 && mx < panelX - 8 && my >= 8 && my < pillY - 6;
    }

    private int pixelX(double mx) {
        // floorDiv keeps points left of the origin negative; with an offset of -1 at zoom 4 it
        // gives -1, where plain division would give 0.
        return Math.floorDiv((int) mx - originX, zoom);
    }

    private int pixelY(double my) {
        return Math.floorDiv((int) my - originY, zoom);
    }

    // --- Input ---------------------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Recorded before any branch so a pan started by this press measures from here.
        lastMouseX = mx;
        lastMouseY = my;
        // Middle button pans anywhere, whatever tool is active.
        if (button == GLFW.GLFW_MOUSE_BUTTON_MIDDLE) {
            panning = true;
            return true;
        }
        // Slab controls are tested first, then the pill, then the canvas, so controls win over
        // painting.
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && handlePanel(mx, my)) {
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && handlePill(mx, my)) {
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && insideCanvas(mx, my)) {
            switch (tool) {
                case PEN -> {
                    painting = true;
                    // Clearing the sentinel makes the stroke start with a stamp instead of a line
                    // from the previous stroke's end.
                    lastPixelX = Integer.MIN_VALUE;
                    paintAt(mx, my);
                }
                case PAN -> panning = true;
                // Zoom tools keep the clicked canvas point under the cursor.
                case ZOOM_IN -> setZoom(zoom + 1, mx, my);
                case ZOOM_OUT -> setZoom(zoom - 1, mx, my);
            }
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    private boolean handlePanel(double mx, double my) {
        // Hit tests repeat the geometry used in renderPanel; both must change together.
        for (int i = 0; i < BRUSH_SIZES.length; i++) {
            if (inside(mx, my, panelX + PAD, panelY + Y_BRUSH + i * SLOT, SLOT, SLOT)) {
                brush = i;
                return true;
            }
        }
        for (int i = 0; i < ChalkAccess.PALETTE_SLOTS; i++) {
            if (inside(mx, my, panelX + PAD + (i % 3) * SLOT, panelY + Y_GRID + (i / 3) * SLOT, SLOT, SLOT)
                    && board.chalk().get(i).present()) {
                selectedChalk = i;
                erasing = false; // selecting chalk exits erase mode
                return true;
            }
        }
        if (inside(mx, my, panelX + PAD, panelY + Y_TOOLROW, TOOLROW_SIZE, TOOLROW_SIZE)) {
            // The click is consumed even when the board has no glow, but the state only flips when
            // it does.
            if (board.glow() > 0) {
                glowOn = !glowOn;
            }
            return true;
        }
        if (inside(mx, my, panelX + TOOLROW_RIGHT, panelY + Y_TOOLROW, TOOLROW_SIZE, TOOLROW_SIZE)) {
            erasing = !erasing; // latching: stays on until toggled off or a chalk is picked
            return true;
        }
        if (inside(mx, my, panelX + PAD, panelY + Y_CLEAR, BUTTON_W, BUTTON_H)) {
            // Only the working canvas is blanked; original is untouched, so cells that held pixels
            // count as changed and are committed blank.
            Arrays.fill(canvas, 0);
            canvasDirty = true;
            return true;
        }
        if (inside(mx, my, panelX + PAD, panelY + Y_COMMIT, BUTTON_W, BUTTON_H)) {
            commitAndClose();
            return true;
        }
        return false;
    }

    private boolean handlePill(double mx, double my) {
        for (int i = 0; i < TOOL_ICONS.length; i++) {
            // Same icon offsets as renderPill.
            int ix = pillX + PILL_INSET + i * (PILL_ICON + PILL_GAP);
            if (inside(mx, my, ix, pillY + PILL_INSET, PILL_ICON, PILL_ICON)) {
                tool = Tool.values()[i];
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Panning wins over painting and uses its own stored position instead of the drag deltas,
        // rounding to whole pixels.
        if (panning) {
            originX += (int) Math.round(mx - lastMouseX);
            originY += (int) Math.round(my - lastMouseY);
            lastMouseX = mx;
            lastMouseY = my;
            return true;
        }
        if (painting) {
            paintAt(mx, my);
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        // Any button's release ends both painting and panning.
        painting = false;
        panning = false;
        lastPixelX = Integer.MIN_VALUE;
        return super.mouseReleased(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // One zoom step per scroll event whatever its size; horizontal-only scrolling passes to
        // the base screen.
        if (scrollY != 0) {
            setZoom(zoom + (scrollY > 0 ? 1 : -1), mx, my);
            return true;
        }
        return super.mouseScrolled(mx, my, scrollX, scrollY);
    }

    private void setZoom(int newZoom, double anchorX, double anchorY) {
        // Same 1..16 range as init; an unchanged zoom returns before the origin is touched.
        newZoom = Math.max(1, Math.min(16, newZoom));
        if (newZoom == zoom) {
            return;
        }
        // Keep the canvas point under the cursor fixed while zooming.
        double focusX = (anchorX - originX) / zoom;
        // With origin 100, anchor 140 and zoom 4, the focus is canvas pixel 10; at zoom 5 the
        // origin becomes 140 - 50 = 90, keeping pixel 10 under the cursor.
        double focusY = (anchorY - originY) / zoom;
        zoom = newZoom;
        originX = (int) Math.round(anchorX - focusX * zoom);
        originY = (int) Math.round(anchorY - focusY * zoom);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape commits rather than discarding the edits.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // close and commit what is on the canvas
            commitAndClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // --- Painting ------------------------------------------------------------------------

    private void paintAt(double mx, double my) {
        // Points outside return without touching lastPixelX, so dragging back in draws a line from
        // the last inside pixel to the re-entry point.
        if (!insideCanvas(mx, my)) {
            return;
        }
        int px = pixelX(mx), py = pixelY(my);
        if (lastPixelX == Integer.MIN_VALUE) {
            stamp(px, py);
        } else {
            // Joining to the previous pixel fills the gaps a fast drag would leave between events.
            line(lastPixelX, lastPixelY, px, py);
        }
        lastPixelX = px;
        lastPixelY = py;
        canvasDirty = true;
    }

    private void line(int x0, int y0, int x1, int y1) {
        // Integer Bresenham line over all directions, with dy kept negative. From (0,0) to (3,1)
        // err starts at 2 and the stamped points are (0,0), (1,0), (2,1), (3,1).
        int dx = Math.abs(x1 - x0), sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0), sy = y0 < y1 ? 1 : -1;
        int err = dx + dy;
        while (true) {
            stamp(x0, y0);
            if (x0 == x1 && y0 == y1) {
                break;
            }
            int e2 = 2 * err;
            if (e2 >= dy) {
                err += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    private void stamp(int cx, int cy) {
        int size = BRUSH_SIZES[brush];
        int color = erasing ? 0 : activeColor();
        // Does nothing when neither erasing nor a chalk is selected.
        if (erasing || selectedChalk >= 0) {
            // The square starts size / 2 before the center: a 2-px brush at 10 covers 9..10, and a
            // 1-px brush covers only 10.
            int x0 = cx - size / 2, y0 = cy - size / 2;
            for (int py = y0; py < y0 + size; py++) {
                // Each row and column is clipped on its own, so a brush on the border paints only
                // the part of the square that lies inside.
                if (py < 0 || py >= canvasH) {
                    continue;
                }
                for (int px = x0; px < x0 + size; px++) {
                    if (px >= 0 && px < canvasW) {
                        canvas[py * canvasW + px] = color;
                    }
                }
            }
        }
    }

    // --- Commit --------------------------------------------------------------------------

    private void commitAndClose() {
        // Builds three parallel lists, one entry per changed cell: the cell index, 1024 palette
        // indices and that cell's palette.
        List<Integer> cells = new ArrayList<>();
        List<byte[]> pixels = new ArrayList<>();
        List<int[]> palettes = new ArrayList<>();
        for (int cell = 0; cell < board.width() * board.height(); cell++) {
            // Untouched cells are left out of the packet entirely.
            if (!cellChanged(cell)) {
                continue;
            }
            int cellX = cell % board.width(), cellY = cell / board.width();
            // Each changed cell gets its own palette; index 0 means blank and palette[j] is stored
            // as index j + 1.
            int[] palette = new int[CommitCanvasC2S.MAX_CELL_COLORS];
            int used = 0;
            byte[] indices = new byte[1024];
            for (int i = 0; i < 1024; i++) {
                int px = cellX * 32 + i % 32;
                int py = cellY * 32 + i / 32;
                int color = canvas[py * canvasW + px];
                if (color == 0) {
                    continue;
                }
                int index = 0;
                // Linear search over the colors seen so far in this cell.
                for (int j = 0; j < used; j++) {
                    if (palette[j] == color) {
                        index = j + 1;
                        break;
                    }
                }
                if (index == 0) {
                    if (used == palette.length) {
                        continue; // palette full: the pixel is left blank
                    }
                    palette[used++] = color;
                    // A cell painted red, blue, red gets the palette [red, blue] and the indices
                    // 1, 2, 1.
                    index = used;
                }
                indices[i] = (byte) index;
            }
            cells.add(cell);
            pixels.add(indices);
            palettes.add(palette);
        }
        // Nothing is sent when no cell changed, but the screen closes either way.
        if (!cells.isEmpty()) {
            // Carries the board origin and hand from the snapshot, plus the current glow toggle.
            PacketDistributor.sendToServer(new CommitCanvasC2S(
                    board.origin(), cells, pixels, palettes, glowOn, board.hand()));
        }
        onClose();
    }

    private boolean cellChanged(int cell) {
        // Returns at the first differing pixel; only a cell identical to its snapshot returns
        // false.
        int cellX = cell % board.width(), cellY = cell / board.width();
        for (int i = 0; i < 1024; i++) {
            int px = cellX * 32 + i % 32;
            int idx = (cellY * 32 + i / 32) * canvasW + px;
            if (canvas[idx] != original[idx]) {
                return true;
            }
        }
        return false;
    }
}
