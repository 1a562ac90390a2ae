/*
 * A software profile that supports only the BT_DasUsb bus type. It supplies no Android Context or
 * UsbManager, and both NapTest checks return false. It enumerates wrong-Nap devices and closes all
 * devices, and XHL deletes the profile itself.
 */
package com.gartaro.xhl;

import android.content.Context;
import android.hardware.usb.UsbManager;

public class XHL_ProducerSoftwareProfile extends XHL_SoftwareProfile {
	@Override
	protected boolean updateDeviceListOnManualChange(XHL_Bus.BusType busType) {
		return false;
	}
	
	@Override
	protected boolean getBusSupport(XHL_Bus.BusType bt) {
		// Starts as false, so every bus type other than BT_DasUsb reports no support through the
		// default branch.
		boolean support = false;
		switch(bt) {
		case BT_DasUsb:
			support = true;
			break;
		default:
			support = false;
		}
		return support;
	}

	@Override
	public boolean shouldPerformLocaldatabaseNapTest() {
		return false;
	}

	@Override
	public boolean shouldPerformServerDataBaseNapTest() {
		return false;
	}

	@Override
	protected Context getContext() {
		// Both Android service getters return null, so callers in the base class get no Context or
		// UsbManager from this profile.
		return null;
	}

	@Override
	protected UsbManager getUsbManager() {
		return null;
	}
	
	@Override
	public boolean enumerateWrongNapDevice() {
		return true;
	}

	@Override
	public boolean canPartialOpenWrongDongleDevice() {
		return true;
	}

	@Override
	public boolean enumerateCloseAllDevices() {
		return true;
	}
	
	@Override
	public boolean enumerateUsedDevice()
	{
		return false;
	}

	@Override
	public boolean shouldBeDeletedByXHL() {
		return true;
	}
}
