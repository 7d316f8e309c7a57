// Stand-in for Minecraft: a registry of game objects under their ids.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class Registry<T> implements Iterable<T> {

    private final Map<Identifier, T> werte = new LinkedHashMap<>();
    private final Map<T, Identifier> kennungen = new IdentityHashMap<>();

    public <U extends T> U register(String id, U wert) {
        Identifier kennung = Identifier.parse(id);
        // A repeated id replaces the earlier entry here, while Minecraft's registry rejects
        // duplicate keys.
        werte.put(kennung, wert);
        kennungen.put(wert, kennung);
        return wert;
    }

    public Identifier getKey(T wert) {
        return kennungen.get(wert);
    }

    /** {@code null} fuer eine unbekannte Kennung. */
    public T getValue(Identifier id) {
        return werte.get(id);
    }

    @Override
    public Iterator<T> iterator() {
        return werte.values().iterator();
    }
}
