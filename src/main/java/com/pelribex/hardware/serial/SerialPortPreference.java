/*
 * Stores serial line settings per device in one private SharedPreferences file, each under a key
 * made of the device name plus a setting suffix. Every setting except timeout is kept twice: as an
 * index into one of the public *_LIST arrays, whose text is what gets stored, and as a typed value
 * (int or enum). load() reads each key, writes the default back when the key is empty or missing,
 * and then derives both forms. Each setter updates both forms and writes at once, while save()
 * writes every index in one batch. The device name must be set before load or save, and timeout
 * lives only in memory.
 */
package com.pelribex.hardware.serial;

import android.content.Context;
import android.content.SharedPreferences;

public class SerialPortPreference
{
    private Context             mContext;
    private SharedPreferences   mPreference;
    /**
     * One file is shared by all devices; the key prefix keeps their settings apart.
     */
    private static final String SHARED_NAME       = "PELRIBEX.SERIAL";
    /**
     * Keys are the device name plus a suffix, e.g. device "ttyS0" stores its baud rate under
     * "ttyS0:BAUD_RATE".
     */
    private static final String SHARED_KEY_NAME_BAUD_RATE  = ":BAUD_RATE";
    private static final String SHARED_KEY_NAME_DATA_BITS  = ":DATA_BITS";
    private static final String SHARED_KEY_NAME_FLOW_CTRL  = ":FLOW_CTRL";
    private static final String SHARED_KEY_NAME_STOP_BITS  = ":STOP_BITS";
    private static final String SHARED_KEY_NAME_PARITY_BITS  = ":PARITY_BITS";
    /**
     * Stored text is looked up by position in these arrays, and the switches map positions to
     * enums, so reordering or inserting entries changes what saved values mean.
     */
    public static final String[] BAUD_RATE_LIST = {"2400","4800","9600","14400","19200","28800",
                                                   "38400","56000","57600","115200","230400","460800"};
    public static final String[] DATA_BIT_LIST  = {"5 bit", "6 bit", "7 bit", "8 bit"};
    public static final String[] PARITY_BIT_LIST  = {"None","Odd","Even","Mark","Space"};
    /**
     * The order is 1, 2, 1.5, so index 2 is OnePointFive in every stop-bit switch below.
     */
    public static final String[] STOP_BIT_LIST  = {"1 bit", "2 bit", "1.5 bit"};
    public static final String[] FLOW_CTRL_LIST  = {"None", "Software", "Hardware"};


    /**
     * This is the prefix of every key. After the one-argument constructor it is null until
     * setDevice, so string concatenation makes keys such as "null:BAUD_RATE".
     */
    private String  mDeviceName;
    private String  mWinName;

    private int mBaudrate;
    /**
     * The public index fields mirror the typed values. Writing one directly changes what save()
     * stores but not what the typed getter returns.
     */
    public int mBaudrateIdx;
    private SerialPortByteSize    mDataBits;
    public int mDataBitIdx;
    private SerialPortParity      mParity;
    public int mParityBitIdx;
    private SerialPortStopBits    mStopBits;
    public int mStopBitIdx;

    private SerialPortFlowControl mFlowControl;
    public int mFlowCtrlIdx;
    /**
     * Neither load nor save touches this, so it stays null until setTimeout is called.
     */
    private SerialPortTimeout     mTimeout;

