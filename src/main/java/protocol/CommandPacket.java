package protocol;

import com.teldetec.Util.P2PUtil;

/**
 * One packet to the device: a 20-byte header (the 8-byte frame marker, the type at 8..12, 0 at
 * 12..16 and the payload length at 16..20, ints little-endian) followed by the payload, the form
 * the reader threads parse.
 */
public final class CommandPacket {
    public static final byte[] MARKER = {(byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, 0x55, 0x55, 0x55, 0x55};

    public final int type;
    public final byte[] payload;

    public CommandPacket(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public byte[] encode() {
        byte[] packet = new byte[20 + payload.length];
        System.arraycopy(MARKER, 0, packet, 0, 8);
        System.arraycopy(P2PUtil.toLittleEndianBytes(type), 0, packet, 8, 4);
        System.arraycopy(P2PUtil.toLittleEndianBytes(payload.length), 0, packet, 16, 4);
        System.arraycopy(payload, 0, packet, 20, payload.length);
        return packet;
    }
}
