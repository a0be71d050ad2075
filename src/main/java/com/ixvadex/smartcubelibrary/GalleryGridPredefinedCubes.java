/*
 * Shows each theme string of R.array.themes as a tile with its name and a swatch of its six face
 * colours. Tapping a tile stores its position as the theme index in the shared settings file,
 * which the cube reads on its next frame, and closes the screen.
 */
package com.ixvadex.smartcubelibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The predefined cubes (R.array.themes) in a grid, each with its six face colours; picking one
 * makes it the cube's theme.
 */
public class GalleryGridPredefinedCubes extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallerygrid);

		final String[] themes = getResources().getStringArray(R.array.themes);
		GridView gridView = (GridView) findViewById(R.id.myGridGallery);
		gridView.setAdapter(new ArrayAdapter<String>(this, R.layout.gallerygrid_tile,
				R.id.grid_item_label, themes) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter fills the label with the whole theme string, so it is replaced
				// by the part before the first comma, e.g. "Ocean".
				View tile = super.getView(position, convertView, parent);
				((TextView) tile.findViewById(R.id.grid_item_label))
						.setText(themes[position].split(",")[0]);
				// The six colours fill a 3 by 2 pixel bitmap row by row, the first three on top,
				// and the ImageView scales it up.
				BitmapDrawable colors = new BitmapDrawable(getResources(),
						Bitmap.createBitmap(SmartCubeMainCode.getThemeColors(themes[position]),
								3, 2, Bitmap.Config.ARGB_8888));
				// Without filtering, the upscaled swatch keeps six sharp blocks instead of blended
				// colours.
				colors.setFilterBitmap(false);
				((ImageView) tile.findViewById(R.id.imageView)).setImageDrawable(colors);
				return tile;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is stored as the theme index, so it matches R.array.themes
				// only while that array keeps its order.
				getSharedPreferences(Constants.getSHARED_PREFS_NAME(GalleryGridPredefinedCubes.this),
						Context.MODE_PRIVATE).edit()
						.putInt(SmartCubeMainCode.KEY_THEME, position).commit();
				finish();
			}
		});
	}
}
