/*
 * The mod's notification bell: a note-block bell on the UI channel, played only while
 * ParkConfig.playNotifications is on. Callers run on the client thread.
 */
package com.ralrarex.visionsfantastic.utils;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.config.ParkConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class Playnotif {
    private Playnotif() {
    }

    public static void initialize() {
        ParkModClient.LOGGER.info("Playnotif initialized (notifications=" + ParkConfig.playNotifications + ")");
    }

    public static void playBell() {
        if (!ParkConfig.playNotifications) return;
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(
                SoundEvents.NOTE_BLOCK_BELL.value().location(), SoundSource.UI,
                1.0f, 1.0f, SoundInstance.createUnseededRandom(), false, 0,
                SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0, true));
    }
}
