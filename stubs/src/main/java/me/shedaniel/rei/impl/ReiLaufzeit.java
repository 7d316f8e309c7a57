// Stand-in for REI's runtime: reloads the plugins on joining a world, asks the display generators
// for the displays of each category, or for an item's recipes and usages, and prints them as text.
package me.shedaniel.rei.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.display.DynamicDisplayGenerator;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.view.ViewSearchBuilder;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.api.common.util.EntryStacks;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ReiLaufzeit {

    static final CategoryIdentifier<Crafting> CRAFTING = CategoryIdentifier.of("minecraft", "plugins/crafting");

    private static List<REIClientPlugin> plugins = List.of();
    private static List<DisplayCategory<?>> kategorien = List.of();
    /** Die Gegenstaende des Spiels, die REI selbst in die Liste stellt. */
    private static final Set<EntryStack<?>> GRUNDBESTAND = Collections.newSetFromMap(new IdentityHashMap<>());

    private ReiLaufzeit() {}

    public static void starten(List<REIClientPlugin> gefunden) {
        plugins = gefunden;
    }

    /** Der Reload beim Betreten einer Welt: Kategorien, Displays, dann Eintraege. */
    public static void beitreten() {
        EntryRegistry eintraege = EntryRegistry.getInstance();
        eintraege.laden(true);
        CategoryRegistry k = new CategoryRegistry();
        plugins.forEach(p -> p.registerCategories(k));
        kategorien = k.kategorien;
        DisplayRegistry displays = DisplayRegistry.neu();
        // REI fills its crafting category from the loaded crafting recipes; here it holds only
        // these three fixed displays, one per item id.
        for (String id : List.of("chest", "crafting_table", "stick")) {
            displays.add(new Crafting(Identifier.parse(id)));
        }
        plugins.forEach(p -> p.registerDisplays(displays));
        eintraege.eintraege.clear();
        GRUNDBESTAND.clear();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != Items.AIR) {
                EntryStack<ItemStack> e = EntryStacks.of(item);
                GRUNDBESTAND.add(e);
                eintraege.eintraege.add(e);
            }
        }
        plugins.forEach(p -> p.registerEntries(eintraege));
        eintraege.laden(false);
        eintraege.refilter();
    }

    /** Jede Kategorie, deren Generatoren Displays liefern; dann die Eintraege der Plugins. */
    public static String ansicht() {
        StringBuilder out = new StringBuilder();
        for (DisplayCategory<?> k : kategorien) {
            kategorie(out, k, fragen(k, g -> g.generate(new ViewSearchBuilder(Set.of(k.getCategoryIdentifier())))));
        }
        out.append("[REI] Eintragsliste:");
        EntryRegistry.getInstance().gefiltert().stream().filter(e -> !GRUNDBESTAND.contains(e))
                .forEach(e -> out.append("\n  ").append(e));
        return out.toString();
    }

    /** Wie ein Klick auf den Gegenstand: seine Rezepte, dann seine Verwendungen. */
    public static String suche(ItemStack stack) {
        EntryStack<ItemStack> e = EntryStacks.of(stack);
        StringBuilder out = new StringBuilder("[REI] Rezepte fuer " + stack + ":\n");
        kategorien.forEach(k -> kategorie(out, k, fragen(k, g -> g.getRecipeFor(e))));
        out.append("[REI] Verwendungen von ").append(stack).append(":\n");
        kategorien.forEach(k -> kategorie(out, k, fragen(k, g -> g.getUsageFor(e))));
        return out.toString();
    }

    /**
     * Collects only what the category's display generators return, so displays that are added to
     * the registry are never printed, unlike in REI's views, which show registered displays as
     * well.
     */
    private static List<Display> fragen(DisplayCategory<?> k,
            Function<DynamicDisplayGenerator<?>, Optional<? extends List<? extends Display>>> frage) {
        List<Display> out = new ArrayList<>();
        DisplayRegistry.getInstance().generatoren(k.getCategoryIdentifier()).forEach(g -> frage.apply(g).ifPresent(out::addAll));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Display> void kategorie(StringBuilder out, DisplayCategory<T> k, List<Display> displays) {
        if (displays.isEmpty()) {
            return;
        }
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // The icon is drawn into a 16 by 16 box, and the first item it draws is printed as the
        // symbol; an icon that draws no item prints as "-".
        k.getIcon().render(g, new Rectangle(0, 0, 16, 16), 0, 0, 0);
        out.append("[REI] ").append(k.getTitle().getString()).append(" (").append(k.getCategoryIdentifier())
                .append(", Symbol ").append(g.gezeichnet.isEmpty() ? "-" : g.gezeichnet.get(0).getItem())
                .append("): ").append(displays.size()).append(" Displays\n");
        int n = 0;
        for (Display d : displays) {
            out.append("  Display ").append(++n).append('\n');
            k.setupDisplay((T) d, new Rectangle(0, 0, k.getDisplayWidth((T) d), k.getDisplayHeight()))
                    .forEach(w -> out.append("    ").append(w).append('\n'));
        }
    }

    /** REIs eigenes Crafting-Display unter der Kennung des Rezepts. */
    record Crafting(Identifier id) implements Display {

        /**
         * No inputs here, unlike REI's crafting displays, which list the recipe's ingredients.
         */
        @Override public List<EntryIngredient> getInputEntries() { return List.of(); }
        @Override public CategoryIdentifier<?> getCategoryIdentifier() { return CRAFTING; }
        @Override public Optional<Identifier> getDisplayLocation() { return Optional.of(id); }
        @Override public DisplaySerializer<? extends Display> getSerializer() { return null; }

        @Override
        public List<EntryIngredient> getOutputEntries() {
            return List.of(EntryIngredients.of(new ItemStack(BuiltInRegistries.ITEM.getValue(id))));
        }
    }
}
