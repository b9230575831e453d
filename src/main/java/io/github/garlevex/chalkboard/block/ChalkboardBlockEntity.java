package io.github.garlevex.chalkboard.block;

import io.github.garlevex.chalkboard.ChalkboardMod;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * One board's drawing: 32x32 pixel bytes indexing its own palette (0 = empty, n = palette[n - 1]),
 * whether it glows, and the origin of the group it was last opened in.
 */
public class ChalkboardBlockEntity extends BlockEntity {

    private byte[] pixels = new byte[1024];
    private int[] palette = new int[0];
    private boolean glow;
    /** Null until a group records its origin; the board's own position stands in until then. */
    private BlockPos groupOrigin;

    public ChalkboardBlockEntity(BlockPos pos, BlockState state) {
        super(ChalkboardMod.CHALKBOARD_BE.get(), pos, state);
    }

    public byte[] pixels() {
        return pixels;
    }

    public int[] palette() {
        return palette;
    }

    public boolean glowing() {
        return glow;
    }

    public BlockPos groupOrigin() {
        return groupOrigin != null ? groupOrigin : getBlockPos();
    }

    public void setGroupOrigin(BlockPos origin) {
        groupOrigin = origin;
        setChanged();
    }

    /** The ARGB for one pixel; 0 where empty or beyond the palette. */
    public int colorAt(int i) {
        int index = pixels[i] & 0xff;
        return index == 0 || index > palette.length ? 0 : palette[index - 1];
    }

    public boolean isBlank() {
        for (int i = 0; i < pixels.length; i++) {
            if (colorAt(i) != 0) {
                return false;
            }
        }
        return true;
    }

    /** Moves whenever what the board shows moves; glow only changes the light, not the texture. */
    public int contentHash() {
        return 31 * Arrays.hashCode(pixels) + Arrays.hashCode(palette);
    }

    public void replaceContents(byte[] pixels, int[] palette, boolean glow) {
        this.pixels = pixels;
        this.palette = palette;
        this.glow = glow;
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putByteArray("pixels", pixels);
        tag.putIntArray("palette", palette);
        tag.putBoolean("glow", glow);
        if (groupOrigin != null) {
            tag.putLong("group_origin", groupOrigin.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        byte[] stored = tag.getByteArray("pixels");
        // A missing or short array loads as an empty board rather than one that colorAt overruns.
        pixels = stored.length == 1024 ? stored : new byte[1024];
        palette = tag.getIntArray("palette");
        glow = tag.getBoolean("glow");
        groupOrigin = tag.contains("group_origin") ? BlockPos.of(tag.getLong("group_origin")) : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
