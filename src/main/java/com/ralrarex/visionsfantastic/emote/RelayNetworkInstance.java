/*
 * Streams emote packets between players over a websocket relay instead of through the game server,
 * acting as an Emotecraft client network. Connection state lives on one daemon scheduler thread,
 * and a generation counter stamps each socket so callbacks from a replaced socket are dropped.
 * After the socket opens, the Listener sends a hello and answers the relay's challenge through the
 * session service; the relay's welcome marks the instance ready, and only then are STREAM and STOP
 * packets encoded and queued in order. Inbound binary frames carry a sender uuid ahead of an
 * Emotecraft packet, which is decoded and handed to the Minecraft thread. Closes retry with
 * jittered exponential backoff unless the close code says retrying cannot help.
 */
package com.ralrarex.visionsfantastic.emote;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrarex.visionsfantastic.ParkModClient;

import io.github.kosmx.emotes.api.proxy.INetworkInstance;
import io.github.kosmx.emotes.common.network.EmotePacket;
import io.github.kosmx.emotes.common.network.PacketBound;
import io.github.kosmx.emotes.common.network.PacketTask;
import io.github.kosmx.emotes.common.network.objects.NetData;
import io.github.kosmx.emotes.main.emotePlay.EmotePlayer;
import io.github.kosmx.emotes.main.mixinFunctions.IPlayerEntity;
import io.github.kosmx.emotes.main.network.BaseClientNetwork;
import io.github.kosmx.emotes.main.network.ClientPacketManager;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.player.LocalPlayer;

/**
 * Emotecraft network instance that streams emotes through a websocket relay instead of a
 * Minecraft server.
 */
public final class RelayNetworkInstance extends BaseClientNetwork {

    /**
     * The constructor is private, so every caller shares this one instance, its scheduler and its
     * connection state.
     */
    public static final RelayNetworkInstance INSTANCE = new RelayNetworkInstance();

    /**
     * Used only to build websockets; ten seconds bounds the connection attempt.
     */
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();
    /**
     * A single thread runs submitted tasks one at a time in submission order, which is what lets
     * wanted, connecting, url, retry and sendChain be used without locks. Daemon, so it never
     * keeps the JVM alive on exit.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "EmoteRelay");
        t.setDaemon(true);
        return t;
    });

    /**
     * Non-null only after buildAsync succeeded for the current generation; cleared by closeSocket
     * and onClosed. Read from other threads by isActive, hence volatile.
     */
    private volatile WebSocket socket;
    private volatile boolean ready; // relay accepted our login
    /**
     * sendMessage drops streams only when this is exactly 0, so while it is still -1 streams are
     * sent anyway.
     */
    private volatile int peers = -1; // known only after the first room message

    private volatile int generation; // bumps on every new websocket; callbacks from old ones are ignored
    private boolean wanted;          // scheduler-thread only: true while the user is on a server
    private boolean connecting;      // scheduler-thread only
    /**
     * Target of the current connection, written by connect on the scheduler thread and read by
     * connect's same-target check and by the hello in onOpen.
     */
    private URI url;
    private String room;
    private String name;
    private UUID uuid;
    /**
     * Seconds of the last backoff; 0 means the next retry waits MIN_RETRY.
     */
    private long retryDelay;
    private ScheduledFuture<?> retry;
    /**
     * Tail of all outbound sends; each new send starts only after this completes.
     */
    private CompletableFuture<?> sendChain = CompletableFuture.completedFuture(null);
    // Minecraft-thread only. Emotes that relayed players are playing, so they can be stopped
    // when the relay goes away.
    private final Map<UUID, UUID> relayedEmotes = new HashMap<>();

    private static final int PROTOCOL = 1;
    /**
     * 1,048,576 bytes, the bound for both outbound packets and reassembled inbound frames.
     */
    private static final int MAX_PAYLOAD = 1024 * 1024;
    /**
     * In seconds, as used by retryLater.
     */
    private static final long MIN_RETRY = 2, MAX_RETRY = 60;

    // Close codes the relay uses for conditions retrying cannot fix.
    private static final int CLOSE_BAD_HELLO = 4000; // the relay refused our login
    private static final int CLOSE_REPLACED = 4001;  // the same account connected elsewhere
    private static final int CLOSE_ALREADY_CONNECTED = 4005; // the same account is already connected

    private RelayNetworkInstance() {}

