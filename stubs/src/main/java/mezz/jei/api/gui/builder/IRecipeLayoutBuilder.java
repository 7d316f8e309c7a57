// Stand-in for JEI's API: lays out a recipe's slots; they are kept for the stand-in's view.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;

public class IRecipeLayoutBuilder {

    public final List<IRecipeSlotBuilder> slots = new ArrayList<>();
    public boolean formlos;

    public IRecipeSlotBuilder addInputSlot(int x, int y) {
        return slot("Eingang", x, y);
    }

    public IRecipeSlotBuilder addOutputSlot(int x, int y) {
        return slot("Ausgang", x, y);
    }

    public void setShapeless() {
        formlos = true;
    }

    private IRecipeSlotBuilder slot(String rolle, int x, int y) {
        IRecipeSlotBuilder s = new IRecipeSlotBuilder(rolle, x, y);
        slots.add(s);
        return s;
    }
}
