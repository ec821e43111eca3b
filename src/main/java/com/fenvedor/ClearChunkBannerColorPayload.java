/*
 * Network message asking for all banner colors in one chunk to be cleared; TYPE names it, and
 * STREAM_CODEC sends the chunk as two plain ints, x then z.
 */
package com.fenvedor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.ChunkPos;

public record ClearChunkBannerColorPayload(ChunkPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearChunkBannerColorPayload> TYPE =
            new CustomPacketPayload.Type<>(FenveDor.id("clear_chunk_banner_color"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearChunkBannerColorPayload> STREAM_CODEC =
            StreamCodec.of(ClearChunkBannerColorPayload::encode, ClearChunkBannerColorPayload::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, ClearChunkBannerColorPayload payload) {
        // Written x first, then z; decode depends on Java's left-to-right evaluation of arguments
        // to read them back into the same slots.
        buf.writeInt(payload.pos().x);
        buf.writeInt(payload.pos().z);
    }

    private static ClearChunkBannerColorPayload decode(RegistryFriendlyByteBuf buf) {
        return new ClearChunkBannerColorPayload(new ChunkPos(buf.readInt(), buf.readInt()));
    }
}
