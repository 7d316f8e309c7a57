/*
 * Receives the server's gzip-compressed JSON, unpacks it up to a size limit and saves a copy to
 * the game folder. It then passes the "mod" block on to the updater and reads data version 1 into
 * an immutable PumpDaten. Finally it publishes the result through a volatile field and runs every
 * registered listener. A message is skipped when its JSON matches the last one accepted. Items
 * that fail the full codec are retried with only id and count, and these failures are counted for
 * one warning per message. Entpreller debounces listener work to at most one run per ABSTAND_MS.
 */
package de.torrelio.mod;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import de.torrelio.mod.update.ModUpdate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/** Hält die zuletzt empfangenen Daten und benachrichtigt die angemeldeten Zuhoerer. */
public final class PumpEmpfang {

  public static final Logger LOG = LogUtils.getLogger();
  /**
   * Unpacked size limit of 33,554,432 bytes, checked in entpacken after each chunk so a small
   * compressed message cannot grow without bound.
   */
  private static final int MAX_JSON = 32 * 1024 * 1024;

  /** Aktueller Datenstand; volatile, weil er von mehreren Threads gelesen wird. */
  private static volatile PumpDaten daten = PumpDaten.LEER;

  /** Wie viele Gegenstaende nur vereinfacht gelesen werden konnten, und ein Beispielgrund fuers Log. */
  private static int itemFehler;

  /**
   * item() sets this only while it is null, so it keeps the first failure since empfangen last
   * reset it.
   */
  private static String ersterFehler;

  /** Zuletzt uebernommene Daten als JSON – gleiche Daten loesen keine Neuberechnung aus. */
  private static String letzteJson;

  /**
   * A copy-on-write list lets setzen iterate over a snapshot while zuhoeren adds to it; the same
   * Runnable added twice runs twice.
   */
  private static final List<Runnable> ZUHOERER = new CopyOnWriteArrayList<>();

  private PumpEmpfang() {}

  public static PumpDaten daten() {
    return daten;
  }

  /** Meldet einen Zuhoerer an, der aufgerufen wird, sobald neue Daten da sind. */
  public static void zuhoeren(Runnable r) {
    ZUHOERER.add(r);
  }

  /** Mindestabstand zwischen zwei Ausfuehrungen eines {@link Entpreller}s. */
  public static final long ABSTAND_MS = 2000;

  /**
   * zuletzt starts at 0, so the first anstossen always runs immediately.
   */
  public static final class Entpreller {

    private final Runnable r;
    private long zuletzt;
    private boolean geplant;

    public Entpreller(Runnable r) {
      this.r = r;
    }

    /** Fuehrt sofort aus oder plant genau eine Ausfuehrung nach Ablauf des Abstands. */
    public void anstossen() {
      if (geplant) return;
      // Example: with the last run at 10,000 ms and a call at 10,500 ms, warten is 10,000 + 2,000
      // − 10,500 = 1,500, so one run is scheduled 1,500 ms later; calls in between return at the
      // geplant check.
      long warten = zuletzt + ABSTAND_MS - System.currentTimeMillis();
      if (warten <= 0) {
        jetzt();
        return;
      }
      geplant = true;
      // The delay runs on a background executor, then hands off to the client thread, so resetting
      // geplant and the run itself happen there.
      CompletableFuture.delayedExecutor(warten, TimeUnit.MILLISECONDS)
          .execute(() -> Minecraft.getInstance().execute(() -> {
              geplant = false;
              jetzt();
          }));
    }

    /**
     * Runs at once and restarts the waiting window; a direct call ignores geplant, so an already
     * scheduled run still follows.
     */
    public void jetzt() {
      zuletzt = System.currentTimeMillis();
      r.run();
    }
  }

