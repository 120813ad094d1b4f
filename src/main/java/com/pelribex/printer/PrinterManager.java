/*
 * Discovers printers over USB, serial ports, bonded Bluetooth devices and network broadcast,
 * records each one as a PrinterDevice in a shared set, and reports progress to the app Handler as
 * messages. findPrinters runs the selected transports in a fixed order (USB, serial, Bluetooth,
 * network), chosen by the bit flags 4, 8, 1 and 2, between a started and a finished message;
 * startDiscovery runs the same call on a new thread. Serial and Bluetooth candidates count as
 * printers only when they answer an identification command with a reply starting with '_'.
 * getDeviceList returns fresh PrinterDevice wrappers for the discovered entries. connectDevice
 * first checks that a device is still present on its transport, then creates and connects a
 * Printer. A network device can pass that check only after a network discovery has filled
 * mNetPrinterDevices.
 */
package com.pelribex.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortIOException;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortPreference;
import com.pelribex.printer.command.Builder;
import com.pelribex.printer.connectivity.NetworkBroadcastThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/*
 * Warning
 * - PrinterManager.findPrinters() start discovery and send status event via callback,
 *   blocks until the discovery completed
 * - PrinterManager.startDiscovery() start discovery and send status event via callback,
 *   doesn't blocks until the discovery completed. this just request discovery.
 */
public final class PrinterManager
{
    private static final String TAG = PrinterManager.class.getSimpleName();
    private static final boolean DEBUG = false;
    
    /* Context, Handler */
    private Context mAppContext;
    /**
     * Target of every discovery message; it is also handed to each NetworkBroadcastThread and to
     * each Printer created by connectDevice.
     */
    private Handler mAppHandler;
    /**
     * Only used when constructing a Printer in connectDevice.
     */
    private Looper  mLooper;

    /**
     * The broadcast thread of the latest network discovery; findNetworkPrinters interrupts and
     * replaces any previous one before starting a new one.
     */
    private NetworkBroadcastThread mBroadcastThread;

    /* Network Printer Device */
    private HashMap<String, NetworkPrinterDevice>           mNetPrinterDevices;
 
    /* Detected Devices */
    private HashSet<PrinterDevice> mDevices = null;

    /**
     * Bit mask of transports to search: 1 Bluetooth, 2 network, 4 USB, 8 serial; for example 5
     * searches USB and Bluetooth. Written by both findPrinters and startDiscovery.
     */
    private int       mDiscoveryOptions = 0;
    /**
     * Passed to each new NetworkBroadcastThread; the setter calls the unit milliseconds, so the
     * default is three seconds.
     */
    private int       mNetworkDiscoveryTimeout = 3000;
    
    /* SerialPort Filter */
    private HashSet<String> mPortFilters = null;

    /**
     * Only stores the references; no discovery runs here. If context or handler is null,
     * findPrinters, startDiscovery and connectDevice return early without doing any work.
     */
    public PrinterManager( Context context, Handler handler, Looper looper )
    {
        mAppContext = context;
        mAppHandler = handler;
        mLooper     = looper;
        
        // Stays null until a network discovery has run, so lookupDevice() rejects a network
        // device before that.
        mNetPrinterDevices = null;
        
        // Filled by the find methods, possibly on the startDiscovery worker thread, so adds,
        // clears and iteration synchronize on the set itself.
        mDevices    = new HashSet<PrinterDevice>();
        // Serial ports that may be probed; while it is empty, findSerialPrinters confirms no port.
        mPortFilters = new HashSet<String>();
    }
    
    /**
     * Exact, case-sensitive string match against the names given to setSerialPorts.
     */
    private boolean lookupSerialPortFromFilter( String deviceName )
    {
        for( String name : mPortFilters )
        {
            if( name.equals( deviceName ) )
                return true;
        }
        return false;
    }
    
    /**
     * A serial device counts as present if SerialPortManager still lists a device with the same
     * name.
     */
    private boolean lookupDevice( SerialPortDevice newDevice )
    {
        HashMap<String, SerialPortDevice> deviceList = SerialPortManager.getDeviceList();
        for( SerialPortDevice serialDevice : deviceList.values() )
        {
            if ( serialDevice.getDeviceName().equals( newDevice.getDeviceName() ) )
                return true;
        }
        return false;
    }

