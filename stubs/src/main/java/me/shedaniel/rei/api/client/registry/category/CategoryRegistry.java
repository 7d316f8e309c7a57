// Stand-in for REI's API: collects the plugins' categories.
package me.shedaniel.rei.api.client.registry.category;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.rei.api.client.registry.display.DisplayCategory;

public class CategoryRegistry {

    public final List<DisplayCategory<?>> kategorien = new ArrayList<>();

    public void add(DisplayCategory<?> kategorie) {
        kategorien.add(kategorie);
    }
}
