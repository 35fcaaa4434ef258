// Stand-in for Emotecraft (not served here): a small working replacement of the members the mod calls.
package io.github.kosmx.emotes.main.network;

import com.zigythebird.playeranimcore.animation.Animation;
import io.github.kosmx.emotes.common.network.EmotePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class ClientEmotePlay {
    private ClientEmotePlay() {
    }

    /** Starts the emote on the local player and streams it to every active network. */
    public static boolean clientStartLocalEmote(Animation animation, float tick) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || animation == null) return false;
        player.emotecraft$getEmote().play(animation, tick);
        System.out.println("[emotecraft] you play " + animation.name());
        ClientPacketManager.send(new EmotePacket.Builder().configureToStreamEmote(animation, player.getUUID())
                .configureEmoteTick(tick));
        return true;
    }
}
