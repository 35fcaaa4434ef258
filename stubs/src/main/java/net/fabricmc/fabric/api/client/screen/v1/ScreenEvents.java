// Stand-in for Fabric API (not served here): events really fire when the host stand-in calls them.
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Only init and remove events exist here, while Fabric API also offers render and tick events.
 */
public final class ScreenEvents {
    private ScreenEvents() {
    }

    public static final Event<BeforeInit> BEFORE_INIT = new Event<>();
    public static final Event<AfterInit> AFTER_INIT = new Event<>();

    public static Event<Remove> remove(Screen screen) {
        return screen.removeEvent;
    }

    @FunctionalInterface
    public interface BeforeInit {
        void beforeInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface Remove {
        void onRemove(Screen screen);
    }
}
