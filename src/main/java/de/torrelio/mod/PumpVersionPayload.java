/*
 * Carries a version text as raw UTF-8 bytes with no length prefix. Reading takes at most 64 bytes
 * and discards the rest, and the compact constructor then cuts the text to 32 characters.
 */
package de.torrelio.mod;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Kanal fuer eine kurze Versionskennung (hoechstens 32 Zeichen). */
public record PumpVersionPayload(String version) implements CustomPacketPayload {

  public static final String KANAL = "torrelio:rezepte_version";

  public static final CustomPacketPayload.Type<PumpVersionPayload> TYPE =
      new CustomPacketPayload.Type<>(Identifier.parse(KANAL));

  public static final StreamCodec<FriendlyByteBuf, PumpVersionPayload> CODEC =
      StreamCodec.of(
          (buf, p) -> buf.writeBytes(p.version().getBytes(StandardCharsets.UTF_8)),
          buf -> {
            byte[] b = new byte[Math.min(buf.readableBytes(), 64)];
            buf.readBytes(b);
            // Skipping the leftover bytes drains the buffer so nothing unread remains after
            // decoding.
            buf.skipBytes(buf.readableBytes());
            return new PumpVersionPayload(new String(b, StandardCharsets.UTF_8));
          });

  /**
   * Also runs when decoding, so a 64-byte read still ends as at most 32 characters.
   */
  public PumpVersionPayload {
    if (version.length() > 32) version = version.substring(0, 32);
  }

  @Override
  public CustomPacketPayload.Type<PumpVersionPayload> type() {
    return TYPE;
  }
}
