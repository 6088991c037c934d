/*
 * Hosts the game's OpenGL ES 2.0 surface and connects touch input and the surface lifecycle to the
 * native game code in Natives. Touch events arrive on the UI thread in onTouchEvent and are queued
 * as TouchInfo records through the synchronized PushPopTouchInfo. Once per frame, the renderer
 * thread drains that queue in onDrawFrame and forwards each record before it checks the back key
 * and runs the frame update. onSurfaceCreated initializes the native game once per process,
 * guarded by the static m_bInitialized, and reloads GL objects on later creations.
 * onSurfaceChanged resumes the game with the new size, or restarts the app if the navigation bar
 * height has changed.
 */
package com.cytara.glassbreaker;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Insets;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.eltavan.libraryInterface.hdUtil;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//-----------------------------------------------------------------
// A view container where OpenGL ES graphics can be drawn on screen.
// This view can also be used to capture touch events, such as a user
// interacting with drawn objects.
//-----------------------------------------------------------------
class hdSurfaceView extends GLSurfaceView {

	private static String TAG = "GL2JNIView";

	// touch Mode
	public final int MEVENT_MOVE = 0;
	public final int MEVENT_DOWN = 1;
	public final int MEVENT_UP = 2;

	/**
	 * One queued touch sample: m_nTouchID is the pointer ID plus one, m_nTouchMode is one of the
	 * MEVENT values, and m_nX/m_nY are view coordinates truncated to int.
	 */
	class TouchInfo
	{
		public int m_nTouchID;
		public int m_nTouchMode;
		public int m_nX;
		public int m_nY;
		
		public TouchInfo(int nTouchID, int nTouchMode, int nX, int nY)
		{
			m_nTouchID = nTouchID;
			m_nTouchMode = nTouchMode;
			m_nX = nX;
			m_nY = nY;
		}
	}

	/**
	 * This flag is static, so it outlives this view. Once the native game has been initialized in
	 * the process, any later surface creation takes the reload path instead of initializing again,
	 * even for a new view.
	 */
	public static boolean m_bInitialized = false;

	/**
	 * -1 means no height has been recorded yet, and onSurfaceChanged skips its restart check while
	 * it holds that value.
	 */
	private static int m_nPrevNavigationBarHeight = -1;

	/**
	 * mArrTouch is the queue shared by the UI thread and the renderer thread, and it is read and
	 * written inside PushPopTouchInfo. mTempTouchList is the per-frame copy that onDrawFrame
	 * fills, so the native calls run without holding the lock.
	 */
	public ArrayList<TouchInfo> mArrTouch = new ArrayList<TouchInfo>();
	public ArrayList<TouchInfo> mTempTouchList = new ArrayList<TouchInfo>();

	public Context mContext;

