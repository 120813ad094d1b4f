package com.pelribex.printer.connectivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelribex.printer.NetworkPrinterDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * A network printer connection to a loopback printer: state changes, bytes written and bytes read
 * reach the handler.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkServiceTest {

    @Test
    public void printerConnectionCarriesDataBothWays() throws Exception {
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));

        try (ServerSocket printer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            printer.setSoTimeout(5000);
            NetworkService service = new NetworkService(handler);
            service.connect(new NetworkPrinterDevice("127.0.0.1", printer.getLocalPort(), "POS80FE", "POS80FE", 0));

            try (Socket socket = printer.accept()) {
                socket.setSoTimeout(5000);
                long deadline = System.currentTimeMillis() + 5000;
                while (service.getState() != ConnectivityConstants.CONN_STATE_CONNECTED && System.currentTimeMillis() < deadline)
                    Thread.sleep(10);
                assertEquals(ConnectivityConstants.CONN_STATE_CONNECTED, service.getState());

                service.write(new byte[]{0x1B, 0x40, 'O', 'K'});
                InputStream in = socket.getInputStream();
                byte[] got = new byte[4];
                int read = 0;
                while (read < 4) read += in.read(got, read, 4 - read);
                assertArrayEquals(new byte[]{0x1B, 0x40, 'O', 'K'}, got);

                OutputStream out = socket.getOutputStream();
                out.write(new byte[]{0x10, 0x04, 0x12});
                out.flush();
                deadline = System.currentTimeMillis() + 5000;
                while (!has(messages, ConnectivityConstants.CONN_MSG_DATA_RECEIVED) && System.currentTimeMillis() < deadline) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            service.stop();
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(has(messages, ConnectivityConstants.CONN_MSG_CONN_SUCCEEDED));
        assertTrue(has(messages, ConnectivityConstants.CONN_MSG_DATA_WRITE_COMPLETED));
        Message data = find(messages, ConnectivityConstants.CONN_MSG_DATA_RECEIVED);
        assertArrayEquals(new byte[]{0x10, 0x04, 0x12}, (byte[]) data.obj);
        assertTrue(has(messages, ConnectivityConstants.CONN_MSG_CONN_CLOSED));
    }

    private static boolean has(List<Message> messages, int what) {
        return find(messages, what) != null;
    }

    private static Message find(List<Message> messages, int what) {
        synchronized (messages) {
            for (Message m : messages)
                if (m.what == what) return m;
        }
        return null;
    }
}
