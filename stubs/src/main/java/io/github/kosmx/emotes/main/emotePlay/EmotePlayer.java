// Stand-in for Emotecraft (not served here): a small working replacement of the members the mod calls.
package io.github.kosmx.emotes.main.emotePlay;

import com.zigythebird.playeranimcore.animation.Animation;

public class EmotePlayer {
    private Animation animation;
    private float ticks;

    public Animation getCurrentAnimationInstance() {
        return animation;
    }

    public float getAnimationTicks() {
        return ticks;
    }

    public void play(Animation animation, float tick) {
        this.animation = animation;
        this.ticks = tick;
    }

    public void stop() {
        animation = null;
        ticks = 0;
    }
}
