// Stand-in for NeoForge 21.1: net.neoforged.fml.loading.FMLEnvironment (plain; not final, so the host can choose the side).
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
