/*
 * Stand-in for the spirometer, which has no SIG profile: vendor service ffd0 notifies on ffd1.
 * During a blow: [01, volume so far in mL as uint16 little-endian]; after the third blow:
 * [02, the three blows' volumes in mL, each uint16 little-endian].
 */
package com.example.devices;

public class Spirometer extends GattPeripheral {

    public Spirometer() {
        super("A4:C1:38:00:FF:D0", "Spiro");
        service("ffd0").characteristic("ffd1", NOTIFY);
    }

    /** The volume blown so far. */
    public void blowing(int ml) {
        notify("ffd1", new byte[] {1, (byte) ml, (byte) (ml >> 8)});
    }

    /** The three blows are done. */
    public void results(int first, int second, int third) {
        notify("ffd1", new byte[] {2, (byte) first, (byte) (first >> 8), (byte) second, (byte) (second >> 8),
            (byte) third, (byte) (third >> 8)});
    }
}
