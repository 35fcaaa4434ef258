// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.network.chat;

/** Only the click event and a colour; an unset field inherits from the parent. */
public record Style(ClickEvent getClickEvent, Integer color) {
    public static final Style EMPTY = new Style(null, null);

    public Style withClickEvent(ClickEvent event) {
        return new Style(event, color);
    }

    public Style withColor(int rgb) {
        return new Style(getClickEvent, rgb);
    }

    public Style applyTo(Style parent) {
        return new Style(getClickEvent != null ? getClickEvent : parent.getClickEvent,
                color != null ? color : parent.color);
    }
}
