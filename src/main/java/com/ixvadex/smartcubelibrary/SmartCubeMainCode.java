package com.ixvadex.smartcubelibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.ixvadex.appwidget.AppWidgetHost;
import com.ixvadex.appwidget.MyAppWidgetHostView;
import com.ixvadex.widgetpreview.WidgetPreviewActivity;

import java.util.Arrays;
import java.util.Comparator;

/**
 * The rotating cube shared by the launcher screen's CubeSurfaceView and the wallpaper's engine.
 * While visible it turns by the rotation speed of the settings each frame and draws itself on the
 * holder's surface: a perspective cube whose nearer faces are drawn over the farther ones, each
 * face showing its widget's preview or else its colour from the chosen theme.
 */
public class SmartCubeMainCode {

	public static final String ACTION_CUBE_COMMAND = "com.ixvadex.smartcubelibrary.CUBE_COMMAND";
	public static final String EXTRA_COMMAND = "command";
	public static final String KEY_ROTATION_SPEED = "rotation_speed";
	public static final String KEY_THEME = "cube_theme";

	static final float START_ANGLE_X = 25;
	static final float START_ANGLE_Y = 35;
	static final long FRAME_DELAY_MILLIS = 40;
	private static final float CAMERA_DISTANCE = 5;
	private static final int BACKGROUND_COLOR = Color.BLACK;

	private static final float[][] VERTICES = { { -1, -1, -1 }, { 1, -1, -1 },
			{ 1, 1, -1 }, { -1, 1, -1 }, { -1, -1, 1 }, { 1, -1, 1 },
			{ 1, 1, 1 }, { -1, 1, 1 } };

	/**
	 * Faces 1 to 6 (front, right, back, left, top, bottom), each as its top-left, top-right,
	 * bottom-right and bottom-left corner seen from outside; y points down as on the screen.
	 */
	private static final int[][] FACES = { { 4, 5, 6, 7 }, { 5, 1, 2, 6 },
			{ 1, 0, 3, 2 }, { 0, 4, 7, 3 }, { 0, 1, 5, 4 }, { 7, 6, 2, 3 } };

