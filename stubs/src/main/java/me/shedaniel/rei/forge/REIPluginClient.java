// Stand-in for REI's API: marks a client plugin class for discovery under NeoForge.
package me.shedaniel.rei.forge;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface REIPluginClient {}
