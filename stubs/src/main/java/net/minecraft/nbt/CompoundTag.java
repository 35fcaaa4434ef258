// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    public final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public String toString() {
        return values.toString();
    }
}
