package de.torrelio.mod.neoforge;

import de.torrelio.mod.PumpEmpfang;
import de.torrelio.mod.PumpPayload;
import de.torrelio.mod.PumpVersionPayload;
import de.torrelio.mod.update.ModUpdate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Einstiegspunkt fuer NeoForge. REI erkennt
 * {@link TorreLioReiPluginNeo} ueber {@code @REIPluginClient}.
 */
@Mod(value = "torrelio_rezepte", dist = Dist.CLIENT)
public final class TorreLioNeoForge {

    /** Wartezeit in Ticks fuer erneute Versuche, die Version zu melden. */
    private static final int WARTEZEIT = 600;

    /** Verbleibende Ticks, in denen die Version-Meldung erneut versucht wird. */
    private static int wartet;

    /**
     * This runs on the client only. The payload channels are registered as optional version "1",
     * so servers without them can still be joined.
     */
    public TorreLioNeoForge(IEventBus modBus, ModContainer mod) {
        // Updater-Umgebung setzen: aktuelle Version, Mod-Jar, Mods-/Config-Ordner.
        ModUpdate.einrichten(new ModUpdate.Umgebung("neoforge",
                mod.getModInfo().getVersion().toString(),
                mod.getModInfo().getOwningFile().getFile().getFilePath(),
                FMLPaths.MODSDIR.get(),
                FMLPaths.CONFIGDIR.get()));

        // Empfang: Server->Client, optional, clientseitig ausgewertet.
        modBus.addListener(RegisterPayloadHandlersEvent.class, e -> e.registrar("1").optional()
                .playToClient(PumpPayload.TYPE, PumpPayload.CODEC, (payload, context) ->
                        context.enqueueWork(() -> {
                            PumpEmpfang.empfangen(payload.daten(), context.player().registryAccess());
                            // Each received payload retries the version report. It only goes
                            // through once the server has announced the channel; until then
                            // versionMelden returns early.
                            versionMelden();
                        }))
                // Version-Meldung: Client->Server.
                .playToServer(PumpVersionPayload.TYPE, PumpVersionPayload.CODEC, (payload, context) -> {
                    // Client empfaengt keine Inhalte; Kanal dient der Meldung.
                }));

        // Solange wartet > 0, je Tick erneut versuchen, die Version zu melden.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> {
            // This counts down one per client tick and retries each tick until a report succeeds
            // or the count reaches zero.
            if (wartet > 0) {
                wartet--;
                versionMelden();
            }
        });
        // Beim Anmelden die Tick-Versuche starten; sie melden, sobald der Server den Kanal kennt.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, e -> wartet = WARTEZEIT);
        // Beim Abmelden Zustand ruecksetzen.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> {
            // Resetting the counter keeps retries from carrying into the next connection. leeren
            // drops the data received from the server being left.
            wartet = 0;
            PumpEmpfang.leeren();
        });
    }

    /**
     * Meldet dem Server die eigene Version, sofern der Kanal beim Server
     * bekannt ist ({@link ClientPacketListener#hasChannel}), und beendet
     * danach weitere Versuche.
     */
    private static void versionMelden() {
        ClientPacketListener verbindung = Minecraft.getInstance().getConnection();
        // With no connection, or the channel not announced, nothing is sent; the next tick or
        // payload tries again.
        if (verbindung == null || !verbindung.hasChannel(PumpVersionPayload.TYPE)) {
            return;
        }
        // Success stops the tick retries, so one successful attempt sends the version only once.
        wartet = 0;
        ClientPacketDistributor.sendToServer(new PumpVersionPayload(ModUpdate.version()));
        PumpEmpfang.LOG.info("TorreLio: Version {} an Server gemeldet", ModUpdate.version());
    }
}
