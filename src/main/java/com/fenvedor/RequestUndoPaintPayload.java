/*
 * Carries a field-free request to undo paint; the payload has no state, so only its registered
 * type identifies it.
 */
package com.fenvedor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestUndoPaintPayload() implements CustomPacketPayload {
    public static final Type<RequestUndoPaintPayload> TYPE =
            new Type<>(FenveDor.id("request_undo_paint"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestUndoPaintPayload> STREAM_CODEC =
            StreamCodec.of(RequestUndoPaintPayload::encode, RequestUndoPaintPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Writes no bytes, since the record has no components.
     */
    private static void encode(RegistryFriendlyByteBuf buffer, RequestUndoPaintPayload payload) {
    }

    private static RequestUndoPaintPayload decode(RegistryFriendlyByteBuf buffer) {
        // Reads nothing and builds a new empty instance, mirroring encode.
        return new RequestUndoPaintPayload();
    }
}
