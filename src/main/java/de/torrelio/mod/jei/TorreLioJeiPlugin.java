package de.torrelio.mod.jei;

import de.torrelio.mod.PumpDaten;
import de.torrelio.mod.PumpEmpfang;
import de.torrelio.mod.PumpZutaten;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Zeigt im JEI, was der TorreLio-Server meldet: feste Reiter fuer Weltboss und Kisten, feste
 * Plaetze fuer weitere Kategorien, ueberzaehlige Kategorien im "Sonstiges"-Reiter, und die
 * uebertragenen Pump-Rezepte.
 */
@JeiPlugin
public final class TorreLioJeiPlugin implements IModPlugin {

    /**
     * Every type of this plugin uses this namespace. sammeln relies on it to skip the plugin's own
     * categories.
     */
    private static final String MOD = "torrelio_rezepte";

    static final IRecipeType<PumpDaten.Eintrag> WELTBOSS =
            IRecipeType.create(MOD, "weltboss", PumpDaten.Eintrag.class);
    static final IRecipeType<PumpDaten.Eintrag> KISTEN =
            IRecipeType.create(MOD, "kisten", PumpDaten.Eintrag.class);
    /** Auffangplatz fuer Kategorien, die keinen eigenen Platz mehr bekommen. */
    static final IRecipeType<PumpDaten.Eintrag> SONSTIGES =
            IRecipeType.create(MOD, "sonstiges", PumpDaten.Eintrag.class);
    /**
     * Feste Plaetze fuer weitere Kategorien, schon bei der Anmeldung registriert; was darueber
     * hinausgeht, faellt in "Sonstiges".
     */
    static final List<IRecipeType<PumpDaten.Eintrag>> PLAETZE = IntStream.rangeClosed(1, PumpDaten.PLAETZE)
            .mapToObj(i -> IRecipeType.<PumpDaten.Eintrag>create(MOD, "kategorie_" + i,
                    PumpDaten.Eintrag.class))
            .toList();
    /** Crafting-Bild fuer die uebertragenen Pump-Rezepte. */
    static final IRecipeType<PumpDaten.Rezept> REZEPTE =
            IRecipeType.create(MOD, "rezepte", PumpDaten.Rezept.class);

    /** Die laufende JEI-Sitzung, sonst {@code null}. */
    private static IJeiRuntime runtime;

    /** Ob der Listener fuer Server-Meldungen schon angemeldet ist; das darf nur einmal geschehen. */
    private static boolean angemeldet;

    /** Fasst mehrere Server-Meldungen zu einem Befuellen zusammen. */
    private static final PumpEmpfang.Entpreller BEFUELLEN =
            new PumpEmpfang.Entpreller(TorreLioJeiPlugin::befuellen);

    /** Was gerade im JEI steht — nach Kategorie, damit ein Wechsel sauber abgeraeumt wird. */
    private static final Map<IRecipeType<?>, List<?>> AKTIV = new HashMap<>();

    /** Die zur Laufzeit hinzugefuegten Pump-Gegenstaende. */
    private static List<ItemStack> zutaten = List.of();

    /**
     * Gegenstaende, fuer die JEI eigene Subtyp-Interpreter mitbringt. Diese werden nicht ersetzt,
     * sondern um die Pump-Kennung erweitert.
     */
    private static final Set<String> JEI_EIGENE = Set.of(
            "minecraft:decorated_pot", "minecraft:enchanted_book", "minecraft:firework_rocket",
            "minecraft:firework_star", "minecraft:goat_horn", "minecraft:light",
            "minecraft:lingering_potion", "minecraft:ominous_bottle", "minecraft:painting",
            "minecraft:potion", "minecraft:shield", "minecraft:splash_potion",
            "minecraft:suspicious_stew", "minecraft:tipped_arrow");

    /** Die laufende JEI-Sitzung, oder {@code null}, solange keine verfuegbar ist. */
    public static IJeiRuntime runtime() {
        return runtime;
    }

