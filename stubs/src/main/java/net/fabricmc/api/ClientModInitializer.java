// Stand-in for Fabric Loader (not served here): the client entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
