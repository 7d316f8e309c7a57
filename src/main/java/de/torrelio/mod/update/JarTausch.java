package de.torrelio.mod.update;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

/** Hilfsprozess zum Update. Er wird als einzelne class gestartet, weil die JAR
 *  im Spiel noch offen ist, wartet auf das Ende des Spiels und tauscht dann die JAR. */
public final class JarTausch {

    /** Wie lange das Spiel noch leben darf. */
    private static final long WARTEN_MS = 60_000;

    /**
     * Set from args[4] before any work is done. Until then schreiben prints to stdout.
     */
    private static Path log;

    static final String PRAEFIX = "torrelio-rezepte-";

    private JarTausch() {}

    /** @param args pid, alt.jar, neu.jar.neu, ziel.jar, log.txt */
    public static void main(String[] args) {
        // A wrong argument count exits with 2, which keeps it apart from 1 (refused or failed
        // swap) and 0 (success).
        if (args.length != 5) {
            System.err.println("Aufruf: <pid> <alte.jar> <neu.jar.neu> <ziel.jar> <log>");
            System.exit(2);
        }
        log = Path.of(args[4]);
        int code;
        try {
            // A malformed pid throws NumberFormatException, which is logged and ends with code 1.
            code = tauschen(Long.parseLong(args[0]), Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
        } catch (RuntimeException e) {
            schreiben("Fehler: " + e);
            code = 1;
        }
        // Runs whatever the result, so the temp folder is removed even after a failure.
        aufraeumen();
        System.exit(code);
    }

    /** Alle drei Dateien im selben Ordner, alt und ziel torrelio-rezepte-*.jar,
     *  neu genau der Name von ziel + ".neu". So ersetzt der Helfer nur die eigene JAR. */
    static boolean erlaubt(Path alt, Path neu, Path ziel) {
        Path ordner = alt.toAbsolutePath().normalize().getParent();
        if (ordner == null || !ordner.equals(neu.toAbsolutePath().normalize().getParent())
                || !ordner.equals(ziel.toAbsolutePath().normalize().getParent())) {
            return false;
        }
        // Parents are compared after normalize(), so relative or ".." forms of the same folder
        // match. Example that passes: mods/torrelio-rezepte-fabric-1.jar,
        // mods/torrelio-rezepte-fabric-2.jar.neu, mods/torrelio-rezepte-fabric-2.jar.
        return name(alt).startsWith(PRAEFIX) && name(alt).endsWith(".jar")
                && name(ziel).startsWith(PRAEFIX) && name(ziel).endsWith(".jar")
                && name(neu).equals(name(ziel) + ".neu");
    }

    private static String name(Path p) {
        // A path without a file name yields "", which fails every prefix check.
        return p.getFileName() == null ? "" : p.getFileName().toString();
    }

    static int tauschen(long pid, Path alt, Path neu, Path ziel) {
        if (!erlaubt(alt, neu, ziel)) {
            schreiben("Abgelehnt, nur die eigene TorreLio-Rezepte-JAR darf getauscht werden: "
                    + alt + " / " + ziel);
            return 1;
        }
        schreiben("Warte auf Ende des Spiels (PID " + pid + ")");
        // If no process has this pid, the game has already ended and the swap goes ahead without
        // waiting.
        Optional<ProcessHandle> spiel = ProcessHandle.of(pid);
        if (spiel.isPresent()) {
            try {
                spiel.get().onExit().get(WARTEN_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
            } catch (java.util.concurrent.TimeoutException e) {
                // Spiel laeuft noch, lieber nichts tun als eine offene JAR tauschen
                schreiben("Spiel nach 60 s noch aktiv, Tausch abgebrochen");
                return 1;
            } catch (Exception e) {
                // An interruption or an error from onExit also aborts the swap.
                schreiben("Warten unterbrochen: " + e);
                return 1;
            }
        }
        if (!Files.isRegularFile(neu)) {
            schreiben("Neue Datei fehlt: " + neu);
            return 1;
        }

        // Nicht loeschen, sondern beiseite legen. Scheitert der zweite Schritt,
        // wird die alte JAR zurueckgelegt.
        Path beiseite = alt.resolveSibling(alt.getFileName() + ".alt");
        // Without an old JAR there is nothing to set aside, restore or delete later.
        boolean altDa = Files.isRegularFile(alt);
        if (altDa && !wiederholt(() -> Files.move(alt, beiseite, StandardCopyOption.REPLACE_EXISTING))) {
            schreiben("Alte JAR nicht verschiebbar (gesperrt?), Update bleibt liegen: " + alt);
            return 1;
        }
        // alt was moved away first, even when alt and ziel have the same name. So this
        // REPLACE_EXISTING move never overwrites the only copy of the old JAR.
        if (!wiederholt(() -> Files.move(neu, ziel, StandardCopyOption.REPLACE_EXISTING))) {
            schreiben("Neue JAR nicht umbenennbar, alte wird zurückgelegt");
            if (altDa && !wiederholt(() -> Files.move(beiseite, alt, StandardCopyOption.REPLACE_EXISTING))) {
                schreiben("Zurücklegen gescheitert, bitte " + beiseite + " in " + alt.getFileName() + " umbenennen");
            }
            return 1;
        }
        // A leftover .alt is only logged; the update still counts as applied and returns 0.
        if (altDa && !wiederholt(() -> Files.deleteIfExists(beiseite))) {
            schreiben("Alte JAR konnte nicht gelöscht werden: " + beiseite);
        }
        schreiben("Update eingespielt: " + ziel.getFileName() + " (vorher " + alt.getFileName() + ")");
        return 0;
    }

    /** Bis zu 20 Versuche im Abstand von 500 ms, etwa wenn die Datei kurz gesperrt ist. */
    private static boolean wiederholt(java.util.concurrent.Callable<?> s) {
        Exception letzter = null;
        // At most 20 tries with a 500 ms sleep after each failure, about 10 s in all. An interrupt
        // ends the retries early and restores the interrupt flag.
        for (int i = 0; i < 20; i++) {
            try {
                s.call();
                return true;
            } catch (Exception e) {
                letzter = e;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // Only reached after at least one exception, so letzter is set.
        schreiben("  " + letzter);
        return false;
    }

    /** Loescht den eigenen Wegwerfordner, aus dem diese Klasse geladen wurde. */
    private static void aufraeumen() {
        try {
            // When started from the temp folder, the code source is that folder itself. Loaded
            // from the mod JAR, the name starts with torrelio-rezepte- and nothing is deleted.
            Path klasse = Path.of(JarTausch.class.getProtectionDomain()
                    .getCodeSource().getLocation().toURI());
            // Nur den Ordner aus hilfeEntpacken, nie etwas anderes
            if (klasse.getFileName() != null
                    && klasse.getFileName().toString().startsWith("torrelio-update")) {
                try (java.util.stream.Stream<Path> s = Files.walk(klasse)) {
                    // Reverse order visits files before their directories, so each directory is
                    // empty when it is deleted.
                    s.sorted(java.util.Comparator.reverseOrder())
                            .forEach(p -> p.toFile().delete());
                }
            }
        } catch (Exception e) {
            // liegenlassen
        }
    }

    /**
     * synchronized keeps lines from interleaving. If the log can't be written, the line goes to
     * stderr, which ModUpdate redirects into the same file.
     */
    private static synchronized void schreiben(String text) {
        String zeile = "[" + LocalDateTime.now().format(
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")) + "] " + text + System.lineSeparator();
        if (log == null) {
            System.out.print(zeile);
            return;
        }
        try {
            Files.createDirectories(log.getParent());
            Files.writeString(log, zeile, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.print(zeile);
        }
    }
}
