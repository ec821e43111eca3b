/*
 * Adds three injections at the return of an item stack's hover name that replace the default name
 * with colour-based names for custom-dyed beds, banners, and decor or compatibility variants. Each
 * injection leaves the name alone when the stack carries a custom name. Each one works only from
 * the stack and its own checks.
 */
package com.fenvedor.mixin;

import com.fenvedor.CompatVariantBlocks;
import com.fenvedor.CustomBannerColorData;
import com.fenvedor.CustomDyeObjectData;
import com.fenvedor.DecorVariantItem;
import com.fenvedor.NamedPaintColor;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemStack.class, remap = false)
public abstract class ItemStackMixin {
   @Inject(
           method = "getHoverName",
           at = @At("RETURN"),
           cancellable = true
   )
   private void fenvedor$customDyedBedName(CallbackInfoReturnable<Component> cir) {
       ItemStack stack = (ItemStack)(Object)this;
        // Beds are renamed only when their custom dye colour can be read.
        if (!stack.is(ItemTags.BEDS) || stack.has(DataComponents.CUSTOM_NAME)) return;
        NamedPaintColor color = CustomDyeObjectData.readBedItemColor(stack);
        if (color != null) cir.setReturnValue(CustomDyeObjectData.bedName(color));
    }

    @Inject(
            method = "getHoverName",
            at = @At("RETURN"),
            cancellable = true
    )
    private void fenvedor$customDyedBannerName(CallbackInfoReturnable<Component> cir) {
        ItemStack stack = (ItemStack)(Object)this;
        if (!stack.is(ItemTags.BANNERS) || stack.has(DataComponents.CUSTOM_NAME)) return;
        NamedPaintColor color = CustomBannerColorData.readBaseColor(stack);
        // Builds a plain literal made of the colour name followed by " Banner", not a translatable
        // component.
        if (color != null) cir.setReturnValue(Component.literal(color.name() + " Banner"));
    }

    @Inject(
            method = "getHoverName",
            at = @At("RETURN"),
            cancellable = true
    )
    private void fenvedor$customDyedVariantName(CallbackInfoReturnable<Component> cir) {
        ItemStack stack = (ItemStack)(Object)this;
        if (stack.has(DataComponents.CUSTOM_NAME)) return;
        // Decor variant items always get a name here: the colour-based object name when dye data
        // exists, otherwise the variant's own display name.
        if (stack.getItem() instanceof DecorVariantItem decor) {
            NamedPaintColor color = CustomDyeObjectData.read(stack);
            cir.setReturnValue(color == null
                    ? Component.literal(decor.variantDisplayName())
                    : CustomDyeObjectData.objectName(color, stack));
            return;
        }
        NamedPaintColor color = CustomDyeObjectData.read(stack);
        if (color == null) return;
        // The first family that reports a decor dye colour names the stack as colour name plus
        // family display name, and that ends the search.
        for (CompatVariantBlocks.Family family : CompatVariantBlocks.Family.values()) {
            if (CompatVariantBlocks.decorDyeColor(stack, family) != null) {
                cir.setReturnValue(Component.literal(color.name() + " " + family.displayName()));
                return;
            }
        }
        // A stack matching no family is renamed only if it counts as a portable dyeable item.
        if (CustomDyeObjectData.isPortableDyeableItem(stack)) {
            cir.setReturnValue(CustomDyeObjectData.objectName(color, stack));
        }
    }
}
