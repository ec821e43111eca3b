// Stand-in for Jade (snownee.jade.api): JadeIds (plain, written from the mod's calls).
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public final class JadeIds {
    public static final ResourceLocation CORE_OBJECT_NAME = ResourceLocation.fromNamespaceAndPath("jade", "object_name");

    private JadeIds() {
    }
}
