// Stand-in for Minecraft's Abilities: creative building and build rights.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
