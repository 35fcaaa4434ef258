/*
 * A scrolling settings screen whose rows bind widgets directly to static ParkConfig fields. init
 * lays out sections from top to bottom, advancing nextRowY row by row. Boolean settings become
 * checkboxes placed two per row, while the cycle, volume and key rows are centred, and each change
 * calls ParkConfig.save at once. Scrollable widgets are stored beside their unscrolled Y in two
 * parallel lists; applyScroll shifts them by the current offset and hides any outside the view
 * band. Leaving the screen saves again and resyncs the stats privacy setting.
 */
package com.ralrarex.visionsfantastic.gui;

import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.stats.ParkStats;
import com.ralrarex.visionsfantastic.visuals.ColorButton;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

// The settings screen, opened with /visions or the hotkey. Every change is saved right away.
// The content scrolls with the mouse wheel; the title and the Done button stay fixed.

public class TheScreen extends Screen {

    // Size of a full-width button
    private static final int BUTTON_WIDTH = 220;
    private static final int BUTTON_HEIGHT = 20;

    // Vertical distance between rows
    private static final int SPACING = 24;

    // Extra space above a section header
    private static final int SECTION_GAP = 10;

    // Toggles sit in two columns of at most COLUMN_WIDTH, COLUMN_GAP apart.
    private static final int COLUMN_WIDTH = 190;
    private static final int COLUMN_GAP = 10;

    // Scrollable area: widgets above VIEW_TOP or within BOTTOM_RESERVED of the bottom are hidden.
    private static final int VIEW_TOP = 40;
    /**
     * On a screen 240 high the view band runs from y 40 to 182, leaving room for the hint at 186
     * and the Done button at 200.
     */
    private static final int BOTTOM_RESERVED = 58;
    /**
     * Pixels moved per unit of wheel movement.
     */
    private static final int SCROLL_STEP = 20;

    /**
     * ARGB colours passed to ColorButton: blue for on, red for off, green for Done.
     */
    private static final int COLOR_ON = 0xFF2F6FE0;
    private static final int COLOR_OFF = 0xFFCC3333;
    private static final int COLOR_DONE = 0xFF2E9E4A;

    // Screen to return to on close
    private final Screen parent;

    // Y position of the next row
    private int nextRowY;

    // Widgets that move with scrolling, with their unscrolled Y positions.
    private final List<AbstractWidget> scrollWidgets = new ArrayList<>();
    /**
     * Parallel to scrollWidgets: index i holds the Y that widget i had when it was registered.
     */
    private final List<Integer> baseYs = new ArrayList<>();
    /**
     * Pixels the content is shifted up, kept between 0 and maxScroll.
     */
    private int scroll;
    private int maxScroll;

    // Column of the next toggle (0 = left, 1 = right) and the pending left toggle.
    private int toggleColumn;
    /**
     * Remembered so flushToggleRow can centre a toggle left alone in its row.
     */
    private AbstractWidget lastToggle;

    // Button that shows and rebinds the settings hotkey.
    private ColorButton keyButton;
    // True while waiting for the key to bind.
    private boolean listeningForKey = false;

