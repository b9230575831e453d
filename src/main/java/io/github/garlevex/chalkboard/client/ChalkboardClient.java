/*
 * Client-only mod entry point. It registers the board renderer on the mod event bus and ties
 * TextureCache's lifetime to the game: each client tick advances its clock and evicts stale
 * textures, and a client level unload drops every texture. openCanvas is the hook that shows the
 * editing screen for a received payload.
 */
package io.github.garlevex.chalkboard.client;

import io.github.garlevex.chalkboard.ChalkboardMod;
import io.github.garlevex.chalkboard.net.OpenCanvasS2C;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Client entry point: renderer registration, texture cache lifecycle, and opening the canvas screen.
 */
@Mod(value = "chalkboard", dist = Dist.CLIENT)
public class ChalkboardClient {

    public ChalkboardClient(IEventBus modBus) {
        modBus.addListener(ChalkboardClient::registerRenderers);

        // Post-tick on the game bus, so TextureCache's counter advances once per client tick, and
        // its staleness window is measured in these ticks.
        NeoForge.EVENT_BUS.addListener(ChalkboardClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(ChalkboardClient::onLevelUnload);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        TextureCache.tick();
    }

    private static void onLevelUnload(LevelEvent.Unload event) {
        // Only a client-side level backs rendered boards, so a server level unloading leaves
        // client textures in place.
        if (event.getLevel().isClientSide()) {
            TextureCache.clear();
        }
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ChalkboardMod.CHALKBOARD_BE.get(), ChalkboardRenderer::new);
    }

    /**
     * Open the editing screen for the board described by the payload.
     */
    public static void openCanvas(OpenCanvasS2C canvas) {
        Minecraft.getInstance().setScreen(new CanvasScreen(canvas));
    }
}
