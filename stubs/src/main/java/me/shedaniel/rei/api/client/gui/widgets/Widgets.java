// Stand-in for REI's API: makes the elements of a display.
package me.shedaniel.rei.api.client.gui.widgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.network.chat.Component;

public final class Widgets {

    private Widgets() {}

    public static Widget createRecipeBase(Rectangle r) {
        return new Widget("Grund " + r.width + "x" + r.height);
    }

    public static Widget createArrow(Point p) {
        return new Widget("Pfeil " + p.x + "|" + p.y);
    }

    public static Widget createResultSlotBackground(Point p) {
        return new Widget("Ergebnisgrund " + p.x + "|" + p.y);
    }

    /**
     * The rectangle is ignored here, so the printed widget has no position; REI places the
     * shapeless icon from these bounds.
     */
    public static Widget createShapelessIcon(Rectangle r) {
        return new Widget("Formlos");
    }

    public static Slot createSlot(Point p) {
        return new Slot(p);
    }

    public static Label createLabel(Point p, Component text) {
        return new Label(p, text);
    }

    public static final class Slot extends Widget {

        private final Point p;
        private final List<EntryStack<?>> eintraege = new ArrayList<>();
        private String rolle = "Feld";

        Slot(Point p) {
            super("");
            this.p = p;
        }

        public Slot entry(EntryStack<?> e) {
            eintraege.add(e);
            return this;
        }

        public Slot entries(Collection<? extends EntryStack<?>> e) {
            eintraege.addAll(e);
            return this;
        }

        public Slot markInput() {
            rolle = "Eingang";
            return this;
        }

        public Slot markOutput() {
            rolle = "Ausgang";
            return this;
        }

        /**
         * Changes nothing here, and toString looks the same either way; REI's slot stops drawing
         * its background.
         */
        public Slot disableBackground() {
            return this;
        }

        @Override
        public String toString() {
            return rolle + " " + p.x + "|" + p.y + ": "
                    + eintraege.stream().map(String::valueOf).collect(Collectors.joining(", "));
        }
    }

    public static final class Label extends Widget {

        private final Point p;
        private final Component text;
        private Component[] tooltip = {};

        Label(Point p, Component text) {
            super("");
            this.p = p;
            this.text = text;
        }

        /**
         * leftAligned, noShadow and color change nothing here and toString omits them; REI's label
         * takes the alignment, the shadow setting and the light and dark colours.
         */
        public Label leftAligned() {
            return this;
        }

        public Label noShadow() {
            return this;
        }

        public Label color(int hell, int dunkel) {
            return this;
        }

        public Label tooltip(Component... zeilen) {
            tooltip = zeilen;
            return this;
        }

        @Override
        public String toString() {
            return "Text " + p.x + "|" + p.y + ": " + text.getString() + (tooltip.length == 0 ? ""
                    : " | " + Stream.of(tooltip).map(Component::getString).collect(Collectors.joining(" / ")));
        }
    }
}
