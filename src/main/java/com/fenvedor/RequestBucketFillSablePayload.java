/*
 * Uses the same layout as the contraption bucket-fill payload except that a UUID replaces the int
 * entity id, giving the field order UUID, position, face, pixel. STREAM_CODEC delegates to encode
 * and decode, which must stay in step field for field.
 */
package com.fenvedor;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestBucketFillSablePayload(
        UUID subLevelId, BlockPos pos, Direction face, int pixel) implements CustomPacketPayload {

    /**
     * Mutable positions are copied to an immutable one so the payload cannot change after it is
     * built.
     */
    public RequestBucketFillSablePayload {
        pos = pos.immutable();
    }

    public static final Type<RequestBucketFillSablePayload> TYPE =
            new Type<>(FenveDor.id("request_bucket_fill_sable"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestBucketFillSablePayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestBucketFillSablePayload p) {
        // writeUUID writes the two 64-bit halves, a fixed 16 bytes, unlike the VarInt entity id of
        // the contraption form.
        buf.writeUUID(p.subLevelId());
        BlockPos.STREAM_CODEC.encode(buf, p.pos());
        Direction.STREAM_CODEC.encode(buf, p.face());
        buf.writeVarInt(p.pixel());
    }

    private static RequestBucketFillSablePayload decode(RegistryFriendlyByteBuf buf) {
        UUID subLevelId = buf.readUUID();
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
        Direction face = Direction.STREAM_CODEC.decode(buf);
        int pixel = buf.readVarInt();
        return new RequestBucketFillSablePayload(subLevelId, pos, face, pixel);
    }
}
