// Stand-in for Minecraft: a stack of an item with a count and components.
package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;

public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0, Map.of());

    /**
     * Liest {@code {"id", "count", "components"}} gegen das Gegenstandsregister. Bekannt sind nur
     * die Komponenten {@code minecraft:custom_data} und {@code minecraft:item_model}.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T eingabe) {
            try {
                // Casts the input to a Gson JsonElement and ignores ops, so only JSON can be read,
                // while Minecraft's codec reads through any DynamicOps, such as RegistryOps over
                // NBT.
                return lesen(((JsonElement) eingabe).getAsJsonObject());
            } catch (RuntimeException e) {
                return DataResult.error("Nicht lesbar: " + e.getMessage());
            }
        }
    };

    private final Item item;
    private final int count;
    private final Map<DataComponentType<?>, Object> komponenten;

    public ItemStack(Item item) {
        this(item, 1, Map.of());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> komponenten) {
        this.item = item;
        this.count = count;
        this.komponenten = komponenten;
    }

    private static DataResult<ItemStack> lesen(JsonObject o) {
        Identifier id = Identifier.parse(o.get("id").getAsString());
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null || item == Items.AIR) {
            return DataResult.error("Unbekannter Gegenstand: " + id);
        }
        int count = o.has("count") ? o.get("count").getAsInt() : 1;
        if (count < 1 || count > 99) {
            return DataResult.error("Ungueltige Anzahl: " + count);
        }
        Map<DataComponentType<?>, Object> komponenten = new LinkedHashMap<>();
        JsonObject k = o.has("components") ? o.getAsJsonObject("components") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : k.entrySet()) {
            switch (e.getKey()) {
                case "minecraft:custom_data" -> komponenten.put(DataComponents.CUSTOM_DATA,
                        new CustomData(new CompoundTag(e.getValue().getAsJsonObject())));
                case "minecraft:item_model" -> komponenten.put(DataComponents.ITEM_MODEL,
                        Identifier.parse(e.getValue().getAsString()));
                // Any component but custom_data and item_model fails the whole stack here, while
                // Minecraft accepts every registered component type.
                default -> {
                    return DataResult.error("Unbekannte Komponente: " + e.getKey());
                }
            }
        }
        return DataResult.success(new ItemStack(item, count, komponenten));
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> typ) {
        // Gives null for any type not read from the data, while Minecraft falls back to the item's
        // default components.
        return (T) komponenten.get(typ);
    }

    public ItemStack copyWithCount(int n) {
        return new ItemStack(item, n, komponenten);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    /** Etwa {@code 2 minecraft:paper {minecraft:custom_data={...}}}. */
    @Override
    public String toString() {
        return getCount() + " " + getItem() + (komponenten.isEmpty() ? "" : " " + komponenten);
    }
}
