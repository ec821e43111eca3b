/*
 * Carries a block position, face, pixel index and a pigment value, with no entity or sub-level
 * target and no brush size. encode writes position, face, pixel, pigment, and decode reads them in
 * that same order before building the record.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestPrimitivePaintPayload(
        BlockPos pos, Direction face, int pixel, int pigment) implements CustomPacketPayload {

    /**
     * Converts a mutable position to an immutable one so the payload stays fixed; a null position
     * throws.
     */
    public RequestPrimitivePaintPayload {
        pos = pos.immutable();
    }

    public static final Type<RequestPrimitivePaintPayload> TYPE =
            new Type<>(FenveDor.id("request_primitive_paint"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPrimitivePaintPayload> STREAM_CODEC =
            StreamCodec.of(RequestPrimitivePaintPayload::encode, RequestPrimitivePaintPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestPrimitivePaintPayload p) {
        BlockPos.STREAM_CODEC.encode(buf, p.pos());
        Direction.STREAM_CODEC.encode(buf, p.face());
        buf.writeVarInt(p.pixel());
        // pigment is a VarInt: values below 128 take one byte, and a negative value takes five.
        buf.writeVarInt(p.pigment());
    }

    private static RequestPrimitivePaintPayload decode(RegistryFriendlyByteBuf buf) {
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
        Direction face = Direction.STREAM_CODEC.decode(buf);
        int pixel = buf.readVarInt();
        int pigment = buf.readVarInt();
        return new RequestPrimitivePaintPayload(pos, face, pixel, pigment);
    }
}
