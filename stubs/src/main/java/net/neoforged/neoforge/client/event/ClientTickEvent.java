// Stand-in for NeoForge: the client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {

    /** Nach jedem Client-Tick. */
    public static class Post extends ClientTickEvent {}
}
