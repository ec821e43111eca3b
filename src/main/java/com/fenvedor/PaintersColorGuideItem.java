/*
 * Item whose only added behavior is its tooltip: five translated lines, keys
 * tooltip.fenvedor.color_guide.1 to .5, appended in that order to the list the game passes,
 * whatever the stack, context or tooltip flag.
 */
package com.fenvedor;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class PaintersColorGuideItem extends Item
{
    public PaintersColorGuideItem(final Properties properties)
    {
        super(properties);
    }

    @Override
    public void appendHoverText(
            final ItemStack stack,
            final TooltipContext context,
            final List<Component> tooltipComponents,
            final TooltipFlag tooltipFlag)
    {
        tooltipComponents.add(Component.translatable("tooltip.fenvedor.color_guide.1"));
        tooltipComponents.add(Component.translatable("tooltip.fenvedor.color_guide.2"));
        tooltipComponents.add(Component.translatable("tooltip.fenvedor.color_guide.3"));
        tooltipComponents.add(Component.translatable("tooltip.fenvedor.color_guide.4"));
        tooltipComponents.add(Component.translatable("tooltip.fenvedor.color_guide.5"));
    }
}
