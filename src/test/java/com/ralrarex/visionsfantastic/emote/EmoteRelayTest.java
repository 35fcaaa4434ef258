/*
 * Tests the emote relay against two websocket servers. The first test uses the JVM-wide relay that
 * parkmod.relayUrl names, with a Peer client in the same room trading binary emote frames with the
 * mod. The second runs TestRelay, which answers each hello by closing with a chosen code or by
 * sending an error line. It calls RelayNetworkInstance.INSTANCE.connect directly to check retries,
 * a replaced pending target and error handling. Both tests end disconnected, since the instance is
 * shared by every test.
 */
package com.ralrarex.visionsfantastic.emote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrarex.visionsfantastic.ParkTest;
import com.zigythebird.playeranimcore.animation.Animation;

import io.github.kosmx.emotes.common.network.EmotePacket;
import io.github.kosmx.emotes.common.network.PacketBound;
import io.github.kosmx.emotes.common.network.PacketTask;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.jupiter.api.Test;

class EmoteRelayTest extends ParkTest {
    /**
     * A name-based UUID, so the peer has the same id on every run, and the player spawned as Peer
     * is expected to carry it.
     */
    static final UUID PEER = UUID.nameUUIDFromBytes("Peer".getBytes(StandardCharsets.UTF_8));

    /** Second player in the room, speaking the relay protocol as standin.RelayServer does. */
    static final class Peer extends WebSocketClient {
        final List<String> texts = new CopyOnWriteArrayList<>();
        /**
         * Binary frames from the relay, each holding a sender UUID followed by an emote packet, as
         * the first test reads them.
         */
        final List<ByteBuffer> frames = new CopyOnWriteArrayList<>();

        Peer() {
            super(URI.create(System.getProperty("parkmod.relayUrl")));
        }

        @Override
        public void onOpen(ServerHandshake h) {
            // The room is the lowercased server address that EmoteRelay uses for the park server,
            // so the peer and the mod share one room.
            send("{\"type\":\"hello\",\"protocol\":1,\"uuid\":\"" + PEER + "\",\"name\":\"Peer\",\"room\":\"play.imaginefun.net\"}");
        }

        @Override
        public void onMessage(String text) {
            texts.add(text);
            // Every text is recorded first, and any text containing "challenge" is answered with
            // an auth message.
            if (text.contains("challenge")) send("{\"type\":\"auth\"}");
        }

        @Override
        public void onMessage(ByteBuffer frame) {
            frames.add(frame);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }
    }

    // Joining a server connects the relay; a local emote reaches the room, a peer's emote
    // plays on that player, /joinemote copies it, and leaving disconnects.
    @Test
    void emotesTravelThroughTheRelayRoom() throws Exception {
        // Leaving first drops any relay connection left from an earlier test, so the peer is in
        // the room before the mod joins it.
        run("leave");
        Peer peer = new Peer();
        try {
            assertTrue(peer.connectBlocking());
            assertTrue(await(() -> peer.texts.contains("{\"type\":\"welcome\"}")), peer.texts.toString());
            // The peer player at 2 0 0 gives the streamed emote a player to play on.
            run("join play.imaginefun.net", "player Peer 2 0 0");
            assertTrue(await(RelayNetworkInstance.INSTANCE::isActive));

            run("emote wave");
            assertTrue(await(() -> !peer.frames.isEmpty()));
            ByteBuffer in = peer.frames.get(0);
            // The frame starts with the sender's UUID as two longs, high then low. Those reads
            // move the buffer past it, so the packet is parsed from the bytes that follow.
            assertEquals(MC.getUser().getProfileId(), new UUID(in.getLong(), in.getLong()));
            EmotePacket got = new EmotePacket(Unpooled.wrappedBuffer(in), PacketBound.CLIENT, true);
            assertEquals(PacketTask.STREAM, got.data.purpose);
            assertEquals("wave", got.data.emoteData.name());

            // The outgoing frame is one zero byte followed by the stream packet that names PEER as
            // the player.
            ByteBuf out = Unpooled.buffer().writeByte(0);
            new EmotePacket.Builder().configureToStreamEmote(new Animation(UUID.randomUUID(), "dance"), PEER)
                    .build().write(out, PacketBound.CLIENT);
            byte[] bytes = new byte[out.readableBytes()];
            out.readBytes(bytes);
            peer.send(bytes);
            var peerPlayer = MC.level.players().stream().filter(p -> p.getUUID().equals(PEER)).findFirst().orElseThrow();
            assertTrue(await(peerPlayer::isPlayingEmote));

            run("say /joinemote Peer");
            assertTrue(chat().contains("Joined Peer's emote!"), chat().toString());
            assertEquals("dance", MC.player.emotecraft$getEmote().getCurrentAnimationInstance().name());

            run("leave");
            // A room message with no peers left is the last text the peer sees once the mod has
            // gone.
            assertTrue(await(() -> peer.texts.get(peer.texts.size() - 1).equals("{\"type\":\"room\",\"peers\":0}")));
        } finally {
            peer.closeBlocking();
        }
    }