	// Queues a touch when newTouch is given; otherwise moves all queued touches into arrFill.
	public synchronized void PushPopTouchInfo(TouchInfo newTouch, ArrayList<TouchInfo> arrFill)
	{
		if (newTouch != null)
		{
			mArrTouch.add(newTouch);
		}
		else
		{
			if (arrFill != null)
			{
				// The whole backlog is moved under the same lock the producer uses, so each queued
				// touch lands in exactly one drained batch.
				arrFill.clear();

				for (int i = 0; i < mArrTouch.size(); ++i)
					arrFill.add(mArrTouch.get(i));

				mArrTouch.clear();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// For DOWN and UP actions, the action index picks the pointer that changed. MOVE ignores
		// it and reports every pointer.
		int index = event.getActionIndex();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:

			for (int i = 0; i < event.getPointerCount(); ++i) {

				// A MOVE event carries all active pointers, so one MOVE record is queued per
				// pointer. Pointer IDs are shifted by one, so the first finger (ID 0) is reported
				// as 1.
				PushPopTouchInfo(new TouchInfo(event.getPointerId(i) + 1, MEVENT_MOVE, (int) event.getX(i), (int) event.getY(i)), null);
			}

			return true;


		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:

			PushPopTouchInfo(new TouchInfo(event.getPointerId(index) + 1, MEVENT_DOWN, (int) event.getX(index), (int) event.getY(index)), null);
			return true;


		// CANCEL is reported to the game as an up for the pointer at the action index, so a
		// cancelled gesture still releases that touch.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			TouchInfo touch = new TouchInfo(event.getPointerId(index) + 1, MEVENT_UP, (int) event.getX(index), (int) event.getY(index));
			PushPopTouchInfo(touch, null);
			Log.i("TouchEvent", "touchup");

			// Calling performClick on release keeps the standard click and accessibility path
			// working for a view that consumes its own touch events.
			performClick();

			return true;

		default:
			// All other actions are consumed too, so the view keeps receiving the rest of the
			// gesture.
			return true;		
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

    //--------------
    // Constructors
    //--------------
    public hdSurfaceView(Context context) {
        super(context);

        mContext = context;

        // The client version must be set before setRenderer. Preserving the context on pause means
        // that, when the device keeps it, resuming does not re-run onSurfaceCreated and no native
        // reload happens.
        setEGLContextClientVersion(2);      // Pick an OpenGL ES 2.0 context.
        setPreserveEGLContextOnPause(true);

        setRenderer(new Renderer());        // Set the custom renderer.
    }

    private class Renderer implements GLSurfaceView.Renderer {
        //-------------------------------------------------------------------
        // Called by the renderer while active. Draw and update objects here.
        //-------------------------------------------------------------------
        public void onDrawFrame(GL10 gl) {

			// Touches are dispatched before the back key and the update, so the game sees this
			// frame's input in the same OnGameUpdate.
			mTempTouchList.clear();

			PushPopTouchInfo(null, mTempTouchList);

			for (int i = 0; i < mTempTouchList.size(); ++i)
			{
				TouchInfo pTouch = mTempTouchList.get(i);

				if (pTouch != null)
				{
					Natives.OnGameTouchEvent(pTouch.m_nTouchID, pTouch.m_nTouchMode, pTouch.m_nX, pTouch.m_nY, GlassBreaker.instance.getApplicationContext().getAssets());
				}
			}

			// The flag is cleared after OnGameBack, so one set of the flag yields one native call.
			if (GlassBreaker.instance.m_bPushBackKey)
			{
				Natives.OnGameBack(GlassBreaker.instance.getApplicationContext().getAssets());
				GlassBreaker.instance.m_bPushBackKey = false;
			}

			Natives.OnGameUpdate(GlassBreaker.instance.getApplicationContext().getAssets());

        }

        //----------------------------------------------------------------------
        // Called whenever a new surface has been created. Restore OpenGL state.
        //----------------------------------------------------------------------
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            if (m_bInitialized == false) {
                // First creation: initialize the native library and the game.
                Natives.InitializeLibrary();

				AssetManager assetManager = GlassBreaker.instance.getApplicationContext().getAssets();

				// The bottom inset passed to the game is the ad banner height plus this navigation
				// bar height, e.g. 150 + 126 = 276. The height is stored so later surface changes
				// can detect that it changed.
				m_nPrevNavigationBarHeight = hdUtil.GetNavigationBarHeight(GlassBreaker.instance);

                Natives.OnGameInitialize(GetViewWidth(), GetViewHeight(), GBAdManager.instance.GetBannerHeight() + m_nPrevNavigationBarHeight, 
					GlassBreaker.instance.mFilePath, assetManager);

                m_bInitialized = true;
            }
            else
            {
                // Context recreated: reload textures and other OpenGL objects.
                Natives.OnReloadOpenglObjects(GlassBreaker.instance.getApplicationContext().getAssets());
            }
        }

        //----------------------------------------------------------------------
        // Called whenever the surface changes. Call gl/Viewport with new dimensions.
        //----------------------------------------------------------------------
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            // Before the game is initialized there is nothing to resume, so size changes are
            // ignored.
            if (m_bInitialized) {

				int nCurrentNavigationBarHeight = hdUtil.GetNavigationBarHeight(GlassBreaker.instance);

				Log.i("onSurfaceChanged", "Prev:" + m_nPrevNavigationBarHeight + " "  + "Curr:" +  nCurrentNavigationBarHeight);

				if (m_nPrevNavigationBarHeight != -1)
				{
					// A changed height (e.g. 126 before and 0 now) restarts the app instead of
					// resuming. The return skips both the stored-height update and OnGameResume.
					if (m_nPrevNavigationBarHeight != nCurrentNavigationBarHeight)
					{
						// 소프트네비게이션 적용된 상태에서 다시 재실행.
						Log.i("onSurfaceChanged", "Request Restart App");

						hdUtil.RestartApp(GlassBreaker.instance);
						return;
					}
				}

				m_nPrevNavigationBarHeight = nCurrentNavigationBarHeight;

				// Non-positive sizes fall back to GetViewWidth and GetViewHeight, which derive a
				// size from the window or the display.
				if (w > 0 && h > 0)
				{
					Log.i("onSurfaceChanged", "[With Params] width:" + w + ", height:" + h);

					Natives.OnGameResume(w, h, GBAdManager.instance.GetBannerHeight()+ m_nPrevNavigationBarHeight, GlassBreaker.instance.getApplicationContext().getAssets());
				}
				else
				{
					Log.i("onSurfaceChanged", "[Width Direct Calc] GetViewWidth:" + GetViewWidth() + ", GetViewHeight:" + GetViewHeight());

					Natives.OnGameResume(GetViewWidth(), GetViewHeight(), GBAdManager.instance.GetBannerHeight() + m_nPrevNavigationBarHeight, GlassBreaker.instance.getApplicationContext().getAssets());
				}


            }
        }

		/**
		 * Returns the view width if it has been laid out. Otherwise, on API 30+, it subtracts the
		 * left and right system-bar insets from the decor view width, e.g. 1080 - 0 - 126 = 954
		 * with the navigation bar on the right. On older APIs, or when root insets are null, it
		 * falls back to the full display width from DisplayMetrics.
		 */
		private int GetViewWidth()
		{
			int nViewWidth = getWidth();

			if (nViewWidth > 0)
				return nViewWidth;

			if (Build.VERSION.SDK_INT >= 30) {

				final View decorView = GlassBreaker.instance.getWindow().getDecorView();
				final WindowInsets rootWindowInsets = decorView.getRootWindowInsets();

				if (rootWindowInsets != null) {

					Insets systemBarInsets = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars()
							| WindowInsets.Type.statusBars());

					nViewWidth = decorView.getWidth() - systemBarInsets.left - systemBarInsets.right;

					return nViewWidth;
				}
			}

			//noinspection deprecation
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) GlassBreaker.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

			return dm.widthPixels;
		}

		/**
		 * Uses the same fallback order as GetViewWidth, but subtracts the bottom navigation-bar
		 * inset and the top status-bar inset from the decor view height, e.g. 2400 - 126 - 63 =
		 * 2211.
		 */
		private int GetViewHeight()
		{
			int nViewHeight = getHeight();

			if (nViewHeight > 0)
				return nViewHeight;

			if (Build.VERSION.SDK_INT >= 30) {

				final View decorView = GlassBreaker.instance.getWindow().getDecorView();
				final WindowInsets rootWindowInsets = decorView.getRootWindowInsets();

				if (rootWindowInsets != null) {
					Insets navigationBarInsets = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars());

					Insets statusBarInsets = rootWindowInsets.getInsets(WindowInsets.Type.statusBars());

					nViewHeight = decorView.getHeight() - navigationBarInsets.bottom - statusBarInsets.top;

					return nViewHeight;
				}
			}

			//noinspection deprecation
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) GlassBreaker.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);

			return dm.heightPixels;
		}
    }
}
