// Stand-in for REI's API: one entry, such as an item stack, with its extra tooltip lines.
package me.shedaniel.rei.api.common.entry;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.gui.Renderer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class EntryStack<T> implements Renderer {

    private final T wert;
    private final List<Component> tooltip = new ArrayList<>();

    public EntryStack(T wert) {
        this.wert = wert;
    }

    public T getValue() {
        return wert;
    }

    public EntryStack<T> tooltip(Component... zeilen) {
        tooltip.addAll(List.of(zeilen));
        return this;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, Rectangle bounds, int mouseX, int mouseY, float delta) {
        // Only item stacks are drawn here; REI draws every entry type through its own renderer.
        if (wert instanceof ItemStack stack) {
            graphics.fakeItem(stack, bounds.x, bounds.y);
        }
    }

    @Override
    public String toString() {
        return wert + (tooltip.isEmpty() ? ""
                : " | " + tooltip.stream().map(Component::getString).collect(Collectors.joining(" / ")));
    }
}
