/*
 * Starts the whole program, then calls the static hdNativeInterface methods that the native game
 * calls. For sound, hdSoundPlayer's private fields are read by reflection to find each channel's
 * play id and MediaPlayer, whose Robolectric shadow reports state, volume and looping. Every
 * source is made 500 ms long; idling the main looper lets players reach their end, which shows up
 * as a recorded OnPlaySoundComplete. A play id of 0 means nothing was started or no id was given.
 */
package com.eltavan.libraryInterface;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import com.cytara.glassbreaker.GlassBreaker;
import com.cytara.glassbreaker.ImageInfo;
import com.cytara.glassbreaker.NativeLibrary;
import com.cytara.glassbreaker.Phone;
import com.cytara.glassbreaker.TextImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** What the native game calls, inside the started program: sound, text images and device helpers. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	private ActivityController<GlassBreaker> game;

	@Before
	public void startTheProgram() throws Exception {
		// The sound player is a singleton that outlives a test: let this program create its own.
		Field instance = hdSoundPlayer.class.getDeclaredField("m_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// MediaInfo(500, 0) makes each source last 500 ms with no preparation delay, so one second
		// of idling plays a non-looping sound to its end.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));

		game = Phone.follow(Phone.launch().get());
		NativeLibrary.calls.clear();
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the owner's own class, so the field must be declared
		// there, not inherited.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The MediaPlayer of the channel that plays nPlayID, or null when no channel does. */
	private static MediaPlayer player(int nPlayID) throws Exception {
		for (hdMediaPlayer channel : (hdMediaPlayer[]) field(hdSoundPlayer.GetInstance(), "m_hdMediaPlayer"))
			if (channel.m_nPlayID == nPlayID)
				return (MediaPlayer) field(channel, "m_player");
		// After a stop or an end, null shows that no channel keeps the id.
		return null;
	}

	private static float volume(int nPlayID) throws Exception {
		return shadowOf(player(nPlayID)).getLeftVolume();
	}

	private static State state(int nPlayID) throws Exception {
		return shadowOf(player(nPlayID)).getState();
	}

	private static void play(Duration duration) {
		// Advances the main looper's clock, which drives the shadow players to completion.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void musicPlaysItsOggAssetAtTheMusicVolumeAndItsEndIsReported() throws Exception {
		hdNativeInterface.SetBGMVolume(0.5f);
		// The arguments after the name pick the channel (1 music, 0 effect), looping and
		// uniqueness; the wav name plays its ogg asset.
		int music = hdNativeInterface.PlaySoundFromFilePath("sfx/hit.wav", 1, 0, 0);

		assertNotEquals(0, music);
		assertEquals(State.STARTED, state(music));
		// A volume set before the sound started is applied when it starts.
		assertEquals(0.5f, volume(music), 0);
		assertFalse(player(music).isLooping());

		// One second passes the 500 ms length, so the sound ends, its id is reported once and its
		// channel drops the player.
		play(Duration.ofSeconds(1));
		assertEquals(asList("OnPlaySoundComplete(" + music + ")"), NativeLibrary.calls);
		assertNull(player(music));

		// Music whose asset is missing starts nothing and leaves no player on a channel.
		assertEquals(0, hdNativeInterface.PlaySoundFromFilePath("sfx/none.wav", 1, 0, 0));
		// No channel holds id 0, so the failed start claimed none.
		assertNull(player(0));
	}

	@Test
	public void loadingTurnsTheNameIntoItsOggAsset() throws Exception {
		hdNativeInterface.LoadSoundFileFromFilePath("sfx/hit.wav");
		hdNativeInterface.LoadSoundFileFromFilePath("sfx/none.wav");

		hdSoundPool pool = (hdSoundPool) field(hdSoundPlayer.GetInstance(), "m_hdSoundPool");
		// Loaded sounds are keyed by the ogg name, not by the name asked for.
		assertTrue(pool.IsLoadedResource("sfx/hit.ogg"));
		assertFalse(pool.IsLoadedResource("sfx/none.ogg"));
	}

	@Test
	public void theFlagsChooseChannelVolumeLoopAndUniqueness() throws Exception {
		hdNativeInterface.SetEFMVolume(0.25f);
		int effect = hdNativeInterface.PlaySoundFromFilePath("sfx/hit.wav", 0, 1, 0);
		assertEquals(0.25f, volume(effect), 0);
		// Channel argument 0 takes the effect volume; loop argument 1 makes the sound loop.
		assertTrue(player(effect).isLooping());

		// A sound that plays once goes to the SoundPool, which gives no id.
		assertEquals(0, hdNativeInterface.PlaySoundFromFilePath("sfx/hit.wav", 0, 0, 0));
		// A unique sound still playing is not started again; without the flag it is.
		assertEquals(0, hdNativeInterface.PlaySoundFromFilePath("sfx/hit.wav", 0, 1, 1));
		int music = hdNativeInterface.PlaySoundFromFilePath("sfx/hit.wav", 1, 1, 0);
		assertNotEquals(0, music);
		assertNotEquals(effect, music);
		assertTrue(player(music).isLooping());

		// Four 500 ms lengths pass, yet looping sounds never end, so nothing is reported and the
		// music is still started.
		play(Duration.ofSeconds(2));
		assertEquals(emptyList(), NativeLibrary.calls);
		assertEquals(State.STARTED, state(music));
	}

	@Test
	public void stopPauseAndResumeActOnTheirOwnPlayId() throws Exception {
		int music = hdNativeInterface.PlaySoundFromFilePath("sfx/hit.wav", 1, 1, 0);
		int effect = hdNativeInterface.PlaySoundFromFilePath("sfx/hit.wav", 0, 1, 0);

		// Pause, resume and stop act only on the channel with the given id; the effect keeps
		// playing until StopAllSound.
		hdNativeInterface.PauseSound(music);
		assertEquals(State.PAUSED, state(music));
		assertEquals(State.STARTED, state(effect));
		hdNativeInterface.ResumeSound(music);
		assertEquals(State.STARTED, state(music));

		hdNativeInterface.StopSound(music);
		assertNull(player(music));
		assertEquals(State.STARTED, state(effect));
		hdNativeInterface.StopAllSound();
		assertNull(player(effect));
	}

	@Test
	public void volumesAndSwitchesReachTheirOwnChannels() throws Exception {
		int music = hdNativeInterface.PlaySoundFromFilePath("sfx/hit.wav", 1, 1, 0);
		int effect = hdNativeInterface.PlaySoundFromFilePath("sfx/hit.wav", 0, 1, 0);
		hdNativeInterface.SetBGMVolume(0.5f);
		hdNativeInterface.SetEFMVolume(0.25f);
		assertEquals(0.5f, volume(music), 0);
		assertEquals(0.25f, volume(effect), 0);

		// Enabling while already on keeps 0.5. Disabling mutes only the music, and enabling again
		// restores the kept 0.5; disabling twice acts as once.
		hdNativeInterface.SetBGMEnable(1);
		assertEquals(0.5f, volume(music), 0);
		hdNativeInterface.SetBGMEnable(0);
		assertEquals(0f, volume(music), 0);
		assertEquals(0.25f, volume(effect), 0);
		hdNativeInterface.SetBGMEnable(1);
		assertEquals(0.5f, volume(music), 0);

		hdNativeInterface.SetEFMEnable(0);
		hdNativeInterface.SetEFMEnable(0);
		assertEquals(0f, volume(effect), 0);
		assertEquals(0.5f, volume(music), 0);
	}

	@Test
	public void pausingTheGamePausesEveryPlayingChannel() throws Exception {
		int music = hdNativeInterface.PlaySoundFromFilePath("sfx/hit.wav", 1, 0, 0);
		int effect = hdNativeInterface.PlaySoundFromFilePath("sfx/hit.wav", 0, 1, 0);

		// Pausing the activity runs GlassBreaker.onPause, which passes the pause to hdSoundPlayer,
		// so both channels pause.
		game.pause();
		assertEquals(State.PAUSED, state(music));
		assertEquals(State.PAUSED, state(effect));
		// The 500 ms music would end within this second if it kept playing; the absence of any
		// report shows it stayed paused.
		play(Duration.ofSeconds(1));
		assertEquals(emptyList(), NativeLibrary.calls);
	}

	@Test
	public void silentModeAndVolumeFollowTheRingerAndTheMusicStream() {
		AudioManager audio = (AudioManager) GlassBreaker.instance.getSystemService(Activity.AUDIO_SERVICE);
		hdSoundPlayer player = hdSoundPlayer.GetInstance();
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// Vibrate counts as silent even with the music stream at 3.
		assertTrue(player.IsSlientMode());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(player.IsSlientMode());
		// The ratio is the music stream's volume over its maximum, e.g. 3 / 15 = 0.2 when the
		// maximum is 15.
		assertEquals(3f / max, player.GetAudioManagerVolumeRatio(), 1e-6);

		// Up and down move the music stream one step each: 3 up to 4, then down twice to 2.
		player.SetMediaVolumeUp();
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		player.SetMediaVolumeDown();
		player.SetMediaVolumeDown();
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		// A music volume of 0 is silent even with a normal ringer.
		assertTrue(player.IsSlientMode());
	}

	private static boolean hasWhitePixel(ImageInfo image) {
		for (int pixel : image.imageBuffers)
			if (pixel == 0xFFFFFFFF)
				return true;
		return false;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textIsDrawnWhiteOnOneLineOrFittedToAWidth() {
		// With the last four arguments 0, size 20 gives an image 24 rows high, with one int per
		// pixel in its buffer.
		ImageInfo line = TextImage.createImage("Glass", 20, "", 0, 0, 0, 0);
		assertEquals(24, line.height);
		assertTrue(line.width > 4);
		assertEquals(line.width * line.height, line.imageBuffers.length);
		assertTrue(hasWhitePixel(line));
		// Descenders stay inside the image: the glyphs start on its first row.
		ImageInfo descent = TextImage.createImage("gy", 20, "", 1, 0, 200, 0);
		assertTrue(Arrays.stream(descent.imageBuffers, 0, descent.width).anyMatch(pixel -> pixel != 0));

		String text = "Breaking glass all day long";
		// At width 60, mode 2 stays within 64 columns, while mode 0 comes out more than half again
		// as tall as it; modes 3 and 4 also stay within 64.
		ImageInfo clip = TextImage.createImage(text, 20, "", 1, 2, 60, 0);
		ImageInfo wrap = TextImage.createImage(text, 20, "", 1, 0, 60, 0);
		assertTrue(clip.width <= 64);
		assertTrue(wrap.height > clip.height * 3 / 2);
		assertTrue(hasWhitePixel(clip) && hasWhitePixel(wrap));
		for (int mode : new int[] { 3, 4 })
			assertTrue(TextImage.createImage(text, 20, "", 1, mode, 60, 0).width <= 64);
		// Text that fits is kept whole on one line.
		assertEquals(line.width, TextImage.createImage("Glass", 20, "", 1, 0, 200, 0).width);
	}

	@Test
	public void storagePathsPreferMountedExternalStorage() {
		Activity activity = GlassBreaker.instance;
		// The expected paths end with a separator. With external storage not mounted, both helpers
		// give the internal files dir.
		String internal = activity.getFilesDir().getPath() + File.separator;
		assertEquals(internal, hdUtil.GetSystemStoragePath(activity));
		assertEquals(internal, hdUtil.GetExtractPath(activity));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once storage is mounted, the extract path moves to the external files dir.
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath() + File.separator, hdUtil.GetExtractPath(activity));
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void dpAndPixelsScaleByTheDensity() {
		// xxhdpi is a density of 3: 10 dp is 30 px, and 31 px is about 10.33 dp, given as 10.
		assertEquals(30, hdUtil.PixelFromDP(10, GlassBreaker.instance));
		assertEquals(10, hdUtil.DPFromPixel(31, GlassBreaker.instance));
	}

	@Test
	public void deleteDirectoryRemovesTheWholeTree() throws Exception {
		File root = new File(GlassBreaker.instance.getFilesDir(), "tree");
		assertTrue(new File(root, "a/b").mkdirs());
		assertTrue(new File(root, "a/b/c.txt").createNewFile());
		assertTrue(new File(root, "d.txt").createNewFile());

		hdUtil.DeleteDirectory(root.getPath());
		assertFalse(root.exists());
		// Deleting a tree that is already gone is expected not to throw.
		hdUtil.DeleteDirectory(root.getPath());
	}
}
