/*
 * Carries an entity id, a block position, a face and a pixel index as a custom network payload,
 * serialized by STREAM_CODEC through the private encode and decode pair. The two methods must read
 * the fields in the same order they write them, or every later field is misread.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestBucketFillContraptionPayload(
        int entityId, BlockPos pos, Direction face, int pixel) implements CustomPacketPayload {

    /**
     * Stores an immutable copy so that a caller's MutableBlockPos changing later cannot alter the
     * payload; a null pos throws here.
     */
    public RequestBucketFillContraptionPayload {
        pos = pos.immutable();
    }

    public static final Type<RequestBucketFillContraptionPayload> TYPE =
            new Type<>(FenveDor.id("request_bucket_fill_contraption"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestBucketFillContraptionPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestBucketFillContraptionPayload p) {
        buf.writeVarInt(p.entityId());
        BlockPos.STREAM_CODEC.encode(buf, p.pos());
        Direction.STREAM_CODEC.encode(buf, p.face());
        // entityId and pixel are written as VarInts, so small non-negative values take one byte
        // while negative values take five.
        buf.writeVarInt(p.pixel());
    }

    private static RequestBucketFillContraptionPayload decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
        Direction face = Direction.STREAM_CODEC.decode(buf);
        int pixel = buf.readVarInt();
        return new RequestBucketFillContraptionPayload(entityId, pos, face, pixel);
    }
}
