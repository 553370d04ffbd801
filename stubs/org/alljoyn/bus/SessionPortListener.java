/* Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which is not served; see BusAttachment. */
package org.alljoyn.bus;

/** Decides who may join a bound session port, and is told of each joiner that was let in. */
public class SessionPortListener {
    public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) {
        return false;
    }

    public void sessionJoined(short sessionPort, int id, String joiner) {
    }
}
