// Stand-in for Emotecraft (not served here): a small working replacement of the members the mod calls.
package io.github.kosmx.emotes.main.mixinFunctions;

import io.github.kosmx.emotes.main.emotePlay.EmotePlayer;

public interface IPlayerEntity {
    EmotePlayer emotecraft$getEmote();

    boolean isPlayingEmote();
}
