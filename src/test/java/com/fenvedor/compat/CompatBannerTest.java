/*
 * Checks that banners drawn by other mods' renderers show a pigment's colour and a Banner Design,
 * and that a hanging sign's paint is drawn at its board. Each banner test places a banner, dresses
 * it with a mixed pigment and then a design item, and renders one frame with game.frame(), which
 * maps each render type to its vertices. coloured picks the vertices with the pigment's exact
 * ARGB, and assertDesignOn requires a banner-design texture whose vertex centre lies within 0.1
 * block of theirs. Each test makes its own Game, and the scenes are spread along x so they do not
 * meet.
 */
package com.fenvedor.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.BannerDesignData;
import com.fenvedor.BannerDesignRegistry;
import com.fenvedor.ClientBannerColorStore;
import com.fenvedor.ClientBannerDesignStore;
import com.fenvedor.MixedPigmentItem;
import com.fenvedor.NamedPaintColor;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.psxga.epicdecorlite.EpicDecorLite;
import host.Game;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J37: the banner renderers of Field, EpicDecorLite and Amendments draw a banner's pigment colour and Banner Design on
 * the flag, and an Amendments hanging sign's paint is drawn on its board.
 */
class CompatBannerTest {
    /**
     * nearest picks the closest named colour to this ARGB, so TEAL.argb() may differ from the
     * literal; the tests always compare against TEAL.argb().
     */
    private static final NamedPaintColor TEAL = NamedPaintColor.nearest(0xFF3AB09E);
    private static final NamedPaintColor ZAFFRE = NamedPaintColor.byId("extra_zaffre");

