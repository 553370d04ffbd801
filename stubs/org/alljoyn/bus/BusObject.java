/* Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which is not served; see BusAttachment. */
package org.alljoyn.bus;

/** An object that a bus attachment registers and that signals are sent from. */
public interface BusObject {
}
