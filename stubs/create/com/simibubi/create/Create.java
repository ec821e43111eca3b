// Stand-in for Create (com.simibubi.create): the mod class; initialising it registers the contraption entity type, the sail, seat and copycat blocks with their items and super glue, and hooks the glue selection and the sail placement helper to the client tick and use key.
package com.simibubi.create;

import com.simibubi.create.content.contraptions.OrientedContraptionEntity;
import com.simibubi.create.content.contraptions.bearing.SailBlock;
import com.simibubi.create.content.contraptions.glue.SuperGlueSelectionHandler;
import com.simibubi.create.content.decoration.copycat.CopycatStepBlock;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Create {
    public static final String ID = "create";
    public static final EntityType<OrientedContraptionEntity> CONTRAPTION = Registry.register(BuiltInRegistries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath(ID, "contraption"), new EntityType<>(OrientedContraptionEntity::new, new EntityDimensions(1.0F, 1.0F, 0.5F)));
    public static final Item SUPER_GLUE = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(ID, "super_glue"), new Item(new Item.Properties()));
    public static final SuperGlueSelectionHandler GLUE_HANDLER = new SuperGlueSelectionHandler();

    static {
        block("copycat_step", new CopycatStepBlock(Properties.of().noOcclusion()));
        for (DyeColor color : DyeColor.values()) {
            block(color.getName() + "_sail", new SailBlock(Properties.of().noOcclusion()));
            block(color.getName() + "_seat", new Block(Properties.of().noOcclusion()));
        }
        NeoForge.EVENT_BUS.addListener(Create::onClientTick);
        NeoForge.EVENT_BUS.addListener(GLUE_HANDLER::onUse);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        GLUE_HANDLER.tick();
        SailBlock.PLACEMENT_HELPER.tick();
    }

    private static void block(String path, Block block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(ID, path);
        Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(Registry.register(BuiltInRegistries.BLOCK, id, block), new Item.Properties()));
    }
}
