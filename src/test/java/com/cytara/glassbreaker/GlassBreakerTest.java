/*
 * Starts the program as the launcher does, through Phone.launch and Phone.follow, which open Intro
 * and then the activity Intro starts. The tests then play the GL thread themselves by calling the
 * renderer taken from the game's GLSurfaceView. Each check is the ordered list of strings that the
 * NativeLibrary shadows append to NativeLibrary.calls. That list and hdSurfaceView.m_bInitialized
 * are static and outlive a test, so both are reset before each one.
 */
package com.cytara.glassbreaker;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.eltavan.libraryInterface.hdNativeInterface;
import com.eltavan.libraryInterface.hdUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The program started as the phone starts it, through Intro: unpacking, game screen, touch, Back, banner. */
@RunWith(RobolectricTestRunner.class)
public class GlassBreakerTest {

	@Before
	public void firstStart() {
		// Without this reset, a surface created in an earlier test would make this test's first
		// onSurfaceCreated count as a later one, giving OnReloadOpenglObjects instead of
		// InitializeLibrary and OnGameInitialize.
		hdSurfaceView.m_bInitialized = false;
		NativeLibrary.calls.clear();
	}

	private static GlassBreaker start() throws Exception {
		ActivityController<GlassBreaker> game = Phone.follow(Phone.launch().get());
		// Drops whatever the launch itself recorded, so the compared lists hold only calls caused
		// by the test's own steps.
		NativeLibrary.calls.clear();
		return game.get();
	}

	@Test
	public void firstLaunchUnpacksResZipWritesTheMarkerAndOpensTheGame() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity intro = Phone.launch().get();
		assertEquals("Loading...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());

		Activity game = Phone.follow(intro).get();

		assertTrue(game instanceof GlassBreaker);
		assertTrue(intro.isFinishing());
		assertEquals(intro.getExternalFilesDir(null).getAbsolutePath() + File.separator, Intro.mResourcePath);
		// Folders in the archive are flattened into the resource path.
		assertTrue(new File(Intro.mResourcePath, "background.png").isFile());
		assertTrue(new File(Intro.mResourcePath, "glass.png").isFile());
		// The marker is a single byte, the version code, which the next test shows is compared on
		// each start.
		assertArrayEquals(new byte[] { Intro.m_nVersionCode },
				Files.readAllBytes(new File(Intro.mFilePath, "finish.txt").toPath()));
	}

	@Test
	public void aCurrentMarkerUnpacksNothingAndAStaleOneUnpacksAgain() throws Exception {
		start();
		File unpacked = new File(Intro.mResourcePath, "background.png");
		File marker = new File(Intro.mFilePath, "sysfinish.txt");
		assertTrue(marker.isFile());
		assertTrue(unpacked.delete());

		start();
		// Deleting an unpacked file makes a repeat unpack visible; with a marker matching the
		// current version nothing is unpacked, so the file stays missing.
		assertFalse(unpacked.exists());

		// A marker one version behind counts as stale: the archive is unpacked again, the file
		// returns and the marker is rewritten with the current version.
		Files.write(marker.toPath(), new byte[] { Intro.m_nVersionCode - 1 });
		start();
		assertTrue(unpacked.exists());
		assertArrayEquals(new byte[] { Intro.m_nVersionCode }, Files.readAllBytes(marker.toPath()));
	}

	@Test
	public void theFirstSurfaceInitializesTheGameAndALaterOneReloadsIt() throws Exception {
		GlassBreaker game = start();
		View view = game.mGLView;
		GLSurfaceView.Renderer renderer = Phone.renderer(view);
		int inset = hdUtil.GetNavigationBarHeight(game);

		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(Intro.mFilePath, hdNativeInterface.m_filePath);
		assertEquals(Intro.mResourcePath, hdNativeInterface.m_resourcePath);
		assertTrue(view.getWidth() > 0 && view.getHeight() > 0);

		// The first onSurfaceCreated gives InitializeLibrary, OnGameInitialize and OnGameResume. A
		// 0 by 0 onSurfaceChanged records nothing, a 200 by 100 one gives OnGameResume with that
		// size, a frame gives OnGameUpdate, and a second onSurfaceCreated gives only
		// OnReloadOpenglObjects.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 0, 0);
		renderer.onSurfaceChanged(null, 200, 100);
		renderer.onDrawFrame(null);
		renderer.onSurfaceCreated(null, null);

		// The first calls carry the view's laid-out size, since onSurfaceCreated is given none; a
		// 480 by 800 view with a 48 pixel bar would give 480, 800, 48.
		String size = view.getWidth() + ", " + view.getHeight() + ", " + inset;
		assertEquals(asList("InitializeLibrary()",
				"OnGameInitialize(" + size + ", " + Intro.mFilePath + ", assets)",
				"OnGameResume(" + size + ", assets)",
				"OnGameResume(200, 100, " + inset + ", assets)",
				"OnGameUpdate(assets)",
				"OnReloadOpenglObjects(assets)"), NativeLibrary.calls);
	}

