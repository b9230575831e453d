// Stand-in for Minecraft's DynamicTexture: an image the game uploads to the GPU; here uploads are counted.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture implements AutoCloseable {
    private final NativeImage pixels;
    private int uploads;

    public DynamicTexture(int width, int height, boolean calloc) {
        pixels = new NativeImage(width, height, calloc);
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void setFilter(boolean blur, boolean mipmap) {}

    public void upload() {
        uploads++;
    }

    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        pixels.close();
    }
}
