/*
 * Carries a client request to erase one pixel on one face of a block, given as a position, a
 * direction and a pixel index. The codec writes position, then direction, then the pixel as a
 * VarInt, and decode reads them back in that same untagged order, so changing one side alone
 * misreads the stream.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestSpongeEraseBlockPayload(BlockPos pos, Direction face, int pixel) implements CustomPacketPayload {
    public static final Type<RequestSpongeEraseBlockPayload> TYPE =
            new Type<>(FenveDor.id("request_sponge_erase_block"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSpongeEraseBlockPayload> STREAM_CODEC =
            StreamCodec.of(RequestSpongeEraseBlockPayload::encode, RequestSpongeEraseBlockPayload::decode);

    /**
     * Stores an immutable copy of the position, so a mutable BlockPos the caller keeps editing
     * cannot change the payload; a null position fails here with a NullPointerException.
     */
    public RequestSpongeEraseBlockPayload {
        pos = pos.immutable();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, RequestSpongeEraseBlockPayload payload) {
        BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
        Direction.STREAM_CODEC.encode(buffer, payload.face());
        // As a VarInt, a small non-negative pixel index takes one or two bytes, while any negative
        // value takes five.
        buffer.writeVarInt(payload.pixel());
    }

    private static RequestSpongeEraseBlockPayload decode(RegistryFriendlyByteBuf buffer) {
        return new RequestSpongeEraseBlockPayload(
                BlockPos.STREAM_CODEC.decode(buffer),
                Direction.STREAM_CODEC.decode(buffer),
                buffer.readVarInt()
        );
    }
}
