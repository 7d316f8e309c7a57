// Stand-in for REI's API and runtime: the displays and display generators of one reload.
package me.shedaniel.rei.api.client.registry.display;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;

public class DisplayRegistry {

    private static DisplayRegistry instanz = new DisplayRegistry();

    private final Map<CategoryIdentifier<?>, List<Display>> alle = new LinkedHashMap<>();
    private final Map<CategoryIdentifier<?>, List<DynamicDisplayGenerator<?>>> generatoren = new LinkedHashMap<>();

    public static DisplayRegistry getInstance() {
        return instanz;
    }

    /** Ein leeres Register fuer den naechsten Reload. */
    public static DisplayRegistry neu() {
        // Not part of REI: each call replaces what getInstance returns, so code holding the old
        // registry keeps its displays and generators.
        return instanz = new DisplayRegistry();
    }

    public <T extends Display> void registerDisplayGenerator(CategoryIdentifier<T> kategorie,
            DynamicDisplayGenerator<T> generator) {
        generatoren.computeIfAbsent(kategorie, k -> new ArrayList<>()).add(generator);
    }

    public void add(Display display) {
        alle.computeIfAbsent(display.getCategoryIdentifier(), k -> new ArrayList<>()).add(display);
    }

    public Map<CategoryIdentifier<?>, List<Display>> getAll() {
        return alle;
    }

    public List<DynamicDisplayGenerator<?>> generatoren(CategoryIdentifier<?> kategorie) {
        return generatoren.getOrDefault(kategorie, List.of());
    }
}
