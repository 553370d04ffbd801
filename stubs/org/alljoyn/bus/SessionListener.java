/* Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which is not served; see BusAttachment. */
package org.alljoyn.bus;

public class SessionListener {
    public void sessionLost(int sessionId, int reason) {
    }
}
