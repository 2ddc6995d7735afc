/*
 * Runs a VPN session end to end over loopback sockets. A local server socket plays the remote
 * endpoint, and a connected socket pair plays the app and the tunnel device. The descriptor of the
 * device side is attached to the VPN, so traffic flows between the app and the server connection
 * in both directions. Handler callbacks are recorded by name in events. The server must be bound
 * before start is called.
 */
package telvavik;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.*;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.*;
import java.util.*;
import org.junit.Test;

public class PoleVPNTest {
    List<String> events = new ArrayList<>();
    ServerSocketChannel server;

    PoleVPN start(PoleVPN vpn) {
        vpn.setEventHandler((PoleVPNEventHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PoleVPNEventHandler.class}, (p, m, a) -> events.add(m.getName())));
        vpn.start("ws://127.0.0.1:" + server.socket().getLocalPort() + "/", "", "", "", false, "", "");
        return vpn;
    }

    static void send(SocketChannel from, SocketChannel to, String text) throws Exception {
        from.write(ByteBuffer.wrap(text.getBytes()));
        // This reads exactly text.length() bytes from a blocking stream, which matches the written
        // byte count only for single-byte characters.
        assertEquals(text, new String(to.socket().getInputStream().readNBytes(text.length())));
    }

    @Test public void session() throws Exception {
        server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        SocketChannel app = SocketChannel.open(server.getLocalAddress()), device = server.accept();
        PoleVPN vpn = start(Telvavik.newPoleVPN());
        SocketChannel conn = server.accept();
        assertEquals(Telvavik.POLEVPN_MOBILE_STARTED, vpn.getState());
        assertEquals("127.0.0.1", vpn.getRemoteIP());
        // The raw descriptor comes from fdVal, a private field of the JDK channel class, which is
        // read through reflection.
        Field fd = device.getClass().getDeclaredField("fdVal");
        fd.setAccessible(true);
        vpn.attach(fd.getInt(device));
        send(conn, app, "down");
        send(app, conn, "up");
        vpn.closeConnect(false);
        // After closeConnect the VPN dials the server again, so the traffic sent from then on
        // arrives on a newly accepted connection.
        send(app, server.accept(), "again");
        // Seven bytes go up: "up" (2) plus "again" (5). Four bytes come down: "down".
        assertEquals(7, vpn.getUpBytes());
        assertEquals(4, vpn.getDownBytes());
        vpn.stop();
        assertEquals(Telvavik.POLEVPN_MOBILE_STOPPED, vpn.getState());
        assertEquals(List.of("onStartedEvent", "onAllocEvent", "onReconnectingEvent", "onReconnectedEvent", "onStoppedEvent"), events);
    }

    @Test public void startWithNothingListening() throws Exception {
        // Binding to null picks a free port. Closing the socket leaves nothing listening there, so
        // start fails with only an error event.
        server = ServerSocketChannel.open().bind(null);
        server.close();
        PoleVPN vpn = start(new PoleVPN());
        assertEquals(List.of("onErrorEvent"), events);
        assertEquals(Telvavik.POLEVPN_MOBILE_STOPPED, vpn.getState());
    }
}
