/*
 * Draws each RezeptDisplay as a 3 by 3 crafting grid with an arrow, a result slot, an optional
 * shapeless marker and a line naming station and title. The title is looked up in the received
 * data on every call, so a changed category title shows without re-registering.
 */
package de.torrelio.mod.rei;

import de.torrelio.mod.PumpDaten;
import de.torrelio.mod.PumpEmpfang;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;

/** Die echte Craftingtabelle, gezeichnet wie jede andere in REI. */
final class RezeptReiKategorie implements DisplayCategory<PumpReiDisplays.RezeptDisplay> {

    private final Renderer icon = EntryStacks.of(Items.CRAFTING_TABLE);

    @Override
    public CategoryIdentifier<? extends PumpReiDisplays.RezeptDisplay> getCategoryIdentifier() {
        return PumpReiDisplays.REZEPTE;
    }

    @Override
    public Component getTitle() {
        var k = PumpEmpfang.daten().kategorie("rezepte");
        // A missing "rezepte" category or an empty title both fall back to the fixed
        // "Pump-Rezepte".
        return Component.literal(k == null || k.titel().isEmpty() ? "Pump-Rezepte" : k.titel());
    }

    @Override
    public Renderer getIcon() {
        return icon;
    }

    @Override
    public int getDisplayHeight() {
        // Grid top offset 5 plus three 18-pixel rows gives 59, and the label below starts near 63,
        // which leaves room for one text line inside 76.
        return 76;
    }

    @Override
    public List<Widget> setupDisplay(PumpReiDisplays.RezeptDisplay display, Rectangle bounds) {
        PumpDaten.Rezept rezept = display.rezept();
        List<Widget> w = new ArrayList<>();
        w.add(Widgets.createRecipeBase(bounds));
        // Grid (54), gap, arrow and result slot span about 116 pixels, so starting 58 left of
        // centre centres the whole row.
        Point start = new Point(bounds.getCenterX() - 58, bounds.y + 5);
        for (int i = 0; i < 9; i++) {
            // Cell i sits in column i % 3 and row i / 3; for example, i = 5 gives column 2, row 1,
            // at start + (37, 19). The raster must hold at least nine cells or get(i) throws.
            w.add(Widgets.createSlot(new Point(start.x + (i % 3) * 18 + 1, start.y + (i / 3) * 18 + 1))
                    .entries(EntryIngredients.ofItemStacks(rezept.raster().get(i)))
                    .markInput());
        }
        w.add(Widgets.createArrow(new Point(start.x + 60, start.y + 18)));
        w.add(Widgets.createResultSlotBackground(new Point(start.x + 95, start.y + 19)));
        // The slot shares its point with the larger result background and disables its own, so
        // only that background shows behind it.
        w.add(Widgets.createSlot(new Point(start.x + 95, start.y + 19))
                .entry(EntryStacks.of(rezept.ergebnis()))
                .disableBackground()
                .markOutput());
        if (rezept.formlos()) {
            w.add(Widgets.createShapelessIcon(bounds));
        }
        // Station und Titel in einer Zeile unter dem Raster
        String zeile = rezept.station().isEmpty()
                ? rezept.titel()
                : rezept.titel().isEmpty() ? rezept.station()
                        : rezept.station() + " · " + rezept.titel();
        // Both set gives "station · titel". Either one empty leaves just the other, and both empty
        // adds no label.
        if (!zeile.isEmpty()) {
            w.add(Widgets.createLabel(new Point(start.x, start.y + 3 * 18 + 4), Component.literal(zeile))
                    .leftAligned().noShadow()
                    .color(0xFF404040, 0xFFBBBBBB));
        }
        return w;
    }
}
