// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package com.mojang.blaze3d.platform;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public static final Type KEYBOARD = KEYSYM;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int getValue) {
        /** Letters, digits and a few named keys, as GLFW numbers them. */
        public Component getDisplayName() {
            String name = getValue >= 32 && getValue < 127 ? String.valueOf((char) getValue)
                    : getValue == 256 ? "Escape" : "Key " + getValue;
            return Component.literal(name);
        }
    }

    public static Key getKey(KeyEvent event) {
        return Type.KEYBOARD.getOrCreate(event.key());
    }
}
