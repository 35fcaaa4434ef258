// Stand-in for Emotecraft (not served here): a small working replacement of the members the mod calls.
package io.github.kosmx.emotes.common.network;

import com.zigythebird.playeranimcore.animation.Animation;
import io.github.kosmx.emotes.common.network.objects.NetData;
import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/** Wire form: version byte, task, flags, then the uuids, tick and emote name that the task needs. */
public class EmotePacket {
    private static final int VERSION = 1;
    public final NetData data;

    private EmotePacket(NetData data) {
        this.data = data;
    }

    public EmotePacket(ByteBuf buf, PacketBound bound, boolean strict) {
        if (buf.readByte() != VERSION) throw new IllegalArgumentException("unknown emote packet version");
        data = new NetData();
        data.purpose = PacketTask.values()[buf.readByte()];
        int flags = buf.readByte();
        data.isForced = (flags & 1) != 0;
        if ((flags & 2) != 0) data.player = readUuid(buf);
        data.tick = buf.readFloat();
        if ((flags & 4) != 0) {
            UUID id = readUuid(buf);
            byte[] name = new byte[buf.readUnsignedShort()];
            buf.readBytes(name);
            data.emoteData = new Animation(id, new String(name, StandardCharsets.UTF_8));
        }
        if ((flags & 8) != 0) data.stopEmoteID = readUuid(buf);
        if (strict && buf.isReadable()) throw new IllegalArgumentException("trailing bytes in emote packet");
    }

    public void write(ByteBuf buf, PacketBound bound) {
        buf.writeByte(VERSION).writeByte(data.purpose.ordinal());
        buf.writeByte((data.isForced ? 1 : 0) | (data.player != null ? 2 : 0) | (data.emoteData != null ? 4 : 0)
                | (data.stopEmoteID != null ? 8 : 0));
        if (data.player != null) writeUuid(buf, data.player);
        buf.writeFloat(data.tick);
        if (data.emoteData != null) {
            writeUuid(buf, data.emoteData.uuid());
            byte[] name = data.emoteData.name().getBytes(StandardCharsets.UTF_8);
            buf.writeShort(name.length).writeBytes(name);
        }
        if (data.stopEmoteID != null) writeUuid(buf, data.stopEmoteID);
    }

    private static UUID readUuid(ByteBuf buf) {
        return new UUID(buf.readLong(), buf.readLong());
    }

    private static void writeUuid(ByteBuf buf, UUID id) {
        buf.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
    }

    public static class Builder {
        private final NetData data = new NetData();
        private int sizeLimit = Integer.MAX_VALUE;

        public NetData data() {
            return data;
        }

        public Builder configureToStreamEmote(Animation animation, UUID player) {
            data.purpose = PacketTask.STREAM;
            data.emoteData = animation;
            data.player = player;
            return this;
        }

        public Builder configureToSendStop(UUID emote, UUID player) {
            data.purpose = PacketTask.STOP;
            data.stopEmoteID = emote;
            data.player = player;
            return this;
        }

        public Builder configureEmoteTick(float tick) {
            data.tick = tick;
            return this;
        }

        public Builder configureTarget(UUID player) {
            data.player = player;
            return this;
        }

        public Builder setVersion(Map<Byte, Byte> versions) {
            // Ignores the map it is given; Emotecraft's builder stores it to choose the sub-packet
            // versions it writes.
            return this;
        }

        public Builder setSizeLimit(int limit, boolean strict) {
            sizeLimit = limit;
            return this;
        }

        public EmotePacket build() {
            if (data.emoteData != null && data.emoteData.name().length() > sizeLimit) {
                throw new IllegalStateException("emote larger than the size limit");
            }
            return new EmotePacket(data);
        }
    }
}
