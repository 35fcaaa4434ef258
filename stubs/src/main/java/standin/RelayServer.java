/*
 * Stand-in for the parkmod emote relay: a small working replacement that runs on 127.0.0.1.
 *
 * It speaks the relay protocol as the mod's client does: hello -> challenge -> auth -> welcome, room
 * counts, and binary emote frames forwarded to the other members of the same room. The one thing it
 * does not do for real is ask Mojang's session service whether the player joined the serverId it
 * handed out: see sessionHasJoined below, which accepts everyone.
 *
 * Run: java standin.RelayServer [port]   (default 8765)
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sockets move from pending, keyed by uuid after a valid hello, into authed and a room set once
 * auth succeeds; onClose and a replacing auth take them out again, and leaveRoom drops a room that
 * becomes empty. The text and close callbacks are synchronized, while the binary handler reads its
 * flag and optional 16-byte target outside the lock and takes it only to pick recipients. It then
 * sends the sender's 16-byte uuid followed by the rest of the frame after the lock is released.
 * For example, a 3-byte broadcast frame 0,A,B reaches every other open member of the room as 18
 * bytes.
 */
public final class RelayServer extends WebSocketServer {
    public static final int PROTOCOL = 1;
    public static final int MAX_FRAME = 1024 * 1024 + 64;

    public static final int CLOSE_BAD_HELLO = 4000;
    public static final int CLOSE_REPLACED = 4001;
    public static final int CLOSE_AUTH_FAILED = 4003;
    public static final int CLOSE_AUTH_PENDING = 4005;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** What the relay knows about one connection; kept as the socket's attachment. */
    private static final class Client {
        final UUID uuid;
        final String name;
        final String room;
        final String serverId;
        boolean authed;

        Client(UUID uuid, String name, String room, String serverId) {
            this.uuid = uuid;
            this.name = name;
            this.room = room;
            this.serverId = serverId;
        }
    }

