// Stand-in for Minecraft: colour, weight and click/hover actions of a chat text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Keeps only colour, bold and the two events, while Minecraft's Style also has italic, underline,
 * font and more.
 */
public record Style(TextColor color, boolean bold, ClickEvent clickEvent, HoverEvent hoverEvent) {

    public static final Style EMPTY = new Style(null, false, null, null);

    public Style withColor(TextColor farbe) {
        return new Style(farbe, bold, clickEvent, hoverEvent);
    }

    public Style withColor(ChatFormatting farbe) {
        return withColor(TextColor.fromRgb(farbe.farbe));
    }

    public Style withBold(boolean fett) {
        return new Style(color, fett, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent klick) {
        return new Style(color, bold, klick, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent schweben) {
        return new Style(color, bold, clickEvent, schweben);
    }
}
