/*
 * Runs an Android service that owns an AlljoynManager, handles session requests on a background
 * handler thread, and sends and receives files over the bus as packets built and parsed by
 * PackageManager. Every outcome reaches the app as a local broadcast whose intent carries a
 * BroadcastInfo under SERVICE_EVENT_INFO. The session methods post messages to BusHandler, whose
 * looper thread makes the manager calls and broadcasts the returned Status. send starts a thread
 * that sends the size, the request name, the file name, the content chunks and then an end packet.
 * Receive dispatches incoming Chat signals by command byte and keeps the save path and progress in
 * fields between packets, so one transfer's packets must arrive in that order.
 */
package com.galnelix.alljoyn;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.galnelix.escan.MyNtlListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.alljoyn.bus.Status;
import org.alljoyn.bus.annotation.BusSignalHandler;

public class AlljoynService extends Service 
{
    public static final String TAG = "AlljoynService";
    
    private static final String SERVICE_NAME = "org.alljoyn.bus.samples.chat";
    
    /**
     * Action set on every intent by sendLocalBroadcast, so receivers must register for this exact
     * string.
     */
    public static final String BROADCAST_ACTION = "broadcast_alljoyn_action";
    
    /**
     * Intent extra key under which each broadcast carries its BroadcastInfo.
     */
    public static final String SERVICE_EVENT_INFO = "service_event_info";
    
    /**
     * Created in onCreate, so any public method that touches it throws NullPointerException if
     * called before the service is created.
     */
    private AlljoynManager mAlljoynManager = null;
    
    /**
     * Bound to the "BusHandler" thread's looper by startBusThread; the session methods and exit
     * post to it, so they also need onCreate to have run first.
     */
    private BusHandler mBusHandler = null;
    
    /**
     * What-codes that BusHandler.handleMessage switches on; only their being distinct matters to
     * the code here.
     */
    private static final int BUS_HANDLER_EXIT               = 0x2001;
    private static final int BUS_HANDLER_CREATE_SESSION     = 0x2002;
    private static final int BUS_HANDLER_DESTROY_SESSION    = 0x2003;
    private static final int BUS_HANDLER_JOIN_SESSION       = 0x2005;
    private static final int BUS_HANDLER_LEAVE_SESSION      = 0x2006;
    
    /**
     * Handed to the manager in onCreate; turns its found and lost name callbacks into broadcasts.
     */
    private AlljoynListener mAlljoynListener = new AlljoynListener();
    
    /**
     * Static, so it is shared by every instance and starts as SERVICE_UNCREATE until updateStatus
     * runs.
     */
    private static ServiceEventType mServiceStatus = ServiceEventType.SERVICE_UNCREATE;
    
    /**
     * Set in onCreate so that static callers and broadcast receivers can reach the running
     * service.
     */
    private static AlljoynService mInstance = null;
    
    /**
     * mSavePath is the file that content packets are appended to, and it is chosen when a suffix
     * packet arrives; mSaveDir is only stored by receiveDir and handed to createFile.
     */
    private String mSavePath = "";
    private String mSaveDir;
    /**
     * Total comes from the size packet and the count grows with each content packet; their ratio
     * is the receive percentage.
     */
    private long mReceiveFileTotalSize = 0;
    private long mReceiveFileSize = 0;
    
    /**
     * Reset at the start of each SendFileTask.run; these are instance fields, so concurrent sends
     * share them.
     */
    private long mSendFileTotalSize = 0;
    private long mSendFileSize = 0;
    
    /**
     * Session name from the last createSession call; send passes it to the peer, whose Receive
     * then joins that session.
     */
    private String mReqName;
    /**
     * Bare file name from the last suffix packet; fileName is the copy sent in the
     * RECEIVE_FILE_NAME broadcast.
     */
    private String mSuffixName = "";
    private String fileName = "";
    /**
     * request on create notification
     */
    public static void requestOnCreateNotification()
    {
        // Does nothing when no service exists; otherwise re-sends SERVICE_CREATE with the live
        // instance as payload.
        if(mInstance != null)
        {
            mInstance.updateStatus(ServiceEventType.SERVICE_CREATE);
        }
    }
    
