// Stand-in for Create (com.simibubi.create): content.contraptions.OrientedContraptionEntity (plain: a contraption moved by the entity's position and turned by its yaw about the anchor block's centre).
package com.simibubi.create.content.contraptions;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.Create;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class OrientedContraptionEntity extends Entity {
    private static final Vec3 CENTER = new Vec3(0.5, 0.5, 0.5);
    private Contraption contraption;

    public OrientedContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public static OrientedContraptionEntity create(Level level, Contraption contraption, float yaw) {
        OrientedContraptionEntity entity = new OrientedContraptionEntity(Create.CONTRAPTION, level);
        entity.contraption = contraption;
        entity.moveTo(contraption.anchor.getX(), contraption.anchor.getY(), contraption.anchor.getZ(), yaw, 0.0F);
        return entity;
    }

    /**
     * Empty in this stub, so the entity syncs nothing through its entity data, unlike Create's
     * contraption entities, which register tracked values here.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public Contraption getContraption() {
        return contraption;
    }

    public Vec3 toGlobalVector(Vec3 local, float partialTick) {
        return rotate(local.subtract(CENTER), getViewYRot(partialTick)).add(CENTER).add(getPosition(partialTick));
    }

    public Vec3 toLocalVector(Vec3 global, float partialTick) {
        return rotate(global.subtract(getPosition(partialTick)).subtract(CENTER), -getViewYRot(partialTick)).add(CENTER);
    }

    public void applyLocalTransforms(PoseStack poseStack, float partialTick) {
        poseStack.translate(0.5, 0.5, 0.5);
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-getViewYRot(partialTick))));
        poseStack.translate(-0.5, -0.5, -0.5);
    }

    protected StructureTransform makeStructureTransform() {
        Rotation rotation = Rotation.values()[Math.floorMod(Math.round(getYRot() / 90.0F), 4)];
        return new StructureTransform(BlockPos.containing(position().add(CENTER)), rotation);
    }

    public void disassemble() {
        StructureTransform transform = makeStructureTransform();
        contraption.disassembled = true;
        for (Map.Entry<BlockPos, StructureBlockInfo> entry : contraption.getBlocks().entrySet()) {
            level().setBlock(transform.apply(entry.getKey()), entry.getValue().state().rotate(transform.rotation), Block.UPDATE_ALL);
        }
        discard();
    }

    private static Vec3 rotate(Vec3 vec, float degrees) {
        double cos = Math.cos(Math.toRadians(degrees));
        double sin = Math.sin(Math.toRadians(degrees));
        return new Vec3(vec.x * cos - vec.z * sin, vec.y, vec.x * sin + vec.z * cos);
    }
}
