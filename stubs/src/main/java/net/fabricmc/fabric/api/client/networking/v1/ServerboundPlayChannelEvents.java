// Stand-in for Fabric API: the server announcing the channels it can receive.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.Identifier;

public final class ServerboundPlayChannelEvents {

    public static final Event<Register> REGISTER = new Event<>();

    private ServerboundPlayChannelEvents() {}

    public interface Register {
        void onChannelRegister(ClientPacketListener handler, PacketSender sender, Minecraft client,
                List<Identifier> channels);
    }
}
