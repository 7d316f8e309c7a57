// Stand-in for Fabric API: an event that keeps its listeners.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {

    private final List<T> zuhoerer = new CopyOnWriteArrayList<>();

    public void register(T z) {
        zuhoerer.add(z);
    }

    /** Die angemeldeten Zuhoerer; wer das Ereignis ausloest, ruft sie der Reihe nach. */
    public List<T> zuhoerer() {
        return zuhoerer;
    }
}