    /** Je Kategorie-Kennung die Anzahl der Eintraege, die gerade im JEI stehen. */
    public static Map<String, Integer> anzahl() {
        Map<String, Integer> out = new HashMap<>();
        // AKTIV only holds types with a non-empty list, so empty tabs are absent from the result.
        AKTIV.forEach((typ, eintraege) -> out.put(typ.getUid().getPath(), eintraege.size()));
        for (int i = 0; i < PLAETZE.size(); i++) {
            // Die Plaetze zaehlen nicht unter dem Platznamen, sondern unter der Kennung der
            // Kategorie, die dort gerade steht.
            Integer n = out.remove(PLAETZE.get(i).getUid().getPath());
            // If a place has entries but no category currently stands there, its count is dropped.
            PumpDaten.Kategorie kategorie = PumpEmpfang.daten().platz(i);
            if (n != null && kategorie != null) {
                out.put(kategorie.id(), n);
            }
        }
        return out;
    }

    /** Der JEI-Reiter zu einer Kategorie-Kennung des Servers. */
    public static IRecipeType<?> typ(String id) {
        return switch (id) {
            case "weltboss" -> WELTBOSS;
            case "kisten" -> KISTEN;
            case "rezepte" -> REZEPTE;
            default -> {
                // Hat die Kategorie einen festen Platz, geht es auf diesen Reiter.
                List<PumpDaten.Kategorie> stehende = PumpEmpfang.daten().weitere();
                // Index i of weitere() maps to PLAETZE index i. Ids past the eighth, or ids not
                // found, go to SONSTIGES.
                for (int i = 0; i < stehende.size() && i < PLAETZE.size(); i++) {
                    if (stehende.get(i).id().equals(id)) {
                        yield PLAETZE.get(i);
                    }
                }
                yield SONSTIGES;
            }
        };
    }

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath(MOD, "jei");
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Fuer alle Gegenstaende ohne eigenen JEI-Interpreter unterscheidet die Pump-Kennung;
        // fuer die uebrigen wird JEIs Interpreter umhuellt statt ersetzt.
        Map<Object, ISubtypeInterpreter<?>> vorhanden = jeiInterpreter(registration);
        for (Item item : BuiltInRegistries.ITEM) {
            // Every item outside JEI_EIGENE has its subtype decided only by the Pump key.
            if (!JEI_EIGENE.contains(BuiltInRegistries.ITEM.getKey(item).toString())) {
                registration.registerSubtypeInterpreter(item,
                        (stack, kontext) -> PumpZutaten.kennung(stack));
                continue;
            }
            // Without the reflected table, JEI_EIGENE items keep only JEI's own interpreter, and
            // Pump items of those kinds stay merged.
            if (vorhanden != null) {
                // Pump-Kennung zuerst, sonst JEIs eigener Interpreter.
                ISubtypeInterpreter<ItemStack> jei = (ISubtypeInterpreter<ItemStack>) vorhanden.get(item);
                vorhanden.put(item, (ISubtypeInterpreter<ItemStack>) (stack, kontext) -> {
                    String k = PumpZutaten.kennung(stack);
                    return k != null ? "torrelio|" + k
                            : jei == null ? null : jei.getSubtypeData(stack, kontext);
                });
            }
        }
    }

    /**
     * Holt per Reflexion die Interpreter-Tabelle aus JEIs Registrierung, damit deren Eintraege
     * erweitert werden koennen. Gelingt das nicht, wird gewarnt und {@code null} geliefert.
     */
    @SuppressWarnings("unchecked")
    private static Map<Object, ISubtypeInterpreter<?>> jeiInterpreter(ISubtypeRegistration registration) {
        try {
            // This depends on a public getInterpreters method and a field named "map". Any
            // mismatch throws, and the RuntimeException branch also catches failed casts or
            // access.
            Object tabelle = registration.getClass().getMethod("getInterpreters").invoke(registration);
            Field feld = tabelle.getClass().getDeclaredField("map");
            feld.setAccessible(true);
            return (Map<Object, ISubtypeInterpreter<?>>) feld.get(tabelle);
        } catch (ReflectiveOperationException | RuntimeException e) {
            PumpEmpfang.LOG.warn("TorreLio: JEI-Interpreter nicht erweiterbar, "
                    + "Pump-Items auf {} bleiben zusammengefasst: {}", JEI_EIGENE, e.toString());
            return null;
        }
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
                new ListenKategorie(WELTBOSS, () -> PumpEmpfang.daten().kategorie("weltboss"),
                        "Weltboss-Beute", new ItemStack(Items.DRAGON_HEAD)),
                new ListenKategorie(KISTEN, () -> PumpEmpfang.daten().kategorie("kisten"),
                        "Kisten-Gewinne", new ItemStack(Items.CHEST)),
                new ListenKategorie(SONSTIGES, () -> null,
                        "TorreLio", new ItemStack(Items.NETHER_STAR)),
                new RezeptKategorie(REZEPTE, gui));
        // Die festen Plaetze werden gleich registriert; ihr Titel folgt der Kategorie, die dort steht.
        for (int i = 0; i < PLAETZE.size(); i++) {
            // The lambda needs a value that does not change, and i changes with each pass.
            final int platz = i;
            registration.addRecipeCategories(
                    new ListenKategorie(PLAETZE.get(i), () -> PumpEmpfang.daten().platz(platz),
                            "TorreLio", new ItemStack(Items.NETHER_STAR)));
        }
        // Nur einmal anmelden; jede neue Meldung befuellt JEI auf dem Hauptthread neu.
        synchronized (TorreLioJeiPlugin.class) {
            if (!angemeldet) {
                angemeldet = true;
                PumpEmpfang.zuhoeren(
                        () -> Minecraft.getInstance().execute(BEFUELLEN::anstossen));
            }
        }
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        // Recipes recorded under a previous session belong to that session's manager, so they are
        // forgotten rather than hidden. The fill then runs right away.
        runtime = jeiRuntime;
        // Was gerade im JEI steht, haengt an der Sitzung — mit ihr geht es verloren.
        AKTIV.clear();
        zutaten = List.of();
        BEFUELLEN.jetzt();
    }

    @Override
    public void onRuntimeUnavailable() {
        runtime = null;
        AKTIV.clear();
        zutaten = List.of();
    }

    /** Wechselt, was im JEI steht, gegen die aktuellen Daten aus; ohne Sitzung geschieht nichts. */
    private static void befuellen() {
        // This is a local copy because onRuntimeUnavailable can set the field to null.
        IJeiRuntime rt = runtime;
        if (rt == null) {
            return;
        }
        IRecipeManager rm = rt.getRecipeManager();
        PumpDaten daten = PumpEmpfang.daten();

        setzen(rm, WELTBOSS, daten.eintraege("weltboss", ListenKategorie.JE_SEITE));
        setzen(rm, KISTEN, daten.eintraege("kisten", ListenKategorie.JE_SEITE));

        // Jede weitere Kategorie auf ihren festen Platz; ein leerer Platz blendet das Alte aus.
        for (int i = 0; i < PLAETZE.size(); i++) {
            PumpDaten.Kategorie kategorie = daten.platz(i);
            // An empty list still calls setzen, which hides whatever stood on that place before.
            setzen(rm, PLAETZE.get(i), kategorie == null ? List.of() : kategorie.eintraege(ListenKategorie.JE_SEITE));
        }

        // Mehr Kategorien als Plaetze: sie teilen sich "Sonstiges".
        List<PumpDaten.Eintrag> sonstige = new ArrayList<>();
        for (PumpDaten.Kategorie kategorie : daten.ueberzaehlig()) {
            sonstige.addAll(kategorie.eintraege(ListenKategorie.JE_SEITE));
        }
        setzen(rm, SONSTIGES, sonstige);

        // Nur Rezepte, die JEI nicht schon unter derselben Kennung kennt.
        setzen(rm, REZEPTE, fehlendeRezepte(rm, daten.rezepte()));

        // Die Pump-Gegenstaende selbst in die Zutatenliste.
        IIngredientManager im = rt.getIngredientManager();
        // The previous stacks are removed first, so repeated fills replace the list instead of
        // growing it.
        if (!zutaten.isEmpty()) {
            im.removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, zutaten);
        }
        zutaten = PumpZutaten.alle(daten);
        if (!zutaten.isEmpty()) {
            im.addIngredientsAtRuntime(VanillaTypes.ITEM_STACK, zutaten);
        }

        if (!daten.kategorien().isEmpty()) {
            PumpEmpfang.LOG.info("TorreLio: JEI bef\u00fcllt {}, {} Pump-Items in der Liste",
                    anzahl(), zutaten.size());
        }
    }

    /** Ersetzt, was unter einem Reiter steht; das Alte wird ausgeblendet, Leeres nicht hinzugefuegt. */
    @SuppressWarnings("unchecked")
    private static <T> void setzen(IRecipeManager rm, IRecipeType<T> typ, List<T> neu) {
        // The old list is always taken out of AKTIV. The old recipes are only hidden, and an empty
        // new list leaves no key.
        List<T> alt = (List<T>) AKTIV.remove(typ);
        if (alt != null && !alt.isEmpty()) {
            rm.hideRecipes(typ, alt);
        }
        if (!neu.isEmpty()) {
            rm.addRecipes(typ, neu);
            AKTIV.put(typ, neu);
        }
    }

    /**
     * Von den uebertragenen Rezepten die, deren Kennung in keiner fremden JEI-Kategorie
     * vorkommt; Rezepte ohne Kennung zaehlen immer als fehlend.
     */
    private static List<PumpDaten.Rezept> fehlendeRezepte(IRecipeManager rm, List<PumpDaten.Rezept> rezepte) {
        // This skips scanning every category when there is nothing to compare.
        if (rezepte.isEmpty()) {
            return List.of();
        }
        Set<Identifier> bekannt = new HashSet<>();
        // Hidden categories and hidden recipes count as known too.
        rm.createRecipeCategoryLookup().includeHidden().get()
                .forEach(kategorie -> sammeln(rm, kategorie, bekannt));

        List<PumpDaten.Rezept> out = new ArrayList<>();
        for (PumpDaten.Rezept rezept : rezepte) {
            // A recipe without an id can never match, so it is always kept.
            if (rezept.id() == null || !bekannt.contains(rezept.id())) {
                out.add(rezept);
            }
        }
        PumpEmpfang.LOG.info("TorreLio: Pump-Rezepte {} vom Server, {} schon in JEI, {} eigene",
                rezepte.size(), rezepte.size() - out.size(), out.size());
        return out;
    }

    /** Nimmt die Kennungen aller Rezepte einer fremden Kategorie auf. */
    private static <T> void sammeln(IRecipeManager rm, IRecipeCategory<T> kategorie, Set<Identifier> bekannt) {
        // Without this skip, REZEPTE would report its own earlier recipes by id, and every refill
        // would drop all of them.
        if (kategorie.getRecipeType().getUid().getNamespace().equals(MOD)) {
            return; // eigene Kategorien zaehlen nicht
        }
        rm.createRecipeLookup(kategorie.getRecipeType()).includeHidden().get().forEach(rezept -> {
            try {
                // If getIdentifier throws for a recipe, that recipe is skipped and the rest of the
                // category is still collected.
                Identifier id = kategorie.getIdentifier(rezept);
                if (id != null) {
                    bekannt.add(id);
                }
            } catch (RuntimeException ignored) {
                // Eine Kategorie, die keine Kennung liefern kann, wird uebergangen
            }
        });
    }
}
