/*
 * Stand-in for the blood pressure monitor (Bluetooth SIG Blood Pressure profile, service 1810).
 * While the cuff inflates it notifies Intermediate Cuff Pressure (2A36); the result is indicated as
 * Blood Pressure Measurement (2A35): flags (bit 0 clear: mmHg; bit 1 time stamp, bit 2 pulse rate),
 * systolic, diastolic and mean arterial pressure as SFLOAT, the optional 7-byte time stamp (year
 * uint16, month, day, hours, minutes, seconds), then the optional pulse rate as SFLOAT.
 * An SFLOAT is 16 bits, little-endian: a 4-bit signed exponent over a 12-bit signed mantissa,
 * the value being mantissa * 10^exponent.
 */
package com.example.devices;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;

public class BloodPressureMonitor extends GattPeripheral {
    /** Whether the result carries its time stamp and its pulse rate. */
    public boolean timeStamp = true, pulse = true;

    public BloodPressureMonitor() {
        super("02:00:00:00:00:01", "BPM");
        service("1810").characteristic("2a35", INDICATE).characteristic("2a36", NOTIFY);
    }

    /** The cuff pressure while measuring; diastolic and mean are NaN (07FF) in this frame. */
    public void cuff(double pressure) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0);
        sfloat(f, pressure, 0);
        le(f, 0x07FF, 2);
        le(f, 0x07FF, 2);
        notify("2a36", f.toByteArray());
    }

    /** The measurement is done. */
    public void result(double systolic, double diastolic, int pulseRate) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write((timeStamp ? 2 : 0) | (pulse ? 4 : 0));
        sfloat(f, systolic, 0);
        sfloat(f, diastolic, 0);
        sfloat(f, (systolic + 2 * diastolic) / 3, 0);
        if (timeStamp) {
            Calendar now = Calendar.getInstance();
            le(f, now.get(Calendar.YEAR), 2);
            f.write(now.get(Calendar.MONTH) + 1);
            f.write(now.get(Calendar.DAY_OF_MONTH));
            f.write(now.get(Calendar.HOUR_OF_DAY));
            f.write(now.get(Calendar.MINUTE));
            f.write(now.get(Calendar.SECOND));
        }
        if (pulse) {
            sfloat(f, pulseRate, 0);
        }
        notify("2a35", f.toByteArray());
    }
}
