// Stand-in for Minecraft: the chat colours that the mod uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY(0x555555), GOLD(0xFFAA00), GRAY(0xAAAAAA), GREEN(0x55FF55);

    public final int farbe;

    ChatFormatting(int farbe) {
        this.farbe = farbe;
    }
}
