// Stand-in for the NTP server asia.pool.ntp.org (stubs/hosts maps that name to 127.0.0.1): answers NTP v3/v4 client
// requests on UDP 127.0.0.1:123 with the current time plus a settable offset, the clock the game server stand-in uses too.
package stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class NtpServer {
    // a system property, so that every class loader of the JVM (Robolectric has one per sandbox) sees the same offset
    private static final String OFFSET = "stubs.ntp.offsetMs", SILENT = "stubs.ntp.silent";
    private static NtpServer running;

    private final DatagramSocket socket;

    private NtpServer() {
        socket = bind();
        if (socket != null) {
            Thread t = new Thread(this::serve, "ntp-stand-in");
            t.setDaemon(true);
            t.start();
        }
    }

    private static DatagramSocket bind() {
        try {
            return new DatagramSocket(new InetSocketAddress("127.0.0.1", 123));
        } catch (BindException e) {
            return null; // port 123 is served already: by the NtpServer of another class loader of this JVM (or another JVM)
        } catch (SocketException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts the server, or returns the running one. */
    public static synchronized NtpServer start() {
        if (running == null) {
            running = new NtpServer();
        }
        return running;
    }

    public void stop() {
        synchronized (NtpServer.class) {
            if (socket != null) {
                socket.close();
            }
            running = null;
        }
    }

    public void setOffsetMs(long offsetMs) {
        System.setProperty(OFFSET, String.valueOf(offsetMs));
    }

    /** false: requests go unanswered, as when the server cannot be reached. */
    public void setAnswering(boolean answering) {
        System.setProperty(SILENT, String.valueOf(!answering));
    }

    /** The time this server gives out, in epoch ms. */
    public static long now() {
        return System.currentTimeMillis() + Long.getLong(OFFSET, 0);
    }

    private void serve() {
        byte[] in = new byte[48];
        try {
            while (true) {
                DatagramPacket request = new DatagramPacket(in, in.length);
                socket.receive(request);
                if (Boolean.getBoolean(SILENT)) {
                    continue;
                }
                long received = now();
                ByteBuffer out = ByteBuffer.allocate(48);
                out.put((byte) (in[0] & 0x38 | 4)).put((byte) 1).put(in[2]).put((byte) -20); // the client's version, mode server, stratum 1, poll, precision
                out.putInt(0).putInt(0).put("LOCL".getBytes(StandardCharsets.US_ASCII)); // root delay, root dispersion, reference id
                out.putLong(ntp(received)).put(in, 40, 8).putLong(ntp(received)).putLong(ntp(now())); // reference, originate (the client's transmit), receive, transmit
                socket.send(new DatagramPacket(out.array(), 48, request.getSocketAddress()));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    /** NTP timestamp: seconds since 1900 in the high 32 bits, the fraction of a second in the low 32 bits. */
    private static long ntp(long ms) {
        return (ms / 1000 + 2208988800L) << 32 | (ms % 1000 << 32) / 1000;
    }
}
