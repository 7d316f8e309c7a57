// Stand-in for REI's API: which categories a view asks for.
package me.shedaniel.rei.api.client.view;

import java.util.Set;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;

public class ViewSearchBuilder {

    private final Set<CategoryIdentifier<?>> kategorien;

    public ViewSearchBuilder(Set<CategoryIdentifier<?>> kategorien) {
        this.kategorien = kategorien;
    }

    public Set<CategoryIdentifier<?>> getCategories() {
        return kategorien;
    }
}
