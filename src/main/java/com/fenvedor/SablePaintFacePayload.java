/*
 * Carries one whole face layer for a sub-level face over the network, identified by sub-level id,
 * block position and direction. The codec writes the id, position, direction and pixel array in
 * that order and reads them back in the same order. Both the constructor and the decoder reject
 * any pixel array that is not exactly 4096 entries long.
 */
package com.fenvedor;

import io.netty.handler.codec.DecoderException;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Carries the 64×64 paint layer for one Sable sub-level face. */
public record SablePaintFacePayload(UUID subLevelId, BlockPos pos, Direction face, int[] pixels)
        implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SablePaintFacePayload> TYPE =
            new CustomPacketPayload.Type<>(FenveDor.id("sable_paint_face"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SablePaintFacePayload> STREAM_CODEC =
            StreamCodec.of(SablePaintFacePayload::encode, SablePaintFacePayload::decode);

    public SablePaintFacePayload {
        pos = pos.immutable();
        // Every payload must hold a full 64×64 layer.
        if (pixels.length != 4096) {
            throw new IllegalArgumentException("A Sable paint payload must contain 4096 pixels");
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(final RegistryFriendlyByteBuf buf,
                               final SablePaintFacePayload payload) {
        buf.writeUUID(payload.subLevelId());
        BlockPos.STREAM_CODEC.encode(buf, payload.pos());
        Direction.STREAM_CODEC.encode(buf, payload.face());
        // Var-int encoding makes small values shorter, so a zero pixel takes one byte.
        buf.writeVarIntArray(payload.pixels());
    }

    private static SablePaintFacePayload decode(final RegistryFriendlyByteBuf buf) {
        final UUID subLevelId = buf.readUUID();
        final BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
        final Direction face = Direction.STREAM_CODEC.decode(buf);
        // The 4096 limit caps how many entries are read; a shorter array is caught by the next
        // check.
        final int[] pixels = buf.readVarIntArray(4096);
        // A wrong length is reported as a DecoderException, so it surfaces as a decoding failure
        // rather than as the constructor's IllegalArgumentException.
        if (pixels.length != 4096) {
            throw new DecoderException("Expected 4096 Sable paint pixels, got " + pixels.length);
        }
        return new SablePaintFacePayload(subLevelId, pos, face, pixels);
    }
}
