/*
 * Runs a whole game start in a separate JVM with NeoForge and REI. It feeds that game a data file
 * offering a newer version with self-update, then checks that the jar is downloaded, announced in
 * chat and swapped in after the game ends. A local HTTP server on a free port serves the bytes,
 * and the test host property makes the mod accept plain http there.
 */
package de.torrelio.mod.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Ein ganzer Spielstart als eigener Prozess, wie der Spieler ihn erlebt: laden, beenden, tauschen. */
class SelbstUpdateIT {

    @Test
    void laedtDieNeueJarUndTauschtSieNachDemSpielende(@TempDir Path spiel) throws Exception {
        Path mods = Files.createDirectories(spiel.resolve("mods"));
        Path alt = mods.resolve("torrelio-rezepte-1.0.0.jar");
        Files.copy(Path.of("target/torrelio-rezepte-1.0.0.jar"), alt);
        // The served new jar has the built jar's bytes, and their SHA-256 goes into the data file,
        // so the checksum check passes.
        byte[] neu = Files.readAllBytes(alt);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", austausch -> {
            austausch.sendResponseHeaders(200, neu.length);
            austausch.getResponseBody().write(neu);
            austausch.close();
        });
        server.start();
        String adresse = "127.0.0.1:" + server.getAddress().getPort();
        Path daten = spiel.resolve("daten.json");
        Files.writeString(daten, ("{'v':1,'mod':{'version':'1.1.0','selbst-update':true,'dateien':{'neoforge':{'url':"
                + "'http://" + adresse + "/torrelio-rezepte-neoforge-1.1.0.jar','sha256':'" + UpdatePruefung.sha256(neu)
                + "'}}},'kategorien':[]}").replace('\'', '"'));

        // The game is started with the test's own JVM and class path and the data file as the last
        // argument; stderr is merged so that a failure message shows the whole output.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-D" + UpdatePruefung.TESTHOST_PROPERTY + "=" + adresse, "-cp", System.getProperty("java.class.path"),
                "net.minecraft.client.main.Main", "--lader", "neoforge", "--anzeige", "rei", "--spiel", spiel.toString(),
                daten.toString()).redirectErrorStream(true).start();
        String ausgabe = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), ausgabe);
        server.stop(0);
        assertTrue(ausgabe.contains("[Chat] PumpRezepte » Update 1.1.0 geladen, aktiv nach dem nächsten Neustart"), ausgabe);

        Path ziel = mods.resolve("torrelio-rezepte-neoforge-1.1.0.jar");
        Path log = spiel.resolve("torrelio-rezepte/update.log");
        // The swap runs only after the game process has exited, so the log is polled up to 100
        // times at 100 ms each.
        for (int i = 0; i < 100 && !Files.readString(log).contains("Update eingespielt"); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.readString(log).contains("Update eingespielt: torrelio-rezepte-neoforge-1.1.0.jar"));
        // The old 1.0.0 jar is gone, and the target holds exactly the served bytes.
        assertFalse(Files.exists(alt));
        assertArrayEquals(neu, Files.readAllBytes(ziel));
    }
}
