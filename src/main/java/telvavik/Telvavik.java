/*
 * Package-level entry point for the native library. Its static initializer first touches Seq and
 * then runs the native _init, and other classes call touch() to force this to happen before their
 * own native calls. It also holds five session-state constants and static native functions for
 * access-server lists, logs, routes, subnet masks, database setup and log settings. Two private
 * proxy classes wrap native-side implementations of the handler interfaces, so that Java code can
 * call them like ordinary objects.
 */
package telvavik;

import go.Seq;

public abstract class Telvavik {
    static {
        // Seq is set up before _init, so the native init runs with Seq's bridge already in place.
        Seq.touch();
        _init();
    }

    private Telvavik() {} // uninstantiable

    // touch is called from other bound packages to initialize this package
    public static void touch() {}

    private static native void _init();


    /**
     * The values run from 0 to 4, but STARTING (3) and STOPPING (4) come after STOPPED (2). A
     * state therefore has to be matched by equality, not by numeric range.
     */
    public static final long POLEVPN_MOBILE_INIT = 0L;

    public static final long POLEVPN_MOBILE_STARTED = 1L;

    public static final long POLEVPN_MOBILE_STOPPED = 2L;

    public static final long POLEVPN_MOBILE_STARTING = 3L;

    public static final long POLEVPN_MOBILE_STOPPING = 4L;

    public static native String addAccessServer(String servers);

    public static native String deleteAccessServer(String servers);

    public static native String getAllAccessServer(String file);

    public static native String getAllLogs();

    public static native String getRouteIpsFromDomain(String gw) ;

    public static native String getSubNetMask(String ip) ;

    /**
     * A failure on the native side surfaces here as a checked Exception.
     */
    public static native void initDB(String dbPath) throws Exception;

    public static native void log(String tag, String message);

    /**
     * Gives a PoleVPN made by the native side, as an alternative to calling the public
     * constructor.
     */
    public static native PoleVPN newPoleVPN() ;

    public static native void setLogLevel(String level);

    public static native void setLogPath(String path);

    public static native String updateAccessServer(String server);

    /**
     * Each method forwards to a native-side log handler identified by refnum, which is tracked
     * with Seq in the same way as PoleVPN.
     */
    private static final class proxyPoleVPNLogHandler implements Seq.Proxy, PoleVPNLogHandler {
        private final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyPoleVPNLogHandler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native void onFlush();

        public native void onWrite(String s);
    }

    /**
     * Lets a native-side event handler be passed around as a PoleVPNEventHandler, and each of its
     * callbacks is a native call on refnum.
     */
    private static final class proxyPoleVPNEventHandler implements Seq.Proxy, PoleVPNEventHandler {
        private final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyPoleVPNEventHandler(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native void onAllocEvent(String localIP, String remoteIP, String routes);

        public native void onErrorEvent(String errType, String errMsg);

        public native void onReconnectedEvent();

        public native void onReconnectingEvent();

        public native void onStartedEvent();

        public native void onStoppedEvent();
    }
}
