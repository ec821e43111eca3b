/*
 * Lets a player who may build clear armour paint from an armour stand by using any wool item on
 * it. The handler runs at highest priority and cancels the interaction on both sides, so the click
 * goes no further. Only the server then wipes paint from the four armour slots and swings the arm,
 * and it plays a wool sound only if something was cleared.
 */
package com.fenvedor;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "fenvedor")
public final class ArmorPaintCleanupEvents {
	/**
	 * Only these four slots are checked; the stand's hand slots are never touched.
	 */
	private static final EquipmentSlot[] ARMOR_SLOTS = {
		EquipmentSlot.HEAD,
		EquipmentSlot.CHEST,
		EquipmentSlot.LEGS,
		EquipmentSlot.FEET
	};

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onArmorStandWoolUse(PlayerInteractEvent.EntityInteractSpecific event) {
		Player player = event.getEntity();
		if (!(event.getTarget() instanceof ArmorStand armorStand)) {
			return;
		}
		ItemStack stack = player.getItemInHand(event.getHand());
		// Both checks must pass before the event is cancelled, so non-wool items and players who
		// can't build interact normally.
		if (!stack.is(ItemTags.WOOL) || !player.mayBuild()) {
			return;
		}

		// Cancelling before the client-side return means both sides report SUCCESS and stop
		// further handling.
		event.setCanceled(true);
		event.setCancellationResult(InteractionResult.SUCCESS);
		if (event.getLevel().isClientSide()) {
			return;
		}

		boolean cleared = clearArmorPaint(armorStand);
		player.swing(event.getHand(), true);
		if (cleared) {
			event.getLevel().playSound(null, armorStand.blockPosition(), SoundEvents.WOOL_BREAK, SoundSource.PLAYERS, 0.7F, 1.25F);
		}
	}

	private static boolean clearArmorPaint(ArmorStand armorStand) {
		boolean changed = false;
		for (EquipmentSlot slot : ARMOR_SLOTS) {
			ItemStack equipped = armorStand.getItemBySlot(slot);
			if (ArmorPaintData.clear(equipped)) {
				// ArmorPaintData.clear edits the stack in place; writing a copy back through
				// setItemSlot makes the stand register the changed slot instead of relying on the
				// in-place edit alone.
				armorStand.setItemSlot(slot, equipped.copy());
				changed = true;
			}
		}
		return changed;
	}

	private ArmorPaintCleanupEvents() {
	}
}
