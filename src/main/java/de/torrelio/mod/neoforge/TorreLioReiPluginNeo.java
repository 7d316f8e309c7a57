package de.torrelio.mod.neoforge;

import de.torrelio.mod.rei.TorreLioReiPlugin;

import me.shedaniel.rei.forge.REIPluginClient;

/**
 * NeoForge-Einstieg fuer REI. Die Logik liegt in {@link TorreLioReiPlugin}.
 */
@REIPluginClient
public final class TorreLioReiPluginNeo extends TorreLioReiPlugin {
}
