package de.torrelio.mod.jei;

import de.torrelio.mod.PumpDaten;
import de.torrelio.mod.PumpEmpfang;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Bildet die uebertragenen Pump-Rezepte wie ein gewohntes Crafting-Rezept ab: 3x3-Raster,
 * Pfeil, Ergebnis und darunter Station und Titel.
 */
final class RezeptKategorie implements IRecipeCategory<PumpDaten.Rezept> {

    /** Breite des Bildes. */
    private static final int BREITE = 116;
    /** Hoehe des Bildes einschliesslich der Zeile darunter. */
    private static final int HOEHE = 66;

    private final IRecipeType<PumpDaten.Rezept> typ;
    private final IDrawable icon;
    private final ICraftingGridHelper raster;

    RezeptKategorie(IRecipeType<PumpDaten.Rezept> typ, IGuiHelper gui) {
        this.typ = typ;
        this.icon = gui.createDrawableItemStack(new ItemStack(Items.CRAFTING_TABLE));
        this.raster = gui.createCraftingGridHelper();
    }

    @Override public IRecipeType<PumpDaten.Rezept> getRecipeType() { return typ; }

    /** Der Titel, den der Server mitschickt, sonst "Pump-Rezepte". */
    @Override
    public Component getTitle() {
        // The title is read on every call, so a title from the server applies without registering
        // again.
        PumpDaten.Kategorie kategorie = PumpEmpfang.daten().kategorie("rezepte");
        return Component.literal(kategorie != null && !kategorie.titel().isEmpty()
                ? kategorie.titel() : "Pump-Rezepte");
    }
    @Override public int getWidth() { return BREITE; }
    @Override public int getHeight() { return HOEHE; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, PumpDaten.Rezept rezept, IFocusGroup focuses) {
        // The list is laid out by JEI's helper as a 3 x 3 grid.
        raster.createAndSetInputs(builder, rezept.raster(), 3, 3);
        // Hoehenmittig zum 3x3-Raster.
        builder.addOutputSlot(95, 19).setOutputSlotBackground().add(rezept.ergebnis());
        // Formlose Rezepte bekommen JEIs Formlos-Kennzeichnung.
        if (rezept.formlos()) {
            builder.setShapeless();
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, PumpDaten.Rezept rezept, IFocusGroup focuses) {
        // Der Standard-Pfeil zwischen Raster und Ausgabeslot.
        builder.addRecipeArrowWidget().setPosition(61, 19);
        // Station und Titel in der Zeile darunter.
        String zeile = rezept.station().isEmpty() ? rezept.titel()
                : rezept.titel().isEmpty() ? rezept.station() : rezept.station() + " · " + rezept.titel();
        if (!zeile.isEmpty()) {
            builder.addText(Component.literal(zeile), BREITE, 10)
                    .setPosition(0, HOEHE - 9)
                    .setColor(0xFF404040);
        }
    }

    /** Die Kennung des Rezepts, wie sie der Server mitschickt. */
    @Override
    public Identifier getIdentifier(PumpDaten.Rezept rezept) {
        // This may be null. fehlendeRezepte treats such recipes as always missing and skips this
        // category's ids through the namespace check.
        return rezept.id();
    }
}
