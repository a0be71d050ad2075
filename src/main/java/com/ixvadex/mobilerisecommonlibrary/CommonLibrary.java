package com.ixvadex.mobilerisecommonlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.ixvadex.smartcubelibrary.R;

/**
 * The maker's common screens and actions: sharing, the store pages of the editions, feedback and
 * the shared dialogs.
 */
public class CommonLibrary {

	/** The editions' numbers: the plain edition, this Lite edition and Pro. */
	public static final int EDITION_PLAIN = 8;
	public static final int EDITION_LITE = 18;
	public static final int EDITION_PRO = 25;

	private static final String EDITION_PACKAGE_BASE = "com.ixvadex.smartcube";
	private static final String STORE_PAGE_URL = "https://play.google.com/store/apps/details?id=";

	/** Offers the app's store page to the share targets the user picks from. */
	public void share(Activity activity, View view) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
				+ " " + STORE_PAGE_URL + activity.getPackageName());
		activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.menu_share)));
	}

	/** The store page of the edition with the given number; an unknown number gives the plain one. */
	public String getMarketUrlPlayMarket(int edition) {
		switch (edition) {
		case EDITION_LITE:
			return STORE_PAGE_URL + EDITION_PACKAGE_BASE + "lite";
		case EDITION_PRO:
			return STORE_PAGE_URL + EDITION_PACKAGE_BASE + "pro";
		default:
			return STORE_PAGE_URL + EDITION_PACKAGE_BASE;
		}
	}

	public void showAndroidMarket(Activity activity, String marketUrl) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
	}

	public Dialog getDIALOG_KEY_WAIT(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.dialog_please_wait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}

	/** Asks to buy the given edition; its button opens that edition's store page. */
	public Dialog getDIALOG_BUYPRO(final Activity activity, final int edition) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_buypro_title)
				.setMessage(R.string.dialog_buypro_message)
				.setPositiveButton(R.string.buy_now,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showAndroidMarket(activity,
										getMarketUrlPlayMarket(edition));
							}
						}).setNegativeButton(R.string.cancel, null).create();
	}

	/** About: the app's name and version. */
	public Dialog getDIALOG_INFO(Activity activity) {
		String version;
		try {
			version = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_info_title)
				.setMessage(activity.getString(R.string.app_name) + " " + version
						+ "\n\n" + activity.getString(R.string.dialog_info_message))
				.setPositiveButton(R.string.ok, null).create();
	}

	/** Shows the other editions; picking one opens its store page. */
	public Dialog getDIALOG_OTHERAPP(final Activity activity) {
		final int[] editions = { EDITION_PLAIN, EDITION_PRO };
		Dialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.dialog_otherapp_message)
				.setItems(new CharSequence[] {
						activity.getString(R.string.dialog_otherapp_message1),
						activity.getString(R.string.dialog_otherapp_message2) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showAndroidMarket(activity,
										getMarketUrlPlayMarket(editions[which]));
							}
						}).setNegativeButton(R.string.cancel, null).create();
		dialog.show();
		return dialog;
	}

	/** Starts an e-mail whose subject names the app. */
	public void feedBackCommand(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.email_subject)
				+ " " + activity.getString(R.string.app_name));
		activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.title_send_mail)));
	}
}
