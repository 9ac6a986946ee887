package live.sobey.com.live.utils;

import com.garbeto.sopcastsdk.utils.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The control socket to the host and port kept in Constants (socketIp, socketPort). The server
 * sends one line per message holding the live state of this camera (0 online, 1 ready, 2 live,
 * 3 no live); each is handed to the callback. Callbacks run on the socket's own thread.
 */
public class SocketUtil {

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static SocketUtil instance;

    private volatile Socket socket;
    private volatile int generation;

    public interface SocketUtilCallBack {
        void sendSocketMsg(boolean isSendSuccess);

        void connectSocketFail(String errorMsg);

        void socekStateChange(boolean isConnectedSocket);

        void updateLiveState(int liveState);
    }

    public static synchronized SocketUtil getInstance() {
        if (instance == null) {
            instance = new SocketUtil();
        }
        return instance;
    }

    /** Opens a new connection to the address now in Constants; an open one is closed first. */
    public void connect(final SocketUtilCallBack callBack) {
        final int gen;
        synchronized (this) {
            gen = ++generation;
        }
        disConnectSocket();
        final String host = Constants.socketIp;
        final String port = Constants.socketPort;
        final Socket s = new Socket();
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(host, Integer.parseInt(port)), CONNECT_TIMEOUT_MS);
                } catch (IOException | RuntimeException e) {
                    close(s);
                    callBack.connectSocketFail(String.valueOf(e.getMessage()));
                    return;
                }
                callBack.socekStateChange(true);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        try {
                            callBack.updateLiveState(Integer.parseInt(line.trim()));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                } catch (IOException ignored) {
                }
                close(s);
                if (socket == s) {
                    socket = null;
                }
                if (generation == gen) {
                    callBack.socekStateChange(false);
                }
            }
        }, "SocketUtil").start();
    }

    public void disConnectSocket() {
        Socket s = socket;
        socket = null;
        close(s);
    }

    private static void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
