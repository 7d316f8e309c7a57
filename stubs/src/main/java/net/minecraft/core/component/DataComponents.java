// Stand-in for Minecraft: the item components that the mod reads.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {

    /**
     * These types are entered in no registry, unlike Minecraft's.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA =
            new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<Identifier> ITEM_MODEL =
            new DataComponentType<>("minecraft:item_model");

    private DataComponents() {}
}
