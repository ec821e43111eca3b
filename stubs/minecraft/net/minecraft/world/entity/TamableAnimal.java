// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.TamableAnimal (plain, written from the mod's calls).
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * Tameness here is only a non-null owner UUID, not Minecraft's synched tame flag.
 */
public abstract class TamableAnimal extends Animal {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return ownerUUID != null;
    }

    public void tame(LivingEntity owner) {
        ownerUUID = owner.getUUID();
    }

    public boolean isOwnedBy(LivingEntity entity) {
        return entity.getUUID().equals(ownerUUID);
    }
}