    /**
     * parent may be null; Command and OpenGuiKey both open this screen with no parent.
     */
    public TheScreen(Screen parent) {
        super(Component.literal("Visions Fantastic Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init runs again on resize, so start from a clean layout.
        scrollWidgets.clear();
        baseYs.clear();
        toggleColumn = 0;
        lastToggle = null;
        int centerX = this.width / 2;

        addCenteredLabel(title, 20, false);
        // Rows start just below the top of the view band; the title is registered as fixed,
        // outside the scroll lists.
        nextRowY = VIEW_TOP + 6;

        addSection("Visuals");
        addToggle("Chat Visible", () -> ParkConfig.showChat,
                value -> ParkConfig.showChat = value);
        addToggle("Health Bar", () -> ParkConfig.showHealthBar,
                value -> ParkConfig.showHealthBar = value);
        addToggle("Experience Bar", () -> ParkConfig.showExpBar,
                value -> ParkConfig.showExpBar = value);
        addToggle("Player Nametags", () -> ParkConfig.showPlayerNametags,
                value -> ParkConfig.showPlayerNametags = value);
        addToggle("Hide Nametags on Attractions", () -> ParkConfig.hideNametagsOnRides,
                value -> ParkConfig.hideNametagsOnRides = value);
        addToggle("Ride Progress Bar", () -> ParkConfig.showRideBar,
                value -> ParkConfig.showRideBar = value);
        addToggle("Show Pets", () -> ParkConfig.showPets,
                value -> ParkConfig.showPets = value);

        addSection("Audio");
        addToggle("Audio Auto-Connect", () -> ParkConfig.audioAutoConnect,
                value -> ParkConfig.audioAutoConnect = value);
        addToggle("Play Sound Notifications", () -> ParkConfig.playNotifications,
                value -> ParkConfig.playNotifications = value);
        addVolumeSlider();

        addSection("Additional");
        addToggle("Early Exit Alert", () -> ParkConfig.earlyExitAlert,
                value -> ParkConfig.earlyExitAlert = value);
        addToggle("Auto Welcome Greeter", () -> ParkConfig.autoGreet,
                value -> ParkConfig.autoGreet = value);
        addCycle("Hidden Mickey GPS", new String[]{"None", "Pointer Finger", "Compass"},
                () -> ParkConfig.mickeyMode, value -> ParkConfig.mickeyMode = value);
        addToggle("Hide Me on Stats Site", () -> ParkConfig.statsAnonymous,
                value -> ParkConfig.statsAnonymous = value);
        addKeyButton();

        flushToggleRow(); // Close a half-filled toggle row

        int viewBottom = this.height - BOTTOM_RESERVED;
        // nextRowY now marks the end of the content. On a 240-high screen the band ends at 182, so
        // content ending at 400 gives maxScroll 218, and content ending above 182 gives 0 and
        // turns scrolling off.
        maxScroll = Math.max(0, nextRowY - viewBottom);
        // scroll survives a re-init, so the old offset is kept after a resize but pulled back if
        // the new layout is shorter.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // Hint that the content can be scrolled
        if (maxScroll > 0) {
            // Registered as fixed, so it does not move with the content.
            addCenteredLabel(Component.literal("(scroll for more)"), this.height - 54, false);
        }

        // Fixed Done button
        addRenderableWidget(new ColorButton(centerX - (BUTTON_WIDTH / 2), this.height - 40,
                BUTTON_WIDTH, BUTTON_HEIGHT, Component.literal("Done"), b -> onClose(),
                () -> COLOR_DONE));

        // Runs after every scrollable widget is registered, so the kept offset and visibility
        // apply to the new layout.
        applyScroll();
    }

    // Adds a checkbox; the first of a pair goes left, the second right and ends the row.
    private void addToggle(String label, BooleanSupplier getter, Consumer<Boolean> setter) {
        int colW = columnWidth();
        // On a 320-wide screen columnWidth is 140, so the left toggle starts at 160 - 5 - 140 = 15
        // and the right one at 165, with a 10-pixel gap around the centre.
        int leftX = (this.width / 2) - COLUMN_GAP / 2 - colW;
        int rightX = (this.width / 2) + COLUMN_GAP / 2;

        int x = (toggleColumn == 0) ? leftX : rightX;
        Checkbox box = Checkbox.builder(Component.literal(label), this.font)
                .pos(x, nextRowY)
                .maxWidth(colW)
                .selected(getter.getAsBoolean())
                .onValueChange((checkbox, value) -> {
                    // Stores the new value through the setter, then saves the whole config.
                    setter.accept(value);
                    ParkConfig.save();
                })
                .build();
        register(box, true);

        if (toggleColumn == 0) {
            toggleColumn = 1;
            lastToggle = box;
        } else {
            toggleColumn = 0;
            lastToggle = null;
            // Only the second toggle of a pair advances the row.
            nextRowY += SPACING;
        }
    }

    // Ends a row holding only one toggle and centers that toggle.
    private void flushToggleRow() {
        if (toggleColumn == 1) {
            if (lastToggle != null) {
                // The lone left toggle is moved to the centre; its recorded base Y is unchanged,
                // so it still scrolls.
                lastToggle.setX(this.width / 2 - lastToggle.getWidth() / 2);
            }
            nextRowY += SPACING;
            toggleColumn = 0;
            lastToggle = null;
        }
    }

    private int columnWidth() {
        // Half the width left after a 30-pixel margin and the gap, capped at 190: a 320-wide
        // screen gives (320 - 30 - 10) / 2 = 140.
        return Math.min(COLUMN_WIDTH, (this.width - BUTTON_HEIGHT * 3 / 2 - COLUMN_GAP) / 2);
    }

    private void addCycle(String label, String[] names, IntSupplier getter, IntConsumer setter) {
        // Full-width rows first close any half-filled toggle row so they never overlap a left
        // toggle.
        flushToggleRow();
        int x = (this.width / 2) - BUTTON_WIDTH / 2;
        ColorButton button = new ColorButton(x, nextRowY, BUTTON_WIDTH, BUTTON_HEIGHT,
                cycleText(label, names, getter.getAsInt()),
                b -> {
                    // Reads the stored value, not the shown one, and wraps with modulo: with three
                    // names, 2 goes to 0.
                    int next = (getter.getAsInt() + 1) % names.length;
                    setter.accept(next);
                    ParkConfig.save();
                    b.setMessage(cycleText(label, names, next));
                },
                // Off color for the first option, on color for the others.
                () -> getter.getAsInt() == 0 ? COLOR_OFF : COLOR_ON);
        register(button, true);
        nextRowY += SPACING;
    }

    private static Component cycleText(String label, String[] names, int index) {
        return Component.literal(label + ": " + names[index]);
    }

    // Button labelled "Settings Key: <key>"; after a click the next key pressed becomes the hotkey.
    private void addKeyButton() {
        flushToggleRow();
        int x = (this.width / 2) - BUTTON_WIDTH / 2;
        keyButton = new ColorButton(x, nextRowY, BUTTON_WIDTH, BUTTON_HEIGHT, keyLabel(),
                b -> {
                    // Sets the flag that keyPressed checks; keyPressed restores the label
                    // afterwards.
                    listeningForKey = true;
                    b.setMessage(Component.literal("> Press a key <"));
                },
                () -> COLOR_ON);
        register(keyButton, true);
        nextRowY += SPACING;
    }

    // Scrollable section header.
    private void addSection(String name) {
        flushToggleRow(); // a header always starts a new row
        nextRowY += SECTION_GAP;
        addCenteredLabel(Component.literal("- " + name + " -"), nextRowY, true);
        // Sixteen pixels cover the 12-pixel header label plus a small gap before the next row.
        nextRowY += 16;
    }

    // Horizontally centered text label.
    private void addCenteredLabel(Component text, int y, boolean scrollable) {
        int w = this.font.width(text);
        // The widget is exactly as wide as the measured text, so this x centres the text.
        StringWidget label = new StringWidget(this.width / 2 - w / 2, y, w, 12, text, this.font);
        register(label, scrollable);
    }

    // Audio volume slider.
    private void addVolumeSlider() {
        flushToggleRow();
        int x = (this.width / 2) - BUTTON_WIDTH / 2;
        register(new VolumeSlider(x, nextRowY, BUTTON_WIDTH, BUTTON_HEIGHT), true);
        nextRowY += SPACING;
    }

    // Adds the widget to the screen; scrollable ones are also tracked with their base Y.
    private void register(AbstractWidget widget, boolean scrollable) {
        addRenderableWidget(widget);
        if (scrollable) {
            scrollWidgets.add(widget);
            // The Y recorded here is the unscrolled position that applyScroll later offsets.
            baseYs.add(widget.getY());
        }
    }

    // Moves each scrollable widget by the scroll offset and hides those outside the view area.
    private void applyScroll() {
        int viewBottom = this.height - BOTTOM_RESERVED;
        for (int i = 0; i < scrollWidgets.size(); i++) {
            AbstractWidget w = scrollWidgets.get(i);
            w.setY(baseYs.get(i) - scroll);
            // A widget counts as in view only if it fits fully inside the band, so partly visible
            // rows are hidden.
            boolean inView = w.getY() >= VIEW_TOP && w.getY() + w.getHeight() <= viewBottom;
            w.setVisible(inView); // hidden widgets also cannot be clicked
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll > 0) {
            // Wheel up gives a positive scrollY and lowers the offset. One notch of 1.0 moves the
            // content 20 pixels down, and the result is clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) (scrollY * SCROLL_STEP)));
            applyScroll();
            return true;
        }
        // With nothing to scroll, the event goes to the default handling.
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void removed() {
        // Runs however the screen is left.
        ParkConfig.save();
        // The stats privacy setting may have changed.
        ParkStats.syncPrivacy();
        super.removed();
    }

    // Done button / Escape: save, then return to the parent screen.
    @Override
    public void onClose() {
        // Opens the parent through Opener, passing null on when there is no parent. Replacing this
        // screen also leads the game to call removed, which saves again.
        ParkConfig.save();
        Opener.open(parent);
    }

    // Label of the key button showing the current hotkey.
    private Component keyLabel() {
        return Component.literal("Settings Key: ").append(OpenGuiKey.key().getTranslatedKeyMessage());
    }

    // While waiting for a key, the next key pressed becomes the hotkey.
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (listeningForKey) {
            listeningForKey = false;
            // Escape only cancels: the old binding stays, and because the key is consumed below it
            // does not close the screen.
            if (event.key() != GLFW.GLFW_KEY_ESCAPE) { // ESC = cancel
                OpenGuiKey.rebind(InputConstants.getKey(event));
            }
            keyButton.setMessage(keyLabel());   // refresh display
            return true;                        // consume the key
        }
        return super.keyPressed(event);
    }
}
