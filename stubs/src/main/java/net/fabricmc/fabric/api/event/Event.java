// Stand-in for Fabric API (not served here): events really fire when the host stand-in calls them.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Event<T> {
    private final List<T> handlers = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        handlers.add(listener);
    }

    /** The listeners in registration order, for the host to call. */
    public List<T> handlers() {
        return handlers;
    }
}
