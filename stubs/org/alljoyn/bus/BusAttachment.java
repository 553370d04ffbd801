/*
 * Stand-in for the AllJoyn Java binding (org.alljoyn.bus), which is not served, nor its native
 * library. The bus attachments of one process share one bus kept in this class: well-known names,
 * advertisements and their discovery, session ports, sessions, and signals, which reach the other
 * members of a session through the handlers they registered. Nothing crosses the network.
 */
package org.alljoyn.bus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.alljoyn.bus.annotation.BusSignalHandler;

public class BusAttachment {
    public enum RemoteMessage { Ignore, Receive }

    // The bus: guarded by BusAttachment.class, as is each attachment's own part of it.
    private static final List<BusAttachment> sConnected = new ArrayList<>();
    private static final Map<String, BusAttachment> sNames = new HashMap<>();
    private static final Map<BusObject, BusAttachment> sObjects = new HashMap<>();
    private static final Map<Integer, List<BusAttachment>> sSessions = new HashMap<>();
    private static int sNextId = 1;

    private final String mUniqueName;
    private final List<BusListener> mListeners = new ArrayList<>();
    private final List<String> mPrefixes = new ArrayList<>();
    private final Map<String, Short> mAdvertised = new HashMap<>();
    private final Map<Short, SessionPortListener> mPorts = new HashMap<>();
    private final Map<String, Object> mHandlerObjects = new HashMap<>();
    private final Map<String, Method> mHandlerMethods = new HashMap<>();

    /**
     * The policy is ignored; in AllJoyn, RemoteMessage.Ignore keeps the attachment from receiving
     * messages from other devices, which cannot arrive here anyway.
     */
    public BusAttachment(String applicationName, RemoteMessage policy) {
        synchronized (BusAttachment.class) {
            mUniqueName = ":" + applicationName + "." + sNextId++;
        }
    }

    /**
     * Does nothing, unlike AllJoyn, which sends its log output to the Android log.
     */
    public void useOSLogging(boolean useOSLogging) {
    }

    /**
     * Does nothing, unlike AllJoyn, which sets the debug output level of the named module.
     */
    public void setDebugLevel(String module, int level) {
    }

    /**
     * Always OK, unlike AllJoyn, whose connect can fail when no bus router is reachable.
     */
    public Status connect() {
        synchronized (BusAttachment.class) {
            if (!sConnected.contains(this)) {
                sConnected.add(this);
            }
        }
        return Status.OK;
    }

    /** Leaves the bus with the names, advertisements, ports and sessions that this attachment holds. */
    public void disconnect() {
        synchronized (BusAttachment.class) {
            for (String name : new ArrayList<>(mAdvertised.keySet())) {
                cancelAdvertiseName(name, mAdvertised.get(name));
            }
            sConnected.remove(this);
            sNames.values().removeIf(owner -> owner == this);
            for (List<BusAttachment> members : sSessions.values()) {
                members.remove(this);
            }
            sSessions.values().removeIf(members -> members.size() < 2);
            mPorts.clear();
            mPrefixes.clear();
        }
    }

    /**
     * The object path is ignored, so two objects may share one path; AllJoyn refuses a path
     * already registered.
     */
    public Status registerBusObject(BusObject busObject, String objectPath) {
        synchronized (BusAttachment.class) {
            return sObjects.putIfAbsent(busObject, this) == null ? Status.OK : Status.BUS_OBJ_ALREADY_EXISTS;
        }
    }

    public void unregisterBusObject(BusObject busObject) {
        synchronized (BusAttachment.class) {
            sObjects.remove(busObject, this);
        }
    }

    public void registerBusListener(BusListener listener) {
        synchronized (BusAttachment.class) {
            mListeners.add(listener);
        }
    }

    public void unregisterBusListener(BusListener listener) {
        synchronized (BusAttachment.class) {
            mListeners.remove(listener);
        }
    }

    /** Takes each method of the object that is annotated as a signal handler. */
    public Status registerSignalHandlers(Object object) {
        synchronized (BusAttachment.class) {
            for (Method method : object.getClass().getMethods()) {
                BusSignalHandler handler = method.getAnnotation(BusSignalHandler.class);
                if (handler != null) {
                    mHandlerObjects.put(handler.iface() + "." + handler.signal(), object);
                    mHandlerMethods.put(handler.iface() + "." + handler.signal(), method);
                }
            }
        }
        return Status.OK;
    }

    public void unregisterSignalHandlers(Object object) {
        synchronized (BusAttachment.class) {
            mHandlerMethods.keySet().removeIf(key -> mHandlerObjects.get(key) == object);
            mHandlerObjects.values().removeIf(handler -> handler == object);
        }
    }

    /**
     * The flags are ignored; in AllJoyn they decide whether a taken name is queued for, taken over
     * or refused at once.
     */
    public Status requestName(String name, int flags) {
        synchronized (BusAttachment.class) {
            BusAttachment owner = sNames.get(name);
            if (owner != null && owner != this) {
                return Status.ALLJOYN_REQUESTNAME_REPLY_EXISTS;
            }
            sNames.put(name, this);
        }
        return Status.OK;
    }

    public Status releaseName(String name) {
        synchronized (BusAttachment.class) {
            return sNames.remove(name, this) ? Status.OK : Status.FAIL;
        }
    }