    /** A relay that answers every hello by closing with the code set for its room, or with an error line. */
    static final class TestRelay extends WebSocketServer {
        final AtomicInteger hellos = new AtomicInteger();
        /**
         * Written on the server's thread and read by the test thread, hence volatile.
         */
        volatile WebSocket last;

        TestRelay() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JsonObject hello = JsonParser.parseString(text).getAsJsonObject();
            hellos.incrementAndGet();
            last = conn;
            String room = hello.get("room").getAsString();
            // Any other room must begin with four digits: "4003-room" closes with code 4003.
            if (room.equals("error")) conn.send("{\"type\":\"error\",\"message\":\"room is full\"}");
            else conn.close(Integer.parseInt(room.substring(0, 4)), "test");
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake h) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer frame) {
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
        }

        @Override
        public void onStart() {
        }
    }

    // Close codes 4000, 4001, 4005 stop retrying; any other close retries; an error line is logged
    // and keeps the connection.
    @Test
    void relayCloseCodesDecideRetryAndErrorsAreLogged() throws Exception {
        TestRelay relay = new TestRelay();
        relay.start();
        UUID me = MC.getUser().getProfileId();
        try {
            // The server binds in the background, so the port stays zero until it has started.
            assertTrue(await(() -> relay.getPort() > 0));
            URI url = URI.create("ws://127.0.0.1:" + relay.getPort() + "/");
            for (int code : new int[] {4000, 4001, 4005, 4003}) {
                // Read afresh for each code, and effectively final so the lambda can use it.
                int before = relay.hellos.get();
                RelayNetworkInstance.INSTANCE.connect(url, code + "-room", me, "Player");
                assertTrue(await(() -> relay.hellos.get() == before + 1));
                Thread.sleep(3000); // a retry comes 1.5 to 2.5 seconds after the close
                // Only 4003 brings a second hello within the three seconds; the other codes stop
                // at one.
                assertEquals(code == 4003 ? before + 2 : before + 1, relay.hellos.get(), "close " + code);
            }
            // A new target asked for while another is still connecting is connected after it.
            int before = relay.hellos.get();
            RelayNetworkInstance.INSTANCE.connect(url, "4000-replaced", me, "Player");
            RelayNetworkInstance.INSTANCE.connect(url, "error", me, "Player");
            assertTrue(await(() -> {
                try {
                    return Files.readString(GAME_DIR.resolve("logs/parkmod.log")).contains("room is full");
                } catch (Exception e) {
                    return false;
                }
            }));
            // Only one hello arrives for the two connect calls, and the logged error shows that it
            // came from the "error" room.
            assertEquals(before + 1, relay.hellos.get());
            // The error line leaves that connection open rather than closing it.
            assertTrue(relay.last.isOpen());
        } finally {
            // INSTANCE is shared by every test, so it is disconnected before the relay stops.
            RelayNetworkInstance.INSTANCE.disconnect();
            run("tick");
            relay.stop(1000);
        }
    }
}
