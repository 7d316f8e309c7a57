// Stand-in for JEI's API: makes drawables and layout helpers.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.ICraftingGridHelper;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;

public class IGuiHelper {

    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new IDrawable() {
            @Override public int getWidth() { return 16; }
            @Override public int getHeight() { return 16; }
            // Only records the stack on the surface; JEI renders the item.
            @Override public void draw(GuiGraphicsExtractor g, int x, int y) { g.fakeItem(stack, x, y); }
        };
    }

    public ICraftingGridHelper createCraftingGridHelper() {
        return new ICraftingGridHelper();
    }
}
