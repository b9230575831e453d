// Stand-in for Minecraft's Component: text, resolved through the lang files on the classpath.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
