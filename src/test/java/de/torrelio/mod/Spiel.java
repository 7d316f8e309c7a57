/*
 * Test helper that prepares a fresh game folder holding the built mod jar, starts and connects the
 * game, and then drives it by ticks. ordner is set by starten and read by other tests, so it
 * refers to the most recent start only. senden pairs every message with 45 ticks so that debounced
 * updates are done before a test asserts anything.
 */
package de.torrelio.mod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.main.Server;

/** Startet das Spiel-Stand-in mit der gebauten Mod-JAR im mods-Ordner eines frischen Spielordners. */
public final class Spiel {

    public static Path ordner;

    private Spiel() {}

    /** Laden, beim Server anmelden; angekuendigt wird der Versionskanal nur auf Wunsch. */
    public static void starten(String lader, String anzeige, boolean kanal) throws Exception {
        ordner = Files.createTempDirectory("spiel");
        Path jar;
        try (Stream<Path> s = Files.list(Path.of("target"))) {
            // Takes the first jar in target whose name is torrelio-rezepte- followed by a dotted
            // number; orElseThrow fails the start if no build is there.
            jar = s.filter(p -> p.getFileName().toString().matches("torrelio-rezepte-[0-9.]+\\.jar"))
                    .findFirst().orElseThrow();
        }
        Files.createDirectories(ordner.resolve("mods"));
        Files.copy(jar, ordner.resolve("mods").resolve(jar.getFileName()));
        Main.starten(lader, anzeige, ordner);
        Main.verbinden();
        // Five ticks let the connection settle before the channel registration or the first
        // message.
        ticks(5);
        if (kanal) {
            Server.kanaeleAnmelden();
            ticks(5);
        }
    }

    public static void ticks(int n) {
        Minecraft.getInstance().laufen(n);
    }

    /** Sendet und laesst die Schleife laufen, bis auch ein entprelltes Befuellen durch ist. */
    public static void senden(String json) throws IOException {
        Server.senden(json(json));
        ticks(45);
    }

    /** JSON mit einfachen statt doppelten Anfuehrungszeichen, der Lesbarkeit halber. */
    public static String json(String text) {
        // Only the quote characters are swapped, so test texts must not contain an apostrophe of
        // their own.
        return text.replace('\'', '"');
    }

    /** Eine Kategorie mit einer Liste aus {@code n} Ausgaben. */
    public static String liste(String id, int n) {
        StringBuilder ausgaben = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            // Output i gets count i and text Nr. i, so for n = 3 the counts are 1, 2 and 3.
            ausgaben.append(i > 1 ? "," : "").append("{'item':{'id':'minecraft:diamond','count':").append(i)
                    .append("},'text':'Nr. ").append(i).append("'}");
        }
        return "{'id':'" + id + "','titel':'" + id + "','eintraege':[{'art':'liste','titel':'" + id
                + "','ausgaben':[" + ausgaben + "]}]}";
    }
}
