// Stand-in for Small Ships (com.talhanation.smallships): the mod class; initialising it registers the cog entity type.
package com.talhanation.smallships;

import com.talhanation.smallships.world.entity.ship.CogEntity;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;

public final class SmallShips {
    public static final String MOD_ID = "smallships";
    public static final EntityType<CogEntity> COG = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "cog"), new EntityType<>(CogEntity::new, new EntityDimensions(3.5F, 1.25F, 1.0F)));
}
