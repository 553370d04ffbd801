/*
 * Stand-in for MuPDF's document viewer activity (Artifex), which is not served in the form this
 * app calls. It shows the file's name and its page as MuPDFCore draws it, with buttons that turn
 * the page by 90 degrees. The turn is kept in m_iRotate; closed after a turn, it returns result
 * code 1, else 0.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {
	/** The page's turn in degrees, 0 when the viewer opens. */
	public static int m_iRotate = 0;

	private String m_strPath;
	private ImageView m_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_iRotate = 0;
		m_strPath = getIntent().getData().getPath();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView name = new TextView(this);
		name.setText(new File(m_strPath).getName());
		layout.addView(name);
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(rotateButton("Rotate left", 270));
		buttons.addView(rotateButton("Rotate right", 90));
		layout.addView(buttons);
		m_image = new ImageView(this);
		layout.addView(m_image);
		setContentView(layout);
		showPage();
	}

	private void showPage() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		m_image.setImageBitmap(MuPDFCore.getPage(m_strPath, dm.widthPixels, dm.heightPixels, m_iRotate));
	}

	private Button rotateButton(String text, final int degrees) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_iRotate = (m_iRotate + degrees) % 360;
				showPage();
				setResult(1);
			}
		});
		return button;
	}
}
