/*
 * Rebuilds JSON messages that BLE notifications deliver in pieces. A piece starting with '{' opens
 * a message, or restarts it if more than 5 s have passed since the current one opened; other
 * pieces are kept only while a message is open. Braces are counted across pieces, and when the
 * counts match the buffer is emptied, returning the joined bytes if the last piece ends with '}'.
 */
package com.selravan.sports.network.bluetooth;

import android.os.SystemClock;

import java.util.ArrayList;

public class PacketAssembler {

    private ArrayList<byte[]> chunks = new ArrayList<>();

    /**
     * Time the current message's first piece arrived; later pieces don't move it.
     */
    private long lastTime;

    private int openBraces;

    private int closeBraces;

    private int totalBytes;

    public PacketAssembler() {
    }

    // 拼接分包的JSON数据，括号配对且以'}'结尾时返回完整数据
    public byte[] feed(byte[] chunk) {
        byte[] ret = null;
        // The chunk must hold at least one byte.
        if (chunk[0] == '{') {
            long now = SystemClock.elapsedRealtime();
            if (chunks.isEmpty()) {
                lastTime = now;
                openBraces = 0;
                closeBraces = 0;
                totalBytes = 0;
            } else if (now - lastTime > 5000L) {
                lastTime = now;
                openBraces = 0;
                closeBraces = 0;
                totalBytes = 0;
                chunks.clear();
            }
        } else  if (chunks.isEmpty()) {
            return ret;
        }
        totalBytes += chunk.length;
        chunks.add(chunk);
        countBraces(chunk);
        // Example: pieces {"a":{ and "b":1}} count 2 opening and 2 closing braces, so the second
        // piece completes the message and both are joined. Braces inside string values count too.
        if (openBraces == closeBraces) {
            if (chunk[chunk.length - 1] == '}') {
                ret = joinChunks(chunks, totalBytes);
            }
            // The counts are not reset here; they reset when the next '{' piece opens a message.
            chunks.clear();
        }

        return ret;
    }

    private void countBraces(byte[] chunk) {
        for (int i = 0; i < chunk.length; i++) {
            if (chunk[i] == '{') {
                openBraces += 1;
            } else if (chunk[i] == '}') {
                closeBraces += 1;
            }
        }
    }

    private byte[] joinChunks(ArrayList<byte[]> chunks, int totalBytes) {
        byte[] bytes = new byte[totalBytes];
        int count = chunks.size();
        int pos = 0;
        for (int i = 0; i < count; i++) {
            byte[] chunk = chunks.get(i);
            System.arraycopy(chunk, 0, bytes, pos, chunk.length);
            pos += chunk.length;
        }
        return bytes;
    }
}
