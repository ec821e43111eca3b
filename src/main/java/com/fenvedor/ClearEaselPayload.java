/*
 * Network message naming one easel block position to clear; TYPE gives its id, and STREAM_CODEC
 * writes and reads that position through the vanilla BlockPos codec.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClearEaselPayload(BlockPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearEaselPayload> TYPE =
            new CustomPacketPayload.Type<>(FenveDor.id("clear_easel"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearEaselPayload> STREAM_CODEC =
            StreamCodec.of(ClearEaselPayload::encode, ClearEaselPayload::decode);

    /**
     * Freezes the position, so a mutable BlockPos from the caller cannot change the payload after
     * it is built.
     */
    public ClearEaselPayload {
        pos = pos.immutable();
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, ClearEaselPayload payload) {
        BlockPos.STREAM_CODEC.encode(buf, payload.pos());
    }

    private static ClearEaselPayload decode(RegistryFriendlyByteBuf buf) {
        return new ClearEaselPayload(BlockPos.STREAM_CODEC.decode(buf));
    }
}
