// Stand-in for JEI (mezz.jei.api): IIngredientType (plain, written from the mod's calls).
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
