// Stand-in for REI's API: one element of a display, described as text for the stand-in's view.
package me.shedaniel.rei.api.client.gui.widgets;

public class Widget {

    private final String beschreibung;

    Widget(String beschreibung) {
        this.beschreibung = beschreibung;
    }

    @Override
    public String toString() {
        return beschreibung;
    }
}
