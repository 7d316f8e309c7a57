// Stand-in for JEI's API: the running JEI session.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public record IJeiRuntime(IRecipeManager getRecipeManager, IIngredientManager getIngredientManager) {}
