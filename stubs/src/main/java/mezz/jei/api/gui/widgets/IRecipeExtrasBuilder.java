// Stand-in for JEI's API: texts and arrows beside a recipe's slots, kept for the stand-in's view.
package mezz.jei.api.gui.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.FormattedText;

public class IRecipeExtrasBuilder {

    public final List<Element> elemente = new ArrayList<>();

    public Element addRecipeArrowWidget() {
        return neu("Pfeil", List.of());
    }

    /**
     * breite and hoehe are ignored here; JEI sizes the text area with them.
     */
    public Element addText(List<FormattedText> zeilen, int breite, int hoehe) {
        return neu("Text", zeilen);
    }

    public Element addText(FormattedText zeile, int breite, int hoehe) {
        return neu("Text", List.of(zeile));
    }

    private Element neu(String art, List<FormattedText> zeilen) {
        Element e = new Element(art, zeilen);
        elemente.add(e);
        return e;
    }

    public static final class Element {

        private final String art;
        private final List<FormattedText> zeilen;
        private List<FormattedText> tooltip = List.of();
        private int x;
        private int y;

        Element(String art, List<FormattedText> zeilen) {
            this.art = art;
            this.zeilen = zeilen;
        }

        public Element setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /**
         * Changes nothing here, and toString omits colour; JEI's text widget draws in the given
         * colour.
         */
        public Element setColor(int farbe) {
            return this;
        }

        public Element setTooltip(List<FormattedText> tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        @Override
        public String toString() {
            return art + " " + x + "|" + y + (zeilen.isEmpty() ? "" : ": " + text(zeilen))
                    + (tooltip.isEmpty() ? "" : " | " + text(tooltip));
        }

        private static String text(List<FormattedText> zeilen) {
            return zeilen.stream().map(FormattedText::getString).collect(Collectors.joining(" / "));
        }
    }
}
