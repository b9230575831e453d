// Stand-in for Minecraft's DynamicTexture: an image the game uploads to the GPU; here the upload copies it.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private final NativeImage pixels;
    private NativeImage uploaded;
    private int uploads;

    public DynamicTexture(int width, int height, boolean calloc) {
        pixels = new NativeImage(width, height, calloc);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void setFilter(boolean blur, boolean mipmap) {}

    public void upload() {
        uploaded = new NativeImage(pixels.getWidth(), pixels.getHeight(), false);
        for (int y = 0; y < pixels.getHeight(); y++) {
            for (int x = 0; x < pixels.getWidth(); x++) {
                uploaded.setPixelRGBA(x, y, pixels.getPixelRGBA(x, y));
            }
        }
        uploads++;
    }

    /** What the GPU holds: the image as of the last upload. */
    public NativeImage uploaded() {
        return uploaded;
    }

    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        pixels.close();
    }
}
