/*
 * Computes MurmurHash3-style hashes: a 128-bit variant over bytes that leaves its two 64-bit
 * halves in a LongPair, and two 32-bit variants, one over bytes and one over a CharSequence hashed
 * as its UTF-8 bytes without building a byte array. Each variant mixes whole blocks in a loop (16
 * bytes for 128-bit, 4 bytes for 32-bit), folds in the leftover tail bytes, XORs in the byte
 * length and finishes with an avalanche mix (fmix64, or the same steps as fmix32 written inline).
 * The 128-bit path passes its running state to murmurhash3Core through the caller's LongPair, so
 * that pair is overwritten and holds the result on return. All arithmetic relies on Java's silent
 * wrap-around on overflow.
 */
package com.huawei.common.util;

import android.support.annotation.NonNull;

public final class MurmurHash3 {
    // Code constant
    private static final long LONG_C1 = 0x87c37b91114253d5L;
    private static final long LONG_C2 = 0x4cf5ad432745937fL;
    private static final int INT_C1 = 0xcc9e2d51;
    private static final int INT_C2 = 0x1b873593;
    // Mix code constant
    private static final long LONG_MIX_CODE_1 = 0xff51afd7ed558ccdL;
    private static final long LONG_MIX_CODE_2 = 0xc4ceb9fe1a85ec53L;
    private static final int INT_MIX_CODE_1 = 0x85ebca6b;
    private static final int INT_MIX_CODE_2 = 0xc2b2ae35;
    private static final int INT_MIX_CODE_3 = 0xe6546b64;
    private static final int INT_MIX_CODE_4 = 0x52dce729;
    private static final int INT_MIX_CODE_5 = 0x38495ab5;
    // Useful constant
    private static final int THIRTY_ONE_BIT = 31;
    private static final int THIRTY_THREE_BIT = 33;
    private static final int TWENTY_SEVEN_BIT = 27;
    private static final int BYTE_ONE = 8;
    private static final int BYTE_TWO = 16;
    private static final int BYTE_THREE = 24;
    private static final int BYTE_FOUR = 32;
    private static final int BYTE_FIVE = 40;
    private static final int BYTE_SIX = 48;
    private static final int BYTE_SEVEN = 56;
    /**
     * LONG_MASK_1 widens the int seed to long without sign extension, so a seed of -1 becomes
     * 0xffffffffL rather than all 64 bits set.
     */
    private static final long LONG_MASK_1 = 0xffffffffL;
    /**
     * Clearing the low two bits rounds a length down to a multiple of 4, for example 10 becomes 8.
     */
    private static final int INT_MASK_1 = 0xfffffffc;
    private static final int INT_MASK_2 = 0xfffffff0;
    /**
     * These masks undo sign extension when a byte is widened, so the byte -1 becomes 255 instead
     * of -1.
     */
    private static final int BYTE_INT_MASK = 0xff;
    private static final long BYTE_LONG_MASK = 0xffL;
    private static final int SIX_BIT = 6;
    private static final int TEN_BIT = 10;
    private static final int THREE_BIT = 3;
    private static final int FIVE_BIT = 5;
    private static final int SEVEN_BIT = 7;
    private static final int FOUR_BIT = 4;
    private static final int ONE_BIT = 1;
    private static final int TWO_BIT = 2;
    private static final int NINE_BIT = 9;
    private static final int ELEVEN_BIT = 11;
    private static final int TWELVE_BIT = 12;
    private static final int THIRTEEN_BIT = 13;
    private static final int FOURTEEN_BIT = 14;
    private static final int FIFTEEN_BIT = 15;
    private static final int SEVENTEEN_BIT = 17;
    private static final int EIGHTEEN_BIT = 18;
    private static final int NINETEEN_BIT = 19;
    private static final int HEX_D800 = 0xd800;
    private static final int HEX_DFFF = 0xdfff;
    private static final int HEX_D7C0 = 0xd7c0;
    private static final int HEX_E0 = 0xe0;
    private static final int HEX_03 = 0x03;
    private static final int HEX_3FF = 0x3ff;
    private static final int HEX_F0 = 0xf0;
    private static final int HEX_80 = 0x80;
    private static final int HEX_3F = 0x3f;
    private static final int HEX_C0 = 0xc0;
    private static final int HEX_800 = 0x800;

