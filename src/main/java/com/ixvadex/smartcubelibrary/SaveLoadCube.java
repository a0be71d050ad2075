package com.ixvadex.smartcubelibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Saves the cube's settings (its faces' widgets, theme and rotation speed) as a zip in
 * smartcube/cubes on the external storage, and loads such a zip back into the settings.
 */
public class SaveLoadCube {

	static final String SETTINGS_ENTRY = "cube.properties";

	private static final String[] INT_KEYS = { "widget_face1", "widget_face2",
			"widget_face3", "widget_face4", "widget_face5", "widget_face6",
			SmartCubeMainCode.KEY_THEME };

	private final Context context;

	public SaveLoadCube(Context context) {
		this.context = context;
	}

	public static File getCubesFolder() {
		return new File(Environment.getExternalStorageDirectory(), "smartcube/cubes");
	}

	/** The saved cubes, by name; none when the folder does not exist. */
	public static File[] listSavedCubes() {
		File[] cubes = getCubesFolder().listFiles((dir, name) -> name.endsWith(".zip"));
		if (cubes == null)
			return new File[0];
		Arrays.sort(cubes);
		return cubes;
	}

	/** Writes the settings into a new zip "Cube N.zip"; returns it, or null when it failed. */
	public File saveCube() {
		SharedPreferences sharedPreferences = getSharedPreferences();
		Properties properties = new Properties();
		for (String key : INT_KEYS)
			properties.setProperty(key, String.valueOf(sharedPreferences.getInt(key, 0)));
		properties.setProperty(SmartCubeMainCode.KEY_ROTATION_SPEED, sharedPreferences
				.getString(SmartCubeMainCode.KEY_ROTATION_SPEED, "2"));

		int number = 1;
		while (new File(getCubesFolder(), "Cube " + number + ".zip").exists())
			number++;
		File folder = new File(getCubesFolder(), "Cube " + number);
		folder.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(folder, SETTINGS_ENTRY))) {
			properties.store(out, null);
		} catch (IOException e) {
			e.printStackTrace();
			HelperFile.deleteFolderAndFiles(folder);
			return null;
		}
		File zip = new File(folder.getPath() + ".zip");
		boolean zipped = HelperFile.zipFileAtPath(folder.getPath(), zip.getPath());
		HelperFile.deleteFolderAndFiles(folder);
		return zipped ? zip : null;
	}

	/** Puts the settings saved in the cube's zip into the settings file. */
	public void loadCube(File cubeZip) throws IOException {
		Properties properties = new Properties();
		try (ZipFile zipFile = new ZipFile(cubeZip)) {
			ZipEntry entry = zipFile.getEntry(SETTINGS_ENTRY);
			if (entry == null)
				throw new FileNotFoundException(SETTINGS_ENTRY + " in " + cubeZip);
			try (InputStream in = zipFile.getInputStream(entry)) {
				properties.load(in);
			}
		}
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		for (String key : INT_KEYS)
			if (properties.containsKey(key))
				editor.putInt(key, Integer.parseInt(properties.getProperty(key)));
		String speed = properties.getProperty(SmartCubeMainCode.KEY_ROTATION_SPEED);
		if (speed != null)
			editor.putString(SmartCubeMainCode.KEY_ROTATION_SPEED, speed);
		editor.commit();
	}

	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(Constants.getSHARED_PREFS_NAME(context),
				Context.MODE_PRIVATE);
	}
}
