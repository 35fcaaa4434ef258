// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {
    }

    public static final Holder<SoundEvent> NOTE_BLOCK_PLING =
            Holder.direct(new SoundEvent(Identifier.withDefaultNamespace("block.note_block.pling")));
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL =
            Holder.direct(new SoundEvent(Identifier.withDefaultNamespace("block.note_block.bell")));
}