    public Status advertiseName(String name, short transports) {
        synchronized (BusAttachment.class) {
            mAdvertised.put(name, transports);
            tellFinders(name, transports, true);
        }
        return Status.OK;
    }

    public Status cancelAdvertiseName(String name, short transports) {
        synchronized (BusAttachment.class) {
            if (mAdvertised.remove(name) == null) {
                return Status.FAIL;
            }
            tellFinders(name, transports, false);
        }
        return Status.OK;
    }

    /** Looks for the names advertised with this prefix, those advertised already included. */
    public Status findAdvertisedName(String namePrefix) {
        synchronized (BusAttachment.class) {
            mPrefixes.add(namePrefix);
            for (BusAttachment advertiser : sConnected) {
                for (Map.Entry<String, Short> ad : advertiser.mAdvertised.entrySet()) {
                    if (ad.getKey().startsWith(namePrefix)) {
                        for (BusListener listener : mListeners) {
                            listener.foundAdvertisedName(ad.getKey(), ad.getValue(), namePrefix);
                        }
                    }
                }
            }
        }
        return Status.OK;
    }

    public Status cancelFindAdvertisedName(String namePrefix) {
        synchronized (BusAttachment.class) {
            return mPrefixes.remove(namePrefix) ? Status.OK : Status.FAIL;
        }
    }

    /** Tells each attachment that looks for a prefix of the name; the caller holds the bus. */
    private static void tellFinders(String name, short transports, boolean found) {
        for (BusAttachment finder : sConnected) {
            for (String prefix : finder.mPrefixes) {
                if (name.startsWith(prefix)) {
                    for (BusListener listener : finder.mListeners) {
                        if (found) {
                            listener.foundAdvertisedName(name, transports, prefix);
                        } else {
                            listener.lostAdvertisedName(name, transports, prefix);
                        }
                    }
                }
            }
        }
    }

    /**
     * The options are ignored and the port is kept as given; AllJoyn assigns a free port when
     * SESSION_PORT_ANY is asked for and writes it back.
     */
    public Status bindSessionPort(Mutable.ShortValue sessionPort, SessionOpts opts, SessionPortListener listener) {
        synchronized (BusAttachment.class) {
            if (mPorts.containsKey(sessionPort.value)) {
                return Status.ALLJOYN_BINDSESSIONPORT_REPLY_ALREADY_EXISTS;
            }
            mPorts.put(sessionPort.value, listener);
        }
        return Status.OK;
    }

    public Status unbindSessionPort(short sessionPort) {
        synchronized (BusAttachment.class) {
            return mPorts.remove(sessionPort) != null ? Status.OK : Status.FAIL;
        }
    }

    /**
     * Joins the session that the owner of the name hosts on that port, if its port listener lets
     * this attachment in. Both ends then share a new session id.
     */
    public Status joinSession(String sessionHost, short sessionPort, Mutable.IntegerValue sessionId,
            SessionOpts opts, SessionListener listener) {
        // The session listener is never kept, so a joiner is not told by sessionLost when the
        // other end leaves, as AllJoyn would tell it.
        synchronized (BusAttachment.class) {
            BusAttachment host = sNames.get(sessionHost);
            SessionPortListener portListener = host == null ? null : host.mPorts.get(sessionPort);
            if (portListener == null) {
                return Status.ALLJOYN_JOINSESSION_REPLY_NO_SESSION;
            }
            if (!portListener.acceptSessionJoiner(sessionPort, mUniqueName, opts)) {
                return Status.ALLJOYN_JOINSESSION_REPLY_REJECTED;
            }
            sessionId.value = sNextId++;
            List<BusAttachment> members = new ArrayList<>();
            members.add(host);
            members.add(this);
            sSessions.put(sessionId.value, members);
            portListener.sessionJoined(sessionPort, sessionId.value, mUniqueName);
        }
        return Status.OK;
    }

    public Status leaveSession(int sessionId) {
        synchronized (BusAttachment.class) {
            List<BusAttachment> members = sSessions.get(sessionId);
            if (members == null || !members.remove(this)) {
                return Status.ALLJOYN_LEAVESESSION_REPLY_NO_SESSION;
            }
            if (members.size() < 2) {
                sSessions.remove(sessionId);
            }
        }
        return Status.OK;
    }

    /** Hands a signal from a registered bus object to the handlers of the session's other members. */
    static void emit(BusObject source, int sessionId, String iface, String signal, Object[] args) throws BusException {
        String key = iface + "." + signal;
        List<BusAttachment> receivers = new ArrayList<>();
        synchronized (BusAttachment.class) {
            List<BusAttachment> members = sSessions.get(sessionId);
            BusAttachment sender = sObjects.get(source);
            if (members == null || !members.contains(sender)) {
                throw new BusException("no session " + sessionId);
            }
            for (BusAttachment member : members) {
                if (member != sender && member.mHandlerMethods.containsKey(key)) {
                    receivers.add(member);
                }
            }
        }
        // Outside the bus's lock, so that a handler may send in turn.
        for (BusAttachment receiver : receivers) {
            try {
                receiver.mHandlerMethods.get(key).invoke(receiver.mHandlerObjects.get(key), args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
