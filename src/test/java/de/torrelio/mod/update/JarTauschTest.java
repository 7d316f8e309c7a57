/*
 * Tests JarTausch.tauschen, which waits for a given process to end and then puts the downloaded
 * .neu file in place of the old mod jar under the target name, returning 0 on success and 1 on
 * failure. Each test gets fresh files in a temporary mods folder.
 */
package de.torrelio.mod.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarTauschTest {

    @TempDir
    Path mods;
    private Path alt;
    private Path neu;
    private Path ziel;

    @BeforeEach
    void dateien() throws Exception {
        alt = Files.writeString(mods.resolve("torrelio-rezepte-1.0.0.jar"), "alt");
        neu = Files.writeString(mods.resolve("torrelio-rezepte-fabric-1.1.0.jar.neu"), "neu");
        ziel = mods.resolve("torrelio-rezepte-fabric-1.1.0.jar");
    }

    @Test
    void tauschtErstNachDemEndeDesSpiels() throws Exception {
        // This process lives about a second; tauschen has to wait for it, as isAlive afterwards
        // shows.
        Process spiel = new ProcessBuilder("sleep", "1").start();
        assertEquals(0, JarTausch.tauschen(spiel.pid(), alt, neu, ziel));
        assertFalse(spiel.isAlive());
        assertEquals("neu", Files.readString(ziel));
        try (var s = Files.list(mods)) {
            // Only the target remains: the old jar is gone and the .neu file has been moved.
            assertEquals(1, s.count());
        }
    }

    @Test
    void legtDieAlteJarZurueckWennDieNeueNichtHineinkommt() throws Exception {
        // A non-empty directory at the target path makes the move fail, so the old jar has to be
        // put back and the .neu file kept.
        Files.createDirectories(ziel.resolve("besetzt"));
        assertEquals(1, JarTausch.tauschen(beendet(), alt, neu, ziel));
        assertEquals("alt", Files.readString(alt));
        assertTrue(Files.exists(neu));
    }

    @Test
    void tauschtNurDieEigenenJarsImSelbenOrdner() throws Exception {
        Path fremd = Files.writeString(mods.resolve("anderer-mod.jar"), "fremd");
        assertEquals(1, JarTausch.tauschen(beendet(), fremd, neu, ziel));
        assertEquals("fremd", Files.readString(fremd));
        assertTrue(Files.exists(neu));
        assertTrue(JarTausch.erlaubt(alt, neu, ziel));
        // erlaubt requires the target to be the .neu name without its suffix and in the same
        // folder, and a foreign old jar is refused as well.
        assertFalse(JarTausch.erlaubt(alt, neu, mods.resolve("anderer-mod.jar")));
        assertFalse(JarTausch.erlaubt(alt, mods.resolve("torrelio-rezepte-fabric-1.2.0.jar.neu"), ziel));
        assertFalse(JarTausch.erlaubt(alt, neu, mods.resolve("sub").resolve(ziel.getFileName())));
    }

    /**
     * Returns the pid of a process that has already ended, so tauschen need not wait.
     */
    private static long beendet() throws Exception {
        Process p = new ProcessBuilder("true").start();
        p.waitFor();
        return p.pid();
    }
}
