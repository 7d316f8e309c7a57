// Stand-in for REI's API and runtime: the entry list and its filtered view.
package me.shedaniel.rei.api.client.registry.entry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import me.shedaniel.rei.api.common.entry.EntryStack;

public class EntryRegistry {

    private static final EntryRegistry INSTANZ = new EntryRegistry();

    public final List<EntryStack<?>> eintraege = new ArrayList<>();
    private List<EntryStack<?>> gefiltert = List.of();
    private boolean laedt;

    public static EntryRegistry getInstance() {
        return INSTANZ;
    }

    public void addEntries(Collection<? extends EntryStack<?>> neu) {
        eintraege.addAll(neu);
    }

    public void removeEntryIf(Predicate<? super EntryStack<?>> weg) {
        eintraege.removeIf(weg);
    }

    /** Erst danach zeigt die Liste, was hinzugefuegt oder entfernt wurde. */
    public void refilter() {
        // Copies every entry with no filtering; REI also applies its entry filtering rules here.
        gefiltert = List.copyOf(eintraege);
    }

    public List<EntryStack<?>> gefiltert() {
        return gefiltert;
    }

    public boolean isReloading() {
        return laedt;
    }

    public void laden(boolean laedt) {
        this.laedt = laedt;
    }
}
