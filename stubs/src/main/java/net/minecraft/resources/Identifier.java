// Stand-in for Minecraft: a namespaced id such as minecraft:chest.
package net.minecraft.resources;

public record Identifier(String getNamespace, String getPath) {

    public Identifier {
        if (!getNamespace.matches("[a-z0-9_.-]+") || !getPath.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Keine Kennung: " + getNamespace + ":" + getPath);
        }
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** Ohne Namensraum gilt {@code minecraft}. */
    public static Identifier parse(String text) {
        int i = text.indexOf(':');
        // A leading colon leaves an empty namespace, which the constructor rejects, while
        // Minecraft reads ":x" as minecraft:x.
        return i < 0 ? new Identifier("minecraft", text)
                : new Identifier(text.substring(0, i), text.substring(i + 1));
    }

    public static Identifier tryParse(String text) {
        try {
            return parse(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return getNamespace + ":" + getPath;
    }
}
