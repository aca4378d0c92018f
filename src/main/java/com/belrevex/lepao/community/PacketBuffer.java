/*
 * Wraps a byte array; the default is 12 zero bytes.
 */
package com.belrevex.lepao.community;

public class PacketBuffer {
    private byte[] data;
    public PacketBuffer() {
        this(new byte[12]);
    }
    public PacketBuffer(byte[] data) {
        this.data = data;
    }
    public byte[] getData() {
        return this.data;
    }
}
