// Stand-in for JEI's API and runtime: the ingredient list, telling stacks apart by item and subtype data.
package mezz.jei.api.runtime;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.registration.ISubtypeRegistration;
import net.minecraft.world.item.ItemStack;

public class IIngredientManager {

    private final ISubtypeRegistration subtypen;
    private final Map<String, ItemStack> liste = new LinkedHashMap<>();

    public IIngredientManager(ISubtypeRegistration subtypen) {
        this.subtypen = subtypen;
    }

    public <T> void addIngredientsAtRuntime(IIngredientType<T> typ, Collection<T> neu) {
        neu.forEach(z -> liste.putIfAbsent(schluessel((ItemStack) z), (ItemStack) z));
    }

    public <T> void removeIngredientsAtRuntime(IIngredientType<T> typ, Collection<T> alt) {
        alt.forEach(z -> liste.remove(schluessel((ItemStack) z)));
    }

    /** Was zur Laufzeit in der Liste steht. */
    public Collection<ItemStack> zutaten() {
        return liste.values();
    }

    /** Gegenstand, dazu die Daten seines Subtyp-Interpreters, falls er welche liefert. */
    private String schluessel(ItemStack stack) {
        ISubtypeInterpreter<ItemStack> i = subtypen.interpreter(stack.getItem());
        Object daten = i == null ? null : i.getSubtypeData(stack, ISubtypeInterpreter.UidContext.Ingredient);
        return stack.getItem() + (daten == null ? "" : "|" + daten);
    }
}
