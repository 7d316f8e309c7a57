// Stand-in for JEI's API and runtime: keeps each type's recipes and which of them are hidden.
package mezz.jei.api.recipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

public class IRecipeManager {

    private final List<IRecipeCategory<?>> kategorien;
    private final Map<IRecipeType<?>, List<Object>> rezepte = new HashMap<>();
    /** Nach Identitaet, wie die Rezepte uebergeben wurden. */
    private final Set<Object> versteckt = Collections.newSetFromMap(new IdentityHashMap<>());

    public IRecipeManager(List<IRecipeCategory<?>> kategorien) {
        this.kategorien = kategorien;
    }

    /** Hinzugefuegte Rezepte sind sichtbar, auch wenn sie vorher versteckt waren. */
    public <T> void addRecipes(IRecipeType<T> typ, List<T> neu) {
        rezepte.computeIfAbsent(typ, t -> new ArrayList<>()).addAll(neu);
        neu.forEach(versteckt::remove);
    }

    public <T> void hideRecipes(IRecipeType<T> typ, Collection<T> alt) {
        // typ is ignored here, so a recipe is hidden under every type; JEI hides it in the given
        // type only.
        versteckt.addAll(alt);
    }

    public Suche<IRecipeCategory<?>> createRecipeCategoryLookup() {
        return new Suche<>(kategorien, k -> true);
    }

    @SuppressWarnings("unchecked")
    public <T> Suche<T> createRecipeLookup(IRecipeType<T> typ) {
        return new Suche<>((List<T>) rezepte.getOrDefault(typ, List.of()), r -> !versteckt.contains(r));
    }

    public static final class Suche<T> {

        private final List<T> alle;
        private final Predicate<T> sichtbar;
        private boolean auchVersteckte;

        Suche(List<T> alle, Predicate<T> sichtbar) {
            this.alle = alle;
            this.sichtbar = sichtbar;
        }

        public Suche<T> includeHidden() {
            auchVersteckte = true;
            return this;
        }

        public Stream<T> get() {
            return alle.stream().filter(r -> auchVersteckte || sichtbar.test(r));
        }
    }
}
