/*
 * Main screen of a scan-receiving app. It lists the files in an eScan folder on external storage
 * and lets the user select, rename, share, delete, search and open them, and it shows progress
 * while new files arrive over the network. onCreate prepares the folders, helpers, device
 * identity, the PlkNtl server and an AlljoynService. The service reports events by local
 * broadcast, and MyBroadcastReceiver turns them into showProgress calls. showProgress posts
 * messages to MyHandler, which drives the progress bar and reloads the list through onResume when
 * a file completes. Selection state is kept in m_iNowCheck and shared by the adapter, the toolbar
 * listeners and setEnabledTrueOrFalse.
 */
package com.galnelix.escan;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.artifex.mupdf.MuPDFCore;
import com.galnelix.alljoyn.AlljoynService;
import com.galnelix.alljoyn.BroadcastInfo;
import com.galnelix.qdrd.PlkNtl;
import com.galnelix.util.Installation;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
	/**
	 * Orientation and aspect codes, chosen by getLogoIconSize and kept in the static
	 * m_iScreenType.
	 */
	static final int SCREEN_TYPE_16_9 = 0;
	static final int SCREEN_TYPE_4_3  = 1;
	static final int SCREEN_TYPE_9_16 = 2;
	static final int SCREEN_TYPE_3_4  = 3;
	
	static final String STR_ESCAN_FOLDER     = "eScan";
	static final String STR_THUMBNAIL_FOLDER = "eScan/Thumbnail";
	
	/**
	 * Thresholds for the long-side to short-side ratio: 16/9 is about 1.778 and 4/3 about 1.333,
	 * both cut to two decimals.
	 */
	static final float SCREEN_SCALE_16_9  = 1.77f;
	static final float SCREEN_SCALE_4_3   = 1.33f;
	
	public static MyFileHelper m_Myhelp;
	/**
	 * Filled by the rename button with the indices of checked files just before RenameActivity
	 * starts.
	 */
	public static ArrayList<Integer> m_arrayConfig = new ArrayList<Integer>();
	
	public static PlkNtl m_plkNtl = null;
	public static MuPDFCore m_mupdf = null;
	
	private String mFileName;
	
	/**
	 * Set by isOpenWifi; initPlkNtl does nothing unless this is true.
	 */
	public static boolean  m_fWifi;
	public static String[] m_arDocType = new String[] {"PDF", "JPG", "PNG", "TIFF"};
	
	boolean m_bOpenEdit = false;
	boolean m_bAll      = false;
	boolean m_bSearch   = false;
	
	final static String DEBUG_TAG = "eScan";
	int m_iIconWidth;
	int m_iIconHeight;
	public static int m_iScreenType = SCREEN_TYPE_16_9;
	
	RelativeLayout m_RelativeLayout;
	RelativeLayout m_rlyConfig;
	
	ListView m_ListView;
	
	TextView m_tGetNewFile;
	TextView m_tNofiles;
	TextView m_tPerce;
	
	ImageView m_btnAll;
	ImageView m_btnCancel;	
	ImageView m_imageConfig;
	ImageView m_imageShare;
	ImageView m_imageTrash;
	
	EditText  m_edtSearch;
	
	ProgressBar m_pbProgress;
	
	Menu m_menu;
	
	public static String m_strDeviceName;
		
	MyArrayAdapter m_arList;
		
	String[] m_strType = new String[] {".pdf", ".jpg", ".png", ".tiff"};
	
		
	int m_iTest = 0;
	/**
	 * Transfer state: -1 before any transfer, 0 while a progress message is showing, 1 after a
	 * finish, 2 after a time-out. Edit mode cannot be opened while it is 0.
	 */
	int m_iReceivingFile = -1;
	
	String m_strIP  = null;
	String m_strMac = null;
	
	public String m_strEscanPath     = null;
	String m_strThumbnailPath = null;
	
	/**
	 * One entry per file, 1 for checked and 0 otherwise. onResume allocates a fresh array, so
	 * every reload clears the selection.
	 */
	int[] m_iNowCheck;

	MyHandler m_myMsg = new MyHandler();
	
	/**
	 * Message codes handled by MyHandler; showProgress and taskTimer post them.
	 */
	final int MSG_SHOW_PROGRESS = 0;
	final int MSG_FINISH_PROGRESS = 1;
	final int MSG_TIME_OUT = 2;
	
	int m_iCheck;
	/**
	 * Number of files found by the last m_Myhelp.getFiles() call, and the bound for every loop
	 * over m_iNowCheck.
	 */
	int m_iSize;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Log.e("MainActiviy", "onCreate()");
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Folders come first because initSetting hands their paths to MuPDFCore and MyFileHelper;
        // a path stays null if its folder could not be created.
        createFolder();
        initSetting();
        
        // Must run before initPlkNtl, which checks the m_fWifi flag set here.
        isOpenWifi();
        
        // m_strMac must be set before getDeviceName, which may append it to the name.
        getNetworkInfo();        
        getDeviceName();
        
        if (!initPlkNtl()) {
        	Log.e("MainActiviy", "initPlkNtl() fail");
        }
               
        // Views must be bound before initAlljoyn, because broadcasts from the service reach
        // showProgress and MyHandler, which touch these views, and before onResume fills
        // m_ListView.
        findView();
        
        initAlljoyn();
    }

	
	void isOpenWifi() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);		
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// A missing Wi-Fi NetworkInfo counts the same as a disconnected one: the flag is cleared
		// and a warning dialog is shown.
		if ((wifi != null) && wifi.isConnected()) {
			m_fWifi = true;
		}
		else {
			m_fWifi = false;
			Common.showAlertDialog(R.string.titleWarning, R.string.noConnection, this);
		}
	}
	
	/**
	 * The int holds the address lowest byte first, so 0x0101A8C0 gives 192.168.1.1. With no
	 * connection it is 0 and gives 0.0.0.0.
	 */
	private String myTranslateIP(int ipAddress) {				 
        return String.format(
        		"%d.%d.%d.%d", 
        		(ipAddress & 0xFF),
				(ipAddress >> 8  & 0xFF),
				(ipAddress >> 16 & 0xFF),
				(ipAddress >> 24 & 0xFF));
    }
	
	void getNetworkInfo() {		
		WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);		
		WifiInfo info = wifi.getConnectionInfo();
					
		m_strIP = myTranslateIP(info.getIpAddress());
		
		// The value is a 16-digit hex hash from getLocalMacAddress, not the raw hardware address.
		m_strMac = getLocalMacAddress();
		
		if (m_strMac != null) {
			Base64.encodeToString(m_strMac.getBytes(), Base64.NO_WRAP);
			m_strMac = m_strMac.replace("=", "");
			// Character.forDigit yields lowercase letters, so the id is uppercased here, e.g.
			// "a1b2" becomes "A1B2".
			m_strMac = m_strMac.toUpperCase(Locale.getDefault());
		}
		else {
			Log.e("MainActiviy", "Mac is null !!");
		}							
	}
	
	// Device id: 16 hex digits from the MD5 of the MAC address (if any) and the installation id
	public String getLocalMacAddress() {
		String LocalMac;
		
		String uuid = Installation.id(this);
		// The installation id has its dashes removed so only its characters enter the hash.
		uuid = uuid.replace("-", "");
		
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		WifiInfo info = wifi.getConnectionInfo();
		LocalMac  = info.getMacAddress();
		if (LocalMac != null) {
        	// Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff" before the
        	// installation id is appended.
        	LocalMac = LocalMac.replace(":", "");

        	LocalMac = LocalMac + uuid;

    		try {
    			MessageDigest md = MessageDigest.getInstance("md5");				    			
    			byte[] bytes = md.digest(LocalMac.getBytes("utf8"));
    			
    			// MD5 yields 16 bytes and each becomes two hex digits, high nibble first. Masking
    			// with 0xf after the shift keeps negative bytes from sign-extending.
    			StringBuilder ret = new StringBuilder(bytes.length << 1);
    			for (int i = 0 ; i < bytes.length; i++) {
    				ret.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
    				ret.append(Character.forDigit(bytes[i] & 0xf, 16));
    			}
    			// Keeps characters 8 to 23 of the 32-digit hash, the middle 16. If hashing throws,
    			// LocalMac keeps the unhashed concatenation.
    			LocalMac = ret.toString().substring(8, 24);
    		}
			catch (Exception e) {
				e.printStackTrace();
			}
        }
		else {
			// With no MAC address, the installation id alone is hashed the same way.
			LocalMac = uuid;
		
			try {
				MessageDigest md = MessageDigest.getInstance("md5");				    			
				byte[] bytes = md.digest(LocalMac.getBytes("utf8"));
				
				StringBuilder ret = new StringBuilder(bytes.length << 1);
				for (int i = 0 ; i < bytes.length; i++) {
					ret.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
					ret.append(Character.forDigit(bytes[i] & 0xf, 16));
				}
				LocalMac = ret.toString().substring(8, 24);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}	
				
		return LocalMac;
    } 
	
	/**
	 * Icon size is half the dpi in each axis, about half an inch. The ratio is always long side
	 * over short side, so it is at least 1, and fLand records which side is longer.
	 */
	void getLogoIconSize() {
		float x = SystemInfo.m_SysInfo.cxScreen;
		float y = SystemInfo.m_SysInfo.cyScreen;
		float rate = 0;
		boolean fLand = false;
		
		m_iIconWidth = (int) (SystemInfo.m_SysInfo.xdpi / 2);
        m_iIconHeight = (int) (SystemInfo.m_SysInfo.ydpi / 2);
        
		if (x >= y) {
			rate = x / y;
			fLand = true;
		}
		else {
			rate = y / x;
		}
		
		// 16:9
		if (rate > SCREEN_SCALE_16_9) {
			if (fLand) {
				m_iScreenType = SCREEN_TYPE_16_9; 
			}
			else {
				m_iScreenType = SCREEN_TYPE_9_16; 
			}
		}
		// 4:3
		else if (rate < SCREEN_SCALE_4_3) {
			if (fLand) {
				m_iScreenType = SCREEN_TYPE_4_3; 
			}
			else {
				m_iScreenType = SCREEN_TYPE_3_4; 
			}				
		}
		// 4:3 - 16:9
		else {
			float x1 = SCREEN_SCALE_16_9 - rate;
			float x2 = rate - SCREEN_SCALE_4_3;
			
			if (x1 < x2) {
				if (fLand) {
					m_iScreenType = SCREEN_TYPE_16_9;
				}
				else {
					m_iScreenType = SCREEN_TYPE_9_16;
				}
			}
			else {
				if (fLand) {
					m_iScreenType = SCREEN_TYPE_4_3;
				}
				else {
					m_iScreenType = SCREEN_TYPE_3_4;
				}
			}
		}
	}
	
	void createFolder()
	{
		if (Common.createFolderUnderSDCard(STR_ESCAN_FOLDER)) {
			m_strEscanPath = Common.g_strSD + STR_ESCAN_FOLDER;
		}
		else {
			Log.e("MainActiviy", "create " + STR_ESCAN_FOLDER + " folder fail !!!");			
		}

		if (Common.createFolderUnderSDCard(STR_THUMBNAIL_FOLDER)) {
			m_strThumbnailPath = Common.g_strSD + STR_THUMBNAIL_FOLDER;
		}
		else {
			Log.e("MainActiviy", "create Thumbnail folder fail !!!");		
		}
	}

	void initSetting() {
		// The static back-reference is set before the listener is created, so the listener can
		// reach this activity.
		MyNtlListener.m_MainActivity = MainActivity.this;
		myNtlListener = new MyNtlListener(handler);
		
		m_plkNtl = new PlkNtl();
		m_plkNtl.setNtlListener(myNtlListener);
		
		// Thumbnail size comes from LogoActivity's icon fields, not from this class's own
		// m_iIconWidth and m_iIconHeight.
		m_mupdf = new MuPDFCore(this, m_strEscanPath, m_strThumbnailPath, LogoActivity.m_iIconWidth, LogoActivity.m_iIconHeight);
		m_Myhelp = new MyFileHelper(m_strEscanPath);
		
		// The adapter is built while m_iSize is still 0, so its constructor loop never touches the
		// not-yet-allocated m_iNowCheck.
		m_arList = new MyArrayAdapter(this, R.layout.list_view_item);
	}
	
	void getDeviceName() {					
		// A name saved in the "Setting" preferences takes priority over the generated one.
		SharedPreferences mypref = getSharedPreferences("Setting", MODE_PRIVATE);
		String strName = mypref.getString("DeviceName", "");
		
		if (strName.equals("")) {		
			AccountManager manager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
			Account[] account = manager.getAccountsByType("com.google");
		
			// Generated name: the model (or "Android Device" if it is empty) plus the first Google
			// account name in parentheses, or else the hashed id. For example, model "X1" with no
			// account gives "X1 (" + m_strMac + ")".
			m_strDeviceName = Build.MODEL;
			if (m_strDeviceName == null || m_strDeviceName.isEmpty()) {
				m_strDeviceName = "Android Device";
			}
		
			if (account.length != 0) {
				m_strDeviceName += " (" + account[0].name + ")";
			}
			else {
				if (m_strMac != null) {
					m_strDeviceName += " (" + m_strMac + ")";
				}
			}
		}
		else {
			m_strDeviceName = strName;
		}
	}
	
	/**
	 * Returns true only after all three steps succeed in order: create, enumerate local networks,
	 * run the server. Each failure is logged. False is also returned without logging when Wi-Fi is
	 * off or m_plkNtl is null.
	 */
	boolean initPlkNtl() {
		if (m_plkNtl != null && m_fWifi) {				
			if (m_plkNtl.initNtl(myNtlListener.getClass())) {					  			
				if (m_plkNtl.EnumLocalNetwork()) {					
					if (m_plkNtl.runServer(m_strMac, m_strDeviceName, "0.0.0.0")) {						
						return true;
					}
					else {
						Log.e("MainActiviy", "runServer fail!!");
					}
				}
				else {
					Log.e("MainActiviy", "EnumLocalNetwork fail!!");
				}
			}
			else {
				Log.e("MainActiviy", "initNtl: ntl_create fail!!");
			}
		}			
						
		return false;
	}
	
	/**
	 * getView reads the name, thumbnail and description from m_Myhelp by position instead of from
	 * getItem, so m_Myhelp's order must match the order of items added to this adapter.
	 */
	public class MyArrayAdapter extends ArrayAdapter<FileInfo> {
		private LayoutInflater m_LayoutInf;

		public MyArrayAdapter(Context context, int resource) {
			super(context, resource);
			
			m_LayoutInf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
			
			for (int i = 0; i < m_iSize; i++) {
				m_iNowCheck[i] = 0;
			}
		}
		
		@Override
		public long getItemId(int position) {		
			return position;
		}
		
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
			final int s = position;
			ViewHolder Vholder;
			
	        // Holder pattern: child views are looked up once per inflated row and reused through
	        // the tag when Android recycles the row.
	        if (convertView == null) {		        	
	        	Vholder = new ViewHolder();
	        		
	            convertView = m_LayoutInf.inflate(R.layout.list_view_item, null);
	        	
	        	Vholder.m_tItemName = (TextView)convertView.findViewById(R.id.fileName);
	        	Vholder.m_tItemTypeDateSize = (TextView)convertView.findViewById(R.id.fileTypeDateSize);
	        	Vholder.m_checkBox = (CheckBox)convertView.findViewById(R.id.fileCheck);
	        	Vholder.m_imgView = (ImageView)convertView.findViewById(R.id.fileImage);
	            
	        	convertView.setTag(Vholder);	        		            
	        }
	        else {	        	
	        	Vholder = (ViewHolder)convertView.getTag();
	        }
	        
	        Vholder.m_tItemName.setText(m_Myhelp.getFilename(position));
	        Vholder.m_imgView.setImageBitmap(m_Myhelp.getFileThumbnail(position));	        
	        Vholder.m_tItemTypeDateSize.setText(m_Myhelp.getFileDescription(position));
	        
        	if (!m_bOpenEdit) {                	
        		Vholder.m_checkBox.setVisibility(View.INVISIBLE);
        	}
        	else {        		
        		Vholder.m_checkBox.setVisibility(View.VISIBLE);
        	}  
		       
	        // The listener is replaced on every bind and captures the current position, so a
	        // recycled row toggles the entry it now shows. It then updates the toolbar and the
	        // m_bAll flag.
	        Vholder.m_checkBox.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {                
                	if (m_iNowCheck[s] == 0) {
                		m_iNowCheck[s] = 1;
                	}
                	else {
            			m_iNowCheck[s] = 0;
            		}
            		        
                	setEnabledTrueOrFalse();
                }
            });
	        
        	// While m_bAll is set, every bind marks all entries checked, keeping m_iNowCheck
        	// consistent with the visible checkboxes.
        	if (m_bAll) {        		        
        		for (int i = 0; i < m_iNowCheck.length; i++) {        			
        			m_iNowCheck[i] = 1;
        		}
        		Vholder.m_checkBox.setChecked(true);
        	}
        	else {
        		if (m_iNowCheck[position] == 1) {        			
        			Vholder.m_checkBox.setChecked(true);
        		}
        		else {
        			Vholder.m_checkBox.setChecked(false);
        		}
        	}
	        
	        return convertView;
		}
	}
	
	public final class ViewHolder {		
        public CheckBox m_checkBox;
        public TextView m_tItemName;
        public TextView m_tItemTypeDateSize;
        public ImageView m_imgView;      
    }
		
	/**
	 * Applies m_bOpenEdit to the toolbar and rebuilds the list. Leaving edit mode clears every
	 * selection. With no files it instead forces edit mode off and swaps the close menu item for
	 * open.
	 */
	void openAndcloseCheckBox() {
		if (m_iSize != 0) {		
			if (m_bOpenEdit) {        	 		
	        	m_edtSearch.setEnabled(false);
				m_btnAll.setVisibility(View.VISIBLE);
				m_rlyConfig.setVisibility(View.VISIBLE);
				m_btnCancel.setVisibility(View.VISIBLE);			
				m_imageTrash.setVisibility(View.VISIBLE);
				m_imageShare.setVisibility(View.VISIBLE);
	        	m_imageConfig.setVisibility(View.VISIBLE);
		        	
	        } 
	        else { 	        
	        	m_edtSearch.setEnabled(true);
	        	setVisibilityInvisible();
	        	
	        	for (int i = 0; i < m_iSize; i++) {
	        		m_iNowCheck[i] = 0;
	        	}
	        }  
						    
		    m_arList.clear();
		    		    
		    // While a reload is pending (m_fUpdateFile), the list is left empty here because the
		    // onResume call at the end refills it.
		    if (!m_fUpdateFile) {
		    	// When a search has been run, the filtered view is restored from the current
		    	// search text instead of the full list.
		    	if (!m_bSearch) {
		    		for (int i = 0; i < m_iSize; i++) {		    		
				    	m_arList.add(m_Myhelp.getFile(i));
				    }
		    	}
		    	else {
		    		searchListView(m_edtSearch.getText().toString());
		    	}
		    }
		}
		else {
			m_tNofiles.setVisibility(View.VISIBLE);
			setVisibilityInvisible();
        	m_edtSearch.setEnabled(false);
        	
        	m_bOpenEdit = false;
        	m_menu.removeItem(R.id.action_close);
			m_menu.add(0, R.id.action_open , 0, R.string.menu_open);
		}
		setEnabledTrueOrFalse();
		
		// Completes the reload that MyHandler deferred because a file arrived during edit mode.
		if (m_fUpdateFile) {
			m_fUpdateFile = false;
			onResume();
		}		
	}
	
	/**
	 * The helper filters its files by the text, and the first m_arIndex.size() files returned by
	 * getFile are shown.
	 */
	void searchListView(CharSequence s) {
		m_arList.clear();
		m_bSearch = true;
		m_Myhelp.searchFiles(String.valueOf(s));
    	for (int i = 0; i < m_Myhelp.m_arIndex.size(); i++) {		    		
	    	m_arList.add(m_Myhelp.getFile(i));	    	
	    }    	
    	m_arList.notifyDataSetChanged();
	}
	
	/**
	 * Counts checked entries. For example, with m_iSize 3 and two checked, the three action icons
	 * are enabled and m_bAll is false; with all three checked, m_bAll becomes true.
	 */
	void setEnabledTrueOrFalse() {	
		int j = 0;
		for (int i = 0; i < m_iSize; i++) {
			if(m_iNowCheck[i] == 1) {			
				j++;
			}
		}
		
		if (j == 0) {
			m_imageConfig.setEnabled(false);
			m_imageTrash.setEnabled(false);			
			m_imageShare.setEnabled(false);
			
			m_bAll = false;
		}
		else {
			m_imageConfig.setEnabled(true);
			m_imageTrash.setEnabled(true);			
			m_imageShare.setEnabled(true);
			
			if (j == m_iSize) {
				m_bAll = true;
			}
			else {
				m_bAll = false;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	void setVisibilityInvisible() {
		m_imageShare.setVisibility(View.INVISIBLE);
		m_imageTrash.setVisibility(View.INVISIBLE);
		m_imageConfig.setVisibility(View.INVISIBLE);
		m_btnAll.setVisibility(View.INVISIBLE);
		m_btnCancel.setVisibility(View.INVISIBLE);
		m_rlyConfig.setVisibility(View.GONE);
	}

	/**
	 * Also called directly by openAndcloseCheckBox and MyHandler to reload the folder. It rebuilds
	 * the helper, resizes m_iNowCheck and refills the adapter from scratch.
	 */
	@Override
	protected void onResume() {
		Log.e("MainActiviy", "onResume()");
		
		super.onResume();
		// m_fView is set when a file is opened, so the search box is cleared on return. setText
		// fires the TextWatcher, which re-runs searchListView with empty text before the list is
		// rebuilt below.
		if (m_fView) {
			m_edtSearch.setText("");
			m_fView = false;
		}
		m_Myhelp = new MyFileHelper(m_strEscanPath);		
		
    	m_iSize = m_Myhelp.getFiles();
		m_iNowCheck = new int[m_iSize];

		setEnabledTrueOrFalse();
		    		    	    
	    m_arList.clear();
	    for (int i=0; i < m_iSize; i++) {
	    	m_arList.add(m_Myhelp.getFile(i));
	    }    	    	
	    m_ListView.setAdapter(m_arList);    		    	
				
		if (m_iSize == 0) {
			m_tNofiles.setVisibility(View.VISIBLE);
			m_edtSearch.setEnabled(false);
		}
		else {
			m_tNofiles.setVisibility(View.INVISIBLE);
			if (!m_bOpenEdit) {
				m_edtSearch.setEnabled(true);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		Log.e("MainActiviy", "onStart()");				
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		Log.e("MainActiviy", "onDestroy()");
		
		// Without a connected service, only the receiver is unregistered. Otherwise the service is
		// stopped and the process is ended.
		if (mService == null) {
			mLocalBroadcastMgr.unregisterReceiver(mBroadcastReceiver);
			super.onDestroy();
			return;
		}
		
		mLocalBroadcastMgr.unregisterReceiver(mBroadcastReceiver);
		mService.stopSelf();			
		android.os.Process.killProcess(android.os.Process.myPid());
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation and only finishes the activity on OK. Returning true consumes
		// the key in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {    
		 	AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(MainActivity.this);
		 	MyAlertDialog.setIcon(R.drawable.caveat);
		 	MyAlertDialog.setTitle(R.string.titleWarning);
		 	MyAlertDialog.setMessage(R.string.exitProgram);
       
		 	MyAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 	         
		 		public void onClick(DialogInterface dialog, int which) {
		 			MainActivity.this.finish();
		 		}
		 	});
	 	
		 	MyAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() { 		         
		 		public void onClick(DialogInterface dialog, int which) {
       
		 		}
		 	});		 	
		 	MyAlertDialog.show();
	       
	 	return true;
   }
	    
	 return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		m_menu = menu;
		// Only one of the open and close items is kept, matching m_bOpenEdit. Later state changes
		// swap them with removeItem and add.
		if (!m_bOpenEdit) {          
			menu.removeItem(R.id.action_close);
		}
		else {        
			menu.removeItem(R.id.action_open);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		super.onOptionsItemSelected(item);
		switch(item.getItemId())
		{
			case R.id.action_open:
				// Entering edit mode is refused while a transfer is showing progress (state 0).
				if (m_iReceivingFile != 0) {
					if (!m_bOpenEdit) {
						m_bOpenEdit = true;
						m_menu.removeItem(R.id.action_open);
						m_menu.add(0, R.id.action_close , 0, R.string.menu_close);
					}
															
					openAndcloseCheckBox();
				}
			break;
			
			case R.id.action_close:
				if (m_bOpenEdit) {
					m_bOpenEdit = false;
					m_menu.removeItem(R.id.action_close);
					m_menu.add(0, R.id.action_open , 0, R.string.menu_open);
				}
				
				openAndcloseCheckBox();
			break;
			
			case R.id.action_settings:
				intent.setClass(MainActivity.this, SetActivity.class);
				startActivity(intent);
			break;			
		}
			
		return true;
	}
	
	void findView() {	
		
		m_RelativeLayout = (RelativeLayout)findViewById(R.id.getFileLayout);
		m_RelativeLayout.setVisibility(View.INVISIBLE);
		
		m_rlyConfig = (RelativeLayout)findViewById(R.id.RelativeConfig);
		m_rlyConfig.setVisibility(View.GONE);
		
		m_tGetNewFile = (TextView)findViewById(R.id.textGetFileNow);
		m_tGetNewFile.setVisibility(View.INVISIBLE);
		
		m_tNofiles = (TextView)findViewById(R.id.textNoFiles);
		
		m_pbProgress = (ProgressBar)findViewById(R.id.getFileProgress);
		m_pbProgress.setVisibility(View.INVISIBLE);
		
		m_tPerce = (TextView)findViewById(R.id.ProgBarPercentage);
		m_tPerce.setVisibility(View.INVISIBLE);
				
		m_edtSearch = (EditText)findViewById(R.id.editTSearch);
		
		m_btnAll = (ImageView)findViewById(R.id.btnAll);
		m_btnAll.setVisibility(View.INVISIBLE);
		
		m_btnCancel = (ImageView)findViewById(R.id.btnCancel);
		m_btnCancel.setVisibility(View.INVISIBLE);
		
		m_imageConfig = (ImageView)findViewById(R.id.imageConfig);
		m_imageConfig.setVisibility(View.INVISIBLE);
		
		m_imageShare = (ImageView)findViewById(R.id.imageShare);
		m_imageShare.setVisibility(View.INVISIBLE);
		
		m_imageTrash = (ImageView)findViewById(R.id.imageTrash);
		m_imageTrash.setVisibility(View.INVISIBLE);
				
		m_ListView = (ListView)findViewById(R.id.ListView);
		// A long press enters edit mode with the pressed row already checked and hides the
		// transfer progress views; a second long press leaves edit mode. Both are ignored during a
		// transfer.
		m_ListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            	if (m_iReceivingFile != 0) {
                	if (!m_bOpenEdit) {
                		m_bOpenEdit = true;
                		m_iNowCheck[position] = 1;
                		
                		openAndcloseCheckBox();
                		
                		m_ListView.setEnabled(true);
                		m_RelativeLayout.setVisibility(View.INVISIBLE);
                		m_tGetNewFile.setVisibility(View.INVISIBLE);
                		m_pbProgress.setVisibility(View.INVISIBLE);
                		m_tPerce.setVisibility(View.INVISIBLE);
                		
                		m_menu.removeItem(R.id.action_open);
                		m_menu.add(0, R.id.action_close , 0, R.string.menu_close);
                	}
                	else {
                		m_bOpenEdit = false;
                		
                		openAndcloseCheckBox();
                		
                		m_ListView.setEnabled(true);             		
                		
            			m_menu.removeItem(R.id.action_close);
            			m_menu.add(0, R.id.action_open , 0, R.string.menu_open);
                	}
            	}
            						 	
                return true;
            }
		 });
		
		// Outside edit mode a tap opens the file. m_iPos is saved so onActivityResult knows whose
		// thumbnail to refresh, and m_fView makes onResume clear the search.
		m_ListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				if (!m_bOpenEdit) {
					m_fView = true;
					m_iPos = pos;
					startViewFile(m_Myhelp.getPathname(pos));
				}
			}
		});
		
		m_imageConfig.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	m_arrayConfig.clear();		        	
	        	
	        	for (int i = 0; i < m_iSize; i++) {	        		
	        		if (m_iNowCheck[i] == 1) {
	        			m_arrayConfig.add(i);		    	    			
	        		}			    	    			
	        	}
	        	if (m_arrayConfig.size() > 0) {
	        		Intent intent = new Intent(MainActivity.this, RenameActivity.class);	    	    	
	        		startActivity(intent);
	        	}		        	    		        	    	    
	        }		            
        });			
		
		// Toggles between checking all entries and none, then re-renders through
		// openAndcloseCheckBox.
		m_btnAll.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if (!m_bAll) {
            		m_bAll = true;
            		for (int i = 0; i < m_iNowCheck.length; i++) {        			
        				m_iNowCheck[i] = 1;
            		}
	        	}
            	else {
            		m_bAll = false;
            		for (int i = 0; i < m_iNowCheck.length; i++) {        			
        				m_iNowCheck[i] = 0;
            		}
            	}
            	
            	openAndcloseCheckBox();
            }            
        });
		
		m_imageTrash.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	int havech = 0;
	        
		        // Counts the checked entries first, so no dialog appears when nothing is selected.
		        for (int j = m_iSize - 1; j >= 0; j--) {
		        	if (m_iNowCheck[j] == 1) {
		        		havech++;			    	    			
		        	}			    	    			
		        }			               		    	    	
		        if (havech != 0) {
		        	AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(MainActivity.this);
		        	MyAlertDialog.setIcon(R.drawable.caveat);
		        	MyAlertDialog.setTitle(R.string.titleWarning);
		        	MyAlertDialog.setMessage(R.string.delete);
	        
		        	MyAlertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {          
		        		public void onClick(DialogInterface dialog, int which) {				            					            		
		        			// Walks from the highest index down, so if deleting entry j shifts
		        			// later entries, the lower indices still to be visited keep their
		        			// meaning.
		        			for (int j = m_iSize - 1; j >= 0; j--) {
		        				if (m_iNowCheck[j] == 1) {
			        			
		        					m_iNowCheck[j] = 0;
			        			
		        					m_arList.remove(m_Myhelp.getFile(j));
		        					m_Myhelp.deleteFile(j);
		        				}
		        			}			            			        				           		            		
			        	
		        			// Recounts the files after deleting; if none remain,
		        			// openAndcloseCheckBox switches to the empty-folder state.
		        			m_iSize = m_Myhelp.getFiles();
		        		
		        			m_arList.notifyDataSetChanged();
			        		
		        			if (m_iSize == 0) {
		        				openAndcloseCheckBox();
			            	}            			            				           		           		
		        		}
		        	});		 		       	
		        	MyAlertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {                  
		        		public void onClick(DialogInterface dialog, int which) {       
		        		}
		        	});	
		        	MyAlertDialog.show();	        			        		        		            			            		            	        
		        }			               		    	    	
	        }
	    });
		
		m_imageShare.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {		        	
		    	Uri uri;
		    	ArrayList<Uri> ar_uri = new ArrayList<Uri>();
		    	boolean fPdf = false;
		    	boolean fTiff = false;
		    	boolean fImage = false;
		    	boolean fFileSelect = false;
		    	
		    	// File type codes 0 and 3 line up with PDF and TIFF in m_arDocType; any other code
		    	// is treated as an image.
		    	for (int i = 0; i < m_iSize; i++) {	        		
	        		if (m_iNowCheck[i] == 1) {
	        			fFileSelect = true;
	        			if (m_Myhelp.getFileType(i) == 0) {
	        				fPdf = true;
	        			}
	        			else if (m_Myhelp.getFileType(i) == 3){
	        				fTiff = true;
	        			}
	        			else {
	        				fImage = true;
	        			}
	        			
	        			uri = Uri.fromFile(new File(m_Myhelp.getPathname(i)));
	        			ar_uri.add(uri);			    	    			
	        		}			    	    			
	        	}
		    	
		    	if (fFileSelect) {
			    	Intent intent = new Intent();
			    	// If any PDF or TIFF is selected, the whole set is sent as application/pdf,
			    	// even when images are mixed in.
			    	if (fPdf || fTiff) {
			    		intent.setType("application/pdf");        
			    	}
			    	else if (fImage) {
			    		intent.setType("image/*");        
			    	}
			    	else {
			    		intent.setType("text/plain");
			    	}
			        intent.setAction(Intent.ACTION_SEND_MULTIPLE);        
			        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ar_uri);        
			        startActivity(Intent.createChooser(intent, getTitle())); 
		    	}
	        }		            
        });	
		
		// m_bAll is cleared before openAndcloseCheckBox, so the rebuilt rows are not re-checked
		// and the selection is wiped.
		m_btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	m_bAll = false;
            	m_bOpenEdit = false;
            	
            	openAndcloseCheckBox();
            	                   	
            	m_menu.removeItem(R.id.action_close);
    			m_menu.add(0, R.id.action_open , 0, R.string.menu_open);	            	
            }            
        });
			
		m_edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Every keystroke re-filters the list through searchListView.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchListView(s);
			}
		});
	}
		
	/**
	 * Time-out length in timer ticks; ticks come once a second, so 10 seconds without progress for
	 * the same file ends the transfer display.
	 */
	int m_iMaxSec = 10;
	int m_iSec;
	boolean m_fTimerStart;
	Timer m_timer = null;
	
	/**
	 * Runs on the Timer's thread, so it only counts and posts MSG_TIME_OUT to m_myMsg, which
	 * handles it on the main thread. The == test posts just once per count.
	 */
	private class taskTimer extends TimerTask {
		@Override
		public void run() {
			if (m_fTimerStart) {
				m_iSec++;
				if (m_iSec == m_iMaxSec) {
					Message msg = new Message();
					msg.what = MSG_TIME_OUT;

					m_myMsg.sendMessageDelayed(msg, 0);
				}
			}
		}
	}
	
	void startViewFile(String strPath) {
		Uri uri = Uri.parse(strPath);
		Intent intent = new Intent(MainActivity.this, MuPDFActivity.class);					
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);

		// The result comes back in onActivityResult, which acts on the entry saved in m_iPos.
		startActivityForResult(intent, 0);
	}
	
	int m_iModify = 0;
	int m_iPos = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		m_iModify = resultCode;

		// A result code of 1 makes it delete and regenerate the thumbnail of the opened file using
		// MuPDFActivity.m_iRotate, then rebuild the file helper.
		if (m_iModify == 1) {
			m_iModify = 0;
			m_mupdf.deleteThumbnail(m_Myhelp.getFilename(m_iPos));
			m_mupdf.getThumbnailInternal(m_Myhelp.getFilename(m_iPos), m_Myhelp.getFileType(m_iPos), MuPDFActivity.m_iRotate);
			m_Myhelp = new MyFileHelper(m_strEscanPath);
		}
	}
	
	void startTimer() {
		Log.e(MainActivity.DEBUG_TAG, "startTimer()");
		
		// The flag allows only one timer at a time. It fires at once and then every second.
		if (!m_fTimerStart) {
			m_fTimerStart = true;
			m_timer = new Timer();
			m_timer.schedule(new taskTimer(), 0, 1 * 1000);
		}
	}
	
	void resetTimer() {
		Log.e(MainActivity.DEBUG_TAG, "resetTimer()");
		
		m_iSec = 0;
	}
	
	void cancelTimer() {
		Log.e(MainActivity.DEBUG_TAG, "cancelTimer()");
		
		// Does nothing if no timer is running, so it can be called on both the finish and time-out
		// paths.
		if (m_fTimerStart) {
			m_fTimerStart = false;
			m_timer.cancel();
			m_timer = null;
			
			m_iSec = 0;
		}
	}
	
	String m_strUploadFile = null;
	public void showProgress(String file_name, int iProgress) {
		Message msg = new Message();
		
		boolean fNewFile = false;
		// A name different from the last one, compared ignoring case, counts as a new file and
		// starts the timer. A repeated name only resets the tick count, so steady progress
		// prevents a time-out.
		if (m_strUploadFile == null) {
			m_strUploadFile = file_name;
			fNewFile = true;
		}
		else {
			if (!m_strUploadFile.equalsIgnoreCase(file_name)) {
				m_strUploadFile = file_name;
				fNewFile = true;
			}
		}
		
		if (fNewFile) {
			startTimer();
		}
		else {
			resetTimer();
		}

		// 100 is treated as completion. For example, 42 posts MSG_SHOW_PROGRESS with arg1 42,
		// which shows "42 %".
		if (iProgress == 100) {
			msg.what = MSG_FINISH_PROGRESS;
		}
		else {
			msg.what = MSG_SHOW_PROGRESS;
		}
    	
    	msg.arg1 = iProgress;
		m_myMsg.sendMessageDelayed(msg, 0);
	}
	
	boolean m_fView = false;
	boolean m_fUpdateFile = false;
	
	class MyHandler extends Handler {
		public void handleMessage(Message msg) { 
			switch(msg.what)
			{
			case MSG_SHOW_PROGRESS:					
				// In edit mode progress is not drawn and m_iReceivingFile is not set to 0, so edit
				// mode stays usable.
				if (!m_bOpenEdit) {   
					m_RelativeLayout.setVisibility(View.VISIBLE);
					m_tGetNewFile.setVisibility(View.VISIBLE);
					m_pbProgress.setVisibility(View.VISIBLE);
					m_tPerce.setVisibility(View.VISIBLE);
					
					m_pbProgress.setProgress(msg.arg1);
					m_tPerce.setText(String.valueOf(msg.arg1) + " %");
					m_iReceivingFile = 0;
				}					
				break;
				
			case MSG_FINISH_PROGRESS:
				cancelTimer();
				m_iReceivingFile = 1;
							
				m_RelativeLayout.setVisibility(View.INVISIBLE);
				m_tGetNewFile.setVisibility(View.INVISIBLE);
				
				m_pbProgress.setVisibility(View.INVISIBLE);
				m_tPerce.setVisibility(View.INVISIBLE);
				
				// The name saved by showProgress is handed to the helper and then cleared, so the
				// next progress call starts a new timer.
				if (m_strUploadFile != null) {
					int index = m_Myhelp.addNewFile(m_strUploadFile);
					m_strUploadFile = null;
					
					// An index of -1 leaves the list as it is. In edit mode a reload would drop
					// the selection, so it is deferred through m_fUpdateFile until edit mode
					// closes.
					if (index != -1) {
						if (!m_bOpenEdit) {        	
							
							onResume();
	                	}
						else {	                		
	                		m_fUpdateFile = true;
	                	}					                	
					}
				}						
				break;
				
			case MSG_TIME_OUT:
				cancelTimer();
				// Marks the transfer as timed out and hides the progress views; the list is not
				// reloaded.
				m_iReceivingFile = 2;
							
				m_RelativeLayout.setVisibility(View.INVISIBLE);					
				m_tGetNewFile.setVisibility(View.INVISIBLE);
				
				m_pbProgress.setVisibility(View.INVISIBLE);					
				m_tPerce.setVisibility(View.INVISIBLE);	
				
				break;									
			}
		}           
    }
	
	/**
	 * Passed to MyNtlListener in initSetting; it handles no message codes.
	 */
	public final Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what)
			{
			
			}
		};
	};
	
	private MyNtlListener myNtlListener = null;
	
	private AlljoynService mService = null;
	private MyBroadcastReceiver mBroadcastReceiver = null;
	private LocalBroadcastManager mLocalBroadcastMgr = null;
	
	public void initAlljoyn() {		
		Intent intent = new Intent();
		intent.setClass(this, AlljoynService.class);
		// The receiver is registered before the service is asked for its creation notice, so the
		// SERVICE_CREATE broadcast is not missed.
		startService(intent);
				
		mLocalBroadcastMgr = LocalBroadcastManager.getInstance(this);
		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AlljoynService.BROADCAST_ACTION);
		mLocalBroadcastMgr.registerReceiver(
				mBroadcastReceiver, intentFilter);
		
		AlljoynService.requestOnCreateNotification();
	}
	
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BroadcastInfo broadcastInfo = (BroadcastInfo) intent
					.getSerializableExtra(AlljoynService.SERVICE_EVENT_INFO);
			
			switch (broadcastInfo.getEventType()) {
			case SERVICE_CREATE:
				mService = (AlljoynService) broadcastInfo.getObject();
				
				// The session name is the Base64 of m_strMac with padding removed. A 16-character
				// id gives 24 Base64 characters ending in "==", so the name is 22 characters. This
				// needs m_strMac to be non-null.
				String sessionName = Base64.encodeToString(m_strMac.getBytes(), Base64.NO_WRAP);
				sessionName = sessionName.replace("=", "");				
				mService.createSession(sessionName);
				break;
			case RECEIVE_FILE_BEGIN:					
				MyNtlListener myNtlListener = new MyNtlListener(null);				
				// Only the part after the first "|" is kept as the save directory. If there is no
				// "|", indexOf returns -1 and the whole string is kept.
				String saveDir = myNtlListener.SendFileRequest("", "", "", (short) 1);
				saveDir = saveDir.substring(saveDir.indexOf("|") + 1, saveDir.length());
				
				mService.receiveDir(saveDir);
				break;
			case RECEIVE_FILE_PROGRESS:
				Integer iReceiveProgress = (Integer) broadcastInfo.getObject();
				// 100 is skipped here because RECEIVE_FILE_END reports completion, so the finish
				// message is posted only once.
				if(iReceiveProgress != 100){
					showProgress(mFileName, iReceiveProgress);					
				}
				break;
			case RECEIVE_FILE_END:
				showProgress(mFileName, 100);
				
				break;
			case RECEIVE_FILE_NAME:
				// Stores the name that later progress and end events pass to showProgress; it
				// should arrive before those events so that new-file detection works.
				mFileName = (String) broadcastInfo.getObject();
			}							
		}
	}
}
