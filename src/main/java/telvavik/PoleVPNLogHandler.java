/*
 * Sink for log text, with onWrite for output and onFlush to flush it.
 */
package telvavik;

public interface PoleVPNLogHandler {
    void onFlush() ;
    void onWrite(String p0) ;
}
