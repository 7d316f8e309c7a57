// Stand-in for Fabric Loader: loads the mod from its jar and runs its entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;

public final class FabricLoader {

    private static FabricLoader instanz;

    private final ModContainer mod;
    private final JsonObject einstiege;
    private final Path spiel;
    private final ClassLoader lader;

    private FabricLoader(ModContainer mod, JsonObject einstiege, Path spiel, ClassLoader lader) {
        this.mod = mod;
        this.einstiege = einstiege;
        this.spiel = spiel;
        this.lader = lader;
    }

    public static FabricLoader getInstance() {
        // Null until starten has run, unlike Fabric, whose loader exists before any mod code runs.
        return instanz;
    }

    /** Liest fabric.mod.json aus der JAR und ruft die {@code client}-Einstiegspunkte auf. */
    public static void starten(Path jar, Path spiel, ClassLoader lader) throws IOException {
        JsonObject json;
        try (FileSystem fs = FileSystems.newFileSystem(jar)) {
            json = JsonParser.parseString(Files.readString(fs.getPath("fabric.mod.json"))).getAsJsonObject();
        }
        instanz = new FabricLoader(new ModContainer(json.get("id").getAsString(),
                json.get("version").getAsString(), jar), json.getAsJsonObject("entrypoints"), spiel, lader);
        for (ClientModInitializer m : instanz.getEntrypoints("client", ClientModInitializer.class)) {
            m.onInitializeClient();
        }
    }

    public Optional<ModContainer> getModContainer(String id) {
        // Only the mod from the jar is known here, so any other id, such as minecraft or
        // fabricloader, gives empty; Fabric finds every loaded mod.
        return Optional.of(mod).filter(m -> m.getId().equals(id));
    }

    public Path getGameDir() {
        return spiel;
    }

    public Path getConfigDir() {
        return spiel.resolve("config");
    }

    /** Je Klassenname unter {@code schluessel} in fabric.mod.json eine neue Instanz. */
    public <T> List<T> getEntrypoints(String schluessel, Class<T> typ) {
        List<T> out = new ArrayList<>();
        JsonElement namen = einstiege.get(schluessel);
        for (JsonElement n : namen == null ? List.<JsonElement>of() : namen.getAsJsonArray()) {
            try {
                out.add(typ.cast(Class.forName(n.getAsString(), true, lader)
                        .getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Einstiegspunkt " + n, e);
            }
        }
        return out;
    }
}
