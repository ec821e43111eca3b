// Stand-in for Jade (snownee.jade.api): IJadeProvider (plain, written from the mod's calls).
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();

    default int getDefaultPriority() {
        return 0;
    }
}
