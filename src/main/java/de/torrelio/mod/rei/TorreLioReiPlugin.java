/*
 * Connects received TorreLio data to REI on the client. Categories and dynamic display generators
 * get suppliers that read PumpEmpfang.daten() every time they run, so new data appears without
 * re-registering. The IDs weltboss and kisten have fixed categories, and the first additional
 * categories map to numbered slot categories. Every other ID lands in Sonstiges. Item entries
 * handed to REI are kept in a static list so they can be replaced by identity when data changes. A
 * single data listener schedules a debounced rebuild of those entries on the client thread.
 */
package de.torrelio.mod.rei;

import de.torrelio.mod.PumpDaten;
import de.torrelio.mod.PumpEmpfang;
import de.torrelio.mod.PumpZutaten;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.display.DynamicDisplayGenerator;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.view.ViewSearchBuilder;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * REI-Anbindung: Kategorien fuer Weltboss, Kisten, Sonstiges, bis zu 8
 * Zusatzplaetze und Rezepte sowie die TorreLio-Items als Eintraege.
 */
public class TorreLioReiPlugin implements REIClientPlugin {

    /** Ob der Empfangs-Zuhoerer bereits angemeldet ist (nur einmal). */
    private static boolean angemeldet;

    /** Zuletzt an REI gemeldete Eintraege. */
    private static List<EntryStack<?>> eintraege = List.of();

    /** Entprellt das Neuaufbauen des Katalogs nach neuen Daten. */
    private static final PumpEmpfang.Entpreller ERNEUERN = new PumpEmpfang.Entpreller(
            TorreLioReiPlugin::eintraegeErneuern);

    /** Alle TorreLio-Items als Eintraege, damit sie in der REI-Suche erscheinen. */
    @Override
    public void registerEntries(EntryRegistry registry) {
        // Keeps the exact stack objects given to REI; eintraegeErneuern later removes them by
        // identity, so these instances must be the registered ones.
        eintraege = pumpItems();
        registry.addEntries(eintraege);
    }

    private static List<EntryStack<?>> pumpItems() {
        List<EntryStack<?>> out = new ArrayList<>();
        for (ItemStack s : PumpZutaten.alle(PumpEmpfang.daten())) {
            out.add(EntryStacks.of(s));
        }
        return out;
    }

    /**
     * Baut den TorreLio-Katalog in REI neu: entfernt die vorher gemeldeten
     * Eintraege (nach Identitaet) und traegt den frischen Bestand ein.
     */
    private static void eintraegeErneuern() {
        EntryRegistry registry = EntryRegistry.getInstance();
        // During a REI reload the method only returns, leaving eintraege as it is; registerEntries
        // sets the list whenever REI calls it.
        if (registry.isReloading()) {
            return; // waehrend eines REI-Reloads nicht eingreifen
        }
        // Identitaetsmenge der bisher gemeldeten Eintraege.
        Set<EntryStack<?>> alt = Collections.newSetFromMap(new IdentityHashMap<>());
        alt.addAll(eintraege);
        if (!alt.isEmpty()) {
            // On the first rebuild nothing was registered yet, so removal is skipped.
            registry.removeEntryIf(e -> alt.contains(e));
        }
        eintraege = pumpItems();
        if (!eintraege.isEmpty()) {
            registry.addEntries(eintraege);
        }
        // Refiltering makes the REI entry list reflect the removals and additions.
        registry.refilter();
    }

    @Override
    public void registerCategories(CategoryRegistry registry) {
        // Looks the category up by its fixed ID on every call; while that returns null or empty
        // fields, the default title and item are shown.
        registry.add(new ListenReiKategorie(PumpReiDisplays.WELTBOSS,
                () -> PumpEmpfang.daten().kategorie("weltboss"),
                "Weltboss-Beute", new ItemStack(Items.DRAGON_HEAD)));
        registry.add(new ListenReiKategorie(PumpReiDisplays.KISTEN,
                () -> PumpEmpfang.daten().kategorie("kisten"),
                "Kisten-Gewinne", new ItemStack(Items.CHEST)));
        // Sonstiges has no data source and always shows the default title and icon.
        registry.add(new ListenReiKategorie(PumpReiDisplays.SONSTIGES,
                () -> null, "TorreLio", new ItemStack(Items.NETHER_STAR)));
        for (int i = 0; i < PumpReiDisplays.PLAETZE.size(); i++) {
            // Copies the loop index into an effectively final variable so the lambda can capture
            // it.
            int platz = i;
            registry.add(new ListenReiKategorie(PumpReiDisplays.PLAETZE.get(i),
                    () -> PumpEmpfang.daten().platz(platz), "TorreLio", new ItemStack(Items.NETHER_STAR)));
        }
        registry.add(new RezeptReiKategorie());
        // Bei neuen Daten den Katalog entprellt auf dem Client-Thread neu bauen; nur einmal anmelden.
        synchronized (TorreLioReiPlugin.class) {
            // The flag, checked under the class lock, means a repeated registerCategories call
            // never adds a second listener.
            if (!angemeldet) {
                angemeldet = true;
                // Minecraft.execute runs the debounce trigger on the client thread, where
                // eintraegeErneuern works with REI's registry.
                PumpEmpfang.zuhoeren(() -> Minecraft.getInstance().execute(ERNEUERN::anstossen));
            }
        }
    }

