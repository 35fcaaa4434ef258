// Stand-in for Emotecraft (not served here): a small working replacement of the members the mod calls.
package io.github.kosmx.emotes.main.network;

import io.github.kosmx.emotes.api.proxy.INetworkInstance;
import io.github.kosmx.emotes.common.network.EmotePacket;
import io.github.kosmx.emotes.common.network.PacketTask;
import io.github.kosmx.emotes.common.network.objects.NetData;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

public abstract class BaseClientNetwork implements INetworkInstance {
    @Override
    public Map<Byte, Byte> getVersions() {
        return Map.of((byte) 0, (byte) 1);
    }

    @Override
    public void disconnect() {
    }

    protected void receiveMessage(EmotePacket packet) {
        executeMessage(packet.data, this);
    }

    /** Plays or stops the emote on the player the packet names, if that player is loaded. */
    protected void executeMessage(NetData data, INetworkInstance from) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        for (AbstractClientPlayer p : mc.level.players()) {
            if (!p.getUUID().equals(data.player)) continue;
            if (data.purpose == PacketTask.STREAM && data.emoteData != null) {
                p.emotecraft$getEmote().play(data.emoteData, data.tick);
                System.out.println("[emotecraft] " + p.getScoreboardName() + " plays " + data.emoteData.name());
            } else if (data.purpose == PacketTask.STOP) {
                p.emotecraft$getEmote().stop();
                System.out.println("[emotecraft] " + p.getScoreboardName() + " stops");
            }
        }
    }
}
