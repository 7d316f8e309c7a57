// Stand-in for Minecraft: the drawing surface; it only records which items were drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {

    public final List<ItemStack> gezeichnet = new ArrayList<>();

    public void fakeItem(ItemStack stack, int x, int y) {
        gezeichnet.add(stack);
    }
}