	public final BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("resetCube".equals(intent.getStringExtra(EXTRA_COMMAND)))
				resetCube();
		}
	};

	float angleX = START_ANGLE_X;
	float angleY = START_ANGLE_Y;

	private final Context context;
	private final SurfaceHolder surfaceHolder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable drawRunner = new Runnable() {
		public void run() {
			drawFrame();
		}
	};
	private boolean visible;

	private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private final Path path = new Path();

	/** The theme's face colours, parsed again only when the theme changes. */
	private int colorsTheme = -1;
	private int[] colors;

	private AppWidgetHost appWidgetHost;
	private final int[] faceWidgetIds = new int[FACES.length];
	final Bitmap[] faceBitmaps = new Bitmap[FACES.length];

	/** Registers myBroadcastReceiver on the given context, which unregisters it when done. */
	public SmartCubeMainCode(Context context, SurfaceHolder surfaceHolder) {
		this.context = context;
		this.surfaceHolder = surfaceHolder;
		edgePaint.setStyle(Paint.Style.STROKE);
		edgePaint.setStrokeWidth(3);
		edgePaint.setColor(Color.WHITE);

		IntentFilter filter = new IntentFilter(ACTION_CUBE_COMMAND);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			context.registerReceiver(myBroadcastReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(myBroadcastReceiver, filter);
	}

	/** Drawing runs only while visible. */
	public void onVisibilityChanged(boolean visible) {
		this.visible = visible;
		handler.removeCallbacks(drawRunner);
		if (visible)
			handler.post(drawRunner);
	}

	public void resetCube() {
		angleX = START_ANGLE_X;
		angleY = START_ANGLE_Y;
	}

	/** One frame: turns the cube and draws it where the surface gives a canvas. */
	void drawFrame() {
		float speed = Float.parseFloat(getSharedPreferences().getString(
				KEY_ROTATION_SPEED, "2"));
		angleY = (angleY + speed) % 360;
		angleX = (angleX + speed / 2) % 360;

		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas != null) {
			try {
				draw(canvas);
			} finally {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
		handler.removeCallbacks(drawRunner);
		if (visible)
			handler.postDelayed(drawRunner, FRAME_DELAY_MILLIS);
	}

	/** Draws the cube at its present rotation over the whole canvas. */
	public void draw(Canvas canvas) {
		canvas.drawColor(BACKGROUND_COLOR);
		float centerX = canvas.getWidth() / 2f;
		float centerY = canvas.getHeight() / 2f;
		float scale = Math.min(canvas.getWidth(), canvas.getHeight()) / 3.5f;

		double a = Math.toRadians(angleX);
		double b = Math.toRadians(angleY);
		final float[] depth = new float[VERTICES.length];
		float[][] screen = new float[VERTICES.length][];
		for (int i = 0; i < VERTICES.length; i++) {
			float[] v = VERTICES[i];
			float x = (float) (v[0] * Math.cos(b) + v[2] * Math.sin(b));
			float z = (float) (-v[0] * Math.sin(b) + v[2] * Math.cos(b));
			float y = (float) (v[1] * Math.cos(a) - z * Math.sin(a));
			depth[i] = (float) (v[1] * Math.sin(a) + z * Math.cos(a));
			float perspective = CAMERA_DISTANCE / (CAMERA_DISTANCE - depth[i]);
			screen[i] = new float[] { centerX + x * scale * perspective,
					centerY + y * scale * perspective };
		}

		// Painter's order: the farthest face first, so the faces turned towards the viewer are
		// drawn over the others.
		Integer[] order = { 0, 1, 2, 3, 4, 5 };
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer f1, Integer f2) {
				return Float.compare(faceDepth(depth, f1), faceDepth(depth, f2));
			}
		});

		SharedPreferences sharedPreferences = getSharedPreferences();
		int theme = sharedPreferences.getInt(KEY_THEME, 0);
		if (theme != colorsTheme) {
			colorsTheme = theme;
			colors = getThemeColors(context.getResources().getStringArray(
					R.array.themes)[theme]);
		}
		for (int face : order) {
			float[] corners = new float[8];
			for (int c = 0; c < 4; c++) {
				corners[2 * c] = screen[FACES[face][c]][0];
				corners[2 * c + 1] = screen[FACES[face][c]][1];
			}
			path.reset();
			path.moveTo(corners[0], corners[1]);
			for (int c = 1; c < 4; c++)
				path.lineTo(corners[2 * c], corners[2 * c + 1]);
			path.close();
			facePaint.setColor(colors[face]);
			canvas.drawPath(path, facePaint);

			Bitmap bitmap = getFaceBitmap(sharedPreferences, face);
			if (bitmap != null) {
				float w = bitmap.getWidth();
				float h = bitmap.getHeight();
				matrix.setPolyToPoly(new float[] { 0, 0, w, 0, w, h, 0, h }, 0,
						corners, 0, 4);
				canvas.drawBitmap(bitmap, matrix, bitmapPaint);
			}
			canvas.drawPath(path, edgePaint);
		}
	}

	private static float faceDepth(float[] depth, int face) {
		float sum = 0;
		for (int corner : FACES[face])
			sum += depth[corner];
		return sum;
	}

	/** The preview of the face's widget, made again only when the face gets another widget. */
	private Bitmap getFaceBitmap(SharedPreferences sharedPreferences, int face) {
		int appWidgetId = sharedPreferences.getInt("widget_face" + (face + 1), 0);
		if (appWidgetId != faceWidgetIds[face]) {
			faceWidgetIds[face] = appWidgetId;
			faceBitmaps[face] = null;
			if (appWidgetId != 0) {
				if (appWidgetHost == null)
					appWidgetHost = new AppWidgetHost(context,
							WidgetPreviewActivity.APPWIDGET_HOST_ID);
				MyAppWidgetHostView view = WidgetPreviewActivity
						.getAppWidgetHostView(context, appWidgetHost, appWidgetId);
				if (view != null)
					faceBitmaps[face] = WidgetPreviewActivity.getPreviewBitmap(
							context, view);
			}
		}
		return faceBitmaps[face];
	}

	/** A theme of R.array.themes is its name followed by its six face colours, comma separated. */
	public static int[] getThemeColors(String theme) {
		String[] parts = theme.split(",");
		int[] colors = new int[FACES.length];
		for (int i = 0; i < colors.length; i++)
			colors[i] = Color.parseColor(parts[i + 1].trim());
		return colors;
	}

	private SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(
				Constants.getSHARED_PREFS_NAME(context), Context.MODE_PRIVATE);
	}
}