    /**
     * Stores the status in the static field, then broadcasts it with mInstance as the object, so
     * receivers get a reference to the service.
     */
    private void updateStatus(ServiceEventType status)
    {
        mServiceStatus = status;
        
        BroadcastInfo info = new BroadcastInfo();
        info.setEventType(status);
        info.setObject(mInstance);
        Intent intent = new Intent();
        intent.putExtra(SERVICE_EVENT_INFO, info);
        sendLocalBroadcast(intent);
    }
    
    /**
     * Returning null means the service can be started but not bound; clients reach it through the
     * instance carried in the SERVICE_CREATE broadcast.
     */
    @Override
    public IBinder onBind(Intent intent) 
    {
        return null;
    }
    
    @Override
    public void onCreate() 
    {
        super.onCreate();
        
        // Must come before updateStatus, because that broadcast carries mInstance as its object.
        mInstance = this;
        mAlljoynManager = new AlljoynManager(getApplicationContext(), this);
        mAlljoynManager.setAlljoynListener(mAlljoynListener);
        // The bus thread must exist before any session request can be posted to mBusHandler.
        startBusThread();
        updateStatus(ServiceEventType.SERVICE_CREATE);
    }
    
    @Override
    public void onDestroy()
    {
        // Teardown order is discovery, then bus, then EXIT; EXIT is queued behind any session
        // messages already posted, so those run first.
        mAlljoynManager.stopDiscovery();
        mAlljoynManager.disconnectBus();
        stopBusThread();
        updateStatus(ServiceEventType.SERVICE_UNCREATE);
        // Ends the whole app process, not just this service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    private void startBusThread()
    {
        // Session calls run on this looper thread rather than on the caller's thread.
        HandlerThread busThread = new HandlerThread("BusHandler");
        busThread.start();
        mBusHandler = new BusHandler(busThread.getLooper());
    }
    
    private void stopBusThread()
    {
        exit();
    }
    
    public void createSession(String sessionName)
    {
        mReqName = sessionName;
        // Returns at once; the result arrives later as a CREATE_SESSION_STATUS broadcast carrying
        // the Status.
        Message msg = mBusHandler.obtainMessage(BUS_HANDLER_CREATE_SESSION);
        msg.obj = sessionName;
        mBusHandler.sendMessage(msg);
    }
    
    public void destroySession()
    {
        Message msg = mBusHandler.obtainMessage(BUS_HANDLER_DESTROY_SESSION);
        mBusHandler.sendMessage(msg);
    }
    
    public void joinSession(String sessionName)
    {
        // The result arrives later as a JOIN_SESSION_STATUS broadcast; Receive also calls this
        // when a peer sends its request name.
        Message msg = mBusHandler.obtainMessage(BUS_HANDLER_JOIN_SESSION);
        msg.obj = sessionName;
        mBusHandler.sendMessage(msg);
    }
    
    public void leaveSession()
    {
        // The result arrives later as a LEAVE_SESSION_STATUS broadcast.
        Message msg = mBusHandler.obtainMessage(BUS_HANDLER_LEAVE_SESSION);
        mBusHandler.sendMessage(msg);
    }
    
    public void send(String filePath)
    {
        // Each call starts its own thread, so two sends can interleave packets and share the
        // progress fields.
        Thread thread = new Thread(new SendFileTask(filePath));
        thread.start();
    }
    
    public ArrayList<String> getChannelNames()
    {
        return mAlljoynManager.getAdvertisedNameList();
    }
    
    private void exit() 
    {
        Message msg = mBusHandler.obtainMessage(BUS_HANDLER_EXIT);
        mBusHandler.sendMessage(msg);
    }
    
    /**
     * Handles one message at a time on the bus thread, so manager session calls run in the order
     * they were posted.
     */
    private final class BusHandler extends Handler
    {
        public BusHandler(Looper looper) 
        {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            Status status = null;
            String sessionName;
            
            switch(msg.what)
            {
                case BUS_HANDLER_EXIT:
                {
                    // Quitting the looper ends the thread; messages posted afterwards are not
                    // handled.
                    getLooper().quit();
                }
                break;
                
                case BUS_HANDLER_CREATE_SESSION:
                {
                    sessionName = (String) msg.obj;
                    // The Status, whatever it is, is broadcast as the event object so the UI can
                    // tell success from failure.
                    status = mAlljoynManager.createSession(sessionName);
                    
                    BroadcastInfo info = new BroadcastInfo();
                    info.setEventType(ServiceEventType.CREATE_SESSION_STATUS);
                    info.setObject(status);
                    Intent intent = new Intent();
                    intent.putExtra(SERVICE_EVENT_INFO, info);
                    sendLocalBroadcast(intent);
                }
                break;
                
                case BUS_HANDLER_DESTROY_SESSION:
                {
                    mAlljoynManager.destroySession();
                    // Stopping the service leads to onDestroy, which disconnects the bus and kills
                    // the process.
                    AlljoynService.this.stopSelf();
                }
                break;
                
                case BUS_HANDLER_JOIN_SESSION:
                {
                    sessionName = (String) msg.obj;
                    status = mAlljoynManager.joinSession(sessionName);
                    BroadcastInfo info = new BroadcastInfo();
                    info.setEventType(ServiceEventType.JOIN_SESSION_STATUS);
                    info.setObject(status);
                    Intent intent = new Intent();
                    intent.putExtra(SERVICE_EVENT_INFO, info);
                    sendLocalBroadcast(intent);
                }
                break;
                
                case BUS_HANDLER_LEAVE_SESSION:
                {
                    status = mAlljoynManager.leaveSession();
                    BroadcastInfo info = new BroadcastInfo();
                    info.setEventType(ServiceEventType.LEAVE_SESSION_STATUS);
                    info.setObject(status);
                    Intent intent = new Intent();
                    intent.putExtra(SERVICE_EVENT_INFO, info);
                    sendLocalBroadcast(intent);
                }
                break;
            }
        }
    }
    
    /**
     * Event kinds carried in BroadcastInfo. By the shown senders, SERVICE_CREATE and
     * SERVICE_UNCREATE carry the service, the create, join and leave statuses carry a Status, the
     * progress events carry an Integer percentage, RECEIVE_FILE_NAME and RECEIVE_FILE_RETURN carry
     * a String, and SEND_FILE_STATUS carries a SendFileStatus.
     */
    public enum ServiceEventType
    {
        SERVICE_CREATE,
        SERVICE_UNCREATE,
        
        FOUND_ADVERTIES_NAME,
        LOST_ADVERTIES_NAME,
        
        CREATE_SESSION_STATUS,
        DESTROY_SESSION_STATUS,
        JOIN_SESSION_STATUS,
        LEAVE_SESSION_STATUS,
        
        SEND_FILE_STATUS,
        
        SEND_FILE_PROGRESS,
        RECEIVE_FILE_PROGRESS,
        RECEIVE_FILE_END,
        SEND_FILE_END,
        RECEIVE_FILE_NAME,
        RECEIVE_FILE_RETURN,
        RECEIVE_FILE_BEGIN,
    }
    
    /**
     * Object of a SEND_FILE_STATUS broadcast when a send does not run to its end.
     */
    public enum SendFileStatus
    {
        FILE_NO_EXIST,
        FILE_SEND_FAILED,
    }
    
    /**
     * Set on the manager in onCreate; its broadcasts carry no object, so receivers re-read
     * getChannelNames for the current list.
     */
    class AlljoynListener implements IAlljoynListener
    {
        @Override
        public void foundAdvertisedName()
        {
            BroadcastInfo info = new BroadcastInfo();
            info.setEventType(ServiceEventType.FOUND_ADVERTIES_NAME);
            Intent intent = new Intent();
            intent.putExtra(SERVICE_EVENT_INFO, info);
            sendLocalBroadcast(intent);
        }

        @Override
        public void lostAdvertisedName() 
        {
            BroadcastInfo info = new BroadcastInfo();
            info.setEventType(ServiceEventType.LOST_ADVERTIES_NAME);
            Intent intent = new Intent();
            intent.putExtra(SERVICE_EVENT_INFO, info);
            sendLocalBroadcast(intent);
        }
    }
    
    
    class SendFileTask implements Runnable
    {
        private String mFilePath = "";
        
        public SendFileTask(String filePath)
        {
            mFilePath = filePath;
        }

        @Override
        public void run() 
        {
            File file = new File(mFilePath);
            // A missing file gives only a FILE_NO_EXIST broadcast, and no packet is sent.
            if(!file.exists())
            {
                BroadcastInfo info = new BroadcastInfo();
                info.setEventType(ServiceEventType.SEND_FILE_STATUS);
                info.setObject(SendFileStatus.FILE_NO_EXIST);
                Intent intent = new Intent();
                intent.putExtra(SERVICE_EVENT_INFO, info);
                sendLocalBroadcast(intent);
            }
            else
            {
                try
                {
                    mSendFileSize = 0;
                    mSendFileTotalSize = file.length();
                    // The size travels as a 20-digit zero-padded decimal string; for example, 5000
                    // bytes becomes "00000000000000005000", which getLongByPackage parses back on
                    // the peer.
                    String strFileSize = String.format("%020d", mSendFileTotalSize);
                    //1.first send file size
                    byte[] szPackage = PackageManager.generatePackage(Constants.COMMAND_FILE_SIZE, strFileSize);
                    mAlljoynManager.sendMessage(szPackage);
                    
                    // Lets the receiving side join the session this sender created.
                    szPackage = PackageManager.generatePackage(Constants.COMMAND_SEND_REQNAME, mReqName);
                    mAlljoynManager.sendMessage(szPackage);                    
                    
                    // Keeps the text after the last '/', so "/sdcard/a/b.txt" gives "b.txt"; a
                    // path with no '/' makes substring throw, which ends in FILE_SEND_FAILED.
                    String strFileSuffix = mFilePath.substring(mFilePath.lastIndexOf("/"), mFilePath.length()).replace("/", "");
                    //2.send file name suffix
                    szPackage = PackageManager.generatePackage(Constants.COMMAND_FILE_SUFFIX, strFileSuffix);
                    mAlljoynManager.sendMessage(szPackage);
                   
                    // Reads in 5120-byte chunks; each chunk becomes one content packet of 24 + n
                    // bytes.
                    byte[] szBuffer = new byte[5120];
                    InputStream in = new FileInputStream(file);
                    int iReadLen;
                    while ((iReadLen = in.read(szBuffer)) != -1)
                    {
                        //2.send file content
                        byte[] szPackage1 = PackageManager.generatePackage(Constants.COMMAND_FILE_CONTENT, subBytes(szBuffer, 0, iReadLen));
                        mAlljoynManager.sendMessage(szPackage1);
                        mSendFileSize = mSendFileSize + iReadLen;
                        
                        // For example, 5120 sent of 10240 gives 50; for an empty file, the loop
                        // never runs, so no progress is sent.
                        int iProgressValue = (int) (((float)mSendFileSize / (float)mSendFileTotalSize) * 100f);
                        BroadcastInfo info = new BroadcastInfo();
                        info.setEventType(ServiceEventType.SEND_FILE_PROGRESS);
                        info.setObject(iProgressValue);
                        Intent intent = new Intent();
                        intent.putExtra(SERVICE_EVENT_INFO, info);
                        sendLocalBroadcast(intent);
                    }
                    in.close();
                    
                    //3.finish send file
                    szPackage = PackageManager.generatePackage(Constants.COMMAND_FILE_END, "");
                    // Empty data gives a 4-byte packet with only the header and the command.
                    mAlljoynManager.sendMessage(szPackage);
                    
                    BroadcastInfo info = new BroadcastInfo();
                    info.setEventType(ServiceEventType.SEND_FILE_END);
                    Intent intent = new Intent();
                    intent.putExtra(SERVICE_EVENT_INFO, info);
                    sendLocalBroadcast(intent);
                }
                catch (Exception e)
                {
                    // Any exception after the existence check ends in FILE_SEND_FAILED; packets
                    // already sent stay sent.
                    e.printStackTrace();
                    BroadcastInfo info = new BroadcastInfo();
                    info.setEventType(ServiceEventType.SEND_FILE_STATUS);
                    info.setObject(SendFileStatus.FILE_SEND_FAILED);
                    Intent intent = new Intent();
                    intent.putExtra(SERVICE_EVENT_INFO, info);
                    sendLocalBroadcast(intent);
                }
            }
        }
    }
    
    @BusSignalHandler(iface = "org.alljoyn.bus.samples.chat", signal = "Chat")
    public void Receive(byte[] bytes)
    {
        // Signals that do not start with the three header bytes are ignored.
        if(isProtocol(bytes))
        {
            BroadcastInfo info = new BroadcastInfo();
            int iCommand = PackageManager.getCommand(bytes);
            switch(iCommand)
            {
                //receive file size
                case Constants.COMMAND_FILE_SIZE:
                {
                    // A size packet starts a new transfer by zeroing the received count, so it
                    // must come before that transfer's content.
                    mReceiveFileSize = 0;
                    mReceiveFileTotalSize = PackageManager.getLongByPackage(bytes);
                    
                    info.setEventType(ServiceEventType.RECEIVE_FILE_BEGIN);
                    Intent intent = new Intent();
                    intent.putExtra(SERVICE_EVENT_INFO, info);
                    sendLocalBroadcast(intent);
                }
                break;
                
                //receive file suffix name
                case Constants.COMMAND_FILE_SUFFIX:
                {
                    // A trailing zero byte, if present, is dropped before the name is used.
                    mSuffixName = PackageManager.getStringByPackage(bytes);
                    byte[] b = mSuffixName.getBytes();
                    int length = b.length - 1;
                    if (b[length] == 0)
                    {
                        byte[] bnew = subBytes(b, 0, length);
                        mSuffixName = new String(bnew);
                    }
                    // getName keeps only the last path segment, so a received "x/y.txt" is saved
                    // as "y.txt".
                    mSuffixName = new File(mSuffixName).getName();
                    // createFile picks a free path and creates the empty file that the following
                    // content packets append to.
                    mSavePath = createFile(mSaveDir);
                    info.setEventType(ServiceEventType.RECEIVE_FILE_NAME);
                    fileName = mSuffixName;
                    info.setObject(fileName);

                    Intent intent = new Intent();
                    intent.putExtra(SERVICE_EVENT_INFO, info);
                    sendLocalBroadcast(intent);
                }
                break;
                
                //receive file content
                case Constants.COMMAND_FILE_CONTENT:
                {
                    byte[] szData = PackageManager.getBytesByPackage(bytes);
                    writeFile(szData);
                    mReceiveFileSize = mReceiveFileSize + szData.length;
                    // Same percentage as on the send side; it is computed from the total announced
                    // by the last size packet.
                    int iProgressValue = (int)(((float) mReceiveFileSize / (float) mReceiveFileTotalSize) * 100);
                     
                    info.setEventType(ServiceEventType.RECEIVE_FILE_PROGRESS);
                    info.setObject(iProgressValue);
                    Intent intent = new Intent();
                    intent.putExtra(SERVICE_EVENT_INFO, info);
                    sendLocalBroadcast(intent);
                }
                break;

                case Constants.COMMAND_SEND_REQNAME:
                {
                    String sendSession = PackageManager.getStringByPackage(bytes);
                    // The sender's session name is joined through the bus handler, so the join
                    // result comes back as a JOIN_SESSION_STATUS broadcast.
                    joinSession(sendSession);
                }
                break;
                
                case Constants.COMMAND_FILE_END:
                {
                    // After the local end broadcast, "OK" is returned to the sender, whose Receive
                    // broadcasts it as RECEIVE_FILE_RETURN.
                    info.setEventType(ServiceEventType.RECEIVE_FILE_END);
                    Intent intent = new Intent();
                    intent.putExtra(SERVICE_EVENT_INFO, info);
                    sendLocalBroadcast(intent);

                    byte[] szPackage = PackageManager.generatePackage(Constants.COMMAND_MSG_RETURN,"OK");
                    mAlljoynManager.sendMessage(szPackage);
                }
                break;
                
                case Constants.COMMAND_MSG_RETURN:
                {
                    String szReturn = PackageManager.getStringByPackage(bytes);
                    info.setEventType(ServiceEventType.RECEIVE_FILE_RETURN);
                    info.setObject(szReturn);
                    Intent intent = new Intent();
                    intent.putExtra(SERVICE_EVENT_INFO, info);
                    sendLocalBroadcast(intent);
                }
                break;
            }
        }
    }
    
    private void sendLocalBroadcast(Intent intent)
    {
        // LocalBroadcastManager delivers only to receivers inside this app.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.setAction(BROADCAST_ACTION);
        localBroadcastManager.sendBroadcast(intent);
    }
    
    /**
     * Compares only the first three bytes with the same header that PackageManager writes.
     */
    private boolean isProtocol(byte[] protocol)
    {
        boolean isOK = true;
        byte[] head = { 0x50, 0x4C, 0x4B };
        int iHeadLength = head.length;
        for(int i = 0; i < iHeadLength; i++)
        {
            if(head[i] != protocol[i])
            {
                isOK = false;
                break;
            }
        }
        return isOK;
    }

    /**
     * Stores the directory and returns it unchanged.
     */
    public String receiveDir(String saveDir)
    {
        mSaveDir = saveDir;
        return mSaveDir;
    }

    // The target directory comes from MyNtlListener; saveDir is not used.
    private String createFile(String saveDir)
    {
        // Index of the first '.', or the name's length when there is none; "a.b.txt" gives 1 and
        // suffix ".b.txt", and "readme" gives 6 and an empty suffix.
        int iDot = mSuffixName.indexOf(".") == -1 ? mSuffixName.length() : mSuffixName.indexOf(".");
        String suffix = mSuffixName.substring(iDot, mSuffixName.length());
        MyNtlListener myNtlListener = new MyNtlListener(null);
        String requestResult = myNtlListener.SendFileRequest("","","",(short) 1);
        // Directory is the text after the first '|' of the result; with no '|', indexOf returns
        // -1, so the whole string is used.
        String dir = requestResult.substring(requestResult.indexOf("|")+1,requestResult.length());
        boolean contain = dir.endsWith("/");
        if(!contain) {
            dir = dir + "/";
        }
        // The first choice is the received name unchanged.
        String existFilePath = dir + mSuffixName;
        try
        {
            File filez = new File(existFilePath);
            if(filez.exists())
            {
                // find a free name of the form name(i).suffix
                for(int i = 2; i < Integer.MAX_VALUE; i++)
                {
                    String name = mSuffixName.substring(0,iDot);
                    name = name + "(" + (i) + ")" + suffix;
                    existFilePath = dir + name;
                    File filei = new File(existFilePath);
                    if(!filei.exists())
                    {
                        filei.createNewFile();
                        return existFilePath;
                    }
                }
            }
            else
            {
                filez.createNewFile();
            }
        }
        catch (IOException e)
        {
            // On an IOException the last candidate path is still returned.
            e.printStackTrace();
        }
        return existFilePath;
    }

    private void writeFile(byte[] data)
    {
        if (data != null)
        {
            FileOutputStream outStream;
            try
            {
                // Opened in append mode for each chunk, so each content packet extends the file;
                // null data is skipped, and write errors are only printed.
                outStream = new FileOutputStream(mSavePath, true);
                outStream.write(data);
                outStream.flush();
                outStream.close();
                outStream = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    //截取byte数组   不改变原数组
    public static byte[] subBytes(byte[] src, int begin, int count) {
        // Example: begin 0 and count 3 on {9,8,7,6} give {9,8,7}; if begin+count passes the end of
        // src, it throws.
        byte[] bs = new byte[count];
        for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i];
        return bs;
    }
}
