/*
 * A network payload that carries a cauldron's block position and its packed ARGB colour. It is
 * written and read by STREAM_CODEC and identified by TYPE.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CauldronColorPayload(BlockPos pos, int argb)
    implements CustomPacketPayload {

    /**
     * The identifier is built from "cauldron_color", and both sides must register the same type
     * for the payload to be matched.
     */
    public static final Type<CauldronColorPayload> TYPE =
        new Type<>(FenveDor.id("cauldron_color"));

    public static final StreamCodec<RegistryFriendlyByteBuf,
        CauldronColorPayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> encode(buffer, payload),
            CauldronColorPayload::decode
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Writes the position first and the colour second; decode reads them back in that order, so
     * the two methods must change together.
     */
    private static void encode(
        RegistryFriendlyByteBuf buffer,
        CauldronColorPayload payload
    ) {
        BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
        buffer.writeInt(payload.argb());
    }

    private static CauldronColorPayload decode(
        RegistryFriendlyByteBuf buffer
    ) {
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buffer);
        int argb = buffer.readInt();
        return new CauldronColorPayload(pos, argb);
    }
}
