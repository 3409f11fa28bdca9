/*
 * Drives the account screens end to end on Robolectric through AppHost. One test picks an avatar
 * from the gallery, crops it and renames the user, then checks the fake server's account, the
 * app's user info and the Me tab. The other logs out and checks that the stored account, the login
 * flag and the tab contents fall back to the logged-out state. A content provider registered under
 * the media store's authority answers the app's path lookup for a picked gallery document.
 * pickFromDownloads is shared with the baby tests for the download-picker case.
 */
package com.valredor.thermometer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.care.CareFragment;
import com.valredor.thermometer.movement.MovmentLoginFragment;
import com.valredor.thermometer.usercenter.LoginFragment;
import com.valredor.thermometer.usercenter.UserCenterInformationActivity;
import com.valredor.thermometer.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Accounts;

/**
 * Native graphics mode is needed so bitmaps hold real pixels, since the avatar check reads a
 * pixel's colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	/** The system's media store, as the gallery's document points into it: one picture and its file path. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Columns come from the caller's projection and the row carries one value, so this
			// answers only one-column queries; any URI, selection or sort order gives the same
			// row.
			MatrixCursor cursor = new MatrixCursor(projection);
			// The file name is built from the first selection argument: for the document image%3A7
			// the app's lookup yields /sdcard/DCIM/picture7.jpg, which the crop request is then
			// checked against.
			cursor.addRow(new Object[] {"/sdcard/DCIM/picture" + args[0] + ".jpg"});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes are not supported: nothing is stored, and insert, delete and update report no
		 * row.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture picked from the downloads (a document id without a colon) is cropped as it is; a crop answer without a bitmap changes nothing. */
	public static void pickFromDownloads(AppHost host, int avatarButton) throws Exception {
		host.click(avatarButton);
		host.dialog().findViewById(R.id.change_by_select_image).performClick();
		// Idling lets the dialog's click start the picker, so its request is queued on
		// host.external before it is answered.
		host.idle();
		Uri download = Uri.parse("content://com.android.providers.downloads.documents/document/42");
		host.answerExternal(Activity.RESULT_OK, new Intent().setData(download));
		// A document from downloads reaches the crop request unchanged, with no path lookup
		// through the media store.
		assertEquals(download, host.external.get(0).intent.getData());
		// The crop answer carries only an output URI and no data bitmap, so the caller can check
		// afterwards that nothing was uploaded.
		host.answerExternal(Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, download));
	}

	@Test
	public void editAvatarAndNicknameThenTheMeTabShowsThem() throws Exception {
		// Registered before the app starts, so the app's media store query for a picked document
		// reaches MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Lily");
		Accounts.Account me = host.server.accounts.find("mum@example.com");
		host.click(R.id.main_tab_me);
		host.click(R.id.usercenter_information);
		pickFromDownloads(host, R.id.modify_avatar);
		// The download pick ended in a crop without a bitmap, so the server's avatar is still
		// empty.
		assertEquals("", me.head);
		host.click(R.id.modify_avatar);
		host.dialog().findViewById(R.id.change_by_select_image).performClick();
		host.idle();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, host.external.get(0).intent.getAction());
		// A media document with the encoded id image:7; the app turns it into a file path through
		// the provider before asking for a crop.
		host.answerExternal(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
		Intent crop = host.external.get(0).intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("/sdcard/DCIM/picture7.jpg", crop.getData().getPath());
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The red 320×320 bitmap is the crop result; the upload is asynchronous, so the test waits
		// until the server holds an avatar and then checks that the app's user info carries the
		// same value.
		host.answerExternal(Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		host.waitFor("the avatar on the server", () -> me.head.length() > 0);
		assertEquals(me.head, KzyApplication.getInstance().userInfo.getHead());

		host.click(R.id.modify_nickname);
		host.type(R.id.change_values_clearedittext, "Mummy");
		host.click(R.id.activity_title_right_tv);
		// Saving the nickname returns to the account screen, and both the server and that screen's
		// label must show it.
		host.waitFor("back on the account screen", () -> host.current() instanceof UserCenterInformationActivity);
		assertEquals("Mummy", me.nickName);
		assertEquals("Mummy", host.text(R.id.usercenter_nickname));

		host.click(R.id.activity_title_left_tv);
		// Back from the account screen lands on the main tabs, where the Me tab shows the new name
		// and, once loaded, the red avatar.
		host.current(MainActivity.class);
		assertEquals("Mummy", host.text(R.id.usercenter_username));
		ImageView avatar = (ImageView) host.view(R.id.usercenter_useravatar);
		host.waitFor("the avatar shown", () -> redBitmap(avatar.getDrawable()));
	}

	/**
	 * Checks the centre pixel of a bitmap drawable. Red above 200 with green and blue under 60
	 * counts as the red crop, which leaves room for scaling and blending. Any other drawable type
	 * gives false, so waitFor keeps polling.
	 */
	private static boolean redBitmap(Drawable drawable) {
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
	}

	@Test
	public void logoutClearsTheStateAndTheTabsShowTheLoginScreens() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Lily");
		host.click(R.id.main_tab_care);
		// Logged in, the Care tab holds its CareFragment; after logout it must hold the login
		// fragment instead.
		assertNotNull(AccountSteps.fragment(host, CareFragment.class));
		host.click(R.id.main_tab_me);
		host.click(R.id.usercenter_information);
		host.click(R.id.logout);
		host.waitFor("back on the tabs", () -> host.current() instanceof MainActivity);
		assertFalse(KzyApplication.getInstance().isLogin);
		// Logout empties the stored account key and shows the login/register entry in place of the
		// user block.
		assertEquals("", SpUtil.getSp(host.current(), "account"));
		assertEquals(View.VISIBLE, host.view(R.id.login_register).getVisibility());
		assertEquals(View.GONE, host.view(R.id.relativeLayout_center).getVisibility());
		host.click(R.id.main_tab_care);
		assertNotNull(AccountSteps.fragment(host, LoginFragment.class));
		host.click(R.id.main_tab_movement);
		assertNotNull(AccountSteps.fragment(host, MovmentLoginFragment.class));
	}
}
