package com.app.core.protocol.event;

import com.app.core.protocol.ByteBuilder;

/**
 * The server's identity frame (16 10 07 ... 10 03), unescaped:
 * [identity u64 LE][server DH public value 128 B big-endian][16 channel bytes][16 B challenge].
 * Shorter than 136 bytes gives no public key (the frame is ignored); shorter than 168 gives no
 * challenge.
 */
public class FrameData {

    private long identity;
    private int[] publicKey;
    private byte[] challenge;

    public FrameData(ByteBuilder data) {
        byte[] b = data.toByteArray();
        if (b.length < 136) {
            return;
        }
        for (int i = 7; i >= 0; i--) {
            identity = (identity << 8) | (b[i] & 0xFF);
        }
        publicKey = new int[128];
        for (int i = 0; i < 128; i++) {
            publicKey[i] = b[8 + i] & 0xFF;
        }
        if (b.length >= 168) {
            challenge = new byte[16];
            System.arraycopy(b, 152, challenge, 0, 16);
        }
    }

    public long getIdentity() {
        return identity;
    }

    public int[] getPublicKey() {
        return publicKey;
    }

    public byte[] getChallenge() {
        return challenge;
    }
}
