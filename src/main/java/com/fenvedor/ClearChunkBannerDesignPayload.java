/*
 * Network message asking for all banner designs in one chunk to be cleared; its id comes from
 * TYPE, and STREAM_CODEC writes the chunk coordinates as two ints, x and then z.
 */
package com.fenvedor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.ChunkPos;

public record ClearChunkBannerDesignPayload(ChunkPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearChunkBannerDesignPayload> TYPE =
            new CustomPacketPayload.Type<>(FenveDor.id("clear_chunk_banner_design"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearChunkBannerDesignPayload> STREAM_CODEC =
            StreamCodec.of(ClearChunkBannerDesignPayload::encode, ClearChunkBannerDesignPayload::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, ClearChunkBannerDesignPayload payload) {
        // Order matters: decode passes two readInt calls as constructor arguments, and Java
        // evaluates those left to right, so the first int becomes x.
        buf.writeInt(payload.pos().x);
        buf.writeInt(payload.pos().z);
    }

    private static ClearChunkBannerDesignPayload decode(RegistryFriendlyByteBuf buf) {
        return new ClearChunkBannerDesignPayload(new ChunkPos(buf.readInt(), buf.readInt()));
    }
}
