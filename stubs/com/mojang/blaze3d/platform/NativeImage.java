// Stand-in for the game's NativeImage: ABGR pixels in memory, read from and written to PNG.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /**
     * The calloc flag is ignored and the array always starts zeroed, while the game leaves memory
     * uninitialised without calloc.
     */
    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }

    /**
     * There is no bounds check here, so an x past the width reads the next row, where the game
     * throws.
     */
    public int getPixelRGBA(int x, int y) {
        return live()[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        live()[y * width + x] = abgr;
    }

    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage png = ImageIO.read(in);
        NativeImage image = new NativeImage(png.getWidth(), png.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.setPixelRGBA(x, y, swapRedBlue(png.getRGB(x, y)));
            }
        }
        return image;
    }

    public void writeToFile(Path path) throws IOException {
        BufferedImage png = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                png.setRGB(x, y, swapRedBlue(getPixelRGBA(x, y)));
            }
        }
        ImageIO.write(png, "png", path.toFile());
    }

    /** ARGB to ABGR and back. */
    public static int swapRedBlue(int c) {
        return c & 0xFF00FF00 | (c & 0xFF) << 16 | (c >> 16) & 0xFF;
    }

    @Override
    public void close() {
        pixels = null;
    }

    private int[] live() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }
}
