// Stand-in for the ESC/POS thermal printer library's TCP connection (the library is not served by
// any registry): a network printer reached with a plain socket on host:port.
package app.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpPrinterConnection extends PrinterConnection {
    /** The port network receipt printers listen on. */
    public static final int DEFAULT_PORT = 9100;

    public final String host;
    public final int port;
    private Socket socket;

    /** An address written as "host:port" overrides the port given. */
    public TcpPrinterConnection(String address, int port) {
        String host = address.trim();
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        this.host = host;
        this.port = port;
    }

    @Override
    public void connect() throws IOException {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 30000);
        outputStream = socket.getOutputStream();
    }

    @Override
    public void disconnect() {
        super.disconnect();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
