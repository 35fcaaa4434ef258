/*
 * Plays a looping menu track only while there is no player and the current screen is the title
 * screen or the multiplayer screen. Screen callbacks record the live screen in a volatile field. A
 * listener that runs at the end of each client tick reads that field and does one of three things:
 * it starts a new Song, it cancels a pending fade-out, or it asks the current Song to fade out.
 * The Song changes its own level every tick and stops itself when a fade-out reaches zero. The
 * tick listener then drops the stopped Song, so the next visit to a menu starts a fresh one.
 */
package com.ralrarex.visionsfantastic.audio;

import com.ralrarex.visionsfantastic.ParkModClient;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Plays the mod's background track on the title screen and the multiplayer
 * server-select screen.
 *
 * <p>The track is played as a looping {@link AbstractTickableSoundInstance} on
 * {@link SoundSource#MASTER}, tied to the current screen rather than to the
 * vanilla music system, and fades in and out.
 */
public final class MenuMusic {
    /**
     * The sound event that every Song plays.
     */
    private static final SoundEvent EVENT = SoundEvent.createVariableRangeEvent(
        Identifier.fromNamespaceAndPath("parkmod", "adiawyhm")
    );

    /** Volume ceiling for the menu track. */
    private static final float VOLUME = 0.5f;

    /**
     * Fade-in starts from the Song's initial level of 0.001: 0.001 + 20 × 0.05 = 1.001, which is
     * clamped to 1, so full volume takes 20 ticks.
     */
    private static final float FADE_IN_PER_TICK = 0.05f;
    /**
     * Half the fade-in rate, so a fade from full level takes about 40 ticks (1 − 40 × 0.025 = 0).
     */
    private static final float FADE_OUT_PER_TICK = 0.025f;

    /** The currently playing menu song, or {@code null} when none is playing. */
    private static Song song;

    private MenuMusic() {}

    /**
     * The live screen, written from the screen callbacks and read from the tick
     * listener.
     */
    private static volatile Screen currentScreen;

    /**
     * Registers a screen listener and a tick listener. Each call registers both again, so calling
     * it twice would double every start and fade step.
     */
    public static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // AFTER_INIT also fires when a screen rebuilds itself in place, so
            // only register the remove listener once per screen.
            if (currentScreen != screen) {
                // Recorded before the remove listener is attached, so the tick listener sees the
                // new screen on its next run.
                currentScreen = screen;
                // Each distinct screen instance gets exactly one remove listener, because the
                // guard above skips rebuilds of the same screen.
                ScreenEvents.remove(screen).register(closed -> {
                    // Only clear for OUR screen, so a newer screen is not swallowed.
                    if (currentScreen == closed) {
                        currentScreen = null;
                    }
                });
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Read the volatile field once, so both instanceof checks test the same screen.
            Screen screen = currentScreen;
            // A null player means no world is loaded. A title or multiplayer screen opened over a
            // running world therefore does not start the track.
            boolean wanted = mc.player == null
                && (screen instanceof TitleScreen || screen instanceof JoinMultiplayerScreen);

            // A song that has stopped must not block the next one from starting.
            if (song != null && song.isStopped()) {
                song = null;
            }

            if (wanted) {
                if (song == null) {
                    song = new Song();
                    // The sound manager takes over ticking, so Song.tick drives the fade from here
                    // on.
                    mc.getSoundManager().play(song);
                    ParkModClient.LOGGER.info("[music] menu song started");
                } else {
                    // Left the screen mid-fade and came back: keep the song and
                    // its current level rather than dropping it and starting over.
                    song.fadingOut = false;
                }
            } else if (song != null && !song.fadingOut) {
                // The flag is set only once, when it changes, so the log line below appears once
                // per fade-out and not on every tick.
                song.fadingOut = true;
                ParkModClient.LOGGER.info("[music] menu song fading out");
            }
        });

        ParkModClient.LOGGER.info("[music] MenuMusic initialised");
    }

    /**
     * A looping sound whose audible volume is VOLUME × level. It ramps level toward 1 while
     * playing and toward 0 after fadingOut is set, then stops itself.
     */
    private static final class Song extends AbstractTickableSoundInstance {
        /** Multiplier on {@link #VOLUME}; this, not {@code volume}, is what fades. */
        float level = 0.001f;
        /**
         * Set from the tick listener and read in tick(). Clearing it during a fade-out makes the
         * level climb again from its current value.
         */
        volatile boolean fadingOut;

        Song() {
            // MASTER means only the master volume slider scales the track, not the music slider.
            super(EVENT, SoundSource.MASTER, RandomSource.create());
            this.looping = true;
            this.delay = 0;
            // Relative position with no attenuation keeps the volume the same wherever the
            // listener stands.
            this.relative = true;
            this.attenuation = Attenuation.NONE;
            this.volume = VOLUME * level; // explicit, not just VOLUME: the fade-in
            // ramps level up from here, so this is
            // the volume the track starts at.
        }

        @Override
        public void tick() {
            // While fading out, the level drops by 0.025 each tick. At a level of 0.05 it takes
            // two ticks to reach zero or below.
            if (this.fadingOut) {
                this.level -= FADE_OUT_PER_TICK;
                if (this.level <= 0f) {
                    // After stop, isStopped() reports true, and the tick listener clears the song
                    // field on its next run.
                    this.stop();
                    return;
                }
            } else {
                // Clamped so repeated ticks never push the volume above VOLUME.
                this.level = Math.min(1f, this.level + FADE_IN_PER_TICK);
            }
            this.volume = VOLUME * this.level;
        }
    }
}
