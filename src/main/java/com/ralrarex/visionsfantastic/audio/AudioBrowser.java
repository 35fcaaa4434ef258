/*
 * Runs the audio web client in a single off-screen MCEF browser and keeps it connected without
 * player action. Chat links reach open(), which queues the URL until MCEF is ready. tick(), called
 * each client tick, drives every countdown, starts the queued browser and injects the volume and
 * auto-play scripts. Statuses those scripts log to the page console return through onPageStatus.
 * An ended status or a session-ended chat message closes the browser, and 40 ticks later the audio
 * command is sent so a fresh link is posted.
 */
package com.ralrarex.visionsfantastic.audio;

import com.ralrarex.visionsfantastic.ParkModClient;
import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import net.dimaskama.mcef.api.MCEFApi;
import net.dimaskama.mcef.api.MCEFBrowser;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.handler.CefDisplayHandlerAdapter;

public final class AudioBrowser {

    private static final String RECONNECT_COMMAND = "audio";

    /**
     * For the first 600 ticks after a browser opens, the scripts run every 20 ticks, and every 100
     * ticks after that: ticks 20, 40 … 600, then 700, 800 and so on.
     */
    private static final int STARTUP_INTERVAL_TICKS = 20;
    private static final int STARTUP_PHASE_TICKS = 600;
    private static final int WATCHDOG_INTERVAL_TICKS = 100;
    private static final int RECONNECT_COOLDOWN_TICKS = 400;
    /**
     * Automatic reconnects allowed before gaveUp is set. The counter resets on close(), on a join
     * or server switch, and after 6 consecutive ok statuses.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 5;
    private static final int OK_CHECKS_TO_RESET = 6;
    private static final int REFRESH_TIMEOUT_TICKS = 300;
    /**
     * Window in which session-ended chat messages are ignored, so an ended message that follows a
     * deliberate close or switch does not start another reconnect.
     */
    private static final int ENDED_SUPPRESS_TICKS = 200;
    private static final int JOIN_LINK_WAIT_TICKS = 160;
    // Ticks to wait after closing the browser before sending the reconnect command.
    private static final int CLOSE_BEFORE_COMMAND_TICKS = 40;

    private static MCEFBrowser browser;
    private static String currentUrl;
    private static String pendingUrl;
    private static int ticksSinceOpen;
    private static int reconnectAttempts;
    private static int reconnectCooldown;
    private static int okStreak;
    private static boolean gaveUp;
    private static boolean consoleHandlerInstalled;
    private static boolean preloaded;
    // Ticks left to wait for the audio link to open after /audio is sent. If nothing
    // opens by then, the player is told.
    private static int refreshWaitTicks;

    private static int endedSuppressTicks;
    private static int commandDelayTicks;
    private static int joinCheckTicks;
    private static boolean wasActive;
    /**
     * Compared by identity, so a new connection object counts as a server switch even without
     * passing through the not-in-world state.
     */
    private static Object lastConnection;

    private AudioBrowser() {
    }

    public static void preload() {
    }

    /**
     * The connection check comes first, so a join detected here resets state before the join wait
     * is cancelled below. A link arriving while the close-then-command delay runs is dropped,
     * because the pending command will ask for another.
     */
    public static void open(String url) {
        if (!ServerGate.isActive()) {
            ParkModClient.LOGGER.info("[audio] link ignored: not on ImagineFun");
            return;
        }
        checkConnection();
        if (commandDelayTicks > 0) {
            ParkModClient.LOGGER.info("[audio] link ignored: still closing the old session");
            return;
        }
        joinCheckTicks = 0;
        if (url.equals(currentUrl) && browser != null) {
            return;
        }
        refreshWaitTicks = 0;
        endedSuppressTicks = ENDED_SUPPRESS_TICKS;
        closeBrowser();
        pendingUrl = url;
        gaveUp = false;
        ParkModClient.LOGGER.info("[audio] opening audio client from chat link");
        tryStart();
    }

    /**
     * Manual restart: close() clears every counter and gaveUp, and tick sends the command once the
     * 40-tick delay ends, about 2 s at 20 ticks per second. Ended messages stay suppressed for 40
     * + 200 = 240 ticks.
     */
    public static void refresh() {
        if (!ServerGate.isActive()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null || mc.player == null) return;
        close();
        commandDelayTicks = CLOSE_BEFORE_COMMAND_TICKS;
        endedSuppressTicks = CLOSE_BEFORE_COMMAND_TICKS + ENDED_SUPPRESS_TICKS;
        ParkModClient.LOGGER.info("[audio] refresh: browser closed, requesting a new link in 2 s");
        mc.player.sendSystemMessage(Component.literal("§e[Visions] Audio closed, requesting a new link..."));
    }

