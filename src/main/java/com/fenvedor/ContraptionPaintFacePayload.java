/*
 * Network payload that carries one contraption face of exactly 4096 pixels for an entity,
 * registered under TYPE. STREAM_CODEC writes entity id, position, face and pixels, and decode
 * reads them back in that same order.
 */
package com.fenvedor;

import io.netty.handler.codec.DecoderException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ContraptionPaintFacePayload(
        int entityId,
        BlockPos pos,
        Direction face,
        int[] pixels
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ContraptionPaintFacePayload> TYPE =
            new CustomPacketPayload.Type<>(FenveDor.id("contraption_paint_face"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ContraptionPaintFacePayload> STREAM_CODEC =
            StreamCodec.of(ContraptionPaintFacePayload::encode, ContraptionPaintFacePayload::decode);

    /**
     * Rejects any pixel array that is not exactly 4096 long, whether it was built locally or
     * decoded.
     */
    public ContraptionPaintFacePayload {
        pos = pos.immutable();
        if (pixels.length != 4096) {
            throw new IllegalArgumentException("A contraption paint face payload must contain 4096 pixels");
        }
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Field order here must match decode exactly. Pixels go out as a length-prefixed varint array.
     */
    private static void encode(RegistryFriendlyByteBuf buffer, ContraptionPaintFacePayload payload) {
        buffer.writeVarInt(payload.entityId());
        BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
        Direction.STREAM_CODEC.encode(buffer, payload.face());
        buffer.writeVarIntArray(payload.pixels());
    }

    private static ContraptionPaintFacePayload decode(RegistryFriendlyByteBuf buffer) {
        int entityId = buffer.readVarInt();
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buffer);
        Direction face = Direction.STREAM_CODEC.decode(buffer);
        // The 4096 cap makes the read fail on a longer array. Shorter arrays are caught by the
        // length check that follows.
        int[] pixels = buffer.readVarIntArray(4096);
        if (pixels.length != 4096) {
            throw new DecoderException("Expected 4096 contraption paint pixels, got " + pixels.length);
        } else {
            return new ContraptionPaintFacePayload(entityId, pos, face, pixels);
        }
    }
}
