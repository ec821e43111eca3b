/*
 * Network payload that carries the pixels of one block face: a position, a face direction and
 * exactly 4096 ints. The stream codec writes the position, then the face, then the pixels as a
 * VarInt array, and decode must read them back in that same order. Every payload, whether built
 * locally or decoded, goes through the compact constructor's length check.
 */
package com.fenvedor;

import io.netty.handler.codec.DecoderException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PaintFacePayload(BlockPos pos, Direction face, int[] pixels) implements CustomPacketPayload {
    public static final Type<PaintFacePayload> TYPE = new Type<>(FenveDor.id("paint_face"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PaintFacePayload> STREAM_CODEC = StreamCodec.of(
        PaintFacePayload::encode,
        PaintFacePayload::decode
    );

    /**
     * Stores an immutable copy of the position so the record does not keep a mutable BlockPos. Any
     * other pixel count is rejected here, whether the payload is built locally or decoded.
     */
    public PaintFacePayload {
        pos = pos.immutable();
        if (pixels.length != 4096) {
            throw new IllegalArgumentException("A painted face payload must contain 4096 pixels");
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(final RegistryFriendlyByteBuf buffer, final PaintFacePayload payload) {
        BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
        Direction.STREAM_CODEC.encode(buffer, payload.face());
        buffer.writeVarIntArray(payload.pixels());
    }

    private static PaintFacePayload decode(final RegistryFriendlyByteBuf buffer) {
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buffer);
        Direction face = Direction.STREAM_CODEC.decode(buffer);
        // The 4096 cap limits how much a received array can allocate, and the exact-length check
        // below turns a short array into a DecoderException rather than an
        // IllegalArgumentException.
        int[] pixels = buffer.readVarIntArray(4096);
        if (pixels.length != 4096) {
            throw new DecoderException("Expected 4096 paint pixels, got " + pixels.length);
        }
        return new PaintFacePayload(pos, face, pixels);
    }
}
