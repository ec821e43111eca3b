/*
 * Carries one painted pixel edit over the network: a block position, a face, a pixel index and a
 * packed ARGB colour. STREAM_CODEC writes the fields in this order: position, face, pixel as a
 * var-int, then colour as a fixed four-byte int. decode must read them back in that same order.
 * The constructor and decode both reject pixel indexes outside 0 to 4095.
 */
package com.fenvedor;

import io.netty.handler.codec.DecoderException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record PaintPixelPayload(BlockPos pos, Direction face, int pixel, int argb) implements CustomPacketPayload {
    public static final Type<PaintPixelPayload> TYPE = new Type<>(FenveDor.id("paint_pixel"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PaintPixelPayload> STREAM_CODEC = StreamCodec.of(
            PaintPixelPayload::encode,
            PaintPixelPayload::decode
    );

    /**
     * Explicit canonical constructor that stores the immutable form of the position, so a mutable
     * BlockPos passed in cannot change the payload afterwards.
     */
    public PaintPixelPayload(BlockPos pos, Direction face, int pixel, int argb) {
        pos = pos.immutable();
        if (pixel < 0 || pixel >= 4096) {
            throw new IllegalArgumentException("Pixel index out of range: " + pixel);
        }
        this.pos = pos;
        this.face = face;
        this.pixel = pixel;
        this.argb = argb;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, PaintPixelPayload payload) {
        BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
        Direction.STREAM_CODEC.encode(buffer, payload.face());
        buffer.writeVarInt(payload.pixel());
        buffer.writeInt(payload.argb());
    }

    private static PaintPixelPayload decode(RegistryFriendlyByteBuf buffer) {
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buffer);
        Direction face = Direction.STREAM_CODEC.decode(buffer);
        int pixel = buffer.readVarInt();
        // Checked before construction so that a bad index read from the wire fails as Netty's
        // DecoderException, the codec's own failure type, rather than the constructor's
        // IllegalArgumentException.
        if (pixel < 0 || pixel >= 4096) {
            throw new DecoderException("Pixel index out of range: " + pixel);
        }
        return new PaintPixelPayload(pos, face, pixel, buffer.readInt());
    }
}
