/*
 * Registers the chalkboard block, its block item and its block entity type through deferred
 * registers, and the two canvas payloads. The constructor receives the mod event bus, attaches the
 * three registers to it and listens for payload registration; the holders below resolve only once
 * those registers have fired, so calling get() on them earlier fails. OpenCanvasS2C is sent from
 * server to client and CommitCanvasC2S from client to server, both under the payload version "1".
 */
package io.github.garlevex.chalkboard;

import io.github.garlevex.chalkboard.block.ChalkboardBlock;
import io.github.garlevex.chalkboard.block.ChalkboardBlockEntity;
import io.github.garlevex.chalkboard.net.CommitCanvasC2S;
import io.github.garlevex.chalkboard.net.OpenCanvasS2C;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Common entry point: registers the chalkboard block, its item and block entity, and the two
 * canvas payloads.
 */
@Mod(ChalkboardMod.MODID)
public class ChalkboardMod {

    public static final String MODID = "chalkboard";

    /**
     * Each register collects suppliers under the chalkboard namespace and creates its entries only
     * after the constructor attaches it to the mod bus.
     */
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(BuiltInRegistries.BLOCK, MODID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(BuiltInRegistries.ITEM, MODID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MODID);

    /**
     * noOcclusion stops the board from culling its neighbours' faces as a full cube would.
     */
    public static final DeferredHolder<Block, ChalkboardBlock> CHALKBOARD = BLOCKS.register("chalkboard",
            () -> new ChalkboardBlock(BlockBehaviour.Properties.of().strength(1.0f).noOcclusion()));

    /**
     * The supplier calls CHALKBOARD.get(), so it relies on blocks being registered before items.
     */
    public static final DeferredHolder<Item, BlockItem> CHALKBOARD_ITEM = ITEMS.register("chalkboard",
            () -> new BlockItem(CHALKBOARD.get(), new Item.Properties()));

    /**
     * The type accepts only this block; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChalkboardBlockEntity>> CHALKBOARD_BE =
            BLOCK_ENTITIES.register("chalkboard",
                    () -> BlockEntityType.Builder.of(ChalkboardBlockEntity::new, CHALKBOARD.get()).build(null));

    /**
     * The mod loader passes the mod event bus, and every registration below hangs off it.
     */
    public ChalkboardMod(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener(ChalkboardMod::registerPayloads);
    }

    /**
     * For example, id("chalkboard") gives chalkboard:chalkboard, the key under which the block,
     * the item and the block entity type are all registered.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // "1" is the version string the two sides' payload registrations are tagged with.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(OpenCanvasS2C.TYPE, OpenCanvasS2C.STREAM_CODEC, OpenCanvasS2C::handle);
        registrar.playToServer(CommitCanvasC2S.TYPE, CommitCanvasC2S.STREAM_CODEC, CommitCanvasC2S::handle);
    }
}
