/*
 * Steps the user through the shared MainActivity.m_arrayConfig queue one file at a time, always
 * acting on element 0. getInfo reads that file's name, description and thumbnail through
 * MainActivity.m_Myhelp, and updateInfo shows them. OK renames the head file to the edited text
 * and removes it; Skip removes it without renaming. Both then load the next head, or close the
 * activity once the queue is empty. Stop closes at once and leaves the remaining entries queued.
 */
package com.galnelix.escan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class RenameActivity extends Activity
{
	ImageView m_img;
	TextView m_tvFileName;
	TextView m_tvDescript;
	EditText m_edFileName;
	Button m_btnStop;
	Button m_btnOk;
	Button m_btnSkip;
	
	int m_iTotal;	
	String m_strFileName;
	String m_strDescript;
	Bitmap m_bitmap;
	
	final static int MSG_FINISH = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rename);
		
		// findView must run first, because updateInfo writes into the views it looks up. getInfo
		// reads element 0 unconditionally, so the queue must not be empty here.
		findView();
		getInfo();
	}	
	
	void getInfo()
	{
		m_iTotal = MainActivity.m_arrayConfig.size();
		m_strFileName = MainActivity.m_Myhelp.getFilename(MainActivity.m_arrayConfig.get(0));
		m_strDescript = MainActivity.m_Myhelp.getFileDescription(MainActivity.m_arrayConfig.get(0));
		m_bitmap = MainActivity.m_Myhelp.getFileThumbnail(MainActivity.m_arrayConfig.get(0));
		updateInfo();
	}
	
	void updateInfo()
	{
		m_tvFileName.setText(m_strFileName);
		m_tvDescript.setText(m_strDescript);
		m_img.setImageBitmap(m_bitmap);
		
		m_edFileName.setText(m_strFileName);
		// With one file left there is nothing to skip to. For example, a queue of 3 shows Skip,
		// and after two OKs it is hidden.
		if(m_iTotal == 1)
			m_btnSkip.setVisibility(View.GONE);
		else
			m_btnSkip.setVisibility(View.VISIBLE);
	}
	
	void findView()
	{
		m_tvFileName = (TextView)findViewById(R.id.textConfigName);
		m_tvDescript = (TextView)findViewById(R.id.textConfigDST);
		m_img = (ImageView)findViewById(R.id.imageConfigView);
		m_edFileName = (EditText)findViewById(R.id.editConfigName);
		m_btnStop = (Button)findViewById(R.id.btnConfigStop);
		m_btnOk = (Button)findViewById(R.id.btnConfigOk);
		m_btnSkip = (Button)findViewById(R.id.btnConfigCancel);
		
		m_btnStop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
			
		});
		
		m_btnOk.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MainActivity.m_Myhelp.renameFile(MainActivity.m_arrayConfig.get(0), m_edFileName.getText().toString());
				// The removal comes after the rename, so element 0 still names the file being
				// renamed. m_iTotal is then refreshed so the empty check sees the new size.
				MainActivity.m_arrayConfig.remove(0);
				m_iTotal = MainActivity.m_arrayConfig.size();
				if(m_iTotal == 0)
					finish();
				else
					getInfo();
			}
			
		});
		
		m_btnSkip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.m_arrayConfig.remove(0);
				m_iTotal = MainActivity.m_arrayConfig.size();
				if(m_iTotal == 0)
					finish();
				else
					getInfo();
			}
			
		});
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

}