    public SerialPortPreference(Context context) {
        this.mContext = context;
        this.mDeviceName = null;
        this.mWinName = null;
        this.mPreference = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }
    public SerialPortPreference(Context context, String device, String winName) {
        this.mContext = context;
        this.mDeviceName = device;
        this.mWinName = winName;
        this.mPreference = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Linear exact-match search. Unknown text returns 0, so "1200" maps to index 0 ("2400"). Null
     * input throws NullPointerException.
     */
    private int  getBaudrateIdx(String baudrate)
    {
        for (int i =0; i < BAUD_RATE_LIST.length; i++)
        {
            if (baudrate.equals(BAUD_RATE_LIST[i]))
                return i;
        }
        return 0;
    }
    /**
     * Matching is exact and case-sensitive, so "8 Bit" matches nothing and falls back to index 0,
     * "5 bit".
     */
    private int  getDataBitIdx(String dataBit)
    {
        for (int i =0; i < DATA_BIT_LIST.length; i++)
        {
            if (dataBit.equals(DATA_BIT_LIST[i]))
                return i;
        }
        return 0;
    }
    /**
     * Unmatched text falls back to index 0, "None".
     */
    private int  getParityBitIdx(String parityBit)
    {
        for (int i =0; i < PARITY_BIT_LIST.length; i++)
        {
            if (parityBit.equals(PARITY_BIT_LIST[i]))
                return i;
        }
        return 0;
    }
    /**
     * Unmatched text falls back to index 0, "1 bit".
     */
    private int  getStopBitIdx(String stopBits)
    {
        for (int i =0; i < STOP_BIT_LIST.length; i++)
        {
            if (stopBits.equals(STOP_BIT_LIST[i]))
                return i;
        }
        return 0;
    }
    /**
     * Unmatched text falls back to index 0, "None".
     */
    private int  getFlowCtrlIdx(String flowCtrl)
    {
        for (int i =0; i < FLOW_CTRL_LIST.length; i++) {
            if (flowCtrl.equals(FLOW_CTRL_LIST[i]))
                return i;
        }
        return 0;
    }

    /**
     * Clears every key in the shared file, including other devices' settings. apply() updates
     * memory at once and writes to disk in the background.
     */
    public void clear()
    {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * After this runs, each of the five settings has a matching index and typed value, and every
     * missing key has been given a default.
     */
    public void load()
    {
        // Baudrate
        mBaudrateIdx = 2;
        // An empty string counts as absent. The default index 2 is "9600", and it is written back
        // so the next load finds it.
        String baudrate = mPreference.getString(mDeviceName + SHARED_KEY_NAME_BAUD_RATE,"");
        if (baudrate.length() == 0) {
            baudrate = BAUD_RATE_LIST[mBaudrateIdx];
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putString(mDeviceName + SHARED_KEY_NAME_BAUD_RATE, baudrate);
            editor.apply();
        }
        else {
            // Stored text not in the list gives index 0, but mBaudrate below still parses the
            // stored text. Stored "1200" therefore gives index 0 ("2400") with mBaudrate 1200.
            mBaudrateIdx = getBaudrateIdx(baudrate);
        }
        // Integer.parseInt throws NumberFormatException if the stored text is not a decimal
        // integer.
        mBaudrate = Integer.parseInt(baudrate);

        // Data Bits
        mDataBitIdx = 3;
        String dataBit = mPreference.getString(mDeviceName + SHARED_KEY_NAME_DATA_BITS,"");
        // Default index 3 is "8 bit".
        if (dataBit.length() == 0) {
            dataBit = DATA_BIT_LIST[mDataBitIdx];
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putString(mDeviceName + SHARED_KEY_NAME_DATA_BITS, dataBit);
            editor.apply();
        }
        else {
            mDataBitIdx = getDataBitIdx(dataBit);
        }
        // Maps index 3 to EightBits down through 0 to FiveBits; default shares the EightBits
        // branch.
        switch(mDataBitIdx)
        {
            default:
            case 3:
                mDataBits = SerialPortByteSize.EightBits;
                break;
            case 2:
                mDataBits = SerialPortByteSize.SevenBits;
                break;
            case 1:
                mDataBits = SerialPortByteSize.SixBits;
                break;
            case 0:
                mDataBits = SerialPortByteSize.FiveBits;
                break;
        }

        // Parity Bits
        mParityBitIdx = 0;
        String parityBit = mPreference.getString(mDeviceName + SHARED_KEY_NAME_PARITY_BITS,"");
        // Default index 0 is "None".
        if (parityBit.length() == 0) {
            parityBit = PARITY_BIT_LIST[mParityBitIdx];
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putString(mDeviceName + SHARED_KEY_NAME_PARITY_BITS, parityBit);
            editor.apply();
        }
        else {
            mParityBitIdx = getParityBitIdx(parityBit);
        }
        // Maps positions 0 to 4 in PARITY_BIT_LIST to None, Odd, Even, Mark and Space.
        switch(mParityBitIdx)
        {
            default:
            case 0:
                mParity = SerialPortParity.None;
                break;
            case 1:
                mParity = SerialPortParity.Odd;
                break;
            case 2:
                mParity = SerialPortParity.Even;
                break;
            case 3:
                mParity = SerialPortParity.Mark;
                break;
            case 4:
                mParity = SerialPortParity.Space;
                break;
        }

        // Stop Bits
        mStopBitIdx = 0;
        String stopBit = mPreference.getString(mDeviceName + SHARED_KEY_NAME_STOP_BITS,"");
        // Default index 0 is "1 bit".
        if (stopBit.length() == 0) {
            stopBit = STOP_BIT_LIST[mStopBitIdx];
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putString(mDeviceName + SHARED_KEY_NAME_STOP_BITS, stopBit);
            editor.apply();
        }
        else {
            mStopBitIdx = getStopBitIdx(stopBit);
        }
        switch(mStopBitIdx)
        {
            default:
            case 0:
                mStopBits = SerialPortStopBits.One;
                break;
            case 1:
                mStopBits = SerialPortStopBits.Two;
                break;
            case 2:
                mStopBits = SerialPortStopBits.OnePointFive;
                break;
        }

        // Flow Control Bits
        mFlowCtrlIdx = 0;
        String flowCtrl = mPreference.getString(mDeviceName + SHARED_KEY_NAME_FLOW_CTRL,"");
        // Default index 0 is "None".
        if (flowCtrl.length() == 0) {
            flowCtrl = FLOW_CTRL_LIST[mFlowCtrlIdx];
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putString(mDeviceName + SHARED_KEY_NAME_FLOW_CTRL, flowCtrl);
            editor.apply();
        }
        else {
            mFlowCtrlIdx = getFlowCtrlIdx(flowCtrl);
        }
        switch(mFlowCtrlIdx)
        {
            default:
            case 0:
                mFlowControl = SerialPortFlowControl.None;
                break;
            case 1:
                mFlowControl = SerialPortFlowControl.Software;
                break;
            case 2:
                mFlowControl = SerialPortFlowControl.Hardware;
                break;
        }
    }

    /**
     * Writes all five settings from the index fields, not the typed values, as one batch. An index
     * outside its list's range throws ArrayIndexOutOfBoundsException before anything is applied.
     */
    public void save()
    {
        String name;
        String value;
        SharedPreferences.Editor editor = mPreference.edit();

        value = BAUD_RATE_LIST[mBaudrateIdx];
        name = mDeviceName + SHARED_KEY_NAME_BAUD_RATE;
        editor.putString(name, value);
        value = DATA_BIT_LIST[mDataBitIdx];
        name = mDeviceName + SHARED_KEY_NAME_DATA_BITS;
        editor.putString(name, value);
        value = STOP_BIT_LIST[mStopBitIdx];
        name = mDeviceName + SHARED_KEY_NAME_STOP_BITS;
        editor.putString(name, value);
        value = PARITY_BIT_LIST[mParityBitIdx];
        name = mDeviceName + SHARED_KEY_NAME_PARITY_BITS;
        editor.putString(name, value);
        value = FLOW_CTRL_LIST[mFlowCtrlIdx];
        name = mDeviceName + SHARED_KEY_NAME_FLOW_CTRL;
        editor.putString(name, value);

        editor.apply();
    }

    /**
     * Only the key prefix changes. The cached settings still belong to the previous device until
     * load() runs again.
     */
    public void setDevice(String deviceName)
    {
        mDeviceName = deviceName;
    }

    // Baudrate
    public int getBaudrate()
    {
        return mBaudrate;
    }
    /**
     * An unlisted rate is kept as given in memory but stored as index 0's text, e.g. 1200 stays
     * 1200 here but is persisted as "2400".
     */
    public void setBaudRate(int baudrate)
    {
        mBaudrate = baudrate;
        mBaudrateIdx = getBaudrateIdx(String.valueOf(baudrate));
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(mDeviceName + SHARED_KEY_NAME_BAUD_RATE, BAUD_RATE_LIST[mBaudrateIdx]);
        editor.apply();
    }

    // Data Bits
    public SerialPortByteSize getDataBit()
    {
        return mDataBits;
    }
    /**
     * Normalizes display text through the list lookup; unmatched text becomes index 0, and that
     * list text is written back at once.
     */
    public void setDataBit(String dataBit)
    {
        mDataBitIdx = getDataBitIdx(dataBit);
        switch(mDataBitIdx)
        {
            default:
            case 3:
                mDataBits = SerialPortByteSize.EightBits;
                break;
            case 2:
                mDataBits = SerialPortByteSize.SevenBits;
                break;
            case 1:
                mDataBits = SerialPortByteSize.SixBits;
                break;
            case 0:
                mDataBits = SerialPortByteSize.FiveBits;
                break;
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(mDeviceName + SHARED_KEY_NAME_DATA_BITS, DATA_BIT_LIST[mDataBitIdx]);
        editor.apply();
    }
    /**
     * Reverses the index-to-enum switch in load. Switching on a null enum throws
     * NullPointerException.
     */
    public void setDataBit(SerialPortByteSize dataBits)
    {
        mDataBits = dataBits;
        switch(mDataBits)
        {
            default:
            case EightBits:
                mDataBitIdx = 3;
                break;
            case SevenBits:
                mDataBitIdx = 2;
                break;
            case SixBits:
                mDataBitIdx = 1;
                break;
            case FiveBits:
                mDataBitIdx = 0;
                break;
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(mDeviceName + SHARED_KEY_NAME_DATA_BITS, DATA_BIT_LIST[mDataBitIdx]);
        editor.apply();
    }

    // Stop Bits
    public SerialPortStopBits getStopBit()
    {
        return mStopBits;
    }
    /**
     * Unmatched text becomes index 0, "1 bit", which is persisted immediately.
     */
    public void setStopBit(String stopBit)
    {
        mStopBitIdx = getStopBitIdx(stopBit);
        switch(mStopBitIdx)
        {
            default:
            case 0:
                mStopBits = SerialPortStopBits.One;
                break;
            case 1:
                mStopBits = SerialPortStopBits.Two;
                break;
            case 2:
                mStopBits = SerialPortStopBits.OnePointFive;
                break;
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(mDeviceName + SHARED_KEY_NAME_STOP_BITS, STOP_BIT_LIST[mStopBitIdx]);
        editor.apply();
    }
    /**
     * Maps the enum back to its STOP_BIT_LIST position, keeping the 1, 2, 1.5 order; null throws
     * NullPointerException at the switch.
     */
    public void setStopBit(SerialPortStopBits stopBits)
    {
        mStopBits = stopBits;
        switch(mStopBits)
        {
            default:
            case One:
                mStopBitIdx = 0;
                break;
            case Two:
                mStopBitIdx = 1;
                break;
            case OnePointFive:
                mStopBitIdx = 2;
                break;
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(mDeviceName + SHARED_KEY_NAME_STOP_BITS, STOP_BIT_LIST[mStopBitIdx]);
        editor.apply();
    }

    // Parity Bits
    public SerialPortParity getParityBit()
    {
        return mParity;
    }
    /**
     * Unmatched text becomes index 0, "None", which is persisted immediately.
     */
    public void setParityBit(String parityBit)
    {
        mParityBitIdx = getParityBitIdx(parityBit);
        switch(mParityBitIdx)
        {
            default:
            case 0:
                mParity = SerialPortParity.None;
                break;
            case 1:
                mParity = SerialPortParity.Odd;
                break;
            case 2:
                mParity = SerialPortParity.Even;
                break;
            case 3:
                mParity = SerialPortParity.Mark;
                break;
            case 4:
                mParity = SerialPortParity.Space;
                break;
        }

        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(mDeviceName + SHARED_KEY_NAME_PARITY_BITS, PARITY_BIT_LIST[mParityBitIdx]);
        editor.apply();
    }
    /**
     * Maps the enum back to its PARITY_BIT_LIST position; null throws NullPointerException at the
     * switch.
     */
    public void setParityBit(SerialPortParity parityBit)
    {
        mParity = parityBit;
        switch(mParity)
        {
            default:
            case None:
                mParityBitIdx = 0;
                break;
            case Odd:
                mParityBitIdx = 1;
                break;
            case Even:
                mParityBitIdx = 2;
                break;
            case Mark:
                mParityBitIdx = 3;
                break;
            case Space:
                mParityBitIdx = 4;
                break;
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(mDeviceName + SHARED_KEY_NAME_PARITY_BITS, PARITY_BIT_LIST[mParityBitIdx]);
        editor.apply();
    }

    // Flow Control Bits
    public SerialPortFlowControl getFlowControl()
    {
        return mFlowControl;
    }
    /**
     * Unmatched text becomes index 0, "None", which is persisted immediately.
     */
    public void setFlowControl(String flowControl)
    {
        mFlowCtrlIdx = getFlowCtrlIdx(flowControl);
        switch(mFlowCtrlIdx)
        {
            default:
            case 0:
                mFlowControl = SerialPortFlowControl.None;
                break;
            case 1:
                mFlowControl = SerialPortFlowControl.Software;
                break;
            case 2:
                mFlowControl = SerialPortFlowControl.Hardware;
                break;
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(mDeviceName + SHARED_KEY_NAME_FLOW_CTRL, FLOW_CTRL_LIST[mFlowCtrlIdx]);
        editor.apply();
    }
    /**
     * Maps the enum back to its FLOW_CTRL_LIST position; null throws NullPointerException at the
     * switch.
     */
    public void setFlowControl(SerialPortFlowControl flowControl)
    {
        mFlowControl = flowControl;
        switch(mFlowControl)
        {
            default:
            case None:
                mFlowCtrlIdx = 0;
                break;
            case Software:
                mFlowCtrlIdx = 1;
                break;
            case Hardware:
                mFlowCtrlIdx = 2;
                break;
        }
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(mDeviceName + SHARED_KEY_NAME_FLOW_CTRL, FLOW_CTRL_LIST[mFlowCtrlIdx]);
        editor.apply();
    }

    // Timeout
    public SerialPortTimeout getTimeout()
    {
        return mTimeout;
    }
    /**
     * Unlike the other setters, this one writes nothing to preferences.
     */
    public void setTimeout(SerialPortTimeout timeout)
    {
        mTimeout = timeout;
    }

}
