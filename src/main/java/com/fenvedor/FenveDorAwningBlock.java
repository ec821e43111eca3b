/*
 * An awning from the supplementaries library whose pick-block result is the supplementaries awning
 * item of the same dye, rather than an item of its own.
 */
package com.fenvedor;

import net.mehvahdjukaar.supplementaries.common.block.blocks.AwningBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class FenveDorAwningBlock extends AwningBlock {
    public FenveDorAwningBlock(DyeColor color, BlockBehaviour.Properties properties) {
        super(color, properties);
    }

    /**
     * Looks up supplementaries:awning_<color>; for example, a RED block picks awning_red. If no
     * such item is registered, the pick yields an empty stack.
     */
    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("supplementaries",
                "awning_" + getColor().getName());
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }
}
