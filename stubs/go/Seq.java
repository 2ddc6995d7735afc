// Stand-in for gomobile's runtime class go.Seq: loads the stand-in Go library gojni.
package go;

public final class Seq {
    static {
        System.loadLibrary("gojni");
    }

    public static void touch() {}

    public interface Proxy {
        int incRefnum();
    }

    // The stand-in library keeps its Go objects for the life of the process: there is nothing to count.
    public static void incGoRef(int refnum, Proxy p) {}

    /**
     * This stub keeps no record, unlike gomobile, which registers the proxy so that its Go object
     * is released once the proxy is garbage collected.
     */
    public static void trackGoRef(int refnum, Proxy p) {}
}
