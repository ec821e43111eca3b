/*
 * Carries a request to erase one pixel on a numbered panel of one face of an entity, with the
 * entity named by its int id. The wire order is entity id, direction, panel id, pixel, and decode
 * mirrors it exactly.
 */
package com.fenvedor;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestSpongeEraseEntityPayload(int entityId, Direction face, int panelId, int pixel)
        implements CustomPacketPayload {
    public static final Type<RequestSpongeEraseEntityPayload> TYPE =
            new Type<>(FenveDor.id("request_sponge_erase_entity"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSpongeEraseEntityPayload> STREAM_CODEC =
            StreamCodec.of(RequestSpongeEraseEntityPayload::encode, RequestSpongeEraseEntityPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, RequestSpongeEraseEntityPayload payload) {
        buffer.writeVarInt(payload.entityId());
        Direction.STREAM_CODEC.encode(buffer, payload.face());
        // No range check happens in this record, so a decoded panelId or pixel can be any int,
        // negative included.
        buffer.writeVarInt(payload.panelId());
        buffer.writeVarInt(payload.pixel());
    }

    private static RequestSpongeEraseEntityPayload decode(RegistryFriendlyByteBuf buffer) {
        return new RequestSpongeEraseEntityPayload(
                buffer.readVarInt(),
                Direction.STREAM_CODEC.decode(buffer),
                buffer.readVarInt(),
                buffer.readVarInt()
        );
    }
}
