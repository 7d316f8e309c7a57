package de.torrelio.mod.jei;

import de.torrelio.mod.PumpDaten;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;

/**
 * Eine Kategorie fuer Eintraege in Listen- oder Rasterform, etwa Weltboss-Beute und
 * Kisten-Gewinne. Titel und Symbol holt sie jedes Mal frisch aus ihrer Quelle, damit eine
 * Aktualisierung der Daten ohne neue Anmeldung wirksam wird.
 */
final class ListenKategorie implements IRecipeCategory<PumpDaten.Eintrag> {

    /** So viele Ausgaben passen nebeneinander, bevor es in eine neue Zeile geht. */
    static final int SPALTEN = 6;
    /** So viele Zeilen werden angezeigt; ein Eintrag mit mehr Ausgaben wird abgeschnitten. */
    static final int ZEILEN = 4;
    /** Hoechstzahl der Ausgaben pro Eintrag. */
    static final int JE_SEITE = SPALTEN * ZEILEN;

    /** Breite der Schreibzeilen an der linken Kante. */
    private static final int LINKS = 72;
    /** Gesamtbreite der Kategorie. */
    static final int BREITE = 184;
    /** Gesamthoehe: so viele Zeilen mit Ausgaben, wie angezeigt werden. */
    static final int HOEHE = 18 * ZEILEN;

    private final IRecipeType<PumpDaten.Eintrag> typ;
    private final Supplier<PumpDaten.Kategorie> quelle;
    private final String standardTitel;
    private final ItemStack standardSymbol;
    private final IDrawable icon;

    ListenKategorie(IRecipeType<PumpDaten.Eintrag> typ, Supplier<PumpDaten.Kategorie> quelle,
            String standardTitel, ItemStack standardSymbol) {
        this.typ = typ;
        this.quelle = quelle;
        this.standardTitel = standardTitel;
        this.standardSymbol = standardSymbol;
        // The icon asks symbol() on every draw, so a symbol the server sends later shows up
        // without registering the category again.
        this.icon = new IDrawable() {
            @Override public int getWidth() { return 16; }
            @Override public int getHeight() { return 16; }
            @Override public void draw(GuiGraphicsExtractor g, int x, int y) {
                g.fakeItem(symbol(), x, y);
            }
        };
    }

    /** Symbol der Kategorie, sobald der Server ein eigenes mitschickt. */
    private ItemStack symbol() {
        PumpDaten.Kategorie kategorie = quelle.get();
        // The fallback applies when there is no category data or it carries an empty symbol.
        return (kategorie != null && !kategorie.symbol().isEmpty()) ? kategorie.symbol() : standardSymbol;
    }

    @Override public IRecipeType<PumpDaten.Eintrag> getRecipeType() { return typ; }

    @Override public Component getTitle() {
        PumpDaten.Kategorie kategorie = quelle.get();
        return Component.literal(kategorie != null && !kategorie.titel().isEmpty()
                ? kategorie.titel() : standardTitel);
    }

    @Override public int getWidth() { return BREITE; }
    @Override public int getHeight() { return HOEHE; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, PumpDaten.Eintrag eintrag, IFocusGroup focuses) {
        // A Raster places its fields at the positions it carries. Every other entry is treated as
        // a Liste, and the cast below throws for any other kind.
        if (eintrag instanceof PumpDaten.Raster raster) {
            for (PumpDaten.Feld feld : raster.eingaben()) {
                feld(builder.addInputSlot(x(feld), y(feld)), feld);
            }
            for (PumpDaten.Feld feld : raster.ausgaben()) {
                feld(builder.addOutputSlot(x(feld), y(feld)), feld);
            }
            return;
        }
        PumpDaten.Liste liste = (PumpDaten.Liste) eintrag;
        if (!liste.symbol().isEmpty()) {
            builder.addInputSlot(28, 0).setStandardSlotBackground().add(liste.symbol());
        }
        List<PumpDaten.Ausgabe> ausgaben = liste.ausgaben();
        // At most JE_SEITE (6 x 4 = 24) outputs get a slot, and later ones are not shown.
        for (int i = 0; i < ausgaben.size() && i < JE_SEITE; i++) {
            PumpDaten.Ausgabe ausgabe = ausgaben.get(i);
            // Six per row, 18 pixels each, starting right of the 72-wide text column. For example,
            // i = 7 gives column 1 and row 1, so x = 76 + 18 + 1 = 95 and y = 19.
            int x = 76 + (i % SPALTEN) * 18 + 1;
            int y = (i / SPALTEN) * 18 + 1;
            IRecipeSlotBuilder slot = builder.addOutputSlot(x, y)
                    .setStandardSlotBackground()
                    .add(ausgabe.item());
            if (!ausgabe.text().isEmpty()) {
                slot.addRichTooltipCallback((view, tooltip) -> tooltip.add(
                        Component.literal(ausgabe.text()).withStyle(ChatFormatting.GOLD)));
            }
        }
    }

