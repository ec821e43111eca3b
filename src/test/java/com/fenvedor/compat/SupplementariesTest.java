package com.fenvedor.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvedor.BannerDesignData;
import com.fenvedor.BannerDesignRegistry;
import com.fenvedor.ClientBannerDesignStore;
import com.fenvedor.FenveDorAwningBlock;
import com.fenvedor.MixedPigmentItem;
import com.fenvedor.NamedPaintColor;
import host.Game;
import java.util.Arrays;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * J35: Supplementaries awnings take pigment as the mod's painted awnings, and flags take a Banner Design.
 */
class SupplementariesTest {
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

        int[] design = new int[BannerDesignData.PIXEL_COUNT];
        Arrays.fill(design, 0, 64 * 32, 0xFF20A040);
        ItemStack designItem = new ItemStack(BannerDesignRegistry.bannerDesignItem());
        BannerDesignData.write(designItem, design);
        player.setItemInHand(InteractionHand.MAIN_HAND, designItem);
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(flag, Direction.NORTH));
        assertArrayEquals(design, ClientBannerDesignStore.get(flag));

        game.lookAt(player, Vec3.atCenterOf(awning));
        assertTrue(game.frame().keySet().stream().anyMatch(type -> type.toString().contains("compat/awning/layer/")));
    }

    private static Block block(String path) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("supplementaries", path));
    }
}
