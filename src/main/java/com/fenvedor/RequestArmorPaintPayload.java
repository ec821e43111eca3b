/*
 * Network payload naming one painted pixel on an entity's worn armor: the entity id, equipment
 * slot, face, panel id, pixel index and brush size. STREAM_CODEC writes these in field order as
 * var-ints, except the face, which uses Direction's codec. decode must read them back in the same
 * order.
 */
package com.fenvedor;

import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.EquipmentSlot;

public record RequestArmorPaintPayload(int entityId, EquipmentSlot slot, Direction face, int panelId, int pixel,
        int brushSize) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestArmorPaintPayload> TYPE = new CustomPacketPayload.Type<>(
            FenveDor.id("request_armor_paint"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestArmorPaintPayload> STREAM_CODEC = StreamCodec
            .of(RequestArmorPaintPayload::encode, RequestArmorPaintPayload::decode);

    /**
     * Defaults to -1 for the entity, panel and pixel, the CHEST slot, the NORTH face and a brush
     * size of 1.
     */
    public RequestArmorPaintPayload() {
        this(-1, EquipmentSlot.CHEST, Direction.NORTH, -1, -1, 1);
    }

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, RequestArmorPaintPayload payload) {
        buf.writeVarInt(payload.entityId());
        // The slot is sent as its ordinal, so both sides need the same EquipmentSlot order.
        buf.writeVarInt(payload.slot().ordinal());
        Direction.STREAM_CODEC.encode(buf, payload.face());
        buf.writeVarInt(payload.panelId());
        buf.writeVarInt(payload.pixel());
        buf.writeVarInt(payload.brushSize());
    }

    private static RequestArmorPaintPayload decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        EquipmentSlot slot = decodeSlot(buf.readVarInt());
        Direction face = Direction.STREAM_CODEC.decode(buf);
        int panelId = buf.readVarInt();
        int pixel = buf.readVarInt();
        int brushSize = buf.readVarInt();
        return new RequestArmorPaintPayload(entityId, slot, face, panelId, pixel, brushSize);
    }

    /**
     * A negative or too large index falls back to CHEST instead of throwing.
     */
    private static EquipmentSlot decodeSlot(int index) {
        EquipmentSlot[] values = EquipmentSlot.values();
        return index >= 0 && index < values.length ? values[index] : EquipmentSlot.CHEST;
    }
}
