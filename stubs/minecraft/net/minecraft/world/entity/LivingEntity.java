// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.LivingEntity (plain, written from the mod's calls).
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class LivingEntity extends Entity {
    private static final EntityDimensions SLEEPING_DIMENSIONS = new EntityDimensions(0.2F, 0.2F, 0.2F);
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private BlockPos sleepingPos;
    private int swingTime = -1;
    private float attackAnim;
    private float oAttackAnim;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int deathTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        float walked = (float) Math.sqrt(Math.pow(getX() - xo, 2) + Math.pow(getZ() - zo, 2));
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        yBodyRot = yHeadRot = getYRot();
        if (isUsingItem()) {
            useItem.getItem().onUseTick(level(), this, useItem, --useItemRemaining);
            if (useItemRemaining <= 0) {
                stopUsingItem();
            }
        }
        oAttackAnim = attackAnim;
        if (swingTime >= 0 && ++swingTime >= 6) {
            swingTime = -1;
        }
        attackAnim = Math.max(swingTime, 0) / 6.0F;
        walkAnimation.update(Math.min(walked * 4.0F, 1.0F), 0.4F);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public boolean hasInfiniteMaterials() {
        return false;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            usedItemHand = hand;
            useItemRemaining = stack.getItem().getUseDuration(stack, this);
        }
    }

    public void releaseUsingItem() {
        // Skips the item's releaseUsing callback, which Minecraft calls with the remaining use
        // ticks before stopping.
        stopUsingItem();
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swingTime = 0;
    }

    public float getAttackAnim(float partialTick) {
        float delta = attackAnim - oAttackAnim;
        return oAttackAnim + (delta < 0.0F ? delta + 1.0F : delta) * partialTick;
    }

    public boolean addEffect(MobEffectInstance effect, Entity source) {
        // Always stores the effect and returns true, replacing any instance of the same effect,
        // unlike Minecraft, which checks whether the entity can be affected and merges with an
        // existing instance.
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    public void startSleeping(BlockPos pos) {
        // Only records the bed and the pose, unlike Minecraft, which also moves the entity onto
        // the bed, marks the bed occupied and stops its movement.
        sleepingPos = pos;
        setPose(Pose.SLEEPING);
    }

    public void stopSleeping() {
        sleepingPos = null;
        setPose(Pose.STANDING);
    }

    public Direction getBedOrientation() {
        BlockState state = sleepingPos == null ? null : level().getBlockState(sleepingPos);
        return state != null && state.getBlock() instanceof BedBlock ? state.getValue(BedBlock.FACING) : null;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return pose == Pose.SLEEPING ? SLEEPING_DIMENSIONS : super.getDimensions(pose);
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public boolean isBaby() {
        return false;
    }

    public float getScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    public boolean isAutoSpinAttack() {
        return false;
    }
}
