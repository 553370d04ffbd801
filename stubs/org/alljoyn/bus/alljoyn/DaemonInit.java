/* Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which is not served; see BusAttachment. */
package org.alljoyn.bus.alljoyn;

import android.content.Context;

/** The bus lives in this process, so there is no daemon to prepare. */
public class DaemonInit {
    public static boolean PrepareDaemon(Context context) {
        return true;
    }
}
