/*
 * The Painter's Color Guide is crafted, its tooltip is read, and its screen is driven on the
 * client: draw, click where a text was drawn, type a search, click a result and read the mixing
 * steps. Screen output comes back as drawn lines of the form "text <text> x y ..." and "item <n>
 * <id> ...", which textAt and the filters below parse.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/**
 * J18: the Painter's Color Guide is crafted from a book and three dyes, tells its use in the tooltip and opens the guide screen.
 */
class ColorGuideTest {
    // Where the screen drew the text: the x and y of its "text <text> x y #colour" line.
    private static int[] textAt(List<String> drawn, String text) {
        // orElseThrow fails the test when the text was not drawn. The trailing space in the prefix
        // keeps a longer word that merely starts with the text from matching.
        String line = drawn.stream().filter(l -> l.startsWith("text " + text + " ")).findFirst().orElseThrow();
        String[] parts = line.substring(("text " + text + " ").length()).split(" ");
        // The first two words after the text are x and y; the colour after them is ignored.
        return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

    private static void click(Game game, int[] at) {
        // Button 0 at the drawn text's own position.
        game.mc.screen.mouseClicked(at[0], at[1], 0);
    }

    @Test
    void craftedGuideOpensOnUseAndShowsTheStepsOfASearchedColour() {
        Game game = new Game();
        // Red dye, a book, yellow dye and blue dye: one book and three different colours.
        ItemStack guide = game.craft(new ItemStack(Items.RED_DYE), new ItemStack(Items.BOOK), new ItemStack(Items.YELLOW_DYE), new ItemStack(Items.BLUE_DYE));
        assertSame(FenveDor.PAINTERS_COLOR_GUIDE.get(), guide.getItem());
        List<Component> tooltip = new ArrayList<>();
        // The context and the flag are passed as null, so the tooltip must build without them.
        guide.getItem().appendHoverText(guide, null, tooltip, null);
        assertEquals(List.of("Use to open the color guide.", "Search any named paint color.", "Each color lists the dyes that mix it.",
                "Mix dyes in a paint palette well or a water cauldron.", "Bone meal on a well makes mixed pigment."), tooltip.stream().map(Component::getString).toList());

        ServerPlayer player = game.join(120.5, 64, 120.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, guide);
        // Using the guide in hand opens a screen on the client.
        game.useKey();
        assertNotNull(game.mc.screen);
        List<String> home = game.drawScreen(0, 0);
        assertTrue(home.stream().anyMatch(l -> l.startsWith("text Red ")));
        click(game, textAt(home, "Search colors"));
        game.type("wine");
        List<String> search = game.drawScreen(0, 0);
        assertTrue(search.stream().anyMatch(l -> l.startsWith("text Search Results ")));
        // The result drawn as Wine opens the colour with id deep_vivid_red.
        click(game, textAt(search, "Wine"));
        List<String> steps = game.drawScreen(0, 0);
        NamedPaintColor wine = NamedPaintColor.byId("deep_vivid_red");
        assertTrue(steps.stream().anyMatch(l -> l.startsWith("text Mix these dyes in order:")));
        // The "item 1 <id>" lines list the recipe's dyes in order; split()[2] picks out the item
        // id.
        List<DyeColor> recipe = NamedPaintColor.recipeFor(wine);
        assertEquals(recipe.stream().map(dye -> "minecraft:" + dye.getName() + "_dye").toList(),
                steps.stream().filter(l -> l.startsWith("item 1 minecraft:")).map(l -> l.split(" ")[2]).toList());
        NamedPaintColor mixed = null;
        // Mixing the recipe's dyes in order, starting from null, must give the searched colour
        // back.
        for (DyeColor dye : recipe) {
            mixed = NamedPaintColor.mix(mixed, dye.getTextureDiffuseColor());
        }
        assertEquals(wine, mixed);
    }

    @Test
    void recipeWantsOneBookAndThreeDifferentColoursWherePigmentsCountApart() {
        Game game = new Game();
        ItemStack book = new ItemStack(Items.BOOK);
        ItemStack red = new ItemStack(Items.RED_DYE);
        // A red mixed pigment counts apart from red dye, so book, red dye, red pigment and blue
        // dye craft the guide.
        ItemStack redPigment = MixedPigmentItem.createStack(NamedPaintColor.byId("red"));
        assertSame(FenveDor.PAINTERS_COLOR_GUIDE.get(), game.craft(book, red, redPigment, new ItemStack(Items.BLUE_DYE)).getItem());
        // A repeated dye, two books, or only two colours each give an empty result.
        assertTrue(game.craft(book, red, red.copy(), redPigment).isEmpty(), "a dye twice");
        assertTrue(game.craft(book, book.copy(), red, redPigment).isEmpty(), "two books");
        assertTrue(game.craft(book, red, redPigment, ItemStack.EMPTY).isEmpty(), "two dyes");
    }
}
