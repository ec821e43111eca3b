/*
 * Network message naming one block position whose cauldron color is to be cleared; it is
 * identified by TYPE, and STREAM_CODEC writes and reads the position with the vanilla BlockPos
 * codec.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ClearCauldronColorPayload(BlockPos pos) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ClearCauldronColorPayload> TYPE =
            new CustomPacketPayload.Type<>(FenveDor.id("clear_cauldron_color"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClearCauldronColorPayload> STREAM_CODEC =
            StreamCodec.of(ClearCauldronColorPayload::encode, ClearCauldronColorPayload::decode);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The position is the whole message; decode rebuilds the record from the same codec, so both
     * sides must agree on it.
     */
    private static void encode(RegistryFriendlyByteBuf buf, ClearCauldronColorPayload payload) {
        BlockPos.STREAM_CODEC.encode(buf, payload.pos());
    }

    private static ClearCauldronColorPayload decode(RegistryFriendlyByteBuf buf) {
        return new ClearCauldronColorPayload(BlockPos.STREAM_CODEC.decode(buf));
    }
}
