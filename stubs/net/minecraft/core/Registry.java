// Stand-in for Minecraft's Registry: values by id, filled by the registration event.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> values = new LinkedHashMap<>();

    public T get(ResourceLocation id) {
        return values.get(id);
    }

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.values.put(id, value);
        return value;
    }
}
