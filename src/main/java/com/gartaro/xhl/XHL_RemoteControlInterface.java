package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeRemoteControlInterface;

import java.util.ArrayList;

/**
 * The remote control interface allow you to directly control a video/scene
 * iBox. <br>
 * It allows to trigger scene and send "press button" events.
 */
public class XHL_RemoteControlInterface extends XHL_Interface {

    public XHL_RemoteControlInterface(long jinterface) {
        super(jinterface);
        // Registers this object with the native side so the private on... callbacks below receive
        // events. The returned handle is kept so that finalize() can unregister it.
        this.jlistener = NativeRemoteControlInterface.jaddListener(jinterface, this);
        this.listeners = new ArrayList<StateListener>();
    }

    /**
     * State listener get triggered when there is an event (button pressed,
     * button released...).
     */
    private ArrayList<StateListener> listeners;
    /**
     * Listener native interface.
     */
    private long jlistener = 0;

    // Callback from c++
    private void onConnexionClosed(int code) {
        // The native side calls these private methods by name and parameter types. Renaming them
        // or changing their signatures stops event delivery. Listeners must not add or remove
        // listeners from inside a callback, because the ArrayList iterator would throw
        // ConcurrentModificationException.
        for (StateListener listener : listeners) {
            listener.onConnexionClosed(code);
        }
    }

    /**
     * Two overloads carry int and String property values. The native side picks one by signature,
     * so both must keep their parameter types.
     */
    private void onPropertyChange(String propertyName, int value) {
        for (StateListener listener : listeners) {
            listener.onPropertyChange(propertyName, value);
        }
    }

    private void onPropertyChange(String propertyName, String value) {
        for (StateListener listener : listeners) {
            listener.onPropertyChange(propertyName, value);
        }
    }

    /**
     * This enum is the different type of trigger scene for remote control
     */
    public enum SceneState {

        /** The scene off. */
        eSceneOff(0), /** The scene on. */
        /**
         * Scene codes start at 0 and follow declaration order, so eBlackOutOn is 9. The value is
         * still read through getValue() when sent.
         */
        eSceneOn(1), /** The scene pause off. */
        eScenePauseOff(2), /** The scene pause on. */
        eScenePauseOn(3), /** The scene reset. */
        eSceneReset(4), /** The scene dimmer set. */
        eSceneDimmerSet(5), /** The scene speed set. */
        eSceneSpeedSet(6), /** The scene color set. */
        eSceneColorSet(7), /** The black out off. */
        eBlackOutOff(8), /** The black out on. */
        eBlackOutOn(9);

        private final int value;

        private SceneState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    /**
     * This enum is the different type of event sent
     */
    public enum EventType {

        /** The evsingle click. */
        evSingleClick(1), /** The evtouched. */
        /**
         * Event codes start at 1, not 0: evSingleClick is 1 and evNoEvent is 9. Here value is
         * ordinal() + 1, so send getValue(), never ordinal().
         */
        evTouched(2), /** The evreleased. */
        evReleased(3), /** The evdouble CLick. */
        evDoubleCLick(4), /** The evlong touch. */
        evLongTouch(5), /** The evultra long. */
        evUltraLong(6), /** The evsemi touch. */
        evSemiTouch(7), /** The evmove. */
        evMove(8), /** The evno event. */
        evNoEvent(9);

        private final int value;

        private EventType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    /**
     * Adds the listener of the remote control.
     * 
     * @param listener
     *            the listener you want to add.
     */
    public void addListener(StateListener listener) {
        // Duplicates are not checked. A listener added twice is called twice per event, and each
        // removeListener call removes only one occurrence.
        listeners.add(listener);
    }

    /**
     * Emit all status value.
     */
    public void emitAllStatusValues() {
        NativeRemoteControlInterface.jemitAllStatusValues(this.jinterface);
    }

    @Override
    public void finalize() {
        // Runs only when the garbage collector finalizes this object. Until then the native
        // listener stays registered and keeps delivering events.
        NativeRemoteControlInterface.jremoveListener(this.jinterface, this.jlistener);
        jlistener = 0;
    }

    /**
     * Checks if is remote control started.
     * 
     * @return true, if the remote control is started. False otherwise (if the
     *         remote is not connected or there is a timeout).
     */
    public boolean isRemoteControlStarted() {
        return NativeRemoteControlInterface.jisRemoteControlStarted(this.jinterface);
    }

    /**
     * Read a file from the remote player
     * 
     * @param fullPath
     *            path of the file (take from "MsgFileName" property)
     * @param buffer
     *            byte array which will be fill with file data
     * @return true, if the method succeed
     */
    public boolean readRemoteFile(String fullPath, XHL_ByteArray buffer) {
        // buffer must not be null, since its native pointer is handed over for the native side to
        // fill with the file's bytes.
        return NativeRemoteControlInterface.jreadRemoteFile(this.jinterface, fullPath, buffer.getCppPtr());
    }

    /**
     * Removes the listener.
     * 
     * @param listener
     *            the listener you want to remote.
     */
    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Send an event to the remote player.
     * 
     * @param eventValue
     *            the event value (south button...)
     * @param eventType
     *            the event type (touched, released, double click...)
     * @return true, if the method succeed
     */
    public boolean sendEvent(String eventValue, EventType eventType) {
        // A press time of 0 is sent whenever none is given. The parameter's own comment says only
        // evLongTouch uses the time.
        return sendEvent(eventValue, eventType, (short) 0);
    }

    /**
     * Send an event to the remote player.
     * 
     * @param eventValue
     *            the event value (south button...)
     * @param eventType
     *            the event type (touched, released, double click...)
     * @param longPressTime
     *            optionnal, used when type is evLongTouch to define time of
     *            pressing (in milli seconds).
     * @return true, if the method succeed
     */
    public boolean sendEvent(String eventValue, EventType eventType, short longPressTime) {
        // The enum's code is sent, for example 5 for evLongTouch.
        return NativeRemoteControlInterface.jsendEvent(this.jinterface, eventValue, eventType.getValue(),
                longPressTime);
    }

    /**
     * Start remote controling.
     * 
     * @return true, if the method succeed
     */
    public boolean startRemoteControling() {
        return NativeRemoteControlInterface.jstartRemoteControling(this.jinterface);
    }

    /**
     * Stop remote controling.
     */
    public void stopRemoteControling() {
        NativeRemoteControlInterface.jstopRemoteControling(this.jinterface, 0);
    }

    /**
     * Trigger a scene.
     * 
     * @param eventType
     *            the event type
     * @param loop
     *            override number of loop
     * @param value
     * @param sceneOfFirstVideoCard
     *            override scene number of first videocard
     * @param sceneOfSecondVideoCard
     *            override scene number of second videocard
     * @return true, if the method succeed
     */
    public boolean trigerScene(SceneState eventType, int loop, int value, int sceneOfFirstVideoCard,
            int sceneOfSecondVideoCard) {
        // The scene state is sent as its code, for example 9 for eBlackOutOn. loop, value and both
        // scene numbers are passed through unchanged.
        return NativeRemoteControlInterface.jtrigerScene(this.jinterface, eventType.getValue(), loop, value,
                sceneOfFirstVideoCard, sceneOfSecondVideoCard);
    }
}
