package com.pelribex.printer;

/**
 * An immutable value object. Every field is set once in the constructor, and the class is final,
 * so a built instance never changes.
 */
public final class PrinterDevice {
    private static final boolean DEBUG                  = false;
    private static final String TAG = "PrinterManager";

    private final int mType;
    private final String mName;
    private final String mManufacturer;
    private final String mProductID;
    private final String mModelName;
    private final String mSimpleName;
    /**
     * This field is typed as Object so it can hold a Context or any caller-defined object. This
     * class only stores it and never reads it.
     */
    private final Object mContext;

    /**
     * Constructor
     * @param deviceType ({@link PrinterConstants#PRINTER_TYPE_BLUETOOTH}, {@link PrinterConstants#PRINTER_TYPE_USB},
     *      {@link PrinterConstants#PRINTER_TYPE_SERIAL}, or {@link PrinterConstants#PRINTER_TYPE_NETWORK})
     * @param name Device Name
     * @param manufacturer Device Manufacturer
     * @param pid Product ID
     * @param model Model Name
     * @param simpleName Simple Model Name
     * @param context Reference for Context
     */
    public PrinterDevice(
            int deviceType, String name, String manufacturer,
            String pid, String model, String simpleName, Object context)
    {
        // Null arguments are stored as given. Getters may therefore return null, and toString then
        // prints "null".
        mType = deviceType;
        mName = name;
        mManufacturer = manufacturer;
        mProductID = pid;
        mModelName = model;
        mSimpleName = simpleName;
        mContext = context;
    }

    /**
     * Get the device type
     * @return The device type
     */
    public int getDeviceType() {
        return mType;
    }

    /**
     * Get the device name
     * @return The device name
     */
    public String getDeviceName() {
        return mName;
    }

    /**
     * Get the manufacturer name
     * @return The manufacturer name
     */
    public String getManufacturer() {
        return mManufacturer;
    }

    /**
     * Get the product ID
     * @return The product ID
     */
    public String getProductID() {
        return mProductID;
    }

    /**
     * Get the model name
     */
    public String getModel() {
        return mModelName;
    }

    /**
     * Get the simple model name
     */
    public String getModelSimpleName() {
        return mSimpleName;
    }

    /**
     * Get the context object given at construction.
     * @return A reference for Context or a custom object
     */
    public Object getDeviceContext() {
        // This returns the same reference that was passed in, not a copy.
        return mContext;
    }

    /**
     * Returns the string composed of model name and device name.
     */
    @Override
    public String toString() {
        // The output is built from the model name and the device name. For example, model "A11"
        // with name "BT01" gives "A11 (BT01)".
        return String.format("%s (%s)", mModelName, mName);
    }
}
