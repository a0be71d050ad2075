package com.ixvadex.smartcubelite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvadex.smartcubelibrary.CubeSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start: only the host's part, as Android would do it. Robolectric is the host here. It starts
 * the launcher activity the manifest names, saves the screen as target/start-screen.png and prints
 * its texts, then starts the SmartCube wallpaper as the system does and saves its engine's frame as
 * target/start-wallpaper.png. A SurfaceView's holder gives no canvas here, so where a surface would
 * be, the cube's own drawing code is handed a bitmap canvas of that size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(
				application.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View screen = activity.getWindow().getDecorView();
		Bitmap screenBitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screenBitmap);
		screen.draw(canvas);
		drawSurfaces(screen, canvas);
		save(screenBitmap, "target/start-screen.png");
		System.out.println("Screen " + activity.getClass().getSimpleName() + ", texts:");
		printTexts(screen);

		SmartCube service = Robolectric.setupService(SmartCube.class);
		SmartCube.CubeEngine engine = (SmartCube.CubeEngine) service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Bitmap wallpaper = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		engine.smartCubeMainCode.draw(new Canvas(wallpaper));
		save(wallpaper, "target/start-wallpaper.png");
		System.out.println("Saved target/start-screen.png and target/start-wallpaper.png");
	}

	private static void drawSurfaces(View view, Canvas canvas) {
		if (view instanceof CubeSurfaceView && view.getWidth() > 0 && view.getHeight() > 0) {
			int[] location = new int[2];
			view.getLocationInWindow(location);
			Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
					Bitmap.Config.ARGB_8888);
			((CubeSurfaceView) view).smartCubeMainCode.draw(new Canvas(frame));
			canvas.drawBitmap(frame, location[0], location[1], null);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				drawSurfaces(((ViewGroup) view).getChildAt(i), canvas);
		}
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown())
			System.out.println("  " + ((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}

	private static void save(Bitmap bitmap, String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
