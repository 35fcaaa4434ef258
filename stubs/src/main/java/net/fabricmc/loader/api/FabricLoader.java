// Stand-in for Fabric Loader (not served here): the loader facts the mod reads, set by the host stand-in.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    /** Game directory; config/ and logs/ sit inside it. */
    public Path gameDir = Path.of(System.getProperty("parkmod.gameDir", "run"));
    public final Map<String, ModContainer> mods = new HashMap<>();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            java.nio.file.Files.createDirectories(dir);
        } catch (java.io.IOException ignored) {
        }
        return dir;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    public void addMod(String id, String name, String version) {
        mods.put(id, () -> new ModMetadata(name, () -> version));
    }
}
