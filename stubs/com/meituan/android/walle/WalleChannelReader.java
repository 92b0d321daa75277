// Stand-in for Walle's channel reader (com.meituan.android.walle, not served): reads the channel JSON
// that a channel tool writes into the APK signing block (id 0x71777777); none when the APK has none.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    public static String getChannel(Context context) {
        return get(context, "channel");
    }

    public static String get(Context context, String key) {
        JSONObject info = readInfo(context.getApplicationInfo().sourceDir);
        return info == null ? null : info.optString(key, null);
    }

    private static JSONObject readInfo(String apk) {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            // end of central directory: the last record starting 0x06054b50 (no zip comment assumed first)
            long eocd = -1;
            for (long at = file.length() - 22; at >= Math.max(0, file.length() - 22 - 65535); at--) {
                file.seek(at);
                if (Integer.reverseBytes(file.readInt()) == 0x06054b50) {
                    eocd = at;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 16);
            long centralDir = Integer.toUnsignedLong(Integer.reverseBytes(file.readInt()));
            // the signing block ends with its size (8 bytes) and the magic "APK Sig Block 42" (16 bytes)
            byte[] tail = new byte[24];
            file.seek(centralDir - 24);
            file.readFully(tail);
            ByteBuffer t = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
            long size = t.getLong();
            if (!"APK Sig Block 42".equals(new String(tail, 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            byte[] block = new byte[(int) (size - 24)];
            file.seek(centralDir - size);
            file.readFully(block);
            ByteBuffer pairs = ByteBuffer.wrap(block).order(ByteOrder.LITTLE_ENDIAN);
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                int id = pairs.getInt();
                if (id == CHANNEL_BLOCK_ID) {
                    return new JSONObject(new String(block, pairs.position(), (int) length - 4, StandardCharsets.UTF_8));
                }
                pairs.position(pairs.position() + (int) length - 4);
            }
        } catch (Throwable ignored) {
            // no readable APK or no channel block: no channel
        }
        return null;
    }
}
