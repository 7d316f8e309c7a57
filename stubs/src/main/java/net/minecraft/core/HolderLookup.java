// Stand-in for Minecraft: access to the registries of a connection.
package net.minecraft.core;

/**
 * Provider has no methods here, while Minecraft's looks up registries.
 */
public interface HolderLookup {

    /** Die Register einer Verbindung; Gegenstaende stehen in {@code BuiltInRegistries}. */
    interface Provider {}
}
