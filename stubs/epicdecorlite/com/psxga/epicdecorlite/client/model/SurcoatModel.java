// Stand-in for EpicDecorLite (com.psxga.epicdecorlite): client.model.SurcoatModel, a humanoid model (plain, written from the mod's calls).
package com.psxga.epicdecorlite.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class SurcoatModel<T extends LivingEntity> extends HumanoidModel<T> {
    public SurcoatModel(ModelPart root) {
        super(root);
    }
}
