// Stand-in for REI's API: something drawn, such as a category icon.
package me.shedaniel.rei.api.client.gui;

import me.shedaniel.math.Rectangle;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface Renderer {

    void render(GuiGraphicsExtractor graphics, Rectangle bounds, int mouseX, int mouseY, float delta);
}
