// Stand-in for JEI's API: one slot of a recipe layout, kept for the stand-in's view.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;

public class IRecipeSlotBuilder {

    private final String rolle;
    private final int x;
    private final int y;
    private final List<ItemStack> items = new ArrayList<>();
    private final List<RichTooltip> tooltips = new ArrayList<>();

    IRecipeSlotBuilder(String rolle, int x, int y) {
        this.rolle = rolle;
        this.x = x;
        this.y = y;
    }

    /**
     * Both background setters change nothing here; JEI's slot builder draws the chosen slot
     * background.
     */
    public IRecipeSlotBuilder setStandardSlotBackground() {
        return this;
    }

    public IRecipeSlotBuilder setOutputSlotBackground() {
        return this;
    }

    public IRecipeSlotBuilder add(ItemStack stack) {
        items.add(stack);
        return this;
    }

    public IRecipeSlotBuilder addRichTooltipCallback(RichTooltip callback) {
        tooltips.add(callback);
        return this;
    }

    /** Etwa {@code Ausgang 77|1: 1 minecraft:diamond | Selten}, mit den Zeilen der Tooltips. */
    @Override
    public String toString() {
        List<FormattedText> zeilen = new ArrayList<>();
        // The callbacks run each time the slot is printed, with this builder and a new empty list;
        // JEI runs them on hover, with a slot view and a tooltip builder.
        tooltips.forEach(t -> t.onRichTooltip(this, zeilen));
        return rolle + " " + x + "|" + y + ": " + items.stream().map(String::valueOf).collect(Collectors.joining(", "))
                + (zeilen.isEmpty() ? "" : " | " + zeilen.stream().map(FormattedText::getString)
                        .collect(Collectors.joining(" / ")));
    }

    public interface RichTooltip {
        void onRichTooltip(IRecipeSlotBuilder slot, List<FormattedText> tooltip);
    }
}
