/*
 * Each shadowed native method here only records and prints its call, so none of the native game's
 * work, such as drawing or game rules, takes place; AssetManager arguments are written as
 * "assets".
 */
package com.cytara.glassbreaker;

import android.content.res.AssetManager;

import com.eltavan.libraryInterface.hdNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's native library, which the project does not have. Robolectric shadows
 * (listed in robolectric.properties) take the native calls of Natives and hdNativeInterface, print
 * each with its arguments and keep it, in order, in calls. There is no game logic here.
 */
public class NativeLibrary {

	public static final List<String> calls = new ArrayList<String>();

	static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; ++i) {
			call.append(i > 0 ? ", " : "").append(args[i] instanceof AssetManager ? "assets" : args[i]);
		}
		calls.add(call.append(')').toString());
		System.out.println("native: " + call);
	}

	@Implements(Natives.class)
	public static class ShadowNatives {
		@Implementation
		protected static void InitializeLibrary() {
			record("InitializeLibrary");
		}

		@Implementation
		protected static void OnGameInitialize(int nWidth, int nHeight, int nBottomInset, String strFilePath, AssetManager assetManager) {
			record("OnGameInitialize", nWidth, nHeight, nBottomInset, strFilePath, assetManager);
		}

		@Implementation
		protected static void OnGameTouchEvent(int nTouchID, int nTouchMode, int nX, int nY, AssetManager assetManager) {
			record("OnGameTouchEvent", nTouchID, nTouchMode, nX, nY, assetManager);
		}

		@Implementation
		protected static void OnGameBack(AssetManager assetManager) {
			record("OnGameBack", assetManager);
		}

		@Implementation
		protected static void OnGameUpdate(AssetManager assetManager) {
			record("OnGameUpdate", assetManager);
		}

		@Implementation
		protected static void OnReloadOpenglObjects(AssetManager assetManager) {
			record("OnReloadOpenglObjects", assetManager);
		}

		@Implementation
		protected static void OnGameResume(int nWidth, int nHeight, int nBottomInset, AssetManager assetManager) {
			record("OnGameResume", nWidth, nHeight, nBottomInset, assetManager);
		}
	}

	@Implements(hdNativeInterface.class)
	public static class ShadowHdNativeInterface {
		@Implementation
		protected static void OnPlaySoundComplete(int nPlayID) {
			record("OnPlaySoundComplete", nPlayID);
		}
	}
}
