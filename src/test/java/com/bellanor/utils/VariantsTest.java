/*
 * Checks that the Accessibility3 and BluetoothUtils3 variants, initialised with null arguments,
 * report accessibility and Bluetooth as off, even after a request to switch Bluetooth on.
 */
package com.bellanor.utils;

import static org.junit.Assert.assertFalse;

import com.bellanor.utils.accessibility.Accessibility3;
import com.bellanor.utils.accessibility.AccessibilityWrapper;
import com.bellanor.utils.bluetooth.BluetoothUtils3;
import com.bellanor.utils.bluetooth.BluetoothWrapper;

import org.junit.Test;

public class VariantsTest {

	@Test
	public void variantsWithoutAccessibilityOrBluetoothReportThemOff() {
		AccessibilityWrapper accessibility = new Accessibility3();
		accessibility.init(null);
		assertFalse(accessibility.isEnabled());

		BluetoothWrapper bluetooth = new BluetoothUtils3();
		bluetooth.init(null, null);
		bluetooth.setBluetoothOn(true);
		assertFalse(bluetooth.canBluetooth());
		assertFalse(bluetooth.isBluetoothOn());
	}
}
