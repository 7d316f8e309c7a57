// Stand-in for Minecraft: the client's connection to a server, with the channels it announced.
package net.minecraft.client.multiplayer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.client.main.Server;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public class ClientPacketListener {

    /** Die Kanaele, die der Server angemeldet hat. */
    public final Set<Identifier> kanaele = new CopyOnWriteArraySet<>();

    public boolean hasChannel(CustomPacketPayload.Type<?> typ) {
        return kanaele.contains(typ.id());
    }

    public void send(CustomPacketPayload paket) {
        // Passes the payload straight to Server.empfangen, where Minecraft writes it to the
        // network connection.
        Server.empfangen(paket);
    }
}
