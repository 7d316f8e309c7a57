package de.torrelio.mod.update;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Locale;

/**
 * Update-Logik: Versionsvergleich, URL- und Dateinamensprüfung, Prüfsumme und
 * sicheres Herunterladen.
 */
public final class UpdatePruefung {

    /** Einziger Host, von dem per https geladen werden darf. */
    public static final String HOST = "mod-updates.example";

    /** Systemeigenschaft für einen Testhost als <host>:<port>; nur für Tests. */
    public static final String TESTHOST_PROPERTY = "torrelio.update.testhost";

    /** Höchstgröße einer Mod-Datei; größere werden nicht geladen. */
    public static final int MAX_BYTES = 10 * 1024 * 1024;

    private UpdatePruefung() {}

    // -------------------------------------------------------------------------
    // Versionsvergleich
    // -------------------------------------------------------------------------
    
    /**
     * Vergleicht zwei Versionen stellenweise numerisch: negativ = a älter,
     * 0 = gleich, positiv = a neuer. Fehlende Stellen zählen als 0. "1.10.0" ist
     * neuer als "1.9.3".
     */
    public static int vergleichen(String a, String b) {
        long[] x = zahlen(a);
        long[] y = zahlen(b);
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing parts count as 0, so "1.2" equals "1.2.0"; for "1.10.0" against "1.9.3" the
            // second part decides, 10 against 9.
            long xi = i < x.length ? x[i] : 0;
            long yi = i < y.length ? y[i] : 0;
            if (xi != yi) {
                return Long.compare(xi, yi);
            }
        }
        return 0;
    }

    /** Nur echt neuere Versionen zählen; unlesbare Versionsangaben nie. */
    public static boolean istNeuer(String angeboten, String eigene) {
        return zahlen(angeboten).length > 0 && vergleichen(angeboten, eigene) > 0;
    }

    /**
     * Zerlegt "major.minor.patch"; Vorabversionen ("-rc1", "+meta") zählen als ihre
     * Endversion. Unlesbare Angaben ergeben ein leeres Feld.
     */
    private static long[] zahlen(String v) {
        if (v == null) {
            return new long[0];
        }
        String kern = v.trim();
        int ende = kern.length();
        for (int i = 0; i < kern.length(); i++) {
            char c = kern.charAt(i);
            // "2.0.0-rc1" is cut to "2.0.0", so it compares equal to the release and is never
            // newer than it.
            if (c == '-' || c == '+') {
                ende = i;
                break;
            }
        }
        kern = kern.substring(0, ende);
        if (kern.isEmpty()) {
            return new long[0];
        }
        // The limit -1 keeps empty trailing parts, so "1.2." fails the digit check below instead
        // of reading as 1.2.
        String[] teile = kern.split("\\.", -1);
        long[] out = new long[teile.length];
        for (int i = 0; i < teile.length; i++) {
            // At most nine digits per part keeps every value far inside a long; empty parts, as in
            // "1..2", fail here too.
            if (!teile[i].matches("[0-9]{1,9}")) {
                return new long[0];
            }
            out[i] = Long.parseLong(teile[i]);
        }
        return out;
    }

    // -------------------------------------------------------------------------
    // Erlaubte Adressen
    // -------------------------------------------------------------------------

    /**
     * Erlaubt genau zwei Wege: https auf {@value #HOST} (ausschließlich Port 443),
     * oder — nur mit gesetzter Testhost-Eigenschaft — http auf genau diesem
     * host:port. Benutzerdaten, Abfrage und Fragment in der Adresse sind immer
     * verboten, ebenso Adressen über 500 Zeichen.
     */
    public static boolean erlaubteUrl(String url) {
        return erlaubteUrl(url, System.getProperty(TESTHOST_PROPERTY));
    }

    /** {@link #erlaubteUrl(String)} mit ausdrücklich übergebenem Testhost. */
    static boolean erlaubteUrl(String url, String testhost) {
        if (url == null || url.length() > 500) {
            return false;
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (Exception e) {
            return false;
        }
        if (uri.getRawUserInfo() != null
                || uri.getHost() == null
                || uri.getRawPath() == null
                || uri.getRawQuery() != null
                || uri.getRawFragment() != null) {
            return false;
        }
        if ("https".equals(uri.getScheme()) && HOST.equals(uri.getHost())) {
            // -1 means the address names no port, which for https is 443.
            return uri.getPort() == -1 || uri.getPort() == 443;
        }
        return testhost != null
                && !testhost.isBlank()
                && "http".equals(uri.getScheme())
                && testhost.equals(uri.getHost() + ":" + uri.getPort());
    }

    /**
     * Der Dateiname der Adresse. Nur schlichte "name.jar"-Namen sind erlaubt,
     * sonst {@code null}.
     */
    public static String dateiname(String url) {
        try {
            String pfad = new URI(url).getRawPath();
            // Without a slash the whole path is the name; a path ending in '/' yields an empty
            // name, which the pattern rejects. The leading letter or digit also rejects names like
            // ".jar".
            String name = pfad.substring(pfad.lastIndexOf('/') + 1);
            return name.matches("[A-Za-z0-9][A-Za-z0-9._+-]{0,99}\\.jar") ? name : null;
        } catch (Exception e) {
            return null;
        }
    }

    // -------------------------------------------------------------------------
    // Prüfsumme und sicheres Herunterladen
    // -------------------------------------------------------------------------

    public static boolean istSha256(String hex) {
        return hex != null && hex.matches("[0-9a-fA-F]{64}");
    }

    /** SHA-256 als Hex-Text in Kleinbuchstaben. */
    public static String sha256(byte[] daten) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(daten));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e); // SHA-256 ist Pflicht-Ausstattung jeder JVM
        }
    }

    /**
     * Lädt die Datei herunter und schreibt sie NUR mit passender Prüfsumme nach
     * {@code ziel}. Eine Datei am Ziel, die bereits die erwartete Prüfsumme hat,
     * wird behalten. Schreiben über eine Nebendatei und ein atomares Umbenennen:
     * ein Absturz beim Laden oder Prüfen lässt nie eine halbe oder fremde Datei
     * am Zielweg zurück.
     */
    public static void ladenUndSpeichern(String url, String sha, Path ziel, String userAgent)
            throws IOException, InterruptedException {
        if (!erlaubteUrl(url) || !istSha256(sha)) {
            throw new IOException("Adresse oder Prüfsumme nicht erlaubt: " + url);
        }
        // The size is checked before reading, so a large foreign file at the target is never
        // loaded whole into memory.
        if (Files.isRegularFile(ziel)
                && Files.size(ziel) <= MAX_BYTES
                && hashPasst(Files.readAllBytes(ziel), sha)) {
            return; // gilt schon
        }
        byte[] jar = herunterladen(url, userAgent);
        // The checksum is verified before anything is written, so wrong content never reaches
        // disk.
        if (!hashPasst(jar, sha)) {
            throw new IOException("Prüfsumme passt nicht (erhalten " + sha256(jar) + ")");
        }
        // The side file sits in the target's own directory, where an atomic rename can replace the
        // target.
        Path tmp = ziel.resolveSibling(ziel.getFileName() + ".tmp");
        Files.write(tmp, jar);
        Files.move(tmp, ziel, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Holt den Mod-Inhalt — kein Neuversuch, keine Weiterleitung, nur Gesamtfrist. */
    private static byte[] herunterladen(String url, String userAgent)
            throws IOException, InterruptedException {
        HttpClient client = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .followRedirects(HttpClient.Redirect.NEVER)
                .build();
        HttpRequest req = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(60))
                .header("User-Agent", userAgent)
                .GET()
                .build();
        HttpResponse<InputStream> res = client.send(req, HttpResponse.BodyHandlers.ofInputStream());
        try (InputStream in = res.body()) {
            if (res.statusCode() != 200) {
                throw new IOException("HTTP " + res.statusCode());
            }
            // The stream is read only up to this bound, so an oversized body costs at most one
            // byte more than the limit in memory.
            byte[] daten = in.readNBytes(MAX_BYTES + 1); // +1 verrät „zu groß“
            if (daten.length > MAX_BYTES) {
                throw new IOException("Datei größer als 10 MB");
            }
            return daten;
        }
    }

    public static boolean hashPasst(byte[] daten, String erwartet) {
        // istSha256 also accepts capitals, while sha256 always gives lowercase, hence the
        // conversion.
        return istSha256(erwartet) && sha256(daten).equals(erwartet.toLowerCase(Locale.ROOT));
    }
}
