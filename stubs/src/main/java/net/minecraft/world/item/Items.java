// Stand-in for Minecraft: the items that the mod names, plus a few common ones for server data.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {

    public static final Item AIR = item("air");
    public static final Item CHEST = item("chest");
    public static final Item CRAFTING_TABLE = item("crafting_table");
    public static final Item DRAGON_HEAD = item("dragon_head");
    public static final Item NETHER_STAR = item("nether_star");
    public static final Item DIAMOND = item("diamond");
    public static final Item EMERALD = item("emerald");
    public static final Item GOLD_INGOT = item("gold_ingot");
    public static final Item IRON_INGOT = item("iron_ingot");
    public static final Item OAK_PLANKS = item("oak_planks");
    public static final Item STICK = item("stick");
    public static final Item PAPER = item("paper");
    public static final Item POTION = item("potion");
    public static final Item ENCHANTED_BOOK = item("enchanted_book");
    public static final Item DIAMOND_SWORD = item("diamond_sword");

    private Items() {}

    /**
     * Only these ids are registered, so ItemStack.CODEC rejects any other item id, though
     * Minecraft knows it.
     */
    private static Item item(String name) {
        return BuiltInRegistries.ITEM.register(name, new Item());
    }
}
