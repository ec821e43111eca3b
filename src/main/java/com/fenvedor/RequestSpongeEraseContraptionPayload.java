/*
 * Carries a request to erase one pixel on a block face addressed inside an entity: the entity's
 * int id, a block position, a face direction and a pixel index. Encoding writes entity id,
 * position, direction and pixel in that order, and decode must read the same order, since the
 * fields carry no tags.
 */
package com.fenvedor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record RequestSpongeEraseContraptionPayload(int entityId, BlockPos pos, Direction face, int pixel)
        implements CustomPacketPayload {
    public static final Type<RequestSpongeEraseContraptionPayload> TYPE =
            new Type<>(FenveDor.id("request_sponge_erase_contraption"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestSpongeEraseContraptionPayload> STREAM_CODEC =
            StreamCodec.of(RequestSpongeEraseContraptionPayload::encode, RequestSpongeEraseContraptionPayload::decode);

    /**
     * Freezes the position so later edits to a mutable BlockPos passed by the caller cannot alter
     * the record; a null position throws here.
     */
    public RequestSpongeEraseContraptionPayload {
        pos = pos.immutable();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, RequestSpongeEraseContraptionPayload payload) {
        // The entity id goes first, so decode must read this VarInt before the position.
        buffer.writeVarInt(payload.entityId());
        BlockPos.STREAM_CODEC.encode(buffer, payload.pos());
        Direction.STREAM_CODEC.encode(buffer, payload.face());
        buffer.writeVarInt(payload.pixel());
    }

    private static RequestSpongeEraseContraptionPayload decode(RegistryFriendlyByteBuf buffer) {
        return new RequestSpongeEraseContraptionPayload(
                buffer.readVarInt(),
                BlockPos.STREAM_CODEC.decode(buffer),
                Direction.STREAM_CODEC.decode(buffer),
                buffer.readVarInt()
        );
    }
}
