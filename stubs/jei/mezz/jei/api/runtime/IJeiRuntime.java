// Stand-in for JEI (mezz.jei.api): IJeiRuntime (plain, written from the mod's calls).
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();
}
