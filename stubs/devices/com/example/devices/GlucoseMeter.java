/*
 * Stand-in for the glucose meter, both models, as the app's XueTang reads them.
 * Model 1 (service 1000, notify 1002, write 1001): binary frames 5a length type .. checksum (3 bytes,
 * low first: the sum of the bytes before it). When the app switches notifications on it says hello
 * (type 00, answered with the time, 5a 0b 05); a reading is type 03 with the time of measuring and
 * the value in mg/dL at bytes 9-10, low first.
 * Model 2 (service ffe0, notify and write ffe1): frames written as ASCII hex text. It opens with its
 * handshake "aa0910.." and sends readings ("AA0911", length 10, 8001, year, month, day, hour,
 * minute, the value in 0.1 mmol/L, checksum) only once the app has answered it ("AA0A10..").
 */
package com.example.devices;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class GlucoseMeter extends GattPeripheral {
    private final int model;
    private final String notify;
    private boolean handshakeAnswered;
    private final List<Integer> unsent = new ArrayList<>();

    public GlucoseMeter(int model) {
        super(model == 1 ? "02:00:00:00:00:04" : "02:00:00:00:00:05", model == 1 ? "Glucose" : "Glucose2");
        this.model = model;
        this.notify = model == 1 ? "1002" : "ffe1";
        if (model == 1) {
            service("1000").characteristic("1002", NOTIFY).characteristic("1001", WRITE | WRITE_NO_RESPONSE);
        } else {
            service("ffe0").characteristic("ffe1", NOTIFY | WRITE | WRITE_NO_RESPONSE);
        }
    }

    public boolean handshakeAnswered() {
        return handshakeAnswered;
    }

    /** A drop of blood reads so many mmol/L. */
    public void measure(double mmol) {
        Calendar now = Calendar.getInstance();
        if (model == 1) {
            int mg = (int) Math.round(mmol * 18);
            notify(notify, frame1(3, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1,
                    now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                    now.get(Calendar.SECOND), mg & 0xFF, mg >> 8));
            return;
        }
        unsent.add((int) Math.round(mmol * 10));
        sendUnsent();
    }

    @Override
    protected void onSubscribed(UUID charUuid) {
        if (model == 1) {
            notify(notify, frame1(0, 0, 0, 0, 0, 0));
        } else {
            notify(notify, text("aa0910088001", false));
        }
    }

    @Override
    protected void onWrite(UUID charUuid, byte[] value) {
        if (model == 2 && new String(value, StandardCharsets.US_ASCII).startsWith("AA0A10")) {
            handshakeAnswered = true;
            sendUnsent();
        }
    }

    private void sendUnsent() {
        Calendar now = Calendar.getInstance();
        while (handshakeAnswered && !unsent.isEmpty()) {
            notify(notify, text(String.format("AA0911108001%04X%02X%02X%02X%02X%04X", now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE), unsent.remove(0)), true));
        }
    }

    /** 5a, length, type, the bytes given, then the checksum. */
    private static byte[] frame1(int type, int... data) {
        byte[] f = new byte[data.length + 6];
        f[0] = 0x5a;
        f[1] = (byte) f.length;
        f[2] = (byte) type;
        for (int i = 0; i < data.length; i++) {
            f[3 + i] = (byte) data[i];
        }
        int sum = sum(f, 0, f.length - 3);
        f[f.length - 3] = (byte) sum;
        f[f.length - 2] = (byte) (sum >> 8);
        f[f.length - 1] = (byte) (sum >> 16);
        return f;
    }

    /** The hex text with its 2-byte checksum (the sum of its bytes) appended, as ASCII. */
    private static byte[] text(String hex, boolean upper) {
        byte[] b = bytes(hex);
        String t = hex + String.format("%04X", sum(b, 0, b.length) & 0xFFFF);
        return (upper ? t.toUpperCase() : t.toLowerCase()).getBytes(StandardCharsets.US_ASCII);
    }
}
