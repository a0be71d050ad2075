/*
 * Lists the saved cube zips from SaveLoadCube in a grid, labelled by file name without ".zip".
 * Tapping one loads its settings into the shared settings file and closes the screen, and a failed
 * load shows a toast and keeps the screen open.
 */
package com.ixvadex.smartcubelibrary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The saved cubes (the zips in smartcube/cubes) in a grid; picking one loads it into the cube.
 */
public class GalleryGrid extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallerygrid);

		// Kept final so the listener can map a tapped position back to its file; names follows the
		// same order, e.g. "Cube 1.zip" shows as "Cube 1".
		final File[] cubes = SaveLoadCube.listSavedCubes();
		String[] names = new String[cubes.length];
		for (int i = 0; i < cubes.length; i++)
			names[i] = cubes[i].getName().replaceFirst("\\.zip$", "");

		GridView gridView = (GridView) findViewById(R.id.myGridGallery);
		gridView.setAdapter(new ArrayAdapter<String>(this, R.layout.gallerygrid_tile,
				R.id.grid_item_label, names));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					new SaveLoadCube(GalleryGrid.this).loadCube(cubes[position]);
					// Reached only after a successful load; an IOException, such as a zip without
					// cube.properties, skips it.
					finish();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(GalleryGrid.this, R.string.toast_fetching_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