    /**
     * Asking again for the same url, room and uuid while a socket exists or is being built does
     * nothing; name is not compared, so a name change alone does not reconnect. Otherwise the old
     * socket is closed first and backoff restarts from zero.
     */
    public void connect(URI url, String room, UUID uuid, String name) {
        scheduler.execute(() -> {
            boolean sameTarget = wanted
                    && url.equals(this.url) && room.equals(this.room) && uuid.equals(this.uuid);
            if (sameTarget && (socket != null || connecting)) return;

            closeSocket();
            this.url = url;
            this.room = room;
            this.uuid = uuid;
            this.name = name;
            this.wanted = true;
            this.retryDelay = 0;
            open();
        });
    }

    @Override
    public void disconnect() {
        // Clearing wanted before closing makes any pending or late retry a no-op, since open and
        // retryLater both check it.
        scheduler.execute(() -> {
            wanted = false;
            closeSocket();
        });
        // Relayed emotes and super's cleanup are handled on the Minecraft thread.
        Minecraft.getInstance().execute(() -> {
            stopRelayedEmotes();
            super.disconnect();
        });
    }

    /**
     * Runs on the scheduler thread. The guard stops a firing retry from starting a second
     * connection while one exists or is pending. The captured gen lets a result that arrives after
     * closeSocket or a newer connect be recognised as stale.
     */
    private void open() {
        cancelRetry();
        if (!wanted || connecting || socket != null) return;
        connecting = true;
        final int gen = ++generation;
        ParkModClient.LOGGER.info("Connecting to emote relay " + url + " (room " + room + ")");
        http.newWebSocketBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .header("User-Agent", "EmoteRelay/" + PROTOCOL)
                .buildAsync(url, new Listener(gen))
                .whenCompleteAsync((ws, err) -> {
                    // whenCompleteAsync on the scheduler keeps connecting and socket updated by
                    // their owning thread.
                    connecting = false;
                    if (err != null) {
                        ParkModClient.LOGGER.info("Emote relay connection failed: " + err);
                        retryLater();
                    } else if (gen != generation || !wanted) {
                        ws.abort(); // raced with disconnect() or a newer connect()
                        open();     // the newer target waited for this attempt to end
                    } else {
                        socket = ws;
                    }
                }, scheduler);
    }

    /**
     * Bumping generation first makes the Listener's later close callback return early in onClosed,
     * so a deliberate close never schedules a retry. Resetting sendChain keeps new sends from
     * waiting on the old socket; the socket is aborted once the normal close (code 1000) finishes,
     * whether or not it succeeded.
     */
    private void closeSocket() {
        cancelRetry();
        generation++;
        ready = false;
        peers = -1;
        WebSocket ws = socket;
        socket = null;
        sendChain = CompletableFuture.completedFuture(null);
        if (ws != null) {
            ws.sendClose(1000, "bye").whenComplete((a, b) -> ws.abort());
        }
    }

    /**
     * Runs on the scheduler thread for close and error callbacks of the socket whose generation is
     * current.
     */
    private void onClosed(int gen, int code, String why) {
        if (gen != generation) return; // we closed this one ourselves
        socket = null;
        ready = false;
        peers = -1;
        Minecraft.getInstance().execute(this::stopRelayedEmotes);

        if (code == CLOSE_REPLACED || code == CLOSE_ALREADY_CONNECTED) {
            ParkModClient.LOGGER.info("Emote relay: your account is connected from another game" +
                    ", pausing until you rejoin a server");
            wanted = false; // retrying would only knock the other game off again
        } else if (code == CLOSE_BAD_HELLO) {
            ParkModClient.LOGGER.info("Emote relay refused our login (" + why
                    + "), pausing until you rejoin a server");
            wanted = false;
        } else {
            // Every other code, including -1 from onError, ends here and schedules a reconnect.
            ParkModClient.LOGGER.info("Emote relay disconnected: " + why);
            retryLater();
        }
    }

    private void retryLater() {
        if (!wanted) return;
        // Successive failures give 2, 4, 8, 16, 32, 60, 60 seconds; a welcome resets it to 0.
        retryDelay = retryDelay == 0 ? MIN_RETRY : Math.min(retryDelay * 2, MAX_RETRY);
        // Scales the delay by a random factor in [0.75, 1.25): an 8 second delay becomes 6000 to
        // 10000 ms.
        long jitteredMs = (long) (retryDelay * 1000L * (0.75 + ThreadLocalRandom.current().nextDouble() * 0.5));
        retry = scheduler.schedule(this::open, jitteredMs, TimeUnit.MILLISECONDS);
    }

