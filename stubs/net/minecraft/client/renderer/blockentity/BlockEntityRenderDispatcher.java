// Stand-in for Minecraft's BlockEntityRenderDispatcher: renders a block entity at its position with its registered renderer.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
    /** Sky light 15, block light 0: daylight. */
    private static final int DAYLIGHT = 15 << 20;

    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers =
            BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context());

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers) {
        BlockEntityRenderer<E> renderer = (BlockEntityRenderer<E>) renderers.get(blockEntity.getType());
        if (renderer != null) {
            pose.pushPose();
            pose.translate(blockEntity.getBlockPos().getX(), blockEntity.getBlockPos().getY(), blockEntity.getBlockPos().getZ());
            // Light is fixed to daylight, where the game reads it from the level, and positions
            // are not made relative to the camera.
            renderer.render(blockEntity, partialTick, pose, buffers, DAYLIGHT, OverlayTexture.NO_OVERLAY);
            pose.popPose();
        }
    }
}