    // All state below is guarded by "this": the library calls back from several threads.
    private final Map<UUID, WebSocket> pending = new HashMap<>();
    private final Map<UUID, WebSocket> authed = new HashMap<>();
    private final Map<String, Set<WebSocket>> rooms = new HashMap<>();

    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    public RelayServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("[relay] listening on ws://127.0.0.1:" + port);
    }

    /** Starts a relay on 127.0.0.1:port and waits until it listens; call stop() on it to end it. */
    public static RelayServer start(int port) throws Exception {
        RelayServer server = new RelayServer(port);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            server.stop();
            throw new IllegalStateException("relay did not start on port " + port);
        }
        if (server.startError != null) {
            throw new IllegalStateException("relay could not start on port " + port, server.startError);
        }
        return server;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        } else {
            System.out.println("[relay] error: " + ex);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public synchronized void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Client c = conn.getAttachment();
        if (c == null) {
            return;
        }
        if (pending.get(c.uuid) == conn) {
            pending.remove(c.uuid);
        }
        if (authed.get(c.uuid) == conn) {
            authed.remove(c.uuid);
            leaveRoom(conn, c, true);
            System.out.println("[relay] " + c.name + " left room " + c.room + " (" + code + ")");
        }
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        Client c = conn.getAttachment();
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            if (c == null) {
                conn.close(CLOSE_BAD_HELLO, "hello is not valid JSON");
            } else {
                sendError(conn, "not valid JSON");
            }
            return;
        }
        String type = str(msg, "type");
        if ("hello".equals(type) && c == null) {
            hello(conn, msg);
        } else if ("auth".equals(type) && c != null && !c.authed) {
            auth(conn, c);
        } else if ("hello".equals(type) || "auth".equals(type)) {
            sendError(conn, "unexpected " + type + " now");
        } else {
            sendError(conn, "unknown message type " + type);
        }
    }

    private void hello(WebSocket conn, JsonObject msg) {
        JsonElement protocol = msg.get("protocol");
        if (protocol == null || !protocol.isJsonPrimitive() || !protocol.getAsJsonPrimitive().isNumber()
                || protocol.getAsDouble() != PROTOCOL) {
            conn.close(CLOSE_BAD_HELLO, "unsupported protocol, expected " + PROTOCOL);
            return;
        }
        String room = str(msg, "room");
        UUID uuid;
        try {
            uuid = UUID.fromString(str(msg, "uuid"));
        } catch (RuntimeException e) {
            conn.close(CLOSE_BAD_HELLO, "hello lacks a valid uuid");
            return;
        }
        if (room == null || room.isBlank()) {
            conn.close(CLOSE_BAD_HELLO, "hello lacks a room");
            return;
        }
        if (pending.containsKey(uuid)) {
            conn.close(CLOSE_AUTH_PENDING, "already waiting for auth with this uuid");
            return;
        }
        String name = str(msg, "name");
        Client c = new Client(uuid, name == null || name.isBlank() ? uuid.toString() : name, room,
                HexFormat.of().formatHex(randomBytes(16)));
        conn.setAttachment(c);
        pending.put(uuid, conn);
        JsonObject challenge = new JsonObject();
        challenge.addProperty("type", "challenge");
        challenge.addProperty("serverId", c.serverId);
        conn.send(challenge.toString());
    }

    private void auth(WebSocket conn, Client c) {
        pending.remove(c.uuid);
        if (!sessionHasJoined(c.name, c.serverId)) {
            conn.close(CLOSE_AUTH_FAILED, "session service did not confirm the join");
            return;
        }
        WebSocket old = authed.get(c.uuid);
        if (old != null) {
            Client oc = old.getAttachment();
            authed.remove(c.uuid);
            leaveRoom(old, oc, !oc.room.equals(c.room)); // same room: the join below resends the counts
            System.out.println("[relay] " + oc.name + " replaced by a new connection");
            old.close(CLOSE_REPLACED, "connected from another game");
        }
        c.authed = true;
        authed.put(c.uuid, conn);
        conn.send("{\"type\":\"welcome\"}");
        Set<WebSocket> members = rooms.computeIfAbsent(c.room, k -> new LinkedHashSet<>());
        members.add(conn);
        System.out.println("[relay] " + c.name + " joined room " + c.room + " (" + members.size() + " there)");
        sendRoomCounts(members);
    }

    /**
     * Stand-in for asking Mojang's session service (hasJoined with name and serverId) whether this
     * player really joined the serverId. Nothing outside this machine can be reached here, so it
     * accepts everyone.
     */
    private boolean sessionHasJoined(String name, String serverId) {
        // Both arguments are ignored, so true comes back even for a serverId that no client has
        // joined. Mojang's hasJoined answers with the player's profile only after that player's
        // client has posted a join for that exact serverId, and with no profile otherwise.
        return true;
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer frame) {
        int len = frame.remaining();
        if (len < 2 || len > MAX_FRAME) {
            return;
        }
        byte flag = frame.get();
        UUID target = null;
        if (flag == 1) {
            if (frame.remaining() < 17) {
                return;
            }
            target = new UUID(frame.getLong(), frame.getLong());
        } else if (flag != 0) {
            return;
        }
        List<WebSocket> to = new ArrayList<>();
        Client from;
        synchronized (this) {
            from = conn.getAttachment();
            if (from == null || !from.authed || authed.get(from.uuid) != conn) {
                return;
            }
            for (WebSocket peer : rooms.getOrDefault(from.room, Set.of())) {
                Client pc = peer.getAttachment();
                if (peer != conn && (target == null || target.equals(pc.uuid))) {
                    to.add(peer);
                }
            }
        }
        int packetLen = frame.remaining();
        ByteBuffer out = ByteBuffer.allocate(16 + packetLen);
        out.putLong(from.uuid.getMostSignificantBits()).putLong(from.uuid.getLeastSignificantBits()).put(frame);
        byte[] bytes = out.array();
        for (WebSocket peer : to) {
            if (peer.isOpen()) {
                peer.send(bytes);
            }
        }
        System.out.println("[relay] " + from.name + " -> " + to.size() + " peers, " + packetLen + " bytes");
    }

    private void leaveRoom(WebSocket conn, Client c, boolean tellOthers) {
        Set<WebSocket> members = rooms.get(c.room);
        if (members == null || !members.remove(conn)) {
            return;
        }
        if (members.isEmpty()) {
            rooms.remove(c.room);
        } else if (tellOthers) {
            sendRoomCounts(members);
        }
    }

    private static void sendRoomCounts(Set<WebSocket> members) {
        String msg = "{\"type\":\"room\",\"peers\":" + (members.size() - 1) + "}";
        for (WebSocket m : members) {
            if (m.isOpen()) {
                m.send(msg);
            }
        }
    }

    private static void sendError(WebSocket conn, String message) {
        JsonObject err = new JsonObject();
        err.addProperty("type", "error");
        err.addProperty("message", message);
        conn.send(err.toString());
    }

    private static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
