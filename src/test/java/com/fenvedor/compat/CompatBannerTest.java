package com.fenvedor.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fenvedor.BannerDesignData;
import com.fenvedor.BannerDesignRegistry;
import com.fenvedor.ClientBannerColorStore;
import com.fenvedor.ClientBannerDesignStore;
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
import org.junit.jupiter.api.Test;

/**
 * J37, as far as it runs without the renderer mixins: an Amendments ceiling banner takes a pigment colour and a
 * Banner Design, and the client gets both for its renderer.
 */
class CompatBannerTest {
    @Test
    void ceilingBannerTakesColourAndDesign() {
        Game game = new Game();
        ServerPlayer player = game.join(0.5, 64, -3);
        BlockPos banner = new BlockPos(0, 65, 0);
        game.level.setBlock(banner, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("amendments", "ceiling_banner_white"))
                .defaultBlockState(), Block.UPDATE_ALL);
        NamedPaintColor blue = NamedPaintColor.byId("blue");
        player.setItemInHand(InteractionHand.MAIN_HAND, MixedPigmentItem.createStack(blue));
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(banner, Direction.NORTH));
        assertEquals(blue.argb(), ClientBannerColorStore.get(banner).baseArgb());

        int[] design = new int[BannerDesignData.PIXEL_COUNT];
        Arrays.fill(design, 0xFFC02020);
        ItemStack designItem = new ItemStack(BannerDesignRegistry.bannerDesignItem());
        BannerDesignData.write(designItem, design);
        player.setItemInHand(InteractionHand.MAIN_HAND, designItem);
        game.rightClickBlock(player, InteractionHand.MAIN_HAND, Game.hit(banner, Direction.NORTH));
        assertArrayEquals(design, ClientBannerDesignStore.get(banner));
    }
}
