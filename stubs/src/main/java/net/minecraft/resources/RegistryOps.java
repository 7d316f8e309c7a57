// Stand-in for Minecraft: data operations that carry the registries of a connection.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

public record RegistryOps<T>(DynamicOps<T> ops, HolderLookup.Provider register) implements DynamicOps<T> {

    public static <T> RegistryOps<T> create(DynamicOps<T> ops, HolderLookup.Provider register) {
        return new RegistryOps<>(ops, register);
    }
}
