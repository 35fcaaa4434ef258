/*
 * Before each title screen init, replaces the screen's private splash field with a SplashRenderer
 * built from a random line of SPLASHES. The field is looked up reflectively once and then cached.
 * The last renderer installed is remembered, so a re-init of the same screen keeps its line, while
 * a screen whose field holds anything else gets a fresh pick. Any reflection or runtime failure is
 * logged and leaves the vanilla splash in place.
 */
package com.ralrarex.visionsfantastic.visuals;

import com.ralrarex.visionsfantastic.ParkModClient;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.components.SplashRenderer;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

/**
 * Replaces the title screen's splash text with one of our own lines.
 *
 * <p>Before the title screen initializes, its private {@code splash} field is set reflectively to a
 * {@link SplashRenderer} holding a randomly picked line. If the field can't be found, this does
 * nothing and logs a warning.</p>
 */
public final class SplashText {

    private SplashText() {}

    private static final String[] SPLASHES = {
            "The happiest place on Earth!",
            "Dreams come true here!", "Meet me on Main Street!", "Mickey ears on!", "Rope drop ready!",
            "Park hopper time!", "Magic Key magic!", "Pixie dust included!", "Wish upon a star!",
            "Hidden Mickey found!", "Stroller parking!", "Posted wait: 5 minutes!",
            "Only a 20 minute wait!", "Fireworks over the castle!", "Sleeping Beauty Castle!",
            "Main Street memories!", "Never grow up!", "Ohana means family!", "Keep your hands inside!",
            "Space Mountain in the dark!", "The Matterhorn awaits!", "Hyperspace ready!",
            "Climb aboard, Dumbo!", "Spinning teacups!", "It's a small world!", "Take a ride on Autopia!",
            "Yo ho, yo ho!", "Dead men tell no tales!", "Choose wisely!", "Just keep swimming!",
            "Zip-a-dee-doo-dah!", "Second star to the right!", "Beware of foolish mortals!",
            "Hurry back!", "Grim grinning ghosts!", "Watch the backside of water!",
            "It's tough to be a bug!", "Rocket to the stars!", "Calling all explorers!",
            "Big Thunder, big fun!", "Where's the Jungle Cruise?", "Bibbidi-Bobbidi-Boo!",
            "Hakuna Matata!", "Dole Whip o'clock!", "Churro time!", "Mickey beignets!",
            "Monte Cristo, anyone?", "Turkey leg energy!",
            "Robin was here",
            "You lost the game",
            "#banQuinn"
    };

    /** {@code TitleScreen.splash}, resolved reflectively once. */
    private static Field field;
    /**
     * Marks that the lookup has run, so a failed lookup is neither retried nor logged again.
     */
    private static boolean searched;
    /**
     * Index of the previous pick; -1 means none yet, so the first pick is unrestricted.
     */
    private static int last = -1;
    /**
     * The renderer last installed, compared by identity rather than by content.
     */
    private static SplashRenderer ours;

    public static void init() {
        ScreenEvents.BEFORE_INIT.register((client, screen, width, height) -> {
            if (!(screen instanceof TitleScreen)) return;
            try {
                Field f = splashField();
                if (f == null) return;
                // Re-inits (e.g. on resize) keep the line we already put there.
                Object cur = f.get(screen);
                // Before the first install ours is null, so without the null check a null field
                // would match it and never be set.
                if (cur != null && cur == ours) return;
                ours = new SplashRenderer(Component.literal(pick()));
                f.set(screen, ours);
            } catch (ReflectiveOperationException | RuntimeException e) {
                ParkModClient.LOGGER.warning("[splash] could not set the splash text: " + e);
            }
        });
    }

    /** Looks up {@code TitleScreen.splash} by name once; null if it doesn't exist. */
    private static Field splashField() {
        if (!searched) {
            searched = true;
            try {
                Field f = TitleScreen.class.getDeclaredField("splash");
                // Needed because the field is private. A refusal throws a RuntimeException, which
                // the catch below handles.
                f.setAccessible(true);
                field = f;
            } catch (ReflectiveOperationException | RuntimeException e) {
                ParkModClient.LOGGER.warning("[splash] title screen has no 'splash' field: " + e);
            }
        }
        // Stays null when the lookup failed, which makes the caller return without changes.
        return field;
    }

    private static String pick() {
        int i;
        do {
            i = ThreadLocalRandom.current().nextInt(SPLASHES.length);
        } while (i == last && SPLASHES.length > 1);
        last = i;
        return SPLASHES[i];
    }
}
