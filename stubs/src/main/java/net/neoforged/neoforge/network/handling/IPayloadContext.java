// Stand-in for NeoForge: what a payload handler, called on the network thread, can reach.
package net.neoforged.neoforge.network.handling;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public class IPayloadContext {

    /** Reiht die Arbeit auf dem Client-Thread ein. */
    public void enqueueWork(Runnable arbeit) {
        // Returns nothing, while NeoForge returns a CompletableFuture for the queued work.
        Minecraft.getInstance().execute(arbeit);
    }

    public LocalPlayer player() {
        return Minecraft.getInstance().player;
    }
}
