// Stand-in for Minecraft: the player while connected; chat lines go to the console.
package net.minecraft.client.player;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class LocalPlayer {

    private static final HolderLookup.Provider REGISTER = new HolderLookup.Provider() {};

    public HolderLookup.Provider registryAccess() {
        // An empty Provider with no registries behind it, unlike Minecraft's.
        return REGISTER;
    }

    /** Druckt {@code [Chat] text}, dahinter die Adresse jedes Klick-Links. */
    public void sendSystemMessage(Component zeile) {
        // Prints to standard output, where Minecraft shows the message on the chat screen.
        StringBuilder out = new StringBuilder("[Chat] ").append(zeile.getString());
        links(zeile, out);
        System.out.println(out);
    }

    private static void links(Component teil, StringBuilder out) {
        if (teil instanceof MutableComponent m) {
            if (m.getStyle().clickEvent() instanceof ClickEvent.OpenUrl url) {
                out.append(" (Link: ").append(url.uri()).append(')');
            }
            m.getSiblings().forEach(t -> links(t, out));
        }
    }
}
