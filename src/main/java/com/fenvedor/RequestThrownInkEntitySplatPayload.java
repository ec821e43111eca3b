/*
 * Carries a request to splat thrown ink on a numbered panel of one face of an entity. It has the
 * same four fields and wire layout as the entity sponge-erase request: entity id, direction, panel
 * id, pixel.
 */
package com.fenvedor;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestThrownInkEntitySplatPayload(int entityId, Direction face, int panelId, int pixel)
        implements CustomPacketPayload {
    public static final Type<RequestThrownInkEntitySplatPayload> TYPE =
            new Type<>(FenveDor.id("request_thrown_ink_entity_splat"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestThrownInkEntitySplatPayload> STREAM_CODEC =
            StreamCodec.of(RequestThrownInkEntitySplatPayload::encode, RequestThrownInkEntitySplatPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, RequestThrownInkEntitySplatPayload payload) {
        // Field order here must match the argument order in decode, because nothing on the wire
        // labels the values.
        buffer.writeVarInt(payload.entityId());
        Direction.STREAM_CODEC.encode(buffer, payload.face());
        buffer.writeVarInt(payload.panelId());
        // No bounds are enforced on the pixel or panelId, so any int round-trips.
        buffer.writeVarInt(payload.pixel());
    }

    private static RequestThrownInkEntitySplatPayload decode(RegistryFriendlyByteBuf buffer) {
        return new RequestThrownInkEntitySplatPayload(
                buffer.readVarInt(),
                Direction.STREAM_CODEC.decode(buffer),
                buffer.readVarInt(),
                buffer.readVarInt()
        );
    }
}