    private MurmurHash3() {
    }

    /**
     * 将一个字节数组从索引位置开始的8字节转换为一个long整数(Little Endian)
     * Little Endian为低字节序，即低位字节存储在低地址处，高位字节存储在高地址处
     * 以0x0a 0x0b 0x0c 0x0d 0x0e 0x0f 0x10 0x11为例，第1个字节0x0a为最低字节，第8个字节0x11为最高字节
     * 因此其值为 0x11100f0e0d0c0b0a
     * 数组为空、索引为负或剩余不足8字节时返回0
     *
     * @param array 传入的字节数组
     * @param index 开始的索引位置
     * @return long整数
     */
    public static long getLongLittleEndian(byte[] array, int index) {
        // index + 7 is the last byte read, so with a 16-byte array index 8 passes while index 9
        // returns 0; a returned 0 cannot be told apart from eight zero bytes.
        if (array == null || index < 0 || array.length <= index + 7) {
            return 0;
        }
        // The top byte needs no mask because shifting it left by 56 pushes its sign-extension bits
        // out of the long.
        return ((long) array[index + 7]) << BYTE_SEVEN
                | (((long) array[index + 6]) & BYTE_LONG_MASK) << BYTE_SIX
                | (((long) array[index + 5]) & BYTE_LONG_MASK) << BYTE_FIVE
                | (((long) array[index + 4]) & BYTE_LONG_MASK) << BYTE_FOUR
                | (((long) array[index + 3]) & BYTE_LONG_MASK) << BYTE_THREE
                | (((long) array[index + 2]) & BYTE_LONG_MASK) << BYTE_TWO
                | (((long) array[index + 1]) & BYTE_LONG_MASK) << BYTE_ONE
                | (((long) array[index]) & BYTE_LONG_MASK);
    }

    /**
     * murmurhash3核心计算方法
     *
     * @param array  传入的字节数组
     * @param index  字节数组的偏移地址
     * @param length 字节长度
     * @param pair   2个long整数辅助类
     */
    private static void murmurhash3Core(byte[] array, int index, int length, LongPair pair) {
        long h1 = pair.val1;
        long h2 = pair.val2;
        long k1 = 0;

        // length & 15 is the number of tail bytes left after the 16-byte blocks, and the cases
        // fall through with no break so each case adds its byte and every lower one. Bytes 9 to 15
        // build k1 for the high lane h2, then bytes 1 to 8 build it again for h1; for example 11
        // tail bytes run cases 11, 10 and 9 into h2 and then cases 8 down to 1 into h1.
        switch (length & FIFTEEN_BIT) {
            case 15:
                k1 ^= ((long) array[index + 14] & BYTE_LONG_MASK) << 48;
            case 14:
                k1 ^= ((long) array[index + 13] & BYTE_LONG_MASK) << 40;
            case 13:
                k1 ^= ((long) array[index + 12] & BYTE_LONG_MASK) << 32;
            case 12:
                k1 ^= ((long) array[index + 11] & BYTE_LONG_MASK) << 24;
            case 11:
                k1 ^= ((long) array[index + 10] & BYTE_LONG_MASK) << 16;
            case 10:
                k1 ^= ((long) array[index + 9] & BYTE_LONG_MASK) << 8;
            case 9:
                k1 ^= ((long) array[index + 8] & BYTE_LONG_MASK);
                k1 *= LONG_C2;
                k1 = Long.rotateLeft(k1, THIRTY_THREE_BIT);
                k1 *= LONG_C1;
                h2 ^= k1;
            case 8:
                // Plain assignment, not XOR, drops the value already mixed into h2 so the low
                // eight bytes start from zero.
                k1 = ((long) array[index + 7]) << BYTE_SEVEN;
            case 7:
                k1 ^= ((long) array[index + 6] & BYTE_LONG_MASK) << BYTE_SIX;
            case 6:
                k1 ^= ((long) array[index + 5] & BYTE_LONG_MASK) << BYTE_FIVE;
            case 5:
                k1 ^= ((long) array[index + 4] & BYTE_LONG_MASK) << BYTE_FOUR;
            case 4:
                k1 ^= ((long) array[index + 3] & BYTE_LONG_MASK) << BYTE_THREE;
            case 3:
                k1 ^= ((long) array[index + 2] & BYTE_LONG_MASK) << BYTE_TWO;
            case 2:
                k1 ^= ((long) array[index + 1] & BYTE_LONG_MASK) << BYTE_ONE;
            case 1:
                k1 ^= ((long) array[index] & BYTE_LONG_MASK);
                k1 *= LONG_C1;
                k1 = Long.rotateLeft(k1, THIRTY_ONE_BIT);
                k1 *= LONG_C2;
                h1 ^= k1;
                break;
            // Reached only when length is a multiple of 16, which leaves both lanes unchanged.
            default:
                break;
        }

        // Java cannot return two longs, so the lanes go back through the pair and the caller reads
        // them right away.
        pair.val1 = h1;
        pair.val2 = h2;
    }

