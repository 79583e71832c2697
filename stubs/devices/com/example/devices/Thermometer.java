/*
 * Stand-in for the thermometer (Bluetooth SIG Health Thermometer profile, service 1809). A reading
 * is indicated as Temperature Measurement (2A1C): flags (0: Celsius, no time stamp or type), then
 * the temperature as a FLOAT: 32 bits, little-endian, an 8-bit signed exponent over a 24-bit
 * signed mantissa, the value being mantissa * 10^exponent; this one sends tenths of a degree.
 */
package com.example.devices;

public class Thermometer extends GattPeripheral {
    public Thermometer() {
        super("02:00:00:00:00:08", "Thermo");
        service("1809").characteristic("2a1c", INDICATE);
    }

    public void measure(double celsius) {
        int mantissa = (int) Math.round(celsius * 10);
        notify("2a1c", new byte[] {0, (byte) mantissa, (byte) (mantissa >> 8), (byte) (mantissa >> 16), -1});
    }
}
