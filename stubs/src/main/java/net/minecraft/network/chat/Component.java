// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.locale.Language;

public interface Component {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    default String getString() {
        StringBuilder sb = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings()) sb.append(sibling.getString());
        return sb.toString();
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(new ComponentContents.Literal(text));
    }

    static MutableComponent translatable(String key) {
        return literal(Language.get(key));
    }

    static MutableComponent empty() {
        return literal("");
    }
}
