// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.core.component;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
    private DataComponents() {
    }

    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("item_model");
    public static final DataComponentType<ItemLore> LORE = new DataComponentType<>("lore");
}
