/*
 * Robolectric tests that start the launcher activity from the manifest's launcher intent, advance
 * the main looper in virtual time, and check the turning cube, the first-use crouton, where the
 * options menu leads, the pause and destroy handling, and the live wallpaper engine. The static
 * helpers launch, settings, idle, drawn and startWallpaper are also called from the other test
 * classes in this package. Cube state is read straight from SmartCubeMainCode fields such as
 * angleX and angleY. A frame is checked by drawing it into a bitmap and counting pixels in the
 * theme's face colours. Preferences written by one launch are seen by a later launch in the same
 * test, which the crouton test depends on.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvadex.smartcubelite.SmartCube;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** The launcher screen, its cube and the wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CubeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Crouton.cancelAllCroutons is static and clears croutons that are still queued, so one test's
	 * crouton cannot be placed into a later test's layout.
	 */
	@After
	public void clearCroutons() {
		Crouton.cancelAllCroutons();
	}

	/** The launcher activity as Android starts it, from the manifest's launcher intent. */
	static ActivityController<SmartCubeActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// getLaunchIntentForPackage gives null when the manifest names no launcher, so that case
		// fails here with an exception; otherwise the class name proves SmartCubeActivity is the
		// launcher.
		assertEquals(SmartCubeActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and visible, so the activity is on screen
		// when it is returned. The controller is returned, not the activity, so callers can pause,
		// stop or destroy it later.
		return Robolectric.buildActivity(SmartCubeActivity.class, intent).setup();
	}

	static SharedPreferences settings() {
		Application app = RuntimeEnvironment.getApplication();
		// This opens the same preferences file the app names through Constants, so tests read and
		// write the app's own settings.
		return app.getSharedPreferences(Constants.getSHARED_PREFS_NAME(app), Context.MODE_PRIVATE);
	}

	static void idle(int millis) {
		// The paused main looper runs only what falls due within this much virtual time. That is
		// how cube rotation and delayed load reports happen without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Bitmap drawn(SmartCubeMainCode cube) {
		Bitmap bitmap = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
		// The cube's drawing code renders one frame onto a plain bitmap canvas of fixed size,
		// whatever size its view has.
		cube.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** How many pixels have one of the theme's face colours. */
	static int faceColorPixels(Bitmap bitmap, int theme) {
		// The theme is picked by its index in R.array.themes, and getThemeColors turns that string
		// into colour ints. An index past the array's end throws.
		int[] colors = SmartCubeMainCode.getThemeColors(RuntimeEnvironment.getApplication()
				.getResources().getStringArray(R.array.themes)[theme]);
		int count = 0;
		// Only every fourth pixel in each direction is sampled. For 320 x 400 that is 80 * 100 =
		// 8000 samples, so a threshold of 1000 needs about one sample in eight to match. A colour
		// listed twice in the theme counts twice.
		for (int x = 0; x < bitmap.getWidth(); x += 4)
			for (int y = 0; y < bitmap.getHeight(); y += 4)
				for (int color : colors)
					if (bitmap.getPixel(x, y) == color)
						count++;
		return count;
	}

	static SmartCube.CubeEngine startWallpaper() {
		SmartCube service = Robolectric.setupService(SmartCube.class);
		SmartCube.CubeEngine engine = (SmartCube.CubeEngine) service.onCreateEngine();
		// The engine calls the system would make are made in this order: onCreate with its own
		// holder, then visible, which the wallpaper tests show starts the cube turning.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		return engine;
	}

	private static void selectMenuItem(SmartCubeActivity activity, int titleId) {
		// The menu is filled by the activity's own onCreateOptionsMenu, and items are matched by
		// title text, not by id. Every matching item is selected, and nothing is selected if no
		// title matches.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(activity.getString(titleId)))
				activity.onOptionsItemSelected(item);
		}
	}

	@Test
	public void startShowsTurningCubeInPortraitAndLoadsBanner() {
		// Clearing the log before the launch makes sure the banner log line found below comes from
		// this launch.
		ShadowLog.clear();
		SmartCubeActivity activity = launch().get();
		// One second of virtual time is past the 500 ms that AdView waits before it reports a load
		// to its listener.
		idle(1000);

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		LinearLayout cubeView = activity.findViewById(R.id.linearLayoutCubeView);
		assertSame(activity.cubeSurfaceView, cubeView.getChildAt(0));
		assertTrue(faceColorPixels(drawn(activity.cubeSurfaceView.smartCubeMainCode), 0) > 1000);
		// The log line starting with adView.getHeight()= is taken as proof that the banner's
		// loaded callback ran.
		assertTrue(ShadowLog.getLogsForTag(Constants.LOG_TAG).stream()
				.anyMatch(log -> log.msg.startsWith("adView.getHeight()=")));
	}

	@Test
	public void firstUseCroutonShowsOnce() {
		SmartCubeActivity first = launch().get();
		idle(100);
		LinearLayout croutonFrame = first.findViewById(R.id.linearLayoutForCrouton);
		// findText returns the first TextView text found depth-first, which here is the crouton's
		// message.
		assertEquals(first.getString(R.string.crouton_first_time_use_info),
				findText(croutonFrame).toString());
		// The first crouton is cancelled, so any child in the second activity's frame can only
		// come from the second launch.
		Crouton.cancelAllCroutons();

		// The second launch shares the preferences the first launch wrote, and that is what keeps
		// the crouton from showing again.
		SmartCubeActivity second = launch().get();
		idle(100);
		assertEquals(0, ((LinearLayout) second.findViewById(R.id.linearLayoutForCrouton))
				.getChildCount());
	}

	/**
	 * This searches depth-first and returns the first TextView's text. It returns null when the
	 * subtree has no TextView.
	 */
	private static CharSequence findText(android.view.View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText();
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				CharSequence text = findText(((android.view.ViewGroup) view).getChildAt(i));
				if (text != null)
					return text;
			}
		return null;
	}

	@Test
	public void menuSettingsOpensSettingsMain() {
		SmartCubeActivity activity = launch().get();
		selectMenuItem(activity, R.string.menu_settings);
		assertEquals(SettingsMain.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuSetWallpaperOpensPreviewOfTheWallpaperService() throws Exception {
		SmartCubeActivity activity = launch().get();
		selectMenuItem(activity, R.string.menu_set_wallpaper);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		ComponentName service = intent.getParcelableExtra(
				WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(SmartCube.class.getName(), service.getClassName());
		// getServiceInfo throws NameNotFoundException when the manifest does not declare that
		// service, which is why the test declares throws Exception.
		assertNotNull(app.getPackageManager().getServiceInfo(service, 0));
	}

	@Test
	public void pauseStopsAndResumeRestartsDrawingAndDestroyReleases() {
		ActivityController<SmartCubeActivity> controller = launch();
		SmartCubeMainCode cube = controller.get().cubeSurfaceView.smartCubeMainCode;
		idle(200);
		float turning = cube.angleY;
		idle(200);
		// A delta of 0 means any change in angle passes. Two readings 200 ms apart must differ.
		assertNotEquals(turning, cube.angleY, 0);

		controller.pause();
		float paused = cube.angleY;
		idle(500);
		// After pause, 500 ms of virtual time must leave the angle exactly where it was.
		assertEquals(paused, cube.angleY, 0);

		controller.resume();
		idle(200);
		assertNotEquals(paused, cube.angleY, 0);

		// After the full teardown chain, the adapter's database must be closed and the cube's
		// receiver must no longer be among the application's registered receivers.
		controller.pause().stop().destroy();
		assertFalse(controller.get().dbadapter.db.isOpen());
		for (var wrapper : shadowOf(app).getRegisteredReceivers())
			assertNotSame(cube.myBroadcastReceiver, wrapper.broadcastReceiver);
	}

	@Test
	public void wallpaperDrawsTheCubeWhileVisible() throws Exception {
		SmartCube.CubeEngine engine = startWallpaper();
		SmartCubeMainCode cube = engine.smartCubeMainCode;
		float start = cube.angleY;
		idle(200);
		assertNotEquals(start, cube.angleY, 0);
		assertTrue(faceColorPixels(drawn(cube), 0) > 1000);

		// Hiding the wallpaper has to stop rotation just as pausing the activity does.
		engine.onVisibilityChanged(false);
		float hidden = cube.angleY;
		idle(200);
		assertEquals(hidden, cube.angleY, 0);

		// Resolving the wallpaper service action with GET_META_DATA gives the resolve info whose
		// XML meta-data WallpaperInfo parses. Its constructor can throw parse and IO exceptions.
		Intent wallpaperIntent = new Intent("android.service.wallpaper.WallpaperService")
				.setPackage(app.getPackageName());
		WallpaperInfo info = new WallpaperInfo(app, app.getPackageManager()
				.resolveService(wallpaperIntent, PackageManager.GET_META_DATA));
		assertEquals(SettingsMain.class.getName(), info.getSettingsActivity());
	}

	@Test
	public void resetBroadcastTurnsWallpaperAndLauncherCubeBack() {
		SmartCubeActivity activity = launch().get();
		SmartCube.CubeEngine engine = startWallpaper();
		// After 300 ms both cubes have turned away from START_ANGLE_Y, so the reset below can be
		// seen.
		idle(300);
		SmartCubeMainCode[] cubes = { activity.cubeSurfaceView.smartCubeMainCode,
				engine.smartCubeMainCode };
		for (SmartCubeMainCode cube : cubes)
			assertNotEquals(SmartCubeMainCode.START_ANGLE_Y, cube.angleY, 0);

		// One broadcast must reset both the launcher cube and the wallpaper cube.
		SmartCubeHelper.sendBroadCastToLiveWallpaperService(activity, "resetCube");
		// idle runs what is queued now without moving the clock, so the broadcast is delivered but
		// the cubes get no time to turn again before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		for (SmartCubeMainCode cube : cubes) {
			assertEquals(SmartCubeMainCode.START_ANGLE_X, cube.angleX, 0);
			assertEquals(SmartCubeMainCode.START_ANGLE_Y, cube.angleY, 0);
		}
	}
}
