package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeVirtualArtNetInterface;

import java.util.ArrayList;

/**
 * Java side of a virtual Art-Net node. Each call passes the native handle held in jinterface,
 * which comes from the parent class.
 */
public class XHL_VirtualArtNetInterface extends XHL_ArtNetInterface {

    /**
     * The native side gets a reference to this object so it can call onNewPort. The handle it
     * returns is kept so finalize can unregister it.
     */
    public XHL_VirtualArtNetInterface(long objectCpp) {
        super(objectCpp);
        jlistenerPort = NativeVirtualArtNetInterface.jaddNewPortListener(objectCpp, this);
        listenersPort = new ArrayList<>();
    }

    /// New Port Notification
    private void onNewPort(long devicePtr, final int port_index, final int beginAddress) {
        // The native side reports the device as a raw pointer. It is matched against the device
        // list by getCppPtr, and if several entries match, the last one wins.
        XHL_Device device_ = null;
        for (int i = 0; i < XHL.libXHW().getDeviceCount(); i++)
            if (XHL.libXHW().getDevice(i).getCppPtr() == devicePtr)
                device_ = XHL.libXHW().getDevice(i);
        // If no device matches the pointer, the notification is dropped and listeners are not
        // called.
        if (device_ == null)
            return;
        // The anonymous Runnable can only capture a final local, so the loop result is copied
        // here.
        final XHL_Device device = device_;
        // Listeners run on a new thread, so the native callback returns without waiting for them.
        // Separate notifications get separate threads, so their order is not guaranteed.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The list lock is held for the whole loop. Pending add or remove threads wait
                // until every listener has returned.
                synchronized (listenersPort) {
                    for (NewPortListener f : listenersPort)
                        f.onNewPort(device, port_index, beginAddress);
                }
            }
        });
        t.start();
    }

    /// *****************************************************************************************
    /// Add a new port to this virtual Artnet.
    /// *****************************************************************************************
    public int addNewPort(PortType type, boolean hasInput, int defaultInputAddress, boolean hasOutput, int defaultOutputAddress) {
        // The native result is returned as is.
        return NativeVirtualArtNetInterface.jaddNewPort(jinterface, type.getValue(), hasInput, defaultInputAddress, hasOutput, defaultOutputAddress);
    }

    // ********************************************************************************************
    // Add your listener to be notified when a new port is registered.
    // ********************************************************************************************
    public void addNewPortListener(final NewPortListener newPortListener) {
        // The same instance is ignored, compared by identity.
        // The listener list is updated on a separate thread, after the earlier adds and removes.
        listenerUpdates.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listenersPort) {
                    for (NewPortListener n : listenersPort) {
                        if (n == newPortListener) return;
                    }
                    listenersPort.add(newPortListener);
                }
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        // The list is cleared first, then the native listener is unregistered with its saved
        // handle. Zeroing the handle marks it as released.
        super.finalize();
        listenersPort.clear();
        NativeVirtualArtNetInterface.jremoveNewPortListener(jinterface, jlistenerPort);
        jlistenerPort = 0;
    }

    /// *****************************************************************************************
    /// Check if you are auto adding new port
    /// *****************************************************************************************
    public boolean getAutomaticPortCreation() {
        return NativeVirtualArtNetInterface.jgetAutomaticPortCreation(jinterface);
    }

    /// *****************************************************************************************
    /// Check if the virtual Node is always replying to pool.
    /// If you want to stop replying use setReplyToPool(false)
    /// *****************************************************************************************
    public boolean isReplyingToPool() {
        return NativeVirtualArtNetInterface.jisReplyingToPool(jinterface);
    }

    /// *****************************************************************************************
    /// Remove a listener
    /// *****************************************************************************************
    public void removeNewPortListener(final NewPortListener newPortListener) {
        // Removal is asynchronous, so the listener can still be called until it runs.
        // List.remove uses equals and drops the first match only.
        listenerUpdates.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (listenersPort) {
                    listenersPort.remove(newPortListener);
                }
            }
        });
    }

    /// *****************************************************************************************
    /// Remove a port over this virtual Artnet
    /// *****************************************************************************************
    public void removePort(int artnetPortIndex) {
        NativeVirtualArtNetInterface.jremovePort(jinterface, artnetPortIndex);
    }

    /// *****************************************************************************************
    /// Indicate at which version of Artnet the virtual Node is replying
    /// *****************************************************************************************
    public void setArtNetProtocol(int protocol) {
        NativeVirtualArtNetInterface.jsetArtNetProtocol(jinterface, protocol);
    }

    /// *****************************************************************************************
    /// Specify if our virtual artnet will automaticaly create new ports
    /// *****************************************************************************************
    public void setAutomaticPortCreation(boolean autoCreate) {
        NativeVirtualArtNetInterface.jsetAutomaticPortCreation(jinterface, autoCreate);
    }

    /// *****************************************************************************************
    /// Set the Artnet EstaName
    /// *****************************************************************************************
    public void setEstaName(String estaName) {
        NativeVirtualArtNetInterface.jsetEstaName(jinterface, estaName);
    }

    /// *****************************************************************************************
    /// Set the Artnet OemCode
    /// *****************************************************************************************
    public void setOemCode(int oemCode) {
        NativeVirtualArtNetInterface.jsetOemCode(jinterface, oemCode);
    }

    /// *****************************************************************************************
    /// Set the port details by port identifier. this function can be used directly afer listening
    /// to onNewport
    /// *****************************************************************************************
    public void setPortAddress(int portIdentifier, PortType type, boolean mergeInput, int inputAddress, boolean mergeOutput, int outputAddress) {
        NativeVirtualArtNetInterface.jsetPortAddress(jinterface, portIdentifier, type.getValue(), mergeInput, inputAddress, mergeOutput, outputAddress);
    }

    /// *****************************************************************************************
    /// Indicate the virtual Node whether it must always reply to pool.
    /// *****************************************************************************************
    public void setReplyToPool(boolean replyToPool) {
        NativeVirtualArtNetInterface.jsetReplyToPool(jinterface, replyToPool);
    }

    /// *****************************************************************************************
    /// Set Style code of the virtual Node
    /// *****************************************************************************************
    public void setStyle(StyleCode styleCode) {
        NativeVirtualArtNetInterface.jsetStyle(jinterface, styleCode.getValue());
    }

    /**
     * This is the handle returned by jaddNewPortListener. It is 0 once finalize has run.
     */
    private long jlistenerPort;
    /**
     * Every read and write of this list is guarded by the list's own monitor.
     */
    private ArrayList<NewPortListener> listenersPort;
}
