package de.torrelio.mod.update;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.torrelio.mod.PumpEmpfang;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;

/** PumpCrafts Versionsabgleich: Meldung im Chat und Selbst-Update.
 *
 *  <p>Nennt der mod-Block eine neuere Version, erscheint eine Meldung im Chat.
 *  Steht dort zusaetzlich {@code selbst-update: true} und erlaubt es die Config,
 *  wird die neue JAR fuer den eigenen Lader als .neu-Datei in den mods-Ordner
 *  geladen. Ein Hook beim Beenden startet dann einen kleinen Hilfsprozess, der
 *  auf das Ende des Spiels wartet und danach tauscht.
 *
 *  <p>Wo die eigene JAR liegt, sagt der Lader. Liegt sie nicht im mods-Ordner,
 *  wird nichts getauscht.</p> */
public final class ModUpdate {

    private ModUpdate() {}

    /** Lader, Version und Pfade dieser Installation. */
    public record Umgebung(String lader, String version, Path eigeneJar,
                           Path modsOrdner, Path configOrdner) {}

    /** Die beim Start eingerichtete Umgebung. */
    private static volatile Umgebung umgebung;

    /**
     * VERSUCHT is set once and never cleared, so there is at most one download per game start,
     * even a failed one. HOOK keeps the shutdown hook from being registered twice.
     */
    private static final AtomicBoolean VERSUCHT = new AtomicBoolean();
    private static final AtomicBoolean HOOK = new AtomicBoolean();

    /**
     * Limits the chat hint to the first newer version seen in this game start.
     */
    private static volatile boolean hinweisGezeigt;

    /** System-Property mit einem Ersatz-Pfad fuer die eigene JAR, nur zusammen
     *  mit {@code torrelio.update.testhost} wirksam. */
    public static final String TESTJAR_PROPERTY = "torrelio.update.testjar";

    /**
     * The test JAR applies only when both properties are set; its parent folder then counts as the
     * mods folder. daten does nothing until this has run.
     */
    public static void einrichten(Umgebung u) {
        // Testaufbau: eigene JAR und mods-Ordner kommen aus der Property
        String testjar = System.getProperty(TESTJAR_PROPERTY);
        if (testjar != null
                && System.getProperty("torrelio.update.testhost") != null) {
            Path jar = Path.of(testjar).toAbsolutePath();
            u = new Umgebung(u.lader(), u.version(), jar, jar.getParent(), u.configOrdner());
            PumpEmpfang.LOG.warn("TorreLio: Testmodus Selbst-Update, eigene JAR {}", jar);
        }
        umgebung = u;
        PumpEmpfang.LOG.info("TorreLio Rezepte {} ({}), JAR: {}", u.version(), u.lader(), u.eigeneJar());
    }

    public static String version() {
        Umgebung u = umgebung;
        // Before einrichten the version is "0".
        return u != null ? u.version() : "0";
    }

