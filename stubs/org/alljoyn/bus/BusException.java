/* Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which is not served; see BusAttachment. */
package org.alljoyn.bus;

public class BusException extends Exception {
    public BusException(String message) {
        super(message);
    }
}
