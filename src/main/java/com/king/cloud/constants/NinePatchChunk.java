/*
 * Reads the padding, stretch divisions and colors from a bitmap's serialized nine-patch chunk, in
 * the buffer's native byte order. parse consumes fields strictly in sequence, so the read order
 * must match the chunk layout, and the skipped ints are fields not kept here.
 */
package com.king.cloud.constants;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchChunk {
	public Rect padding = new Rect();

	public int[] xDivs;

	public int[] yDivs;

	public int[] colors;

	public static NinePatchChunk parse(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data).order(
				ByteOrder.nativeOrder());
		byte wasSliced = buffer.get();
		if (wasSliced == 0)
			return null;
		NinePatchChunk chunk = new NinePatchChunk();
		// Each of the three counts is one signed byte, read before any int field.
		chunk.xDivs = new int[buffer.get()];
		chunk.yDivs = new int[buffer.get()];
		chunk.colors = new int[buffer.get()];
		checkDivCount(chunk.xDivs.length);
		checkDivCount(chunk.yDivs.length);
		buffer.getInt();
		buffer.getInt();
		chunk.padding.left = buffer.getInt();
		chunk.padding.right = buffer.getInt();
		chunk.padding.top = buffer.getInt();
		chunk.padding.bottom = buffer.getInt();
		buffer.getInt();
		readInts(chunk.xDivs, buffer);
		readInts(chunk.yDivs, buffer);
		readInts(chunk.colors, buffer);
		return chunk;
	}

	private static void checkDivCount(int length) {
		// Division counts must be non-zero and even: 4 passes, while 0 or 3 throw.
		if (length == 0 || (length & 0x01) != 0) {
			throw new RuntimeException(StringConstants.stringConstant130
					+ length);
		}
	}

	private static void readInts(int[] buffer, ByteBuffer src) {
		int count = buffer.length;
		for (int i = 0; i < count; i++) {
			buffer[i] = src.getInt();
		}
	}
}
