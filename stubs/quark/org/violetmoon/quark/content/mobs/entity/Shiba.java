// Stand-in for Quark (org.violetmoon.quark): content.mobs.entity.Shiba (plain: a tamable dog whose owner dyes its collar, kept as a dye id).
package org.violetmoon.quark.content.mobs.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Shiba extends TamableAnimal {
    private static final EntityDataAccessor<Integer> COLLAR_COLOR = SynchedEntityData.defineId(Shiba.class, EntityDataSerializers.INT);

    public Shiba(EntityType<? extends Shiba> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(COLLAR_COLOR, DyeColor.RED.getId());
    }

    public DyeColor getCollarColor() {
        return DyeColor.byId(entityData.get(COLLAR_COLOR));
    }

    /**
     * Unlike Quark's Shiba, this stub does not call super, so TamableAnimal's owner and sitting
     * state are neither written nor read back; only the collar colour persists.
     */
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("CollarColor", entityData.get(COLLAR_COLOR));
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("CollarColor")) {
            entityData.set(COLLAR_COLOR, tag.getInt("CollarColor"));
        }
    }

    /**
     * Only collar dyeing answers a hand here, and super is never called, so a player cannot tame a
     * Shiba or order it to sit through this stub as they can with Quark's Shiba.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isTame() && isOwnedBy(player) && stack.getItem() instanceof DyeItem dye && dye.getDyeColor() != getCollarColor()) {
            entityData.set(COLLAR_COLOR, dye.getDyeColor().getId());
            stack.consume(1, player);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
