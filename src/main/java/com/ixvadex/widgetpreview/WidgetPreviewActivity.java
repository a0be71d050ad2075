/*
 * Lets the user pick an app widget for one cube face, runs the widget's configuration activity
 * when it has one, and previews it in a frame. faceId picks the preference key "widget_face" +
 * (faceId + 1), and a stored id of 0 means the face has no widget. A pick goes
 * startChooseActivity, then onActivityResult(REQUEST_WIDGET), setAppWidget, optionally
 * REQUEST_CONFIGURE, then finishSetAppWidget, which saves and shows the id. loadAppWidget redraws
 * a saved id and removeAppWidget deletes it and clears the key. Static helpers size a preview from
 * launcher cells and render a widget view to a thumbnail bitmap.
 */
package com.ixvadex.widgetpreview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvadex.appwidget.AppWidgetHost;
import com.ixvadex.appwidget.MyAppWidgetHostView;
import com.ixvadex.mobilerisecommonlibrary.Log;
import com.ixvadex.smartcubelibrary.Constants;
import com.ixvadex.smartcubelibrary.R;
import com.ixvadex.smartcubelibrary.SmartCubeHelper;

@SuppressLint("NewApi")
public class WidgetPreviewActivity extends Activity{

	/**
	 * Gates only the log written when a configuration activity cannot be found.
	 */
	private static final boolean DEBUG = true;
	private final static String LOG_TAG = "WidgetPreviewActivity";

