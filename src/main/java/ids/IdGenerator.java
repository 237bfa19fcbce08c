/*
 * Builds short time-based ids by writing the current epoch milliseconds in a 64-character
 * alphabet. Ids made within the same millisecond get a dot and a per-millisecond counter appended.
 */
package ids;

import java.util.Date;
import java.util.HashMap;

import strings.StringConcat;

public final class IdGenerator {
    private static char[] ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
    private static HashMap indexMap;
    private static int base;
    private static String lastTimestamp;
    private static int counter;

    public static String encode(long l) {
        StringBuilder chars = new StringBuilder();
        long remaining = l;

        do {
            // Produces the least significant digit first and inserts it at the front. For example,
            // 65 gives 65 % 64 = 1, then 1, so "11"; 0 gives "0" because the loop runs at least
            // once.
            chars.insert(0, ALPHABET[(int) (remaining % base)]);
            remaining /= base;
        } while (remaining > 0);

        return chars.toString();
    }

    public static String nextId() {
        long time = (new Date()).getTime();
        String timestamp = encode(time);

        // The first id of a millisecond is the bare timestamp T and resets the counter; later ids
        // in that millisecond are T.0, T.1 and so on.
        if (!timestamp.equals(lastTimestamp)) {
            counter = 0;
            lastTimestamp = timestamp;
            return timestamp;
        }

        StringBuilder sb = StringConcat.builder(timestamp, ".");
        String encodedCount = encode(counter++);
        return sb.append(encodedCount).toString();
    }

    static {
        counter = 0;
        base = ALPHABET.length;
        indexMap = new HashMap(base);

        for (int i = 0; i < base; ++i) {
            indexMap.put(ALPHABET[i], i);
        }

    }
}
