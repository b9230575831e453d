package io.github.garlevex.chalkboard.client;

import com.mojang.blaze3d.platform.NativeImage;

import io.github.garlevex.chalkboard.ChalkboardMod;
import io.github.garlevex.chalkboard.block.ChalkboardBlockEntity;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Owns the {@link DynamicTexture}s behind the board renderer: one per board, keyed by its position,
 * re-uploaded only when the board's content hash moves.
 *
 * <p>A board leaves the cache after going unrendered for {@link #STALE_TICKS} ticks.</p>
 */
public final class TextureCache {

    /** Ticks a board may go unrendered before its texture is released. */
    private static final int STALE_TICKS = 20 * 10;

    private static final Map<Long, Entry> ENTRIES = new ConcurrentHashMap<>();
    private static int now;

    private TextureCache() {}

    /**
     * The texture for a board, kept current. Call this once per rendered face; it is cheap when the
     * content has not changed.
     */
    public static ResourceLocation getOrUpload(BlockPos pos, ChalkboardBlockEntity board) {
        // The first sighting creates and registers a texture for that position. Later calls reuse
        // it.
        Entry entry = ENTRIES.computeIfAbsent(pos.asLong(), k -> new Entry(k));
        entry.lastSeen = now;

        int hash = board.contentHash();
        // The upload happens only when the hash differs, so unchanged boards cost one hash call
        // per frame.
        if (entry.hash != hash) {
            entry.upload(board);
            entry.hash = hash;
        }
        return entry.id;
    }

    /** Call once per client tick to release textures for boards no longer in view. */
    public static void tick() {
        // A board is released once more than STALE_TICKS ticks pass without a render. At 20 ticks
        // a second that is just over 10 seconds.
        now++;
        Iterator<Map.Entry<Long, Entry>> it = ENTRIES.entrySet().iterator();
        while (it.hasNext()) {
            Entry e = it.next().getValue();
            if (now - e.lastSeen > STALE_TICKS) {
                e.release();
                // Removal through the iterator is used because tick walks the map while pruning
                // it.
                it.remove();
            }
        }
    }

    /** Drop every texture, e.g. on level unload. */
    public static void clear() {
        ENTRIES.values().forEach(Entry::release);
        ENTRIES.clear();
    }

    private static final class Entry {
        private final ResourceLocation id;
        private final DynamicTexture texture;
        /** The content hash currently uploaded; -1 means nothing is uploaded yet. */
        private int hash = -1;
        private int lastSeen;

        Entry(long key) {
            // The unsigned form keeps the path to digits, with no minus sign for negative packed
            // positions.
            this.id = ChalkboardMod.id("dyn/" + Long.toUnsignedString(key));
            this.texture = new DynamicTexture(32, 32, true);
            Minecraft.getInstance().getTextureManager().register(id, texture);
        }

        void upload(ChalkboardBlockEntity board) {
            NativeImage image = texture.getPixels();
            if (image == null) {
                return;
            }
            // The image is 32 by 32, 1024 pixels in row order. For example, i = 33 lands at x=1,
            // y=1.
            for (int i = 0; i < 1024; i++) {
                int rgb = board.colorAt(i);
                // The image takes ABGR, so red and blue are swapped from the stored RGB.
                int abgr = rgb == 0
                        ? 0
                        : 0xFF_00_00_00 | ((rgb & 0xFF) << 16) | (((rgb >> 8) & 0xFF) << 8) | ((rgb >> 16) & 0xFF);
                image.setPixelRGBA(i % 32, i / 32, abgr);
            }
            texture.upload();
        }

        void release() {
            // The id is unregistered from the manager before the pixel memory is closed.
            Minecraft.getInstance().getTextureManager().release(id);
            texture.close();
        }
    }
}
