// Stand-in for Minecraft's Player: hands, abilities and the last message shown to it.
package net.minecraft.world.entity.player;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private Component lastMessage;

    public Player(Level level) {
        super(level);
    }

    public Abilities getAbilities() { return abilities; }
    /**
     * Read from instabuild here; the game takes it from the game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    public boolean mayBuild() { return abilities.mayBuild; }

    @Override
    public boolean hasInfiniteMaterials() { return isCreative(); }

    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }

    public void displayClientMessage(Component message, boolean actionBar) { lastMessage = message; }
    public Component lastMessage() { return lastMessage; }
}
