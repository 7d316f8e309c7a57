// Stand-in for Minecraft: the text renderer, with a fixed width of 6 pixels per character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class Font {

    private static final int ZEICHEN = 6;

    public int width(String text) {
        return ZEICHEN * text.length();
    }

    public String plainSubstrByWidth(String text, int breite) {
        return text.substring(0, Math.max(0, Math.min(text.length(), breite / ZEICHEN)));
    }

    public Splitter getSplitter() {
        return new Splitter();
    }

    /** Bricht an Leerzeichen um; ein zu langes Wort bleibt eine Zeile. */
    public final class Splitter {

        public List<FormattedText> splitLines(String text, int breite, Style style) {
            List<FormattedText> out = new ArrayList<>();
            String zeile = "";
            // Only spaces break here; Minecraft's splitter also breaks at newlines and cuts a word
            // wider than breite.
            for (String wort : text.split(" ")) {
                String probe = zeile.isEmpty() ? wort : zeile + " " + wort;
                if (zeile.isEmpty() || width(probe) <= breite) {
                    zeile = probe;
                } else {
                    out.add(Component.literal(zeile));
                    zeile = wort;
                }
            }
            out.add(Component.literal(zeile));
            return out;
        }
    }
}
