package com.cytara.glassbreaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Stand-in for the phone, the program's start (mvn test -Dtest=Phone). Under Robolectric it does
 * the phone's part and no more: it opens the launcher activity from the manifest's launch intent,
 * lets Intro work, follows the activity it starts, plays the GL thread's part for the renderer
 * (there is no EGL here), then pauses and closes the game. NativeLibrary prints what reaches the
 * native stand-in; a picture of each screen is saved under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	@Test
	public void run() throws Exception {
		ActivityController<Activity> intro = launch();
		save(intro.get(), "intro");

		ActivityController<GlassBreaker> game = follow(intro.get());
		System.out.println(intro.get().getClass().getSimpleName() + " unpacked " + Intro.PackingResourceFileName
				+ " into " + Intro.mResourcePath + ": " + Arrays.toString(new File(Intro.mResourcePath).list())
				+ " and opened " + game.get().getClass().getSimpleName());
		save(game.get(), "glassbreaker");

		View view = game.get().mGLView;
		GLSurfaceView.Renderer renderer = renderer(view);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		for (int i = 0; i < 3; ++i)
			renderer.onDrawFrame(null);

		game.pause().stop().destroy();
		System.out.println("native calls: " + NativeLibrary.calls.size());
	}

	/** Opens the activity that the manifest's launch intent names. */
	@SuppressWarnings("unchecked")
	public static ActivityController<Activity> launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<Activity> activity = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** Runs the main looper until the activity starts another, then opens that one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
		Intent next;
		long deadline = System.currentTimeMillis() + 10000;
		while ((next = shadowOf(from).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Class<T> activity = (Class<T>) Class.forName(next.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(activity, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The renderer that GLSurfaceView's GL thread would call. */
	public static GLSurfaceView.Renderer renderer(View view) throws Exception {
		Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (GLSurfaceView.Renderer) field.get(view);
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved target/" + name + ".png");
	}
}
