/*
 * Network message asking for the paint on one block to be cleared; TYPE gives its id, and
 * STREAM_CODEC encodes just the block position through the vanilla BlockPos codec in both
 * directions.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClearBlockPaintPayload(BlockPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearBlockPaintPayload> TYPE =
            new CustomPacketPayload.Type<>(FenveDor.id("clear_block_paint"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearBlockPaintPayload> STREAM_CODEC =
            StreamCodec.of(ClearBlockPaintPayload::encode, ClearBlockPaintPayload::decode);

    /**
     * Converts the position to an immutable one, so the payload cannot be changed afterwards
     * through a mutable BlockPos the caller still holds.
     */
    public ClearBlockPaintPayload {
        pos = pos.immutable();
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, ClearBlockPaintPayload payload) {
        // Nothing but the position is written, and decode reads exactly that back.
        BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
    }

    private static ClearBlockPaintPayload decode(RegistryFriendlyByteBuf buffer) {
        return new ClearBlockPaintPayload(BlockPos.STREAM_CODEC.decode(buffer));
    }
}
