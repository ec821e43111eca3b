/*
 * Places other mods' blocks by registry id along x at y 64, z 0, using place. It paints a slope
 * with the brush, applies a mixed pigment to a row of dyeable blocks, and checks the new block
 * ids, the recorded face paint and the render types in a frame. One game and one player start at
 * (6.5, 64, -8), and the tests move the player as they need.
 */
package com.fenvedor.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.MixedPigmentItem;
import com.fenvedor.NamedPaintColor;
import com.fenvedor.PaintedWorldData;
import host.Game;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J34: brush paint and pigment dye on the non-cube blocks of other mods, drawn over their own shapes; a painted sail
 * placed on a Create sail.
 */
class OtherModBlocksTest {
    private final Game game = new Game();
    private final ServerPlayer player = game.join(6.5, 64, -8);

    @Test
    void paintFollowsTheirShapesAndPigmentRecoloursThem() {
        BlockPos slope = place(0, "copycats:copycat_slope");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BRUSH));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.BLUE_DYE));
        game.move(player, 0.5, 64.5, -1.5);
        // The player aims just below the slope's centre, at its north face.
        game.lookAt(player, new Vec3(0.5, 64.4, 0.5));
        game.useKey();
        assertTrue(Arrays.stream(PaintedWorldData.get(game.level).copyFace(slope, Direction.NORTH)).anyMatch(pixel -> pixel != 0));

        // Each block is swapped for its nearest dyed variant and tinted; the id is what it becomes.
        String[][] dyed = {{"create:white_sail", "create:blue_sail"}, {"create:white_seat", "create:blue_seat"},
                {"aeronautics:white_envelope", "aeronautics:blue_envelope"}, {"supplementaries:sack", "suppsquared:sack_blue"},
                {"supplementaries:bunting_wall_white", "supplementaries:bunting_wall_blue"},
                {"another_furniture:white_curtain", "another_furniture:blue_curtain"}, {"amendments:carpet_stairs", "amendments:carpet_stairs"}};
        // A single pigment stack is used on all seven blocks in turn.
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(NamedPaintColor.byId("blue")));
        for (int i = 0; i < dyed.length; i++) {
            // The blocks go at x 2, 4, up to 14, leaving a gap between each.
            BlockPos pos = place(2 + 2 * i, dyed[i][0]);
            game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(pos, Direction.NORTH));
            // Each block must have become the paired id; the carpet stairs keep their id and are
            // only tinted.
            assertEquals(dyed[i][1], BuiltInRegistries.BLOCK.getKey(game.level.getBlockState(pos).getBlock()).toString());
            // A nonzero first pixel on the top face shows the tint was recorded as paint.
            assertTrue(PaintedWorldData.get(game.level).copyFace(pos, Direction.UP)[0] != 0, dyed[i][0]);
        }

        // From x 7, above and behind the row, every placed block is in view for the one frame.
        game.move(player, 7, 65, -6);
        game.lookAt(player, new Vec3(7, 64.5, 0));
        Set<String> drawn = game.frame().keySet().stream().map(Object::toString).collect(Collectors.toSet());
        // Each fragment must appear in at least one render type's name.
        for (String texture : new String[] {"fenvedor_paint", "compat/sail_dye", "compat/seat_top_dye", "compat/envelope_dye", "sack_white_front",
                "compat/bunting_dye", "curtain2/white"}) {
            assertTrue(drawn.stream().anyMatch(type -> type.contains(texture)), texture + " in " + drawn);
        }
        assertTrue(drawn.stream().anyMatch(type -> type.contains("cutout") && type.contains("fenvedor_paint")), "the slope surface");
        // The sack, a 25-family block, is drawn first by the 25-family renderer, in its own translucent overlay.
        assertTrue(drawn.stream().anyMatch(type -> type.startsWith("fenvedor_sack_overlay") && type.contains("sack_white_front")), "the sack's overlay");
    }

    @Test
    void aPaintedSailExtendsACreateSail() {
        BlockPos sail = place(0, "create:white_sail");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("fenvedor", "dark_blue_sail"))));
        game.move(player, 0.5, 64, -2.5);
        game.lookAt(player, new Vec3(0.5, 64.5, 0));
        // A tick before rendering lets the placement preview be worked out for the sail the player
        // is looking at.
        game.tick();
        // Create's placement helper takes the painted sail: the spot it would fill is outlined.
        assertTrue(game.frame().entrySet().stream().anyMatch(e -> e.getKey().toString().startsWith("lines") && !e.getValue().isEmpty()));
        game.useKey();
        // The new sail is expected on the side facing the player, one block north.
        BlockPos placed = sail.relative(Direction.NORTH);
        assertEquals("create:blue_sail", BuiltInRegistries.BLOCK.getKey(game.level.getBlockState(placed).getBlock()).toString());
        // Placing it keeps the colour, both as Create's blue sail and as paint on its top face.
        assertTrue(PaintedWorldData.get(game.level).copyFace(placed, Direction.UP)[0] != 0);
    }

    private BlockPos place(int x, String id) {
        BlockPos pos = new BlockPos(x, 64, 0);
        game.level.setBlock(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id)).defaultBlockState(), Block.UPDATE_ALL);
        return pos;
    }
}
