// Stand-in for JEI's API: lays out a crafting grid of input slots.
package mezz.jei.api.gui.ingredient;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import net.minecraft.world.item.ItemStack;

public class ICraftingGridHelper {

    /** Zeilenweise je Feld ein Eingabe-Slot, 18 Pixel auseinander. */
    public List<IRecipeSlotBuilder> createAndSetInputs(
            IRecipeLayoutBuilder builder, List<List<ItemStack>> felder, int breite, int hoehe) {
        List<IRecipeSlotBuilder> out = new ArrayList<>();
        // Makes only breite times hoehe slots; JEI's helper lays out a full 3 by 3 grid and places
        // the inputs in it.
        for (int i = 0; i < breite * hoehe; i++) {
            IRecipeSlotBuilder slot = builder.addInputSlot((i % breite) * 18 + 1, (i / breite) * 18 + 1);
            if (i < felder.size()) {
                felder.get(i).forEach(slot::add);
            }
            out.add(slot);
        }
        return out;
    }
}