    /**
     * murmurhash3算法x64-128版本
     * 将一个字节数组使用MurmurHash算法计算为一个128位哈希值，结果存放在pair中
     *
     * @param array  传入的字节数组
     * @param index  字节数组的偏移地址
     * @param length 字节长度
     * @param seed   初始化哈希值
     * @param pair   哈希值存放
     */
    public static void murmurhash3_x64_128(@NonNull byte[] array, int index, int length, int seed, @NonNull LongPair pair) {
        long h1 = ((long) seed) & LONG_MASK_1;
        long h2 = ((long) seed) & LONG_MASK_1;
        // length & -16 rounds down to a multiple of 16: length 37 gives 32, so the loop handles
        // two blocks and the 5 remaining bytes go to murmurhash3Core starting at offsetIndex.
        int partialLength = (length & -16);
        int offsetIndex = index + partialLength;

        for (; index < offsetIndex; index += 16) {
            // getLongLittleEndian returns 0 only for a range that runs past the array, which
            // cannot happen while index to index + length lies inside it.
            long k1 = getLongLittleEndian(array, index);
            k1 *= LONG_C1;
            k1 = Long.rotateLeft(k1, THIRTY_ONE_BIT);
            k1 *= LONG_C2;
            h1 ^= k1;

            h1 = Long.rotateLeft(h1, TWENTY_SEVEN_BIT);
            h1 += h2;
            // The added int constants are positive, so widening them to long leaves their value
            // unchanged.
            h1 = h1 * 5 + INT_MIX_CODE_4;

            long k2 = getLongLittleEndian(array, index + 8);
            k2 *= LONG_C2;
            k2 = Long.rotateLeft(k2, THIRTY_THREE_BIT);
            k2 *= LONG_C1;
            h2 ^= k2;

            h2 = Long.rotateLeft(h2, THIRTY_ONE_BIT);
            h2 += h1;
            h2 = h2 * 5 + INT_MIX_CODE_5;
        }

        // The loop's lanes are handed to murmurhash3Core through the caller's pair and read back
        // after it returns.
        pair.val1 = h1;
        pair.val2 = h2;
        murmurhash3Core(array, offsetIndex, length, pair);
        h1 = pair.val1;
        h2 = pair.val2;

        // Zero-valued tail bytes leave k1 at 0 and change neither lane, so the length is what
        // separates inputs that differ only by trailing zero bytes.
        h1 ^= (length);
        h2 ^= (length);

        // Cross-adding the lanes before and after fmix64 makes each output half depend on both
        // lanes.
        h1 += h2;
        h2 += h1;

        h1 = fmix64(h1);
        h2 = fmix64(h2);

        h1 += h2;
        h2 += h1;

        pair.val1 = h1;
        pair.val2 = h2;
    }

