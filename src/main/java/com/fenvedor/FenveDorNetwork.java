/*
 * Registers the mod's network payloads and routes each one to the code that acts on it.
 * Client-bound payloads carry face paint, banner, cauldron, easel and ink-stain state into
 * client-side stores. Server-bound payloads carry a player's paint, throw and undo requests to
 * server event classes, along with the sending player. Every handler defers its work through
 * enqueueWork, so stores and block entities are only touched on the game thread and never on the
 * network thread. register must be called from the RegisterPayloadHandlersEvent listener, because
 * payloads can only be registered while that event runs.
 */
package com.fenvedor;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class FenveDorNetwork {
    public static void register(RegisterPayloadHandlersEvent event) {
        // All payloads are registered under version string "1". NeoForge compares these version
        // strings between client and server when they connect, so changing the set of payloads
        // without changing the version can let mismatched sides connect.
        PayloadRegistrar registrar = event.registrar("1");
        // Client-bound group: the server sends these and the client decodes them with the same
        // STREAM_CODEC. Each TYPE can be registered only once in this registrar, so a payload
        // needs exactly one line here.
        registrar.playToClient(PaintFacePayload.TYPE, PaintFacePayload.STREAM_CODEC, (payload, context) ->
                handlePaintFace(payload, context));
        registrar.playToClient(PaintPixelPayload.TYPE, PaintPixelPayload.STREAM_CODEC, (payload, context) ->
                handlePaintPixel(payload, context));
        registrar.playToClient(EntityPaintFacePayload.TYPE, EntityPaintFacePayload.STREAM_CODEC, (payload, context) ->
                handleEntityPaintFace(payload, context));
        registrar.playToClient(ContraptionPaintFacePayload.TYPE, ContraptionPaintFacePayload.STREAM_CODEC, (payload, context) ->
                handleContraptionPaintFace(payload, context));
        registrar.playToClient(SablePaintFacePayload.TYPE, SablePaintFacePayload.STREAM_CODEC, (payload, context) ->
                handleSablePaintFace(payload, context));
        registrar.playToClient(ClearBlockPaintPayload.TYPE, ClearBlockPaintPayload.STREAM_CODEC, (payload, context) ->
                handleClearBlock(payload, context));
        registrar.playToClient(ClearChunkPaintPayload.TYPE, ClearChunkPaintPayload.STREAM_CODEC, (payload, context) ->
                handleClearChunk(payload, context));
        registrar.playToClient(ClearEaselPayload.TYPE, ClearEaselPayload.STREAM_CODEC, (payload, context) ->
                handleClearEasel(payload, context));
        registrar.playToClient(BannerDesignPayload.TYPE, BannerDesignPayload.STREAM_CODEC, (payload, context) ->
                handleBannerDesign(payload, context));
        registrar.playToClient(ClearBannerDesignPayload.TYPE, ClearBannerDesignPayload.STREAM_CODEC, (payload, context) ->
                handleClearBannerDesign(payload, context));
        registrar.playToClient(ClearChunkBannerDesignPayload.TYPE, ClearChunkBannerDesignPayload.STREAM_CODEC, (payload, context) ->
                handleClearChunkBannerDesign(payload, context));
        registrar.playToClient(BannerColorPayload.TYPE, BannerColorPayload.STREAM_CODEC, (payload, context) ->
                handleBannerColor(payload, context));
        registrar.playToClient(ClearBannerColorPayload.TYPE, ClearBannerColorPayload.STREAM_CODEC, (payload, context) ->
                handleClearBannerColor(payload, context));
        registrar.playToClient(ClearChunkBannerColorPayload.TYPE, ClearChunkBannerColorPayload.STREAM_CODEC, (payload, context) ->
                handleClearChunkBannerColor(payload, context));
        registrar.playToClient(CauldronColorPayload.TYPE, CauldronColorPayload.STREAM_CODEC, (payload, context) ->
                handleCauldronColor(payload, context));
        registrar.playToClient(ClearCauldronColorPayload.TYPE, ClearCauldronColorPayload.STREAM_CODEC, (payload, context) ->
                handleClearCauldronColor(payload, context));
        registrar.playToClient(ClearChunkCauldronColorPayload.TYPE, ClearChunkCauldronColorPayload.STREAM_CODEC, (payload, context) ->
                handleClearChunkCauldronColor(payload, context));
        registrar.playToClient(PrimitiveStainPayload.TYPE, PrimitiveStainPayload.STREAM_CODEC, (payload, context) ->
                handlePrimitiveStain(payload, context));
        registrar.playToClient(ResolveThrownInkEntityPayload.TYPE, ResolveThrownInkEntityPayload.STREAM_CODEC, (payload, context) ->
                handleResolveThrownInkEntity(payload, context));

        // Server-bound group: these are decoded on the server, and context.player() in their
        // handlers is the player whose connection sent the packet.
        registrar.playToServer(RequestArmorPaintPayload.TYPE, RequestArmorPaintPayload.STREAM_CODEC, (payload, context) ->
                handleRequestArmorPaint(payload, context));
        registrar.playToServer(RequestEntityPaintPayload.TYPE, RequestEntityPaintPayload.STREAM_CODEC, (payload, context) ->
                handleRequestEntityPaint(payload, context));
        registrar.playToServer(RequestThrownInkEntitySplatPayload.TYPE, RequestThrownInkEntitySplatPayload.STREAM_CODEC, (payload, context) ->
                handleRequestThrownInkEntitySplat(payload, context));
        registrar.playToServer(RequestContraptionPaintPayload.TYPE, RequestContraptionPaintPayload.STREAM_CODEC, (payload, context) ->
                handleRequestContraptionPaint(payload, context));
        registrar.playToServer(RequestSablePaintPayload.TYPE, RequestSablePaintPayload.STREAM_CODEC, (payload, context) ->
                handleRequestSablePaint(payload, context));
        registrar.playToServer(RequestBlockPaintPayload.TYPE, RequestBlockPaintPayload.STREAM_CODEC, (payload, context) ->
                handleRequestBlockPaint(payload, context));
        registrar.playToServer(RequestEaselPaintPayload.TYPE, RequestEaselPaintPayload.STREAM_CODEC, (payload, context) ->
                handleRequestEaselPaint(payload, context));
        registrar.playToServer(RequestEaselCanvasPayload.TYPE, RequestEaselCanvasPayload.STREAM_CODEC, (payload, context) ->
                handleRequestEaselCanvas(payload, context));
        registrar.playToServer(RequestPrimitivePaintPayload.TYPE, RequestPrimitivePaintPayload.STREAM_CODEC, (payload, context) ->
                handleRequestPrimitivePaint(payload, context));
        registrar.playToServer(RequestThrowInkPayload.TYPE, RequestThrowInkPayload.STREAM_CODEC, (payload, context) ->
                handleRequestThrowInk(payload, context));
        registrar.playToServer(RequestUndoPaintPayload.TYPE, RequestUndoPaintPayload.STREAM_CODEC, (payload, context) ->
                handleRequestUndoPaint(payload, context));
    }

    /**
     * Pixel updates and whole-face updates both go to ClientPaintStore.apply. The overload is
     * chosen by payload type, so each new paint payload needs a matching apply overload there.
     */
    private static void handlePaintFace(PaintFacePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientPaintStore.apply(payload));
    }

    private static void handlePaintPixel(PaintPixelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientPaintStore.apply(payload));
    }

    private static void handleEntityPaintFace(EntityPaintFacePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientEntityPaintStore.apply(payload));
    }

    private static void handleContraptionPaintFace(ContraptionPaintFacePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientContraptionPaintStore.apply(payload));
    }

    private static void handleSablePaintFace(SablePaintFacePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientSablePaintStore.apply(payload));
    }

    /**
     * context.player() is read inside the queued task and handed on with the payload. The request
     * and its sender reach the event class together, on the server thread.
     */
    private static void handleRequestContraptionPaint(RequestContraptionPaintPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> VanillaBrushPaintEvents.handleContraptionPaintRequest(context.player(), payload));
    }

    private static void handleRequestEntityPaint(RequestEntityPaintPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> VanillaBrushPaintEvents.handleEntityPaintRequest(context.player(), payload));
    }

    private static void handleRequestArmorPaint(RequestArmorPaintPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> VanillaBrushPaintEvents.handleArmorPaintRequest(context.player(), payload));
    }

    /**
     * Thrown-ink splat requests go to PrimitivePaintEvents, not VanillaBrushPaintEvents. Brush
     * requests and ink or primitive-paint requests are handled by separate event classes.
     */
    private static void handleRequestThrownInkEntitySplat(RequestThrownInkEntitySplatPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PrimitivePaintEvents.handleThrownInkEntitySplatRequest(context.player(), payload));
    }

    private static void handleRequestSablePaint(RequestSablePaintPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> VanillaBrushPaintEvents.handleSablePaintRequest(context.player(), payload));
    }

    private static void handleRequestBlockPaint(RequestBlockPaintPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> VanillaBrushPaintEvents.handleBlockPaintRequest(context.player(), payload));
    }

    private static void handleRequestEaselPaint(RequestEaselPaintPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> VanillaBrushPaintEvents.handleEaselPaintRequest(context.player(), payload));
    }

    private static void handleRequestEaselCanvas(RequestEaselCanvasPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> FenveDorEvents.handleEaselCanvasRequest(context.player(), payload));
    }

    private static void handleRequestPrimitivePaint(RequestPrimitivePaintPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PrimitivePaintEvents.handlePaintRequest(context.player(), payload));
    }

    private static void handleRequestThrowInk(RequestThrowInkPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PrimitivePaintEvents.handleThrowInkRequest(context.player(), payload));
    }

    /**
     * The undo payload's fields are not used. Only the sender's identity is passed on.
     */
    private static void handleRequestUndoPaint(RequestUndoPaintPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PaintUndoEvents.handleUndoRequest(context.player()));
    }

    /**
     * Block and chunk clears go through the same ClientPaintStore.apply entry point as paint,
     * chosen by overload.
     */
    private static void handleClearBlock(ClearBlockPaintPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientPaintStore.apply(payload));
    }

    private static void handleClearChunk(ClearChunkPaintPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientPaintStore.apply(payload));
    }

    private static void handleClearEasel(ClearEaselPayload payload, IPayloadContext context) {
        // Unlike the other client handlers, the easel clear works on a block entity in the client
        // world instead of going to a store.
        context.enqueueWork(() -> {
            // If the payload arrives while there is no client player or level, the clear is
            // dropped instead of throwing.
            if (context.player() == null || context.player().level() == null) {
                return;
            }
            // If the block at pos is not an EaselBlockEntity (including when there is none),
            // nothing happens.
            if (context.player().level().getBlockEntity(payload.pos()) instanceof EaselBlockEntity easel) {
                easel.clearTiles();
            }
        });
    }

    /**
     * The set, block-clear and chunk-clear payloads for banner designs all go to one store. Banner
     * colours and cauldron colours below follow the same three-payload pattern.
     */
    private static void handleBannerDesign(BannerDesignPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientBannerDesignStore.apply(payload));
    }

    private static void handleClearBannerDesign(ClearBannerDesignPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientBannerDesignStore.apply(payload));
    }

    private static void handleClearChunkBannerDesign(ClearChunkBannerDesignPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientBannerDesignStore.apply(payload));
    }

    private static void handleBannerColor(BannerColorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientBannerColorStore.apply(payload));
    }

    private static void handleClearBannerColor(ClearBannerColorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientBannerColorStore.apply(payload));
    }

    private static void handleClearChunkBannerColor(ClearChunkBannerColorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientBannerColorStore.apply(payload));
    }

    private static void handleCauldronColor(CauldronColorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCauldronColorStore.apply(payload));
    }

    private static void handleClearCauldronColor(ClearCauldronColorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCauldronColorStore.apply(payload));
    }

    private static void handleClearChunkCauldronColor(ClearChunkCauldronColorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientCauldronColorStore.apply(payload));
    }

    /**
     * Ink stains and thrown-ink entity resolution go through PrimitiveStainClientBridge instead of
     * a store.
     */
    private static void handlePrimitiveStain(PrimitiveStainPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PrimitiveStainClientBridge.apply(payload));
    }

    private static void handleResolveThrownInkEntity(ResolveThrownInkEntityPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> PrimitiveStainClientBridge.resolveThrownInkEntity(payload));
    }

    /**
     * Private constructor: the class only holds static registration and handler methods.
     */
    private FenveDorNetwork() {
    }
}
