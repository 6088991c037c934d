package com.cytara.glassbreaker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.eltavan.libraryInterface.hdNativeInterface;
import com.eltavan.libraryInterface.hdSoundPlayer;
import com.eltavan.libraryInterface.hdUtil;

/**
 * The game screen: the GL view above the banner container. Intro starts it once the resources
 * are unpacked.
 */
public class GlassBreaker extends Activity {

	public static GlassBreaker instance = null;

	public String mFilePath;

	// Set on the UI thread, read and cleared by the GL thread on the next frame.
	public volatile boolean m_bPushBackKey = false;

	hdSurfaceView mGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		setContentView(R.layout.glassbreaker);

		hdUtil.SetDefaultScreenMode(this);

		mGLView = new hdSurfaceView(this);
		LinearLayout gameLayout = findViewById(R.id.game_layout);
		gameLayout.addView(mGLView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		mFilePath = Intro.mFilePath;
		hdNativeInterface.InitializeLibrary(this, Intro.mResourcePath, mFilePath);

		new GBAdManager(this);
	}

	@Override
	public void onBackPressed() {
		m_bPushBackKey = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();

		if (hdSoundPlayer.GetInstance() != null)
			hdSoundPlayer.GetInstance().OnGamePause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}
}
