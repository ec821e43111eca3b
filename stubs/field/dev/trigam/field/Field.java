// Stand-in for Field (dev.trigam.field): the mod class; initialising it registers the hanging and wall hanging banners, their block-entity types and renderers.
package dev.trigam.field;

import dev.trigam.field.block.HangingBannerBlock;
import dev.trigam.field.block.WallHangingBannerBlock;
import dev.trigam.field.block.entity.HangingBannerBlockEntity;
import dev.trigam.field.block.entity.WallHangingBannerBlockEntity;
import dev.trigam.field.client.model.BannerFlagModel;
import dev.trigam.field.client.renderer.HangingBannerRenderer;
import dev.trigam.field.client.renderer.WallHangingBannerRenderer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Field {
    public static final String MOD_ID = "field";
    private static final Set<Block> HANGING_BANNERS = new HashSet<>();
    private static final Set<Block> WALL_HANGING_BANNERS = new HashSet<>();
    public static final BlockEntityType<HangingBannerBlockEntity> HANGING_BANNER;
    public static final BlockEntityType<WallHangingBannerBlockEntity> WALL_HANGING_BANNER;

    static {
        for (DyeColor color : DyeColor.values()) {
            HANGING_BANNERS.add(block(color.getName() + "_hanging_banner", new HangingBannerBlock(color, Properties.of().noCollission())));
            WALL_HANGING_BANNERS.add(block(color.getName() + "_wall_hanging_banner", new WallHangingBannerBlock(color, Properties.of().noCollission())));
        }
        HANGING_BANNER = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(MOD_ID, "hanging_banner"),
                new BlockEntityType<>(HangingBannerBlockEntity::new, HANGING_BANNERS, null));
        WALL_HANGING_BANNER = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath(MOD_ID, "wall_hanging_banner"),
                new BlockEntityType<>(WallHangingBannerBlockEntity::new, WALL_HANGING_BANNERS, null));
        // The client side: a flag and the bar it hangs from, for each renderer.
        BlockEntityRenderers.register(HANGING_BANNER, context -> new HangingBannerRenderer(flagModel(), bar()));
        BlockEntityRenderers.register(WALL_HANGING_BANNER, context -> new WallHangingBannerRenderer(flagModel(), bar()));
    }

    private Field() {
    }

    // The block entities are banners, so the banner type takes these blocks as well.
    private static Block block(String path, Block block) {
        BlockEntityType.BANNER.validBlocks.add(block);
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath(MOD_ID, path), block);
    }

    private static BannerFlagModel flagModel() {
        return new BannerFlagModel(new ModelPart(List.of(), Map.of("flag", new ModelPart(List.of(new ModelPart.Cube(0, 0, -10, 0, -2, 20, 40, 1, 64, 64)), Map.of()))));
    }

    private static ModelPart bar() {
        return new ModelPart(List.of(new ModelPart.Cube(0, 42, -10, -2, -3, 20, 2, 2, 64, 64)), Map.of());
    }
}