    private void cancelRetry() {
        if (retry != null) {
            retry.cancel(false);
            retry = null;
        }
    }

    // INetworkInstance ----------------------------------------------------------------------

    @Override
    public boolean isActive() {
        // Both are needed: the socket exists before login, and ready stays true only until
        // closeSocket or onClosed clears it.
        return ready && socket != null;
    }

    public boolean isTrackingPlayState() {
        return false;
    }

    public int maxDataSize() {
        // 17 is one flag byte plus a 16-byte uuid, the header encode writes before the packet.
        return MAX_PAYLOAD - 17; // target flag + target uuid
    }

    protected void onConfigurationDone() {}

    /**
     * Callable from any thread; filtering happens here, encoding and sending on the scheduler.
     */
    public void sendMessage(EmotePacket.Builder builder, boolean updateVersions) {
        if (!isActive()) return;
        NetData data = builder.data();

        // Only emote streams and stops go through the relay.
        if (data.purpose != PacketTask.STREAM && data.purpose != PacketTask.STOP) return;

        // Nobody in the room to stream to.
        if (peers == 0 && data.purpose == PacketTask.STREAM) return;

        // Stamped as our own uuid via configureTarget so the packet names us as sender.
        UUID self = localUuid();
        // A packet about another player is addressed to that player.
        UUID target = data.player == null || data.player.equals(self) ? null : data.player;
        builder.configureTarget(self); // stamp our uuid
        if (updateVersions) {
            builder.setVersion(this.getVersions());
        }

        // Snapshot so a packet built for one connection is dropped if the socket is replaced
        // before the scheduler runs it.
        final int gen = this.generation;
        scheduler.execute(() -> {
            if (gen != generation) return;
            ByteBuffer frame;
            try {
                frame = encode(builder, target);
            } catch (Exception e) {
                ParkModClient.LOGGER.info("Couldn't encode emote packet: " + e);
                return;
            }
            send(ws -> ws.sendBinary(frame, true));
        });
    }

    /**
     * Layout, for example: targeted gives 1, 8 high bytes, 8 low bytes, then the packet;
     * untargeted gives 0 then the packet. The bytes are copied out because the buffer is released
     * in finally.
     */
    private static ByteBuffer encode(EmotePacket.Builder builder, UUID target) throws Exception {
        ByteBuf buf = Unpooled.buffer(256);
        try {
            // One byte: is there a target uuid, then optionally [hi][lo]. Then the raw emote packet.
            buf.writeByte(target != null ? 1 : 0);
            if (target != null) {
                buf.writeLong(target.getMostSignificantBits())
                        .writeLong(target.getLeastSignificantBits());
            }
            builder.build().write(buf, PacketBound.CLIENT);
            byte[] out = new byte[buf.readableBytes()];
            buf.readBytes(out);
            return ByteBuffer.wrap(out);
        } finally {
            buf.release();
        }
    }

