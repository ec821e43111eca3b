/*
 * Network message asking for all cauldron colors in one chunk to be cleared; it is registered
 * under TYPE, and STREAM_CODEC carries the chunk as two ints in x, z order.
 */
package com.fenvedor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.ChunkPos;

public record ClearChunkCauldronColorPayload(ChunkPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearChunkCauldronColorPayload> TYPE =
            new CustomPacketPayload.Type<>(FenveDor.id("clear_chunk_cauldron_color"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearChunkCauldronColorPayload> STREAM_CODEC =
            StreamCodec.of(ClearChunkCauldronColorPayload::encode, ClearChunkCauldronColorPayload::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, ClearChunkCauldronColorPayload payload) {
        // z must follow x, because decode's two readInt calls are evaluated left to right and fill
        // x first, then z.
        buf.writeInt(payload.pos().x);
        buf.writeInt(payload.pos().z);
    }

    private static ClearChunkCauldronColorPayload decode(RegistryFriendlyByteBuf buf) {
        return new ClearChunkCauldronColorPayload(new ChunkPos(buf.readInt(), buf.readInt()));
    }
}
