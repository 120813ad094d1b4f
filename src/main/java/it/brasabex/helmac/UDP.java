/*
 * Gives request/response messaging with one server over UDP. Connect only creates a local
 * DatagramSocket with a read timeout, and isConnected just tests that the socket exists. Send runs
 * the socket send on a new thread and blocks until it ends. Read collects datagrams until the data
 * ends with the terminator byte, a timeout occurs, or a deadline passes.
 */
package it.brasabex.helmac;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;

public class UDP {
    private static int READ_BUFFER_SIZE = 4096;
    /**
     * Milliseconds, used both as the socket receive timeout and as Read's deadline window.
     */
    private static int SOCKET_TIMEOUT = 2000;
    private DatagramSocket _socket = null;
    private String serverIP;
    private int port;
    private InetAddress ServerIP = null;
    private boolean sent = false;
    /**
     * Read checks only the last byte of the accumulated data against this value; the default is 0.
     */
    private byte terminator = 0x0;

    public UDP(String serverIP, int port){
        this.serverIP = serverIP;
        this.port = port;
        try {
            // A host name may be resolved here; if resolution fails, ServerIP stays null and
            // Connect returns false.
            this.ServerIP = InetAddress.getByName(serverIP);
        }
        catch (Exception ex){
            ServerIP = null;
        }
    }

    public String getServerIP(){
        return this.serverIP;
    }

    public int getPort(){
        return this.port;
    }

    public boolean isConnected(){
        return this._socket != null;
    }

    public byte getTerminator(){
        return this.terminator;
    }

    public void setTerminator(byte value){
        this.terminator = value;
    }

    public void setTerminator(int value){setTerminator((byte)value);}

    public boolean Connect(){

        if(isConnected())
            return true;

        if(ServerIP != null) {
            try {
                if (this._socket == null) {
                    this._socket = new DatagramSocket();
                    this._socket.setSoTimeout(SOCKET_TIMEOUT);
                }
            }
            catch (Exception ex) {
                Log.wtf("SyncUDP Connect Exception", ex.getMessage());
            }
        }

        return  isConnected();
    }

    /**
     * The socket reference is cleared even when the close call throws, so isConnected returns
     * false afterwards.
     */
    public void Disconnect(){
        if(isConnected()){
            try{
                this._socket.close();
            }
            catch (Exception ex){
                Log.wtf("SyncUDP Disconnect Exception", ex.getMessage());
            }
        }
        this._socket = null;
    }

    public boolean Send(byte[] data){

        this.sent = false;

        if(!isConnected())
            return false;

        DatagramPacket packet = new DatagramPacket(data, data.length, ServerIP, port);

        this.sent = Task_SendSync(packet);

        return this.sent;
    }

    /**
     * The calling thread blocks on join until the worker finishes; join makes the worker's write
     * to sent visible to the return below.
     */
    private boolean Task_SendSync(DatagramPacket packet){

        sent = false;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    _socket.send(packet);
                    sent = true;
                }
                catch (Exception ex) {
                    Log.wtf("UDP Send Exception", ex.getMessage());
                }
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

        try
        {
            thread.join();
        }
        catch (Exception ex2) {

        }

        return sent;
    }

    public byte[] Read(){
        return Read(READ_BUFFER_SIZE);
    }

    /**
     * A datagram larger than bufferSize is cut to fit, and nothing is returned when the socket is
     * missing.
     */
    public byte[] Read(int bufferSize){

        if(!isConnected())
            return new byte[0];

        byte[] ret = new byte[0];

        // Each datagram that does not end with the terminator pushes this deadline another
        // SOCKET_TIMEOUT forward, so a steady stream keeps the read going.
        Date timeToStop = new Date(System.currentTimeMillis()+SOCKET_TIMEOUT);

        while(true)
        {
            try{
                byte[] buffer = new byte[bufferSize];
                DatagramPacket packet = new DatagramPacket(buffer, bufferSize);

                this._socket.receive(packet);

                int actuallyRead = packet.getLength();
                if (actuallyRead > 0){
                    ret = Common.ConcatBytes(ret, Arrays.copyOf(packet.getData(), actuallyRead));
                    // Only the last byte of the data so far is checked, so a terminator in the
                    // middle of a datagram does not stop reading.
                    if(ret[ret.length - 1] == this.terminator)
                        break;
                    else
                        timeToStop = new Date(System.currentTimeMillis() + SOCKET_TIMEOUT);
                }

                if(System.currentTimeMillis() < timeToStop.getTime())
                    continue;
                else
                    break;
            }
            catch(Exception ex){
                // A receive timeout arrives here as an exception, so the loop ends and returns
                // whatever was collected, possibly nothing.
                break;
            }
        }

        return ret;
    }
}
