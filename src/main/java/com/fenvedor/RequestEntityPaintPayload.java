/*
 * Targets an entity directly rather than a block. It holds an entity id, a face, a panel id, a
 * pixel and a brush size, with no position, so the record has no compact constructor. encode and
 * decode share the order entityId, face, panelId, pixel, brushSize.
 */
package com.fenvedor;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestEntityPaintPayload(
        int entityId, Direction face, int panelId, int pixel, int brushSize) implements CustomPacketPayload {

    public static final Type<RequestEntityPaintPayload> TYPE =
            new Type<>(FenveDor.id("request_entity_paint"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestEntityPaintPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> encode(buf, p),
                    buf -> decode(buf)
            );

    /**
     * Placeholder with -1 for entityId, panelId and pixel, NORTH and brush size 1; each of those
     * -1 values takes five bytes as a VarInt.
     */
    public RequestEntityPaintPayload() {
        this(-1, Direction.NORTH, -1, -1, 1);
    }

    /**
     * Omitting brushSize gives 1.
     */
    public RequestEntityPaintPayload(int entityId, Direction face, int panelId, int pixel) {
        this(entityId, face, panelId, pixel, 1);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestEntityPaintPayload p) {
        buf.writeVarInt(p.entityId());
        Direction.STREAM_CODEC.encode(buf, p.face());
        buf.writeVarInt(p.panelId());
        buf.writeVarInt(p.pixel());
        buf.writeVarInt(p.brushSize());
    }

    private static RequestEntityPaintPayload decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        // The face uses its own codec between two VarInts; moving it in only one of the two
        // methods breaks decoding.
        Direction face = Direction.STREAM_CODEC.decode(buf);
        int panelId = buf.readVarInt();
        int pixel = buf.readVarInt();
        int brushSize = buf.readVarInt();
        return new RequestEntityPaintPayload(entityId, face, panelId, pixel, brushSize);
    }
}
