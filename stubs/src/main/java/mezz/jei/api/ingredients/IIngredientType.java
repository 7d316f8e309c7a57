// Stand-in for JEI's API: a kind of ingredient.
package mezz.jei.api.ingredients;

public record IIngredientType<T>(Class<? extends T> getIngredientClass) {}
