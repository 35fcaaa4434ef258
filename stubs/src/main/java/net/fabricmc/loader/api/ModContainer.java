// Stand-in for Fabric Loader (not served here): the loader facts the mod reads, set by the host stand-in.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
}
