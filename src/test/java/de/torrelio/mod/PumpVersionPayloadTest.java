/*
 * Decodes a version payload from 100 bytes of 'a': the codec must read at most 64 bytes, still
 * consume the rest of the buffer, and cut the string to 32 characters.
 */
package de.torrelio.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.FriendlyByteBuf;

import org.junit.jupiter.api.Test;

class PumpVersionPayloadTest {

    @Test
    void liestHoechstens64BytesVerbrauchtDenRestUndKuerztAuf32Zeichen() {
        FriendlyByteBuf puffer = new FriendlyByteBuf().writeBytes("a".repeat(100).getBytes(StandardCharsets.UTF_8));
        assertEquals("a".repeat(32), PumpVersionPayload.CODEC.decode(puffer).version());
        assertEquals(0, puffer.readableBytes());
    }
}
