// Stand-in for Minecraft: a compound of named values.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class CompoundTag extends Tag {

    public CompoundTag(JsonObject werte) {
        super(werte);
    }

    /** {@code null}, wenn der Schluessel fehlt. */
    public Tag get(String schluessel) {
        JsonElement e = ((JsonObject) wert).get(schluessel);
        // Builds a new Tag on each call, while Minecraft returns the stored tag itself.
        return e == null ? null : e.isJsonObject() ? new CompoundTag(e.getAsJsonObject()) : new Tag(e);
    }

    public CompoundTag copy() {
        return new CompoundTag(((JsonObject) wert).deepCopy());
    }

    public boolean isEmpty() {
        return ((JsonObject) wert).size() == 0;
    }
}
