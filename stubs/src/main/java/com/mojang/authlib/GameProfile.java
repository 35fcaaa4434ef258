// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
