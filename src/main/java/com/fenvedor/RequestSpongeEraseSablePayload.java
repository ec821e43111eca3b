/*
 * Carries a request to erase one pixel on a block face inside the sub-level given by subLevelId,
 * plus position, face and pixel index. The wire order is UUID, position, direction, pixel, and
 * decode reads in the same order.
 */
package com.fenvedor;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestSpongeEraseSablePayload(UUID subLevelId, BlockPos pos, Direction face, int pixel)
        implements CustomPacketPayload {
    public static final Type<RequestSpongeEraseSablePayload> TYPE =
            new Type<>(FenveDor.id("request_sponge_erase_sable"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSpongeEraseSablePayload> STREAM_CODEC =
            StreamCodec.of(RequestSpongeEraseSablePayload::encode, RequestSpongeEraseSablePayload::decode);

    /**
     * Freezes the position so the caller's mutable BlockPos cannot change the record later.
     */
    public RequestSpongeEraseSablePayload {
        pos = pos.immutable();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, RequestSpongeEraseSablePayload payload) {
        // The UUID is written as two longs, a fixed 16 bytes ahead of the position.
        buffer.writeUUID(payload.subLevelId());
        BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
        Direction.STREAM_CODEC.encode(buffer, payload.face());
        buffer.writeVarInt(payload.pixel());
    }

    private static RequestSpongeEraseSablePayload decode(RegistryFriendlyByteBuf buffer) {
        return new RequestSpongeEraseSablePayload(
                buffer.readUUID(),
                BlockPos.STREAM_CODEC.decode(buffer),
                Direction.STREAM_CODEC.decode(buffer),
                buffer.readVarInt()
        );
    }
}