    /**
     * The first accepted call sets endedSuppressTicks to 240 and the cooldown to 400, so a second
     * report of the same chat line returns at once. With attempts at 0 through 4 a reconnect
     * proceeds; the call that finds 5 gives up.
     */
    public static void onSessionEndedMessage() {
        if (!ServerGate.isActive() || !ParkConfig.audioAutoConnect) return;
        if (endedSuppressTicks > 0 || reconnectCooldown > 0 || refreshWaitTicks > 0
                || commandDelayTicks > 0 || gaveUp) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null || mc.player == null) return;
        if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
            gaveUp = true;
            mc.player.sendSystemMessage(Component.literal("§c[Visions] Audio keeps disconnecting. Run /refreshaudio to try again."));
            return;
        }
        reconnectAttempts++;
        reconnectCooldown = RECONNECT_COOLDOWN_TICKS;
        closeBrowser();
        commandDelayTicks = CLOSE_BEFORE_COMMAND_TICKS;
        endedSuppressTicks = CLOSE_BEFORE_COMMAND_TICKS + ENDED_SUPPRESS_TICKS;
        mc.player.sendSystemMessage(Component.literal("§e[Visions] Audio session ended, reconnecting..."));
    }

    /**
     * The delayed command fires before the join check, and the join check requires
     * commandDelayTicks to be 0, so one tick never sends the command twice.
     */
    public static void tick() {
        if (!ServerGate.isActive()) {
            // Leaving the gated state closes everything and clears join tracking, so the next
            // active tick counts as a fresh join.
            if (browser != null || pendingUrl != null) close();
            wasActive = false;
            lastConnection = null;
            joinCheckTicks = 0;
            return;
        }
        checkConnection();
        if (!preloaded) {
            preloaded = true;
            // Start MCEF initialisation early.
            MCEFApi.initialize();
        }
        if (endedSuppressTicks > 0) endedSuppressTicks--;

        // The pre-decrement fires only on the tick that takes the counter from 1 to 0.
        if (commandDelayTicks > 0 && --commandDelayTicks == 0) {
            sendReconnectCommand();
        }

        // Sends the command only when, after 160 ticks, there is no browser, queued link, pending
        // command or running no-link wait.
        if (joinCheckTicks > 0 && --joinCheckTicks == 0
                && browser == null && pendingUrl == null && commandDelayTicks == 0 && refreshWaitTicks == 0) {
            ParkModClient.LOGGER.info("[audio] no audio link after joining, requesting one");
            endedSuppressTicks = ENDED_SUPPRESS_TICKS;
            sendReconnectCommand();
        }

        if (refreshWaitTicks > 0 && --refreshWaitTicks == 0) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.literal("§c[Visions] No audio link arrived. Try /audio yourself."));
            }
        }

        if (pendingUrl != null) tryStart();
        if (reconnectCooldown > 0) reconnectCooldown--;

        if (browser == null) return;

        ticksSinceOpen++;
        int interval = ticksSinceOpen <= STARTUP_PHASE_TICKS
                ? STARTUP_INTERVAL_TICKS : WATCHDOG_INTERVAL_TICKS;
        if (ticksSinceOpen % interval == 0) {
            // Volume is the configured percent divided by 100. The volume script installs its
            // hooks once per page, so later runs only update the master level.
            run(AudioVolumeScript.install(ParkConfig.audioVolume / 100.0) + AutoPlayScript.build());
        }
    }

    /**
     * Not-in-world ticks leave wasActive and lastConnection unchanged, so a later connection that
     * differs from the stored one is still seen as a switch.
     */
    private static void checkConnection() {
        Minecraft mc = Minecraft.getInstance();
        Object conn = mc.getConnection();
        boolean inWorld = conn != null && mc.player != null;

        if (!inWorld) {
            return;
        }

        if (!wasActive || (lastConnection != null && conn != lastConnection)) {
            onJoinedOrSwapped();
        }
        wasActive = true;
        lastConnection = conn;
    }

    private static void onJoinedOrSwapped() {
        if (!ParkConfig.audioAutoConnect) return;

        ParkModClient.LOGGER.info("[audio] joined or switched server: dropping the old session, waiting for a new link");
        if (browser != null) closeBrowser();
        reconnectAttempts = 0;
        reconnectCooldown = 0;
        gaveUp = false;
        endedSuppressTicks = ENDED_SUPPRESS_TICKS;
        joinCheckTicks = JOIN_LINK_WAIT_TICKS;
    }

    /**
     * Takes effect at once on a live browser, but the periodic run in tick uses
     * ParkConfig.audioVolume, so that value sets the level on later runs.
     */
    public static void setVolume(int percent) {
        if (browser != null) run(AudioVolumeScript.install(percent / 100.0));
    }

    /**
     * At the 20-tick startup interval, six ok reports take 120 ticks before the attempt counter
     * resets. Unknown statuses are ignored.
     */
    private static void onPageStatus(String status) {
        switch (status) {
            case "ok" -> {
                okStreak++;
                if (okStreak >= OK_CHECKS_TO_RESET) reconnectAttempts = 0;
            }
            case "clicked" -> okStreak = 0;
            case "ended" -> {
                okStreak = 0;
                requestNewLink();
            }
            default -> {
            }
        }
    }

    /**
     * Page-side counterpart of onSessionEndedMessage. It skips the ended-suppression and no-link
     * checks and messages the player only when giving up.
     */
    private static void requestNewLink() {
        if (gaveUp || reconnectCooldown > 0 || commandDelayTicks > 0 || !ParkConfig.audioAutoConnect) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return;

        if (reconnectAttempts >= MAX_RECONNECT_ATTEMPTS) {
            gaveUp = true;
            if (mc.player != null) {
                mc.player.sendSystemMessage(Component.literal("§c[Visions] Audio disconnected. Run /refreshaudio to reconnect."));
            }
            return;
        }
        reconnectAttempts++;
        reconnectCooldown = RECONNECT_COOLDOWN_TICKS;

        closeBrowser();
        commandDelayTicks = CLOSE_BEFORE_COMMAND_TICKS;
        endedSuppressTicks = CLOSE_BEFORE_COMMAND_TICKS + ENDED_SUPPRESS_TICKS;
    }

    /**
     * Starts the 300-tick no-link timeout, which open() cancels when a link arrives.
     */
    private static void sendReconnectCommand() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null || !ServerGate.isActive()) return;
        refreshWaitTicks = REFRESH_TIMEOUT_TICKS;
        ParkModClient.LOGGER.info("[audio] browser closed, sending /" + RECONNECT_COMMAND);
        mc.getConnection().sendCommand(RECONNECT_COMMAND);
    }

    /**
     * The callback runs off the game thread, so it hands the status to the game thread and drops
     * it if the sending browser is no longer the open one. Tagged messages return true to mark
     * them handled; all others pass through.
     */
    private static void installConsoleHandler() {
        if (consoleHandlerInstalled) return;
        consoleHandlerInstalled = true;

        browser.getCefBrowser().getClient().addDisplayHandler(new CefDisplayHandlerAdapter() {
            @Override
            public boolean onConsoleMessage(CefBrowser from, CefSettings.LogSeverity level,
                                            String message, String source, int line) {
                if (message == null || !message.startsWith(AutoPlayScript.STATUS_TAG)) {
                    return false;
                }
                String status = message.substring(AutoPlayScript.STATUS_TAG.length()).trim();
                Minecraft.getInstance().execute(() -> {
                    if (browser != null && from == browser.getCefBrowser()) {
                        onPageStatus(status);
                    }
                });
                return true;
            }
        });
    }

    private static void run(String js) {
        CefBrowser cef = browser.getCefBrowser();
        cef.executeJavaScript(js, cef.getURL(), 0);
    }

    /**
     * tick starts MCEF initialisation, and this method only polls it. A new browser resets the
     * watchdog clock and the ok streak.
     */
    private static void tryStart() {
        // Wait until MCEF has finished initialising before creating the off-screen browser.
        if (!MCEFApi.initialize().isDone()) {
            return;
        }
        browser = MCEFApi.getInstance().createBrowser(pendingUrl, false);
        browser.resize(1280, 720);
        currentUrl = pendingUrl;
        pendingUrl = null;
        ticksSinceOpen = 0;
        okStreak = 0;
        installConsoleHandler();
    }

    private static void closeBrowser() {
        if (browser != null) {
            browser.close();
            browser = null;
        }
        currentUrl = null;
        pendingUrl = null;
    }

    /**
     * Full reset, unlike closeBrowser: it also cancels any pending command, join wait and no-link
     * timeout.
     */
    public static void close() {
        closeBrowser();
        reconnectAttempts = 0;
        reconnectCooldown = 0;
        okStreak = 0;
        gaveUp = false;
        refreshWaitTicks = 0;
        endedSuppressTicks = 0;
        commandDelayTicks = 0;
        joinCheckTicks = 0;
    }

    public static boolean isActive() {
        return browser != null;
    }
}
