/*
 * Network message asking for all block paint in one chunk to be cleared; TYPE identifies it, and
 * STREAM_CODEC writes the chunk's x and z as two ints, read back in the same order.
 */
package com.fenvedor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.ChunkPos;

public record ClearChunkPaintPayload(ChunkPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearChunkPaintPayload> TYPE =
            new CustomPacketPayload.Type<>(FenveDor.id("clear_chunk_paint"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearChunkPaintPayload> STREAM_CODEC =
            StreamCodec.of(ClearChunkPaintPayload::encode, ClearChunkPaintPayload::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, ClearChunkPaintPayload payload) {
        // decode reads these back as constructor arguments, and Java evaluates those left to
        // right, so swapping these two writes would swap x and z on arrival.
        buffer.writeInt(payload.pos().x);
        buffer.writeInt(payload.pos().z);
    }

    private static ClearChunkPaintPayload decode(RegistryFriendlyByteBuf buffer) {
        return new ClearChunkPaintPayload(new ChunkPos(buffer.readInt(), buffer.readInt()));
    }
}
