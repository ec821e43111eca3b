/*
 * Carries the full 4096-pixel grid of one entity face and panel over the network. The compact
 * constructor rejects any other length, so payloads built locally and payloads decoded from a
 * buffer always hold exactly 4096 values. encode writes entity id, face, panel and pixels in that
 * order, and decode must read them back in the same order.
 */
package com.fenvedor;

import io.netty.handler.codec.DecoderException;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record EntityPaintFacePayload(int entityId, Direction face, int panelId, int[] pixels) implements CustomPacketPayload {
    public static final Type<EntityPaintFacePayload> TYPE = new Type<>(FenveDor.id("entity_paint_face"));
    public static final StreamCodec<RegistryFriendlyByteBuf, EntityPaintFacePayload> STREAM_CODEC = StreamCodec.of(
        (buffer, payload) -> encode(buffer, payload),
        EntityPaintFacePayload::decode
    );

    /**
     * Panel -1 addresses the face as a whole.
     */
    public EntityPaintFacePayload(int entityId, Direction face, int[] pixels) {
        this(entityId, face, -1, pixels);
    }

    public EntityPaintFacePayload {
        if (pixels.length != 4096) {
            throw new IllegalArgumentException("An entity paint payload must contain 4096 pixels");
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, EntityPaintFacePayload payload) {
        buffer.writeVarInt(payload.entityId());
        Direction.STREAM_CODEC.encode(buffer, payload.face());
        buffer.writeVarInt(payload.panelId());
        buffer.writeVarIntArray(payload.pixels());
    }

    private static EntityPaintFacePayload decode(RegistryFriendlyByteBuf buffer) {
        int entityId = buffer.readVarInt();
        Direction face = Direction.STREAM_CODEC.decode(buffer);
        int panelId = buffer.readVarInt();
        // Arrays longer than 4096 are refused while reading; shorter ones get through that step
        // and are rejected just below with a DecoderException, so a malformed packet fails as a
        // decoding error.
        int[] pixels = buffer.readVarIntArray(4096);
        if (pixels.length != 4096) {
            throw new DecoderException("Expected 4096 entity paint pixels, got " + pixels.length);
        }
        return new EntityPaintFacePayload(entityId, face, panelId, pixels);
    }
}
