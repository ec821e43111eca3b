/*
 * Registers one painted awning block for each DecorDyeColor, but only once and only when
 * supplementaries is loaded. Each block's stripe dye and map color come from patternForBase.
 */
package com.fenvedor;

import java.util.Locale;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FenveDorAwningBlocks {
    private static boolean bootstrapped;

    private FenveDorAwningBlocks() {
    }

    /**
     * The bootstrapped flag turns repeat calls into no-ops. A null register or a missing
     * supplementaries skips registration entirely, so no painted_awning_ blocks exist in that
     * case.
     */
    public static void bootstrap(DeferredRegister.Blocks blocks) {
        if (bootstrapped || blocks == null || !ModList.get().isLoaded("supplementaries")) {
            return;
        }
        bootstrapped = true;

        for (DecorDyeColor base : DecorDyeColor.values()) {
            DyeColor pattern = patternForBase(base);
            blocks.registerBlock("painted_awning_" + base.id(),
                    props -> new FenveDorAwningBlock(pattern, props),
                    BlockBehaviour.Properties.of()
                            .mapColor(pattern)
                            .strength(0.8F)
                            .sound(SoundType.WOOL)
                            .noOcclusion());
        }
    }

    /**
     * The exact ids off_white and dark_gray are checked first, then the first matching suffix.
     * Each suffix includes its underscore, so an id ending in _green gives GREEN, while a null
     * base or an unmatched id gives RED. FenveDorAwningCompat.patternId repeats this order as
     * strings.
     */
    static DyeColor patternForBase(DecorDyeColor base) {
        if (base == null) {
            return DyeColor.RED;
        }
        String id = base.id().toLowerCase(Locale.ROOT);
        if (id.equals("off_white")) return DyeColor.WHITE;
        if (id.equals("dark_gray")) return DyeColor.GRAY;
        if (id.endsWith("_orange")) return DyeColor.ORANGE;
        if (id.endsWith("_yellow")) return DyeColor.YELLOW;
        if (id.endsWith("_green")) return DyeColor.GREEN;
        if (id.endsWith("_cyan")) return DyeColor.CYAN;
        if (id.endsWith("_blue")) return DyeColor.BLUE;
        if (id.endsWith("_purple")) return DyeColor.PURPLE;
        if (id.endsWith("_pink")) return DyeColor.PINK;
        if (id.endsWith("_brown")) return DyeColor.BROWN;
        return DyeColor.RED;
    }
}
