/*
 * Describes a paint request aimed at a block inside an entity: entity id, block position, face,
 * pixel and brush size. The canonical constructor is the full form, and the two shorter
 * constructors fill in defaults and delegate to it, so the immutable-position rule applies to them
 * too. encode and decode must keep the same field order.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestContraptionPaintPayload(
        int entityId, BlockPos pos, Direction face, int pixel, int brushSize) implements CustomPacketPayload {

    public RequestContraptionPaintPayload {
        pos = pos.immutable();
    }

    public static final Type<RequestContraptionPaintPayload> TYPE =
            new Type<>(FenveDor.id("request_contraption_paint"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestContraptionPaintPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    /**
     * Placeholder instance with -1 for entityId and pixel, BlockPos.ZERO, NORTH and brush size 1.
     */
    public RequestContraptionPaintPayload() {
        this(-1, BlockPos.ZERO, Direction.NORTH, -1, 1);
    }

    /**
     * Lets callers omit brushSize, which then defaults to 1.
     */
    public RequestContraptionPaintPayload(int entityId, BlockPos pos, Direction face, int pixel) {
        this(entityId, pos, face, pixel, 1);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestContraptionPaintPayload p) {
        buf.writeVarInt(p.entityId());
        BlockPos.STREAM_CODEC.encode(buf, p.pos());
        Direction.STREAM_CODEC.encode(buf, p.face());
        buf.writeVarInt(p.pixel());
        // brushSize goes last, so decode reads it last; inserting a field anywhere shifts every
        // later read.
        buf.writeVarInt(p.brushSize());
    }

    private static RequestContraptionPaintPayload decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
        Direction face = Direction.STREAM_CODEC.decode(buf);
        int pixel = buf.readVarInt();
        int brushSize = buf.readVarInt();
        return new RequestContraptionPaintPayload(entityId, pos, face, pixel, brushSize);
    }
}
