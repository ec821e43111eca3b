/*
 * Checks what the client draws. Game.frame() gives a map from render type to drawn vertices, and
 * each test sets up paint in some way, then looks for its colour, texture or position in that map.
 * The cases are brush strokes, the brush outline, canvas and easel tiles, palette wells, the dye
 * bath, mobs, boats, armour, hand stains, banners, collars, bed and shulker variants, dyed held
 * items and shields. Helpers pull RGB sets, centres, spans, winding and atlas cells out of the
 * vertices. Item tint layers are checked too, as is the client paint and its textures being reset
 * on resource reload, logout and login.
 */
package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.client.FenveDorClient;
import com.mojang.blaze3d.vertex.BufferBuilder;
import host.Game;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/**
 * What the player sees: paint set up through the jobs reaches what a frame draws (J2, J7..J11, J15, J17, J19..J21, J25, J27),
 * and J31: resource reload, logout and login reset the client's paint and its textures.
 */
class RenderingTest {
    /**
     * Alpha is dropped so it compares with the RGB values the colours helper gathers.
     */
    private static final int RED = DyeColor.RED.getTextureDiffuseColor() & 0xFFFFFF;
    /**
     * The named colour nearest this teal rgb, used for the collar and the dyed wool.
     */
    private static final NamedPaintColor TEAL = NamedPaintColor.nearest(0xFF3AB09E);