  /**
   * Nimmt eine gzip-komprimierte JSON-Nachricht des Servers entgegen; Gegenstaende werden mit den
   * Registern aus {@code register} gelesen.
   */
  public static void empfangen(byte[] gzip, HolderLookup.Provider register) {
    try {
      String json = entpacken(gzip);
      // A repeat is skipped only while data is present; after leeren both checks fail and the same
      // message is taken again.
      if (json.equals(letzteJson) && daten != PumpDaten.LEER) {
        LOG.debug("TorreLio: Serverdaten unverändert, nicht neu übernommen");
        return;
      }
      // Saving before parsing means messages with an unknown version or malformed JSON are still
      // written to the file.
      sichern(json);
      JsonObject wurzel = JsonParser.parseString(json).getAsJsonObject();
      // Update-Block vor der Versionspruefung lesen, damit er auch bei unbekannter Datenversion ankommt.
      try {
        // Gets null when "mod" is missing; its exceptions are logged here so the data can still be
        // read.
        ModUpdate.daten(wurzel.get("mod"));
      } catch (RuntimeException e) {
        LOG.warn("TorreLio: Update-Block nicht lesbar ({})", e.toString());
      }
      // A missing "v" counts as 0 and is rejected; a non-numeric "v" throws and ends in the outer
      // catch.
      int v = wurzel.has("v") ? wurzel.get("v").getAsInt() : 0;
      if (v != 1) {
        LOG.warn("TorreLio: unbekannte Datenversion {}, ignoriert", v);
        return;
      }
      // Reset before lesen, because item() increments and fills these during parsing.
      itemFehler = 0;
      ersterFehler = null;
      RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, register);
      PumpDaten neu = lesen(wurzel, ops);
      LOG.info(
          "TorreLio: Serverdaten erhalten ({} Kategorien, {} Bytes)",
          neu.kategorien().size(),
          json.length());
      for (PumpDaten.Kategorie k : neu.kategorien()) {
        LOG.info(
            "TorreLio:   {} – {} Listen, {} Ausgaben, {} Rezepte",
            k.id(),
            k.listen().size(),
            k.listen().stream().mapToInt(l -> l.ausgaben().size()).sum(),
            k.rezepte().size());
      }
      if (itemFehler > 0) {
        LOG.warn(
            "TorreLio: {} Gegenstände nur vereinfacht lesbar, z. B.: {}",
            itemFehler,
            ersterFehler);
      }
      // Stored only after a successful parse, so a message rejected for its version is parsed
      // again if it arrives again.
      letzteJson = json;
      setzen(neu);
    } catch (IOException | RuntimeException e) {
      LOG.warn("TorreLio: Serverdaten nicht lesbar ({})", e.toString());
    }
  }

  /** Verwirft den Datenstand und benachrichtigt die Zuhoerer, falls es einen gab. */
  public static void leeren() {
    // Clearing this makes the next message count as new even if it is identical.
    letzteJson = null;
    if (daten != PumpDaten.LEER) setzen(PumpDaten.LEER);
  }

  /**
   * The field is assigned before the listeners run, so daten() already returns the new state
   * inside them; a failing listener is logged and the rest still run.
   */
  private static void setzen(PumpDaten neu) {
    daten = neu;
    for (Runnable r : ZUHOERER) {
      try {
        r.run();
      } catch (RuntimeException e) {
        LOG.warn("TorreLio: Aktualisierung fehlgeschlagen", e);
      }
    }
  }

  private static String entpacken(byte[] gzip) throws IOException {
    try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] puffer = new byte[16 * 1024];
      int n;
      // Because the size is checked after each write, up to one 16 KiB buffer past the limit is
      // held before the exception.
      while ((n = in.read(puffer)) > 0) {
        out.write(puffer, 0, n);
        if (out.size() > MAX_JSON) throw new IOException("Daten zu groß");
      }
      return out.toString(StandardCharsets.UTF_8);
    }
  }

  /**
   * Keeps categories in JSON order and skips non-objects and those with an empty id; duplicate ids
   * are all kept. Each entry is read in its own try, so a broken entry is dropped alone.
   */
  static PumpDaten lesen(JsonObject wurzel, RegistryOps<JsonElement> ops) {
    List<PumpDaten.Kategorie> kategorien = new ArrayList<>();
    for (JsonElement ke : liste(wurzel, "kategorien")) {
      if (!ke.isJsonObject()) continue;
      JsonObject k = ke.getAsJsonObject();
      String id = text(k, "id");
      if (id.isEmpty()) continue;
      List<PumpDaten.Liste> listen = new ArrayList<>();
      List<PumpDaten.Rezept> rezepte = new ArrayList<>();
      List<PumpDaten.Raster> raster = new ArrayList<>();
      for (JsonElement ee : liste(k, "eintraege")) {
        try {
          if (!ee.isJsonObject()) continue;
          JsonObject e = ee.getAsJsonObject();
          // A missing "art" becomes "" and falls into the default branch.
          switch (text(e, "art")) {
            case "liste" -> listen.add(listeLesen(id, e, ops));
            case "rezept" -> {
              PumpDaten.Rezept r = rezeptLesen(e, ops);
              if (r != null) rezepte.add(r);
            }
            case "raster" -> raster.add(rasterLesen(id, e, ops));
            default -> {
              /* unbekannte Arten uebergehen */
            }
          }
        } catch (RuntimeException ex) {
          // Ein fehlerhafter Eintrag darf nicht die ganze Nachricht verwerfen.
          LOG.warn("TorreLio: Eintrag in {} übersprungen ({})", id, ex.toString());
        }
      }
      kategorien.add(
          new PumpDaten.Kategorie(
              id,
              text(k, "titel"),
              item(k.get("symbol"), ops),
              List.copyOf(listen),
              List.copyOf(rezepte),
              List.copyOf(raster)));
    }
    return new PumpDaten(List.copyOf(kategorien));
  }

  private static PumpDaten.Liste listeLesen(
      String kategorie, JsonObject e, RegistryOps<JsonElement> ops) {
    List<PumpDaten.Ausgabe> ausgaben = new ArrayList<>();
    for (JsonElement ae : liste(e, "ausgaben")) {
      if (!ae.isJsonObject()) continue;
      JsonObject a = ae.getAsJsonObject();
      // Missing or unreadable items come back empty and are left out, so ausgaben never holds an
      // empty stack.
      ItemStack item = item(a.get("item"), ops);
      if (!item.isEmpty()) ausgaben.add(new PumpDaten.Ausgabe(item, text(a, "text")));
    }
    return new PumpDaten.Liste(
        kategorie,
        text(e, "titel"),
        text(e, "untertitel"),
        item(e.get("symbol"), ops),
        List.copyOf(ausgaben));
  }

  private static PumpDaten.Raster rasterLesen(
      String kategorie, JsonObject e, RegistryOps<JsonElement> ops) {
    return new PumpDaten.Raster(
        kategorie,
        text(e, "titel"),
        text(e, "untertitel"),
        felder(e, "eingaben", ops),
        felder(e, "ausgaben", ops),
        wahr(e, "pfeil"));
  }

  private static List<PumpDaten.Feld> felder(
      JsonObject e, String schluessel, RegistryOps<JsonElement> ops) {
    List<PumpDaten.Feld> out = new ArrayList<>();
    for (JsonElement fe : liste(e, schluessel)) {
      if (!fe.isJsonObject()) continue;
      JsonObject f = fe.getAsJsonObject();
      ItemStack item = item(f.get("item"), ops);
      // Missing or non-numeric x and y become 0.
      if (!item.isEmpty()) out.add(new PumpDaten.Feld(item, text(f, "text"), zahl(f, "x"), zahl(f, "y")));
    }
    return List.copyOf(out);
  }

  private static int zahl(JsonObject o, String schluessel) {
    JsonElement e = o.get(schluessel);
    try {
      // getAsInt on a non-numeric string throws, which is caught and also yields 0.
      return e != null && e.isJsonPrimitive() ? e.getAsInt() : 0;
    } catch (RuntimeException ex) {
      return 0;
    }
  }

  private static boolean wahr(JsonObject o, String schluessel) {
    JsonElement e = o.get(schluessel);
    // Only a real JSON boolean true counts; the string "true" gives false.
    return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
  }

  private static PumpDaten.Rezept rezeptLesen(JsonObject e, RegistryOps<JsonElement> ops) {
    ItemStack ergebnis = item(e.get("ergebnis"), ops);
    // Without a readable result the recipe is null and lesen drops it.
    if (ergebnis.isEmpty()) return null;
    List<List<ItemStack>> raster = new ArrayList<>();
    for (JsonElement fe : liste(e, "raster")) {
      List<ItemStack> feld = new ArrayList<>();
      if (fe.isJsonArray()) { // alles andere ergibt ein leeres Feld
        for (JsonElement ie : fe.getAsJsonArray()) {
          ItemStack item = item(ie, ops);
          if (!item.isEmpty()) feld.add(item);
        }
      }
      raster.add(List.copyOf(feld));
    }
    // Immer genau neun Felder.
    while (raster.size() < 9) raster.add(List.of());
    return new PumpDaten.Rezept(
        Identifier.tryParse(text(e, "id")),
        text(e, "titel"),
        text(e, "station"),
        wahr(e, "formlos"),
        List.copyOf(raster.subList(0, 9)),
        ergebnis);
  }

  private static ItemStack item(JsonElement json, RegistryOps<JsonElement> ops) {
    if (json == null || json.isJsonNull()) return ItemStack.EMPTY;
    // Registry ops let the codec resolve item ids and components against the registers passed to
    // empfangen.
    DataResult<ItemStack> voll = ItemStack.CODEC.parse(ops, json);
    if (voll.result().isPresent()) return voll.result().get();
    // Counted even when the fallback below still yields an item.
    itemFehler++;
    if (ersterFehler == null) {
      ersterFehler =
          voll.error().map(e -> e.message()).orElse("?")
              + " in " + kurz(json);
    }
    // Ersatzweise nur Typ und Menge lesen, ohne die nicht lesbaren Komponenten.
    if (json.isJsonObject() && json.getAsJsonObject().has("id")) {
      // Only id and count are copied, dropping every other key; if even that fails, the result is
      // empty.
      JsonObject grund = new JsonObject();
      grund.add("id", json.getAsJsonObject().get("id"));
      if (json.getAsJsonObject().has("count")) grund.add("count", json.getAsJsonObject().get("count"));
      return ItemStack.CODEC.parse(ops, grund).result().orElse(ItemStack.EMPTY);
    }
    return ItemStack.EMPTY;
  }

  private static String kurz(JsonElement json) {
    String s = json.toString();
    // Cut to 300 characters plus an ellipsis to keep the log line short.
    return s.length() > 300 ? s.substring(0, 300) + "…" : s;
  }

  /** Legt die zuletzt empfangenen Daten im Spielordner ab – zum Nachschauen. */
  private static void sichern(String json) {
    try {
      // The same file is overwritten on every message; failures are logged at debug level and do
      // not stop the receive.
      Path ordner =
          Minecraft.getInstance().gameDirectory.toPath().resolve("torrelio-rezepte");
      Files.createDirectories(ordner);
      Files.writeString(
          ordner.resolve("letzte-daten.json"), json, StandardCharsets.UTF_8);
    } catch (IOException | RuntimeException e) {
      LOG.debug("TorreLio: Daten nicht gesichert", e);
    }
  }

  private static JsonArray liste(JsonObject o, String schluessel) {
    JsonElement e = o.get(schluessel);
    // A missing or non-array value gives a new empty array, so callers' loops simply run zero
    // times.
    return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
  }

  private static String text(JsonObject o, String schluessel) {
    JsonElement e = o.get(schluessel);
    // Numbers and booleans come back as their text; missing keys, objects and arrays give "".
    return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
  }
}
