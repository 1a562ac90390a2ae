package com.gartaro.xhl;

import com.gartaro.xhl.declaration.NativeDongleInterface;

/**
 * Manage the dongle informations.
 */  
public class XHL_DongleInterface extends XHL_Interface
{
    /**
     * ProductCode enumeration.
     */
    public enum XHL_ProductCode 
    { 
        /**
         * None.
         */
        XHL_PC_None(0),
        
        /**
         * Stick GU2.
         */
        XHL_PC_STICK_GU2(1),
        
        /**
         * Sl Esa U6.
         */
        XHL_PC_SLESA_U6(2),
        
        /**
         * Sl Esa U5.
         */
        XHL_PC_SLESA_U5(3),
        
        /**
         * Stick KU1.
         */
        XHL_PC_STICK_KU1(4),
        
        /**
         * Suite2Ec.
         */
        XHL_PC_SUITE2_EC(5),
        
        /**
         * Sl Esa U8.
         */
        XHL_PC_SLESA_U8(6),
        
        /**
         * Suite BC.
         */
        XHL_PC_SUITE2_BC(7),
        
        /**
         * Siudi 8C.
         */
        XHL_PC_SIUDI_8C(8),
        
        /**
         * Sl Esa U7.
         */
        XHL_PC_SLESA_U7(9),
        
        /**
         * Sl Esa IP1.
         */
        XHL_PC_SLESA_IP1(10),
        
        /**
         * Suite FC.
         */
        XHL_PC_SUITE2_FC(11),
        
        /**
         * Siudi 6C.
         */
        XHL_PC_SIUDI_6C(12),
        
        /**
         * Suite FCP.
         */
        XHL_PC_SUITE2_FCP(13),
        
        /**
         * Sl Mev.
         */
        XHL_PC_SLMEV(14),
        
        /**
         * LD Nano.
         */
        XHL_PC_LDNANO(15),
        
        /**
         * LD Live.
         */
        XHL_PC_LDLIVE(16),
        
        /**
         * LD Ulti.
         */
        XHL_PC_LDULTI(17),
        
        /**
         * DVC3 512.
         */
        XHL_PC_DVC3_512(18),
        
        /**
         * DVC3 GZM.
         */
        XHL_PC_DVC3_GZM(19),
        
        /**
         * DVC3 128.
         */
        XHL_PC_DVC3_128(20),
        
        /**
         * DVC3 Gold.
         */
        XHL_PC_DVC3_GOLD(21),
        
        /**
         * School Demo.
         */
        XHL_PC_SCHOOL_DEMO(22),
        
        /**
         * Mydmx 2.
         */
        XHL_PC_MyDmx2(23),
        
        /**
         * Stick KE1.
         */
        XHL_PC_STICK_KE1(24),
        
        /**
         * Stick DE3.
         */
        XHL_PC_STICK_DE3(25),
        
        /**
         * Stick GA2.
         */
        XHL_PC_STICK_GA2(26),
        
        /**
         * Production.
         */
        XHL_PC_PRODUCTION(27),
        
        /**
         * Sl Esa U9.
         */
        XHL_PC_SLESA_U9(28),
        
        /**
         * Sl Esa Ue7.
         */
        XHL_PC_SLESA_UE7(29),
        
        /**
         * Siudi 5c.
         */
        XHL_PC_SIUDI_5C(30),
        
        /**
         * Sl1024ec.
         */
        XHL_PC_SL1024EC(31),
        
        /**
         * Sl2048fc.
         */
        XHL_PC_SL2048FC(32),
        
        /**
         * Sl2048fcp.
         */
        XHL_PC_SL2048FCP(33),
        
        /**
         * Dxpack 1.
         */
        XHL_PC_DXPACK1(34),
        
        /**
         * Dxpack 2.
         */
        XHL_PC_DXPACK2(35),
        
        /**
         * Dvc 2 128m.
         */
        XHL_PC_DVC2_128M(36),
        
        /**
         * Dvc 2 ECO.
         */
        XHL_PC_DVC2_ECO(37),
        
        /**
         * Dvc 2 512.
         */
        XHL_PC_DVC2_512(38),
        
        /**
         * Dvc2 128.
         */
        XHL_PC_DVC2_128(39),
        
        /**
         * Dvc 2 Gold.
         */
        XHL_PC_DVC2_GOLD(40),
        
        /**
         * Dvc 2 PRO.
         */
        XHL_PC_DVC2_PRO(41),
        
        /**
         * Dvc 2 GZM.
         */
        XHL_PC_DVC2_GZM(42),
        
        /**
         * Sl2048ec.
         */
        XHL_PC_SL2048EC(43),
        
        /**
         * sl512BC.
         */
        XHL_PC_SL512BC(44),
        
        /**
         * DVC100.
         */
        XHL_PC_DVC100(45),
        
        /**
         * Sushi DS.
         */
        XHL_PC_SUSHI_DS(46),
        
        /**
         * Sushi 256.
         */
        XHL_PC_SUSHI_256(47);
        
