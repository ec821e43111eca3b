// Stand-in for Supplementaries (net.mehvahdjukaar.supplementaries): client.ModMaterials, the bunting texture of each dye (plain).
package net.mehvahdjukaar.supplementaries.client;

import java.util.EnumMap;
import java.util.Map;

import net.mehvahdjukaar.supplementaries.Supplementaries;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

public final class ModMaterials {
    public static final Map<DyeColor, Material> BUNTING_MATERIAL = new EnumMap<>(DyeColor.class);

    static {
        for (DyeColor color : DyeColor.values()) {
            BUNTING_MATERIAL.put(color, new Material(Sheets.BANNER_SHEET,
                    ResourceLocation.fromNamespaceAndPath(Supplementaries.MOD_ID, "entity/buntings/bunting_" + color.getName())));
        }
    }

    private ModMaterials() {
    }
}
