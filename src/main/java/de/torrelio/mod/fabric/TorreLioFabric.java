/*
 * Sets up the Fabric client side of the mod. It gathers the mod's version, its jar path and the
 * mods and config folders, and passes them to ModUpdate.einrichten. It then registers a
 * clientbound data payload and a serverbound version payload, and hands received data to
 * PumpEmpfang. The client reports its version after each data receipt and whenever the server
 * registers the version channel. On disconnect it clears PumpEmpfang's state.
 */
package de.torrelio.mod.fabric;

import de.torrelio.mod.PumpEmpfang;
import de.torrelio.mod.PumpPayload;
import de.torrelio.mod.PumpVersionPayload;
import de.torrelio.mod.update.ModUpdate;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ServerboundPlayChannelEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class TorreLioFabric implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        FabricLoader loader = FabricLoader.getInstance();
        // Initialization fails with an exception if the mod id "torrelio_rezepte" is not loaded.
        ModContainer mod = loader.getModContainer("torrelio_rezepte").orElseThrow();
        // Jar-Pfad nur, wenn die Mod aus genau einer Datei geladen wurde
        Path jar = mod.getOrigin().getKind() == ModOrigin.Kind.PATH
                && mod.getOrigin().getPaths().size() == 1
                ? mod.getOrigin().getPaths().get(0)
                : null;
        // The jar may be null here, namely when the mod was not loaded from exactly one file path.
        ModUpdate.Umgebung umgebung = new ModUpdate.Umgebung(
                "fabric",
                mod.getMetadata().getVersion().getFriendlyString(),
                jar,
                loader.getGameDir().resolve("mods"),
                loader.getConfigDir());
        ModUpdate.einrichten(umgebung);

        // Both payload types are registered before the receiver, because Fabric requires a payload
        // type to be registered before a receiver for it is added.
        PayloadTypeRegistry.clientboundPlay().register(PumpPayload.TYPE, PumpPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(PumpVersionPayload.TYPE, PumpVersionPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(PumpPayload.TYPE, (payload, context) -> {
            // The player's registry access is passed along so the received data can be resolved
            // against the server's registries.
            PumpEmpfang.empfangen(payload.daten(), context.player().registryAccess());
            // Nach jedem Datenempfang die eigene Version an den Server melden
            versionMelden(context.responseSender(), "Datenempfang");
        });
        // Version melden, sobald der Server den Versionskanal anmeldet
        ServerboundPlayChannelEvents.REGISTER.register((handler, sender, client, kanaele) -> {
            // kanaele holds the channel ids the server has just registered. A server without the
            // version channel never triggers a report on this path.
            boolean versionskanal = kanaele.contains(PumpVersionPayload.TYPE.id());
            PumpEmpfang.LOG.info("TorreLio: Server meldet {} Kanäle an, Versionskanal dabei: {}",
                    kanaele.size(), versionskanal);
            if (versionskanal) {
                versionMelden(sender, "Kanalanmeldung");
            }
        });
        // client.execute moves the clearing onto the client's main thread, since the disconnect
        // event may fire on another thread.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(PumpEmpfang::leeren));
    }

    /** Sendet die eigene Mod-Version an den Server und protokolliert den Anlass. */
    private static void versionMelden(PacketSender sender, String anlass) {
        sender.sendPacket(new PumpVersionPayload(ModUpdate.version()));
        // Logging canSend and the number of sendable channels shows whether the server had
        // actually opened the version channel when the report was sent.
        PumpEmpfang.LOG.info("TorreLio: Version {} an Server gemeldet ({}, canSend {}, {} Kanäle sendbar)",
                ModUpdate.version(),
                anlass,
                ClientPlayNetworking.canSend(PumpVersionPayload.TYPE),
                ClientPlayNetworking.getSendable().size());
    }
}
