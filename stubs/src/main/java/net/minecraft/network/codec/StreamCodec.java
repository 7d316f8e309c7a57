// Stand-in for Minecraft: writes a value into a buffer and reads it back.
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {

    V decode(B puffer);

    void encode(B puffer, V wert);

    static <B, V> StreamCodec<B, V> of(Encoder<B, V> encoder, Decoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public V decode(B puffer) { return decoder.decode(puffer); }
            @Override public void encode(B puffer, V wert) { encoder.encode(puffer, wert); }
        };
    }

    interface Encoder<B, V> {
        void encode(B puffer, V wert);
    }

    interface Decoder<B, V> {
        V decode(B puffer);
    }
}
