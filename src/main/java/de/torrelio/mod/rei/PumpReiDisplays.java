/*
 * Wraps received PumpDaten entries and recipes as REI displays, so REI can list them under the
 * categories declared here. A ListeDisplay carries its category with it, so one record type serves
 * the Weltboss, Kisten and Sonstiges categories and every numbered slot from PLAETZE.
 * RezeptDisplay always belongs to REZEPTE and is drawn by RezeptReiKategorie, which reads the
 * recipe back through rezept().
 */
package de.torrelio.mod.rei;

import de.torrelio.mod.PumpDaten;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.util.EntryIngredients;

import net.minecraft.resources.Identifier;

/** Die Display-Typen, die PumpCrafts Plugin registriert. */
final class PumpReiDisplays {

    /**
     * Holds only constants and nested types, so it is never instantiated.
     */
    private PumpReiDisplays() {}

    // Listen-Kategorien
    static final CategoryIdentifier<ListeDisplay> WELTBOSS = CategoryIdentifier.of("torrelio_rezepte", "weltboss");
    static final CategoryIdentifier<ListeDisplay> KISTEN   = CategoryIdentifier.of("torrelio_rezepte", "kisten");
    static final CategoryIdentifier<ListeDisplay> SONSTIGES = CategoryIdentifier.of("torrelio_rezepte", "sonstiges");
    // Echtes Crafting
    static final CategoryIdentifier<RezeptDisplay> REZEPTE =
            CategoryIdentifier.of("torrelio_rezepte", "rezepte");
    // Acht freie Kategorie-Plaetze, kategorie_1 bis kategorie_8
    static final List<CategoryIdentifier<ListeDisplay>> PLAETZE = IntStream.rangeClosed(1, PumpDaten.PLAETZE)
            .mapToObj(i -> CategoryIdentifier.<ListeDisplay>of(
                    "torrelio_rezepte", "kategorie_" + i))
            .toList();

    /** Ein Eintrag der Daten, entweder als Raster mit Eingaben und Ausgaben
     *  oder als Liste mit optionalem Symbol als Eingabe. */
    record ListeDisplay(CategoryIdentifier<ListeDisplay> kategorie, PumpDaten.Eintrag eintrag) implements Display {

        @Override
        public List<EntryIngredient> getInputEntries() {
            if (eintrag instanceof PumpDaten.Raster r) {
                return felder(r.eingaben());
            }
            // Any entry that is not a Raster is treated as a Liste; the cast throws
            // ClassCastException for any other Eintrag subtype.
            var liste = (PumpDaten.Liste) eintrag;
            // An empty symbol yields no inputs at all, not one empty ingredient, so the display
            // shows no input slot.
            return liste.symbol().isEmpty() ? List.of() : List.of(EntryIngredients.of(liste.symbol()));
        }

        @Override
        public List<EntryIngredient> getOutputEntries() {
            if (eintrag instanceof PumpDaten.Raster r) {
                return felder(r.ausgaben());
            }
            List<EntryIngredient> out = new ArrayList<>();
            // Each output item becomes its own ingredient, keeping the list order and one slot per
            // item.
            for (var a : ((PumpDaten.Liste) eintrag).ausgaben()) {
                out.add(EntryIngredients.of(a.item()));
            }
            return out;
        }

        /**
         * Turns each field into a single-item ingredient in list order, shared by the Raster
         * inputs and outputs.
         */
        private static List<EntryIngredient> felder(List<PumpDaten.Feld> felder) {
            List<EntryIngredient> out = new ArrayList<>();
            for (var f : felder) {
                out.add(EntryIngredients.of(f.item()));
            }
            return out;
        }

        @Override
        public CategoryIdentifier<?> getCategoryIdentifier() {
            return kategorie;
        }

        @Override
        public Optional<Identifier> getDisplayLocation() {
            // List displays have no backing recipe id, so no location is reported.
            return Optional.empty();
        }

        // Kein Serializer, die Displays werden nicht synchronisiert.
        @Override
        public DisplaySerializer<? extends Display> getSerializer() {
            return null;
        }
    }

    /** Ein Crafting-Rezept aus den Daten. */
    record RezeptDisplay(PumpDaten.Rezept rezept) implements Display {

        @Override
        public List<EntryIngredient> getInputEntries() {
            List<EntryIngredient> out = new ArrayList<>();
            // Each grid cell becomes one ingredient whose item stacks are alternatives for that
            // cell. RezeptReiKategorie reads cells 0 to 8 of the same list.
            for (var feld : rezept.raster()) {
                out.add(EntryIngredients.ofItemStacks(feld));
            }
            return out;
        }

        @Override
        public List<EntryIngredient> getOutputEntries() {
            return List.of(EntryIngredients.of(rezept.ergebnis()));
        }

        @Override
        public CategoryIdentifier<?> getCategoryIdentifier() {
            return REZEPTE;
        }

        // Die Rezept-Id als Anzeigeposition, sofern vorhanden.
        @Override
        public Optional<Identifier> getDisplayLocation() {
            // ofNullable turns a missing recipe id into an empty Optional instead of throwing as
            // Optional.of would.
            return Optional.ofNullable(rezept.id());
        }

        @Override
        public DisplaySerializer<? extends Display> getSerializer() {
            return null;
        }
    }
}