    /**
     * murmurhash3算法x86-32版本
     * 将一个字节数组使用MurmurHash算法计算为一个整数（32位）哈希值
     *
     * @param array  传入的字节数组
     * @param index  字节数组的偏移地址
     * @param length 字节长度
     * @param seed   初始化哈希值
     * @return 哈希值
     */
    public static int murmurhash3_x86_32(@NonNull byte[] array, int index, int length, int seed) {
        int h1 = seed;
        // Length 10 gives 8 here, so two 4-byte blocks are read in the loop and 2 tail bytes
        // remain.
        int partialLength = (length & INT_MASK_1);
        int offset = index + partialLength;

        for (; index < offset; index += 4) {
            // Builds a little-endian int; the last byte is left unmasked because the shift by 24
            // pushes its sign-extension bits out.
            int k = (array[index] & BYTE_INT_MASK)
                    | (array[index + 1] & BYTE_INT_MASK) << BYTE_ONE
                    | (array[index + 2] & BYTE_INT_MASK) << BYTE_TWO
                    | array[index + 3] << BYTE_THREE;

            k *= INT_C1;
            k = Integer.rotateLeft(k, FIFTEEN_BIT);
            k *= INT_C2;
            h1 ^= k;
            h1 = Integer.rotateLeft(h1, THIRTEEN_BIT);
            h1 = h1 * FIVE_BIT + INT_MIX_CODE_3;
        }

        int k1 = 0;
        // remainder is 0 to 3, and the chained ifs act like a fall-through switch: remainder 3
        // takes the bytes at offset + 2, + 1 and + 0, while remainder 0 skips tail mixing
        // entirely.
        final int remainder = length & THREE_BIT;
        if (remainder == THREE_BIT) {
            k1 ^= (array[offset + TWO_BIT] & BYTE_INT_MASK) << BYTE_TWO;
        }
        if (remainder >= TWO_BIT) {
            k1 ^= (array[offset + 1] & BYTE_INT_MASK) << BYTE_ONE;
        }
        if (remainder >= ONE_BIT) {
            k1 ^= (array[offset] & BYTE_INT_MASK);
            k1 *= INT_C1;
            k1 = Integer.rotateLeft(k1, FIFTEEN_BIT);
            k1 *= INT_C2;
            h1 ^= k1;
        }
        // After the length XOR, the next five lines are the same avalanche steps as fmix32.
        h1 ^= length;

        h1 ^= (h1 >>> BYTE_TWO);
        h1 *= INT_MIX_CODE_1;
        h1 ^= (h1 >>> THIRTEEN_BIT);
        h1 *= INT_MIX_CODE_2;
        h1 ^= (h1 >>> BYTE_TWO);

        return h1;
    }

    /**
     * murmurhash3算法x86-32版本
     * 将字符串按UTF-8编码后使用MurmurHash算法计算为一个整数（32位）哈希值
     * @param array  传入的字符串
     * @param index  字符串的偏移地址
     * @param length 字符串长度
     * @param seed   初始化哈希值
     * @return 哈希值
     */
    public static int murmurhash3_x86_32(@NonNull CharSequence array, int index, int length, int seed) {
        int h1 = seed;
        int buf = 0;
        int skip = 0;
        int len = 0;
        // length and end count chars, not bytes; a surrogate in the last position has no partner
        // to read and is encoded as three bytes.
        int end = index + length;
        int next;

        // Each char becomes its UTF-8 bytes packed little-endian in c, with bits giving how many
        // of its bits are valid. These bytes are appended to buf at bit position skip, and each
        // time 32 bits have gathered, a block is mixed with the same steps the byte-array loop
        // uses.
        for (; index < end; index = next) {
            next = index + 1;
            int c = array.charAt(index);
            // number of bits the UTF-8 encoding of this character occupies
            int bits = 16;
            if (c < HEX_80) {
                bits = 8;
            } else if (c < HEX_800) {
                // Two-byte form with the lead byte in the low 8 bits and the continuation byte
                // above it, so bits stays 16; for example U+00E9 becomes 0xA9C3, which is the byte
                // C3 followed by A9.
                c = (c & HEX_3F | HEX_80) << BYTE_ONE | (c >> SIX_BIT | HEX_C0);
            } else if (c >= HEX_D800 && c <= HEX_DFFF && next < end) {
                // Subtracting 0xD7C0 before shifting adds the 0x10000 offset, because (0xD800 -
                // 0xD7C0) << 10 equals 0x10000. The pair uses up two chars and yields four bytes.
                c = getSurrogate(((c - HEX_D7C0) << TEN_BIT) + (array.charAt(next) & HEX_3FF));
                next++;
                bits = 32;
            } else {
                // Three-byte form: the lead byte 1110xxxx is lowest, followed by two continuation
                // bytes.
                c = (c & HEX_3F | HEX_80) << BYTE_TWO
                        | ((c >> SIX_BIT & HEX_3F | HEX_80) << BYTE_ONE | (c >> TWELVE_BIT | HEX_E0));
                bits = 24;
            }
            // c << skip places the new bytes above those already buffered; bits shifted past 32
            // are lost here and are recovered after the block is mixed.
            buf |= c << skip;
            skip += bits;

            if (skip >= 32) {
                int k = buf * INT_C1;
                k = Integer.rotateLeft(k, FIFTEEN_BIT);
                k *= INT_C2;
                h1 ^= k;
                h1 = Integer.rotateLeft(h1, THIRTEEN_BIT);
                h1 = h1 * FIVE_BIT + INT_MIX_CODE_3;
                skip -= 32;
                len += 4;
                // Carries the bytes that did not fit: with skip at 24 and a 16-bit char, skip ends
                // at 8 and buf takes c >>> 8, the char's second byte.
                buf = skip != 0 ? c >>> bits - skip : 0;
            }
        }

        // The bytes still in buf (skip / 8 of them) and the byte count are finished by
        // handleTailMurmurhash3X8632.
        return handleTailMurmurhash3X8632(skip, len, buf, h1);
    }

