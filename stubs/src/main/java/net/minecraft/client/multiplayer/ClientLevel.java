// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

/**
 * Keeps entities in a plain list. Removal only dismounts the entity, drops it and logs the reason,
 * without marking it removed as Minecraft does.
 */
public class ClientLevel extends Level {
    public final List<Entity> entities = new ArrayList<>();
    private final Scoreboard scoreboard = new Scoreboard();

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p) out.add(p);
        return out;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity e = getEntity(id);
        if (e == null) return;
        e.stopRiding();
        entities.remove(e);
        System.out.println("[level] removed entity " + id + " (" + reason + ")");
    }
}
