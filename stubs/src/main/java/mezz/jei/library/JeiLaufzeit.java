// Stand-in for JEI's runtime: calls the plugins as JEI does, brings its own crafting tab and prints
// the tabs with visible recipes, and the ingredients added at runtime, as text.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class JeiLaufzeit {

    /** JEIs eigene Crafting-Rezepte; ein Rezept ist hier nur seine Kennung. */
    static final IRecipeType<Identifier> CRAFTING = IRecipeType.create("minecraft", "crafting", Identifier.class);

    private static final ISubtypeRegistration SUBTYPEN = new ISubtypeRegistration();
    private static final List<IRecipeCategory<?>> KATEGORIEN = new ArrayList<>();
    private static List<IModPlugin> plugins = List.of();
    private static IJeiRuntime runtime;

    private JeiLaufzeit() {}

    /** Beim Spielstart: JEIs eigene Interpreter, dann Subtypen und Reiter der Plugins. */
    public static void starten(List<IModPlugin> gefunden) {
        plugins = gefunden;
        // JEI's own interpreters for potions and enchanted books return null here, so
        // IIngredientManager keys those stacks by item alone and different potions or books share
        // one entry; JEI's interpreters give the potion contents or the enchantments.
        SUBTYPEN.registerSubtypeInterpreter(Items.POTION, (stack, kontext) -> null);
        SUBTYPEN.registerSubtypeInterpreter(Items.ENCHANTED_BOOK, (stack, kontext) -> null);
        plugins.forEach(p -> p.registerItemSubtypes(SUBTYPEN));
        IRecipeCategoryRegistration registrierung = new IRecipeCategoryRegistration();
        registrierung.addRecipeCategories(new Crafting());
        plugins.forEach(p -> p.registerCategories(registrierung));
        KATEGORIEN.addAll(registrierung.kategorien);
    }

    /** Beim Betreten einer Welt: eine neue Sitzung mit den eigenen Crafting-Rezepten. */
    public static void beitreten() {
        runtime = new IJeiRuntime(new IRecipeManager(KATEGORIEN), new IIngredientManager(SUBTYPEN));
        runtime.getRecipeManager().addRecipes(CRAFTING, List.of(Identifier.parse("chest"),
                Identifier.parse("crafting_table"), Identifier.parse("stick")));
        plugins.forEach(p -> p.onRuntimeAvailable(runtime));
    }

    public static void verlassen() {
        plugins.forEach(IModPlugin::onRuntimeUnavailable);
    }

    /** Jeder Reiter mit sichtbaren Rezepten, wie die Kategorien sie auslegen; dann die Zutaten. */
    public static String ansicht() {
        if (runtime == null) {
            return "[JEI] keine Sitzung";
        }
        StringBuilder out = new StringBuilder();
        KATEGORIEN.forEach(k -> reiter(out, runtime.getRecipeManager(), k));
        out.append("[JEI] Zutatenliste:");
        runtime.getIngredientManager().zutaten().forEach(z -> out.append("\n  ").append(z));
        return out.toString();
    }

    private static <T> void reiter(StringBuilder out, IRecipeManager rm, IRecipeCategory<T> k) {
        List<T> rezepte = rm.createRecipeLookup(k.getRecipeType()).get().toList();
        if (rezepte.isEmpty()) {
            return;
        }
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        k.getIcon().draw(g, 0, 0);
        out.append("[JEI] ").append(k.getTitle().getString()).append(" (").append(k.getRecipeType().getUid())
                .append(", Symbol ").append(g.gezeichnet.isEmpty() ? "-" : g.gezeichnet.get(0).getItem())
                .append("): ").append(rezepte.size()).append(" Rezepte\n");
        int n = 0;
        for (T rezept : rezepte) {
            IRecipeLayoutBuilder layout = new IRecipeLayoutBuilder();
            IRecipeExtrasBuilder extras = new IRecipeExtrasBuilder();
            k.setRecipe(layout, rezept, IFocusGroup.EMPTY);
            k.createRecipeExtras(extras, rezept, IFocusGroup.EMPTY);
            out.append("  Rezept ").append(++n).append(layout.formlos ? " (formlos)" : "").append('\n');
            layout.slots.forEach(s -> out.append("    ").append(s).append('\n'));
            extras.elemente.forEach(e -> out.append("    ").append(e).append('\n'));
        }
    }

    /** JEIs Crafting-Reiter fuer die eigenen Rezepte: das Ergebnis ist der Gegenstand der Kennung. */
    private static final class Crafting implements IRecipeCategory<Identifier> {

        private final IDrawable icon = new IGuiHelper().createDrawableItemStack(new ItemStack(Items.CRAFTING_TABLE));

        @Override public IRecipeType<Identifier> getRecipeType() { return CRAFTING; }
        @Override public Component getTitle() { return Component.literal("Crafting"); }
        @Override public int getWidth() { return 116; }
        @Override public int getHeight() { return 54; }
        @Override public IDrawable getIcon() { return icon; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, Identifier id, IFocusGroup focuses) {
            builder.addOutputSlot(95, 19).add(new ItemStack(BuiltInRegistries.ITEM.getValue(id)));
        }

        @Override
        public Identifier getIdentifier(Identifier id) {
            return id;
        }
    }
}
