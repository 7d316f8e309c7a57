/*
 * Unit checks for UpdatePruefung's version comparison, download address rules, file name
 * extraction and checksum comparison.
 */
package de.torrelio.mod.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UpdatePruefungTest {

    @Test
    void vergleichtVersionenStellenweiseUndOhneVorabteil() {
        // Parts compare as numbers, so 10 beats 9 even though as text 1.10 sorts before 1.9; a
        // pre-release, 1.2 against 1.2.0, a trailing dot and an empty string never count as newer.
        assertTrue(UpdatePruefung.istNeuer("1.10.0", "1.9.3"));
        assertFalse(UpdatePruefung.istNeuer("2.0.0-rc1", "2.0.0"));
        assertFalse(UpdatePruefung.istNeuer("1.2", "1.2.0"));
        assertFalse(UpdatePruefung.istNeuer("1.3.", "1.2"));
        assertFalse(UpdatePruefung.istNeuer("", "0"));
    }

    @Test
    void erlaubtNurHttpsAufDemUpdateHostOderHttpAufDemTesthost() {
        // Accepts only https to the update host on its default port, with no user part and no
        // query, and the test host only over plain http with exactly its host and port.
        assertTrue(UpdatePruefung.erlaubteUrl("https://mod-updates.example/a.jar", null));
        assertTrue(UpdatePruefung.erlaubteUrl("https://mod-updates.example:443/a.jar", null));
        assertFalse(UpdatePruefung.erlaubteUrl("https://mod-updates.example:8443/a.jar", null));
        assertFalse(UpdatePruefung.erlaubteUrl("http://mod-updates.example/a.jar", null));
        assertFalse(UpdatePruefung.erlaubteUrl("https://ich@mod-updates.example/a.jar", null));
        assertFalse(UpdatePruefung.erlaubteUrl("https://mod-updates.example/a.jar?b=c", null));
        assertTrue(UpdatePruefung.erlaubteUrl("http://localhost:8080/a.jar", "localhost:8080"));
        assertFalse(UpdatePruefung.erlaubteUrl("http://localhost:8081/a.jar", "localhost:8080"));
        assertFalse(UpdatePruefung.erlaubteUrl("https://localhost:8080/a.jar", "localhost:8080"));
    }

    @Test
    void nimmtNurSchlichteJarNamenUndPruefsummenInGrossOderKlein() {
        // Takes the last path segment, but only if it is a plain .jar name: an empty base name, a
        // percent escape or another ending give null.
        assertEquals("torrelio-rezepte-fabric-1.1.0.jar",
                UpdatePruefung.dateiname("https://mod-updates.example/a/torrelio-rezepte-fabric-1.1.0.jar"));
        assertNull(UpdatePruefung.dateiname("https://mod-updates.example/.jar"));
        assertNull(UpdatePruefung.dateiname("https://mod-updates.example/a%20b.jar"));
        assertNull(UpdatePruefung.dateiname("https://mod-updates.example/a.zip"));
        byte[] daten = {1, 2, 3};
        // The hex digest also matches when written in upper case.
        assertTrue(UpdatePruefung.hashPasst(daten, UpdatePruefung.sha256(daten).toUpperCase()));
        assertFalse(UpdatePruefung.hashPasst(daten, UpdatePruefung.sha256(new byte[] {1, 2})));
    }
}
