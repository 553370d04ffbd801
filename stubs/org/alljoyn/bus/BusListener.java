/* Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which is not served; see BusAttachment. */
package org.alljoyn.bus;

/** Told of each advertised name that starts with a prefix its bus attachment looks for. */
public class BusListener {
    public void foundAdvertisedName(String name, short transport, String namePrefix) {
    }

    public void lostAdvertisedName(String name, short transport, String namePrefix) {
    }
}
