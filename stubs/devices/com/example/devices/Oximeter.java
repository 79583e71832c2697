/*
 * Stand-in for the pulse oximeter (Bluetooth SIG Pulse Oximeter profile, service 1822). Each
 * reading is notified as PLX Continuous Measurement (2A5F): flags (0: no optional fields), SpO2 in
 * % and pulse rate per minute, each an SFLOAT (see GattPeripheral.sfloat).
 */
package com.example.devices;

import java.io.ByteArrayOutputStream;

public class Oximeter extends GattPeripheral {
    public Oximeter() {
        super("02:00:00:00:00:06", "PLX");
        service("1822").characteristic("2a5f", NOTIFY);
    }

    public void measure(double spo2, double pulseRate) {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0);
        sfloat(f, spo2, 0);
        sfloat(f, pulseRate, 0);
        notify("2a5f", f.toByteArray());
    }
}
