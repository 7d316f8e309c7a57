// Stand-in for REI's API: makes entries of items.
package me.shedaniel.rei.api.common.util;

import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class EntryStacks {

    private EntryStacks() {}

    public static EntryStack<ItemStack> of(ItemStack stack) {
        return new EntryStack<>(stack);
    }

    public static EntryStack<ItemStack> of(Item item) {
        return of(new ItemStack(item));
    }
}
