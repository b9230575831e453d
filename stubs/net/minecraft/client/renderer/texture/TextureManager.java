// Stand-in for Minecraft's TextureManager: textures by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();
    private int dynamicCount;

    public void register(ResourceLocation id, DynamicTexture texture) {
        textures.put(id, texture);
    }

    public ResourceLocation register(String name, DynamicTexture texture) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", "dynamic/" + name + "_" + ++dynamicCount);
        register(id, texture);
        return id;
    }

    public void release(ResourceLocation id) {
        textures.remove(id);
    }

    public DynamicTexture getTexture(ResourceLocation id) {
        // Null for an unknown id; the game loads and registers a texture for it.
        return textures.get(id);
    }
}
