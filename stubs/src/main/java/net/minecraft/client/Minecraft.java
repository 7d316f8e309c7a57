// Stand-in for Minecraft: the game client with its folder, player, connection and client thread.
package net.minecraft.client;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {

    private static final Minecraft INSTANZ = new Minecraft();

    public File gameDirectory = new File(".");
    /** Nur waehrend einer Verbindung gesetzt. */
    public LocalPlayer player;
    public final Font font = new Font();

    private volatile ClientPacketListener verbindung;
    private volatile Thread thread = Thread.currentThread();
    private final Queue<Runnable> auftraege = new ConcurrentLinkedQueue<>();
    private final List<Runnable> jeTick = new CopyOnWriteArrayList<>();

    public static Minecraft getInstance() {
        return INSTANZ;
    }

    /** Auf dem Client-Thread sofort, von anderen Threads zum naechsten Tick eingereiht. */
    public void execute(Runnable r) {
        if (Thread.currentThread() == thread) {
            r.run();
        } else {
            auftraege.add(r);
        }
    }

    public ClientPacketListener getConnection() {
        return verbindung;
    }

    /** Verbindet mit einem Server ({@code null}: getrennt); der Spieler gibt es nur solange. */
    public void verbinden(ClientPacketListener v) {
        verbindung = v;
        player = v == null ? null : new LocalPlayer();
    }

    public void jeTick(Runnable r) {
        jeTick.add(r);
    }

    /** Die Client-Schleife auf dem aufrufenden Thread: 20 Ticks je Sekunde. */
    public void laufen(int ticks) {
        thread = Thread.currentThread();
        for (int i = 0; i < ticks; i++) {
            for (Runnable r; (r = auftraege.poll()) != null; ) {
                try {
                    r.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            jeTick.forEach(Runnable::run);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
