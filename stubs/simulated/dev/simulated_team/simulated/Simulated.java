// Stand-in for Create Simulated (dev.simulated_team.simulated): the mod class; initialising it registers the dyed symmetric sails the mod matches by id and honey glue, whose block looked at is outlined with the honey glue face on each client tick.
package dev.simulated_team.simulated;

import dev.simulated_team.simulated.index.SimSpecialTextures;
import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Simulated {
    public static final String MOD_ID = "simulated";
    public static final Item HONEY_GLUE = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(MOD_ID, "honey_glue"), new Item(new Item.Properties()));

    static {
        for (DyeColor color : DyeColor.values()) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(MOD_ID, color.getName() + "_symmetric_sail");
            Block block = Registry.register(BuiltInRegistries.BLOCK, id, new Block(Properties.of().noOcclusion()));
            Registry.register(BuiltInRegistries.ITEM, id, new BlockItem(block, new Item.Properties()));
        }
        NeoForge.EVENT_BUS.addListener(Simulated::onClientTick);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getMainHandItem().is(HONEY_GLUE) && mc.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            Outliner.getInstance().showAABB(HONEY_GLUE, new AABB(hit.getBlockPos())).withFaceTexture(SimSpecialTextures.HONEY_GLUE);
        }
    }
}