    /**
     * Compares by USB device name, so a device that was unplugged after discovery is no longer
     * found.
     */
    private boolean lookupDevice( UsbDevice newDevice )
    {
        UsbManager usbManager = (UsbManager)mAppContext.getSystemService(Context.USB_SERVICE);
        
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for( UsbDevice usbDevice : deviceList.values() )
        {
            if ( usbDevice.getDeviceName().equals( newDevice.getDeviceName() ) )
                return true;
        }
        return false;
    }

    /**
     * True only when an adapter exists, is enabled and still has a bonded device with the same
     * address.
     */
    private boolean lookupDevice( BluetoothDevice newDevice)
    {
        BluetoothAdapter bluetoothDefaultAdapter;

        bluetoothDefaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if ( bluetoothDefaultAdapter == null ) {
            Log.w( TAG, "Bluetooth is not available" );
            return false;
        }

        if ( !bluetoothDefaultAdapter.isEnabled()) {
            Log.w( TAG, "Requested that Bluetooth be enabled" );
            return false;
        }

        Set<BluetoothDevice> bluetoothDevices = bluetoothDefaultAdapter.getBondedDevices();
        if ( bluetoothDevices.size() > 0 ) {
            for (BluetoothDevice device : bluetoothDevices) {
                if ( device.getAddress().equals( newDevice.getAddress() ) )
                    return true;
            }
        }

        return false;
    }
    
    /**
     * Matches by address against the results of the last network discovery; before any discovery
     * the map is null and this returns false.
     */
    private boolean lookupDevice( NetworkPrinterDevice newDevice)
    {       
        HashMap<String, NetworkPrinterDevice> netDevices = mNetPrinterDevices;
        if ( netDevices == null ) return false;
        for( NetworkPrinterDevice networkDevice: netDevices.values() )
        {
            if ( networkDevice.getAddress().equals( newDevice.getAddress() ) )
                return true;
        }
        return false;
    }

    /**
     * The type codes match the discovery bit flags. Any other type returns false. The cast expects
     * the device context object to match its type code.
     */
    private boolean lookupDevice( PrinterDevice printerDevice )
    {
        switch( printerDevice.getDeviceType() )
        {
            case 1:     return lookupDevice( (BluetoothDevice)printerDevice.getDeviceContext() );      /* Bluetooth */
            case 2:     return lookupDevice( (NetworkPrinterDevice)printerDevice.getDeviceContext() ); /* Network */
            case 4:     return lookupDevice( (UsbDevice)printerDevice.getDeviceContext() );            /* USB */
            case 8:     return lookupDevice( (SerialPortDevice)printerDevice.getDeviceContext() );     /* Serial */
        }
        return false;
    }

