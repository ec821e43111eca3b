// Stand-in for Minecraft 1.21.1: net.minecraft.client.renderer.blockentity.SignRenderer (named in a mixin handler only; nothing constructs it here).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.SignBlockEntity;

public abstract class SignRenderer implements BlockEntityRenderer<SignBlockEntity> {
}
