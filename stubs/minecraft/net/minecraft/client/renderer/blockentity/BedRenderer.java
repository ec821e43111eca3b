// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.blockentity.BedRenderer (mixin target only; nothing constructs it here).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BedBlockEntity;

public abstract class BedRenderer implements BlockEntityRenderer<BedBlockEntity> {
}
