package com.fenvedor.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.MixedPigmentItem;
import com.fenvedor.NamedPaintColor;
import com.fenvedor.PaintedWorldData;
import host.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J36, as far as it runs without the Quark mixins: Quark's framed glass and pane take pigment as glass does.
 */
class QuarkTest {
    @Test
    void framedGlassTakesPigmentAsGlass() {
        Game game = new Game();
        ServerPlayer player = game.join(1.5, 64, -4);
        NamedPaintColor blue = NamedPaintColor.byId("blue");
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(blue));
        String[] ids = {"framed_glass", "framed_glass_pane"};
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            BlockPos pos = new BlockPos(3 * i, 64, 0);
            game.level.setBlock(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("quark", id)).defaultBlockState(), Block.UPDATE_ALL);
            game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(pos, Direction.NORTH));
            // Glass keeps half of its own look: the dye is laid on at alpha 128.
            assertEquals(0x80000000 | blue.argb() & 0xFFFFFF, PaintedWorldData.get(game.level).copyFace(pos, Direction.SOUTH)[0], id);
        }
        game.lookAt(player, new Vec3(1.5, 64.5, 0.5));
        assertTrue(game.frame().keySet().stream().filter(type -> type.toString().contains("fenvedor_paint")).count() >= 12);
    }
}
