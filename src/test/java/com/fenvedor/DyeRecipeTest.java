/*
 * Drives the mod's dye recipes through Game.craft, which takes grid stacks in slot order and
 * returns the crafted stack, or an empty stack when nothing matches. The first test checks what
 * matching grids produce: item id, count, display name and stored dye data. The second checks that
 * grids with an extra, foreign or mixed ingredient produce nothing. The grid helpers work
 * together. stacks turns items into stacks and swaps in a ZAFFRE pigment stack for the
 * mixed-pigment item. ring builds on stacks to put that pigment in the centre of eight copies of
 * one item, and bedShape lays three wool over three planks.
 */
package com.fenvedor;

import static com.fenvedor.ObjectDyeTest.ZAFFRE;
import static com.fenvedor.ObjectDyeTest.id;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/**
 * J25: the object, batch and bed dye recipes match in a crafting grid and assemble the nearest variant; then the
 * exact shapes they accept.
 */
class DyeRecipeTest {
    /**
     * A shared empty stack that fills unused slots, so each grid reads by position.
     */
    private static final ItemStack E = ItemStack.EMPTY;

    @Test
    void dyeRecipesAssembleTheNearestVariantsInAGrid() {
        Game game = new Game();
        // Wool plus one pigment gives the mod's wool variant nearest the pigment colour. The
        // result is named after the pigment and keeps the pigment colour as object data.
        ItemStack wool = game.craft(new ItemStack(Items.WHITE_WOOL), pigment(), E, E);
        assertEquals("fenvedor:dark_blue_wool", id(wool.getItem()));
        assertEquals("Zaffre Wool", wool.getHoverName().getString());
        assertEquals(ZAFFRE, CustomDyeObjectData.read(wool));
        // Leather armour does not switch to a variant. It gets a dyed-colour component whose rgb
        // must equal the asserted value for ZAFFRE.
        ItemStack helmet = game.craft(E, new ItemStack(Items.LEATHER_HELMET), pigment(), E);
        assertEquals(0x0014A8, helmet.get(DataComponents.DYED_COLOR).rgb());
        // Batches: a ring of eight around the pigment, or four sand and four gravel anywhere, give eight.
        assertStack(8, "fenvedor:dark_blue_stained_glass", game.craft(ring(Items.GLASS)));
        // The ring layout works with more than one base block. Both glass and terracotta give
        // eight of their own variant.
        assertStack(8, "fenvedor:dark_blue_terracotta", game.craft(ring(Items.TERRACOTTA)));
        // Red sand counts among the four sand here, so the sand blocks do not all need to be the
        // same kind.
        assertStack(8, "fenvedor:dark_blue_concrete_powder", game.craft(stacks(Items.SAND, Items.GRAVEL, Items.RED_SAND, Items.GRAVEL,
                pigment().getItem(), Items.GRAVEL, Items.SAND, Items.GRAVEL, Items.SAND)));
        // Beds: three variant wool over planks, or a bed and a pigment.
        ItemStack bed = game.craft(bedShape("dark_blue_wool", "dark_blue_wool", "dark_blue_wool", false));
        // A bed made from variant wool takes the variant's own name. A bed dyed with the pigment
        // below takes the pigment's name and stores its colour.
        assertStack(1, "fenvedor:dark_blue_bed", bed);
        assertEquals("French Ultramarine Bed", bed.getHoverName().getString());
        ItemStack dyedBed = game.craft(new ItemStack(Items.RED_BED), E, E, pigment());
        assertStack(1, "fenvedor:dark_blue_bed", dyedBed);
        assertEquals("Zaffre Bed", dyedBed.getHoverName().getString());
        assertEquals(ZAFFRE, CustomDyeObjectData.read(dyedBed));
    }

