// Stand-in for JEI's API and runtime: the subtype interpreters, in a table keyed by item.
package mezz.jei.api.registration;

import java.util.HashMap;
import java.util.Map;

import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ISubtypeRegistration {

    private final Interpreters interpreters = new Interpreters();

    public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
        interpreters.map.put(item, interpreter);
    }

    public Interpreters getInterpreters() {
        return interpreters;
    }

    @SuppressWarnings("unchecked")
    public ISubtypeInterpreter<ItemStack> interpreter(Item item) {
        return (ISubtypeInterpreter<ItemStack>) interpreters.map.get(item);
    }

    public static final class Interpreters {
        private final Map<Object, ISubtypeInterpreter<?>> map = new HashMap<>();
    }
}
