// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.animal.Wolf (plain, written from the mod's calls).
package net.minecraft.world.entity.animal;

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

public class Wolf extends TamableAnimal {
    private static final EntityDataAccessor<Integer> DATA_COLLAR_COLOR = SynchedEntityData.defineId(Wolf.class, EntityDataSerializers.INT);

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_COLLAR_COLOR, DyeColor.RED.getId());
    }

    public DyeColor getCollarColor() {
        return DyeColor.byId(entityData.get(DATA_COLLAR_COLOR));
    }

    public void setCollarColor(DyeColor color) {
        entityData.set(DATA_COLLAR_COLOR, color.getId());
    }

    /**
     * Only the collar colour is saved here; Minecraft also calls super, which saves owner and
     * sitting data, and saves the wolf's variant.
     */
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putByte("CollarColor", (byte) getCollarColor().getId());
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("CollarColor")) {
            setCollarColor(DyeColor.byId(tag.getByte("CollarColor")));
        }
    }

    /**
     * Handles only collar dyeing by the owner; Minecraft's wolf also handles feeding, taming,
     * sitting and armor here.
     */
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isTame() && isOwnedBy(player) && stack.getItem() instanceof DyeItem dye && dye.getDyeColor() != getCollarColor()) {
            setCollarColor(dye.getDyeColor());
            stack.consume(1, player);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
