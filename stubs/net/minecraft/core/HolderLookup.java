// Stand-in for Minecraft's HolderLookup: only the provider type that saving passes along.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
