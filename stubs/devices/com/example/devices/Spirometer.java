/*
 * Stand-in for the spirometer, which has no SIG profile: vendor service ffd0 notifies on ffd1.
 * During a blow: [01, volume so far in mL as uint16 little-endian]; after the third blow:
 * [02, the three blows' volumes in mL, each uint16 little-endian].
 */
package com.example.devices;

import java.io.ByteArrayOutputStream;

public class Spirometer extends GattPeripheral {

    public Spirometer() {
        super("02:00:00:00:00:07", "Spiro");
        service("ffd0").characteristic("ffd1", NOTIFY);
    }

    /** The volume blown so far. */
    public void blowing(int ml) {
        send(1, ml);
    }

    /** The three blows are done. */
    public void results(int first, int second, int third) {
        send(2, first, second, third);
    }

    /** The type, then each volume as uint16 little-endian. */
    private void send(int type, int... volumes) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(type);
        for (int ml : volumes) {
            le(f, ml, 2);
        }
        notify("ffd1", f.toByteArray());
    }
}