    // A plank floor around (x, 63, 0); the client's player stands at (x, 64, 3) holding a brush and red dye.
    private static ServerPlayer start(Game game, int x) {
        // A 7x7 plank floor, three blocks out from (x, 63, 0) on each side.
        for (int dx = -3; dx <= 3; dx++) {
            for (int z = -3; z <= 3; z++) {
                game.level.setBlock(new BlockPos(x + dx, 63, z), Blocks.OAK_PLANKS.defaultBlockState(), 3);
            }
        }
        ServerPlayer player = game.join(x + 0.5, 64, 3.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BRUSH));
        // The off hand holds a stack of 64 red dyes for the brush to use.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.RED_DYE, 64));
        return player;
    }

    // The RGB colours drawn in render types of this name: vertex colours and the pixels of their dynamic textures.
    private static Set<Integer> colours(Map<RenderType, List<BufferBuilder.Vertex>> frame, String name) {
        Set<Integer> rgb = new HashSet<>();
        frame.forEach((type, vertices) -> {
            // The trailing '[' matches the type name exactly, so "entity_cutout" does not also
            // catch "entity_cutout_no_cull[...]".
            if (type.toString().startsWith(name + "[")) {
                vertices.forEach(vertex -> rgb.add(vertex.color & 0xFFFFFF));
                // Besides vertex colours, the pixels of the type's dynamic texture are added,
                // since uniform paint is drawn as white vertices over a texture.
                if (Minecraft.getInstance().getTextureManager().getTexture(type.texture()) instanceof DynamicTexture texture) {
                    // Uploaded texels are ABGR, so red and blue swap places. For example
                    // 0xFF1030A0 becomes 0xA03010.
                    Arrays.stream(texture.uploaded).forEach(abgr -> rgb.add((abgr & 0xFF) << 16 | abgr & 0xFF00 | abgr >> 16 & 0xFF));
                }
            }
        });
        return rgb;
    }

    // The centre of the vertices of this colour, relative to the camera.
    private static Vec3 centre(List<BufferBuilder.Vertex> vertices, int color) {
        // Only vertices with exactly this ARGB colour count. The average throws when there are
        // none, and because the positions are relative to the camera, its length is the distance
        // from the eye.
        List<BufferBuilder.Vertex> of = vertices.stream().filter(vertex -> vertex.color == color).toList();
        return new Vec3(of.stream().mapToDouble(v -> v.x).average().orElseThrow(), of.stream().mapToDouble(v -> v.y).average().orElseThrow(),
                of.stream().mapToDouble(v -> v.z).average().orElseThrow());
    }

    // True when every quad winds counter-clockwise seen from where its normal points, so none is culled from outside.
    private static boolean windsOutward(List<BufferBuilder.Vertex> vertices) {
        // Vertices are taken four at a time as quads, and only the first three of each quad are
        // used.
        for (int quad = 0; quad < vertices.size(); quad += 4) {
            BufferBuilder.Vertex a = vertices.get(quad), b = vertices.get(quad + 1), c = vertices.get(quad + 2);
            // The cross product (b - a) x (c - a) points out of the front of a counter-clockwise
            // quad.
            Vec3 front = new Vec3(b.x - a.x, b.y - a.y, b.z - a.z).cross(new Vec3(c.x - a.x, c.y - a.y, c.z - a.z));
            // A zero or negative dot with a's normal means the quad faces away from its normal.
            if (front.dot(new Vec3(a.nx, a.ny, a.nz)) <= 0) {
                return false;
            }
        }
        return true;
    }

    // The largest distance between two vertices of this colour.
    private static double span(List<BufferBuilder.Vertex> vertices, int color) {
        List<BufferBuilder.Vertex> of = vertices.stream().filter(vertex -> vertex.color == color).toList();
        // Compares every pair of vertices, and gives 0 when there are none. For the outline of one
        // pixel it is the diagonal, √2/64.
        return of.stream().mapToDouble(a -> of.stream().mapToDouble(b -> new Vec3(a.x - b.x, a.y - b.y, a.z - b.z).length()).max().orElse(0)).max().orElse(0);
    }

    private static void cycleBrushSize(Game game) {
        // Button 2 is pressed and then released, and the tick lets the client act on it.
        game.mouse(2, 1);
        game.mouse(2, 0);
        game.tick();
    }

    private static ResourceLocation paintTexture(Map<RenderType, List<BufferBuilder.Vertex>> frame) {
        // The default prefix finds the texture that block-face paint is drawn with.
        return paintTexture(frame, "dynamic/fenvedor_paint");
    }

    private static ResourceLocation paintTexture(Map<RenderType, List<BufferBuilder.Vertex>> frame, String prefix) {
        // Takes the first render type whose texture path starts with the prefix, and throws when
        // there is none.
        return frame.keySet().stream().map(RenderType::texture).filter(t -> t != null && t.getPath().startsWith(prefix)).findFirst().orElseThrow();
    }

    @Test
    void paintedBlockFaceIsDrawnInItsColour() {
        Game game = new Game();
        ServerPlayer player = start(game, 1000);
        BlockPos pos = new BlockPos(1000, 64, 0);
        game.level.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        // Before the stroke there is no red in the translucent layer, so the later assert proves
        // the stroke drew it.
        assertFalse(colours(game.frame(), "entity_translucent").contains(RED));
        game.lookAt(player, Game.hit(pos, Direction.SOUTH).getLocation());
        game.useKey();
        assertTrue(colours(game.frame(), "entity_translucent").contains(RED));
    }

    @Test
    void targetHighlightOutlinesTheBrushFootprint() {
        Game game = new Game();
        ServerPlayer player = start(game, 1200);
        // At most four presses, stopping as soon as the size reads 1. Four presses bring the size
        // through 3, 5 and the grid back to where it started.
        for (int press = 0; press < 4 && FenveDorClient.currentBrushSize() != 1; press++) {
            cycleBrushSize(game);
        }
        BlockPos pos = new BlockPos(1200, 64, 0);
        game.level.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        BlockHitResult hit = Game.hit(pos, Direction.SOUTH);
        game.lookAt(player, hit.getLocation());
        // The outline is drawn as lines; the asserts below tell its white and dark parts apart by
        // their ARGB values.
        List<BufferBuilder.Vertex> lines = game.frame().get(RenderType.lines());
        // a white ring round the aimed pixel on the face, one pixel (1/64 block) wide, in a dark one
        assertEquals(Math.sqrt(2) / 64, span(lines, 0xF2FFFFFF), 1.0E-4);
        // The ring's centre lies as far from the eye as the aimed point, within one pixel.
        assertEquals(player.getEyePosition().distanceTo(hit.getLocation()), centre(lines, 0xF2FFFFFF).length(), 1.0 / 64);
        // The dark outline is drawn wider than the white ring it surrounds.
        assertTrue(span(lines, 0xD8000000) > span(lines, 0xF2FFFFFF));
        cycleBrushSize(game);
        // One press brings the size to 3, so the diagonal becomes 3√2/64.
        assertEquals(3 * Math.sqrt(2) / 64, span(game.frame().get(RenderType.lines()), 0xF2FFFFFF), 1.0E-4);
        for (int i = 0; i < 3; i++) {
            cycleBrushSize(game); // on through 5 and the 16-grid back to 1: the size stays with the client all session
        }
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // With no brush in hand, nothing at all is drawn as lines for the outline.
        assertNull(game.frame().get(RenderType.lines()));
    }

    @Test
    void canvasPaintIsDrawnOnTheCanvasPanel() {
        Game game = new Game();
        ServerPlayer player = start(game, 1400);
        // A three-wide plank wall at z -1; its south face at z 0 holds the canvas.
        for (int x = 1399; x <= 1401; x++) {
            game.level.setBlock(new BlockPos(x, 64, -1), Blocks.OAK_PLANKS.defaultBlockState(), 3);
        }
        int[] pixels = new int[4096];
        // Every pixel is opaque red, so the single tile has one colour.
        Arrays.fill(pixels, 0xFF000000 | RED);
        // A one-by-one bundle facing south with a single tile.
        player.setItemInHand(InteractionHand.MAIN_HAND, CanvasBundleItem.createStack(new CanvasBundleItem.BundleData(1, 1, Direction.SOUTH,
                new CanvasBundleItem.TileData[] {new CanvasBundleItem.TileData(null, pixels)})));
        game.lookAt(player, new Vec3(1400.5, 64.5, 0.0));
        game.useKey();
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        // The slab itself is drawn in the cutout layer.
        assertTrue(frame.containsKey(RenderType.cutout()));
        assertTrue(colours(frame, "entity_translucent").contains(RED));
        // the canvas is a slab 1/16 thick against the wall, so its paint lies there rather than on the block's south face;
        // being of one colour, it is drawn through the shared uniform texture
        Vec3 panel = new Vec3(1400.5, 64.5, 0.0625);
        // -1 picks the white vertices that carry the uniform texture. Their centre must lie at the
        // panel point within 0.01 block.
        assertEquals(player.getEyePosition().distanceTo(panel), centre(frame.get(RenderType.entityTranslucent(paintTexture(frame, "dynamic/fenvedor_uniform_paint"))), -1).length(), 0.01);
        assertTrue(windsOutward(frame.get(RenderType.cutout())), "the slab's edge walls face out");
    }

    @Test
    void easelTilePaintIsDrawn() {
        Game game = new Game();
        ServerPlayer player = start(game, 1600);
        BlockPos pos = new BlockPos(1600, 64, 0);
        // The brush is set aside, to be put back after the easel and canvas are placed.
        ItemStack brush = player.getMainHandItem();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FenveDor.EASEL_ITEM.get()));
        game.lookAt(player, Vec3.atCenterOf(pos)); // facing north, the easel is set down facing back south
        game.placeBlock(player, pos.below(), Direction.UP);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FenveDor.CANVAS_ITEM.get()));
        // Using the canvas at this point, above the easel's block, puts it on the easel. The brush
        // used next at the same aim paints that tile.
        game.lookAt(player, new Vec3(1600.5, 65.2, 0.5));
        game.useKey();
        player.setItemInHand(InteractionHand.MAIN_HAND, brush);
        game.useKey();
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        assertTrue(frame.containsKey(RenderType.cutout()));
        assertTrue(colours(frame, "entity_translucent").contains(RED));
        assertTrue(windsOutward(frame.get(RenderType.cutout())), "the tile's edge walls face out");
    }

    @Test
    void paletteWellIsDrawnInItsDye() {
        Game game = new Game();
        ServerPlayer player = start(game, 1800);
        BlockPos pos = new BlockPos(1800, 64, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FenveDor.PAINT_PALETTE_ITEM.get()));
        game.placeBlock(player, pos.below(), Direction.UP);
        assertFalse(colours(game.frame(), "entity_translucent").contains(RED));
        // Well 0's spot is rotated to match the placed palette's state, so the click hits it
        // whatever way it faces.
        PaintPaletteBlock.WellSpot well = PaintPaletteBlock.orientedSpot(PaintPaletteBlock.colorWells()[0], game.level.getBlockState(pos));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_DYE));
        // The well spot gives x and z within the block; y 64.9 is near the top of the block.
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(1800 + well.x(), 64.9, well.z()), Direction.UP, pos, false));
        assertTrue(colours(game.frame(), "entity_translucent").contains(RED));
    }

    @Test
    void dyeBathWaterIsDrawnAndTintedInItsColour() {
        Game game = new Game();
        ServerPlayer player = start(game, 2000);
        BlockPos pos = new BlockPos(2000, 64, 0);
        game.level.setBlock(pos, Blocks.WATER_CAULDRON.defaultBlockState().setValue(LayeredCauldronBlock.LEVEL, 3), 3);
        // -1 means the still water has no tint before any dye.
        assertEquals(-1, game.mc.getBlockColors().getColor(game.level.getBlockState(pos), game.mc.level, pos, 0));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_DYE));
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(pos, Direction.UP));
        game.lookAt(player, Vec3.atCenterOf(pos));
        // The dyed water is drawn with red in the no-cull cutout layer.
        assertTrue(colours(game.frame(), "entity_cutout_no_cull").contains(RED));
        // The block colour for tint layer 0 becomes opaque red.
        assertEquals(0xFF000000 | RED, game.mc.getBlockColors().getColor(game.level.getBlockState(pos), game.mc.level, pos, 0));
    }

    @Test
    void entityPaintIsDrawnOnMobsAndBoats() {
        Game game = new Game();
        ServerPlayer player = start(game, 2200);
        // The wolf and the boat stand a block to either side of the player's column.
        Wolf wolf = game.spawn(new Wolf(EntityType.WOLF, game.level));
        wolf.moveTo(2199.5, 64, 1.5, 0, 0);
        Boat boat = game.spawn(new Boat(EntityType.BOAT, game.level));
        boat.moveTo(2201.5, 64, 1.5, 0, 0);
        game.lookAt(player, wolf.position().add(0, 0.4, 0));
        game.useKey();
        // The player sneaks before the second stroke, the one aimed at the boat.
        player.setShiftKeyDown(true);
        game.lookAt(player, boat.position().add(0, 0.4, 0.95));
        game.useKey();
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        // the wolf's paint by its render layer over the model, the boat's by the level overlay
        assertTrue(colours(frame, "entity_cutout_no_cull_z_offset").contains(RED));
        assertTrue(colours(frame, "entity_translucent").contains(RED));
    }

    @Test
    void armourPaintIsDrawnOverTheWornPiece() {
        Game game = new Game();
        ServerPlayer player = start(game, 2400);
        ArmorStand stand = game.spawn(new ArmorStand(EntityType.ARMOR_STAND, game.level));
        stand.moveTo(2400.5, 64, 1.5, 180, 0);
        // A leather chestplate is worn on the stand, and the stroke aimed at its chest lands on
        // it.
        stand.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.LEATHER_CHESTPLATE));
        game.lookAt(player, stand.position().add(0, 1.1, 0));
        game.useKey();
        assertTrue(colours(game.frame(), "entity_translucent").contains(RED));
    }

    @Test
    void handStainIsDrawnOnTheFirstPersonArmAndOtherPlayers() {
        Game game = new Game();
        ServerPlayer player = start(game, 2600);
        BlockPos pos = new BlockPos(2600, 64, 0);
        game.level.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL, 8));
        game.lookAt(player, Game.hit(pos, Direction.SOUTH).getLocation());
        game.useKey();
        // Coal's stain colour with alpha dropped, for comparing against vertex RGB.
        int coal = PrimitivePaint.stainColor(PrimitivePaint.pigmentForStack(new ItemStack(Items.COAL))) & 0xFFFFFF;
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The stained hand is drawn translucent over the white wool texture, so its vertex colour
        // carries the stain.
        RenderType stain = RenderType.entityTranslucent(ResourceLocation.withDefaultNamespace("textures/block/white_wool.png"));
        assertTrue(game.frame().get(stain).stream().anyMatch(vertex -> (vertex.color & 0xFFFFFF) == coal));
        ServerPlayer other = game.join(2600.5, 64, 1.5);
        // A stain sent for another player makes that player's hand drawn in the given colour.
        PacketDistributor.sendToPlayer(player, new PrimitiveStainPayload(other.getUUID(), 0xFF3344AA));
        assertTrue(game.frame().get(stain).stream().anyMatch(vertex -> (vertex.color & 0xFFFFFF) == 0x3344AA));
    }

    @Test
    void bannerDesignIsDrawnOnTheBanner() {
        Game game = new Game();
        ServerPlayer player = start(game, 2800);
        BlockPos pos = new BlockPos(2800, 64, 0);
        game.level.setBlock(pos, Blocks.WHITE_BANNER.defaultBlockState(), 3);
        ItemStack design = new ItemStack(BannerDesignRegistry.bannerDesignItem());
        int[] pixels = new int[BannerDesignData.PIXEL_COUNT];
        Arrays.fill(pixels, 0xFF000000 | RED);
        // The design goes on the item, and the right-click on the banner's south face applies it.
        BannerDesignData.write(design, pixels);
        player.setItemInHand(InteractionHand.MAIN_HAND, design);
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(pos, Direction.SOUTH));
        game.lookAt(player, Vec3.atCenterOf(pos));
        assertTrue(colours(game.frame(), "entity_cutout").contains(RED));
    }

    @Test
    void aTamedWolfsCollarDyedWithPigmentIsDrawnInThePigmentsExactColour() {
        Game game = new Game();
        ServerPlayer player = start(game, 3000);
        Wolf wolf = game.spawn(new Wolf(EntityType.WOLF, game.level));
        wolf.moveTo(3000.5, 64, 1.5, 0, 0);
        // The wolf is tamed by this player before the pigment is used on it.
        wolf.tame(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(TEAL));
        // The off hand is emptied, so only the main-hand pigment is held.
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        game.lookAt(player, wolf.position().add(0, 0.4, 0));
        game.useKey();
        // The collar is drawn in the pigment's exact RGB, not in a nearby dye colour.
        assertTrue(colours(game.frame(), "entity_cutout_no_cull").contains(TEAL.argb() & 0xFFFFFF));
    }

    @Test
    void bedAndShulkerVariantsAreDrawnWithTheirOwnTexturesInTheWorldAndInHand() {
        Game game = new Game();
        ServerPlayer player = start(game, 3200);
        BlockPos bed = new BlockPos(3200, 64, 0);
        BlockPos box = new BlockPos(3202, 64, 0);
        // The foot goes at bed and the head one block north, facing north.
        BlockState foot = block("dark_blue_bed").defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH);
        game.level.setBlock(bed, foot, 3);
        game.level.setBlock(bed.relative(Direction.NORTH), foot.setValue(BedBlock.PART, BedPart.HEAD), 3);
        game.level.setBlock(box, block("dark_blue_shulker_box").defaultBlockState(), 3);
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        assertTrue(drawnWith(frame, Sheets.BED_SHEET, FenveDor.id("entity/bed/dark_blue")));
        assertTrue(drawnWith(frame, Sheets.SHULKER_SHEET, FenveDor.id("entity/shulker/shulker_dark_blue")));
        // The blocks are removed so the next frames hold only the held items.
        game.level.setBlock(bed, Blocks.AIR.defaultBlockState(), 3);
        game.level.setBlock(bed.relative(Direction.NORTH), Blocks.AIR.defaultBlockState(), 3);
        game.level.setBlock(box, Blocks.AIR.defaultBlockState(), 3);
        // as items in the hand, through the block-entity item renderer
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(block("dark_blue_bed")));
        assertTrue(drawnWith(game.frame(), Sheets.BED_SHEET, FenveDor.id("entity/bed/dark_blue")));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(block("dark_blue_shulker_box")));
        assertTrue(drawnWith(game.frame(), Sheets.SHULKER_SHEET, FenveDor.id("entity/shulker/shulker_dark_blue")));
    }

    @Test
    void aPaintedShulkerBoxIsDrawnWithThePaintOnItsLid() {
        Game game = new Game();
        ServerPlayer player = start(game, 3400);
        BlockPos box = new BlockPos(3400, 64, 1);
        game.level.setBlock(box, Blocks.SHULKER_BOX.defaultBlockState(), 3);
        game.lookAt(player, Game.hit(box, Direction.UP).getLocation());
        game.useKey();
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        assertTrue(colours(frame, "entity_translucent").contains(RED));
        // the lid of a box facing up is its top: the paint lies there
        RenderType paint = frame.keySet().stream().filter(type -> colours(Map.of(type, frame.get(type)), "entity_translucent").contains(RED)).findFirst().orElseThrow();
        // Its white vertices centre on the top face's hit point, within 0.05 block.
        assertEquals(player.getEyePosition().distanceTo(Game.hit(box, Direction.UP).getLocation()), centre(frame.get(paint), -1).length(), 0.05);
    }

    @Test
    void aHeldDyedItemIsDrawnWithItsTrueColourOverlay() {
        Game game = new Game();
        ServerPlayer player = start(game, 3600);
        // Crafted from wool and teal pigment, with the two other grid slots empty.
        ItemStack wool = game.craft(new ItemStack(Items.WHITE_WOOL), MixedPigmentItem.createStack(TEAL), ItemStack.EMPTY, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.MAIN_HAND, wool);
        assertTrue(game.frame().values().stream().flatMap(List::stream).anyMatch(vertex -> (vertex.color & 0xFFFFFF) == (TEAL.argb() & 0xFFFFFF)));
    }

    @Test
    void aHeldPigmentDyedBedIsDrawnWithItsExactColourOverTheBlanket() {
        Game game = new Game();
        ServerPlayer player = start(game, 3800);
        // A white bed crafted with pigment of the nearest colour to this sage rgb.
        ItemStack bed = game.craft(new ItemStack(Items.WHITE_BED), MixedPigmentItem.createStack(NamedPaintColor.nearest(0xFF9CAF88)), ItemStack.EMPTY, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.MAIN_HAND, bed);
        // The colour to look for is read back from the crafted bed's data, so it is the stored
        // value.
        assertTrue(colours(game.frame(), "entity_translucent").contains(CustomDyeObjectData.read(bed).argb() & 0xFFFFFF));
    }

    @Test
    void aShieldDecoratedWithADesignedBannerCarriesTheDesignAndShowsItOnThePlate() {
        Game game = new Game();
        ServerPlayer player = start(game, 4000);
        ItemStack banner = new ItemStack(Blocks.WHITE_BANNER);
        int[] pixels = new int[BannerDesignData.PIXEL_COUNT];
        Arrays.fill(pixels, 0xFF000000 | RED);
        BannerDesignData.writeItemDesign(banner, pixels);
        // Crafting the shield with the banner copies the banner's design onto it.
        ItemStack shield = game.craft(new ItemStack(Items.SHIELD), banner, ItemStack.EMPTY, ItemStack.EMPTY);
        assertArrayEquals(pixels, BannerDesignData.readItemDesign(shield));
        player.setItemInHand(InteractionHand.MAIN_HAND, shield);
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        List<BufferBuilder.Vertex> design = frame.get(RenderType.entityCutout(paintTexture(frame, "dynamic/fenvedor_banner_design")));
        List<BufferBuilder.Vertex> plate = frame.get(RenderType.entityNoOutline(Sheets.BANNER_SHEET));
        // the design lies on the plate's front, a fraction of a pixel before it
        assertEquals(0.0, centre(design, -1).distanceTo(centre(plate, plate.get(0).color)), 1.0 / 16);
    }

    private static Block block(String path) {
        // Looks up a block of this mod by its path in the block registry.
        return BuiltInRegistries.BLOCK.get(FenveDor.id(path));
    }

    // Whether the frame drew a quad in this atlas whose middle lies in the sprite's cell of it.
    private static boolean drawnWith(Map<RenderType, List<BufferBuilder.Vertex>> frame, ResourceLocation atlas, ResourceLocation sprite) {
        // The sprite's UV bounds inside the atlas, which the quad centres must fall within.
        TextureAtlasSprite cell = Minecraft.getInstance().getTextureAtlas(atlas).apply(sprite);
        return frame.entrySet().stream().filter(entry -> atlas.equals(entry.getKey().texture())).map(Map.Entry::getValue)
                .anyMatch(vertices -> IntStream.iterate(0, i -> i + 3 < vertices.size(), i -> i + 4).anyMatch(i -> {
                    double u = vertices.subList(i, i + 4).stream().mapToDouble(vertex -> vertex.u).average().orElseThrow();
                    double v = vertices.subList(i, i + 4).stream().mapToDouble(vertex -> vertex.v).average().orElseThrow();
                    // The average UV must lie strictly inside the cell, so a quad on the cell's
                    // edge does not count.
                    return u > cell.getU0() && u < cell.getU1() && v > cell.getV0() && v < cell.getV1();
                }));
    }

    @Test
    void itemTintsShowTheStoredColour() {
        // The Game is built only for its setup; the colours below are read through
        // Minecraft.getInstance().
        new Game();
        ItemColors colors = Minecraft.getInstance().getItemColors();
        NamedPaintColor red = NamedPaintColor.nearest(0xFF000000 | RED);
        ItemStack brush = new ItemStack(Items.BRUSH);
        // An unloaded brush has alpha 0 on layer 1, so that layer shows no colour.
        assertEquals(0, colors.getColor(brush, 1) >>> 24);
        PaintbrushItem.setStoredColor(brush, red);
        assertEquals(red.argb(), colors.getColor(brush, 1));
        // Layer 0 of the brush stays untinted.
        assertEquals(-1, colors.getColor(brush, 0));
        assertEquals(red.argb(), colors.getColor(MixedPigmentItem.createStack(red), 0));
        ItemStack bucket = PaintBucketData.createStack(red);
        assertEquals(red.argb(), colors.getColor(bucket, 1));
        assertEquals(-1, colors.getColor(bucket, 0));
        ItemStack bunting = new ItemStack(BuiltInRegistries.ITEM.get(FenveDor.id("light_blue_bunting")));
        // With no stored colour, the bunting's layer 1 takes its own shade from the table.
        assertEquals(DecorDyeColor.LIGHT_BLUE.paintColor().argb(), colors.getColor(bunting, 1));
        CustomDyeObjectData.write(bunting, red);
        // A stored custom colour replaces that shade.
        assertEquals(red.argb(), colors.getColor(bunting, 1));
    }

    @Test
    void reloadLogoutAndLoginResetThePaint() {
        Game game = new Game();
        ServerPlayer player = start(game, 3000);
        BlockPos pos = new BlockPos(3000, 64, 0);
        game.level.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        game.lookAt(player, Game.hit(pos, Direction.SOUTH).getLocation());
        game.useKey();
        // Records the paint texture the first frame used, to check it is freed.
        ResourceLocation first = paintTexture(game.frame());
        game.mc.reloadResourcePacks();
        // The reload frees the first texture.
        assertNull(game.mc.getTextureManager().getTexture(first));
        Map<RenderType, List<BufferBuilder.Vertex>> frame = game.frame();
        // The next frame makes a new texture, and red is still drawn with it.
        ResourceLocation second = paintTexture(frame);
        assertNotEquals(first, second);
        assertTrue(colours(frame, "entity_translucent").contains(RED));
        game.logout(player);
        // Logging out frees the second texture and empties the client store.
        assertNull(game.mc.getTextureManager().getTexture(second));
        assertTrue(ClientPaintStore.snapshot().isEmpty());
        // paint the client still held from elsewhere goes at login; the world's own comes back with its chunks
        ClientPaintStore.apply(new PaintFacePayload(pos.above(), Direction.SOUTH, Arrays.copyOf(new int[] {0xFF000000 | RED}, 4096)));
        // Joining drops the leftover face above the block, and the world's own face comes back
        // with its chunk.
        game.join(3000.5, 64, 3.5);
        assertEquals(List.of(new PaintedFaceKey(pos, Direction.SOUTH)), ClientPaintStore.snapshot().stream().map(Map.Entry::getKey).toList());
    }
}
