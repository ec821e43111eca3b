package com.fenvedor;

import static com.fenvedor.ObjectDyeTest.ZAFFRE;
import static com.fenvedor.ObjectDyeTest.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import host.Loader;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * J27: decor variant items know their family and shade, dye into the nearest shade under the exact colour's name,
 * and carry the paint their placed block takes.
 */
class DecorVariantTest {
    @Test
    void decorVariantItemsCarryFamilyColourAndName() {
        Game game = new Game();
        DecorVariantItem plain = (DecorVariantItem) BuiltInRegistries.ITEM.get(FenveDor.id("light_red_sail"));
        // The plain sail is shown in the mod's main creative tab.
        assertTrue(Loader.TABS.get(ResourceKey.create(Registries.CREATIVE_MODE_TAB, FenveDor.id("main"))).getParentEntries().stream()
                .anyMatch(stack -> stack.getItem() == plain));
        ServerPlayer player = game.join(0.5, 1, 0.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(ZAFFRE));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(plain));
        // Using pigment in the main hand dyes the off-hand item.
        game.useItem(player, InteractionHand.MAIN_HAND);
        ItemStack sail = player.getOffhandItem();
        // Zaffre maps to the nearest shade item, dark blue, while the stack keeps the exact colour
        // and its name.
        assertEquals("fenvedor:dark_blue_sail", id(sail.getItem()));
        assertEquals(DecorDyeColor.DARK_BLUE, ((DecorVariantItem) sail.getItem()).color());
        assertEquals(ZAFFRE, CustomDyeObjectData.read(sail));
        assertEquals("Zaffre Sail", sail.getHoverName().getString());
        // The name the hover-name mixin gives a dyed decor item, and the colour read back from a generated name.
        assertEquals("Zaffre Sail", CustomDyeObjectData.objectName(ZAFFRE, sail).getString());
        assertEquals(ZAFFRE, DecorVariantItems.generatedNameColor(sail));
    }

    @Test
    void eachFamilyCarriesThePaintItsBlockTakes() {
        // Only the registries are needed here, not a running game.
        Loader.load();
        // Buntings dye their top face at alpha 190, seats (as sails) their top face opaque, the rest all six faces.
        Object[][] families = {{"bunting", 1, 0xBE0014A8}, {"seat", 1, 0xFF0014A8}, {"stool", 6, 0xBE0014A8}};
        for (Object[] family : families) {
            // Each family is recoloured from its off-white item.
            ItemStack dyed = DecorVariantItems.recolor(new ItemStack(BuiltInRegistries.ITEM.get(FenveDor.id("off_white_" + family[0]))), ZAFFRE);
            assertEquals("fenvedor:dark_blue_" + family[0], id(dyed.getItem()));
            ListTag paint = PortableBlockPaintData.read(dyed);
            assertEquals(family[1], paint.size(), (String) family[0]);
            CompoundTag top = paint.getCompound(0);
            // The first pixel holds the alpha and colour the block takes.
            assertEquals(family[2], top.getIntArray("pixels")[0], (String) family[0]);
            // One-face families store the UP face; six-face families list DOWN, data value 0,
            // first.
            assertEquals(family[1].equals(1) ? Direction.UP.get3DDataValue() : 0, top.getByte("face"));
        }
    }
}
