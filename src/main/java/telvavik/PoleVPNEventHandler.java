/*
 * Callbacks for session lifecycle changes: address allocation, errors, reconnects, start and stop.
 */
package telvavik;

public interface PoleVPNEventHandler {
    void onAllocEvent(String localIP, String remoteIP, String routes) ;
    void onErrorEvent(String errType, String errMsg) ;
    void onReconnectedEvent() ;
    void onReconnectingEvent() ;
    void onStartedEvent() ;
    void onStoppedEvent() ;
}
