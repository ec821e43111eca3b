/*
 * Extends the easel canvas layout with a trailing brush size: position, cellX, cellY, pixel,
 * brushSize. The four-argument constructor supplies brush size 1 and delegates to the canonical
 * one, where the position is made immutable.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestEaselPaintPayload(
        BlockPos pos, int cellX, int cellY, int pixel, int brushSize) implements CustomPacketPayload {

    public RequestEaselPaintPayload {
        pos = pos.immutable();
    }

    public static final Type<RequestEaselPaintPayload> TYPE =
            new Type<>(FenveDor.id("request_easel_paint"));

    /**
     * The method references fit because encode takes the buffer then the payload, and decode takes
     * only the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestEaselPaintPayload> STREAM_CODEC =
            StreamCodec.of(RequestEaselPaintPayload::encode, RequestEaselPaintPayload::decode);

    /**
     * Example: new RequestEaselPaintPayload(pos, 2, 3, 5) yields cellX 2, cellY 3, pixel 5 and
     * brushSize 1.
     */
    public RequestEaselPaintPayload(BlockPos pos, int cellX, int cellY, int pixel) {
        this(pos, cellX, cellY, pixel, 1);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestEaselPaintPayload p) {
        BlockPos.STREAM_CODEC.encode(buf, p.pos());
        buf.writeVarInt(p.cellX());
        buf.writeVarInt(p.cellY());
        buf.writeVarInt(p.pixel());
        // Written last here and read last in decode; the two orders must stay identical.
        buf.writeVarInt(p.brushSize());
    }

    private static RequestEaselPaintPayload decode(RegistryFriendlyByteBuf buf) {
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
        int cellX = buf.readVarInt();
        int cellY = buf.readVarInt();
        int pixel = buf.readVarInt();
        int brushSize = buf.readVarInt();
        return new RequestEaselPaintPayload(pos, cellX, cellY, pixel, brushSize);
    }
}
