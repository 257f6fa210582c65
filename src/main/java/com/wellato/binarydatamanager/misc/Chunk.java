/*
 * Immutable value holder for one piece of a download: its bytes, its offset and end position, and
 * the total size expected.
 */
package com.wellato.binarydatamanager.misc;

import java.util.Arrays;

public class Chunk {

    private byte[] buffer;
    private int endByte;
    private int offset;
    private int totalExpectedDownloadSize;

    public Chunk(byte[] buffer, int offset, int endByte, int totalExpectedDownloadSize) {
        // Keeps the caller's array reference without copying it, so later changes to that array
        // show through getChunkBuffer.
        this.buffer = buffer;
        this.offset = offset;
        this.endByte = endByte;
        this.totalExpectedDownloadSize = totalExpectedDownloadSize;
    }

    public byte[] getChunkBuffer() {
        return buffer;
    }

    public int getOffset() {
        return offset;
    }

    public int getEndByte() {
        return endByte;
    }

    public int getTotalExpectedDownloadSize() {
        return totalExpectedDownloadSize;
    }

    @Override
    public String toString() {
        // Prints every byte through Arrays.toString, so the output grows with the buffer size.
        return "Chunk{" +
                "buffer=" + Arrays.toString(buffer) +
                ", offset=" + offset +
                ", endByte=" + endByte +
                ", totalExpectedDownloadSize=" + totalExpectedDownloadSize +
                '}';
    }
}
