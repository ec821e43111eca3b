/*
 * Drives Supplementaries awnings, flags and rope buntings through the Game harness and checks
 * three places: what lands in the level, what lands in the client design store, and what the drawn
 * frame holds. Each test builds its own Game and joins a player a few blocks north of the work
 * area. It then sets or places blocks and acts through right clicks, item use, crafting or
 * breaking. The flag tests share a floor spot at (0, 63, 0), and every test reads colours by
 * collecting the distinct vertex colours of one frame.
 */
package com.fenvedor.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.BannerDesignData;
import com.fenvedor.BannerDesignRegistry;
import com.fenvedor.ClientBannerDesignStore;
import com.fenvedor.CustomBannerColorData;
import com.fenvedor.CustomDyeObjectData;
import com.fenvedor.FenveDor;
import com.fenvedor.FenveDorAwningBlock;
import com.fenvedor.MixedPigmentItem;
import com.fenvedor.NamedPaintColor;
import host.Game;
import java.util.Arrays;
import java.util.List;
import net.mehvahdjukaar.supplementaries.common.block.tiles.BuntingBlockTile;
import net.mehvahdjukaar.supplementaries.configs.ClientConfigs;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J35: Supplementaries awnings take pigment as the mod's painted awnings, flags take a Banner Design or a pigment's colour,
 * and rope buntings hang pigment-dyed buntings.
 */