    /* Check if actual device is connected */
    private String getManufacturer( BluetoothDevice device )
    {
        /* Bluetooth Serial Port Profile(SPP) UUID */
        final UUID sppUUID = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");

        // Opens an RFCOMM socket to the Serial Port Profile UUID and sends the manufacturer
        // identification command. The reply text becomes the result, and "Unknown" is returned
        // whenever a step fails. The connect call and the first read both block, so each call can
        // stall discovery until the device answers or the connection fails.
        byte[] inputBuffer;
        BluetoothSocket bluetoothSocket;
        InputStream inputStream;
        OutputStream outputStream;
        String make;
        int bytesRead;

        // The reply is collected into this fixed 1024-byte array, starting at offset 0.
        inputBuffer = new byte[1024];
        make = "Unknown";
        bytesRead   = 0;

        //  Create a bluetooth socket
        try { bluetoothSocket = device.createRfcommSocketToServiceRecord( sppUUID ); }
        catch ( IOException e) {
            Log.e(TAG, "Socket create failed", e);
            return make;
        }
        
        //  Try to make a connection to the device
        try { bluetoothSocket.connect(); }
        catch ( IOException e) {
            Log.e(TAG, "Unable to connect socket", e);
            return make;
        }

        //  Get I/O streams
        try { inputStream  = bluetoothSocket.getInputStream();
              outputStream = bluetoothSocket.getOutputStream(); }
        catch ( IOException e ) {
            Log.e(TAG, "Sockets not created", e);
            try { bluetoothSocket.close(); }
            catch ( IOException e2) {
                Log.e(TAG, "Unable to close socket during connection failure", e2);
            }
            return make;
        }

        //  Send ESC/POS Command to check if actual device is connected
        ByteBuffer id = ByteBuffer.wrap( Builder.CMD_PRINTER_ID_MANUFACTURER );
        try { 
            outputStream.write( id.array() );
	    }
        catch ( IOException e) {
            Log.e(TAG, "Socket write failed", e);
            try {
                inputStream.close();
                outputStream.close();
                bluetoothSocket.close();
            }
            catch ( IOException e2) {
                Log.e(TAG, "Socket close failed", e2);
            }
            return make;
        }
        
        //  Read response for ESC/POS Command request
        int   availbableLength = 0;
        try { 
            // The first read blocks until at least one byte arrives or the stream ends (-1). After
            // that, the loop keeps reading whatever is already available and sleeps 100 ms between
            // rounds, so later parts of the reply can still arrive. A -1 from a later read sets
            // bytesRead negative, which makes the result "Unknown".
            bytesRead = inputStream.read( inputBuffer );
            availbableLength = inputStream.available( );
            while (availbableLength > 0) {
                int moreBytesRead = inputStream.read( inputBuffer, bytesRead, availbableLength );
                if (moreBytesRead < 0) {
                    bytesRead = moreBytesRead;
                    break;
                }
                bytesRead += moreBytesRead;
                try { Thread.sleep( 100 ); }
                catch ( InterruptedException e ) { e.printStackTrace(); }
                availbableLength = inputStream.available( );
            }
        }
        catch (IOException e) { e.printStackTrace(); }

        //  Parse response from printer bluetooth spp
        //  If there is no valid('_') response from printer, return "Unknown"
        if ( bytesRead > 0 ) {
            // The leading '_' and the final byte are dropped. For example, a 6-byte reply '_' 'A'
            // 'B' 'C' 'D' plus one trailing byte gives new String(buf, 1, 4) = "ABCD". A reply of
            // 2 bytes or fewer leaves "Unknown".
            if ( inputBuffer[0] == '_' && bytesRead > 2 )
                make = new String(inputBuffer, 1, bytesRead - 2);
        }

        //  Close all streams
        try {
            // Streams and socket are closed on the success path too, so each probe leaves no open
            // connection behind.
            inputStream.close();
            outputStream.close();
            bluetoothSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "Socket close failed", e);
        }
        
