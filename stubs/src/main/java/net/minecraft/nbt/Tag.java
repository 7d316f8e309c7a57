// Stand-in for Minecraft: a stored value of item data, held as JSON.
package net.minecraft.nbt;

import com.google.gson.JsonElement;

public class Tag {

    final JsonElement wert;

    Tag(JsonElement wert) {
        this.wert = wert;
    }

    @Override
    public String toString() {
        // Prints JSON, not Minecraft's SNBT form.
        return wert.toString();
    }
}
