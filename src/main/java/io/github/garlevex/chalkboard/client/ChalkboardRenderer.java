/*
 * Renders a non-blank chalkboard as one textured quad. TextureCache supplies a texture kept in
 * step with the board's content hash. The pose is turned about the block centre to match the
 * block's facing, and the quad sits at a depth chosen by mount type. Glowing boards ignore world
 * light.
 */
package io.github.garlevex.chalkboard.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import io.github.garlevex.chalkboard.block.ChalkboardBlock;
import io.github.garlevex.chalkboard.block.ChalkboardBlockEntity;
import io.github.garlevex.chalkboard.block.MountType;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws each chalkboard's texture as a single quad on its face, with culling off so it reads from
 * either side.
 */
public class ChalkboardRenderer implements BlockEntityRenderer<ChalkboardBlockEntity> {

    /**
     * Depth of the quad along local Z before the facing rotation, picked per mount type in render.
     */
    private static final float WALL_DEPTH = 0.874f;
    private static final float FREE_DEPTH = 0.4365f;

    public ChalkboardRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(ChalkboardBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int packedLight, int packedOverlay) {
        // A blank board draws nothing and never touches its cache entry, so any texture it had
        // ages out of TextureCache.
        if (be.isBlank()) {
            return;
        }
        var state = be.getBlockState();
        // The state may no longer be a chalkboard, and reading FACING or MOUNT from it would
        // throw.
        if (!(state.getBlock() instanceof ChalkboardBlock)) {
            return;
        }

        ResourceLocation texture = TextureCache.getOrUpload(be.getBlockPos(), be);

        Direction facing = state.getValue(ChalkboardBlock.FACING);
        float depth = state.getValue(ChalkboardBlock.MOUNT) == MountType.WALL ? WALL_DEPTH : FREE_DEPTH;

        // Full block and sky light when glowing.
        int light = be.glowing() ? LightTexture.FULL_BRIGHT : packedLight;

        pose.pushPose();
        // Rotating about the block centre rather than the corner keeps the quad inside the block;
        // for example, SOUTH turns it 180 degrees, so a Z of 0.874 lands at 0.126.
        pose.translate(0.5f, 0.5f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(yaw(facing)));
        pose.translate(-0.5f, -0.5f, -0.5f);

        // Cutout discards the zero-alpha pixels TextureCache writes for empty board pixels, and
        // no-cull lets the quad show from behind as well.
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        PoseStack.Pose last = pose.last();

        // U runs opposite to local X (x 0 takes u 1), and V 0 is the top edge at y 1, so texture
        // row 0 is the board's top row.
        vertex(buffer, last, 0f, 1f, depth, 1f, 0f, light);
        vertex(buffer, last, 1f, 1f, depth, 0f, 0f, light);
        vertex(buffer, last, 1f, 0f, depth, 0f, 1f, light);
        vertex(buffer, last, 0f, 0f, depth, 1f, 1f, light);

        pose.popPose();
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, int light) {
        buffer.addVertex(pose, x, y, z)
                .setColor(0xFFFFFFFF)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0f, 0f, -1f);
    }

    /**
     * Maps FACING to a Y rotation; NORTH and any other value keep the quad unrotated.
     */
    private static float yaw(Direction facing) {
        return switch (facing) {
            case SOUTH -> 180f;
            case EAST -> -90f;
            case WEST -> 90f;
            default -> 0f;
        };
    }
}