    @Test
    void ceilingBannerTakesColourAndDesign() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 64, -3);
        BlockPos banner = new BlockPos(0, 65, 0);
        game.level.setBlock(banner, block("amendments", "ceiling_banner_white").defaultBlockState(), Block.UPDATE_ALL);
        int[] design = dress(game, player, banner, TEAL);
        // The client stores hold the base colour and the whole design array sent from the server.
        assertEquals(TEAL.argb(), ClientBannerColorStore.get(banner).baseArgb());
        assertArrayEquals(design, ClientBannerDesignStore.get(banner));
        // the ceiling banner renderer draws the flag in the pigment's colour, the design on it
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        // If this render type draws nothing, coloured yields an empty list and assertDesignOn
        // fails with its cloth message.
        assertDesignOn(frame, coloured(frame.get(RenderType.entitySolid(Sheets.BANNER_SHEET)), TEAL.argb()));
    }

    @Test
    void fieldHangingAndWallHangingBannersDrawTheirColourAndDesignOnTheFlag() {
        Game game = new Game();
        ServerPlayer player = game.join(10.5, 64, -3);
        BlockPos hanging = new BlockPos(10, 66, 0);
        BlockPos wall = new BlockPos(13, 66, 0);
        game.level.setBlock(hanging, block("field", "white_hanging_banner").defaultBlockState(), Block.UPDATE_ALL);
        game.level.setBlock(wall, block("field", "white_wall_hanging_banner").defaultBlockState(), Block.UPDATE_ALL);
        dress(game, player, hanging, TEAL);
        // Two different colours let both flags be told apart by colour inside the one render type
        // list they share.
        dress(game, player, wall, ZAFFRE);
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        List<BufferBuilder.Vertex> flags = frame.get(RenderType.entityNoOutline(Sheets.BANNER_SHEET));
        assertDesignOn(frame, coloured(flags, TEAL.argb()));
        assertDesignOn(frame, coloured(flags, ZAFFRE.argb()));
    }

    @Test
    void epicDecorLiteSurcoatDrawsTheChestBannersColourAndDesign() {
        Game game = new Game();
        ServerPlayer player = game.join(20.5, 64, -3);
        BlockPos pos = new BlockPos(20, 65, -1);
        game.level.setBlock(pos, Blocks.WHITE_BANNER.defaultBlockState(), Block.UPDATE_ALL);
        dress(game, player, pos, TEAL);
        // Breaking the dressed banner drops it as an item, and the first item entity inside the
        // block's box is taken to be that banner.
        game.breakBlock(player, pos);
        ItemStack banner = ((ItemEntity) game.level.getEntities(null, new AABB(pos), e -> e instanceof ItemEntity).get(0)).getItem();
        ArmorStand stand = game.spawn(new ArmorStand(EntityType.ARMOR_STAND, game.level));
        // A yaw of 180 turns the stand toward negative z, toward the player standing at z -3.
        stand.moveTo(20.5, 64, 0.5, 180, 0);
        stand.setItemSlot(EquipmentSlot.CHEST, banner);
        // The look point, 1.1 blocks above the stand's feet, is about the height of the chest
        // slot.
        game.lookAt(player, stand.position().add(0, 1.1, 0));
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        // The surcoat's base texture is identified through EpicDecorLite.id, and the cloth is
        // looked for in that render type.
        RenderType surcoat = RenderType.entityCutoutNoCull(EpicDecorLite.id("textures/models/armor/surcoat/base.png"));
        assertDesignOn(frame, coloured(frame.get(surcoat), TEAL.argb()));
    }

    @Test
    void amendmentsHangingSignPaintIsDrawnOnTheBoard() {
        Game game = new Game();
        BlockPos sign = new BlockPos(30, 65, 0);
        // The sign is placed before the player joins, so it already exists when the player arrives
        // at z 3.5, facing its south front.
        game.level.setBlock(sign, Blocks.OAK_HANGING_SIGN.defaultBlockState(), Block.UPDATE_ALL);
        ServerPlayer player = game.join(30.5, 64, 3.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BRUSH));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RED_DYE));
        Vec3 board = new Vec3(30.5, 65.625, 0.5625); // the middle of the board's front, facing south
        game.lookAt(player, board);
        game.useKey();
        // drawn with the board model (the world pass draws signs in another render type), at the board's front
        List<BufferBuilder.Vertex> paint = game.frame().entrySet().stream()
                .filter(e -> e.getKey().toString().startsWith("entity_translucent[") && e.getKey().texture().getPath().startsWith("dynamic/fenvedor_paint"))
                .flatMap(e -> e.getValue().stream()).toList();
        assertFalse(paint.isEmpty());
        // This treats vertex positions as relative to the camera, so the centre's length is its
        // distance from the eye. Matching the eye-to-board distance within 0.05 puts the paint at
        // the board's front.
        assertEquals(player.getEyePosition().distanceTo(board), centre(paint).length(), 0.05);
    }

    // The player gives the banner a pigment colour and a Banner Design, as J22 and J21 do; the design is returned.
    private static int[] dress(Game game, ServerPlayer player, BlockPos banner, NamedPaintColor colour) {
        // The pigment click comes first and the design click second, both on the north face.
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(colour));
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(banner, Direction.NORTH));
        int[] design = new int[BannerDesignData.PIXEL_COUNT];
        // Every pixel of the design is one opaque colour; the same array is returned so callers
        // can compare it with the client store.
        Arrays.fill(design, 0xFFC02020);
        ItemStack designItem = new ItemStack(BannerDesignRegistry.bannerDesignItem());
        BannerDesignData.write(designItem, design);
        player.setItemInHand(InteractionHand.MAIN_HAND, designItem);
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(banner, Direction.NORTH));
        return design;
    }

    // The cloth drawn in the colour is there, and a Banner Design texture is drawn over it (centres within 0.1 block).
    private static void assertDesignOn(Map<RenderType, List<BufferBuilder.Vertex>> frame, List<BufferBuilder.Vertex> cloth) {
        assertFalse(cloth.isEmpty(), "the cloth in the pigment's colour");
        Vec3 centre = centre(cloth);
        // Some render types have no texture, so that is checked before reading its path.
        assertTrue(frame.entrySet().stream().anyMatch(e -> e.getKey().texture() != null
                && e.getKey().texture().getPath().startsWith("dynamic/fenvedor_banner_design") && centre(e.getValue()).distanceTo(centre) < 0.1));
    }

    private static List<BufferBuilder.Vertex> coloured(List<BufferBuilder.Vertex> vertices, int argb) {
        // Colours are matched as exact packed ints, and a missing render type (null) reads as no
        // cloth.
        return vertices == null ? List.of() : vertices.stream().filter(v -> v.color == argb).toList();
    }

    private static Vec3 centre(List<BufferBuilder.Vertex> vertices) {
        // Each axis is averaged on its own; an empty list makes orElseThrow throw
        // NoSuchElementException.
        return new Vec3(vertices.stream().mapToDouble(v -> v.x).average().orElseThrow(), vertices.stream().mapToDouble(v -> v.y).average().orElseThrow(),
                vertices.stream().mapToDouble(v -> v.z).average().orElseThrow());
    }

    private static Block block(String namespace, String path) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(namespace, path));
    }
}
