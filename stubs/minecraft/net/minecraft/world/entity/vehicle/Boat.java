// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.vehicle.Boat (plain, written from the mod's calls).
package net.minecraft.world.entity.vehicle;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    /**
     * The variant is a plain field here, neither saved nor synched as in Minecraft.
     */
    private Type type = Type.OAK;

    public Boat(EntityType<? extends Boat> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public Type getVariant() {
        return type;
    }

    public void setVariant(Type type) {
        this.type = type;
    }

    public enum Type {
        OAK, SPRUCE, BIRCH, JUNGLE, ACACIA, CHERRY, DARK_OAK, MANGROVE, BAMBOO;

        public boolean isRaft() {
            return this == BAMBOO;
        }
    }
}
