/*
 * Network payload naming one painted pixel on a block face, with its brush size. encode writes
 * position, face, pixel and brush size in that order, and decode reads them back in the same
 * order.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestBlockPaintPayload(BlockPos pos, Direction face, int pixel, int brushSize)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestBlockPaintPayload> TYPE = new CustomPacketPayload.Type<>(
            FenveDor.id("request_block_paint"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestBlockPaintPayload> STREAM_CODEC = StreamCodec
            .of(RequestBlockPaintPayload::encode, RequestBlockPaintPayload::decode);

    /**
     * Uses a brush size of 1 for callers that give no size.
     */
    public RequestBlockPaintPayload(BlockPos pos, Direction face, int pixel) {
        this(pos, face, pixel, 1);
    }

    /**
     * Stores an immutable copy, so a mutable position passed in cannot change the record
     * afterwards; a null position throws here.
     */
    public RequestBlockPaintPayload {
        pos = pos.immutable();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestBlockPaintPayload payload) {
        BlockPos.STREAM_CODEC.encode(buf, payload.pos());
        Direction.STREAM_CODEC.encode(buf, payload.face());
        buf.writeVarInt(payload.pixel());
        buf.writeVarInt(payload.brushSize());
    }

    private static RequestBlockPaintPayload decode(RegistryFriendlyByteBuf buf) {
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
        Direction face = Direction.STREAM_CODEC.decode(buf);
        int pixel = buf.readVarInt();
        int brushSize = buf.readVarInt();
        return new RequestBlockPaintPayload(pos, face, pixel, brushSize);
    }
}
