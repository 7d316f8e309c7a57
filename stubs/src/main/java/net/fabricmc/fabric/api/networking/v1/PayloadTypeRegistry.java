// Stand-in for Fabric API: registers the codec of a payload type for one direction.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.client.main.Server;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {

    private static final PayloadTypeRegistry ZUM_CLIENT = new PayloadTypeRegistry(true);
    private static final PayloadTypeRegistry ZUM_SERVER = new PayloadTypeRegistry(false);

    private final boolean zumClient;

    private PayloadTypeRegistry(boolean zumClient) {
        this.zumClient = zumClient;
    }

    public static PayloadTypeRegistry clientboundPlay() {
        return ZUM_CLIENT;
    }

    public static PayloadTypeRegistry serverboundPlay() {
        return ZUM_SERVER;
    }

    public <T extends CustomPacketPayload> void register(
            CustomPacketPayload.Type<T> typ, StreamCodec<? super FriendlyByteBuf, T> codec) {
        // A second codec for a channel replaces the first here, while Fabric throws on a
        // duplicate.
        Server.codec(zumClient, typ, codec);
    }
}
