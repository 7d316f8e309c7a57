// Stand-in for REI's API: makes the alternatives of a slot.
package me.shedaniel.rei.api.common.util;

import java.util.Collection;
import java.util.List;

import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.world.item.ItemStack;

public final class EntryIngredients {

    private EntryIngredients() {}

    public static EntryIngredient of(ItemStack stack) {
        return ofItemStacks(List.of(stack));
    }

    public static EntryIngredient ofItemStacks(Collection<ItemStack> stacks) {
        EntryIngredient out = new EntryIngredient();
        stacks.forEach(s -> out.add(EntryStacks.of(s)));
        return out;
    }
}
