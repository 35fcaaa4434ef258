// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.player;

import io.github.kosmx.emotes.main.emotePlay.EmotePlayer;
import io.github.kosmx.emotes.main.mixinFunctions.IPlayerEntity;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Emotecraft's mixin adds IPlayerEntity to every client player; the stand-in has it built in. */
public class AbstractClientPlayer extends Player implements IPlayerEntity {
    private final EmotePlayer emote = new EmotePlayer();

    public AbstractClientPlayer(int id, UUID uuid, String name) {
        super(id, uuid, name);
    }

    @Override
    public EmotePlayer emotecraft$getEmote() {
        return emote;
    }

    @Override
    public boolean isPlayingEmote() {
        return emote.getCurrentAnimationInstance() != null;
    }
}
