// Stand-in for NeoForge/FML: a loaded mod; it stands in for its mod info and mod file as well.
package net.neoforged.fml;

import java.nio.file.Path;

public final class ModContainer {

    private final String version;
    private final Path jar;

    ModContainer(String version, Path jar) {
        this.version = version;
        this.jar = jar;
    }

    public ModContainer getModInfo() {
        return this;
    }

    public String getVersion() {
        return version;
    }

    public ModContainer getOwningFile() {
        return this;
    }

    public ModContainer getFile() {
        return this;
    }

    public Path getFilePath() {
        return jar;
    }
}
