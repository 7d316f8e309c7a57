/*
 * Builds the REI layout for one list category from a display's entry, which is either a positional
 * grid or a list entry. A grid places each field at its clamped coordinates, with an optional
 * arrow and a title line at the bottom. A list entry becomes a symbol slot, a title and subtitle
 * word-wrapped into a 72-pixel text column, and up to 24 output slots in a 6x4 grid to the right.
 * The category's title and tab icon are read from the supplied source on every call. They fall
 * back to the fixed default title and item when the source gives null or empty values.
 */
package de.torrelio.mod.rei;

import de.torrelio.mod.PumpDaten;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.util.EntryStacks;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;

/**
 * Eine REI-Kategorie fuer Listen-Eintraege (6x4 = 24 Ausgaben je Seite):
 * das Symbol erscheint als Eingabe-Slot links, Titel/Untertitel als
 * Beschriftung, die Ausgaben als Slots daneben. Raster-Eintraege werden
 * positionsgenau dargestellt.
 */
final class ListenReiKategorie
        implements DisplayCategory<PumpReiDisplays.ListeDisplay> {

    static final int SPALTEN = 6;
    static final int ZEILEN = 4;
    /**
     * 24 outputs per display; TorreLioReiPlugin passes this to eintraege when building list
     * displays, and setupDisplay never draws more output slots than this.
     */
    static final int JE_SEITE = SPALTEN * ZEILEN;

    /** Linke Grenze der Ausgabe-Slots, zugleich Breite der Textspalte. */
    private static final int LINKS = 72;
    /** Breite des Anzeigebereichs. */
    private static final int BREITE = 194;
    /** Hoehe des Anzeigebereichs. */
    private static final int HOEHE = 82;
    /**
     * Inner area without the 5-pixel margin on each side, 184 by 72 pixels; grid coordinates are
     * clamped against these sizes.
     */
    private static final int INNEN_BREITE = BREITE - 2 * 5;
    private static final int INNEN_HOEHE = HOEHE - 2 * 5;

    private final CategoryIdentifier<PumpReiDisplays.ListeDisplay> id;
    /**
     * Queried on every title and icon request instead of cached, so newly received data shows
     * without re-registering the category; it may return null.
     */
    private final Supplier<PumpDaten.Kategorie> quelle;
    private final String standardTitel;
    private final ItemStack standardSymbol;
    private final Renderer icon;

    ListenReiKategorie(CategoryIdentifier<PumpReiDisplays.ListeDisplay> id,
                       Supplier<PumpDaten.Kategorie> quelle,
                       String standardTitel, ItemStack standardSymbol) {
        this.id = id;
        this.quelle = quelle;
        this.standardTitel = standardTitel;
        this.standardSymbol = standardSymbol;
        // The renderer calls symbol() on each draw, so the tab icon follows the current data.
        this.icon = (g, bounds, mouseX, mouseY, delta) ->
                EntryStacks.of(symbol()).render(g, bounds, mouseX, mouseY, delta);
    }

    private ItemStack symbol() {
        var k = quelle.get();
        // Uses the default item both when there is no category and when its symbol stack is empty.
        return k == null || k.symbol().isEmpty() ? standardSymbol : k.symbol();
    }

    @Override
    public CategoryIdentifier<? extends PumpReiDisplays.ListeDisplay> getCategoryIdentifier() {
        return id;
    }

    @Override
    public Component getTitle() {
        var k = quelle.get();
        return Component.literal(k == null || k.titel().isEmpty() ? standardTitel : k.titel());
    }

    @Override
    public Renderer getIcon() {
        return icon;
    }

    @Override
    public int getDisplayHeight() {
        return HOEHE;
    }

    @Override
    public int getDisplayWidth(PumpReiDisplays.ListeDisplay display) {
        return BREITE;
    }

    @Override
    public List<Widget> setupDisplay(PumpReiDisplays.ListeDisplay display, Rectangle bounds) {
        List<Widget> w = new ArrayList<>();
        w.add(Widgets.createRecipeBase(bounds));
        int x0 = bounds.x + 5;
        int y0 = bounds.y + 5;

        // An entry must be either a Raster or a Liste: grids return here with their own layout,
        // and everything else is cast to Liste below.
        if (display.eintrag() instanceof PumpDaten.Raster r) {
            raster(w, r, x0, y0);
            return w;
        }
        PumpDaten.Liste liste = (PumpDaten.Liste) display.eintrag();
        if (!liste.symbol().isEmpty()) {
            // The symbol slot sits 27 pixels into the text column on the top row; the extra 1
            // pixel, used in every slot position here, places the slot one pixel inside its
            // 18-pixel cell.
            w.add(Widgets.createSlot(new Point(x0 + 27 + 1, y0 + 1))
                    .entry(EntryStacks.of(liste.symbol())).markInput());
        }
        // Tooltip zeigt Titel und Untertitel vollstaendig.
        Component[] tooltip = liste.untertitel().isEmpty()
                ? new Component[]{Component.literal(liste.titel())}
                : new Component[]{Component.literal(liste.titel()),
                        Component.literal(liste.untertitel()).withStyle(ChatFormatting.GRAY)};
        // Text starts 21 pixels down, below the symbol slot, and each line advances 9 pixels.
        int y = y0 + 21;
        for (String zeile : zeilen(liste.titel(), 2)) {
            w.add(Widgets.createLabel(new Point(x0, y), Component.literal(zeile))
                    .leftAligned().noShadow()
                    .color(0xFF404040, 0xFFBBBBBB).tooltip(tooltip));
            y += 9;
        }
        // The subtitle gets as many whole 9-pixel lines as fit above a 10-pixel bottom margin.
        // With two title lines, y is y0+39 and (82-10-39)/9 = 3 lines. With one title line it is
        // 42/9 = 4, and with no title 51/9 = 5.
        for (String zeile : zeilen(liste.untertitel(), (y0 + HOEHE - 10 - y) / 9)) {
            w.add(Widgets.createLabel(new Point(x0, y), Component.literal(zeile))
                    .leftAligned().noShadow()
                    .color(0xFF808080, 0xFF909090).tooltip(tooltip));
            y += 9;
        }
        List<PumpDaten.Ausgabe> ausgaben = liste.ausgaben();
        // Outputs beyond 24 are not drawn.
        for (int i = 0; i < ausgaben.size() && i < JE_SEITE; i++) {
            var a = ausgaben.get(i);
            EntryStack<ItemStack> stack = EntryStacks.of(a.item());
            if (!a.text().isEmpty()) {
                stack = stack.tooltip(Component.literal(a.text()).withStyle(ChatFormatting.GOLD));
            }
            // Row-major placement; for example, i = 7 gives column 1 and row 1, so the slot is at
            // x0+72+4+18+1 = x0+95 and y0+19.
            w.add(Widgets.createSlot(new Point(
                    x0 + LINKS + 4 + (i % SPALTEN) * 18 + 1,
                    y0 + (i / SPALTEN) * 18 + 1))
                    .entry(stack).markOutput());
        }
        return w;
    }

    /**
     * Positionelles Raster: jedes Feld wird an seine (x|y)-Position im
     * Innenbereich gesetzt, Eingaben und Ausgaben als Slots, optional mit
     * Pfeil zwischen ihnen und Titelzeile am unteren Rand. Felder werden in
     * den Innenbereich geklemmt.
     */
    private static void raster(List<Widget> w, PumpDaten.Raster r, int x0, int y0) {
        for (var f : r.eingaben()) {
            w.add(Widgets.createSlot(new Point(x0 + x(f) + 1, y0 + y(f) + 1))
                    .entry(feld(f)).markInput());
        }
        for (var f : r.ausgaben()) {
            w.add(Widgets.createSlot(new Point(x0 + x(f) + 1, y0 + y(f) + 1))
                    .entry(feld(f)).markOutput());
        }
        // Pfeil zwischen Eingabe-Rand und Ausgabe-Slots (auf mittlerer Feldhoehe).
        if (r.pfeil() && !r.eingaben().isEmpty() && !r.ausgaben().isEmpty()) {
            // rechts is the right edge of the rightmost input and links is the left edge of the
            // leftmost output. The arrow is drawn 12 pixels left of their midpoint, but never left
            // of the inner area. For example, inputs at x 0 and 18 and an output at 100 give
            // (36+100)/2-12 = 56.
            int rechts = r.eingaben().stream().mapToInt(f -> x(f) + 18).max().orElse(0);
            int links = r.ausgaben().stream().mapToInt(ListenReiKategorie::x).min().orElse(INNEN_BREITE);
            // Vertical position is the rounded mean y of all input and output fields; the guard
            // above ensures the stream is never empty.
            int mitteY = (int) Math.round(Stream.concat(r.eingaben().stream(), r.ausgaben().stream())
                    .mapToInt(ListenReiKategorie::y).average().orElse(0));
            w.add(Widgets.createArrow(new Point(x0 + Math.max(0, (rechts + links) / 2 - 12), y0 + mitteY)));
        }
        // Titelzeile am unteren Innenrand.
        if (!r.titel().isEmpty()) {
            Component[] tooltip = r.untertitel().isEmpty()
                    ? new Component[]{Component.literal(r.titel())}
                    : new Component[]{Component.literal(r.titel()),
                            Component.literal(r.untertitel()).withStyle(ChatFormatting.GRAY)};
            // The title sits at INNEN_HOEHE-9 = 63 pixels below y0, the last text line of the
            // inner area; the subtitle appears only in the tooltip.
            w.add(Widgets.createLabel(new Point(x0, y0 + INNEN_HOEHE - 9),
                            Component.literal(r.titel()))
                    .leftAligned().noShadow().color(0xFF404040, 0xFFBBBBBB).tooltip(tooltip));
        }
    }

    /** Feldslot mit Gold-Tooltip, wie bei Listeneintraegen. */
    private static EntryStack<ItemStack> feld(PumpDaten.Feld f) {
        EntryStack<ItemStack> s = EntryStacks.of(f.item());
        return f.text().isEmpty() ? s
                : s.tooltip(Component.literal(f.text()).withStyle(ChatFormatting.GOLD));
    }

    /** x in den Innenbereich klemmen (Slotbreite beruecksichtigt). */
    private static int x(PumpDaten.Feld f) {
        // Keeps a full 18-pixel slot inside the 184-pixel width: x = 200 becomes 166, and x = -5
        // becomes 0.
        return Math.max(0, Math.min(INNEN_BREITE - 18, f.x()));
    }

    /** y in den Innenbereich klemmen. */
    private static int y(PumpDaten.Feld f) {
        // Same clamping vertically, to the range 0..54.
        return Math.max(0, Math.min(INNEN_HOEHE - 18, f.y()));
    }

    /** Wortumbruch fuer die 72 Pixel breite Spalte links der Slots. */
    private static List<String> zeilen(String text, int max) {
        List<String> out = new ArrayList<>();
        // Empty text or no room yields an empty list, so callers draw no labels.
        if (text.isEmpty() || max <= 0) {
            return out;
        }
        Font font = Minecraft.getInstance().font;
        // Wraps at LINKS, the 72-pixel text column width.
        List<FormattedText> teile = font.getSplitter().splitLines(text, LINKS, Style.EMPTY);
        for (int i = 0; i < teile.size() && i < max; i++) {
            String s = teile.get(i).getString();
            // When the wrapped text has more lines than allowed, the last permitted line is cut to
            // leave room for the ellipsis width and then gets the ellipsis appended.
            if (i == max - 1 && teile.size() > max) {
                // Letzte Zeile kuerzen und mit Ellipse abschliessen.
                s = font.plainSubstrByWidth(s, LINKS - font.width("\u2026")) + "\u2026";
            }
            out.add(s);
        }
        return out;
    }
}
