/*
 * Stand-in for the body-fat scale, both models, as the app's TiZhiCheng reads them.
 * Model 1 (service ffcc, notify ffc3, write ffc1): a live weight is 3 bytes [01, weight in 0.1 kg
 * low byte first]; a result is 15 bytes [02, weight LE, 00, fat rate LE, water LE, muscle LE (all
 * 0.1), basal metabolism LE (kcal), bone (0.1 kg), visceral fat (0.1), body age].
 * Model 2 (service ffb0, notify ffb2, write ffb1): 8-byte frames AC 02 .. .. .. .. type checksum
 * (low byte of the sum of bytes 2 to 6). Type CA: a live weight (bytes 2-3, 0.1 kg); CE: the stable
 * weight; CB with byte 2 FE: one body item, byte 3 its number, bytes 4-5 its value, body age (09)
 * last. Model 2 works out BMI from the height the app sent in its ACFFFB frame.
 */
package com.example.devices;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class BodyFatScale extends GattPeripheral {
    private final int model;
    private final String notify;
    private int height = 168;

    public BodyFatScale(int model) {
        super(model == 1 ? "02:00:00:00:00:02" : "02:00:00:00:00:03", model == 1 ? "Scale" : "Scale2");
        this.model = model;
        this.notify = model == 1 ? "ffc3" : "ffb2";
        service(model == 1 ? "ffcc" : "ffb0").characteristic(notify, NOTIFY)
                .characteristic(model == 1 ? "ffc1" : "ffb1", WRITE | WRITE_NO_RESPONSE);
    }

    /** Someone stands on the scale: the weight so far, shown live. */
    public void weigh(double kg) {
        int w = tenths(kg);
        notify(notify, model == 1 ? new byte[] {1, (byte) w, (byte) (w >> 8)} : frame(w >> 8, w, 0, 0xCA));
    }

    /** The measurement is done: every value of the set. */
    public void measure(double kg, double fatRate, double water, double muscle, int kcal, double bone,
            int visceralFat, int bodyAge) {
        int w = tenths(kg);
        if (model == 1) {
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(2);
            le(f, w, 2);
            f.write(0);
            for (int v : new int[] {tenths(fatRate), tenths(water), tenths(muscle), kcal}) {
                le(f, v, 2);
            }
            f.write(tenths(bone));
            f.write(visceralFat * 10);
            f.write(bodyAge);
            notify(notify, f.toByteArray());
            return;
        }
        double bmi = Math.round(kg / (height * height / 10000.0) * 10) / 10.0;
        int[][] items = {{0, w}, {1, tenths(bmi)}, {2, tenths(fatRate)}, {4, visceralFat}, {5, tenths(muscle)},
            {6, kcal}, {7, tenths(bone)}, {8, tenths(water)}, {9, bodyAge}};
        notify(notify, frame(w >> 8, w, 0, 0xCE));
        for (int[] item : items) {
            notify(notify, frame(0xFE, item[0], item[1], 0xCB));
        }
    }

    @Override
    protected void onWrite(UUID charUuid, byte[] value) {
        if (model == 2 && value.length == 8 && (value[2] & 0xFF) == 0xFB) {
            height = value[5] & 0xFF;
        }
    }

    private static int tenths(double v) {
        return (int) Math.round(v * 10);
    }

    /** AC 02 b2 b3 [value: 2 bytes] type checksum. */
    private static byte[] frame(int b2, int b3, int value, int type) {
        byte[] f = {(byte) 0xAC, 2, (byte) b2, (byte) b3, (byte) (value >> 8), (byte) value, (byte) type, 0};
        f[7] = (byte) sum(f, 2, 7);
        return f;
    }
}