    /**
     * murmurhash3 32位最终混合处理
     * @param h 传入整数
     * @return 哈希值
     */
    public static int fmix32(int h) {
        // Alternating xor-shifts and multiplies spread every input bit across the whole output.
        h ^= h >>> BYTE_TWO;
        h *= INT_MIX_CODE_1;
        h ^= h >>> THIRTEEN_BIT;
        h *= INT_MIX_CODE_2;
        h ^= h >>> BYTE_TWO;

        return h;
    }

    /**
     * murmurhash3 64位最终混合处理
     * @param h 传入长整数
     * @return 哈希值
     */
    public static long fmix64(long h) {
        // The same xor-shift and multiply pattern as fmix32, applied across 64 bits with a shift
        // of 33.
        h ^= h >>> THIRTY_THREE_BIT;
        h *= LONG_MIX_CODE_1;
        h ^= h >>> THIRTY_THREE_BIT;
        h *= LONG_MIX_CODE_2;
        h ^= h >>> THIRTY_THREE_BIT;

        return h;
    }

    private static int getSurrogate(int h) {
        // Packs a supplementary code point as four UTF-8 bytes in little-endian order, with the
        // lead byte 11110xxx lowest and three 10xxxxxx continuation bytes above it; the & 0xff
        // keeps the lead byte within 8 bits.
        return (h >> EIGHTEEN_BIT | HEX_F0) & BYTE_INT_MASK
                | (h >> TWELVE_BIT & HEX_3F | HEX_80) << BYTE_ONE
                | (h >> SIX_BIT & HEX_3F | HEX_80) << BYTE_TWO
                | (h & HEX_3F | HEX_80) << BYTE_THREE;
    }

    private static int handleTailMurmurhash3X8632(int skip, int len, int buf, int h1){
        int k;
        // skip is always a multiple of 8 because every char adds 8, 16, 24 or 32 bits, so skip >>
        // 3 is the number of pending bytes. Like the byte-array tail, buf is mixed into h1 without
        // rotating it.
        if (skip > 0) {
            len += skip >> 3;
            k = buf * INT_C1;
            k = Integer.rotateLeft(k, FIFTEEN_BIT);
            k *= INT_C2;
            h1 ^= k;
        }

        // len is the UTF-8 byte count, matching the length XOR in the byte-array version.
        h1 ^= len;
        h1 ^= h1 >>> BYTE_TWO;
        h1 *= INT_MIX_CODE_1;
        h1 ^= h1 >>> THIRTEEN_BIT;
        h1 *= INT_MIX_CODE_2;
        h1 ^= h1 >>> BYTE_TWO;

        return h1;
    }

    /**
     * 辅助类，用于存储2个long类型（128 bit）的值。
     *
     * @see #murmurhash3_x64_128(byte[], int, int, int, MurmurHash3.LongPair)
     */
    public static final class LongPair {
        /**
         * The hash methods write these fields directly through the enclosing class; val1 holds h1
         * and val2 holds h2.
         */
        private long val1;
        private long val2;

        public long getVal1() {
            return val1;
        }

        public long getVal2() {
            return val2;
        }

        public void setVal1(long val1) {
            this.val1 = val1;
        }

        public void setVal2(long val2) {
            this.val2 = val2;
        }
    }
}
