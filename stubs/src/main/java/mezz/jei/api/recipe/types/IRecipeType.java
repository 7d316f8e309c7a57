// Stand-in for JEI's API: the type of the recipes of one tab.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public record IRecipeType<T>(Identifier getUid, Class<? extends T> getRecipeClass) {

    public static <T> IRecipeType<T> create(String namespace, String path, Class<? extends T> klasse) {
        return new IRecipeType<>(Identifier.fromNamespaceAndPath(namespace, path), klasse);
    }
}
