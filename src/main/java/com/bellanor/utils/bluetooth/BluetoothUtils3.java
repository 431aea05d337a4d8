/*
 * Bluetooth wrapper that offers no Bluetooth support: every query here reports false, and every
 * other call, init with its MediaManager included, returns without doing anything.
 */
package com.bellanor.utils.bluetooth;

import android.content.Context;

import com.bellanor.service.MediaManager;

public class BluetoothUtils3 extends BluetoothWrapper 
{
	
	@Override
	public boolean canBluetooth() 
	{
		return false; 
	}

	@Override
	public void init(Context context, MediaManager mediaManager) 
	{

	}

	@Override
	public void setBluetoothOn(boolean on) 
	{

	}

	@Override
	public boolean isBluetoothOn() 
	{
		return false;
	}

	@Override
	public void register() 
	{

	}

	@Override
	public void unregister() 
	{
	
	}

}
