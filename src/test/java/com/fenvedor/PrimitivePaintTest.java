package com.fenvedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.client.ClientPrimitiveStainStore;
import host.Game;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J15: coal, charcoal, ink sac, bone or calcite paint primitive marks; the hand is stained until water or rain washes it.
 */
class PrimitivePaintTest {
    @Test
    void coalMarksAFaceAndStainsTheHandUntilRainWashesIt() {
        Game game = new Game();
        BlockPos pos = new BlockPos(40, 65, 43);
        game.level.setBlock(pos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
        ServerPlayer player = game.join(40.5, 64, 40.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL));
        game.lookAt(player, new Vec3(40.5, 65.5, 43.0));
        game.useKey();
        int[] face = PaintedWorldData.get(game.level).copyFace(pos, Direction.NORTH);
        assertEquals(25, Arrays.stream(face).filter(c -> c == FacePaint.PRIMITIVE_CHARCOAL).count());
        assertEquals(PrimitivePaint.stainColor(PrimitivePaint.CHARCOAL), ClientPrimitiveStainStore.color(player.getUUID()));
        game.level.setRainLevel(1.0F);
        game.tick();
        assertEquals(0, ClientPrimitiveStainStore.color(player.getUUID()));
    }
}
