// Stand-in for the game's server and the connection to it: it logs the client in, announces its
// version channel, sends data files on the data channel and prints the version reports it gets.
package net.minecraft.client.main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ServerboundPlayChannelEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Server {

    static final Identifier DATENKANAL = Identifier.parse("torrelio:rezepte_info");
    static final Identifier VERSIONSKANAL = Identifier.parse("torrelio:rezepte_version");

    /** Die Codecs, die der Client beim Lader angemeldet hat, je Richtung nach Kanal. */
    private static final Map<Identifier, StreamCodec<? super FriendlyByteBuf, ?>> ZUM_CLIENT =
            new ConcurrentHashMap<>();
    private static final Map<Identifier, StreamCodec<? super FriendlyByteBuf, ?>> ZUM_SERVER =
            new ConcurrentHashMap<>();
    private static final Map<Identifier, Consumer<CustomPacketPayload>> EMPFAENGER = new ConcurrentHashMap<>();

    /** Die gemeldeten Versionen in der Reihenfolge ihres Eingangs. */
    public static final List<String> VERSIONEN = new CopyOnWriteArrayList<>();

    /** {@code fabric} oder {@code neoforge}. */
    static String lader = "fabric";

    private Server() {}

    public static <T extends CustomPacketPayload> void codec(
            boolean zumClient, CustomPacketPayload.Type<T> typ, StreamCodec<? super FriendlyByteBuf, T> codec) {
        (zumClient ? ZUM_CLIENT : ZUM_SERVER).put(typ.id(), codec);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void empfaenger(CustomPacketPayload.Type<T> typ, Consumer<T> e) {
        EMPFAENGER.put(typ.id(), paket -> e.accept((T) paket));
    }

    /** Anmeldung: Verbindung und Spieler entstehen; NeoForge erhaelt LoggingIn. */
    public static void anmelden() {
        Minecraft.getInstance().verbinden(new ClientPacketListener());
        if (lader.equals("neoforge")) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        }
    }

    /** Der Server meldet seinen Versionskanal an. */
    public static void kanaeleAnmelden() {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener v = mc.getConnection();
        v.kanaele.add(VERSIONSKANAL);
        // Only Fabric listeners hear the announcement, and they are called directly with the
        // connection's send as packet sender; in the game Fabric fires REGISTER when the server's
        // register packet arrives.
        if (lader.equals("fabric")) {
            for (ServerboundPlayChannelEvents.Register z : ServerboundPlayChannelEvents.REGISTER.zuhoerer()) {
                z.onChannelRegister(v, v::send, mc, List.of(VERSIONSKANAL));
            }
        }
    }

    /** Schickt den Text gzip-komprimiert auf dem Datenkanal; er kommt auf dem Netzwerk-Thread an. */
    public static void senden(String json) throws IOException {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        CustomPacketPayload paket = lesen(ZUM_CLIENT, DATENKANAL, new FriendlyByteBuf().writeBytes(gzip.toByteArray()));
        netzwerk(() -> EMPFAENGER.get(DATENKANAL).accept(paket));
    }

    /** Was der Client sendet, geht durch den angemeldeten Codec hin und zurueck. */
    @SuppressWarnings("unchecked")
    public static void empfangen(CustomPacketPayload paket) {
        Identifier kanal = paket.type().id();
        FriendlyByteBuf puffer = new FriendlyByteBuf();
        ((StreamCodec<FriendlyByteBuf, CustomPacketPayload>) ZUM_SERVER.get(kanal)).encode(puffer, paket);
        CustomPacketPayload gelesen = lesen(ZUM_SERVER, kanal, puffer);
        if (kanal.equals(VERSIONSKANAL)) {
            try {
                String version = (String) gelesen.getClass().getRecordComponents()[0].getAccessor().invoke(gelesen);
                VERSIONEN.add(version);
                System.out.println("[Server] Version " + version + " gemeldet");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Trennen: Fabric meldet DISCONNECT vom Netzwerk-Thread, NeoForge LoggingOut. */
    public static void trennen() {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener v = mc.getConnection();
        if (lader.equals("neoforge")) {
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        } else {
            netzwerk(() -> ClientPlayConnectionEvents.DISCONNECT.zuhoerer().forEach(z -> z.onPlayDisconnect(v, mc)));
        }
        mc.verbinden(null);
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload lesen(
            Map<Identifier, StreamCodec<? super FriendlyByteBuf, ?>> codecs, Identifier kanal, FriendlyByteBuf puffer) {
        var codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) codecs.get(kanal);
        if (codec == null) {
            throw new IllegalStateException("Kanal " + kanal + " nicht angemeldet");
        }
        CustomPacketPayload paket = codec.decode(puffer);
        if (puffer.readableBytes() > 0) {
            throw new IllegalStateException(kanal + ": " + puffer.readableBytes() + " Bytes nicht gelesen");
        }
        return paket;
    }

    /**
     * Each delivery gets a new thread named Netzwerk and the caller waits for it to finish, unlike
     * the game, whose connection keeps one long-lived network thread, so here nothing sent later
     * can overtake an earlier delivery.
     */
    private static void netzwerk(Runnable r) {
        Thread t = new Thread(r, "Netzwerk");
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
