// Stand-in for JEI's API: collects the plugins' tabs.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.category.IRecipeCategory;

public class IRecipeCategoryRegistration {

    public final List<IRecipeCategory<?>> kategorien = new ArrayList<>();
    private final IJeiHelpers helfer = new IJeiHelpers(new IGuiHelper());

    public IJeiHelpers getJeiHelpers() {
        return helfer;
    }

    public void addRecipeCategories(IRecipeCategory<?>... neu) {
        kategorien.addAll(List.of(neu));
    }

    public record IJeiHelpers(IGuiHelper getGuiHelper) {}
}
