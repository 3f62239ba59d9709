// Stand-in for the Hoin Bluetooth printer SDK
package com.hoin.btsdk;

public class BluetoothService {
}
