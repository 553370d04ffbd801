/* Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which is not served; see BusAttachment. */
package org.alljoyn.bus;

public enum Status {
    OK,
    FAIL,
    BUS_OBJ_ALREADY_EXISTS,
    ALLJOYN_REQUESTNAME_REPLY_EXISTS,
    ALLJOYN_BINDSESSIONPORT_REPLY_ALREADY_EXISTS,
    ALLJOYN_JOINSESSION_REPLY_NO_SESSION,
    ALLJOYN_JOINSESSION_REPLY_REJECTED,
    ALLJOYN_LEAVESESSION_REPLY_NO_SESSION,
}