    /**
     * Anzahl der Displays, die zur TorreLio-Kategorie {@code kategorie}
     * gehoeren (selbe Filter wie die Generatoren).
     */
    public static int anzahl(String kategorie) {
        // Uses the same filters as the generators in registerDisplays. For an ID without its own
        // slot, only that ID's displays are counted, not all of Sonstiges.
        return switch (kategorie) {
            case "weltboss" -> listen(PumpReiDisplays.WELTBOSS, d -> d.equals("weltboss")).size();
            case "kisten" -> listen(PumpReiDisplays.KISTEN, d -> d.equals("kisten")).size();
            case "rezepte" -> rezepte().size();
            default -> {
                int platz = platzVon(kategorie);
                yield platz >= 0
                        ? listen(PumpReiDisplays.PLAETZE.get(platz), kategorie::equals).size()
                        : listen(PumpReiDisplays.SONSTIGES, kategorie::equals).size();
            }
        };
    }

    /**
     * Kategorie-Identifier zur TorreLio-ID; IDs ohne eigenen Zusatzplatz
     * landen in Sonstiges.
     */
    public static CategoryIdentifier<?> kategorie(String id) {
        // Routes IDs the same way as anzahl and the generators, so a caller can open the category
        // whose displays anzahl counted.
        return switch (id) {
            case "weltboss" -> PumpReiDisplays.WELTBOSS;
            case "kisten" -> PumpReiDisplays.KISTEN;
            case "rezepte" -> PumpReiDisplays.REZEPTE;
            default -> {
                int platz = platzVon(id);
                yield platz >= 0 ? PumpReiDisplays.PLAETZE.get(platz) : PumpReiDisplays.SONSTIGES;
            }
        };
    }

