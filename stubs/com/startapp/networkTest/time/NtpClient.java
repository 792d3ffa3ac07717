package com.startapp.networkTest.time;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Replacement for the StartApp SDK's NtpClient (not the real library): one SNTP (RFC 4330)
 * exchange over UDP. The server port is 123 unless the system property "ntp.port" names another.
 */
public class NtpClient {
    private static final int TIMEOUT_MS = 5000;
    private static final int PACKET_SIZE = 48;
    private static final int ORIGINATE_OFFSET = 24;
    private static final int RECEIVE_OFFSET = 32;
    private static final int TRANSMIT_OFFSET = 40;
    /** Seconds from 1900-01-01 (NTP epoch) to 1970-01-01. */
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    /** The server's time at the moment the answer arrived, in ms since 1970; set by requestTime. */
    public long ntpTime;

    /** Returns false when the host gives no valid answer within the timeout. */
    public boolean requestTime(String host) {
        DatagramSocket socket = null;
        try {
            InetAddress address = InetAddress.getByName(host);
            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT_MS);
            byte[] buffer = new byte[PACKET_SIZE];
            // LI 0, version 3, mode 3 (client).
            buffer[0] = (3 << 3) | 3;
            // The monotonic clock measures the round trip, so a device clock change cannot skew it.
            long requestTime = System.currentTimeMillis();
            long requestTicks = System.nanoTime() / 1000000L;
            writeTimestamp(buffer, TRANSMIT_OFFSET, requestTime);
            long sentStamp = readRaw(buffer, TRANSMIT_OFFSET);
            socket.send(new DatagramPacket(buffer, buffer.length, address, Integer.getInteger("ntp.port", 123)));

            byte[] answer = new byte[PACKET_SIZE];
            DatagramPacket response = new DatagramPacket(answer, answer.length);
            socket.receive(response);
            long responseTicks = System.nanoTime() / 1000000L;
            long responseTime = requestTime + (responseTicks - requestTicks);

            int leap = (answer[0] >> 6) & 0x3;
            int mode = answer[0] & 0x7;
            int stratum = answer[1] & 0xff;
            long transmitTime = readTimestamp(answer, TRANSMIT_OFFSET);
            // A server (4) or broadcast (5) answer to this very request, from a synchronised clock.
            if (response.getLength() < PACKET_SIZE || (mode != 4 && mode != 5) || leap == 3
                    || stratum == 0 || stratum > 15 || readRaw(answer, TRANSMIT_OFFSET) == 0
                    || readRaw(answer, ORIGINATE_OFFSET) != sentStamp) {
                return false;
            }
            long receiveTime = readTimestamp(answer, RECEIVE_OFFSET);
            // Clock offset per RFC 4330: ((T2 - T1) + (T3 - T4)) / 2, which cancels the round trip.
            long clockOffset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
            ntpTime = responseTime + clockOffset;
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private static long readRaw(byte[] buffer, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (buffer[offset + i] & 0xff);
        }
        return value;
    }

    /** Reads a 64-bit NTP timestamp as ms since 1970. */
    private static long readTimestamp(byte[] buffer, int offset) {
        long raw = readRaw(buffer, offset);
        long seconds = raw >>> 32;
        long fraction = raw & 0xffffffffL;
        // Seconds with the top bit clear belong to the era starting in 2036.
        if ((seconds & 0x80000000L) == 0) {
            seconds += 0x100000000L;
        }
        return (seconds - OFFSET_1900_TO_1970) * 1000L + fraction * 1000L / 0x100000000L;
    }

    private static void writeTimestamp(byte[] buffer, int offset, long millis) {
        long seconds = millis / 1000L + OFFSET_1900_TO_1970;
        long fraction = (millis % 1000L) * 0x100000000L / 1000L;
        long raw = (seconds << 32) | fraction;
        for (int i = 7; i >= 0; i--) {
            buffer[offset + i] = (byte) raw;
            raw >>>= 8;
        }
    }
}
