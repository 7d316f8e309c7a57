// Stand-in for NeoForge: sends a payload from the client to the server.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {

    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload paket) {
        ClientPacketListener v = Minecraft.getInstance().getConnection();
        if (v == null) {
            throw new IllegalStateException("Nicht verbunden");
        }
        v.send(paket);
    }
}
