// Stand-in for NeoForge: handles a received payload.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {

    void handle(T paket, IPayloadContext context);
}
