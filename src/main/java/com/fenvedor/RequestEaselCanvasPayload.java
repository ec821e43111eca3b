/*
 * Carries a block position plus a cell coordinate pair and a pixel index, with no face or brush
 * size. STREAM_CODEC is built from method references to encode and decode, which write and read
 * position, cellX, cellY, pixel in that fixed order.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestEaselCanvasPayload(
        BlockPos pos, int cellX, int cellY, int pixel) implements CustomPacketPayload {

    /**
     * Copies a mutable position into an immutable one; a null position fails here rather than at
     * encode time.
     */
    public RequestEaselCanvasPayload {
        pos = pos.immutable();
    }

    public static final Type<RequestEaselCanvasPayload> TYPE =
            new Type<>(FenveDor.id("request_easel_canvas"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestEaselCanvasPayload> STREAM_CODEC =
            StreamCodec.of(RequestEaselCanvasPayload::encode, RequestEaselCanvasPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestEaselCanvasPayload p) {
        BlockPos.STREAM_CODEC.encode(buf, p.pos());
        // cellX and cellY are VarInts, so a negative cell would cost five bytes each.
        buf.writeVarInt(p.cellX());
        buf.writeVarInt(p.cellY());
        buf.writeVarInt(p.pixel());
    }

    private static RequestEaselCanvasPayload decode(RegistryFriendlyByteBuf buf) {
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
        int cellX = buf.readVarInt();
        int cellY = buf.readVarInt();
        int pixel = buf.readVarInt();
        return new RequestEaselCanvasPayload(pos, cellX, cellY, pixel);
    }
}
