/*
 * Wraps vanilla HUD elements in replacements that either delegate to the original element or skip
 * it, so hiding an element simply means not calling through. Every wrapper checks the park-server
 * gate, and where one exists a config flag, on each render, so config changes apply on the next
 * frame. Elements with no flag are hidden unconditionally while the gate is active.
 */
package com.ralrarex.visionsfantastic.visuals;

import com.ralrarex.visionsfantastic.config.ParkConfig;
import com.ralrarex.visionsfantastic.utils.ServerGate;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;

/** Per-element HUD control: each piece of the HUD is hidden/shown individually from the config. */
public final class HUD {

    private HUD() {}

    /**
     * Each replaceElement hands the original element in as orig and keeps the returned lambda in
     * its place. The condition short-circuits, so off the park the config flag is never read.
     */
    public static void init() {
        // On the park server each HUD element follows its own config switch; off the park every element
        // renders untouched.
        HudElementRegistry.replaceElement(VanillaHudElements.HEALTH_BAR, orig ->
                g -> { if (!ServerGate.isActive() || ParkConfig.showHealthBar) orig.extractRenderState(g); });

        // One switch for the experience bar: the info bar row and the xp level number.
        HudElementRegistry.replaceElement(VanillaHudElements.INFO_BAR, orig ->
                g -> { if (!ServerGate.isActive() || ParkConfig.showExpBar) orig.extractRenderState(g); });
        // The level number is a separate vanilla element from the bar row, so it needs its own
        // wrapper with the same flag to hide together with the bar.
        HudElementRegistry.replaceElement(VanillaHudElements.EXPERIENCE_LEVEL, orig ->
                g -> { if (!ServerGate.isActive() || ParkConfig.showExpBar) orig.extractRenderState(g); });

        // Always off on the park server.
        HudElementRegistry.replaceElement(VanillaHudElements.MOUNT_HEALTH, orig ->
                g -> { if (!ServerGate.isActive()) orig.extractRenderState(g); });
        HudElementRegistry.replaceElement(VanillaHudElements.ARMOR_BAR, orig ->
                g -> { if (!ServerGate.isActive()) orig.extractRenderState(g); });
        HudElementRegistry.replaceElement(VanillaHudElements.AIR_BAR, orig ->
                g -> { if (!ServerGate.isActive()) orig.extractRenderState(g); });

        // Chat display; ChatVisibility additionally filters the incoming messages themselves.
        HudElementRegistry.replaceElement(VanillaHudElements.CHAT, orig ->
                g -> { if (!ServerGate.isActive() || ParkConfig.showChat) orig.extractRenderState(g); });
    }
}
