/*
 * Wraps one AllJoyn BusAttachment so the app can host a named session, discover other hosts that
 * share a name prefix, join one, and send byte-array Chat signals over it. createSession connects
 * the bus, starts discovery, requests the well-known name, binds the contact port and advertises;
 * destroySession undoes the last four of these in reverse order. joinSession either marks our own
 * hosted session as joined, when the name matches, or joins a remote host and builds a signal
 * emitter on that session; sendMessage picks the local or remote emitter through mIsJoinSelf.
 * MyBusListener callbacks keep mAdvertisedNameList holding the last dot segment of each discovered
 * name and then notify the IAlljoynListener.
 */
package com.galnelix.alljoyn;

import android.content.Context;

import java.util.ArrayList;

import org.alljoyn.bus.BusAttachment;
import org.alljoyn.bus.BusException;
import org.alljoyn.bus.BusListener;
import org.alljoyn.bus.BusObject;
import org.alljoyn.bus.Mutable;
import org.alljoyn.bus.SessionListener;
import org.alljoyn.bus.SessionOpts;
import org.alljoyn.bus.SessionPortListener;
import org.alljoyn.bus.SignalEmitter;
import org.alljoyn.bus.Status;
import org.alljoyn.bus.alljoyn.DaemonInit;
import org.alljoyn.bus.annotation.BusSignal;

public class AlljoynManager {
    private static final String ALLJOYN_APPLICATION_NAME = "com.sample.transfertool";

    /**
     * The local side moves between UNCREATED, CREATED and JOINED (joined to itself). The remote
     * side only moves between IDLE and JOINED.
     */
    public enum SessionStatus {
        IDLE, JOINED, CREATED, UNCREATED
    }

    private static final String ALLJOYN_OBJECT_PATH = "/chatService";
    /**
     * Well-known names are this prefix, a dot and the session name, so session "room1" becomes
     * "org.alljoyn.bus.samples.chat.room1"; discovery searches on the bare prefix.
     */
    private static final String ALLJOYN_NAME_PREFIX = "org.alljoyn.bus.samples.chat";
    /**
     * Both the host (bindSession) and the client (joinSession) use this port, so the two sides
     * meet on it.
     */
    private static final short ALLJOYN_CONTACT_PORT = 28;

    private Context mContext = null;
    /**
     * Registered with the bus in connectBus and removed in disconnectBus; incoming Chat signals
     * are delivered to it.
     */
    private Object mSignalHandler = null;
    private BusAttachment mBus = null;

    private MyBusListener mBusListener = null;
    private MyBusObject mBusObject = null;

    /**
     * mLocalSender is set when a peer joins the session we host; mRemoteSender is set when we join
     * another host.
     */
    private ISenderInterface mLocalSender = null;
    private ISenderInterface mRemoteSender = null;
    private int mRemoteSessionId = -1;
    private int mLocalSessionId = -1;
    /**
     * Stays empty until createSession succeeds; joinSession compares against it, and
     * cancelAdvertise and releaseName rebuild the well-known name from it.
     */
    private String mLocalSessionName = "";
    private String mRemoteSessionName = "";

    private boolean mIsJoinSelf = false;

    private ArrayList<String> mAdvertisedNameList = new ArrayList<>();
    private SessionStatus mLocalSessionStatus = SessionStatus.UNCREATED;
    private SessionStatus mRemoteSessionStatus = SessionStatus.IDLE;
    private IAlljoynListener mAlljoynListener = null;

    static {
        // Loaded once when the class loads, before the constructor creates a BusAttachment.
        System.loadLibrary("alljoyn_java");
    }

    public AlljoynManager(Context context, Object signalHandler) {
        mContext = context;
        mSignalHandler = signalHandler;

        // RemoteMessage.Receive lets this attachment accept messages from other peers.
        mBus = new BusAttachment(ALLJOYN_APPLICATION_NAME, BusAttachment.RemoteMessage.Receive);
        mBusObject = new MyBusObject();
        mBusListener = new MyBusListener();
    }

    public void setAlljoynListener(IAlljoynListener ai) {
        mAlljoynListener = ai;
    }

    /**
     * Each step runs only if the previous one returned OK, and the first non-OK status is
     * returned; registerBusListener has no status to check.
     */
    private Status connectBus() {
        DaemonInit.PrepareDaemon(mContext);

        mBus.useOSLogging(true);
        mBus.setDebugLevel("ALLJOYN_JAVA", 7);

        mBus.registerBusListener(mBusListener);
        Status status = mBus.registerBusObject(mBusObject, ALLJOYN_OBJECT_PATH);

        if (Status.OK == status) {
            status = mBus.connect();
            if (status == Status.OK) {
                status = mBus.registerSignalHandlers(mSignalHandler);
            }
        }

        return status;
    }

