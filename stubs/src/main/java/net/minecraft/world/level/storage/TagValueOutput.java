// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag = new CompoundTag();

    public static TagValueOutput createWithContext(ProblemReporter reporter, Object registries) {
        return new TagValueOutput();
    }

    @Override
    public void putString(String key, String value) {
        tag.values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        tag.values.put(key, value);
    }

    public CompoundTag buildResult() {
        return tag;
    }
}
