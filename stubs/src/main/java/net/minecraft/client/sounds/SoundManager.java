// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Plays nothing aloud: it logs each sound and ticks the tickable ones until they stop. */
public class SoundManager {
    public final List<SoundInstance> playing = new ArrayList<>();
    public final List<String> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
        played.add(sound.getLocation().toString());
        System.out.printf("[sound] play %s volume=%.2f pitch=%.2f%n", sound.getLocation(), sound.getVolume(), sound.getPitch());
    }

    public void tick() {
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof AbstractTickableSoundInstance t) {
                t.tick();
                if (t.isStopped()) {
                    playing.remove(sound);
                    System.out.println("[sound] stop " + sound.getLocation());
                }
            } else {
                playing.remove(sound);
            }
        }
    }
}
