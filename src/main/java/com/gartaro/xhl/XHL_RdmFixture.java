package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeRdmFixture;

import java.util.ArrayList;
import java.util.Set;

/**
 * This interface allow you to control direclty a RDM fixture.
 */
public class XHL_RdmFixture {

    /**
     * Handle to the native fixture object. Every method forwards it unchanged, and destroy() sets
     * it to 0.
     */
    protected long jrdmFixtureInterface;

    protected XHL_RdmFixture() {
        // The native layer supplies the handle. The constructor is protected, so instances come
        // from this package or from subclasses, not from client code.
        jrdmFixtureInterface = NativeRdmFixture.jrdmFixture();
    }

    /**
     * Get the foot print of the fixture.(number of channel using)
     * 
     * @return number of channel
     */
    public int getFootPrint() {
        return NativeRdmFixture.jgetFootPrint(jrdmFixtureInterface);
    }

    /**
     * Get the name of the manufacturer.
     * 
     * @return the name of the manufacturer.
     */
    public String getManufacturer() {
        return NativeRdmFixture.jgetManufacturer(jrdmFixtureInterface);
    }

    /**
     * Get the model description.
     * 
     * @return the model description.
     */
    public String getModelDescription() {
        return NativeRdmFixture.jgetModelDescription(jrdmFixtureInterface);
    }

    /**
     * Get the model id.
     * 
     * @return the model id.
     */
    public int getModelId() {
        return NativeRdmFixture.jgetModelId(jrdmFixtureInterface);
    }

    /**
     * Get the sensor at the given index.
     * 
     * @param sensorIndex
     *            the index of the sensor
     * @return the sensor object, or NULL if the sensor is not found.
     */
    public Sensor getSensor(int sensorIndex) {
        return NativeRdmFixture.jgetSensor(jrdmFixtureInterface, sensorIndex);
    }

    /**
     * Get the number of sensors.
     * 
     * @return the number of sensors.
     */
    public Short getSensorCount() {
        return NativeRdmFixture.jgetSensorCount(jrdmFixtureInterface);
    }

    /**
     * Get the start address.
     * 
     * @return start address.
     */
    public int getStartAddress() {
        return NativeRdmFixture.jgetStartAddress(jrdmFixtureInterface);
    }

    /**
     * Get all status message for this fixture.
     * 
     * @return status message for this fixture.
     */
    public ArrayList<StatusMessage> getStatusMessageList() {
        return NativeRdmFixture.jgetStatusMessageList(jrdmFixtureInterface);
    }

    /**
     * Get the supported parameter list.
     * 
     * @return the supported parameter list.
     */
    public Set<XHL_RdmConstant.RdmPid> getSupportedParamList() {
        return NativeRdmFixture.jgetSupportedParamList(jrdmFixtureInterface);
    }

    /**
     * Check if the parameter is supported for this RDM fixture.
     * 
     * @param param
     *            the id parameter you want to controle
     * @return true, if the RDM fixture support this parameter
     */
    public boolean isParamSupported(XHL_RdmConstant.RdmPid param) {
        // The enum constant itself is passed, not getValue(). Because several RdmPid constants
        // share a code, this keeps them distinct.
        return NativeRdmFixture.jisParamSupported(jrdmFixtureInterface, param);
    }

    /**
     * This method set the identify state of the fixture (for example, the head
     * used for the RDMN15 fixture make some movements)
     * 
     * @param state
     *            the state you want to set (on or off)
     * @return <b>true</b>, if the identify state was set successfully
     */
    public boolean setIdentifyState(boolean state) {
        // Sends the requested state to the native layer. The boolean reports whether that call
        // succeeded, not the fixture's current identify state.
        return NativeRdmFixture.jsetIdentifyState(jrdmFixtureInterface, state);
    }

    /**
     * Set the label for this fixture
     * 
     * @param label
     *            the new label.
     * @return <b>true</b>, if the method succeed,
     */
    public boolean setLabel(String label) {
        return NativeRdmFixture.jsetLabel(jrdmFixtureInterface, label);
    }

    /**
     * Set new start address for this fixture.
     * 
     * @param startAddress
     *            the new start address
     * @return <b>true</b> if the method succeed
     */
    public boolean setStartAdress(int startAddress) {
        return NativeRdmFixture.jsetStartAddress(jrdmFixtureInterface, startAddress);
    }

    /**
     * Update all sensor definition.
     */
    public void updateSensorsDef() {
        // Refreshes definitions only. Call updateSensorsVal() separately for current readings.
        NativeRdmFixture.jupdateSensorsDef(jrdmFixtureInterface);
    }

    /**
     * Update all sensors current value.
     */
    public void updateSensorsVal() {
        NativeRdmFixture.jupdateSensorsVal(jrdmFixtureInterface);
    }

    /**
     * Destroy the object do not call it yourself !
     */
    protected void destroy() {
        // Only the Java handle is cleared here. Any later call on this object passes 0 to the
        // native layer.
        jrdmFixtureInterface = 0;
    }
}
