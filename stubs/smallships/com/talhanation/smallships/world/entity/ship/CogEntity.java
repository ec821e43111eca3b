// Stand-in for Small Ships (com.talhanation.smallships): world.entity.ship.CogEntity (plain: sway angles eased between the last and this tick, and a sunken flag).
package com.talhanation.smallships.world.entity.ship;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

public class CogEntity extends Boat {
    public float bubbleAngle;
    public float prevBubbleAngle;
    public float waveAngle;
    public float prevWaveAngle;
    public boolean sunken;

    public CogEntity(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    public float getBubbleAngle(float partialTick) {
        return Mth.lerp(partialTick, prevBubbleAngle, bubbleAngle);
    }

    public float getWaveAngle(float partialTick) {
        return Mth.lerp(partialTick, prevWaveAngle, waveAngle);
    }

    public boolean isSunken() {
        return sunken;
    }
}
