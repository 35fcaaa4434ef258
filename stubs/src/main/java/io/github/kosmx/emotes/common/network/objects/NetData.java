// Stand-in for Emotecraft (not served here): a small working replacement of the members the mod calls.
package io.github.kosmx.emotes.common.network.objects;

import com.zigythebird.playeranimcore.animation.Animation;
import io.github.kosmx.emotes.common.network.PacketTask;

import java.util.UUID;

public class NetData {
    public PacketTask purpose = PacketTask.CONFIG;
    public UUID player;
    public Animation emoteData;
    public UUID stopEmoteID;
    public float tick;
    public boolean isForced;
}
