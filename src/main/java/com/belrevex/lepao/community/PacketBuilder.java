/*
 * Fills a 12-byte packet from the front, then build writes a 16-bit checksum into its last two
 * bytes. Bytes left unfilled stay zero but are still summed.
 */
package com.belrevex.lepao.community;

public class PacketBuilder {
    private int length;
    private PacketBuffer buffer;

    public PacketBuilder() {
        this.buffer = new PacketBuffer();
        this.length = 0;
    }

    public PacketBuilder appendByte(byte value) {
        // Caps appendByte at 10 bytes, so the checksum slots stay free.
        if (this.length >= 12 - 2) {
            throw new IllegalArgumentException("exceed max length!");
        }
        this.buffer.getData()[this.length] = value;
        this.length += 1;
        return this;
    }

    public PacketBuilder appendInt(int value, int byteCount) {
        // Most significant byte first; e.g. appendInt(0x1234, 2) appends 0x12, 0x34.
        for (int i = byteCount - 1; i >= 0; i--) {
            this.buffer.getData()[this.length] = (byte) ((value >> i * 8) & 0xFF);
            this.length += 1;
        }
        return this;
    }

    public byte[] build() {
        NativeParse.addChecksum(this.buffer.getData());
        return this.buffer.getData();
    }


}
