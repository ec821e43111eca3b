/*
 * Identifies one painted armour face by entity id, equipment slot, face and panel.
 */
package com.fenvedor;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.EquipmentSlot;

public record ArmorPaintFaceKey(int entityId, EquipmentSlot slot, Direction face, int panelId) {
}
