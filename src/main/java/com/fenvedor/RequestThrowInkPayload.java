/*
 * Carries a field-free request to throw ink; with no state, only its type id distinguishes it on
 * the wire.
 */
package com.fenvedor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestThrowInkPayload() implements CustomPacketPayload {
    public static final Type<RequestThrowInkPayload> TYPE =
            new Type<>(FenveDor.id("request_throw_ink"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestThrowInkPayload> STREAM_CODEC =
            StreamCodec.of(RequestThrowInkPayload::encode, RequestThrowInkPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Writes nothing, because there are no fields to send.
     */
    private static void encode(RegistryFriendlyByteBuf buffer, RequestThrowInkPayload payload) {
    }

    private static RequestThrowInkPayload decode(RegistryFriendlyByteBuf buffer) {
        // Returns a fresh instance without reading, matching encode, which wrote zero bytes.
        return new RequestThrowInkPayload();
    }
}
