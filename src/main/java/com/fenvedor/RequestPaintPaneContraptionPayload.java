/*
 * Holds a boolean copy flag followed by an entity id, block position, face and pixel. On the wire
 * the order is copy, entityId, position, face, pixel, and decode reads them back in exactly that
 * order, so both methods must change together.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestPaintPaneContraptionPayload(
        boolean copy, int entityId, BlockPos pos, Direction face, int pixel) implements CustomPacketPayload {

    /**
     * Keeps a mutable position passed in from being changed after the payload exists; a null
     * position throws.
     */
    public RequestPaintPaneContraptionPayload {
        pos = pos.immutable();
    }

    public static final Type<RequestPaintPaneContraptionPayload> TYPE =
            new Type<>(FenveDor.id("request_paint_pane_contraption"));

    /**
     * Method references work here because encode takes the buffer then the payload, and decode
     * takes only the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPaintPaneContraptionPayload> STREAM_CODEC =
            StreamCodec.of(RequestPaintPaneContraptionPayload::encode, RequestPaintPaneContraptionPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestPaintPaneContraptionPayload p) {
        // The flag is written first as a single byte, before any variable-length field.
        buf.writeBoolean(p.copy());
        buf.writeVarInt(p.entityId());
        BlockPos.STREAM_CODEC.encode(buf, p.pos());
        Direction.STREAM_CODEC.encode(buf, p.face());
        buf.writeVarInt(p.pixel());
    }

    private static RequestPaintPaneContraptionPayload decode(RegistryFriendlyByteBuf buf) {
        boolean copy = buf.readBoolean();
        int entityId = buf.readVarInt();
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
        Direction face = Direction.STREAM_CODEC.decode(buf);
        int pixel = buf.readVarInt();
        return new RequestPaintPaneContraptionPayload(copy, entityId, pos, face, pixel);
    }
}