class SupplementariesTest {
    /**
     * A blue pigment clicked on the awning must swap the block for the mod's own awning class. A
     * Banner Design item must then hand its exact pixel array to the client store at the flag's
     * position.
     */
    @Test
    void pigmentPaintsAnAwningAndAFlagTakesABannerDesign() {
        Game game = new Game();
        ServerPlayer player = game.join(1.5, 64, -4);
        BlockPos awning = new BlockPos(0, 64, 0);
        BlockPos flag = new BlockPos(3, 64, 0);
        game.level.setBlock(awning, block("awning_white").defaultBlockState(), Block.UPDATE_ALL);
        game.level.setBlock(flag, block("flag_white").defaultBlockState(), Block.UPDATE_ALL);

        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(NamedPaintColor.byId("blue")));
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(awning, Direction.NORTH));
        assertInstanceOf(FenveDorAwningBlock.class, game.level.getBlockState(awning).getBlock());

        int[] design = design();
        ItemStack designItem = new ItemStack(BannerDesignRegistry.bannerDesignItem());
        BannerDesignData.write(designItem, design);
        player.setItemInHand(InteractionHand.MAIN_HAND, designItem);
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(flag, Direction.NORTH));
        assertArrayEquals(design, ClientBannerDesignStore.get(flag));

        game.lookAt(player, Vec3.atCenterOf(awning));
        assertTrue(game.frame().keySet().stream().anyMatch(type -> type.toString().contains("compat/awning/layer/")));
    }

    /**
     * The design goes onto a plain white banner item, which is crafted with a white flag. The
     * result must keep the design through placement into the client store, drawing under a render
     * type named for banner designs, and the pick-block stack made by the block itself.
     */
    @Test
    void aFlagCraftedFromADesignedBannerKeepsTheDesignPlacedDrawnAndPicked() {
        Game game = new Game();
        ServerPlayer player = game.join(1.5, 64, -4);
        ItemStack banner = new ItemStack(Blocks.WHITE_BANNER);
        BannerDesignData.writeItemDesign(banner, design());
        ItemStack flag = game.craft(new ItemStack(block("flag_white")), banner, ItemStack.EMPTY, ItemStack.EMPTY);
        BlockPos pos = placeFlag(game, player, flag);
        assertArrayEquals(design(), ClientBannerDesignStore.get(pos));
        assertTrue(game.frame().keySet().stream().anyMatch(type -> type.toString().contains("fenvedor_banner_design")), "the design drawn on the flag");
        BlockState state = game.level.getBlockState(pos);
        assertArrayEquals(design(), BannerDesignData.readItemDesign(state.getBlock().getCloneItemStack(game.mc.level, pos, state)), "the picked flag");
    }

    @Test
    void aPigmentDyedFlagIsDrawnInThePigmentsColour() {
        Game game = new Game();
        ServerPlayer player = game.join(1.5, 64, -4);
        // The teal value is snapped to the closest named colour first, so the check below compares
        // against that colour's argb, not 0xFF3AB09E itself.
        NamedPaintColor teal = NamedPaintColor.nearest(0xFF3AB09E);
        // The flag as the banner-dye recipe makes it (a flag and pigment in the grid go to the object-dye recipe first).
        ItemStack flag = new ItemStack(block("flag_white"));
        CustomBannerColorData.writeBaseColor(flag, teal);
        placeFlag(game, player, flag);
        assertTrue(drawnColours(game).contains(teal.argb()));
    }

    /**
     * A plain item use with the pigment dyes the off-hand bunting; the hands are then swapped so
     * the dyed bunting is hung on the rope's north side.
     */
    @Test
    void aPigmentDyedBuntingOnARopeIsDrawnInItsColourAndDropsAsItWas() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 64, -3);
        BlockPos rope = new BlockPos(0, 65, 0);
        game.level.setBlock(rope, block("rope_buntings").defaultBlockState(), Block.UPDATE_ALL);
        NamedPaintColor zaffre = NamedPaintColor.byId("extra_zaffre");
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(zaffre));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(BuiltInRegistries.ITEM.get(FenveDor.id("off_white_bunting"))));
        game.useItem(player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, player.getOffhandItem());
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(rope, Direction.NORTH));
        // The tile keeps one bunting per horizontal side, indexed by the side's 2D value, which is
        // 2 for NORTH.
        ItemStack hung = ((BuntingBlockTile) game.level.getBlockEntity(rope)).getItem(Direction.NORTH.get2DDataValue());
        assertEquals("supplementaries:bunting_blue", BuiltInRegistries.ITEM.getKey(hung.getItem()).toString(), "the nearest dye's bunting hangs");

        game.lookAt(player, Vec3.atCenterOf(rope));
        // Setting the top byte to 0xFF makes the expected colour opaque whatever alpha bits
        // zaffre.argb() holds.
        int argb = 0xFF000000 | zaffre.argb();
        assertTrue(drawnColours(game).contains(argb), "swinging");
        // With animation off, the colour is checked again on the still drawing; the finally puts
        // the static config back so a failed assertion cannot leave it off for later tests.
        ClientConfigs.Blocks.BUNTING_ANIMATION.set(false);
        try {
            assertTrue(drawnColours(game).contains(argb), "baked still");
        } finally {
            ClientConfigs.Blocks.BUNTING_ANIMATION.set(true);
        }

        // A second right click on the same face takes the bunting down; exactly one item entity
        // must drop, and it must still read as zaffre.
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(rope, Direction.NORTH));
        List<ItemStack> drops = game.level.getEntities(null, new AABB(rope), e -> e instanceof ItemEntity).stream().map(e -> ((ItemEntity) e).getItem()).toList();
        assertEquals(1, drops.size());
        assertEquals("fenvedor:dark_blue_bunting", BuiltInRegistries.ITEM.getKey(drops.get(0).getItem()).toString(), "the bunting taken down");
        assertEquals(zaffre, CustomDyeObjectData.read(drops.get(0)));
        // Hung again, it drops as it was when the rope itself is broken.
        player.setItemInHand(InteractionHand.MAIN_HAND, drops.get(0).copy());
        // The earlier drop is discarded before rehanging, so the last check finds only items
        // dropped when the rope breaks.
        game.level.getEntities(null, new AABB(rope), e -> e instanceof ItemEntity).forEach(Entity::discard);
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(rope, Direction.NORTH));
        game.breakBlock(player, rope);
        assertTrue(game.level.getEntities(null, new AABB(rope), e -> e instanceof ItemEntity).stream().map(e -> ((ItemEntity) e).getItem())
                .anyMatch(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals("fenvedor:dark_blue_bunting")
                        && zaffre.equals(CustomDyeObjectData.read(stack))), "the bunting dropped with the rope");
    }

    /**
     * Fills the first 64 * 32 = 2048 entries with one opaque green and leaves any further entries
     * at 0; each call builds a new array, so tests compare designs by content.
     */
    private static int[] design() {
        int[] design = new int[BannerDesignData.PIXEL_COUNT];
        Arrays.fill(design, 0, 64 * 32, 0xFF20A040);
        return design;
    }

    // Places the flag on a plank floor and looks at it.
    private static BlockPos placeFlag(Game game, ServerPlayer player, ItemStack flag) {
        BlockPos floor = new BlockPos(0, 63, 0);
        game.level.setBlock(floor, Blocks.OAK_PLANKS.defaultBlockState(), Block.UPDATE_ALL);
        player.setItemInHand(InteractionHand.MAIN_HAND, flag);
        // Placing against the floor's top face puts the flag at (0, 64, 0), the position returned
        // and then read by callers.
        game.placeBlock(player, floor, Direction.UP);
        game.lookAt(player, Vec3.atCenterOf(floor.above()));
        return floor.above();
    }

    private static List<Integer> drawnColours(Game game) {
        // Flattens the vertices of every render type in one frame and keeps each colour once, so a
        // test can ask whether a colour was drawn anywhere.
        return game.frame().values().stream().flatMap(List::stream).map(vertex -> vertex.color).distinct().toList();
    }

    private static Block block(String path) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("supplementaries", path));
    }
}