    /** Verarbeitet den mod-Block. Ohne Wirkung, wenn die Version nicht neuer
     *  als unsere ist. */
    public static void daten(JsonElement block) {
        Umgebung u = umgebung;
        if (u == null || block == null || !block.isJsonObject()) {
            return;
        }
        JsonObject mod = block.getAsJsonObject();
        String neu = text(mod, "version");
        // The version check comes first: no hint and no download unless neu is newer. A missing
        // version field arrives here as "".
        if (!UpdatePruefung.istNeuer(neu, u.version())) {
            return;
        }
        String seite = text(mod, "seite");
        // Hinweis nur einmal pro Spielstart
        if (!hinweisGezeigt) {
            hinweisGezeigt = true;
            // Link nur fuer http(s)-Adressen
            var zeile = praefix().append(Component.literal("Neue Version " + neu + " verfügbar ")
                    .withStyle(ChatFormatting.GRAY));
            // Only http(s) pages become a clickable link. Anything else, including an empty seite,
            // gives the message without one.
            if (seite.startsWith("https://") || seite.startsWith("http://")) {
                try {
                    zeile.append(link(seite));
                } catch (IllegalArgumentException e) {
                    // defekte Adresse, Meldung ohne Link
                }
            }
            chat(zeile);
        }
        // Selbst-Update nur, wenn die Daten und die Config es erlauben
        if (!mod.has("selbst-update") || !mod.get("selbst-update").getAsBoolean() || !selbstUpdateErlaubt(u)) {
            return;
        }
        JsonElement dateien = mod.get("dateien");
        // File entries are keyed by the loader name from Umgebung, e.g. dateien.fabric for lader
        // "fabric".
        if (dateien == null || !dateien.isJsonObject() || !dateien.getAsJsonObject().has(u.lader())
                || !dateien.getAsJsonObject().get(u.lader()).isJsonObject()) {
            return;
        }
        JsonObject datei = dateien.getAsJsonObject().getAsJsonObject(u.lader());
        String url = text(datei, "url");
        String sha = text(datei, "sha256");
        // Nur wenn die eigene JAR im mods-Ordner liegt
        Path alt = eigeneJarImModsOrdner(u);
        if (alt == null) {
            PumpEmpfang.LOG.info("TorreLio: kein Selbst-Update, eigene JAR liegt nicht im mods-Ordner ({})",
                    u.eigeneJar());
            return;
        }
        // Adresse, zum Lader passender Dateiname und Pruefsumme muessen stimmen
        String name = UpdatePruefung.dateiname(url);
        // The name must start with torrelio-rezepte-<lader>-, which also meets the prefix rule in
        // JarTausch.erlaubt. There ziel must also end in .jar, or the helper refuses.
        if (!UpdatePruefung.erlaubteUrl(url) || name == null
                || !name.startsWith("torrelio-rezepte-" + u.lader() + "-")
                || !UpdatePruefung.istSha256(sha)) {
            protokoll(u, "Download abgelehnt (Adresse/Prüfsumme ungültig): " + url);
            return;
        }
        // Nicht mehrere Versuche parallel, ein lahmer Download darf nicht doppelt laufen
        if (!VERSUCHT.compareAndSet(false, true)) {
            return;
        }
        Thread t = new Thread(() -> laden(u, neu, url, sha, alt, name), "TorreLio-Update");
        // A daemon thread, so a running download does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /** Laedt die neue JAR und plant den Tausch ueber einen Hook beim Beenden ein. */
    private static void laden(Umgebung u, String version, String url, String sha,
                                     Path alt, String name) {
        // Saved as <name>.neu beside ziel, the exact form JarTausch.erlaubt expects.
        Path neuDatei = u.modsOrdner().resolve(name + ".neu");
        try {
            // The user agent carries this installation's version, not the one being downloaded.
            UpdatePruefung.ladenUndSpeichern(url, sha, neuDatei, "TorreLio-Rezepte/" + version());
            // Extracted before the hook is registered, so a failure here is logged and no swap is
            // planned.
            Path hilfe = hilfeEntpacken();
            Path ziel = u.modsOrdner().resolve(name);
            // Registered at most once per JVM.
            if (HOOK.compareAndSet(false, true)) {
                Runtime.getRuntime().addShutdownHook(new Thread(
                        () -> tauschStarten(u, hilfe, alt, neuDatei, ziel), "TorreLio-Update-Tausch"));
            }
            protokoll(u, "Update " + version + " geladen: " + neuDatei.getFileName()
                    + ", Tausch beim Beenden");
            // laden runs on its own thread, so the chat message is handed to the client thread via
            // execute.
            Minecraft.getInstance().execute(() -> chat(praefix().append(Component.literal(
                    "Update " + version + " geladen, aktiv nach dem nächsten Neustart")
                    .withStyle(ChatFormatting.GREEN))));
        } catch (IOException | InterruptedException | RuntimeException e) {
            protokoll(u, "Download fehlgeschlagen: " + url + " (" + e + ")");
        }
    }

    /** Der Helfer als einzelne class-Datei in einem Wegwerfordner, den der
     *  Helfer am Ende selbst loescht. */
    private static Path hilfeEntpacken() throws IOException {
        Path ordner = Files.createTempDirectory("torrelio-update");
        // The package folders are needed so that -cp <ordner> finds
        // de.torrelio.mod.update.JarTausch. JarTausch imports only java.* classes, so this one
        // file is enough.
        Path datei = ordner.resolve("de/torrelio/mod/update/JarTausch.class");
        Files.createDirectories(datei.getParent());
        // A relative name, resolved in JarTausch's package inside the mod JAR.
        try (InputStream in = JarTausch.class.getResourceAsStream("JarTausch.class")) {
            if (in == null) {
                throw new IOException("JarTausch.class nicht in der Mod-JAR");
            }
            Files.copy(in, datei, StandardCopyOption.REPLACE_EXISTING);
        }
        return ordner;
    }

    private static void tauschStarten(Umgebung u, Path hilfe, Path alt,
                                      Path neu, Path ziel) {
        try {
            List<String> befehl = new ArrayList<>();
            befehl.add(java());
            befehl.add("-cp");
            befehl.add(hilfe.toString());
            befehl.add(JarTausch.class.getName());
            // Our own pid, so the helper waits for this JVM to end before touching the JAR.
            befehl.add(Long.toString(ProcessHandle.current().pid()));
            befehl.add(alt.toString());
            befehl.add(neu.toString());
            befehl.add(ziel.toString());
            befehl.add(logDatei().toString());
            Files.createDirectories(logDatei().getParent());
            // Not waited on, because the helper must outlive this process. Stdin comes from the
            // null device; stdout and stderr are appended to the same update.log the helper gets
            // as args[4].
            new ProcessBuilder(befehl)
                    .redirectInput(ProcessBuilder.Redirect.from(nullDatei()))
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(logDatei().toFile()))
                    .redirectErrorStream(true)
                    .start();
        } catch (IOException | RuntimeException e) {
            protokoll(u, "Hilfsprozess nicht gestartet: " + e);
        }
    }

