// Stand-in for the game's start: loads the mod jar from DIR/mods through Fabric or NeoForge, with
// JEI or REI beside it, joins the stand-in server, which sends the data files, and prints the view.
package net.minecraft.client.main;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.forge.REIPluginClient;
import me.shedaniel.rei.impl.ReiLaufzeit;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.library.JeiLaufzeit;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModLoader;

public final class Main {

    private static boolean jei;

    private Main() {}

    /** {@code --lader fabric|neoforge --anzeige jei|rei --spiel DIR [--suche ITEM] DATEI.json...} */
    public static void main(String[] args) throws Exception {
        String lader = "fabric";
        String anzeige = "jei";
        String suche = null;
        Path spiel = null;
        List<Path> dateien = new ArrayList<>();
        // The game's own Main reads options such as --gameDir and then runs until the window
        // closes; this one reads its own options and runs a fixed sequence of login, channel
        // announcement and one step per data file, then disconnects and exits.
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--lader" -> lader = args[++i];
                case "--anzeige" -> anzeige = args[++i];
                case "--spiel" -> spiel = Path.of(args[++i]);
                case "--suche" -> suche = args[++i];
                default -> dateien.add(Path.of(args[i]));
            }
        }
        if (spiel == null) {
            System.err.println("Aufruf: Main --lader fabric|neoforge --anzeige jei|rei --spiel DIR"
                    + " [--suche ITEM] DATEI.json...");
            System.exit(2);
        }
        starten(lader, anzeige, spiel);
        Minecraft mc = Minecraft.getInstance();
        verbinden();
        mc.laufen(5);
        Server.kanaeleAnmelden();
        mc.laufen(5);
        for (Path datei : dateien) {
            System.out.println("[Server] sende " + datei);
            Server.senden(Files.readString(datei));
            mc.laufen(50);
            System.out.println(ansicht());
            if (suche != null && !jei) {
                System.out.println(ReiLaufzeit.suche(new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(suche)))));
            }
        }
        trennen();
        System.out.println(ansicht());
        System.exit(0);
    }

    /** Setzt den Spielordner, nimmt die Mod-JAR aus DIR/mods und startet sie durch den Lader. */
    public static void starten(String lader, String anzeige, Path spiel) throws Exception {
        jei = anzeige.equals("jei");
        Server.lader = lader;
        Minecraft.getInstance().gameDirectory = spiel.toFile();
        Path jar;
        try (Stream<Path> s = Files.list(spiel.resolve("mods"))) {
            jar = s.filter(p -> p.getFileName().toString().matches("torrelio-rezepte-.*\\.jar")).findFirst()
                    .orElseThrow(() -> new IllegalStateException("Keine Mod-JAR in " + spiel.resolve("mods")));
        }
        System.out.println("[Spiel] " + lader + " laedt " + jar + ", Anzeige " + anzeige);
        ClassLoader mods = new URLClassLoader(new URL[] {jar.toUri().toURL()}, Main.class.getClassLoader());
        if (lader.equals("neoforge")) {
            ModLoader.starten(jar, spiel, mods);
            if (jei) {
                JeiLaufzeit.starten(instanzen(JeiPlugin.class, IModPlugin.class));
            } else {
                ReiLaufzeit.starten(instanzen(REIPluginClient.class, REIClientPlugin.class));
            }
        } else {
            FabricLoader.starten(jar, spiel, mods);
            if (jei) {
                JeiLaufzeit.starten(FabricLoader.getInstance().getEntrypoints("jei_mod_plugin", IModPlugin.class));
            } else {
                ReiLaufzeit.starten(FabricLoader.getInstance().getEntrypoints("rei_client", REIClientPlugin.class));
            }
        }
    }

    /** Anmelden beim Server; die Anzeige betritt die Welt. */
    public static void verbinden() {
        Server.anmelden();
        if (jei) {
            JeiLaufzeit.beitreten();
        } else {
            ReiLaufzeit.beitreten();
        }
    }

    /** Trennen, die Client-Schleife laufen lassen, dann verlaesst JEI die Welt. */
    public static void trennen() {
        Server.trennen();
        Minecraft.getInstance().laufen(50);
        if (jei) {
            JeiLaufzeit.verlassen();
        }
    }

    public static String ansicht() {
        return jei ? JeiLaufzeit.ansicht() : ReiLaufzeit.ansicht();
    }

    private static <T> List<T> instanzen(Class<? extends java.lang.annotation.Annotation> annotation, Class<T> typ)
            throws Exception {
        List<T> out = new ArrayList<>();
        for (Class<?> k : ModLoader.klassenMit(annotation)) {
            out.add(typ.cast(k.getDeclaredConstructor().newInstance()));
        }
        return out;
    }
}
