// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.storage.ValueOutput;

public class Entity {
    private final int id;
    private final EntityType type;
    private final UUID uuid;
    public double x, y, z;
    public float yRot, xRot;
    public Component customName;
    public boolean invisible;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final SynchedEntityData entityData = new SynchedEntityData();

    public Entity(int id, EntityType type, UUID uuid) {
        this.id = id;
        this.type = type;
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Without a custom name this falls back to the type id's path, not the translated type name
     * Minecraft uses.
     */
    public Component getName() {
        return customName != null ? customName : Component.literal(type.id().getPath());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    /**
     * Always 0 here; Minecraft derives eye height from the entity's pose and dimensions.
     */
    public float getEyeHeight() {
        return 0F;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public float distanceTo(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public Stream<Entity> getPassengersAndSelf() {
        return Stream.concat(Stream.of(this), passengers.stream().flatMap(Entity::getPassengersAndSelf));
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    /**
     * Never refuses a mount; Minecraft's startRiding checks whether riding is allowed and returns
     * a boolean.
     */
    public void startRiding(Entity target) {
        stopRiding();
        vehicle = target;
        target.passengers.add(this);
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public Object registryAccess() {
        return null;
    }

    public void saveWithoutId(ValueOutput out) {
        out.putString("UUID", uuid.toString());
        out.putDouble("X", x);
        out.putDouble("Y", y);
        out.putDouble("Z", z);
        if (customName != null) out.putString("CustomName", customName.getString());
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK
    }
}