    /** Das Java des laufenden Prozesses; unter Windows javaw statt java,
     *  damit kein Konsolenfenster aufgeht. */
    private static String java() {
        // Falls back to java.home/bin/java when the OS doesn't report the command.
        String befehl = ProcessHandle.current().info().command()
                .orElse(Path.of(System.getProperty("java.home"), "bin",
                        "java").toString());
        Path p = Path.of(befehl);
        // Only a java.exe with a javaw.exe beside it is swapped; otherwise the command is used as
        // is.
        if (p.getFileName() != null && p.getFileName().toString().equalsIgnoreCase("java.exe")) {
            Path w = p.resolveSibling("javaw.exe");
            if (Files.isRegularFile(w)) {
                return w.toString();
            }
        }
        return befehl;
    }

    /** Das Null-Geraet des Systems. */
    private static java.io.File nullDatei() {
        // A missing os.name counts as non-Windows.
        return new java.io.File(System.getProperty("os.name", "")
                .startsWith("Windows") ? "NUL" : "/dev/null");
    }

    /** Die eigene JAR als echter Pfad, falls sie direkt im mods-Ordner liegt. */
    static Path eigeneJarImModsOrdner(Umgebung u) {
        try {
            Path jar = u.eigeneJar();
            // Cheap name checks come before toRealPath. Any exception means "not in the mods
            // folder".
            if (jar == null || !Files.isRegularFile(jar) || !jar.getFileName().toString().endsWith(".jar")
                    || !jar.getFileName().toString().startsWith("torrelio-rezepte-")) {
                return null;
            }
            // Both sides go through toRealPath, so symlinked or relative mods folders still
            // compare equal. A JAR in a subfolder of mods is refused.
            Path echt = jar.toRealPath();
            return echt.getParent().equals(u.modsOrdner().toRealPath()) ? echt : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Mit {@code selbst-update: false} in der Config ist das Selbst-Update aus.
     *  Fehlt die Datei, wird sie mit {@code true} angelegt. Ungueltig heisst aus. */
    private static boolean selbstUpdateErlaubt(Umgebung u) {
        // A missing key counts as enabled. Content that isn't a JSON object throws and so means
        // disabled.
        Path datei = u.configOrdner().resolve("torrelio-rezepte.json");
        try {
            if (!Files.exists(datei)) {
                Files.createDirectories(datei.getParent());
                // Written only when the file is absent, so an existing setting is never
                // overwritten.
                Files.writeString(datei, "{\n  \"selbst-update\": true\n}\n", StandardCharsets.UTF_8);
                return true;
            }
            JsonObject o = JsonParser.parseString(
                    Files.readString(datei, StandardCharsets.UTF_8)).getAsJsonObject();
            return !o.has("selbst-update") || o.get("selbst-update").getAsBoolean();
        } catch (IOException | RuntimeException e) {
            PumpEmpfang.LOG.warn("TorreLio: {} nicht lesbar, Selbst-Update aus ({})", datei, e.toString());
            return false;
        }
    }

    private static Path logDatei() {
        // Shared by protokoll and the helper process:
        // <gameDirectory>/torrelio-rezepte/update.log.
        return Minecraft.getInstance().gameDirectory.toPath()
                .resolve("torrelio-rezepte").resolve("update.log");
    }

    private static void protokoll(Umgebung u, String text) {
        PumpEmpfang.LOG.info("TorreLio: {}", text);
        // Zusaetzlich in eine eigene Protokolldatei
        try {
            Path log = logDatei();
            Files.createDirectories(log.getParent());
            // withNano(0) trims the timestamp to whole seconds.
            Files.writeString(log, "[" + LocalDateTime.now().withNano(0)
                            + "] [" + u.lader() + " " + u.version() + "] " + text + System.lineSeparator(),
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException | RuntimeException e) {
            // die Datei ist nur ein Zusatz
        }
    }

    // Farbverlauf ueber die Buchstaben des Praefixes, von gelb nach orange.
    static final String PRAEFIX = "PumpRezepte » ";
    private static final int VON = 0xFFD43B, BIS = 0xF76707;

    /**
     * PRAEFIX has 14 chars, so n = 13 and t = i / 12. Index 12 (») and the trailing space are
     * clamped to t = 1 and get BIS. At i = 6, t = 0.5 gives r 251, g 158, b 33.
     */
    static MutableComponent praefix() {
        MutableComponent out = Component.empty();
        int n = PRAEFIX.length() - 1;
        for (int i = 0; i < PRAEFIX.length(); i++) {
            // With n <= 1 the division would fail, so such a short prefix stays entirely in VON.
            float t = n <= 1 ? 0f : Math.min(1f, i / (float) (n - 1));
            int r = Math.round(((VON >> 16) & 0xFF) + t * (((BIS >> 16) & 0xFF) - ((VON >> 16) & 0xFF)));
            int g = Math.round(((VON >> 8) & 0xFF) + t * (((BIS >> 8) & 0xFF) - ((VON >> 8) & 0xFF)));
            int b = Math.round((VON & 0xFF) + t * ((BIS & 0xFF) - (VON & 0xFF)));
            // Each channel stays within 0–255 because t stays within 0..1.
            int farbe = (r << 16) | (g << 8) | b;
            out.append(Component.literal(String.valueOf(PRAEFIX.charAt(i)))
                    .withStyle(s -> s.withColor(TextColor.fromRgb(farbe))));
        }
        return out;
    }

    private static Component link(String seite) {
        return Component.literal("[Download]")
                .withStyle(s -> s.withColor(ChatFormatting.GOLD)
                        .withBold(true)
                        .withClickEvent(new ClickEvent.OpenUrl(URI.create(seite)))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.literal(seite).withStyle(ChatFormatting.GRAY))));
    }

    private static void chat(Component zeile) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player the message is dropped.
        if (mc.player != null) {
            mc.player.sendSystemMessage(zeile);
        }
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        // Missing fields, null, objects and arrays all read as ""; numbers and booleans read as
        // their text.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }
}