        return make;
    }
    
    /**
     * Sends the manufacturer command on an already open port and polls available() at most three
     * times, 100 ms apart (about 300 ms). It then reads only the bytes counted at that moment. An
     * interrupt ends polling early, and a SerialPortIOException leaves "Unknown".
     */
    private String getManufacturer( SerialPort serialPort )
    { 
        final int SERIAL_READ_TIMEOUT = 3;
        String manufacturer  = "Unknown";
        int    bytesRead     = 0;
        int    bytesToRead   = 0;
        ByteBuffer readBuffer  = ByteBuffer.allocate( 1024 );
        
        ByteBuffer writeBuffer = ByteBuffer.wrap( Builder.CMD_PRINTER_ID_MANUFACTURER );
        
        try { 
            serialPort.write( writeBuffer.array( ), writeBuffer.array( ).length );

            int timeout = SERIAL_READ_TIMEOUT;
            bytesToRead = 0;
            while ( bytesToRead == 0 && timeout > 0 )
            {
                try { Thread.sleep( 100 ); }
                catch ( InterruptedException e ) { e.printStackTrace( ); break; }            
                // For example, if the first poll sees 0 bytes and the second sees 7, the loop
                // stops after 200 ms and exactly 7 bytes are read.
                bytesToRead = serialPort.available( );
                timeout -= 1;
            }
            
            if ( bytesToRead > 0 )
            {
                // One read of the counted bytes only; bytes that arrive after the poll are not
                // included in the reply.
                bytesRead = serialPort.read( readBuffer, bytesToRead );
                if ( bytesRead > 0 )
                {
                    // Same framing as the Bluetooth reply: first byte '_', then the text, then one
                    // trailing byte that is dropped.
                    if ( readBuffer.get( 0 ) == '_' && bytesRead > 2 )
                        manufacturer = (new String( readBuffer.array( ), 1, bytesRead - 2 ));
                }
            }
        }
        catch ( SerialPortIOException e ) { e.printStackTrace(); }  
        
        readBuffer.clear( );
        return manufacturer;
    }
   
    /**
     * Same connection, command and parsing steps as the Bluetooth getManufacturer, but it sends
     * the model identification command. It also closes the socket when connect fails.
     */
    private String getModel( BluetoothDevice device )
    {
        BluetoothSocket bluetoothSocket;
        InputStream inputStream;
        OutputStream outputStream;
        String model;
        int bytesRead = 0;

        /* Bluetooth Serial Port Profile(SPP) UUID */
        final UUID sppUUID = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");

        byte[] inputBuffer = new byte[1024];

        model = "Unknown";

        //  Create a bluetooth socket
        try { bluetoothSocket = device.createRfcommSocketToServiceRecord(sppUUID); }
        catch (IOException e) {
            Log.e(TAG, "Socket create failed", e);
            return model;
        }

        //  Try to make a connection to the device
        try { bluetoothSocket.connect();
        } catch (IOException e) {
            try { bluetoothSocket.close(); }
            catch (IOException e2) {
                Log.e(TAG, "Unable to close socket during connection failure", e2); 
            }
            return model;
        }

        //  Get I/O streams
        try { inputStream = bluetoothSocket.getInputStream();
              outputStream = bluetoothSocket.getOutputStream(); }
        catch (IOException e) {
            Log.e(TAG, "Sockets not created", e);
            try { bluetoothSocket.close(); }
            catch (IOException e2) { 
                Log.e(TAG, "Unable to close socket during connection failure", e2);
            }
            return model;
        }

        //  Send ESC/POS Command to check if actual device is connected
        ByteBuffer id = ByteBuffer.wrap( Builder.CMD_PRINTER_ID_PRINTER_MODEL );
        try { 
            outputStream.write( id.array() );
        } catch (IOException e) {
            e.printStackTrace();
            try {
                inputStream.close();
                outputStream.close();
                bluetoothSocket.close();
            } catch (IOException e2) {
                Log.e(TAG, "Socket close failed", e2);
            }
            return model;
        }

        //  Read response for ESC/POS Command request
        try { 
            int availbableLength = 0;
            bytesRead = inputStream.read( inputBuffer );
            // Unlike getManufacturer, this pauses 100 ms after the first read before checking
            // available(), which gives the rest of a longer model reply time to arrive.
            try { Thread.sleep( 100 ); }
            catch ( InterruptedException e ) { e.printStackTrace( ); }
            availbableLength = inputStream.available( );
            int moreBytesRead;
            while (availbableLength > 0) {
                moreBytesRead = inputStream.read( inputBuffer, bytesRead, availbableLength );
                if (moreBytesRead < 0) {
                    bytesRead = moreBytesRead;
                    break;
                }
                bytesRead += moreBytesRead;
                try { Thread.sleep( 100 ); }
                catch ( InterruptedException e ) { e.printStackTrace( ); }
                availbableLength = inputStream.available( );
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        //  Parse response from printer bluetooth spp
        //  If there is no valid('_') response from printer, return "Unknown"
        if ( bytesRead > 0 ) {
            // For example, a 9-byte reply '_' + 7 text bytes + one trailing byte gives a
            // 7-character model name.
            if ( inputBuffer[0] == '_' && bytesRead > 2 ) {
                model = new String( inputBuffer, 1, bytesRead - 2 );
            }
        }

        //  Close all streams
        try {
            inputStream.close();
            outputStream.close();
            bluetoothSocket.close();
        } catch (IOException e) {
            Log.e(TAG, "Socket close failed", e);
        }

        return model;
    }
    
    /**
     * Serial counterpart of the Bluetooth getModel: it uses the same three 100 ms polls and the
     * single read of getManufacturer(SerialPort), but sends the model command.
     */
    private String getModel( SerialPort serialPort )
    {
        final int SERIAL_READ_TIMEOUT = 3;
        String model  = "Unknown";
        int bytesRead   = 0;
        int bytesToRead = 0;
        ByteBuffer readBuffer = ByteBuffer.allocate( 1024 );      
        ByteBuffer writeBuffer = ByteBuffer.wrap( Builder.CMD_PRINTER_ID_PRINTER_MODEL );
        
        try {            
            serialPort.write( writeBuffer.array( ), writeBuffer.array( ).length );
            int timeout = SERIAL_READ_TIMEOUT;
            bytesToRead = 0;
            while ( bytesToRead == 0 && timeout > 0 )
            {
                try { Thread.sleep( 100 ); }
                catch ( InterruptedException e ) { e.printStackTrace(); break; }             
                bytesToRead = serialPort.available( );
                timeout -= 1;
            }
                
            if ( bytesToRead > 0 )
            {
                bytesRead = serialPort.read( readBuffer, bytesToRead );
                if ( bytesRead > 0 )
                {
                    if ( readBuffer.get( 0 ) == '_' && bytesRead > 2 ) {
                        model = new String( readBuffer.array( ), 1, bytesRead - 2 );
                    }
                }
            }
        }
        catch ( SerialPortIOException e ) { e.printStackTrace( ); }   
        
        readBuffer.clear( );
        return model;
    }   

    /* Returns the first known series name contained in the model name */
    private String getSeries( String model )
    {
        // USB product names may be null, so null is mapped to "Unknown" instead of calling
        // contains().
        if ( model == null ) return "Unknown";
        int length = PrinterConstants.PRINTER_MODEL_SERIES.length;
        // Entries are checked in array order and the first one contained in the model wins. If one
        // series name is a substring of another, their order decides the result.
        for (int i = 0; i < length; i++) {
            if ( model.contains(PrinterConstants.PRINTER_MODEL_SERIES[i]) )
                return PrinterConstants.PRINTER_MODEL_SERIES[i];
        }
        return "Unknown";
    }
    
    /**
     * Treats each attached USB device that has an interface of the printer class with subclass 1
     * and protocol 2 as a printer. No identification command is sent, and the name fields come
     * from the USB descriptors.
     */
    private int findUSBPrinters( )
    {
        int found = 0;
        UsbManager usbManager = (UsbManager)mAppContext.getSystemService( Context.USB_SERVICE );
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList( );
        Iterator it = deviceList.values( ).iterator( );

        while( it.hasNext( ) )
        {
            UsbDevice usbDevice = (UsbDevice)it.next( );
            int interfaceCount = usbDevice.getInterfaceCount( );
            for( int i = 0; i < interfaceCount; i++ )
            {
                UsbInterface usbInterface = usbDevice.getInterface( i );
                int intfClass    = usbInterface.getInterfaceClass( );
                int intfSubClass = usbInterface.getInterfaceSubclass( );
                int intfProtocol = usbInterface.getInterfaceProtocol( );

                if( intfClass == UsbConstants.USB_CLASS_PRINTER && intfSubClass == 1 && intfProtocol == 2 ) 
                {
                    // The product name may be null, in which case getSeries() returns
                    // "Unknown".
                    PrinterDevice printerDevice = new PrinterDevice( 4,
                                                                     usbDevice.getDeviceName( ),
                                                                     usbDevice.getManufacturerName( ),
                                                                     Integer.toString( usbDevice.getProductId( ) ), 
                                                                     usbDevice.getProductName( ),
                                                                     getSeries( usbDevice.getProductName( ) ),
                                                                     usbDevice );
                    // Synchronized because discovery may run on the startDiscovery thread while
                    // getDeviceList iterates the set.
                    synchronized( mDevices ) { mDevices.add( printerDevice ); }

                    // arg1 is -1, arg2 is the transport type (4) and obj is the new device; serial
                    // (8) and Bluetooth (1) discoveries send messages of the same shape.
                    Message msg = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_USB_DEVICE_SET, -1, 
                                                             4, printerDevice );
                    mAppHandler.sendMessage( msg );

                    found++;
                    // Stops scanning interfaces after the first match, so a device with several
                    // matching interfaces is recorded once.
                    break;
                }
            }            
        }
        
        // findPrinters ignores this count; callers learn about results only through messages and
        // getDeviceList.
        return found;
    }
        
    /**
     * For each port known to SerialPortManager, opens it at the baud rate saved for that port.
     * Only filtered ports are probed, and a port is recorded only if it answers the manufacturer
     * query.
     */
    private int findSerialPrinters( )
    {
        int found = 0;

        // One preference object is reused; setDevice must come before load so each port reads its
        // own saved baud rate.
        SerialPortPreference preference = new SerialPortPreference( mAppContext );
        HashMap<String, SerialPortDevice> deviceList = SerialPortManager.getDeviceList();
        
        for( SerialPortDevice serialDevice : deviceList.values() )
        {
            /* Open SerialPort with defaut baudrate from SharedPref */
            preference.setDevice( serialDevice.getDeviceName( ) );
            preference.load( );
            serialDevice.setBaudrate( preference.getBaudrate() );
            // Every listed port is opened, even one that is not in the filter; the port is closed
            // again after the filter check and any probe.
            SerialPort serial = SerialPortManager.openDevice( serialDevice );

            if ( serial != null && serial.isValid() && serial.isOpen() )
            {
                boolean matched = false;
                    
                // Ports whose window name starts with "COM" are matched by that name, and all
                // others by device name. For example, a filter entry "COM1" matches only through
                // the window name.
                if ( serialDevice.getWindowName().startsWith( "COM" ) )
                    matched = lookupSerialPortFromFilter( serialDevice.getWindowName() );
                else
                    matched = lookupSerialPortFromFilter( serialDevice.getDeviceName() );

                if ( matched )
                {
                    final String manufacturer = getManufacturer( serial );

                    // The model is queried only after a valid manufacturer reply, so a port that
                    // stays silent costs one poll cycle and is skipped.
                    if ( !manufacturer.equals( "Unknown" ) )
                    {                        
                        final String model  = getModel( serial );
                        final String series = getSeries( model );

                        PrinterDevice printerDevice = new PrinterDevice( 8,
                                                                         serialDevice.getDeviceName( ),
                                                                         manufacturer, "Unknown",
                                                                         model, series,
                                                                         serialDevice );
                        synchronized( mDevices ) { mDevices.add( printerDevice ); }

                        Message result = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_SERIAL_DEVICE_SET, -1,
                                                                    8, printerDevice );
                        mAppHandler.sendMessage( result );  

                        found += 1;
                    }
                }
                try { serial.close( ); }
                catch ( IOException e ) { e.printStackTrace( ); }
            }
        }
        
        return found;
    }
    
    /**
     * Probes only bonded devices whose address begins with one of the listed prefixes. Each
     * candidate is checked sequentially with one connection for the manufacturer and, if that
     * succeeds, another for the model, so discovery time grows with the number of candidates.
     */
    private int findBluetoothPrinters( )
    {    	
        BluetoothAdapter mBluetoothAdapter;
        /* Bonded devices whose address starts with one of these prefixes are probed */
    	final String[] bluetoothOIDList = {
                                           "00:19:01",
    	                                   "74:F0:7D",
    	                                   "D8:A0:1D",
    	                                   "EC:FA:BC",
    	                                   "B4:E6:2D",
    	                                   
                                           "80:7D:3A",
                                           "3C:71:BF",
                                           
                                           "54:5A:A6",
                                           "24:0A:C4",
                                           "A0:20:A6",
                                           "84:F3:EB",
                                           
                                           "84:0D:8E",
                                           "2C:F4:32",
                                           "18:FE:34",
                                           "90:97:D5",
                                           "60:01:94",
                                           
                                           "2C:3A:E8",
                                           "A4:7B:9D",
                                           "DC:4F:22",
                                           "BC:DD:C2",
                                           
                                           "A4:CF:12",
                                           "5C:CF:7F",
                                           "4C:11:AE",
                                           
                                           "24:62:AB",
                                           "24:B2:DE",
                                           "68:C6:3A", 
                                           
                                           "CC:50:E3",
                                           "C4:4F:33",
                                           "AC:D0:74",
                                           "30:AE:A4",
                                           
                                           "24:6F:28",
                                           "D8:F1:5B",
                                         };
        // Candidates are collected first and probed afterwards, and the set keeps each device only
        // once.
        HashSet<BluetoothDevice> set = new HashSet<BluetoothDevice>( );

        int found = 0;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        if ( mBluetoothAdapter == null ) {
            Log.w( TAG, "Bluetooth is not available" );
            return found;
        }
        
        if( !mBluetoothAdapter.isEnabled() )
        {
            Log.w( TAG, "Requested that Bluetooth be enabled" );
            return found;
        }
        
        Set<BluetoothDevice> bluetoothDevices = mBluetoothAdapter.getBondedDevices( );

        if ( bluetoothDevices.size() > 0 )
        {
            for (BluetoothDevice device : bluetoothDevices )
            {
                String addr = device.getAddress( );
                // startsWith is case-sensitive; Android reports Bluetooth addresses in upper case,
                // which matches the prefixes as written.
                for ( int i = 0; i < bluetoothOIDList.length; i++ )
                {
                    if ( addr.startsWith( bluetoothOIDList[i] ) )
                    {
                        set.add( device );
                    }
                }
            }
        }
   
        for ( BluetoothDevice device : set )
        {
            // Opens and closes its own socket; getModel below opens a second connection to the
            // same device.
            final String manufacturer = getManufacturer( device );
            
            if ( !manufacturer.equals( "Unknown" ) )
            {             
                final String model  = getModel( device );
                final String series = getSeries( model );

                PrinterDevice printerDevice = new PrinterDevice( 1, 
                                                                 device.getAddress( ),
                                                                 manufacturer, "Unknown", 
                                                                 model, series,
                                                                 device );
                synchronized( mDevices ) { mDevices.add( printerDevice ); }
                found += 1;
                
                Message result = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_BLUETOOTH_DEVICE_SET, -1, 
                                                            1, printerDevice );
                mAppHandler.sendMessage( result );          
            }
        }
        
        return found;
    }
    
    /**
     * Drops the previous results, interrupts any earlier broadcast thread, then runs a new one and
     * blocks in waitForCompleted. Its map becomes the reference set for lookupDevice. Unlike the
     * other transports, no per-device message is sent from here.
     */
    private int findNetworkPrinters()
    {
        //  Release old resources
        if( mNetPrinterDevices != null )
        {
            mNetPrinterDevices.clear();
            mNetPrinterDevices = null;
        }
        
        if( mBroadcastThread != null )
        {
            mBroadcastThread.interrupt();
            mBroadcastThread = null;
        }

        // The current timeout is taken at creation, so changing it later affects only the next
        // network discovery.
        mBroadcastThread = new NetworkBroadcastThread( mAppContext, mAppHandler, mNetworkDiscoveryTimeout );       
        mBroadcastThread.start(); 
        mBroadcastThread.waitForCompleted();              
        mNetPrinterDevices = mBroadcastThread.getNetworkPrinterDevices();

        int found = 0;
        if ( mNetPrinterDevices.size( ) > 0 )
        {
            Iterator it = mNetPrinterDevices.keySet( ).iterator( );
            while ( it.hasNext( ) ) 
            {
                final NetworkPrinterDevice netDevice = mNetPrinterDevices.get( it.next( ) );        
                // A fixed manufacturer string is used, and the model name fills both the model and
                // the simple-name fields; getSeries is not applied.
                PrinterDevice printerDevice = new PrinterDevice( 2, 
                                                                 netDevice.getAddress( ),
                                                                 "PELRIBEX", 
                                                                 "Unknown", 
                                                                 netDevice.getModelName( ),
                                                                 netDevice.getModelName( ),
                                                                 netDevice );
                synchronized( mDevices ) { mDevices.add( printerDevice ); }
                found += 1;
            }
        }

    	return found;
    }
    
    /**
     * Returns 1 without sending any message if context or handler is missing. Otherwise it clears
     * earlier results, sends STARTED, runs the selected transports, sends FINISHED and returns 0,
     * however many printers were found. For example, options 6 (4|2) searches USB and then
     * network.
     */
    public int findPrinters( int options )
    {
        if ( mAppContext == null || mAppHandler ==  null ) return 1;
        // Earlier results are cleared first, so getDeviceList during a run sees only what this run
        // has found so far.
        if ( mDevices != null ) synchronized( mDevices ) { mDevices.clear(); }
        
        mDiscoveryOptions = options;  
        Message result = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DISCOVERY_STARTED, -1, -1, null );
        mAppHandler.sendMessage( result );

        /* discover USB printers */
        if ( ( options & 4 ) == 4 )
        {
            findUSBPrinters( );
        }

        /* discover Serial printers */
        if ( ( options & 8 ) == 8 ) 
        {
            findSerialPrinters( );
        }

        /* discover Bluetooth printers */
        if ( ( options & 1 ) == 1 )
        {
            findBluetoothPrinters();
        }
        
        /* discover Network printers */
        if ( ( options & 2 ) == 2 )
        {
        	findNetworkPrinters();
        }

        Message result2 = mAppHandler.obtainMessage( PrinterConstants.PRINTER_MSG_DISCOVERY_FINISHED, -1, -1, null );
        mAppHandler.sendMessage( result2 );

        return 0;
    }
    
    /**
     * Replaces the whole filter; a null or empty array leaves it empty, so later serial discovery
     * confirms no port. Repeated names collapse into one entry.
     */
    public void setSerialPorts( String[] array )
    {
        if ( mPortFilters != null ) mPortFilters.clear( );
        if ( array == null || array.length == 0 ) return;
        
        for ( int i = 0; i < array.length; i++ )
        {
            mPortFilters.add( array[i] );
        }
    }

    /**
     * Takes effect at the next network discovery; the value is stored without any range check.
     */
    public void setNetworkDiscoveryTimeout( int milsec )
    {
        mNetworkDiscoveryTimeout = milsec;
    }
    
    /*
     * Warning
     * - This method runs findPrinters() on separated thread.    
     */
    public int startDiscovery( int options )
    {
        // Returns as soon as the thread starts; findPrinters' own return value is lost, so results
        // arrive only as Handler messages.
        if ( mAppContext == null || mAppHandler ==  null ) return 1;
        mDiscoveryOptions = options;
        
        new Thread(new Runnable( ) {          
            @Override
            public void run( ) {
                findPrinters( mDiscoveryOptions );         
            }
        }).start();

        return 0;
    }
    
    /**
     * Returns null rather than an empty map when nothing was found. Keys are device names: the USB
     * device name, the serial device name, or the Bluetooth or network address. Entries with the
     * same name overwrite each other, and each value is a new wrapper that shares the original
     * device context.
     */
    public HashMap<String, PrinterDevice> getDeviceList( )
    {
        if( mDevices == null || mDevices.size() == 0 )
            return null;

        HashMap<String, PrinterDevice> deviceList = new HashMap<String, PrinterDevice>();
        synchronized( mDevices ) {
        for( PrinterDevice printerDevice : mDevices )
        {
            PrinterDevice newDevice = new PrinterDevice( printerDevice.getDeviceType(), printerDevice.getDeviceName(), 
                                                         printerDevice.getManufacturer(), printerDevice.getProductID(), 
                                                         printerDevice.getModel( ), printerDevice.getModelSimpleName(), 
                                                         printerDevice.getDeviceContext( ) );

            deviceList.put( printerDevice.getDeviceName(), newDevice );
        }       
        }
        return deviceList;
    }

    /**
     * Returns null if context or handler is missing, the device is null or lookupDevice no longer
     * finds it. Otherwise it returns a new Printer after calling connect, whose outcome is not
     * checked here.
     */
    public Printer connectDevice( PrinterDevice newDevice )
    {
        if( mAppContext == null || mAppHandler == null )
            return null;

        if( newDevice == null )
            return null;

        if( !lookupDevice( newDevice ) )
            return null;

        Printer printer = new Printer( mAppContext, mAppHandler, mLooper );
        printer.connect( newDevice );
        return printer;
    }
}
