// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.blockentity.BedRenderer (plain, written from the mod's calls).
package net.minecraft.client.renderer.blockentity;

public class BedRenderer implements net.minecraft.client.renderer.blockentity.BlockEntityRenderer<net.minecraft.world.level.block.entity.BedBlockEntity> {
}
