// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;

public class SynchedEntityData {
    public final List<DataValue<?>> values = new ArrayList<>();

    public List<DataValue<?>> getNonDefaultValues() {
        return values.isEmpty() ? null : values;
    }

    public record DataValue<T>(int id, T value) {
    }
}
