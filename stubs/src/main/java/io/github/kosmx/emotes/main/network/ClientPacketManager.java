// Stand-in for Emotecraft (not served here): a small working replacement of the members the mod calls.
package io.github.kosmx.emotes.main.network;

import io.github.kosmx.emotes.api.proxy.INetworkInstance;
import io.github.kosmx.emotes.common.network.EmotePacket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ClientPacketManager {
    private ClientPacketManager() {
    }

    private static final List<INetworkInstance> INSTANCES = new CopyOnWriteArrayList<>();

    public static void addNetworkInstance(INetworkInstance instance) {
        INSTANCES.add(instance);
    }

    public static void removeNetworkInstance(INetworkInstance instance) {
        INSTANCES.remove(instance);
    }

    public static boolean isInstanceOutdatedForStreaming(INetworkInstance instance) {
        return false;
    }

    /** Hands an outgoing packet to every active network. */
    static void send(EmotePacket.Builder builder) {
        for (INetworkInstance instance : INSTANCES) {
            if (instance.isActive()) instance.sendMessage(builder, true);
        }
    }
}
