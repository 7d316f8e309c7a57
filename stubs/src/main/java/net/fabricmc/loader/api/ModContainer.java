// Stand-in for Fabric Loader: a loaded mod; it stands in for its metadata and version as well.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.metadata.ModOrigin;

public final class ModContainer {

    private final String id;
    private final String version;
    private final Path jar;

    ModContainer(String id, String version, Path jar) {
        this.id = id;
        this.version = version;
        this.jar = jar;
    }

    /**
     * Returns the container itself; in Fabric this gives a separate ModMetadata, and getVersion a
     * Version.
     */
    public ModContainer getMetadata() {
        return this;
    }

    public ModContainer getVersion() {
        return this;
    }

    public String getId() {
        return id;
    }

    public String getFriendlyString() {
        return version;
    }

    public ModOrigin getOrigin() {
        return new ModOrigin(ModOrigin.Kind.PATH, List.of(jar));
    }
}
