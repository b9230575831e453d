// Stand-in for Minecraft's ServerLevel: carries block changes and block entity updates to the client level beside it, as the game's sync does.
package net.minecraft.server.level;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final ClientLevel client;

    public ServerLevel(ClientLevel client) {
        super(false);
        this.client = client;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        super.setBlock(pos, state, flags);
        // Copies to the client at once; the game sends changes with later packets.
        client.setBlock(pos, state, flags);
        BlockEntity be = getBlockEntity(pos);
        if (be != null) {
            client.getBlockEntity(pos).handleUpdateTag(be.getUpdateTag(registryAccess()), client.registryAccess());
        }
        // Always true; the game returns false when nothing changed.
        return true;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity be = getBlockEntity(pos);
        ClientboundBlockEntityDataPacket packet = be == null ? null : be.getUpdatePacket();
        if (packet != null) {
            client.getBlockEntity(packet.getPos()).onDataPacket(packet, client.registryAccess());
        }
    }
}
