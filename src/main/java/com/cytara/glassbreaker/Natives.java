package com.cytara.glassbreaker;

import android.content.res.AssetManager;

/**
 * The game's JNI entry points. The native library holds the engine, the renderer and the game
 * rules; hdSurfaceView calls these from the GL thread.
 */
public class Natives {

	static {
		System.loadLibrary("glassbreaker");
	}

	public static native void InitializeLibrary();

	public static native void OnGameInitialize(int nWidth, int nHeight, int nBottomInset, String strFilePath, AssetManager assetManager);

	public static native void OnGameTouchEvent(int nTouchID, int nTouchMode, int nX, int nY, AssetManager assetManager);

	public static native void OnGameBack(AssetManager assetManager);

	public static native void OnGameUpdate(AssetManager assetManager);

	public static native void OnReloadOpenglObjects(AssetManager assetManager);

	public static native void OnGameResume(int nWidth, int nHeight, int nBottomInset, AssetManager assetManager);
}