        /**
         * Integer code exchanged with native code. getProductCode() matches on this value, not the
         * ordinal, so each constant must keep its number even if the constants are reordered. The
         * codes currently run from 0 to 47 without gaps.
         */
        private final int value; 

        /**
         * Constructor.
         * @param v Value
         */
        XHL_ProductCode(int v)
        {
            value = v;
        }
        /**
         * Get the value.
         * @return The product code int value.
         */
        public int getValue()
        { 
            return value; 
        }
    } 
    
    /**
     * Constructor.
     * @param jpointer cpp pointer.
     */
    public XHL_DongleInterface(long jpointer)
    {
        // Every native call in this class passes the inherited jinterface handle.
        super(jpointer);
    }
    
    /**
     * The Nap Code recall the licences registered on the dongle.
     * @return The Nap Code
     */
    public int getNapCode()
    {
        // Narrowed to int from the native Nap Code.
        return (int) NativeDongleInterface.jgetNapCode(jinterface);
    }
    
    /**
     * Check if the product code bug is present.
     * @return true if device has NAP code bug
     */
    public boolean napDmxBug()
    {
        // Returns the native flag as is, with no interpretation here.
        return NativeDongleInterface.jnapDmxBug(jinterface);
    }
    
    /**
     * Check if the music 1 bug is present.
     * @return true if device has NAP code bug
     */
    public boolean napShowBug1()
    {
        return NativeDongleInterface.jnapShowBug1(jinterface);
    }
    
    /**
     * Check if the music 2 bug is present.
     * @return true if device has NAP code bug
     */
    public boolean napShowBug2()
    {
        return NativeDongleInterface.jnapShowBug2(jinterface);
    }
    
    /**
     * Test if the product code label to the device.
     * @return true if product code is present to the device.
     */
    public boolean hasProductCode()
    {
        // Call this before getProductCode() to tell a missing code from a present one.
        return NativeDongleInterface.jhasProductCode(jinterface);
    }
    
    /**
     * The product code, defined in the enum XHL_ProductCode.
     * @return The product code of the device
     */
    public XHL_ProductCode getProductCode()
    {
        // The native code is read again on each comparison. Returns null when the device reports a
        // number with no constant, for example anything outside 0 to 47.
        for (int i = 0; i < XHL_ProductCode.values().length; i++)
        {
            if (XHL_ProductCode.values()[i].getValue() == NativeDongleInterface.jgetProductCode(jinterface))
                return XHL_ProductCode.values()[i];
        }
        
        return null;
    }
    
    /**
     * Get the product name.
     * @return The product name
     */
    public String getProductName()
    {
        // Returned as the native layer gives it. No mapping to XHL_ProductCode is done here.
        return NativeDongleInterface.jgetProductName(jinterface);
    }
    
    /**
     * Erase the product code of the device.
     * @return true if succeeds, false otherwise
     */
    public boolean eraseProductCode()
    {
        // Erases the product code on the device. No confirmation happens at this layer.
        return NativeDongleInterface.jeraseProductCode(jinterface);
    }
    
    /**
     * Destroy the firmware device.
     * The device must be connected to USB as simple device USB.
     * @return true if succeeds, false otherwise
     */
    public boolean destroyFirmware()
    {
        // Destroys the device firmware. The Javadoc requires a plain USB connection first.
        return NativeDongleInterface.jdestroyFirmware(jinterface);
    }
    
    /**
     * Add a flag to the Stick Nap Code.
     * @param flagNumber Flag's number
     */
    public void addFlagToNapCode(int flagNumber)
    {
        // flagNumber is not range-checked before it is passed on.
        NativeDongleInterface.jaddFlagToNapCode(jinterface, flagNumber);
    }
    
    /**
     * Get the hardware Nap Code.
     * @return The hardware Nap Code
     */
    public int getHwNapCode()
    {
        // Raw hardware value, narrowed to int and not decoded here.
        return (int) NativeDongleInterface.jgetHwNapCode(jinterface);
    }
    
    /**
     * Get the hardware product code.
     * @return The hardware product code
     */
    public int getHwProductCode()
    {
        // Raw int rather than an XHL_ProductCode. To map it, compare it with getValue() of each
        // constant.
        return (int) NativeDongleInterface.jgetHwProductCode(jinterface);
    }
    
    /**
     * Get the serial number of the dongle/stick.
     * @return The serial number
     */
    public int getSerialNumber()
    {
        // Narrowed to int. A serial beyond the int range would not come through correctly.
        return (int) NativeDongleInterface.jgetSerialNumber(jinterface);
    }
    
    /**
     * Get the firmware version of the dongle/stick
     * @return The firmware version of the dongle/stick
     */
    public short getUint8SoftwareVersion()
    {
        // A short holds every value from 0 to 255 without going negative, which a Java byte
        // cannot.
        return NativeDongleInterface.jgetUint8SoftwareVersion(jinterface);
    }

    /**
     * Get the number of max autorized Nodes stand alone for artnet.
     * @return The number of max autorized Nodes stand alone
     */
    public int getMaxArtNetAutorized()
    {
        // Returned without a cast.
        return NativeDongleInterface.jgetMaxArtNetAutorized(jinterface);
    }
}