    /**
     * Falls back to the uuid passed to connect when no player entity exists yet.
     */
    private UUID localUuid() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null ? player.getUUID() : this.uuid;
    }

    // Inbound -------------------------------------------------------------------------------

    private void onControl(int gen, WebSocket ws, String text) {
        // Called on the websocket library thread; every state change below is posted to the
        // scheduler and rechecks the generation there. Text that is not a JSON object is logged
        // and dropped, and a missing type falls to the default branch.
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (Exception e) {
            ParkModClient.LOGGER.info("Bad control message from relay: " + text);
            return;
        }
        String type = msg.has("type") ? msg.get("type").getAsString() : "";
        switch (type) {
            // The serverId is handed to the session service in authenticate.
            case "challenge" -> authenticate(gen, msg.get("serverId").getAsString());
            case "welcome" -> scheduler.execute(() -> {
                if (gen != generation) return;
                this.ready = true;
                this.retryDelay = 0; // a working connection resets the backoff
                ParkModClient.LOGGER.info("Emote relay ready");
                // Peers missed any emote that was already running; send it again.
                Minecraft.getInstance().execute(this::resendRunningEmote);
            });
            case "room" -> {
                // A missing peers field sets peers back to unknown.
                final int others = msg.has("peers") ? msg.get("peers").getAsInt() : -1;
                scheduler.execute(() -> {
                    if (gen != generation) return;
                    // Only an exact 0 counts as alone, so going from unknown to some peers does
                    // not resend; the welcome handler already did that.
                    boolean wasAlone = peers == 0;
                    peers = others;
                    // Someone joined an empty room: send them the running emote.
                    if (wasAlone && others > 0) {
                        Minecraft.getInstance().execute(this::resendRunningEmote);
                    }
                });
            }
            case "error" -> ParkModClient.LOGGER.info("Emote relay: "
                    + (msg.has("message") ? msg.get("message").getAsString() : text));
            default -> ParkModClient.LOGGER.info("Unknown relay message: " + text);
        }
    }

    private void authenticate(int gen, String serverId) {
        // joinServer is a blocking network call, so it runs on its own virtual thread instead of
        // the scheduler or the websocket thread. On failure only a log line is written; the socket
        // stays open but never becomes ready.
        Thread.ofVirtual().name("EmoteRelay-auth").start(() -> {
            try {
                Minecraft mc = Minecraft.getInstance();
                User user = mc.getUser();
                mc.services().sessionService().joinServer(user.getProfileId(), user.getAccessToken(), serverId);
                scheduler.execute(() -> {
                    if (gen == generation) {
                        send(ws -> ws.sendText("{\"type\":\"auth\"}", true));
                    }
                });
            } catch (Exception e) {
                ParkModClient.LOGGER.info("Emote relay authentication failed (offline account or Mojang down?): "
                        + e);
            }
        });
    }

    private void onRelayedPacket(int gen, ByteBuffer msg) {
        // A frame needs the 16-byte sender uuid and at least one packet byte.
        if (msg.remaining() <= 16) return;
        // Reading the two longs advances msg, so the wrapped buffer below sees only the packet.
        UUID sender = new UUID(msg.getLong(), msg.getLong());

        // Decode with Emotecraft's own parser; drop anything it cannot read.
        EmotePacket packet;
        try {
            packet = new EmotePacket(Unpooled.wrappedBuffer(msg), PacketBound.CLIENT, true);
        } catch (Exception e) {
            ParkModClient.LOGGER.info("Dropping undecodable relay packet from " + sender + ": " + e);
            return;
        }

        NetData data = packet.data;
        if (data.purpose != PacketTask.STREAM && data.purpose != PacketTask.STOP) return;

        // Use the sender uuid the relay gave us, not what the payload claims.
        data.player = sender;
        Minecraft.getInstance().execute(() -> {
            // The connection may have ended between decoding and this task running, so both are
            // checked again here.
            if (gen != generation || !isActive()) return;
            // Ignore packets about ourselves.
            if (sender.equals(localUuid())) return;
            if (data.purpose == PacketTask.STREAM && data.emoteData != null) {
                // Keeps one emote per sender; a newer stream replaces the older entry.
                relayedEmotes.put(sender, data.emoteData.uuid());
            } else if (data.purpose == PacketTask.STOP) {
                relayedEmotes.remove(sender);
            }
            receiveMessage(packet);
        });
    }

    /**
     * Runs on the Minecraft thread. The current animation tick is included so peers join the emote
     * partway through.
     */
    private void resendRunningEmote() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (!(player instanceof IPlayerEntity emotePlayer)) return;
        if (!emotePlayer.isPlayingEmote()) return;
        // Only when Emotecraft's own server connection cannot carry it.
        if (!isProxyNeeded()) return;

        EmotePlayer emote = emotePlayer.emotecraft$getEmote();
        sendMessage(new EmotePacket.Builder()
                .configureToStreamEmote(emote.getCurrentAnimationInstance(), player.getUUID())
                .configureEmoteTick(emote.getAnimationTicks())
                .setSizeLimit(maxDataSize(), false), true);
    }

    /**
     * Whether emotes must go through the relay because Emotecraft's own server connection is
     * missing, inactive or too old for streaming.
     */
    private static boolean isProxyNeeded() {
        // With no Emotecraft connection found, the relay is always needed.
        INetworkInstance main = mainNetwork();
        if (main == null) return true;
        return !main.isActive()
                || ClientPacketManager.isInstanceOutdatedForStreaming(main);
    }

    /**
     * Cached result of the reflective lookup; mainNetworkLooked also caches a failure, so the
     * lookup is tried at most once.
     */
    private static INetworkInstance mainNetwork;
    private static boolean mainNetworkLooked;

    private static INetworkInstance mainNetwork() {
        if (!mainNetworkLooked) {
            mainNetworkLooked = true;
            try {
                // If the class is absent or its INSTANCE is not an INetworkInstance, mainNetwork
                // stays null and isProxyNeeded returns true.
                Object instance = Class.forName("io.github.kosmx.emotes.arch.network.client.ClientNetwork")
                        .getField("INSTANCE").get(null);
                if (instance instanceof INetworkInstance network) {
                    mainNetwork = network;
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                ParkModClient.LOGGER.info("Couldn't find Emotecraft's server connection: " + e);
            }
        }
        return mainNetwork;
    }

    private void stopRelayedEmotes() {
        // Minecraft thread only. A forced stop is executed locally for each sender still tracked.
        relayedEmotes.forEach((player, emote) -> {
            NetData stop = new EmotePacket.Builder().configureToSendStop(emote, player).data();
            stop.isForced = true;
            try {
                this.executeMessage(stop, this);
            } catch (Exception ignored) {
                // Never let one failed stop break the rest.
            }
        });
        relayedEmotes.clear();
    }

    // Sending -------------------------------------------------------------------------------

    private void send(Function<WebSocket, CompletableFuture<WebSocket>> action) {
        scheduler.execute(() -> {
            // The socket is read when the task runs, not when send was called.
            WebSocket ws = socket;
            if (ws == null) return;
            // Strict ordering: a STOP must never overtake the STREAM it follows.
            sendChain = sendChain.handle((a, b) -> null)
                    .thenCompose(x -> action.apply(ws))
                    .exceptionally(err -> {
                        ParkModClient.LOGGER.info("Relay send failed: " + err);
                        return null;
                    });
        });
    }

    // Websocket callbacks (library threads) --------------------------------------------------

    private final class Listener implements WebSocket.Listener {
        private final int gen;
        private final StringBuilder text = new StringBuilder();
        private final ByteArrayOutputStream binary = new ByteArrayOutputStream();

        Listener(int gen) {
            this.gen = gen;
        }

        @Override
        public void onOpen(WebSocket ws) {
            // Without this first request no message would be delivered.
            ws.request(1);
            scheduler.execute(() -> {
                if (gen != generation) return;
                JsonObject hello = new JsonObject();
                hello.addProperty("type", "hello");
                hello.addProperty("protocol", PROTOCOL);
                hello.addProperty("uuid", uuid.toString());
                hello.addProperty("name", name);
                hello.addProperty("room", room);
                // Later sends queue behind the hello.
                sendChain = ws.sendText(hello.toString(), true);
            });
        }

        @Override
        public CompletionStage<?> onText(WebSocket ws, CharSequence data, boolean last) {
            // Fragments accumulate until last, then the whole text goes to onControl and the
            // builder is emptied for the next message.
            text.append(data);
            if (last) {
                String msg = text.toString();
                text.setLength(0);
                onControl(gen, ws, msg);
            }
            ws.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onBinary(WebSocket ws, ByteBuffer data, boolean last) {
            // The limit counts bytes across all fragments of one message, with 64 bytes of
            // headroom over MAX_PAYLOAD.
            if (binary.size() + data.remaining() > MAX_PAYLOAD + 64) {
                ws.abort(); // a peer has no business sending something this big
                scheduler.execute(() -> onClosed(gen, -1, "message too big")); // abort calls no listener
                return null;
            }
            // Fast path: a message that arrived in one piece needs no copying.
            if (last && binary.size() == 0) {
                onRelayedPacket(gen, data);
            } else {
                // A fragment, or the last piece after earlier ones, is copied into binary; only
                // the final piece triggers decoding.
                byte[] chunk = new byte[data.remaining()];
                data.get(chunk);
                binary.writeBytes(chunk);
                if (last) {
                    ByteBuffer msg = ByteBuffer.wrap(binary.toByteArray());
                    // Emptied so the next message starts with size 0 and can use the single-piece
                    // path.
                    binary.reset();
                    onRelayedPacket(gen, msg);
                }
            }
            ws.request(1);
            return null;
        }

        @Override
        public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
            // The reason is joined to the code for the log line in onClosed, which decides about
            // retrying.
            scheduler.execute(() -> onClosed(gen, statusCode, statusCode + " " + reason));
            return null;
        }

        @Override
        public void onError(WebSocket ws, Throwable error) {
            // Errors are treated as close code -1, which onClosed retries.
            scheduler.execute(() -> onClosed(gen, -1, error.toString()));
        }
    }
}
