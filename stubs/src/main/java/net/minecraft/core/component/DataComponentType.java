// Stand-in for Minecraft: the type of an item component, by id.
package net.minecraft.core.component;

public record DataComponentType<T>(String id) {

    @Override
    public String toString() {
        return id;
    }
}