    /**
     * destroySession never calls this, so a caller tearing everything down calls destroySession
     * first and then this.
     */
    public void disconnectBus() {
        mBus.unregisterBusListener(mBusListener);
        mBus.unregisterSignalHandlers(mSignalHandler);
        mBus.unregisterBusObject(mBusObject);
        mBus.disconnect();
    }

    /**
     * mLocalSessionStatus and mLocalSessionName change only after advertise succeeds; steps that
     * succeeded before a later failure stay in effect.
     */
    public Status createSession(String sessionName) {
        Status status = connectBus();
        if (status == Status.OK) {
            // Discovery starts right after connecting so MyBusListener begins filling the name
            // list; its Status is ignored.
            startDiscovery();

            status = requestName(sessionName);
            if (status == Status.OK) {

                status = bindSession();
                if (status == Status.OK) {

                    status = advertise(sessionName);
                    if (status == Status.OK) {
                        mLocalSessionStatus =  SessionStatus.CREATED;
                        mLocalSessionName = sessionName;
                    }
                }
            }
        }
        return status;
    }

    public Status joinSession(String sessionName) {
        Status status;

        // After createSession("room1"), joinSession("room1") makes no bus call and only sets the
        // self-join flags.
        if(sessionName.equals(mLocalSessionName)) {
            mIsJoinSelf = true;
            mLocalSessionStatus =  SessionStatus.JOINED;
            status = Status.OK;
        } else {
            short contactPort = ALLJOYN_CONTACT_PORT;
            // These are the same options bindSession offers, so the host's port accepts the
            // request.
            SessionOpts sessionOpts = new SessionOpts(SessionOpts.TRAFFIC_MESSAGES, true, SessionOpts.PROXIMITY_ANY, (short) 4);
            // Receives the session id the bus assigns when the join succeeds.
            Mutable.IntegerValue sessionId = new Mutable.IntegerValue();
            String wellKnownName = ALLJOYN_NAME_PREFIX + "." + sessionName;

            status = mBus.joinSession(wellKnownName,
                    contactPort,
                    sessionId,
                    sessionOpts,
                    new SessionListener(){
                        @Override
                        public void sessionLost(int sessionId, int reason) {
                        }
                    });

            if (status == Status.OK) {
                mRemoteSessionStatus = SessionStatus.JOINED;
                mRemoteSessionId = sessionId.value;
                mRemoteSessionName = sessionName;

                // Global broadcast is off, so Chat signals from this emitter go only to members of
                // the joined session.
                SignalEmitter emitter = new SignalEmitter(mBusObject, mRemoteSessionId, SignalEmitter.GlobalBroadcast.Off);
                mRemoteSender = emitter.getInterface(ISenderInterface.class);
            }
        }

        return status;
    }

    public Status leaveSession() {
        Status status;

        // With nothing joined, the call succeeds without touching the bus.
        if(!isJoinSession()) {
            status = Status.OK;
        } else if(mIsJoinSelf) {
            mIsJoinSelf = false;
            mLocalSessionStatus = SessionStatus.CREATED;
            status = Status.OK;
        } else {
            // The remote side is set to IDLE before the bus call, whatever that call returns;
            // mRemoteSessionId and mRemoteSender keep their old values.
            mRemoteSessionStatus = SessionStatus.IDLE;
            status = mBus.leaveSession(mRemoteSessionId);
        }

        return status;
    }

    public void destroySession() {
        // Runs only when a session is hosted; the results of the teardown calls are ignored, and
        // mLocalSessionName is not cleared.
        if(mLocalSessionStatus != SessionStatus.UNCREATED) {
            leaveSession();
            cancelAdvertise();
            unbindSession();
            releaseName();

            mLocalSessionStatus = SessionStatus.UNCREATED;
        }
    }

    private boolean isJoinSession() {
        // True when either side is JOINED, whether through a self-join or a remote join.
        if(mLocalSessionStatus == SessionStatus.JOINED
                || mRemoteSessionStatus == SessionStatus.JOINED) {
            return true;
        } else {
            return false;
        }
    }

    public Status startDiscovery() {
        // Matches are delivered asynchronously to MyBusListener.foundAdvertisedName.
        Status status = mBus.findAdvertisedName(ALLJOYN_NAME_PREFIX);
        return status;
    }

    public Status stopDiscovery() {
        Status status = mBus.cancelFindAdvertisedName(ALLJOYN_NAME_PREFIX);
        return status;
    }

