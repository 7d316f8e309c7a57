// Stand-in for Fabric API: client-side receivers and the server's sendable channels.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Server;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {

    private ClientPlayNetworking() {}

    /** Der Empfaenger laeuft auf dem Client-Thread. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(
            CustomPacketPayload.Type<T> typ, PlayPayloadHandler<T> empfaenger) {
        Server.empfaenger(typ, paket -> Minecraft.getInstance().execute(() -> {
            Minecraft mc = Minecraft.getInstance();
            empfaenger.receive(paket, new Context(mc.player, mc.getConnection()::send));
        }));
        // Always true here, and a second receiver for the same type replaces the first in Server's
        // map; Fabric returns false when one is already registered.
        return true;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> typ) {
        ClientPacketListener v = Minecraft.getInstance().getConnection();
        return v != null && v.hasChannel(typ);
    }

    public static Set<Identifier> getSendable() {
        ClientPacketListener v = Minecraft.getInstance().getConnection();
        return v == null ? Set.of() : Set.copyOf(v.kanaele);
    }

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T paket, Context context);
    }

    public record Context(LocalPlayer player, PacketSender responseSender) {}
}
