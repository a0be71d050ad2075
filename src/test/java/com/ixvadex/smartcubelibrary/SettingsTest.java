/*
 * Robolectric tests of the main and secondary settings screens: which preferences file they use,
 * where each entry or menu item leads, the entries left without handlers in the lite edition, the
 * zipping of loose cube folders on start, the interstitial shown every other time, and the zip
 * helpers. Screens are mostly reached as a user would reach them, from the launcher's menu, with
 * each started intent handed to Robolectric to build the next activity. Clicks call the
 * preference's click listener directly, so a null listener is how a test shows that an entry does
 * nothing. Dialogs are read back through ShadowDialog.getLatestDialog.
 */
package com.ixvadex.smartcubelibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The two settings screens, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** SettingsMain as the launcher screen's Settings menu item opens it. */
	private SettingsMain openSettingsMain() {
		SmartCubeActivity launcher = CubeTest.launch().get();
		// The menu item carries only the id 1. The intent the launcher's handler starts for it is
		// used to build SettingsMain, so any extras the launcher adds reach the screen.
		launcher.onOptionsItemSelected(new RoboMenuItem(1));
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsMain.class, intent).setup().get();
	}

	private static void click(PreferenceActivity activity, String key) {
		Preference preference = activity.findPreference(key);
		// This calls the listener directly instead of clicking the view, and it throws if the
		// preference has no listener. Use it only for keys that have one.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private static String nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static Intent chosen(Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real intent in EXTRA_INTENT, and the unwrapped intent is what the
		// callers check.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void mainSettingsUseTheSettingsFileAndOpenThemeAndOther() {
		SettingsMain settings = openSettingsMain();
		assertEquals(Constants.getSHARED_PREFS_NAME(app),
				settings.getPreferenceManager().getSharedPreferencesName());
		click(settings, "key_preference_theme_screen");
		assertEquals(GalleryGridPredefinedCubes.class.getName(), nextStarted(settings));
		click(settings, "key_preference_other");
		assertEquals(SettingsOther.class.getName(), nextStarted(settings));
	}

	@Test
	public void facenoOpensThatFacesScreenWhoseEntryOpensTheWidgetPreview() {
		// faceno is zero-based: 2 opens the screen keyed key_preference_select_face3, and its
		// widget entry passes 2 on unchanged.
		Intent intent = new Intent(app, SettingsMain.class).putExtra("faceno", 2);
		SettingsMain settings = Robolectric.buildActivity(SettingsMain.class, intent).setup().get();
		PreferenceScreen face = settings.getPreferenceScreen();
		assertEquals("key_preference_select_face3", face.getKey());
		Intent widget = face.getPreference(0).getIntent();
		assertEquals("com.ixvadex.widgetpreview.WidgetPreviewActivity",
				widget.getComponent().getClassName());
		assertEquals(2, widget.getIntExtra("faceno", -1));
	}

	@Test
	public void looseCubeFoldersAreZippedAndDeletedBehindTheWaitDialog() throws Exception {
		// A folder under smartcube/cubes with a nested file and no zip is the state SettingsMain
		// converts when it is created.
		File folder = new File(Environment.getExternalStorageDirectory(), "smartcube/cubes/Ocean");
		new File(folder, "sub").mkdirs();
		Files.writeString(new File(folder, "sub/b.txt").toPath(), "b");

		SettingsMain settings = Robolectric.buildActivity(SettingsMain.class).setup().get();
		Dialog wait = ShadowDialog.getLatestDialog();
		// The zipping runs behind a ProgressDialog that is shown while the work is in progress.
		assertTrue(wait instanceof ProgressDialog);
		File zip = new File(folder.getParentFile(), "Ocean.zip");
		// This polls up to 100 times at 20 ms, about two seconds of real time, and idles the main
		// looper each round so results posted back can run. It stops early once the folder is
		// gone.
		for (int i = 0; i < 100 && folder.exists(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last idle runs any main-thread task posted after the final check, such as dismissing
		// the dialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(folder.exists());
		// The zip sits beside the folder as folder name plus .zip. Its entry names are relative to
		// the folder, so the entry is sub/b.txt with no Ocean/ prefix.
		assertEquals(Map.of("sub/b.txt", "b"), unzip(zip));
		assertFalse(wait.isShowing());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void nestedFolderZipUnzipsToTheSameFiles() throws IOException {
		File folder = Files.createTempDirectory("cube").toFile();
		new File(folder, "a/b").mkdirs();
		Files.writeString(new File(folder, "top.txt").toPath(), "top");
		Files.writeString(new File(folder, "a/b/deep.txt").toPath(), "deep");
		File zip = new File(folder.getParentFile(), folder.getName() + ".zip");

		// zipFileAtPath reports success as true. Entries keep their paths below the zipped folder,
		// two levels deep here.
		assertTrue(HelperFile.zipFileAtPath(folder.getPath(), zip.getPath()));
		assertEquals(Map.of("top.txt", "top", "a/b/deep.txt", "deep"), unzip(zip));
		HelperFile.deleteFolderAndFiles(folder);
		assertFalse(folder.exists());
		// For a folder that no longer exists, listFoldersOnGivenFolder gives null, not an empty
		// list.
		assertNull(HelperFile.listFoldersOnGivenFolder(folder.getPath()));
		// A target in a directory that does not exist makes zipFileAtPath return false instead of
		// throwing.
		assertFalse(HelperFile.zipFileAtPath(folder.getPath(), "/no/such/dir/x.zip"));
	}

	/**
	 * Each entry is read until the end of that entry only. A directory entry would map to an empty
	 * string, so the exact map checks above also prove that only file entries were written.
	 * Content is decoded with the default charset.
	 */
	static Map<String, String> unzip(File zip) throws IOException {
		Map<String, String> files = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;)
				files.put(entry.getName(), new String(in.readAllBytes()));
		}
		return files;
	}

	@Test
	public void interstitialShowsOnEveryOtherOpeningWhileVisible() {
		// This screen is only created, never resumed, so after a second the flag is still false
		// and the screen has not finished: no interstitial is shown while the screen is not
		// visible.
		SettingsMain hidden = Robolectric.buildActivity(SettingsMain.class).create().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(CubeTest.settings().getBoolean("isInterstitialShowedLastTime", false));
		assertFalse(hidden.isFinishing());

		// Each setup is a new visible screen. The saved flag toggles each time, giving true,
		// false, true starting from the unset state.
		boolean[] expected = { true, false, true };
		for (boolean shown : expected) {
			Robolectric.buildActivity(SettingsMain.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(shown, CubeTest.settings().getBoolean("isInterstitialShowedLastTime", false));
		}
	}

	@Test
	public void shareMenuOfBothScreensStartsAShareChooser() {
		PreferenceActivity[] screens = { openSettingsMain(),
				Robolectric.buildActivity(SettingsOther.class).setup().get() };
		for (PreferenceActivity screen : screens) {
			// Item id 2 is the share item on both screens.
			screen.onOptionsItemSelected(new RoboMenuItem(2));
			Intent share = chosen(screen);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
		}
	}

	@Test
	public void liteLeavesCubeEditLoadSaveAndResetInert() {
		SettingsMain settings = openSettingsMain();
		assertTrue(Constants.isAppCubeTypeLite(settings));
		// In the lite edition these four entries have null click listeners, so tapping them does
		// nothing.
		for (String key : new String[] { "key_preference_cube_edit", "key_preference_my_cubes",
				"key_preference_save_cube", "key_preference_reset_cube" })
			assertNull(settings.findPreference(key).getOnPreferenceClickListener());
	}

	private SettingsOther openSettingsOther() {
		SettingsMain settings = openSettingsMain();
		click(settings, "key_preference_other");
		// SettingsOther is built from the intent SettingsMain started, so it gets the extras it
		// would get on a device.
		return Robolectric.buildActivity(SettingsOther.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	private static String viewedUrl(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void buyProButtonOpensBuyProDialogLeadingToProStorePage() {
		SettingsOther other = openSettingsOther();
		View buyPro = other.findViewById(R.id.ImageButtonBuyPro);
		assertEquals(View.VISIBLE, buyPro.getVisibility());
		buyPro.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(other.getString(R.string.dialog_buypro_title),
				shadowOf(dialog).getTitle().toString());
		// AlertDialog dispatches button clicks through a handler message, so the looper must be
		// idled before the resulting intent exists.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(viewedUrl(other).endsWith("?id=com.ixvadex.smartcubepro"));
	}

	@Test
	public void aboutShowsNameAndVersionAndHelpHasNoHandlerInLite() {
		SettingsOther other = openSettingsOther();
		click(other, "key_preference_select_about");
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		// The about message starts with the edition's name and version.
		assertTrue(shadowOf(about).getMessage().toString().startsWith("3D Cube Lite 1.0"));

		assertNull(other.findPreference("key_preference_select_help")
				.getOnPreferenceClickListener());
		// The help entry has no listener, so the dialog is opened directly by id 42. The test then
		// checks that it shows the help text.
		other.showDialog(42);
		// The help dialog uses a custom view, and its first child is the TextView holding the
		// message.
		ViewGroup help = (ViewGroup) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		assertEquals(other.getString(R.string.dialog_help_message),
				((TextView) help.getChildAt(0)).getText().toString());
	}

	@Test
	public void rateOpensThisEditionsStorePage() {
		SettingsOther other = openSettingsOther();
		click(other, "key_preference_select_rate");
		// The rate entry links to the store details page for this app's own package, built from
		// getPackageName.
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
				viewedUrl(other));
	}

	@Test
	public void otherAppsListsOtherEditionsAndFeedbackStartsAnEmail() {
		SettingsOther other = openSettingsOther();
		click(other, "key_preference_select_otherapplications");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Item 1 of the other-apps list opens the pro edition's store page.
		shadowOf(dialog).clickOnItem(1);
		assertTrue(viewedUrl(other).endsWith("?id=com.ixvadex.smartcubepro"));

		click(other, "key_preference_select_bugreport");
		Intent email = chosen(other);
		// The feedback email is wrapped in a chooser and uses a bare mailto: scheme with no
		// address. The subject names the edition.
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto:", email.getDataString());
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("3D Cube Lite"));
	}
}
