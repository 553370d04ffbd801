/*
 * Implements the NtlListener callbacks so that only file receipt does real work. SendFileRequest
 * checks whether an incoming file name stays within the app's storage folder and answers with an
 * allow or reject flag plus that folder. ReceiveFileResult forwards receive progress to the main
 * activity. The other callbacks are empty or return a fixed value. Both working callbacks read the
 * static m_MainActivity, so it must be assigned before any transfer starts.
 */
package com.galnelix.escan;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import com.galnelix.qdrd.NtlListener;

public class MyNtlListener implements NtlListener
{
	
    /**
     * Static, so it is shared by every listener instance; it supplies the storage path and the
     * progress display.
     */
    public static MainActivity m_MainActivity;
    public final int    CK_RECV_FILE_STATUS_RECEIVING        = 0 ;
    public final int    CK_RECV_FILE_STATUS_FINAL            = 1 ;
    public final int    CK_RECV_FILE_STATUS_TERMINATE        = 2 ;
    public final int    CK_RECV_FILE_STATUS_ERROR        	 = 3 ;
    final String        DEBUG_TAG                            = "PlkNtl";
    public final int    AUTH_RECEIVE_FILE_ALLOW              = 1;
	public final int    AUTH_RECEIVE_FILE_REJECT             = 0;
	private Handler     mHandler;

	public MyNtlListener(Handler handler)
	{
		mHandler = handler;
	}

	@Override
	public void onReceive(byte data[])
	{
		
	}

	@Override
	public void onStatus(int statusCode)
	{
		
	}

	@Override
	public void onFoundServer(String serviceName, String serviceType, short err)
	{
		
	}

	@Override
	public void ConnectDeviceResult(String deviceId, short connectResult)
	{	
		
	}

	@Override
	public void CertifyInvitation(String deviceId, String password)
	{
		
	}
	@Override
	public String CertifyRequest(String deviceId, String password, String checkCode, String devicePassword, short checkResult, short version)
	{
		
		return null;
	}

	@Override
	public void CertifyResult(String deviceId, String password, short authResult, short version)
	{
		
	}

	@Override
	public int LoginRequest(String deviceId, String password)
	{
		// Answers 0 for every device and password.
		int result = 0;
		return result;
	}
	
	@Override
	public void LoginResult(String deviceId, short loginResult)
	{
		
	}
	
	@Override
	public String SendFileRequest(String deviceId, String file_name, String file_path, short file_length)
	{
		Log.e(DEBUG_TAG,"SendFileRequest()");

		// The trailing slash is kept in the reply. isInsideFolder canonicalises the folder, so the
		// slash does not change the check.
		String store_name = m_MainActivity.m_strEscanPath+"/";
		int receive_flag = isInsideFolder(store_name, file_name) ? AUTH_RECEIVE_FILE_ALLOW : AUTH_RECEIVE_FILE_REJECT;
		// The reply is the flag, then "|", then the folder. For example, "1|/data/escan/" is
		// returned for "a.jpg" and "0|/data/escan/" for "../a.jpg".
		return  String.valueOf(receive_flag) + "|" + store_name;
	}

	/**
	 * Compares canonical paths so that ".." and links are resolved first. For example,
	 * "/data/escan" with "../x" resolves to "/data/x", which fails the prefix test. Appending the
	 * separator stops a sibling such as "/data/escan2/x" from matching "/data/escan". An
	 * IOException while resolving counts as outside.
	 */
	private boolean isInsideFolder(String folder, String name)
	{
		if (name == null)
			return true;
		try
		{
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	@Override
	public void SendFileResult(String deviceId, String file_name, int result, short percentage)
	{
		
	}

	@Override
	public void ReceiveFileResult(String deviceId, String file_name, int result, short percentage)
	{	
		// Here result is compared against the CK_RECV_FILE_STATUS codes 0 to 2. Any other value
		// is only logged.
		switch (result)
    	{
	    	case CK_RECV_FILE_STATUS_RECEIVING:
	    		
	        	Log.e(DEBUG_TAG,"CK_RECV_FILE_STATUS_RECEIVING : "+file_name+" :"+percentage);
	        	m_MainActivity.showProgress(file_name,percentage);
	        	
	    		break;
	    	case CK_RECV_FILE_STATUS_FINAL:
	    		
	    		Log.e(DEBUG_TAG,"CK_RECV_FILE_STATUS_FINAL : "+deviceId+file_name+percentage);
	    		// The final status also calls showProgress, so the last percentage reaches the
	    		// screen.
	    		m_MainActivity.showProgress(file_name,percentage);
	    		
	    		break;
	    	case CK_RECV_FILE_STATUS_TERMINATE:
	    		
	    		Log.e(DEBUG_TAG,"CK_RECV_FILE_STATUS_TERMINATE : "+deviceId+file_name+percentage);
	    		break;
	    	default:
	    		Log.e(DEBUG_TAG,result+":"+file_name+":"+percentage);
    	}	    	
	}	
}
