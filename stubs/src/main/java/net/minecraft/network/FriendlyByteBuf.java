// Stand-in for Minecraft: the byte buffer of a network packet, carried by Netty.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * Wraps a ByteBuf, while Minecraft's FriendlyByteBuf extends ByteBuf itself.
 */
public final class FriendlyByteBuf {

    private final ByteBuf bytes;

    public FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    public FriendlyByteBuf(ByteBuf bytes) {
        this.bytes = bytes;
    }

    public FriendlyByteBuf writeBytes(byte[] daten) {
        bytes.writeBytes(daten);
        return this;
    }

    public int readableBytes() {
        return bytes.readableBytes();
    }

    public FriendlyByteBuf readBytes(byte[] ziel) {
        bytes.readBytes(ziel);
        return this;
    }

    public FriendlyByteBuf skipBytes(int n) {
        bytes.skipBytes(n);
        return this;
    }
}
