// Stand-in for Minecraft: a chat text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {

    private final String text;
    private Style style = Style.EMPTY;
    private final List<Component> teile = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent append(Component teil) {
        teile.add(teil);
        return this;
    }

    /**
     * This always sets a colour from farbe.farbe, while Minecraft also applies formats such as
     * bold or reset.
     */
    public MutableComponent withStyle(ChatFormatting farbe) {
        style = style.withColor(farbe);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> aenderung) {
        style = aenderung.apply(style);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        return teile;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(text);
        teile.forEach(t -> out.append(t.getString()));
        return out.toString();
    }
}
