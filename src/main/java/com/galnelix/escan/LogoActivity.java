/*
 * Splash screen. onCreate initialises the shared environment and sorts the screen's aspect ratio
 * into one of four types. It then shows the matching background and posts a message with a
 * one-second delay. When the message arrives, the handler starts MainActivity and finishes the
 * splash. onDestroy removes the pending message so the launch cannot fire after the splash is
 * gone.
 */
package com.galnelix.escan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

public class LogoActivity extends Activity {
	final int MSG_ACTIVITY_FINISH = 1;

    /**
     * Reference ratios: 16:9 is about 1.77 and 4:3 is about 1.33.
     */
    static final float SCREEN_SCALE_16_9 = 1.77F;
    static final float SCREEN_SCALE_4_3  = 1.33F;
    static final int   SCREEN_TYPE_16_9  = 0;
    static final int   SCREEN_TYPE_4_3   = 1;
    static final int   SCREEN_TYPE_9_16  = 2;
    static final int   SCREEN_TYPE_3_4    = 3;
    static int         m_iScreenType     = SCREEN_TYPE_16_9;

    void getLogoIconSize() {
        float       fWidth, fHeight, fScreenRate;
        boolean     fLand;

        fWidth      = SystemInfo.m_SysInfo.cxScreen;
        fHeight     = SystemInfo.m_SysInfo.cyScreen;
        fLand       = true;

        // The icon is half an inch on each side in pixels; for example, 320 dpi gives 160.
        m_iIconWidth = (int) (SystemInfo.m_SysInfo.xdpi / 2.0F);
        m_iIconHeight = (int) (SystemInfo.m_SysInfo.ydpi / 2.0F);


        // Dividing the long side by the short keeps the ratio at 1 or above, and fLand records the
        // orientation separately.
        if (fWidth >= fHeight) {
            fScreenRate = fWidth / fHeight;
        } else {
            fScreenRate = fHeight / fWidth;
            fLand = false;
        }

        // Ratios outside the 1.33–1.77 range clamp to the nearer end. Inside it, the closer
        // reference wins: a 1600×1000 screen gives 1.6, which is 0.17 from 1.77 and 0.27 from
        // 1.33, so it is 16:9. Exact ties go to 4:3.
        if (fScreenRate > SCREEN_SCALE_16_9) {
            if (fLand) {
                m_iScreenType = SCREEN_TYPE_16_9;
            } else {
                m_iScreenType = SCREEN_TYPE_9_16;
            }
        } else if (fScreenRate < SCREEN_SCALE_4_3) {
            if (fLand) {
                m_iScreenType = SCREEN_TYPE_4_3;
            } else {
                m_iScreenType = SCREEN_TYPE_3_4;
            }
        } else if (SCREEN_SCALE_16_9 - fScreenRate < fScreenRate - SCREEN_SCALE_4_3) {
            if (fLand) {
                m_iScreenType = SCREEN_TYPE_16_9;
            } else {
                m_iScreenType = SCREEN_TYPE_9_16;
            }
        } else {
            if (fLand) {
                m_iScreenType = SCREEN_TYPE_4_3;
            } else {
                m_iScreenType = SCREEN_TYPE_3_4;
            }
        }
    }

    void initCommon() {
    	// Calling Common.initEnvironment first runs SystemInfo.InitEnvironment before
    	// getLogoIconSize reads the screen metrics.
    	Common.initEnvironment(this);
        getLogoIconSize();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_logo);

        initCommon();

        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutLogo);

        if (m_iScreenType == SCREEN_TYPE_4_3) {
            rLayout.setBackgroundResource(R.drawable.logo4x3);
        } else if (m_iScreenType == SCREEN_TYPE_16_9) {
            rLayout.setBackgroundResource(R.drawable.logo16x9);
        } else if (m_iScreenType == SCREEN_TYPE_3_4) {
            rLayout.setBackgroundResource(R.drawable.logo3x4);
        } else {
            rLayout.setBackgroundResource(R.drawable.logo9x16);
        }

        Message msg = new Message();
		msg.what = MSG_ACTIVITY_FINISH;
		m_myMsg.sendMessageDelayed(msg, 1000);
	}

	@Override
	protected void onDestroy() {
		m_myMsg.removeMessages(MSG_ACTIVITY_FINISH);
		super.onDestroy();
	}

    /**
     * Created as a field with the no-argument Handler constructor, so it is bound to the looper of
     * the thread that builds the activity.
     */
    class MyHandler extends Handler {
    	public void handleMessage(Message msg) {
    		Intent intent = new Intent();
    		switch(msg.what) {
    		case MSG_ACTIVITY_FINISH:
    			intent.setClass(LogoActivity.this, MainActivity.class);
    			startActivity(intent);
    			finish();
    			break;
    		}
    	}
    }

    MyHandler m_myMsg = new MyHandler();

    public static int m_iIconWidth;
    public static int m_iIconHeight;
}
