/*
 * Defines a network payload that carries a player UUID and an int color. The codec writes the UUID
 * first and then the int, and decode reads them in that same order. Changing the order on only one
 * side would make the two sides read the fields wrongly.
 */
package com.fenvedor;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PrimitiveStainPayload(UUID playerId, int color) implements CustomPacketPayload {
    public static final Type<PrimitiveStainPayload> TYPE = new Type<>(FenveDor.id("primitive_stain"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PrimitiveStainPayload> STREAM_CODEC =
            StreamCodec.of(PrimitiveStainPayload::encode, PrimitiveStainPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, PrimitiveStainPayload payload) {
        buffer.writeUUID(payload.playerId());
        buffer.writeInt(payload.color());
    }

    private static PrimitiveStainPayload decode(RegistryFriendlyByteBuf buffer) {
        return new PrimitiveStainPayload(buffer.readUUID(), buffer.readInt());
    }
}
