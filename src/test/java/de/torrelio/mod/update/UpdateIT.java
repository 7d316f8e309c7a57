/*
 * Within one Fabric game start, checks the update notice in chat and every reason a self-update
 * download is refused or fails. A local HTTP server serves a small fixed body, and its address is
 * set as the test host before the game starts. The tests run in @Order and share the game, its
 * folder and the update log.
 */
package de.torrelio.mod.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import de.torrelio.mod.Spiel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Hinweis und abgelehnte Downloads in einem Spielstart unter Fabric; der Testhost ist ein lokaler HTTP-Server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdateIT {

    /**
     * This body is served for every path, and its SHA-256 is the checksum the tests offer.
     */
    private static final byte[] JAR = "neue jar".getBytes(StandardCharsets.UTF_8);
    private static HttpServer server;
    private static String adresse;

    @BeforeAll
    static void starten() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", austausch -> {
            austausch.sendResponseHeaders(200, JAR.length);
            austausch.getResponseBody().write(JAR);
            austausch.close();
        });
        server.start();
        // Port 0 in create lets the system pick a free port, which is read back here.
        adresse = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(UpdatePruefung.TESTHOST_PROPERTY, adresse);
        Spiel.starten("fabric", "jei", true);
    }

    @AfterAll
    static void beenden() {
        server.stop(0);
    }

    /** Sendet einen mod-Block und liefert die Chat-Zeilen, die darauf erscheinen. */
    private static String chat(String mod) throws Exception {
        PrintStream konsole = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Swaps out System.out so the chat lines printed while the message is handled are caught;
        // the finally restores the console even if senden throws.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Spiel.senden("{'v':1,'mod':{" + mod + "}}");
        } finally {
            System.setOut(konsole);
        }
        return out.toString(StandardCharsets.UTF_8).lines().filter(z -> z.startsWith("[Chat]"))
                .collect(Collectors.joining("\n"));
    }

    private static String download(String version, String url, String sha) throws Exception {
        return chat("'version':'" + version + "','selbst-update':true,'dateien':{'fabric':{'url':'" + url
                + "','sha256':'" + sha + "'}}");
    }

    @Test
    @Order(1)
    void hinweisNurEinmalUndNurFuerEineNeuereVersion() throws Exception {
        for (String version : List.of("1.0.0", "1.0.0-rc1", "0.9.9", "neu")) {
            // With 1.0.0 installed, equal, pre-release, older and non-numeric versions all give no
            // notice.
            assertEquals("", chat("'version':'" + version + "','seite':'https://mod-updates.example/'"));
        }
        assertEquals("[Chat] PumpRezepte » Neue Version 1.1.0 verfügbar [Download] (Link: https://mod-updates.example/)",
                chat("'version':'1.1.0','seite':'https://mod-updates.example/'"));
        // 1.2.0 is newer as well, but the notice has already been shown once.
        assertEquals("", chat("'version':'1.2.0','seite':'https://mod-updates.example/'"));
    }

    @Test
    @Order(2)
    void laedtNurMitZustimmungEigenerJarErlaubterAdresseUndPassenderPruefsumme() throws Exception {
        Path mods = Spiel.ordner.resolve("mods");
        Path config = Spiel.ordner.resolve("config/torrelio-rezepte.json");
        Path jar = mods.resolve("torrelio-rezepte-1.0.0.jar");
        Path log = Spiel.ordner.resolve("torrelio-rezepte/update.log");
        String url = "http://" + adresse + "/torrelio-rezepte-fabric-1.1.0.jar";
        String sha = UpdatePruefung.sha256(JAR);

        Files.createDirectories(config.getParent());
        // Self-update is switched off in the config, so the first attempt must leave no trace.
        Files.writeString(config, "{\"selbst-update\": false}");
        download("1.1.1", url, sha);
        Files.delete(config);
        // With the jar moved out of mods, the mod has no jar of its own to replace; the jar is
        // moved back afterwards.
        Files.move(jar, Spiel.ordner.resolve(jar.getFileName()));
        download("1.1.2", url, sha);
        Files.move(Spiel.ordner.resolve(jar.getFileName()), jar);
        // A wrong host and then a wrong file name are both refused before any download; next comes
        // a checksum belonging to one zero byte, which fails after downloading.
        download("1.1.3", "https://example.org/torrelio-rezepte-fabric-1.1.0.jar", sha);
        download("1.1.4", "http://" + adresse + "/anderer-mod-1.1.0.jar", sha);
        download("1.1.5", url, UpdatePruefung.sha256(new byte[1]));
        // The checksum failure is logged later, so ticks run until it appears, for at most 50
        // rounds.
        for (int i = 0; i < 50 && !Files.readString(log).contains("fehlgeschlagen"); i++) {
            Spiel.ticks(2);
        }

        List<String> zeilen = Files.readAllLines(log);
        // Three lines, because the disabled attempt and the jar-less attempt log nothing.
        assertEquals(3, zeilen.size());
        assertTrue(zeilen.get(0).endsWith("Download abgelehnt (Adresse/Prüfsumme ungültig): https://example.org/torrelio-rezepte-fabric-1.1.0.jar"));
        assertTrue(zeilen.get(1).contains("anderer-mod-1.1.0.jar"));
        assertTrue(zeilen.get(2).contains("Download fehlgeschlagen") && zeilen.get(2).contains("Prüfsumme passt nicht"));
        // The deleted config has been written anew with self-update on.
        assertEquals("{\n  \"selbst-update\": true\n}\n", Files.readString(config));
        try (Stream<Path> s = Files.list(mods)) {
            // No download was left in mods.
            assertEquals(List.of(jar), s.toList());
        }
    }
}
