/*
 * Wraps a native networking library. Loading the class loads two shared libraries; initNtl creates
 * a native context whose handle is kept in mNativeHandle, and each operation method passes that
 * handle to a static native function and returns its code, some mapped to a boolean. Public
 * callback methods with the listener's names forward to the current NtlListener, which defaults to
 * a no-op NullListener so forwarding never meets null. initNtl has to run before the operations,
 * which otherwise pass handle 0; close, recycle and finalize release the handle.
 */
package com.galnelix.qdrd;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PlkNtl {

    private static final String TAG = "PlkNtl";    

    /**
     * Handle from ntlCreate; 0 means no native context is open, which initNtl and close test.
     */
    private long mNativeHandle = 0;
    /**
     * Set when the handle is released; recycle checks it so later calls and finalize do not close
     * again, and initNtl clears it.
     */
    private boolean mRecycled = false;
    /**
     * Static, so it is shared by all instances and the latest initNtl call sets it.
     */
    private static Class<?> mLibcExceptionClass;
    
    /**
     * Both ports are passed to ntlCreate.
     */
    private short multicast_port = 8888;
    private short work_port = 8888;
    
    /**
     * Compared against native return codes in EnumLocalNetwork and runServer.
     */
    private short result_success = 0;
    private short result_fail = -1;

    static {
        // Runs when the class is first initialized, so a missing library fails there, before any
        // native method is called.
        System.loadLibrary("NtlTransfer");
        System.loadLibrary("ntl");
    }

    public boolean initNtl(Class<?> libcExceptionClass) {

    	// A second call closes the current context before a new one replaces it.
    	if (mNativeHandle != 0) {
            close();
        }
        mLibcExceptionClass = libcExceptionClass;

        long handle = ntlCreate(this, multicast_port, work_port);
        // A zero handle is reported by throwing OutOfMemoryError, so this method never returns
        // false.
        if (handle == 0) {
            Log.e(TAG, "ntlCreate() fail");
            throw new OutOfMemoryError();
        }
        mNativeHandle = handle;
        mRecycled = false;
        return true;
    }

    /**
     * One shared no-op listener for all instances.
     */
    private static final NtlListener nullListener;
    static {
    	nullListener = new NullListener();
    }

    private NtlListener mListener = nullListener;

    /**
     * Passing null restores the no-op listener instead of storing null.
     */
    public void setNtlListener(NtlListener listener) {
    	
        if (listener == null) {
            Log.i(TAG, "user set null listener");
            mListener = nullListener;
        } else {
            mListener = listener;
        }
        Log.e(TAG, "setNtlListener()");
    }

    /**
     * Each forwarding method passes its arguments unchanged to whichever listener is current when
     * it runs.
     */
    public void onStatus(int status) {
        mListener.onStatus(status);
    }

    public void onReceive(byte[] data) {
        mListener.onReceive(data);
    }
    
    public void onFoundServer(String service_id, String service_name, short certify_type) {
        mListener.onFoundServer(service_id, service_name, certify_type);
    }
    
    public void ConnectDeviceResult(String device_id, short connect_result) {
        mListener.ConnectDeviceResult(device_id, connect_result);
    }
    
    public void CertifyInvitation(String device_id, String device_name) {
        mListener.CertifyInvitation(device_id, device_name);
    }
    
    /**
     * With no listener set, NullListener makes this return "".
     */
    public String CertifyRequest(String Remote_id, String Remote_name, String certifyCode, String Remote_loginPasswd, short certifyResult, short certifyType) {
    	return mListener.CertifyRequest(Remote_id, Remote_name, certifyCode, Remote_loginPasswd, certifyResult, certifyType);
    }
    
    public void CertifyResult(String device_id, String device_loginPasswd, short certifyResult,  short certifyType) {
    	mListener.CertifyResult(device_id, device_loginPasswd, certifyResult, certifyType);
    }
    
    /**
     * With no listener set this returns 0.
     */
    public int LoginRequest(String device_id, String loginPasswd) {
    	return mListener.LoginRequest(device_id, loginPasswd);
    }
    
    public void LoginResult(String device_id, short login_result) {
    	mListener.LoginResult(device_id, login_result);
    }
    
    public void SendFileResult(String device_id, String remote_filename, int result, short status) {
    	mListener.SendFileResult(device_id, remote_filename, result, status);
    }
    
    public String SendFileRequest(String Remote_id, String Remote_name, String Remote_filename, short status) {
    	return mListener.SendFileRequest(Remote_id, Remote_name, Remote_filename, status);
    }
    
    public void ReceiveFileResult(String device_id, String remote_filename, int result, short status) {
    	mListener.ReceiveFileResult(device_id, remote_filename, result, status);
    }

    /**
     * If initNtl received a class, looks up its public no-argument LibcException method and
     * invokes it with a null target, so that method must be static. Without a class it only logs;
     * lookup and invocation errors are logged, never rethrown.
     */
    public static void LibcException() {
        String msg = (mLibcExceptionClass == null ? "user ignore." : "transmitted to the user");
        Log.d(TAG, "recv libc exception: " + msg);

        if (mLibcExceptionClass != null) {
            try {
                Method method = mLibcExceptionClass.getMethod("LibcException");
                method.invoke(null);
            } catch (NoSuchMethodException e) {
                Log.w(TAG, String.format("class:%s, not found method:LibcException", mLibcExceptionClass.getName()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when nothing is open; otherwise true only if ntlClose returns 0. The handle is
     * cleared and mRecycled set whatever ntlClose returns.
     */
    public boolean close() {
        	
    	boolean fRet = true;
    	
        if (mNativeHandle != 0) {
        	if(ntlClose(mNativeHandle) == 0)
        			fRet = true;
        	else
        		fRet = false;
            mNativeHandle = 0;
            mRecycled = true;
            return fRet;
        }
        return fRet;
    }  
    
    //获取本地网络信息
    public boolean EnumLocalNetwork()
    {
    	// A native code of 0 gives true; any other code gives false.
    	boolean fRet = false;
    	int iRet = ntlEnumLocalNetwork(mNativeHandle);
    	if(iRet == result_success)
    		fRet = true;
    	else
    		fRet = false;
    	return fRet;
    }
    //连接远程设备
    public int connect(String ipaddr)
    {
    	// Returns the native code unchanged, as do the methods below that return int.
    	return ntlConnect(mNativeHandle, ipaddr);
    }
    //断开连接
    public int disConnect(String ipaddr)
    {
    	return ntlDisConnect(mNativeHandle, ipaddr);
    }
    //启动服务
    public boolean runServer(String ConnectionToken, String serviceReceiverName, String ipAddress)
    {
    	boolean fRet = false;
    	
    	// Maps the native code to a boolean the same way as EnumLocalNetwork.
    	int iRet = ntlRunServer(mNativeHandle, ConnectionToken, serviceReceiverName, ipAddress);
    	
    	if(iRet == result_success)
    		fRet = true;
    	else
    		fRet = false;
    	return fRet;
    }   
    
    //更新设备广播名字
    public int updateServiceName(String updateName)
    {
    	return ntlUpdateServiceName(mNativeHandle, updateName);
    }
    //枚举已连接的设备
    public int EnumConnectedDeviceId()
    {
    	return ntlEnumConnectedDeviceId(mNativeHandle);
    }
    //停止服务
    public int stopServer()
    {
    	return ntlStopServer(mNativeHandle);
    }
    
    //搜索网络设备
    public int searchDevice()
    {
    	return ntlSearchDevice(mNativeHandle);
    }
    //发送邀请
    public int sendInvitation()
    {
    	return ntlSendInvitation(mNativeHandle);
    }
    //认证设备
    public int certifyDevice(String device_id, String certify_code, String local_login_passwd)
    {
    	return ntlCertifyDevice(mNativeHandle, device_id, certify_code, local_login_passwd);
    }
    
    //登录远程设备
    public int login(String remote_mac, String remote_login_passwd)
    {
    	return ntlLogin(mNativeHandle, remote_mac, remote_login_passwd);
    }

    //发送文件, /storage/sdcard0 开头的路径换成 /sdcard
    public int sendFile(String device_id, String Filename)
    {
    	
    	String filename = Filename;
    	// The anchored pattern replaces only the leading prefix: "/storage/sdcard0/DCIM/a.jpg"
    	// becomes "/sdcard/DCIM/a.jpg", and "/storage/sdcard01/x" becomes "/sdcard1/x".
    	if (filename.startsWith("/storage/sdcard0")) {
    		filename = filename.replaceFirst("^/storage/sdcard0", "/sdcard");
    	}
    	
    	return ntlSendFile(mNativeHandle, device_id, filename);
    }

    /**
     * Releases the handle at most once; after that, repeated calls and finalize do nothing.
     */
    public void recycle() {
        if (!mRecycled) {
            close();
            mRecycled = true;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        recycle();
        super.finalize();
    }

    /**
     * Static natives take the handle explicitly; ntlCreate also receives this instance.
     */
    private static native long ntlCreate(Object weakThiz, short multicast_port, short work_port);
    private static native int ntlClose(long handle);
    private static native int ntlSearchDevice(long handle);
    private static native int ntlEnumLocalNetwork(long handle);
    private static native int ntlConnect(long handle, String ip_addr);
    private static native int ntlDisConnect(long handle, String ip_addr);
    private static native int ntlStopServer(long handle);
    private static native int ntlEnumConnectedDeviceId(long handle);
    private static native int ntlRunServer(long handle, String ConnectionToken, String serviceReceiverName, String ipAddress);
    private static native int ntlUpdateServiceName(long handle, String updateName);
    private static native int ntlSendInvitation(long handle);
    private static native int ntlCertifyDevice(long handle, String device_id, String certify_code, String local_login_passwd);
    private static native int ntlLogin(long handle, String remote_mac, String remote_login_passwd);
    private static native int ntlSendFile(long handle, String device_id, String Filename);

    final private short JNI_RET_SUCCESS = 0;
    final private short JNI_RET_FAIL = -1;
    
    /**
     * Instance fields rather than static, so each is read through a PlkNtl object.
     */
    final public int CK_RECV_FILE_STATUS_RECEIVING = 0;
    final public int CK_RECV_FILE_STATUS_FINAL = 1;
    final public int CK_RECV_FILE_STATUS_TERMINATE = 2;
    final public int CK_RECV_FILE_STATUS_ERROR = 3;

    final public int AUTH_RECEIVE_FILE_ALLOW = 1; 
    final public int AUTH_RECEIVE_FILE_REJECT = 0; //reject
	
    /**
     * Placeholder listener: every notification is ignored, String requests return "" and
     * LoginRequest returns 0.
     */
    static class NullListener implements NtlListener {

        @Override
        public void onStatus(int status) {
        }

        @Override
        public void onReceive(byte[] data) {
        }

        @Override
        public void onFoundServer(String service_id, String service_name, short certify_type) {
        }
        
        @Override
        public void ConnectDeviceResult(String device_id, short connect_result) {
        }

        @Override
        public void CertifyInvitation(String device_id, String device_name) {
        }

        @Override
        public String CertifyRequest(String Remote_id, String Remote_name, String certifyCode, String Remote_loginPasswd, short certifyResult, short certifyType) {
        	return "";
        }
        
        @Override
        public void CertifyResult(String device_id, String device_loginPasswd, short certifyResult,  short certifyType) {
        }

        @Override
        public int LoginRequest(String device_id, String loginPasswd) {
        	return 0;
        }
        
        @Override
        public void LoginResult(String device_id, short login_result) {
        }

        @Override
        public String SendFileRequest(String Remote_id, String Remote_name, String Remote_filename, short status) {
        	return "";
        }
        
        @Override
        public void SendFileResult(String device_id, String remote_filename, int result, short status) {
        }
        
        @Override
        public void ReceiveFileResult(String device_id, String remote_filename, int result, short status) {
        }

    };
}