    @Test
    void dyeRecipesRejectExtraOrMixedIngredients() {
        Game game = new Game();
        // A second pigment, an unrelated item or vanilla blue dye each stops the object-dye recipe
        // from matching.
        assertTrue(game.craft(new ItemStack(Items.WHITE_WOOL), pigment(), pigment(), E).isEmpty());
        assertTrue(game.craft(new ItemStack(Items.WHITE_WOOL), pigment(), new ItemStack(Items.PAPER), E).isEmpty());
        assertTrue(game.craft(new ItemStack(Items.WHITE_WOOL), new ItemStack(Items.BLUE_DYE), E, E).isEmpty());
        // Dyeing a bed also allows exactly one pigment.
        assertTrue(game.craft(new ItemStack(Items.RED_BED), pigment(), pigment(), E).isEmpty());
        ItemStack[] mixedRing = ring(Items.GLASS);
        // Index 8 is the last ring slot, so this makes one ring of mixed glass and terracotta.
        mixedRing[8] = new ItemStack(Items.TERRACOTTA);
        assertTrue(game.craft(mixedRing).isEmpty());
        // Five sand and three gravel do not match, so the batch needs exactly four of each and not
        // just any eight.
        assertTrue(game.craft(stacks(Items.SAND, Items.SAND, Items.SAND, Items.SAND, pigment().getItem(), Items.SAND, Items.GRAVEL,
                Items.GRAVEL, Items.GRAVEL)).isEmpty());
        // Bed crafting wants one colour of this mod's wool, in either pair of rows.
        assertTrue(game.craft(bedShape("dark_blue_wool", "light_red_wool", "dark_blue_wool", false)).isEmpty());
        // The same shape moved up one row (top is true) still gives a bed, showing that either
        // pair of rows works.
        assertStack(1, "fenvedor:light_red_bed", game.craft(bedShape("light_red_wool", "light_red_wool", "light_red_wool", true)));
        ItemStack[] vanillaWool = bedShape("dark_blue_wool", "dark_blue_wool", "dark_blue_wool", false);
        // In the lower layout, slots 3 to 5 hold the wool row. Swapping all three for vanilla
        // white wool must not match.
        vanillaWool[3] = new ItemStack(Items.WHITE_WOOL);
        vanillaWool[4] = new ItemStack(Items.WHITE_WOOL);
        vanillaWool[5] = new ItemStack(Items.WHITE_WOOL);
        assertTrue(game.craft(vanillaWool).isEmpty());
    }

    private static ItemStack pigment() {
        return MixedPigmentItem.createStack(ZAFFRE);
    }

    private static void assertStack(int count, String item, ItemStack stack) {
        assertEquals(item, id(stack.getItem()));
        assertEquals(count, stack.getCount());
    }

    private static ItemStack[] stacks(Item... items) {
        ItemStack[] grid = new ItemStack[items.length];
        for (int slot = 0; slot < items.length; slot++) {
            // The slot is compared against the registered pigment item by identity. A match goes
            // to pigment(), so that slot carries ZAFFRE data instead of being a bare stack of the
            // item.
            grid[slot] = items[slot] == FenveDor.MIXED_PIGMENT.get() ? pigment() : new ItemStack(items[slot]);
        }
        return grid;
    }

    private static ItemStack[] ring(Item item) {
        // The pigment is at index 4, which is the centre of a 3x3 grid read row by row.
        return stacks(item, item, item, item, FenveDor.MIXED_PIGMENT.get(), item, item, item, item);
    }

    // Three wool over three oak planks in a 3x3 grid, in the lower two rows or the upper two.
    private static ItemStack[] bedShape(String left, String middle, String right, boolean top) {
        Item planks = Blocks.OAK_PLANKS.asItem();
        ItemStack[] grid = {E, E, E, wool(left), wool(middle), wool(right), new ItemStack(planks), new ItemStack(planks), new ItemStack(planks)};
        if (top) {
            // Copies indices 3 to 8 onto 0 to 5, moving the wool row to the top and the planks to
            // the middle. arraycopy copes with the overlapping ranges, and the old bottom row is
            // then cleared.
            System.arraycopy(grid, 3, grid, 0, 6);
            grid[6] = grid[7] = grid[8] = E;
        }
        return grid;
    }

    private static ItemStack wool(String id) {
        // Looks up the wool variant by its path in the mod's namespace.
        return new ItemStack(BuiltInRegistries.ITEM.get(FenveDor.id(id)));
    }
}
