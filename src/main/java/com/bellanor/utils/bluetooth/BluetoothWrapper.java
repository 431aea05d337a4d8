/*
 * Abstract Bluetooth contract: check support, init with a Context and the MediaManager, turn on or
 * off, read the state, register and unregister.
 */
package com.bellanor.utils.bluetooth;

import android.content.Context;

import com.bellanor.service.MediaManager;

public abstract class BluetoothWrapper {

	public abstract boolean canBluetooth();

	public abstract void init(Context context, MediaManager mediaManager);

	public abstract void setBluetoothOn(boolean on);

	public abstract boolean isBluetoothOn();

	public abstract void register();

	public abstract void unregister();
}
