// Stand-in for Minecraft 1.21.1: net.minecraft.world.entity.player.Player (plain, written from the mod's calls).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final List<Component> messages = new ArrayList<>();
    public final Map<Stat<?>, Integer> stats = new HashMap<>();
    public float foodExhaustion;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    @Override
    public void tick() {
        super.tick();
        inventory.tick();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public double blockInteractionRange() {
        return abilities.instabuild ? 5.0 : 4.5;
    }

    public double entityInteractionRange() {
        return abilities.instabuild ? 5.0 : 3.0;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case BODY -> {
            }
            default -> inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }

    /**
     * Only records the message; Minecraft shows it in chat or on the action bar.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    /**
     * Always adds; Minecraft ignores exhaustion for invulnerable players and on the client.
     */
    public void causeFoodExhaustion(float exhaustion) {
        foodExhaustion += exhaustion;
    }

    public void awardStat(Stat<?> stat) {
        stats.merge(stat, 1, Integer::sum);
    }

    /**
     * Throws along the look vector with no spread, pickup delay or thrower; Minecraft sets all
     * three.
     */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        Vec3 eye = getEyePosition();
        ItemEntity entity = new ItemEntity(level(), eye.x, eye.y - 0.3, eye.z, stack);
        entity.setDeltaMovement(getViewVector(1.0F).scale(0.3));
        level().addFreshEntity(entity);
        return entity;
    }
}
