// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.InventoryMenu;

public class Player extends LivingEntity {
    private final String name;
    public final InventoryMenu inventoryMenu = new InventoryMenu();

    public Player(int id, UUID uuid, String name) {
        super(id, EntityType.PLAYER, uuid);
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }
}
