// Stand-in for Minecraft's LivingEntity (with Entity folded in): level, position, yaw and facing.
package net.minecraft.world.entity;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity {
    private final Level level;
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;

    protected LivingEntity(Level level) {
        this.level = level;
    }

    public Level level() { return level; }
    /**
     * The game's setPos also moves the entity's bounding box; this stub stores only the point.
     */
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public double distanceToSqr(Vec3 point) { return position.distanceToSqr(point); }
    public boolean hasInfiniteMaterials() { return false; }

    public static EquipmentSlot getSlotForHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }
}
