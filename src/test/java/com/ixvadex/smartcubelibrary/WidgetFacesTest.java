/*
 * Robolectric tests for a widget placed on a cube face. They cover picking it through the system
 * picker and the configure step, saving its id in preferences, showing it in
 * WidgetPreviewActivity, deleting it, showing the placeholder when nothing is bound to the saved
 * id, and the cube drawing the widget as a face bitmap. Robolectric's AppWidgetManager shadow
 * plays the system's part in binding ids to providers. Each widget screen is opened through the
 * settings entry for a face, so its intent is the one the app builds. faceno is zero-based while
 * the preference keys are one-based, so faceno 1 saves widget_face2.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvadex.appwidget.AppWidgetHost;
import com.ixvadex.appwidget.MyAppWidgetHostView;
import com.ixvadex.widgetpreview.WidgetPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** A widget on a face of the cube. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetFacesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A provider whose widget is 250 x 110 px at least, bound to the id as the system does. */
	private AppWidgetProviderInfo bindWidget(int appWidgetId, ComponentName configure) {
		// addBoundWidget only records this info against the id, so the provider component needs no
		// real class behind it.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(app.getPackageName(), "WidgetProvider");
		// With cells of 80 px, preview cells of 60 px and 10 px gaps, 250 gives 250 / 80 = 3 whole
		// cells plus one span = 4, so 4 * 60 + 3 * 10 = 270. 110 gives 1 + 1 = 2, so 2 * 60 + 10 =
		// 130.
		info.minWidth = 250;
		info.minHeight = 110;
		info.configure = configure;
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(appWidgetId, info);
		return info;
	}

	/** The widget screen as a face's entry in the settings opens it. */
	private WidgetPreviewActivity openFace(int faceno) {
		Intent settings = new Intent(app, SettingsMain.class).putExtra("faceno", faceno);
		// The face screen's first preference carries the intent for the widget screen.
		Intent intent = Robolectric.buildActivity(SettingsMain.class, settings).setup().get()
				.getPreferenceScreen().getPreference(0).getIntent();
		return Robolectric.buildActivity(WidgetPreviewActivity.class, intent).setup().get();
	}

	private static FrameLayout frame(Activity activity) {
		return activity.findViewById(R.id.main_frame);
	}

	@Test
	public void pickedWidgetIsConfiguredSavedAndShownAtLauncherCellSize() {
		bindWidget(5, new ComponentName(app.getPackageName(), "ConfigureActivity"));
		WidgetPreviewActivity activity = openFace(1);
		ShadowActivity shadow = shadowOf(activity);
		// With nothing saved for the face, the screen opens the picker for a result and passes a
		// widget id with it.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		assertTrue(pick.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID));

		Intent picked = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
		shadow.receiveResult(pick, Activity.RESULT_OK, picked);
		// Because the provider names a configure activity, configure is started next, and no id is
		// saved until it returns OK.
		Intent configure = shadow.getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, configure.getAction());
		assertEquals(0, CubeTest.settings().getInt("widget_face2", 0));

		shadow.receiveResult(configure, Activity.RESULT_OK, picked);
		assertEquals(5, CubeTest.settings().getInt("widget_face2", 0));
		View widget = frame(activity).getChildAt(0);
		assertTrue(widget instanceof MyAppWidgetHostView);
		// 270 x 130 is the launcher cell size worked out from the minimums of 250 x 110.
		assertEquals(270, widget.getLayoutParams().width);
		assertEquals(130, widget.getLayoutParams().height);
	}

	@Test
	public void cancelledPickClosesTheScreenAndSavedWidgetIsShownWithoutPicker() {
		WidgetPreviewActivity cancelled = openFace(0);
		Intent pick = shadowOf(cancelled).getNextStartedActivityForResult().intent;
		shadowOf(cancelled).receiveResult(pick, Activity.RESULT_CANCELED,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3));
		// A cancelled pick closes the screen and saves nothing, even though the result carries an
		// id.
		assertTrue(cancelled.isFinishing());
		assertEquals(0, CubeTest.settings().getInt("widget_face1", 0));

		bindWidget(6, null);
		CubeTest.settings().edit().putInt("widget_face1", 6).commit();
		WidgetPreviewActivity saved = openFace(0);
		// A saved id that is bound skips the picker, and the saved widget is shown at once.
		assertNull(shadowOf(saved).getNextStartedActivityForResult());
		assertEquals(6, ((MyAppWidgetHostView) frame(saved).getChildAt(0)).getAppWidgetId());
	}

	@Test
	public void deleteButtonRemovesTheFacesWidget() {
		bindWidget(6, null);
		// faceno 2 reads widget_face3.
		CubeTest.settings().edit().putInt("widget_face3", 6).commit();
		WidgetPreviewActivity activity = openFace(2);
		View delete = activity.findViewById(R.id.buttonDeleteWidget);
		delete.performClick();
		// With a default of -1, reading 0 shows that delete writes 0 rather than removing the key.
		assertEquals(0, CubeTest.settings().getInt("widget_face3", -1));
		assertEquals(0, frame(activity).getChildCount());
		assertEquals(View.GONE, delete.getVisibility());
	}

	@Test
	public void savedWidgetWithoutProviderShowsThePlaceholder() {
		// Id 9 is saved, but nothing is bound to it.
		CubeTest.settings().edit().putInt("widget_face4", 9).commit();
		WidgetPreviewActivity activity = openFace(3);
		ImageView placeholder = (ImageView) frame(activity).getChildAt(0);
		assertEquals(R.drawable.ic_widget_preview,
				shadowOf(placeholder.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cubeDrawsTheFacesWidgetAsAThumbnailKeepingItsAspect() {
		bindWidget(7, null);
		CubeTest.settings().edit().putInt("widget_face1", 7).commit();
		SmartCubeMainCode cube = CubeTest.launch().get().cubeSurfaceView.smartCubeMainCode;
		// Drawing a frame is what fills faceBitmaps for faces that have a widget.
		CubeTest.drawn(cube);
		Bitmap face = cube.faceBitmaps[0];
		assertEquals(200, face.getWidth());
		// The thumbnail keeps the 270 x 130 cell aspect at a width of 200. Integer division gives
		// 26000 / 270 = 96.
		assertEquals(200 * 130 / 270, face.getHeight());
		// Face two has no widget saved, so its slot stays null.
		assertNull(cube.faceBitmaps[1]);

		MyAppWidgetHostView view = WidgetPreviewActivity.getAppWidgetHostView(app,
				new AppWidgetHost(app, WidgetPreviewActivity.APPWIDGET_HOST_ID), 7);
		view.setBackgroundColor(Color.RED);
		Bitmap thumbnail = WidgetPreviewActivity.getPreviewBitmap(app, view);
		// The point (100, 40) lies inside the 200 x 96 thumbnail, so the view's red background
		// must be what is drawn there.
		assertEquals(Color.RED, thumbnail.getPixel(100, 40));
		assertEquals(200, thumbnail.getWidth());
	}

	@Test
	public void launcherCellsAreOneSpanMoreThanWholeCellsThatFit() {
		// cells of 80 px (the smaller of 80 x 100), preview cells of 60 px with 10 px gaps
		assertArrayEquals(new int[] { 130, 200 },
				WidgetPreviewActivity.getLauncherCellDimensions(app, 150, 160));
		// When width or height is 0 or 79, no whole cell fits, so each dimension takes one span of
		// 60 px.
		assertArrayEquals(new int[] { 60, 60 },
				WidgetPreviewActivity.getLauncherCellDimensions(app, 0, 79));
	}
}
