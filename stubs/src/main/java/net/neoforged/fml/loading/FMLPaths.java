// Stand-in for NeoForge/FML: the game's folders.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, MODSDIR, CONFIGDIR;

    /** Der Spielordner; der Lader setzt ihn beim Start. */
    public static Path spiel = Path.of(".");

    public Path get() {
        return switch (this) {
            case GAMEDIR -> spiel;
            case MODSDIR -> spiel.resolve("mods");
            case CONFIGDIR -> spiel.resolve("config");
        };
    }
}
