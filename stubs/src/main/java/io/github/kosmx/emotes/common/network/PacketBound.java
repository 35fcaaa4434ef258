// Stand-in for Emotecraft (not served here): a small working replacement of the members the mod calls.
package io.github.kosmx.emotes.common.network;

public enum PacketBound {
    CLIENT, SERVER
}
