/*
 * Shows the app version and the device name, and lets the name be edited in place. Tapping the
 * name swaps the label for an edit field. An editor action writes the text into the static
 * MainActivity.m_strDeviceName, restores the label and, when MainActivity.m_fWifi is set, updates
 * the service name and sends an invitation. The name is saved to the "Setting" preferences under
 * "DeviceName" when the activity is destroyed. The single menu entry closes the activity.
 */
package com.galnelix.escan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class SetActivity extends Activity
{
	ImageButton m_imgbtnConfig;
	TextView m_tVersion;
	TextView m_tName;
	EditText m_edtName;
	
	boolean m_bConfig = false;
	protected static final int MENU_MAIN = Menu.FIRST;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		
		m_tVersion = ((TextView) findViewById(R.id.textVersion));
		
		PackageManager manager = this.getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			m_tVersion.setText(info.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the package lookup fails, the exception is only printed and the label keeps its
			// layout text.
			e.printStackTrace();
		}
		
		m_tName = ((TextView) findViewById(R.id.textAboutDName));
		m_tName.setText(MainActivity.m_strDeviceName);
		
		m_edtName = ((EditText) findViewById(R.id.editAboutDName));
		// The label and the edit field swap visibility, so only one of them shows at a time.
		m_edtName.setVisibility(View.INVISIBLE);
		m_edtName.setText(MainActivity.m_strDeviceName);
		
		m_tName.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_edtName.setVisibility(View.VISIBLE);	
				m_tName.setVisibility(View.INVISIBLE);
			}
			
		});
		
		m_edtName.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				MainActivity.m_strDeviceName = m_edtName.getText().toString();
				m_tName.setText(MainActivity.m_strDeviceName);
				
				m_edtName.setVisibility(View.INVISIBLE);	
				m_tName.setVisibility(View.VISIBLE);
				
				// Without Wi-Fi the new name is only stored, and it is written to preferences on
				// destroy.
				if(MainActivity.m_fWifi)
				{
					MainActivity.m_plkNtl.updateServiceName(MainActivity.m_strDeviceName);
					MainActivity.m_plkNtl.sendInvitation();
				}
				// Returning false leaves the action unconsumed, so the framework's default
				// handling still runs.
				return false;
			}
		});
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);

	    menu.add(0, MENU_MAIN, 0, R.string.menu_main);
	    
	    return true;
	}		
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		
		switch (item.getItemId())
		{
			case MENU_MAIN:
				finish();
				break;
		}
		// Returns true for every item, including ids other than MENU_MAIN.
		return true;
	}	
	
	@Override
	protected void onDestroy()
	{
		// Mode 0 is private mode. commit writes synchronously before super.onDestroy runs.
		SharedPreferences settings = getSharedPreferences("Setting", 0);
		SharedPreferences.Editor edit = settings.edit();
		
		edit.putString("DeviceName", MainActivity.m_strDeviceName);
		
		edit.commit();
		
		super.onDestroy();
		
	}
}
