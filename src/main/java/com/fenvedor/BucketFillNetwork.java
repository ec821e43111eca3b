/*
 * Registers the server-bound payloads for bucket fills, paint panes and sponge erasing, all under
 * one registrar version. Each handler runs on the network side, so it uses enqueueWork to move the
 * work onto the main server thread. There the sending player and the payload are passed to the
 * matching static request method in BucketFillEvents, PaintPaneEvents or SpongeEraseEvents. Those
 * methods must revalidate the payload contents themselves, because this class does not check them.
 */
package com.fenvedor;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "fenvedor", bus = EventBusSubscriber.Bus.MOD)
public final class BucketFillNetwork {
    private BucketFillNetwork() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                RequestBucketFillContraptionPayload.TYPE,
                RequestBucketFillContraptionPayload.STREAM_CODEC,
                (payload, context) -> handleContraptionFill(payload, context));
        registrar.playToServer(
                RequestBucketFillSablePayload.TYPE,
                RequestBucketFillSablePayload.STREAM_CODEC,
                (payload, context) -> handleSableFill(payload, context));
        registrar.playToServer(
                RequestPaintPaneContraptionPayload.TYPE,
                RequestPaintPaneContraptionPayload.STREAM_CODEC,
                (payload, context) -> handlePaintPaneContraption(payload, context));
        registrar.playToServer(
                RequestPaintPaneSablePayload.TYPE,
                RequestPaintPaneSablePayload.STREAM_CODEC,
                (payload, context) -> handlePaintPaneSable(payload, context));
        registrar.playToServer(
                RequestSpongeEraseBlockPayload.TYPE,
                RequestSpongeEraseBlockPayload.STREAM_CODEC,
                (payload, context) -> handleSpongeEraseBlock(payload, context));
        registrar.playToServer(
                RequestSpongeEraseContraptionPayload.TYPE,
                RequestSpongeEraseContraptionPayload.STREAM_CODEC,
                (payload, context) -> handleSpongeEraseContraption(payload, context));
        registrar.playToServer(
                RequestSpongeEraseEaselPayload.TYPE,
                RequestSpongeEraseEaselPayload.STREAM_CODEC,
                (payload, context) -> handleSpongeEraseEasel(payload, context));
        registrar.playToServer(
                RequestSpongeEraseEntityPayload.TYPE,
                RequestSpongeEraseEntityPayload.STREAM_CODEC,
                (payload, context) -> handleSpongeEraseEntity(payload, context));
        registrar.playToServer(
                RequestSpongeEraseSablePayload.TYPE,
                RequestSpongeEraseSablePayload.STREAM_CODEC,
                (payload, context) -> handleSpongeEraseSable(payload, context));
    }

    /**
     * The player is read from the context inside the queued task, which runs on the main thread
     * after the packet is received.
     */
    private static void handleContraptionFill(
            RequestBucketFillContraptionPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                BucketFillEvents.handleContraptionFillRequest(context.player(), payload));
    }

    private static void handleSableFill(
            RequestBucketFillSablePayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                BucketFillEvents.handleSableFillRequest(context.player(), payload));
    }

    private static void handlePaintPaneContraption(
            RequestPaintPaneContraptionPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                PaintPaneEvents.handleContraptionRequest(context.player(), payload));
    }

    private static void handlePaintPaneSable(
            RequestPaintPaneSablePayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                PaintPaneEvents.handleSableRequest(context.player(), payload));
    }

    private static void handleSpongeEraseBlock(
            RequestSpongeEraseBlockPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                SpongeEraseEvents.handleBlockRequest(context.player(), payload));
    }

    private static void handleSpongeEraseContraption(
            RequestSpongeEraseContraptionPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                SpongeEraseEvents.handleContraptionRequest(context.player(), payload));
    }

    private static void handleSpongeEraseEasel(
            RequestSpongeEraseEaselPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                SpongeEraseEvents.handleEaselRequest(context.player(), payload));
    }

    private static void handleSpongeEraseEntity(
            RequestSpongeEraseEntityPayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                SpongeEraseEvents.handleEntityRequest(context.player(), payload));
    }

    private static void handleSpongeEraseSable(
            RequestSpongeEraseSablePayload payload, IPayloadContext context) {
        context.enqueueWork(() ->
                SpongeEraseEvents.handleSableRequest(context.player(), payload));
    }
}
