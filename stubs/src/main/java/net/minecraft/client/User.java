// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client;

import java.util.UUID;

public record User(String getName, UUID getProfileId, String getAccessToken) {
}
