// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.vehicle.Minecart (plain, written from the mod's calls).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Minecart extends AbstractMinecart {
    public Minecart(EntityType<?> type, Level level) {
        super(type, level);
    }
}
