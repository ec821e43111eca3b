/*
 * Carries an entity id together with start and end points sent as full-precision vectors. The wire
 * form is a VarInt id followed by six raw doubles, 48 bytes for the two vectors, and decode reads
 * them in the same order.
 */
package com.fenvedor;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

public record ResolveThrownInkEntityPayload(int entityId, Vec3 start, Vec3 end) implements CustomPacketPayload {
    public static final Type<ResolveThrownInkEntityPayload> TYPE =
            new Type<>(FenveDor.id("resolve_thrown_ink_entity"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ResolveThrownInkEntityPayload> STREAM_CODEC =
            StreamCodec.of(ResolveThrownInkEntityPayload::encode, ResolveThrownInkEntityPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buffer, ResolveThrownInkEntityPayload payload) {
        buffer.writeVarInt(payload.entityId());
        writeVec3(buffer, payload.start());
        writeVec3(buffer, payload.end());
    }

    private static ResolveThrownInkEntityPayload decode(RegistryFriendlyByteBuf buffer) {
        return new ResolveThrownInkEntityPayload(
                buffer.readVarInt(),
                readVec3(buffer),
                readVec3(buffer)
        );
    }

    /**
     * Writes x, y and z as raw 8-byte doubles, 24 bytes per vector, so no precision is lost in
     * transit.
     */
    private static void writeVec3(RegistryFriendlyByteBuf buffer, Vec3 vec) {
        buffer.writeDouble(vec.x);
        buffer.writeDouble(vec.y);
        buffer.writeDouble(vec.z);
    }

    private static Vec3 readVec3(RegistryFriendlyByteBuf buffer) {
        // Java evaluates constructor arguments left to right, so the three reads fill x, y and z
        // in the order writeVec3 wrote them.
        return new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }
}
