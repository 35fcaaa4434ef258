/*
 * A slider that edits the audio volume. The base class keeps a 0.0 to 1.0 value, which percent
 * turns into 0-100. Each change writes that number to ParkConfig.audioVolume and passes it to
 * AudioBrowser. The slider does not save the config; the settings screen saves when it is closed.
 */
package com.ralrarex.visionsfantastic.gui;

import com.ralrarex.visionsfantastic.audio.AudioBrowser;
import com.ralrarex.visionsfantastic.config.ParkConfig;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

// Slider for the audio volume (0-100). Moving it stores the value in the config and
// passes it to AudioBrowser right away.

public class VolumeSlider extends AbstractSliderButton {

    public VolumeSlider(int x, int y, int width, int height) {
        // The slider works with 0.0-1.0; the config stores 0-100.
        super(x, y, width, height, Component.empty(), ParkConfig.audioVolume / 100.0);
        // Sets the label at once, since the constructor passes an empty message.
        updateMessage();
    }

    // Label shown on the slider.
    @Override
    protected void updateMessage() {
        setMessage(Component.literal("Audio Volume: " + percent() + "%"));
    }

    // Called when the slider value changes.
    @Override
    protected void applyValue() {
        ParkConfig.audioVolume = percent();
        AudioBrowser.setVolume(ParkConfig.audioVolume);
    }

    // Slider value as a whole percentage.
    private int percent() {
        // Rounds to the nearest whole percent: a value of 0.456 gives 46.
        return (int) Math.round(this.value * 100.0);
    }
}
