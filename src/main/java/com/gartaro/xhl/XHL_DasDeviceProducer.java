/*
 * Wraps a native producer handle and forwards each device production step to
 * NativeDasDeviceProducer, passing that handle as the first argument. Instances come from
 * getProducerForDevice, whose private constructor registers this object with the native side and
 * keeps the returned listener handle for later removal. Progress and user-action reports are
 * fanned out to a list of CallBackOnProductionProgress objects. That list is guarded by its own
 * monitor, so delivery and the threaded add and remove calls never interleave. Static helpers
 * convert product codes and report a version number without needing a handle.
 */
package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDasDeviceProducer;

import java.util.ArrayList;

public class XHL_DasDeviceProducer {
	/**
	 * Native handle of the producer; zero means none, which getProducedDeviceTypeId treats as
	 * absent and destroy restores.
	 */
	private long jdasDeviceProducer = 0;
	/**
	 * Handle returned when this object was registered for progress callbacks, needed to unregister
	 * it.
	 */
	private long jlistener = 0;

	private ArrayList<CallBackOnProductionProgress> listeners;

	private XHL_DasDeviceProducer(long jAlreadyExisting) {
		jdasDeviceProducer = jAlreadyExisting;
		jlistener = NativeDasDeviceProducer.jaddCallBackOnProgress(jdasDeviceProducer, this);
		listeners = new ArrayList<CallBackOnProductionProgress>();
	}

	public static int XHLProductCodeToProductionCode(XHL_DongleInterface.XHL_ProductCode aXHLProductCode) {
		int result = (int) NativeDasDeviceProducer.jXHLProductCodeToProductionCode(aXHLProductCode.getValue());
		return result;
	}

	/**
	 * Unregisters with the stored listener handle and only then zeroes both handles, because
	 * removal needs the handle values before they are cleared.
	 */
	private void destroy() {
		NativeDasDeviceProducer.jremoveCallBackOnProgress(jdasDeviceProducer, jlistener);
		jlistener = 0;
		jdasDeviceProducer = 0;
	}

	public static XHL_DasDeviceProducer getProducerForDevice(XHL_Device.XHL_DeviceTypeId aDeviceTypeId) {

		XHL_DasDeviceProducer newProducer = new XHL_DasDeviceProducer(
				NativeDasDeviceProducer.jgetProducerForDevice(aDeviceTypeId.getValue()));

		return newProducer;
	}

	public static int getVersionNumber() {
		int MajMinCorrection = (int) NativeDasDeviceProducer.jgetVersionNumber();
		return MajMinCorrection;
	}

	private void onAskUserAction(String info) {
		System.out.println("onAskUserAction");
		// Iterates under the list's monitor so a concurrent add or remove thread cannot modify the
		// list mid-loop.
		synchronized (listeners) {
			for (CallBackOnProductionProgress i : listeners) {
				i.onAskUserAction(info);
			}
		}
	}

	private void onProducerProgress(int current, int total, String info) {
		synchronized (listeners) {
			for (CallBackOnProductionProgress i : listeners) {
				i.onProducerProgress(current, total, info);
			}
		}

	}

	public void addCallBackOnProgress(final CallBackOnProductionProgress aCallBack) {

		// The add runs on a new thread, so the listener may not yet be in the list when this
		// method returns and can miss reports sent just after.
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (listeners) {
					listeners.add(aCallBack);
				}
			}
		}).start();

	}

	public long getFirmwareDate() {
		return NativeDasDeviceProducer.jgetFirmwareDate(jdasDeviceProducer);
	}

	public int getFirmwareVersion() {
		return NativeDasDeviceProducer.jgetFirmwareVersion(jdasDeviceProducer);
	}

	public long getMaxSerialNumber() {
		return NativeDasDeviceProducer.jgetMaxSerialNumber(jdasDeviceProducer);
	}

	public long getMinSerialNumber() {
		return NativeDasDeviceProducer.jgetMinSerialNumber(jdasDeviceProducer);
	}

	public XHL_Device.XHL_DeviceTypeId getProducedDeviceTypeId() {

		if (0 == jdasDeviceProducer) {
			return null;
		}

		// Calls the native lookup once per enum value and returns the first constant whose value
		// matches; if none matches the result is null, as it is for a zero handle.
		for (int i = 0; i < XHL_Device.XHL_DeviceTypeId.values().length; i++) {
			if (XHL_Device.XHL_DeviceTypeId.values()[i]
					.getValue() == (NativeDasDeviceProducer.jgetProducedDeviceTypeId(jdasDeviceProducer))) {
				return XHL_Device.XHL_DeviceTypeId.values()[i];
			}
		}
		return null;
	}

	public String getProducedDeviceUID(long aSerialNumer) {
		String productedDeviceUID = NativeDasDeviceProducer.jgetProducedDeviceUID(jdasDeviceProducer, aSerialNumer);
		return productedDeviceUID;
	}

	public boolean isSerialNumberValide(long aSerialNumer) {
		return NativeDasDeviceProducer.jisSerialNumberValide(jdasDeviceProducer, aSerialNumer);
	}

	public boolean openDevice(XHL_Device aDeviceToOpen) {
		return NativeDasDeviceProducer.jopenDevice(jdasDeviceProducer, aDeviceToOpen.getCppPtr());
	}

	public XHL_Device openProducedDevice(float aProtocolVersion) {
		// Wraps whatever handle the native call returns in a new XHL_Device without checking it.
		return new XHL_Device(NativeDasDeviceProducer.jopenProducedDevice(jdasDeviceProducer, aProtocolVersion));
	}

	public boolean postProductionAction(XHL_Device aDeviceToWorkOn) {
		return NativeDasDeviceProducer.jpostProductionAction(jdasDeviceProducer, aDeviceToWorkOn.getCppPtr());
	}

	public boolean postProductionWriteShow(XHL_Device aDeviceToWorkOn) {
		return NativeDasDeviceProducer.jpostProductionWriteShow(jdasDeviceProducer, aDeviceToWorkOn.getCppPtr());
	}

	public void removeCallBackOnProgress(final CallBackOnProductionProgress aCallBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (listeners) {
					listeners.remove(aCallBack);
				}
			}
		}).start();

	}

	public void setLogin(String aLogin) {
		NativeDasDeviceProducer.jsetLogin(jdasDeviceProducer, aLogin);
	}

	public void setPassword(String aPassword) {
		NativeDasDeviceProducer.jsetPassword(jdasDeviceProducer, aPassword);
	}

	public boolean testDevice(XHL_Device aDeviceToTest) {
		return NativeDasDeviceProducer.jtestDevice(jdasDeviceProducer, aDeviceToTest.getCppPtr());
	}

	public boolean writeFirmwareProduction(XHL_Device aDeviceToWorkOn, String aFirmwarePathName) {
		return NativeDasDeviceProducer.jwriteFirmwareProduction(jdasDeviceProducer, aDeviceToWorkOn.getCppPtr(),
				aFirmwarePathName);
	}

}
