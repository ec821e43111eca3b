/*
 * Carries a block position and a fixed 8192-entry pixel array between client and server as a
 * custom network payload. STREAM_CODEC writes the position and then the pixels as a var-int array.
 * Decoding reads them back in that same order and rebuilds the record through the length-checking
 * constructor.
 */
package com.fenvedor;

import io.netty.handler.codec.DecoderException;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BannerDesignPayload(BlockPos pos, int[] pixels) implements CustomPacketPayload {
    public static final Type<BannerDesignPayload> TYPE = new Type<>(FenveDor.id("banner_design"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BannerDesignPayload> STREAM_CODEC =
            StreamCodec.of(BannerDesignPayload::encode, BannerDesignPayload::decode);

    public BannerDesignPayload(BlockPos pos, int[] pixels) {
        // Making the immutable copy first means a null position fails here, before the length
        // check runs.
        BlockPos immutablePos = pos.immutable();
        if (pixels.length != 8192) {
            throw new IllegalArgumentException("A banner design payload must contain 8192 pixels");
        }
        this.pos = immutablePos;
        this.pixels = pixels;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, BannerDesignPayload payload) {
        BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
        buffer.writeVarIntArray(payload.pixels());
    }

    private static BannerDesignPayload decode(RegistryFriendlyByteBuf buffer) {
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buffer);
        // The 8192 cap limits how long an array may be while reading. The check below catches
        // shorter ones, such as an empty array.
        int[] pixels = buffer.readVarIntArray(8192);
        if (pixels.length != 8192) {
            throw new DecoderException("Expected 8192 banner design pixels, got " + pixels.length);
        }
        return new BannerDesignPayload(pos, pixels);
    }
}
