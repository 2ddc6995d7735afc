/*
 * Builds a VPN client, prints the name and arguments of every handler callback through a dynamic
 * proxy, starts a session, prints its state and addresses, and then stops it.
 */
import java.lang.reflect.Proxy;
import java.util.Arrays;
import telvavik.*;

// Runs a VPN session against the server at args[0] (ws://host:port/path) with the routes in args[1].
public class Example {
    public static void main(String[] args) {
        PoleVPN vpn = Telvavik.newPoleVPN();
        // The proxy answers every handler method the same way, so each event is logged without
        // implementing the interface.
        vpn.setEventHandler((PoleVPNEventHandler) Proxy.newProxyInstance(Example.class.getClassLoader(),
                new Class<?>[] {PoleVPNEventHandler.class}, (p, m, a) -> System.out.printf("%s %s%n", m.getName(), a == null ? "" : Arrays.asList(a))));
        vpn.start(args[0], "", "", args[1], false, "", "");
        System.out.println("state " + vpn.getState() + ", local " + vpn.getLocalIP() + ", remote " + vpn.getRemoteIP());
        vpn.stop();
    }
}
