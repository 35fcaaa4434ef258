/*
 * Decides whether the client is on imaginefun.net by normalizing the current server-list address
 * and comparing its host. The result is cached in static fields per address string and recomputed
 * only when that string changes, with a log line each time the result flips. With no current
 * server the address is empty, so the result is false.
 */
package com.ralrarex.visionsfantastic.utils;

import com.ralrarex.visionsfantastic.ParkModClient;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

/**
 * Tells whether the current server is imaginefun.net (or a subdomain of it),
 * judged only by the host of the address in the server list.
 */
public final class ServerGate {
    private ServerGate() {
    }

    private static final String DOMAIN = "imaginefun.net";

    /**
     * The initial empty address and false result match the no-server case, so that case needs no
     * recomputation.
     */
    private static String lastAddress = "";
    private static boolean lastResult;

    public static boolean isActive() {
        ServerData server = Minecraft.getInstance().getCurrentServer();
        // String.valueOf turns a null ip into "null", which never matches.
        String address = server == null ? "" : String.valueOf(server.ip);
        if (!address.equals(lastAddress)) { // log transitions, not every poll
            lastAddress = address;
            boolean result = matches(address);
            if (result != lastResult) {
                ParkModClient.LOGGER.info("[gate] active=" + result
                        + (address.isEmpty() ? "" : " (" + address + ")"));
            }
            lastResult = result;
        }
        return lastResult;
    }

    /** imaginefun.net and any *.imaginefun.net, ports and a trailing dot allowed. */
    private static boolean matches(String address) {
        String host = address.trim().toLowerCase(Locale.ROOT);
        if (host.isEmpty()) {
            return false;
        }
        int colon = host.lastIndexOf(':');
        // "play.imaginefun.net:25565" becomes "play.imaginefun.net"; only a single colon that is
        // not at index 0, with no bracket present, is treated as a port, so "[::1]:25565" and
        // "::1" stay as they are.
        if (colon > 0 && host.indexOf(':') == colon && !host.contains("]")) {
            host = host.substring(0, colon); // strip a port; IPv6 addresses keep their colons
        }
        while (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        // The leading dot makes "notimaginefun.net" fail while "play.imaginefun.net" passes.
        return host.equals(DOMAIN) || host.endsWith("." + DOMAIN);
    }
}
