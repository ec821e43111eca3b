// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.animal.horse.Horse (plain: the horse a test kills for its drops).
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Horse extends AbstractHorse {
    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }
}
