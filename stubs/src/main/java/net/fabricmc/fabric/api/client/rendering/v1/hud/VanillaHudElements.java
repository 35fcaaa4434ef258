// Stand-in for Fabric API (not served here): events really fire when the host stand-in calls them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

/**
 * This stub holds eight layer ids, while Fabric API declares more, such as the hotbar and
 * crosshair.
 */
public final class VanillaHudElements {
    private VanillaHudElements() {
    }

    public static final Identifier HEALTH_BAR = Identifier.withDefaultNamespace("health_bar");
    public static final Identifier ARMOR_BAR = Identifier.withDefaultNamespace("armor_bar");
    public static final Identifier AIR_BAR = Identifier.withDefaultNamespace("air_bar");
    public static final Identifier MOUNT_HEALTH = Identifier.withDefaultNamespace("mount_health");
    public static final Identifier INFO_BAR = Identifier.withDefaultNamespace("info_bar");
    public static final Identifier EXPERIENCE_LEVEL = Identifier.withDefaultNamespace("experience_level");
    public static final Identifier SCOREBOARD = Identifier.withDefaultNamespace("scoreboard");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");
}
