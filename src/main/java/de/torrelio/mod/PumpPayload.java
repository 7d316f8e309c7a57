/*
 * Carries the raw gzip bytes with no length prefix: the writer emits the array as is, and the
 * reader takes every readable byte left, so the array must make up the whole packet body.
 */
package de.torrelio.mod;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Kanal, über den der Server die komprimierten JSON-Daten schickt. */
public record PumpPayload(byte[] daten) implements CustomPacketPayload {

  public static final String KANAL = "torrelio:rezepte_info";

  public static final CustomPacketPayload.Type<PumpPayload> TYPE =
      new CustomPacketPayload.Type<>(Identifier.parse(KANAL));

  public static final StreamCodec<FriendlyByteBuf, PumpPayload> CODEC =
      StreamCodec.of(
          (buf, p) -> buf.writeBytes(p.daten()),
          buf -> {
            // Reading all remaining bytes works only because nothing follows the data in the
            // buffer.
            byte[] b = new byte[buf.readableBytes()];
            buf.readBytes(b);
            return new PumpPayload(b);
          });

  @Override
  public CustomPacketPayload.Type<PumpPayload> type() {
    return TYPE;
  }
}
