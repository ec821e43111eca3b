/*
 * Describes a brushed paint request on a block addressed by a UUID sub-level id, a position and a
 * face, plus a pixel and a brush size. The four-argument constructor defaults brushSize to 1 and
 * passes through the canonical one, so its position is also made immutable. encode and decode
 * share the order UUID, position, face, pixel, brushSize.
 */
package com.fenvedor;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestSablePaintPayload(
        UUID subLevelId, BlockPos pos, Direction face, int pixel, int brushSize) implements CustomPacketPayload {

    /**
     * Guards against a mutable position being altered after construction.
     */
    public RequestSablePaintPayload {
        pos = pos.immutable();
    }

    public static final Type<RequestSablePaintPayload> TYPE =
            new Type<>(FenveDor.id("request_sable_paint"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSablePaintPayload> STREAM_CODEC =
            StreamCodec.of(RequestSablePaintPayload::encode, RequestSablePaintPayload::decode);

    /**
     * Example: passing pixel 7 here gives a payload with pixel 7 and brushSize 1.
     */
    public RequestSablePaintPayload(UUID subLevelId, BlockPos pos, Direction face, int pixel) {
        this(subLevelId, pos, face, pixel, 1);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestSablePaintPayload p) {
        buf.writeUUID(p.subLevelId());
        BlockPos.STREAM_CODEC.encode(buf, p.pos());
        Direction.STREAM_CODEC.encode(buf, p.face());
        buf.writeVarInt(p.pixel());
        buf.writeVarInt(p.brushSize());
    }

    private static RequestSablePaintPayload decode(RegistryFriendlyByteBuf buf) {
        UUID subLevelId = buf.readUUID();
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
        Direction face = Direction.STREAM_CODEC.decode(buf);
        int pixel = buf.readVarInt();
        // Read last to match encode, where it is written last.
        int brushSize = buf.readVarInt();
        return new RequestSablePaintPayload(subLevelId, pos, face, pixel, brushSize);
    }
}
