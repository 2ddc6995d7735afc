/*
 * Java handle to a native VPN session object, driven entirely through native calls keyed by the
 * reference number it holds. Construction either allocates a new native object or wraps an
 * existing number, and in both cases registers it with Seq's reference tracking. The static
 * initializer must run before any of these native calls.
 */
package telvavik;

import go.Seq;

public final class PoleVPN implements Seq.Proxy {
    static {
        // Forces Telvavik's static initializer, which sets up Seq and runs _init, before any
        // native call here.
        Telvavik.touch();
    }

    /**
     * Set once in the constructor; every native method call acts on the object this number
     * identifies.
     */
    private final int refnum;

    /**
     * Bumps Seq's count for this number before handing it out, so the native object outlives the
     * transfer.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    public PoleVPN() {
        this.refnum = __NewPoleVPN();
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Wraps a native object that already exists, rather than asking the native side to allocate
     * one.
     */
    PoleVPN(int refnum) {
        this.refnum = refnum;
        Seq.trackGoRef(refnum, this);
    }

    public native void attach(long fd) ;

    public native void attachIos(long fd) ;

    public native void closeConnect(boolean force) ;

    public native long getDownBytes() ;

    public native String getLocalIP() ;

    public native String getRemoteIP() ;

    public native String getRoutes();

    public native long getState() ;

    public native long getUpBytes() ;

    public native void setEventHandler(PoleVPNEventHandler arg0) ;

    public native void start(String wsUrl, String username, String password, String defaultRoutes, boolean allowSendLog, String authOption, String host) ;

    public native void stop() ;

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof PoleVPN)) {
            return false;
        }
        return true;
    }

    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {}) ;
    }

    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("PoleVPN").append("{");
        return b.append("}").toString();
    }

    private static native int __NewPoleVPN();
}