	@Test
	public void theBannerHeightIsPartOfTheBottomInset() throws Exception {
		GlassBreaker game = start();
		assertEquals(0, GBAdManager.instance.GetBannerHeight());

		FrameLayout banner = game.findViewById(R.id.homer_banner_container);
		banner.addView(new View(game), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 50));
		shadowOf(Looper.getMainLooper()).idle();
		// This is the first surface, since m_bInitialized was reset and start draws nothing. Its
		// OnGameInitialize is calls[1], after InitializeLibrary, and its inset adds the banner to
		// the navigation bar, e.g. 50 + 48 = 98.
		Phone.renderer(game.mGLView).onSurfaceCreated(null, null);

		assertEquals(50, GBAdManager.instance.GetBannerHeight());
		assertEquals("OnGameInitialize(" + game.mGLView.getWidth() + ", " + game.mGLView.getHeight() + ", "
				+ (50 + hdUtil.GetNavigationBarHeight(game)) + ", " + Intro.mFilePath + ", assets)", NativeLibrary.calls.get(1));
	}

	/**
	 * Builds a touchscreen event with one pointer per x, y pair. Pointer ids are 0, 3, 6 while the
	 * indexes are 0, 1, 2, so the reported numbers show whether the id or the index is used.
	 */
	private static MotionEvent touch(int action, int... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; ++i) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i * 3;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, count, pointers, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void touchesOfEveryPointerReachTheGameOnTheNextFrameInOrderOnce() throws Exception {
		GlassBreaker game = start();
		View view = game.mGLView;
		// Pointer index 1 placed in the action's index bits, so the POINTER_DOWN and POINTER_UP
		// below concern the second pointer, whose id is 3.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 6));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 7, 8));
		assertTrue(NativeLibrary.calls.isEmpty());

		GLSurfaceView.Renderer renderer = Phone.renderer(view);
		renderer.onDrawFrame(null);
		// Touches are only queued on the UI thread. The first frame sends every queued touch in
		// order, then OnGameUpdate; the second frame sends only OnGameUpdate, so each touch goes
		// out once.
		renderer.onDrawFrame(null);

		// The native id is the pointer id + 1 (0 gives 1, 3 gives 4). Mode 1 is down, 0 is move
		// and 2 is up, and a cancel is sent as up. MOVE reports every pointer, while POINTER_UP
		// reports only the pointer at the action's index.
		assertEquals(asList("OnGameTouchEvent(1, 1, 10, 20, assets)", "OnGameTouchEvent(4, 1, 30, 40, assets)",
				"OnGameTouchEvent(1, 0, 11, 21, assets)", "OnGameTouchEvent(4, 0, 31, 41, assets)",
				"OnGameTouchEvent(4, 2, 31, 41, assets)", "OnGameTouchEvent(1, 2, 11, 21, assets)",
				"OnGameTouchEvent(1, 1, 5, 6, assets)", "OnGameTouchEvent(1, 2, 7, 8, assets)",
				"OnGameUpdate(assets)", "OnGameUpdate(assets)"), NativeLibrary.calls);
	}

	@Test
	public void oneBackPressReachesTheGameOnceOnTheNextFrame() throws Exception {
		GlassBreaker game = start();
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

		GLSurfaceView.Renderer renderer = Phone.renderer(game.mGLView);
		renderer.onDrawFrame(null);
		// The first frame reads and clears m_bPushBackKey, sending OnGameBack ahead of its
		// OnGameUpdate. The second frame finds the flag cleared, so the down and up pair makes one
		// Back.
		renderer.onDrawFrame(null);

		assertEquals(asList("OnGameBack(assets)", "OnGameUpdate(assets)", "OnGameUpdate(assets)"), NativeLibrary.calls);
	}
}
