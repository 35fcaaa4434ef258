// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

public record EntityType(Identifier id) {
    public static final EntityType PLAYER = new EntityType(Identifier.withDefaultNamespace("player"));

    public TypeHolder builtInRegistryHolder() {
        return new TypeHolder(new TypeKey(id));
    }

    public record TypeHolder(TypeKey key) {
    }

    public record TypeKey(Identifier identifier) {
    }
}
