/*
 * Network message naming one block position whose banner design is to be cleared; it is identified
 * by TYPE, and STREAM_CODEC carries just the position using the vanilla BlockPos codec.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClearBannerDesignPayload(BlockPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearBannerDesignPayload> TYPE =
            new CustomPacketPayload.Type<>(FenveDor.id("clear_banner_design"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearBannerDesignPayload> STREAM_CODEC =
            StreamCodec.of(ClearBannerDesignPayload::encode, ClearBannerDesignPayload::decode);

    /**
     * Stores an immutable copy, so later changes to a mutable position given by the caller do not
     * leak into the payload.
     */
    public ClearBannerDesignPayload {
        pos = pos.immutable();
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, ClearBannerDesignPayload payload) {
        // The position is the only data on the wire; decode reads it back with the same codec.
        BlockPos.STREAM_CODEC.encode(buf, payload.pos());
    }

    private static ClearBannerDesignPayload decode(RegistryFriendlyByteBuf buf) {
        return new ClearBannerDesignPayload(BlockPos.STREAM_CODEC.decode(buf));
    }
}
