// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemLore;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(new Item("minecraft:air"), Component.literal("Air"));

    private final Item item;
    private final Component name;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(Item item, Component name) {
        this.item = item;
        this.name = name;
    }

    /**
     * Only the shared EMPTY instance counts as empty, unlike Minecraft, which also treats air or a
     * count of zero or less as empty.
     */
    public boolean isEmpty() {
        return this == EMPTY;
    }

    public Item getItem() {
        return item;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public <T> ItemStack set(DataComponentType<T> type, T value) {
        components.put(type, value);
        return this;
    }

    public Map<DataComponentType<?>, Object> getComponents() {
        return components;
    }

    /** The name, then the lore lines, as a tooltip shows them. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(name);
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) lines.addAll(lore.lines());
        return lines;
    }

    @Override
    public String toString() {
        return "1 " + item;
    }
}
