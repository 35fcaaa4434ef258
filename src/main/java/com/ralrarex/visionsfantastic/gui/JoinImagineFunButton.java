/*
 * Adds a button to the title screen that joins a fixed multiplayer server when clicked. An
 * AFTER_INIT hook places the button one row above the singleplayer button. A click calls connect,
 * which builds a ServerData through newServerData with its resource pack pre-accepted, then
 * invokes the static startConnecting with arguments chosen by parameter type. Failures in this
 * chain are caught and logged, so a click that cannot connect leaves the title screen as it is.
 */
package com.ralrarex.visionsfantastic.gui;

import com.ralrarex.visionsfantastic.ParkModClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

// Adds a button to the title screen that connects straight to the ImagineFun server.
// The server entry it builds has its resource pack status set to accepted in advance.
//
// The connect call and the ServerData constructor are looked up by reflection, so the
// code does not compile against one particular signature of them.

public final class JoinImagineFunButton {

    private JoinImagineFunButton() {
    }

    private static final String LABEL = "Join the magic of ImagineFun";
    private static final String SERVER_NAME = "ImagineFun";
    private static final String SERVER_IP = "mp.imaginefun.net";

    // Height of the button
    private static final int BUTTON_HEIGHT = 20;
    // ...and how many pixels above the singleplayer button it sits
    private static final int ROW_SPACING = 24;

    // Hook the "screen was just built" event so we get to add our button
    public static void init() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // AFTER_INIT fires every time any screen is initialised, so every screen except the
            // title screen is skipped here.
            if (!(screen instanceof TitleScreen)) {
                return;
            }

            // Fallback position, used when the singleplayer button is not found.
            int x = scaledWidth / 2 - 100;
            // With a 320x240 scaled window this gives x = 160 - 100 = 60 and y = 60 + 48 - 24 =
            // 84, with a 200-wide button.
            int y = scaledHeight / 4 + 48 - ROW_SPACING;
            int w = 200;

            // Find the singleplayer button by its translated label and go one row above it.
            String single = Component.translatable("menu.singleplayer").getString();
            // The widget is matched by its shown text in the current language; if none matches,
            // the fallback position above is kept.
            for (AbstractWidget widget : Screens.getWidgets(screen)) {
                if (widget.getMessage().getString().equals(single)) {
                    x = widget.getX();
                    y = widget.getY() - ROW_SPACING; // one row above
                    w = widget.getWidth();
                    break;
                }
            }

            Button button = Button.builder(
                            Component.literal(LABEL), // the label
                            b -> connect(screen))     // what a click does: join the server
                    .bounds(x, y, w, BUTTON_HEIGHT)   // x, y, width, height
                    .build();

            // Screens.getWidgets returns the screen's own widget list, so the button is drawn and
            // clickable like the built-in ones.
            Screens.getWidgets(screen).add(button); // Add it to the widget list
        });
    }

    // Called by the button. Tries to join the server.
    private static void connect(Screen parent) {
        Minecraft mc = Minecraft.getInstance();
        try {
            // No port is given, so parseString supplies the default one.
            ServerAddress address = ServerAddress.parseString(SERVER_IP);

            ServerData data = newServerData();

            // Find the static ConnectScreen.startConnecting and fill its parameters by type.
            for (Method m : ConnectScreen.class.getDeclaredMethods()) {
                // Only static methods of that name count; the first one getDeclaredMethods returns
                // is invoked, and the reflection API fixes no order.
                if (m.getName().equals("startConnecting") && Modifier.isStatic(m.getModifiers())) {
                    Class<?>[] types = m.getParameterTypes();
                    Object[] args = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        Class<?> t = types[i];

                        // The parent goes to a Screen-typed parameter it is an instance of;
                        // Minecraft, ServerAddress and ServerData go by exact type, booleans get
                        // false, and every other type gets null.
                        if (t.isAssignableFrom(parent.getClass()) && Screen.class.isAssignableFrom(t)) { args[i] = parent; }
                        else if (t == Minecraft.class) { args[i] = mc; }
                        else if (t == ServerAddress.class) { args[i] = address; }
                        else if (t == ServerData.class) { args[i] = data; }
                        else if (t == boolean.class) { args[i] = false; }
                        else { args[i] = null; }
                    }

                    m.setAccessible(true);
                    // The receiver is null because the method is static; an exception thrown
                    // inside it arrives wrapped and is caught below.
                    m.invoke(null, args);
                    return;
                }
            }
            ParkModClient.LOGGER.warning("[join] ConnectScreen.startConnecting was not found");

        } catch (Throwable t) {
            ParkModClient.LOGGER.warning("[join] could not connect: " + t);
        }
    }

    // Builds the ServerData with the first public constructor whose first two parameters are
    // the name and the address. Further parameters get defaults: the enum constant "OTHER"
    // (or the first constant), false for booleans, null otherwise. The resource pack is then
    // marked as accepted.
    private static ServerData newServerData() throws Exception {
        // getConstructors lists only public constructors, in no set order; the first whose first
        // two parameters are both String is used.
        for (Constructor<?> c : ServerData.class.getConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length < 2 || types[0] != String.class || types[1] != String.class) {
                continue;
            }
            Object[] args = new Object[types.length];
            args[0] = SERVER_NAME;
            args[1] = SERVER_IP;
            for (int i = 2; i < types.length; i++) {
                Class<?> t = types[i];
                if (t.isEnum()) {
                    Object pick = null;
                    // Constants are matched by toString; if none prints as OTHER, the first
                    // constant is used. An enum with no constants would throw below, and connect
                    // catches and logs that.
                    for (Object constant : t.getEnumConstants()) {
                        if (constant.toString().equals("OTHER")) {
                            pick = constant;
                        }
                    }
                    args[i] = (pick != null) ? pick : t.getEnumConstants()[0];
                }
                else if (t == boolean.class) { args[i] = false; }
                else { args[i] = null; }
            }
            // A type or count mismatch throws here and ends the search instead of moving on to the
            // next constructor.
            ServerData data = (ServerData) c.newInstance(args);
            acceptResourcePack(data);
            return data;
        }
        // connect catches this and logs a warning, so no connection is attempted.
        throw new IllegalStateException("no usable ServerData constructor");
    }

    // Accept the server's resource pack
    private static void acceptResourcePack(ServerData data) {
        try {
            for (Method m : ServerData.class.getMethods()) {
                // Looks for a public one-argument setResourcePackStatus taking an enum, and sets
                // it to the constant printed as ENABLED.
                if (m.getName().equals("setResourcePackStatus") && m.getParameterCount() == 1) {
                    Class<?> t = m.getParameterTypes()[0];
                    if (t.isEnum()) {
                        for (Object constant : t.getEnumConstants()) {
                            if (constant.toString().equals("ENABLED")) {
                                m.invoke(data, constant);
                                return;
                            }
                        }
                    }
                }
            }
            // The ServerData is still returned and used for the connection when no such method or
            // constant exists.
            ParkModClient.LOGGER.warning("[join] could not mark the resource pack as accepted");
        } catch (Throwable t) {
            // Failures here are logged and swallowed so a resource-pack problem does not block
            // joining.
            ParkModClient.LOGGER.warning("[join] resource pack setting failed: " + t);
        }
    }
}
