/*
 * Carries a request to erase one pixel in the cell at cellX, cellY of whatever sits at a block
 * position. On the wire the position comes first, followed by three VarInts in record order.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestSpongeEraseEaselPayload(BlockPos pos, int cellX, int cellY, int pixel)
        implements CustomPacketPayload {
    public static final Type<RequestSpongeEraseEaselPayload> TYPE =
            new Type<>(FenveDor.id("request_sponge_erase_easel"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSpongeEraseEaselPayload> STREAM_CODEC =
            StreamCodec.of(RequestSpongeEraseEaselPayload::encode, RequestSpongeEraseEaselPayload::decode);

    public RequestSpongeEraseEaselPayload {
        // Copies the position into immutable form so the payload cannot change after construction.
        pos = pos.immutable();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, RequestSpongeEraseEaselPayload payload) {
        BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
        // cellX, cellY and pixel are consecutive unlabelled VarInts, so swapping any two here or
        // in decode would silently transpose coordinates.
        buffer.writeVarInt(payload.cellX());
        buffer.writeVarInt(payload.cellY());
        buffer.writeVarInt(payload.pixel());
    }

    private static RequestSpongeEraseEaselPayload decode(RegistryFriendlyByteBuf buffer) {
        return new RequestSpongeEraseEaselPayload(
                BlockPos.STREAM_CODEC.decode(buffer),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt()
        );
    }
}