    /** Platzindex einer TorreLio-Zusatzseiten-ID, oder {@code -1}. */
    private static int platzVon(String id) {
        List<PumpDaten.Kategorie> weitere = PumpEmpfang.daten().weitere();
        // Only the first PumpDaten.PLAETZE additional categories get a slot; later ones return -1
        // and fall into Sonstiges. With duplicate IDs the first match wins.
        for (int i = 0; i < weitere.size() && i < PumpDaten.PLAETZE; i++) {
            if (weitere.get(i).id().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void registerDisplays(DisplayRegistry registry) {
        registry.registerDisplayGenerator(PumpReiDisplays.WELTBOSS,
                new Generator<>(PumpReiDisplays.WELTBOSS,
                        () -> listen(PumpReiDisplays.WELTBOSS, d -> d.equals("weltboss"))));
        registry.registerDisplayGenerator(PumpReiDisplays.KISTEN,
                new Generator<>(PumpReiDisplays.KISTEN,
                        () -> listen(PumpReiDisplays.KISTEN, d -> d.equals("kisten"))));
        // Sonstiges: alles, was weder Weltboss noch Kisten noch einem Zusatzplatz zugeordnet ist.
        registry.registerDisplayGenerator(PumpReiDisplays.SONSTIGES,
                new Generator<>(PumpReiDisplays.SONSTIGES,
                        () -> listen(PumpReiDisplays.SONSTIGES, d ->
                                !d.equals("weltboss") && !d.equals("kisten")
                                        && platzVon(d) < 0)));
        for (int i = 0; i < PumpReiDisplays.PLAETZE.size(); i++) {
            int platz = i;
            CategoryIdentifier<PumpReiDisplays.ListeDisplay> id = PumpReiDisplays.PLAETZE.get(i);
            // The slot's category is read again on every generation; an empty slot produces no
            // displays.
            registry.registerDisplayGenerator(id, new Generator<>(id, () -> {
                var k = PumpEmpfang.daten().platz(platz);
                return k == null ? List.of() : listen(id, k.id()::equals);
            }));
        }
        registry.registerDisplayGenerator(PumpReiDisplays.REZEPTE,
                new Generator<>(PumpReiDisplays.REZEPTE, TorreLioReiPlugin::rezepte));
    }

    /** Die Displays der Eintraege aller Kategorien, deren ID das Filter passiert. */
    private static List<PumpReiDisplays.ListeDisplay> listen(
            CategoryIdentifier<PumpReiDisplays.ListeDisplay> kategorie, Predicate<String> passt) {
        List<PumpReiDisplays.ListeDisplay> out = new ArrayList<>();
        // Every category whose ID passes the filter adds one display per entry returned for the
        // per-page limit. Each display is tagged with the target category identifier, not the
        // source ID.
        for (var k : PumpEmpfang.daten().kategorien()) {
            if (passt.test(k.id())) {
                for (var e : k.eintraege(ListenReiKategorie.JE_SEITE)) {
                    out.add(new PumpReiDisplays.ListeDisplay(kategorie, e));
                }
            }
        }
        return out;
    }

    /**
     * TorreLio-Rezepte als Displays der eigenen Kategorie, ausser denen, die
     * REI bereits unter derselben Id anzeigt.
     */
    private static List<PumpReiDisplays.RezeptDisplay> rezepte() {
        List<PumpDaten.Rezept> rezepte = PumpEmpfang.daten().rezepte();
        if (rezepte.isEmpty()) {
            return List.of();
        }
        Set<Identifier> bekannt = new HashSet<>();
        // Collects the location of every display REI currently holds, which is then used for the
        // duplicate check below.
        DisplayRegistry.getInstance().getAll().forEach((kategorie, displays) -> {
            for (Display d : displays) {
                d.getDisplayLocation().ifPresent(bekannt::add);
            }
        });
        List<PumpReiDisplays.RezeptDisplay> out = new ArrayList<>();
        for (PumpDaten.Rezept r : rezepte) {
            // Von REI bereits angezeigte Rezepte nicht doppelt aufnehmen.
            if (r.id() != null && bekannt.contains(r.id())) {
                continue;
            }
            out.add(new PumpReiDisplays.RezeptDisplay(r));
        }
        return out;
    }

    /**
     * Erzeugt die Displays einer Kategorie dynamisch; Rezept- und
     * Verwendungssuche filtern nach Ausgabe- bzw. Eingabe-Items.
     */
    private record Generator<T extends Display>(
            CategoryIdentifier<T> kategorie, Supplier<List<T>> quelle)
            implements DynamicDisplayGenerator<T> {

        @Override
        public Optional<List<T>> getRecipeFor(EntryStack<?> entry) {
            // Recipe lookup matches the searched item against display outputs; usage lookup below
            // matches against inputs.
            return passend(entry, true);
        }

        @Override
        public Optional<List<T>> getUsageFor(EntryStack<?> entry) {
            return passend(entry, false);
        }

        @Override
        public Optional<List<T>> generate(ViewSearchBuilder builder) {
            // Returns the full list only when the view asks for this category; an empty list
            // becomes Optional.empty.
            return builder.getCategories().contains(kategorie)
                    ? Optional.of(quelle.get()).filter(l -> !l.isEmpty())
                    : Optional.empty();
        }

        private Optional<List<T>> passend(EntryStack<?> entry, boolean ausgabe) {
            // Non-item entries and empty stacks give no result, as does the state before any
            // categories are received; in those cases the source is not queried.
            if (!(entry.getValue() instanceof ItemStack gesucht)
                    || gesucht.isEmpty() || PumpEmpfang.daten().kategorien().isEmpty()) {
                return Optional.empty();
            }
            List<T> out = new ArrayList<>();
            for (T d : quelle.get()) {
                if (enthaelt(ausgabe ? d.getOutputEntries() : d.getInputEntries(), gesucht)) {
                    out.add(d);
                }
            }
            return out.isEmpty() ? Optional.empty() : Optional.of(out);
        }

        private static boolean enthaelt(List<EntryIngredient> zutaten, ItemStack gesucht) {
            for (EntryIngredient z : zutaten) {
                for (EntryStack<?> s : z) {
                    // isSameItem compares only the item type, so stacks with a different count or
                    // components still match.
                    if (s.getValue() instanceof ItemStack i && ItemStack.isSameItem(i, gesucht)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
