// Stand-in for Minecraft 1.21.1: net.minecraft.client.model.PlayerModel (plain, written from the mod's calls).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * Has no jacket, sleeve or trouser layers, which Minecraft's player model adds.
     */
    public PlayerModel(ModelPart root) {
        super(root);
    }
}
