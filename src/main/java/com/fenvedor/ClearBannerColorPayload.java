/*
 * Network message naming one block position whose banner color is to be cleared; TYPE's id routes
 * it, and STREAM_CODEC writes and reads only that position through the vanilla BlockPos codec.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClearBannerColorPayload(BlockPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearBannerColorPayload> TYPE =
            new CustomPacketPayload.Type<>(FenveDor.id("clear_banner_color"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearBannerColorPayload> STREAM_CODEC =
            StreamCodec.of(ClearBannerColorPayload::encode, ClearBannerColorPayload::decode);

    /**
     * Freezes the position so that a mutable BlockPos passed in cannot change the payload after it
     * has been built.
     */
    public ClearBannerColorPayload {
        pos = pos.immutable();
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, ClearBannerColorPayload payload) {
        // Encode and decode use the same BlockPos codec, so the position round-trips unchanged.
        BlockPos.STREAM_CODEC.encode(buf, payload.pos());
    }

    private static ClearBannerColorPayload decode(RegistryFriendlyByteBuf buf) {
        return new ClearBannerColorPayload(BlockPos.STREAM_CODEC.decode(buf));
    }
}
