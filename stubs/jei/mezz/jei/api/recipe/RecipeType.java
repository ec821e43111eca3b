// Stand-in for JEI (mezz.jei.api): RecipeType (plain, written from the mod's calls).
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

public record RecipeType<T>(ResourceLocation uid) {
}