    private Status bindSession() {
        // bindSessionPort takes a Mutable holder, so the fixed port number is wrapped before the
        // call.
        Mutable.ShortValue contactPort = new Mutable.ShortValue(ALLJOYN_CONTACT_PORT);

        SessionOpts sessionOpts = new SessionOpts(SessionOpts.TRAFFIC_MESSAGES, true, SessionOpts.PROXIMITY_ANY, (short) 4);
        Status status = mBus.bindSessionPort(contactPort,
                sessionOpts,
                new SessionPortListener() {
                    @Override
                    public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts sessionOpts) {
                        // Any joiner arriving on the contact port is accepted; other ports are
                        // refused.
                        if (sessionPort == ALLJOYN_CONTACT_PORT) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    public void sessionJoined(short sessionPort, int id, String joiner) {
                        // Each joiner's callback overwrites mLocalSessionId and replaces
                        // mLocalSender with an emitter bound to that session id.
                        mLocalSessionId = id;
                        SignalEmitter emitter = new SignalEmitter(mBusObject, id, SignalEmitter.GlobalBroadcast.Off);
                        mLocalSender = emitter.getInterface(ISenderInterface.class);
                    }
                });

        return status;
    }

    private void unbindSession() {
        mBus.unbindSessionPort(ALLJOYN_CONTACT_PORT);
    }

    private Status advertise(String sessionName) {
        String wellKnownName = ALLJOYN_NAME_PREFIX + "." + sessionName;
        // cancelAdvertise passes the same transport value, so the cancel matches this
        // advertisement.
        Status status = mBus.advertiseName(wellKnownName, (short) 261);

        return status;
    }

    private void cancelAdvertise() {
        String wellKnownName = ALLJOYN_NAME_PREFIX + "." + mLocalSessionName;
        mBus.cancelAdvertiseName(wellKnownName, (short) 261);
    }

    private Status requestName(String sessionName) {
        String wellKnownName = ALLJOYN_NAME_PREFIX + "." + sessionName;
        Status status = mBus.requestName(wellKnownName, 4);

        return status;
    }

    private void releaseName() {
        String wellKnownName = ALLJOYN_NAME_PREFIX + "." + mLocalSessionName;
        mBus.releaseName(wellKnownName);
    }

    public void sendMessage(byte[] str) {
        try {
            // Nothing is sent unless the matching side is JOINED, nor to our own session before a
            // peer has joined it. A BusException is only printed, not passed on.
            if(mIsJoinSelf) {
                if(mLocalSessionStatus == SessionStatus.JOINED && mLocalSender != null) {
                    mLocalSender.Chat(str);
                }
            } else {
                if(mRemoteSessionStatus == SessionStatus.JOINED) {
                    mRemoteSender.Chat(str);
                }
            }

        } catch (BusException e) {
            e.printStackTrace();
        }
    }

    private void addAdvertisedName(String name) {
        if(name != null) {
            // Keeps only the text after the last dot, so "org.alljoyn.bus.samples.chat.room1"
            // becomes "room1" and a session named "a.b" shows as "b"; names without a dot are
            // skipped.
            int iDot = name.lastIndexOf(".");
            if(iDot != -1) {
                String strAdvertiseName;
                strAdvertiseName = name.substring(iDot + 1, name.length());

                // Removing first keeps each short name in the list once when the same name is
                // found again.
                removeAdvertisedName(strAdvertiseName);
                mAdvertisedNameList.add(strAdvertiseName);
            }
        }
    }

    /**
     * Accepts a full or a short name; a name without a dot is used as it stands.
     */
    private void removeAdvertisedName(String name) {
        if(name != null) {
            String strAdvertiseName = name;
            int iDot = name.lastIndexOf(".");
            if(iDot != -1) {
                strAdvertiseName = name.substring(iDot + 1, name.length());
            }

            // remove every occurrence of the short name
            int iSize = mAdvertisedNameList.size();
            // ArrayList.remove(Object) drops only the first match per call, so looping size times
            // clears every copy.
            for(int i = 0; i < iSize; i++) {
                mAdvertisedNameList.remove(strAdvertiseName);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so later listener callbacks change what the caller holds.
     */
    public ArrayList<String> getAdvertisedNameList() {
        return mAdvertisedNameList;
    }

    /**
     * Registered at ALLJOYN_OBJECT_PATH; Chat has an empty body because signals are sent through
     * SignalEmitter proxies built on this object.
     */
    class MyBusObject implements ISenderInterface, BusObject {
        @Override
        @BusSignal
        public void Chat(byte[] strData) throws BusException {
        }
    }

    class MyBusListener extends BusListener {
        @Override
        public void foundAdvertisedName(String name, short transport, String namePrefix) {
            // The list is updated before the listener is told, so a listener that reads
            // getAdvertisedNameList already sees the new name.
            addAdvertisedName(name);

            if(mAlljoynListener != null) {
                mAlljoynListener.foundAdvertisedName();
            }
        }

        @Override
        public void lostAdvertisedName(String name, short transport, String namePrefix) {
            // Here too the name is removed before the listener is notified.
            removeAdvertisedName(name);

            if(mAlljoynListener != null) {
                mAlljoynListener.lostAdvertisedName();
            }
        }
    }

}
