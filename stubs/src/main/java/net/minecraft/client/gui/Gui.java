// Stand-in for the Minecraft client (a host program, not rebuilt): only the members the mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/** The chat: every line that reaches it is printed and kept. The sidebar is drawn from the scoreboard. */
public class Gui {
    public final List<String> chat = new ArrayList<>();

    public void addMessage(Component message) {
        chat.add(message.getString());
        System.out.println("[chat] " + message.getString());
    }

    /** The sidebar at the right edge: title, then the lines by score (high first), each through its owner's team. */
    public void extractSidebar(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        Scoreboard sb = mc.level.getScoreboard();
        Objective objective = sb.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (objective == null) return;
        List<String> lines = new ArrayList<>();
        sb.listPlayerScores(objective).stream().filter(e -> !e.isHidden())
                .sorted(Comparator.comparingInt(PlayerScoreEntry::value).reversed()
                        .thenComparing(PlayerScoreEntry::owner, String.CASE_INSENSITIVE_ORDER))
                .forEach(e -> lines.add(PlayerTeam.formatNameForTeam(sb.getPlayersTeam(e.owner()),
                        e.display() != null ? e.display() : e.ownerName()).getString()));
        String title = objective.getDisplayName().getString();
        int width = mc.font.width(title);
        for (String line : lines) width = Math.max(width, mc.font.width(line));
        int x = g.guiWidth() - width - 3, y = g.guiHeight() / 2 - (lines.size() + 1) * 9 / 2;
        g.fill(x - 2, y, x + width + 1, y + (lines.size() + 1) * 9, 0x66000000);
        g.text(mc.font, title, x, y, 0xFFFFFFFF);
        for (int i = 0; i < lines.size(); i++) g.text(mc.font, lines.get(i), x, y + (i + 1) * 9, 0xFFFFFFFF);
    }
}
