/*
 * Holds the shared constants used for transfer: packet-type bytes, connection state codes, generic
 * type and level numbers, flag bytes, mode strings, a packet size limit, a timeout and command
 * bytes. Every field is a static final primitive or String set from a constant expression, so each
 * is a compile-time constant. Callers copy its value in when they compile, which means changing a
 * value also needs every caller recompiled.
 */
package com.huawei.agent.iconnect;

/**
 * class define some common data for transfer
 */
public class TransferConstanst {
    public static final byte PACKET_TYPE_REQUEST = 1;

    public static final byte PACKET_TYPE_RESPONSE = 2;

    public static final int STATE_CONNECTED = 2;

    public static final int STATE_PAIRING = 4;

    public static final int STATE_STREAMING = 5;

    public static final int STATE_SUSPENDED = 6;

    public static final int TIMEOUT_SECONDS = 24;

    public static final int TYPE_NONE = 0;

    public static final int TYPE_ONE = 1;

    public static final int TYPE_TWO = 2;

    public static final int TYPE_THREE = 3;

    public static final int TYPE_FOUR = 4;

    public static final int TYPE_FIVE = 5;

    public static final byte FLAG_ENABLED = 0x01;

    public static final byte FLAG_MODE_THREE = 0x03;

    public static final byte FLAG_DEFAULT = 0x01;

    public static final byte FLAG_DISABLED = 0x00;

    public static final String TWS_NAME = "TWS";

    public static final String MODE_SILENT = "silent";

    public static final String MODE_OTHERS = "others";

    public static final int MAX_PACKET_SIZE = 400;

    public static final int CODE_ALPHA = 1;

    public static final int CODE_BETA = 1;

    public static final byte CMD_CONNECT = 0x01;

    public static final byte CMD_DISCONNECT = 0x02;

    /**
     * CMD_DATA_START and CMD_DATA_ACK are both 0x2b, so they cannot be two case labels in one
     * switch. The same holds for CMD_CONNECT, CMD_PONG and CMD_SYNC at 0x01, CMD_DISCONNECT and
     * CMD_RESET at 0x02, and CMD_PING and CMD_CONFIG at 0x06.
     */
    public static final byte CMD_DATA_START = 0x2b;

    public static final byte CMD_DATA_STOP = 0x2a;

    public static final byte CMD_DATA_ACK = 0x2b;

    public static final byte CMD_DATA_NACK = 0x2c;

    public static final byte CMD_PING = 0x06;

    public static final byte CMD_PONG = 0x01;

    public static final byte CMD_SYNC = 0x01;

    public static final byte CMD_RESET = 0x02;

    public static final byte CMD_QUERY = 0x03;

    public static final byte CMD_REPLY = 0x04;

    public static final byte CMD_NOTIFY = 0x05;

    public static final byte CMD_CONFIG = 0x06;

    public static final byte CMD_STATUS = 0x08;

    public static final byte CMD_VERSION = 0x09;

    public static final byte CMD_CAPABILITY = 0x0a;

    public static final byte CMD_ERROR = 0x0b;

    public static final byte CMD_CLOSE = 0x0c;

    /**
     * FLAG_MODE_TWO has the same value 0x03 as FLAG_MODE_THREE, and FLAG_DEFAULT equals
     * FLAG_ENABLED at 0x01, so comparing a flag byte cannot tell these pairs apart.
     */
    public static final byte FLAG_MODE_TWO = 0x03;

    public static final byte FLAG_NONE = 0x00;

    public static final int LEVEL_ONE = 1;

    public static final int LEVEL_THREE = 3;

    public static final int LEVEL_FIFTEEN = 15;

    /**
     * The private constructor blocks instantiation; the class is used only through its static
     * fields.
     */
    private TransferConstanst() {
    }
}
