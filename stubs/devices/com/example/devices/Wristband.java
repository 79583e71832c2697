/*
 * Stand-in for the wristband (service fff0, notify fff1, write fff2), as the app's ShouHuan reads it.
 * Every frame is 68 cmd length(2 bytes, low first) payload checksum 16, the checksum being the low
 * byte of the sum of the bytes before it; frames longer than a notification go out in pieces.
 * Real time (86, sent while the app has switched it on with 68 06 .. 01): heart rate, then steps,
 * distance (m) and energy (kcal) as 4 bytes low first. A night's sleep (A3): packets of the night's
 * start and end (seconds of the band's clock, low first), type 01, packet count, packet number, then
 * one byte a minute (0 awake, 1 light, 2 deep), the last minute being the one the wearer gets up in;
 * the next packet goes when the app has acknowledged one (68 23 ..). The band sends the night when
 * it has one and when the app asks for it (68 26 .. 02).
 */
package com.example.devices;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Wristband extends GattPeripheral {
    private static final int MINUTES_A_PACKET = 600;
    private boolean realTime;
    private long clock;
    private final List<byte[]> night = new ArrayList<>();
    private int next;

    public Wristband() {
        super("02:00:00:00:00:09", "Band");
        service("fff0").characteristic("fff1", NOTIFY).characteristic("fff2", WRITE | WRITE_NO_RESPONSE);
    }

    public void realTime(int steps, int heartRate, int distance, int energy) {
        if (realTime) {
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            p.write(heartRate);
            le(p, steps, 4);
            le(p, distance, 4);
            le(p, energy, 4);
            notify("fff1", frame(0x86, p.toByteArray()));
        }
    }

    /** The wearer gets up after a night of so many minutes of deep and light sleep and of lying awake. */
    public void sleep(int deep, int light, int awake) {
        int minutes = deep + light + awake;
        long end = (clock > 0 ? clock : System.currentTimeMillis() / 1000) / 60 * 60;
        byte[] states = new byte[minutes + 1];
        for (int i = 0; i < minutes; i++) {
            states[i] = (byte) (i < awake ? 0 : i < awake + light ? 1 : 2);
        }
        int count = (states.length + MINUTES_A_PACKET - 1) / MINUTES_A_PACKET;
        night.clear();
        for (int p = 0; p < count; p++) {
            int from = p * MINUTES_A_PACKET, to = Math.min(states.length, from + MINUTES_A_PACKET);
            ByteArrayOutputStream payload = new ByteArrayOutputStream();
            le(payload, end - minutes * 60L, 4);
            le(payload, end, 4);
            payload.write(1);
            payload.write(count);
            payload.write(p + 1);
            payload.write(states, from, to - from);
            night.add(frame(0xA3, payload.toByteArray()));
        }
        next = 0;
        sendNext();
    }

    @Override
    protected void onWrite(UUID charUuid, byte[] v) {
        int cmd = v.length > 5 ? v[1] & 0xFF : -1;
        if (cmd == 0x06) {
            realTime = v[4] == 1;
        } else if (cmd == 0x20) {
            clock = (v[4] & 0xFF | (v[5] & 0xFF) << 8 | (v[6] & 0xFF) << 16 | (long) (v[7] & 0xFF) << 24);
        } else if (cmd == 0x23 && next < night.size() && v.length > 14 && v[14] == night.get(next)[14]) {
            next++;
            sendNext();
        } else if (cmd == 0x26 && v[7] == 2) {
            next = 0;
            sendNext();
        }
    }

    private void sendNext() {
        if (next < night.size()) {
            notify("fff1", night.get(next));
        }
    }

    /** 68 cmd length payload checksum 16. */
    private static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = 0x68;
        f[1] = (byte) cmd;
        f[2] = (byte) payload.length;
        f[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[f.length - 2] = (byte) sum(f, 0, f.length - 2);
        f[f.length - 1] = 0x16;
        return f;
    }
}
