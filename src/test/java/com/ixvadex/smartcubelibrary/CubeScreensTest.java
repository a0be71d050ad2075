/*
 * Robolectric tests that use the theme grid, the saved-cube grid and the cube edit screen as a
 * user would, then check what these write to the shared settings and what the running cube draws
 * or how far it turns. CubeTest and SettingsTest supply the launched cube, the settings file,
 * rendering and unzipping. The saved-cube tests expect the cubes folder to hold no zips when they
 * start.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Themes, saved cubes and cube edit, and the cube that uses what they set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CubeScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static GridView grid(Activity activity) {
		return activity.findViewById(R.id.myGridGallery);
	}

	private static String label(GridView grid, int position) {
		// Builds a fresh tile with no view to reuse, so the label comes straight from the
		// adapter's getView without laying out the grid.
		return ((TextView) grid.getAdapter().getView(position, null, grid)
				.findViewById(R.id.grid_item_label)).getText().toString();
	}

	private static void pick(GridView grid, int position) {
		// Clicks by position without layout; the tile passed is freshly built, and the listeners
		// under test use only the position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void pickedThemeColoursTheCubesPlainFaces() {
		SmartCubeMainCode cube = CubeTest.launch().get().cubeSurfaceView.smartCubeMainCode;
		SettingsMain settings = Robolectric.buildActivity(SettingsMain.class).setup().get();
		Preference theme = settings.findPreference("key_preference_theme_screen");
		// Calls the theme preference's own click listener and takes the activity it starts, so the
		// grid opens with the intent SettingsMain really sends.
		theme.getOnPreferenceClickListener().onPreferenceClick(theme);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		GalleryGridPredefinedCubes themes = Robolectric
				.buildActivity(GalleryGridPredefinedCubes.class, intent).setup().get();

		GridView grid = grid(themes);
		assertEquals(app.getResources().getStringArray(R.array.themes).length,
				grid.getAdapter().getCount());
		assertEquals("Ocean", label(grid, 1));
		// Position 1 is the Ocean tile, so the pick must store theme index 1 and finish the
		// screen.
		pick(grid, 1);
		assertEquals(1, CubeTest.settings().getInt(SmartCubeMainCode.KEY_THEME, 0));
		assertTrue(themes.isFinishing());

		// The cube was launched before the pick, and it reads the theme on each draw, so this
		// drawing already uses the new index.
		android.graphics.Bitmap drawn = CubeTest.drawn(cube);
		assertTrue(CubeTest.faceColorPixels(drawn, 1) > 1000);
		assertEquals(0, CubeTest.faceColorPixels(drawn, 0));
	}

	@Test
	public void savedCubeGoesIntoANewZipWithTheCubesSettings() throws Exception {
		CubeTest.settings().edit().putInt("widget_face2", 7).putInt(SmartCubeMainCode.KEY_THEME, 3)
				.putString(SmartCubeMainCode.KEY_ROTATION_SPEED, "4").commit();
		SaveLoadCube saveLoadCube = new SaveLoadCube(app);
		File first = saveLoadCube.saveCube();
		// saveCube takes the lowest free number, so two saves give "Cube 1.zip" and then "Cube
		// 2.zip" rather than overwriting.
		File second = saveLoadCube.saveCube();

		assertEquals(new File(SaveLoadCube.getCubesFolder(), "Cube 1.zip"), first);
		assertEquals(new File(SaveLoadCube.getCubesFolder(), "Cube 2.zip"), second);
		// The working folder is deleted once zipped, so only the zip remains.
		assertFalse(new File(SaveLoadCube.getCubesFolder(), "Cube 1").exists());
		String saved = SettingsTest.unzip(first).get(SaveLoadCube.SETTINGS_ENTRY);
		// widget_face1=0 shows that unset face ids are saved as 0, and the speed is kept as its
		// string.
		for (String setting : new String[] { "widget_face2=7", "widget_face1=0",
				"cube_theme=3", "rotation_speed=4" })
			assertTrue(saved, saved.contains(setting));
	}

	@Test
	public void pickedSavedCubeIsLoadedIntoTheCube() throws Exception {
		// With no zips in the cubes folder, the grid has no tiles.
		assertEquals(0, grid(Robolectric.buildActivity(GalleryGrid.class).setup().get())
				.getAdapter().getCount());

		CubeTest.settings().edit().putInt(SmartCubeMainCode.KEY_THEME, 1).commit();
		new SaveLoadCube(app).saveCube();
		// The theme is changed to 4 after saving theme 1, so the load must change it back to 1.
		CubeTest.settings().edit().putInt(SmartCubeMainCode.KEY_THEME, 4).commit();
		SmartCubeMainCode cube = CubeTest.launch().get().cubeSurfaceView.smartCubeMainCode;

		GalleryGrid gallery = Robolectric.buildActivity(GalleryGrid.class).setup().get();
		GridView grid = grid(gallery);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("Cube 1", label(grid, 0));
		pick(grid, 0);
		assertEquals(1, CubeTest.settings().getInt(SmartCubeMainCode.KEY_THEME, 0));
		assertTrue(gallery.isFinishing());
		assertTrue(CubeTest.faceColorPixels(CubeTest.drawn(cube), 1) > 1000);
	}

	@Test
	public void zipWithoutCubeSettingsIsNotLoaded() throws Exception {
		// This zip holds only other.txt, so loadCube throws for the missing cube.properties, the
		// screen stays open and theme 2 is kept.
		File folder = new File(SaveLoadCube.getCubesFolder(), "Empty");
		folder.mkdirs();
		new File(folder, "other.txt").createNewFile();
		HelperFile.zipFileAtPath(folder.getPath(), folder.getPath() + ".zip");
		CubeTest.settings().edit().putInt(SmartCubeMainCode.KEY_THEME, 2).commit();

		GalleryGrid gallery = Robolectric.buildActivity(GalleryGrid.class).setup().get();
		pick(grid(gallery), 0);
		assertFalse(gallery.isFinishing());
		assertEquals(2, CubeTest.settings().getInt(SmartCubeMainCode.KEY_THEME, 0));
	}

	@Test
	public void cubeTurnsAtTheSpeedChosenInCubeEdit() {
		SmartCubeMainCode cube = CubeTest.launch().get().cubeSurfaceView.smartCubeMainCode;
		SettingsCubeEdit edit = Robolectric.buildActivity(SettingsCubeEdit.class).setup().get();
		ListPreference speed = (ListPreference) edit.findPreference(SmartCubeMainCode.KEY_ROTATION_SPEED);
		assertEquals("Fast", speed.getEntries()[3].toString());
		speed.setValue("4");

		// After a reset, one frame turns Y by the speed and X by half of it, e.g. 35 + 4 = 39 and
		// 25 + 2 = 27.
		cube.resetCube();
		cube.drawFrame();
		assertEquals(SmartCubeMainCode.START_ANGLE_Y + 4, cube.angleY, 0);
		assertEquals(SmartCubeMainCode.START_ANGLE_X + 2, cube.angleX, 0);
	}
}