	private static final int REQUEST_WIDGET = 0;
	private static final int REQUEST_CONFIGURE = 1;
	/**
	 * Host id passed to AppWidgetHost; widget ids allocated, listened to and deleted here all go
	 * through that host.
	 */
	public static final int APPWIDGET_HOST_ID = 2048;
	/**
	 * Id of the widget currently shown in the frame, 0 when none; ids it replaces are deleted from
	 * the host.
	 */
	public int mAppWidgetId = 0;
	private AppWidgetHost mAppWidgetHost = null;
	private FrameLayout mAppWidgetFrame = null;
	private MyAppWidgetHostView mAppWidgetView = null;
	/**
	 * The id startChooseActivity allocated, deleted again when the picker or the configuration
	 * returns no data.
	 */
	private int mAllocatedAppWidgetId = 0;
    private SharedPreferences sharedPreferences;
	private Button mSnapshotButton = null;
	private Button mEmailButton = null;
	/**
	 * Static, so it outlives this activity; onCreate reads the "faceno" extra with the current
	 * value as fallback, so an intent without the extra reuses the last face.
	 */
	public static int faceId = 0;
	public SmartCubeHelper smartCubeHelper = new SmartCubeHelper();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.sendtcactivity);

		mAppWidgetFrame = (FrameLayout) findViewById(R.id.main_frame);

		// Built on the application context; onStart and onStop start and stop its listening.
		mAppWidgetHost = new AppWidgetHost(this.getApplicationContext(),
				APPWIDGET_HOST_ID);

		// The face comes with the intent ("faceno", 0-based); its saved widget is shown, or the
		// picker opens when it has none.
		faceId = getIntent().getIntExtra("faceno", faceId);
		// Deletes whichever widget is saved for the current face, not only the one on screen.
		findViewById(R.id.buttonDeleteWidget).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				removeAppWidget(getSavedAppWidgetId());
			}
		});
		// A saved non-zero id is drawn at once; otherwise the widget picker opens immediately.
		if (getSavedAppWidgetId() != 0)
			loadAppWidget(getSavedAppWidgetId());
		else
			startChooseActivity();
	}

	private int getSavedAppWidgetId() {
		// For example faceId 0 reads "widget_face1", defaulting to 0 when the key is absent.
		return getSharedPreferences().getInt("widget_face" + (faceId + 1), 0);
	}

	@Override
	public void onStart() {
		super.onStart();

		// A failure to start listening is only printed and the activity carries on.
		try {
			mAppWidgetHost.startListening();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		mAppWidgetHost.stopListening();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Retains the provider info of the widget currently shown.
		AppWidgetManager widgetManager = AppWidgetManager
				.getInstance(getBaseContext());
		AppWidgetProviderInfo widgetInfo = widgetManager
				.getAppWidgetInfo(mAppWidgetId);

		return widgetInfo;
	}

	public void startChooseActivity() {

		// Remembered so onActivityResult can delete this id when the picker returns no intent.
		int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
		mAllocatedAppWidgetId = appWidgetId;

		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

		startActivityForResult(pickIntent, REQUEST_WIDGET);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The picked id comes from the result extras and stays 0 if they lack it; RESULT_OK goes
		// on to setAppWidget, any other result deletes the id and closes the activity.
		if (requestCode == REQUEST_WIDGET) {
			if (intent != null) {
				int widgetId = 0;
				if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
					widgetId = intent.getExtras().getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID);

				if (resultCode == RESULT_OK)
					setAppWidget(widgetId);
				else {
					mAppWidgetHost.deleteAppWidgetId(widgetId);
					finish();
				}
			} else {
				mAppWidgetHost.deleteAppWidgetId(mAllocatedAppWidgetId);
				finish();
			}
		} else if (requestCode == REQUEST_CONFIGURE) {
			// A cancelled configuration deletes the id, and clears the widget that setAppWidget
			// released, but keeps the activity open.
			if (intent != null) {
				// The id falls back to 0 when the extras hold no widget id.
				int widgetId = intent.getExtras().getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				if (resultCode == RESULT_OK)
					finishSetAppWidget(widgetId);
				else {
					mAppWidgetHost.deleteAppWidgetId(widgetId);
					removeAppWidget(mAppWidgetId);
				}
			} else {
				mAppWidgetHost.deleteAppWidgetId(mAllocatedAppWidgetId);
				removeAppWidget(mAppWidgetId);
			}
		}
	}

	private void setAppWidget(int widgetId) {
		// The widget shown so far is deleted from the host before the new one is bound.
		if (mAppWidgetId != 0)
			mAppWidgetHost.deleteAppWidgetId(mAppWidgetId);

		AppWidgetProviderInfo info = AppWidgetManager.getInstance(
				getBaseContext()).getAppWidgetInfo(widgetId);

		// Widgets declaring a configuration activity wait for its result under REQUEST_CONFIGURE;
		// the rest are saved and shown at once.
		if (info.configure != null) {
			Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			intent.setComponent(info.configure);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			if (intent != null) {
				try {
					startActivityForResult(intent, REQUEST_CONFIGURE);
				} catch (ActivityNotFoundException ex) {
					// When the configuration activity is missing, only a toast is shown: nothing
					// is saved and finishSetAppWidget is not reached.
					if (DEBUG)
						Log.d(LOG_TAG, "Configuration activity not found: "
								+ ex);
					Toast toast = Toast.makeText(getBaseContext(),
							R.string.configure_error, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		} else
			finishSetAppWidget(widgetId);
	}

    /**
     * Opened once and cached for the activity's life.
     */
    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences(Constants.getSHARED_PREFS_NAME(this),
                    MODE_PRIVATE);
        }
        return sharedPreferences;
    }
	
	public MyAppWidgetHostView finishSetAppWidget(int appWidgetId) {

		Log.d(LOG_TAG, "finishSetAppWidget   appWidgetId: " + appWidgetId);
		// The id is saved before the provider info is looked up, so it is stored even when no
		// preview can be built.
		smartCubeHelper.setCubeFaceWidget(this, getSharedPreferences(),
				"widget_face" + (faceId + 1), appWidgetId);

		mAppWidgetFrame.removeAllViews();
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getBaseContext());
		AppWidgetProviderInfo info = appWidgetManager
				.getAppWidgetInfo(appWidgetId);
		if (info != null) {

			// The preview size comes from the widget's minimum size in launcher cells.
			int[] dimensions = getLauncherCellDimensions(
	                WidgetPreviewActivity.this,
	                info.minWidth,
	                info.minHeight);

	        final int previewWidth = dimensions[0];
	        final int previewHeight = dimensions[1];
			

			MyAppWidgetHostView preview = getAppWidgetHostView(
					getBaseContext(), mAppWidgetHost, appWidgetId);

			
//			Changing FrameLayout height
			FrameLayout frameLayoutParent = (FrameLayout) mAppWidgetFrame.getParent();
			ViewGroup.LayoutParams layoutParameters = frameLayoutParent.getLayoutParams();
			
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
	                .getDefaultDisplay();			
			// Setting the parent frame's height to the screen width gives the preview a square
			// area in portrait.
			int widthDisplay = display.getWidth();
			layoutParameters.height = widthDisplay;
			
			// The old widget is deleted only when a different id replaces it.
			if (mAppWidgetId != appWidgetId){
				mAppWidgetHost.deleteAppWidgetId(mAppWidgetId);
			}
				
			// Added at the cell-based size, overriding the view's MATCH_PARENT params.
			mAppWidgetFrame.addView(preview,previewWidth, previewHeight);
			mAppWidgetId = appWidgetId;
			mAppWidgetView = preview;
		}

		return mAppWidgetView;
	}

	
	/**
	 * Deletes the id from the host, stores 0 for the face, empties the frame, hides the delete
	 * button and resets mAppWidgetId.
	 */
	public void removeAppWidget(int appWidgetId) {
		Log.d(LOG_TAG, "removeAppWidget   appWidgetId: " + appWidgetId);

		mAppWidgetHost.deleteAppWidgetId(appWidgetId);
		smartCubeHelper.setCubeFaceWidget(this, getSharedPreferences(),
				"widget_face" + (faceId + 1), 0);
		
		mAppWidgetFrame.removeAllViews();
		Button buttonDeleteWidget = (Button) findViewById(R.id.buttonDeleteWidget);
		buttonDeleteWidget.setVisibility(View.GONE);
		mAppWidgetId = 0;
		
	}
	
	public MyAppWidgetHostView loadAppWidget(int appWidgetId) {

		Log.d(LOG_TAG, "loadAppWidget   appWidgetId: " + appWidgetId);
		// Unlike finishSetAppWidget this saves nothing, checks the created view for null, and
		// shows a placeholder when the id has no provider info.
		mAppWidgetFrame.removeAllViews();
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(getBaseContext());
		AppWidgetProviderInfo info = appWidgetManager
				.getAppWidgetInfo(appWidgetId);
		if (info != null) {

			int[] dimensions = getLauncherCellDimensions(
	                WidgetPreviewActivity.this,
	                info.minWidth,
	                info.minHeight);

	        final int previewWidth = dimensions[0];
	        final int previewHeight = dimensions[1];
			
			MyAppWidgetHostView preview = getAppWidgetHostView(
					getBaseContext(), mAppWidgetHost, appWidgetId);
			
			
			if (preview != null) {
//				Changing FrameLayout height
				FrameLayout frameLayoutParent = (FrameLayout) mAppWidgetFrame.getParent();
				ViewGroup.LayoutParams layoutParameters = frameLayoutParent.getLayoutParams();
				
				Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
		                .getDefaultDisplay();			
				int widthDisplay = display.getWidth();
				layoutParameters.height = widthDisplay;
				
				if (mAppWidgetId != appWidgetId){
					mAppWidgetHost.deleteAppWidgetId(mAppWidgetId);
				}
					
				mAppWidgetFrame.addView(preview,previewWidth, previewHeight);
				mAppWidgetId = appWidgetId;
				mAppWidgetView = preview;
			}
		} else {
			// A full-size placeholder image stands in for a saved id whose provider info is gone.
			ImageView v = new ImageView(getBaseContext());
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(p);
			v.setImageResource(R.drawable.ic_widget_preview);
			mAppWidgetFrame.addView(v);
		}

		return mAppWidgetView;
	}

	/**
	 * Returns null when the id has no provider info; the cast relies on the host creating
	 * MyAppWidgetHostView instances.
	 */
	public static MyAppWidgetHostView getAppWidgetHostView(Context context,
			AppWidgetHost host, int appWidgetId) {
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		AppWidgetProviderInfo info = appWidgetManager
				.getAppWidgetInfo(appWidgetId);
		MyAppWidgetHostView preview = null;
		if (info != null) {
			preview = (MyAppWidgetHostView) host.createView(
					context, appWidgetId, info);
			
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			preview.setLayoutParams(p);
		}
        
		return preview;
	}

    /**
     * The cell size is the smaller of the workspace cell width and height, and each span is
     * minSize / size rounded down plus one. With size 80, a minWidth of 150 gives (150 + 80) / 80
     * = 2 spans and 160 gives 3. Each span then takes previewCellSize pixels plus a gap between
     * spans: 2 spans, cell 70 and gap 10 give 2 * 70 + 10 = 150.
     */
    public static int[] getLauncherCellDimensions(Context ctx, int minSpanX, int minSpanY) {
    	  Resources resources = ctx.getResources();

          int cellWidth = resources.getDimensionPixelSize(R.dimen.workspace_cell_width);
          int cellHeight = resources.getDimensionPixelSize(R.dimen.workspace_cell_height);
          int widthGap = resources.getDimensionPixelSize(R.dimen.workspace_width_gap);
          int heightGap = resources.getDimensionPixelSize(R.dimen.workspace_height_gap);
          int previewCellSize = resources.getDimensionPixelSize( R.dimen.preview_cell_size);

          int size = Math.min(cellWidth, cellHeight);

          int spanX = (minSpanX + size) / size;
          int spanY = (minSpanY + size) / size;

          int previewWidth = (spanX * previewCellSize) + ((spanX - 1) * widthGap);
          int previewHeight = (spanY * previewCellSize) + ((spanY - 1) * heightGap);

          return new int[] { previewWidth, previewHeight };

    }



    /**
     * Synchronized on the class, so one widget is rendered at a time. The size stays 200 by 200
     * when the widget has no provider info.
     */
    public static synchronized Bitmap getPreviewBitmap(Context context, MyAppWidgetHostView myPreview) {
		
		Log.d(Constants.LOG_TAG, "getPreviewBitmap");
		Bitmap bmp = null;
		int previewHeight = 200;
	    int previewWidth = 200;
	    AppWidgetProviderInfo info = AppWidgetManager.getInstance(context).getAppWidgetInfo(myPreview.getAppWidgetId());
		if (info != null) {
		    int[] dimensions = getLauncherCellDimensions(context, info.minWidth, info.minHeight);
		    previewWidth = dimensions[0];
		    previewHeight = dimensions[1];
			Log.d(Constants.LOG_TAG, "getPreviewBitmap widgetId=" + myPreview.getAppWidgetId() + " previewWidth=" + previewWidth + " previewHeight=" + previewHeight);
		}
		bmp = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

        Log.d(Constants.LOG_TAG, "getPreviewBitmap before setMeasureAllChildren" );
        // The view is measured and laid out at exactly the preview size, then drawn with a
        // software layer into the bitmap's canvas.
        myPreview.setMeasureAllChildren(true);
        myPreview.measure(View.MeasureSpec.makeMeasureSpec(previewWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(previewHeight, View.MeasureSpec.EXACTLY));
        myPreview.layout(0, 0, previewWidth, previewHeight);
        Log.d(Constants.LOG_TAG, "getPreviewBitmap before draw" );
        myPreview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        myPreview.draw(canvas);
        Log.d(Constants.LOG_TAG, "getPreviewBitmap after draw" );
		
        // The longer side becomes 200 and the other keeps the ratio: 300 by 150 gives 200 by 100,
        // and a square preview stays 200 by 200.
        int targetWidth = 200;
        int targetHeight = 200;

        // keep the aspect ratio within the 200x200 thumbnail
        if (previewWidth > previewHeight){
			float ratio = (float)previewHeight/(float)previewWidth;
			targetHeight = (int)(targetHeight*ratio);
		}
		else {
			float ratio = (float)previewWidth/(float)previewHeight;
			targetWidth= (int)(targetWidth*ratio);
		}
        

        Bitmap thumbImage = getScaledBitmap(bmp, targetWidth, targetHeight);
        Log.d(Constants.LOG_TAG, "After getScaledBitmap");
			
		return thumbImage;
    }

    /**
     * Scales both axes independently with a filtered matrix, so the caller chooses the aspect
     * ratio; any exception yields null.
     */
    public static Bitmap getScaledBitmap (Bitmap originalBitmap,int newWidth, int newHeight){
		Log.d(Constants.LOG_TAG, "getScaledBitmap newWidth=" + newWidth + " newHeight=" + newHeight);
		Bitmap tempBitmap = null;
		try {
			int width = originalBitmap.getWidth();
			int height = originalBitmap.getHeight();

			// calculate the scale
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;

			// create a matrix for the manipulation
			Matrix matrix = new Matrix();
			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);

			// recreate the new Bitmap
			tempBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
		} catch (Exception e) {
		}
		return tempBitmap;
    }
}
