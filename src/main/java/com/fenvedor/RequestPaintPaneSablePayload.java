/*
 * Mirrors the contraption paint-pane payload but names its target by a UUID instead of an int
 * entity id: copy flag, UUID, position, face, pixel. STREAM_CODEC wraps encode and decode, which
 * must keep that field order in step.
 */
package com.fenvedor;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestPaintPaneSablePayload(
        boolean copy, UUID subLevelId, BlockPos pos, Direction face, int pixel) implements CustomPacketPayload {

    /**
     * Copies a mutable position so later changes by the caller do not reach the payload; a null
     * position fails here.
     */
    public RequestPaintPaneSablePayload {
        pos = pos.immutable();
    }

    public static final Type<RequestPaintPaneSablePayload> TYPE =
            new Type<>(FenveDor.id("request_paint_pane_sable"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPaintPaneSablePayload> STREAM_CODEC =
            StreamCodec.of(RequestPaintPaneSablePayload::encode, RequestPaintPaneSablePayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestPaintPaneSablePayload p) {
        buf.writeBoolean(p.copy());
        // After the one-byte flag, the UUID occupies a fixed 16 bytes.
        buf.writeUUID(p.subLevelId());
        BlockPos.STREAM_CODEC.encode(buf, p.pos());
        Direction.STREAM_CODEC.encode(buf, p.face());
        buf.writeVarInt(p.pixel());
    }

    private static RequestPaintPaneSablePayload decode(RegistryFriendlyByteBuf buf) {
        boolean copy = buf.readBoolean();
        UUID subLevelId = buf.readUUID();
        BlockPos pos = BlockPos.STREAM_CODEC.decode(buf);
        Direction face = Direction.STREAM_CODEC.decode(buf);
        // pixel is the only VarInt and comes last.
        int pixel = buf.readVarInt();
        return new RequestPaintPaneSablePayload(copy, subLevelId, pos, face, pixel);
    }
}
