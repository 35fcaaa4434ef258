// Stand-in for Emotecraft (not served here): a small working replacement of the members the mod calls.
package com.zigythebird.playeranimcore.animation;

import java.util.UUID;

/** An emote's animation, reduced to its id and name. */
public record Animation(UUID uuid, String name) {
}
