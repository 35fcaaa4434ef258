/*
 * Client entry point that Fabric calls once at startup. It loads the park configuration first,
 * then calls each feature's init method in a fixed sequence on the calling thread. EmoteRelay is
 * the only conditional step: it runs only when the Fabric loader reports the emotecraft mod, and
 * otherwise a log line records the skip. Nothing here catches exceptions, so a failing init stops
 * every call after it and the final loaded message is never logged.
 */
package com.ralrarex.visionsfantastic;

import com.ralrarex.visionsfantastic.audio.AudioMessages;
import com.ralrarex.visionsfantastic.audio.AudioSessionWatcher;
import com.ralrarex.visionsfantastic.audio.MenuMusic;
import com.ralrarex.visionsfantastic.audio.RefreshAudioCommand;
import com.ralrarex.visionsfantastic.audio.VisionsAudioClient;
import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.debug.EntityInspector;
import com.ralrarex.visionsfantastic.emote.EmoteRelay;
import com.ralrarex.visionsfantastic.gui.Command;
import com.ralrarex.visionsfantastic.gui.JoinImagineFunButton;
import com.ralrarex.visionsfantastic.gui.OpenGuiKey;
import com.ralrarex.visionsfantastic.listeners.AutoGreeter;
import com.ralrarex.visionsfantastic.mickey.MickeyCluesRemote;
import com.ralrarex.visionsfantastic.mickey.MickeyFinger;
import com.ralrarex.visionsfantastic.mickey.QuestItemClick;
import com.ralrarex.visionsfantastic.ride.EarlyExitAlert;
import com.ralrarex.visionsfantastic.ride.RideEndReminder;
import com.ralrarex.visionsfantastic.ride.RideTimesRemote;
import com.ralrarex.visionsfantastic.ride.RideTracker;
import com.ralrarex.visionsfantastic.ride.RideVariants;
import com.ralrarex.visionsfantastic.stats.ParkStats;
import com.ralrarex.visionsfantastic.utils.DataCommand;
import com.ralrarex.visionsfantastic.utils.ModLog;
import com.ralrarex.visionsfantastic.utils.PartyChatIndicator;
import com.ralrarex.visionsfantastic.utils.Playnotif;
import com.ralrarex.visionsfantastic.utils.RideTimeCommand;
import com.ralrarex.visionsfantastic.utils.VersionCommand;
import com.ralrarex.visionsfantastic.utils.WholeCoinsScoreboard;
import com.ralrarex.visionsfantastic.visuals.ChatVisibility;
import com.ralrarex.visionsfantastic.visuals.HUD;
import com.ralrarex.visionsfantastic.visuals.NametagHider;
import com.ralrarex.visionsfantastic.visuals.PetHider;
import com.ralrarex.visionsfantastic.visuals.PetListRemote;
import com.ralrarex.visionsfantastic.visuals.RideProgressBar;
import com.ralrarex.visionsfantastic.visuals.SplashText;

import java.util.logging.Logger;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

public class ParkModClient implements ClientModInitializer {
    /**
     * Mod identifier, also used as the name of the shared logger created below.
     */
    public static final String MOD_ID = "parkmod";
    /**
     * Shared logger that other classes write to through ParkModClient.LOGGER, as the audio classes
     * do with an [audio] prefix.
     */
    public static final Logger LOGGER = ModLog.create(MOD_ID);

    @Override
    public void onInitializeClient() {
        // Configuration is loaded before any other init call, so its values are in place before
        // any feature's init runs.
        ParkConfig.load();
        RideTimesRemote.init();
        MickeyCluesRemote.init();
        PetListRemote.init();
        VisionsAudioClient.init();
        RefreshAudioCommand.init();
        // AudioMessages and AudioSessionWatcher both react to the same session-ended chat line,
        // and AudioBrowser ignores the second report while its suppression window runs.
        AudioSessionWatcher.init();
        AudioMessages.init();
        MenuMusic.init();
        SplashText.init();
        WholeCoinsScoreboard.init();
        ChatVisibility.init();
        HUD.init();
        Playnotif.initialize();
        RideTracker.init();
        RideEndReminder.init();
        RideProgressBar.init();
        MickeyFinger.init();
        VersionCommand.init();
        EarlyExitAlert.init();
        RideVariants.init();
        ParkStats.init();
        NametagHider.init();
        PetHider.init();
        JoinImagineFunButton.init();
        QuestItemClick.init();
        PartyChatIndicator.init();

        // EmoteRelay needs Emotecraft; skip it when that mod is not installed.
        if (FabricLoader.getInstance().isModLoaded("emotecraft")) {
            EmoteRelay.init();
        } else {
            LOGGER.info("Emotecraft not installed, emote relay skipped");
        }
        EntityInspector.init();
        Command.init();
        RideTimeCommand.init();
        DataCommand.init();
        AutoGreeter.init();
        OpenGuiKey.init();
        // Reached only when every init above has returned normally.
        LOGGER.info("Park Mod loaded");
    }
}
