// Stand-in for Minecraft's GuiGraphics: paints fills, outlines, texture blits and sprites into an image, and records text.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final NativeImage target;
    private final List<String> texts = new ArrayList<>();
    private int[] scissor;

    public GuiGraphics(int width, int height) {
        target = new NativeImage(width, height, true);
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        for (int y = Math.min(y1, y2); y < Math.max(y1, y2); y++) {
            for (int x = Math.min(x1, x2); x < Math.max(x1, x2); x++) {
                plot(x, y, argb);
            }
        }
    }

    public void renderOutline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    /**
     * A single region replaces any earlier one and disableScissor clears it, unlike the game's
     * stack, where nested regions intersect and each disable pops one.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        scissor = new int[]{x1, y1, x2, y2};
    }

    public void disableScissor() {
        scissor = null;
    }

    /** Draws a region of an uploaded texture, scaled to the given size. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        DynamicTexture registered = Minecraft.getInstance().getTextureManager().getTexture(texture);
        if (registered == null || registered.uploads() == 0) {
            throw new IllegalStateException("No uploaded texture " + texture);
        }
        draw(registered.getPixels(), x, y, width, height, u, v, uWidth, vHeight);
    }

    /** Draws a GUI sprite, read from assets/<namespace>/textures/gui/sprites/<path>.png. */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        String path = "/assets/" + sprite.getNamespace() + "/textures/gui/sprites/" + sprite.getPath() + ".png";
        try (InputStream in = GuiGraphics.class.getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing sprite " + sprite);
            }
            NativeImage image = NativeImage.read(in);
            // The whole image is stretched to the given size, whereas the game takes the sprite
            // from its atlas and may tile or nine-slice it by its metadata.
            draw(image, x, y, width, height, 0, 0, image.getWidth(), image.getHeight());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int argb) {
        drawCenteredString(font, text.getString(), x, y, argb);
    }

    /**
     * Only the text is recorded, and the font, position and colour are ignored, where the game
     * draws the string centred on x.
     */
    public void drawCenteredString(Font font, String text, int x, int y, int argb) {
        texts.add(text);
    }

    /** Every string drawn, in order. */
    public List<String> texts() {
        return texts;
    }

    public void writeToFile(Path path) throws IOException {
        target.writeToFile(path);
    }

    private void draw(NativeImage image, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight) {
        for (int dy = 0; dy < height; dy++) {
            for (int dx = 0; dx < width; dx++) {
                int sx = (int) (u + (long) dx * uWidth / width), sy = (int) (v + (long) dy * vHeight / height);
                plot(x + dx, y + dy, NativeImage.swapRedBlue(image.getPixelRGBA(sx, sy)));
            }
        }
    }

    /** Alpha-blends one ARGB pixel over the image. */
    private void plot(int x, int y, int argb) {
        if (x < 0 || y < 0 || x >= target.getWidth() || y >= target.getHeight()
                || scissor != null && (x < scissor[0] || y < scissor[1] || x >= scissor[2] || y >= scissor[3])) {
            return;
        }
        int a = argb >>> 24;
        int under = NativeImage.swapRedBlue(target.getPixelRGBA(x, y));
        int out = 0xFF000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int src = argb >> shift & 0xFF, dst = under >> shift & 0xFF;
            out |= (src * a + dst * (255 - a)) / 255 << shift;
        }
        target.setPixelRGBA(x, y, NativeImage.swapRedBlue(out));
    }
}
