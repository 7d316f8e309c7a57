// Stand-in for NeoForge: registers payload types with their codecs and handlers.
package net.neoforged.neoforge.network.registration;

import net.minecraft.client.main.Server;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {

    /**
     * Changes nothing here, while NeoForge marks later registrations from the returned registrar
     * as optional.
     */
    public PayloadRegistrar optional() {
        return this;
    }

    /** Der Handler laeuft auf dem Netzwerk-Thread. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> typ,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Server.codec(true, typ, codec);
        Server.empfaenger(typ, paket -> handler.handle(paket, new IPayloadContext()));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> typ,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // The handler is ignored here.
        Server.codec(false, typ, codec);
        return this;
    }
}
