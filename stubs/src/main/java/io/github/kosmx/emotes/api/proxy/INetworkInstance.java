// Stand-in for Emotecraft (not served here): a small working replacement of the members the mod calls.
package io.github.kosmx.emotes.api.proxy;

import io.github.kosmx.emotes.common.network.EmotePacket;

import java.util.Map;

public interface INetworkInstance {
    boolean isActive();

    void sendMessage(EmotePacket.Builder builder, boolean updateVersions);

    void disconnect();

    Map<Byte, Byte> getVersions();
}
