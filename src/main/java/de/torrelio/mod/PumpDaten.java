package de.torrelio.mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Reiner Datenspeicher: was der Server geschickt hat, vollstaendig als {@code ItemStack}. */
public record PumpDaten(List<Kategorie> kategorien) {

  /**
   * PumpEmpfang compares against this exact instance by identity to tell "no data yet" apart from
   * an empty message.
   */
  public static final PumpDaten LEER = new PumpDaten(List.of());

  public static final String WELTBOSS = "weltboss";
  public static final String KISTEN = "kisten";
  public static final String REZEPTE = "rezepte";

  /** Feste Anzahl Plaetze fuer die weiteren Seiten; der Rest steht in {@link #ueberzaehlig()}. */
  public static final int PLAETZE = 8;

  /**
   * Returns the first category with this id, or null if none exists; a later category with a
   * duplicate id is never found here.
   */
  public Kategorie kategorie(String id) {
    for (Kategorie k : kategorien) if (k.id().equals(id)) return k;
    return null;
  }

  /** Alle Listen einer Kategorie, leer wenn es sie nicht gibt. */
  public List<Liste> listen(String kategorie) {
    Kategorie k = kategorie(kategorie);
    return k == null ? List.of() : k.listen();
  }

  public List<Eintrag> eintraege(String kategorie, int jeSeite) {
    Kategorie k = kategorie(kategorie);
    return k == null ? List.of() : k.eintraege(jeSeite);
  }

  public List<Rezept> rezepte() {
    return alleRezepte();
  }

  /** Weitere Seiten: alle Kategorien ausser Weltbosse, Kisten und solchen ohne Listen und Raster. */
  public List<Kategorie> weitere() {
    List<Kategorie> out = new ArrayList<>();
    for (Kategorie k : kategorien) {
      if (k.id().equals(WELTBOSS) || k.id().equals(KISTEN)) continue;
      // Categories that hold only recipes get no page of their own.
      if (k.listen().isEmpty() && k.raster().isEmpty()) continue;
      out.add(k);
    }
    return out;
  }

  public Kategorie platz(int i) {
    List<Kategorie> w = weitere();
    // Slots past the eligible categories or past PLAETZE yield null; i must not be negative.
    return i < w.size() && i < PLAETZE ? w.get(i) : null;
  }

  public List<Kategorie> ueberzaehlig() {
    List<Kategorie> w = weitere();
    // Example: 11 eligible categories fill 8 slots, and the last 3 are returned here.
    return w.size() > PLAETZE ? w.subList(PLAETZE, w.size()) : List.of();
  }

  /** Alle Rezepte aller Kategorien in Kategorienreihenfolge. */
  public List<Rezept> alleRezepte() {
    List<Rezept> out = new ArrayList<>();
    for (Kategorie k : kategorien) out.addAll(k.rezepte());
    return out;
  }

  public record Kategorie(
      String id,
      String titel,
      ItemStack symbol,
      List<Liste> listen,
      List<Rezept> rezepte,
      List<Raster> raster) {

    /**
     * Variant without raster entries; raster defaults to an empty list.
     */
    public Kategorie(
        String id, String titel, ItemStack symbol, List<Liste> listen, List<Rezept> rezepte) {
      this(id, titel, symbol, listen, rezepte, List.of());
    }

    /** Alle Eintraege in Reihenfolge, lange Listen aufgeteilt (siehe {@link Liste#seiten}). */
    public List<Eintrag> eintraege(int jeSeite) {
      // All list pages come first and raster entries after them, whatever order the server sent.
      List<Eintrag> out = new ArrayList<>();
      for (Liste l : listen) out.addAll(l.seiten(jeSeite));
      out.addAll(raster);
      return out;
    }
  }

  /** Ein Eintrag auf einer Uebersichtsseite. */
  public sealed interface Eintrag permits Liste, Raster {
    String kategorie();

    String titel();

    String untertitel();
  }

  /** Eine Liste: fester Titel mit Erklaerungen zu jeder Ausgabe darunter. */
  public record Liste(
      String kategorie,
      String titel,
      String untertitel,
      ItemStack symbol,
      List<Ausgabe> ausgaben)
      implements Eintrag {

    /** Hoechstens so viele Ausgaben stehen auf einer Innenseite. */
    public List<Liste> seiten(int jeSeite) {
      // jeSeite must be at least 1. Example: 20 outputs with jeSeite 8 give teile = (20 + 7) / 8 =
      // 3 pages holding outputs 0–8, 8–16 and 16–20, titled "(1/3)" to "(3/3)".
      if (ausgaben.size() <= jeSeite) return List.of(this);
      int teile = (ausgaben.size() + jeSeite - 1) / jeSeite;
      List<Liste> seiten = new ArrayList<>(teile);
      for (int i = 0; i < teile; i++) {
        int von = i * jeSeite;
        int bis = Math.min(ausgaben.size(), von + jeSeite);
        seiten.add(new Liste(kategorie, titel + " (" + (i + 1) + "/" + teile + ")",
            untertitel, symbol, ausgaben.subList(von, bis)));
      }
      return seiten;
    }
  }

  /** Ein Eintrag mit Eingabe- und Ausgabefeldern auf einem Raster, wahlweise mit Pfeil. */
  public record Raster(
      String kategorie,
      String titel,
      String untertitel,
      List<Feld> eingaben,
      List<Feld> ausgaben,
      boolean pfeil)
      implements Eintrag {}

  /** Ein Rezept mit Station, neun Feldern moeglicher Zutaten und Ergebnis. */
  public record Rezept(
      Identifier id,
      String titel,
      String station,
      boolean formlos,
      List<List<ItemStack>> raster,
      ItemStack ergebnis) {}

  /** Eine Ausgabe mit Bild und erklaerendem Text daneben. */
  public record Ausgabe(ItemStack item, String text) {}

  /** Ein belegtes Feld auf dem Raster mit Position {@code x}/{@code y}. */
  public record Feld(ItemStack item, String text, int x, int y) {}
}
