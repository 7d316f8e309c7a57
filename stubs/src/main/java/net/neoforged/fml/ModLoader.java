// Stand-in for NeoForge/FML: loads the mod from its jar, builds its mod bus and constructs its @Mod class.
package net.neoforged.fml;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class ModLoader {

    private static Path jar;
    private static ClassLoader lader;

    private ModLoader() {}

    /**
     * Version aus META-INF/neoforge.mods.toml, {@code new Mod(modBus, container)} fuer jede
     * Client-Klasse mit {@code @Mod}, dann RegisterPayloadHandlersEvent auf dem Mod-Bus; danach
     * geht ClientTickEvent.Post je Tick an NeoForge.EVENT_BUS.
     */
    public static void starten(Path modJar, Path spiel, ClassLoader modLader) throws Exception {
        jar = modJar;
        lader = modLader;
        FMLPaths.spiel = spiel;
        String toml;
        try (FileSystem fs = FileSystems.newFileSystem(jar)) {
            toml = Files.readString(fs.getPath("META-INF/neoforge.mods.toml"));
        }
        // Uses the first version line as written, or "0", while NeoForge also fills placeholders
        // such as ${file.jarVersion}.
        Matcher version = Pattern.compile("(?m)^\\s*version\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        ModContainer mod = new ModContainer(version.find() ? version.group(1) : "0", jar);
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> k : klassenMit(Mod.class)) {
            if (List.of(k.getAnnotation(Mod.class).dist()).contains(Dist.CLIENT)) {
                // Needs exactly this constructor and gives all @Mod classes one shared container,
                // while NeoForge also accepts constructors that take Dist, in any order, and gives
                // each mod id its own container.
                k.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, mod);
            }
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        Minecraft.getInstance().jeTick(() -> NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()));
    }

    /** Die Klassen der Mod-JAR mit dieser Annotation, wie der Annotations-Scan von FML. */
    public static List<Class<?>> klassenMit(Class<? extends Annotation> annotation) throws IOException {
        List<Class<?>> out = new ArrayList<>();
        try (JarFile j = new JarFile(jar.toFile())) {
            for (JarEntry e : Collections.list(j.entries())) {
                String n = e.getName();
                if (!n.endsWith(".class")) {
                    continue;
                }
                try {
                    Class<?> k = Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, lader);
                    if (k.isAnnotationPresent(annotation)) {
                        out.add(k);
                    }
                } catch (ClassNotFoundException | LinkageError ignored) {
                    // nicht ladbare Klassen traegt der Scan nicht
                }
            }
        }
        return out;
    }
}