    /** Ein Bildfeld mit eigenem Tooltip. */
    private static void feld(IRecipeSlotBuilder slot, PumpDaten.Feld feld) {
        slot.setStandardSlotBackground().add(feld.item());
        if (!feld.text().isEmpty()) {
            slot.addRichTooltipCallback((view, tooltip) -> tooltip.add(
                    Component.literal(feld.text()).withStyle(ChatFormatting.GOLD)));
        }
    }

    private static int x(PumpDaten.Feld feld) {
        // This keeps the slot inside the width: x is clamped to 0..166 (BREITE - 18), then shifted
        // by 1, so 200 becomes 167 and -5 becomes 1.
        return Math.max(0, Math.min(BREITE - 18, feld.x())) + 1;
    }

    private static int y(PumpDaten.Feld feld) {
        // HOEHE is 72, so y is clamped to 0..54 and then shifted by 1.
        return Math.max(0, Math.min(HOEHE - 18, feld.y())) + 1;
    }

    /** Titel und Untertitel des Eintrags links neben den Ausgaben, mit beidem als Tooltip. */
    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, PumpDaten.Eintrag eintrag, IFocusGroup focuses) {
        if (eintrag instanceof PumpDaten.Raster raster) {
            rasterExtras(builder, raster);
            return;
        }
        PumpDaten.Liste liste = (PumpDaten.Liste) eintrag;
        List<FormattedText> zeilen = new ArrayList<>();
        zeilen.add(Component.literal(liste.titel()));
        if (!liste.untertitel().isEmpty()) {
            zeilen.add(Component.literal(liste.untertitel()).withStyle(ChatFormatting.DARK_GRAY));
        }
        List<FormattedText> tooltip = new ArrayList<>();
        tooltip.add(Component.literal(liste.titel()));
        if (!liste.untertitel().isEmpty()) {
            tooltip.add(Component.literal(liste.untertitel()).withStyle(ChatFormatting.GRAY));
        }
        // The text box is LINKS (72) wide and 51 high, and starts at y = 21, below the symbol slot.
        builder.addText(zeilen, LINKS, 3 * 17).setPosition(0, 21)
                .setColor(0xFF404040).setTooltip(tooltip);
    }

    /**
     * Fuer ein Raster auf Wunsch ein Pfeil mittig zwischen Eingaben und Ausgaben und, falls
     * vorhanden, der Titel am unteren Rand.
     */
    private static void rasterExtras(IRecipeExtrasBuilder builder, PumpDaten.Raster raster) {
        if (raster.pfeil() && !raster.eingaben().isEmpty() && !raster.ausgaben().isEmpty()) {
            // The "- 1" undoes the slot offset from x(), giving the right edge of the rightmost
            // input (left edge + 18) and the left edge of the leftmost output.
            int rechts = raster.eingaben().stream().mapToInt(feld -> x(feld) - 1 + 18).max().orElse(0);
            int links = raster.ausgaben().stream().mapToInt(feld -> x(feld) - 1).min().orElse(BREITE);
            // This is the rounded mean of all field top edges, shifted back by 1.
            int mitteY = (int) Math.round(Stream.concat(raster.eingaben().stream(),
                            raster.ausgaben().stream())
                    .mapToInt(feld -> y(feld) - 1).average().orElse(0)) + 1;
            // The arrow sits 12 left of the midpoint between the two edges. For example, input x 0
            // and output x 60 give (18 + 60) / 2 - 12 = 27.
            builder.addRecipeArrowWidget()
                    .setPosition(Math.max(0, (rechts + links) / 2 - 12), Math.max(0, mitteY));
        }

        // The arrow is independent of the title; without a title no text line is added.
        if (raster.titel().isEmpty()) {
            return;
        }
        List<FormattedText> tooltip = new ArrayList<>();
        tooltip.add(Component.literal(raster.titel()));
        if (!raster.untertitel().isEmpty()) {
            tooltip.add(Component.literal(raster.untertitel()).withStyle(ChatFormatting.GRAY));
        }
        builder.addText(Component.literal(raster.titel()), BREITE, 10)
                .setPosition(0, 63)
                .setColor(0xFF404040).setTooltip(tooltip);
    }
}
