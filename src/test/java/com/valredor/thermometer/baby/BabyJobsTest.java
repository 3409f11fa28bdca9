/*
 * Walks through adding, editing, deleting and choosing a baby for a logged-in user with two
 * children. Each test checks the fake server's records, the Me tab's list and the name in the
 * Temperature tab's header. The photo steps reuse ProfileTest.pickFromDownloads and a media store
 * provider that also answers call. They then answer the gallery, camera and crop requests queued
 * on host.external in turn. meTab, checkBox, chooseSexAndBirthday and datePicker are the shared
 * steps.
 */
package com.valredor.thermometer.baby;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.valredor.thermometer.AppHost;
import com.valredor.thermometer.account.ProfileTest;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.usercenter.AddMyBabyActivity;
import com.valredor.thermometer.usercenter.ShowMyBabyActivity;
import com.valredor.thermometer.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import standin.Children;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BabyJobsTest {

	/** The phone's media store (as ProfileTest's), which also scans the file the camera is to write. */
	public static class MediaStoreProvider extends ProfileTest.MediaStoreProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call, whatever its method or argument, returns the same media URI under
			// EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
	}

	@Test
	public void addABabyWithNameSexBirthdayAndPhoto() throws Exception {
		// Two children, Lily then Tom, so the Me tab starts with two rows and later positions
		// refer to them in that order.
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Lily", "Tom");
		ListView list = meTab(host, 2);
		host.click(R.id.user_center_add_btn);
		host.current(AddMyBabyActivity.class);
		host.click(R.id.add_baby_nickname);
		host.type(R.id.change_baby_name_clearedittext, "Mia");
		host.click(R.id.activity_title_right_tv);
		assertEquals("Mia", host.text(R.id.add_nickname));
		// Sex item 1 and month 2, which DatePicker counts from 0, so the server later holds grade
		// "1" and birth 2024-03-07.
		chooseSexAndBirthday(host, R.id.add_baby_sex, 1, R.id.add_baby_birth, 2024, 2, 7);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ProfileTest.pickFromDownloads(host, R.id.add_baby_avatar);
		host.click(R.id.add_baby_avatar);
		host.dialog().findViewById(R.id.change_by_take_photo).performClick();
		host.idle();
		// The capture request is answered with no data and the following crop with a red bitmap,
		// which the list later shows.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.external.get(0).intent.getAction());
		host.answerExternal(Activity.RESULT_OK, null);
		Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		host.answerExternal(Activity.RESULT_OK, new Intent().putExtra("data", photo));
		host.click(R.id.activity_title_right_tv);
		host.waitFor("three babies listed", () -> host.current() instanceof MainActivity && list.getCount() == 3);
		// The new baby is the third of user 1's children on the server.
		Children.Child mia = host.server.children.of(1).get(2);
		assertEquals("Mia", mia.name);
		assertEquals("1", mia.grade);
		assertEquals("2024-03-07", mia.birth);
		ImageView shown = (ImageView) list.getChildAt(2).findViewById(R.id.user_center_listview_item_head_imv);
		// A low green channel at (20, 20) tells the red photo apart once it has loaded from its
		// URL.
		host.waitFor("the photo shown from its URL", () -> shown.getDrawable() instanceof BitmapDrawable
				&& Color.green(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(20, 20)) < 60);
	}

	@Test
	public void editTheShownBabyAndTheListAndHeaderShowIt() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Lily", "Tom");
		assertEquals("Lily", host.text(R.id.main_baby_name_tv));
		ListView list = meTab(host, 2);
		// Tapping the first row opens Lily on her own screen.
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.idle();
		host.current(ShowMyBabyActivity.class);
		assertEquals("Lily", host.text(R.id.baby_name));
		host.click(R.id.show_baby_nickname);
		host.type(R.id.change_baby_name_clearedittext, "Lilian");
		host.click(R.id.activity_title_right_tv);
		// Sex item 0 and date 2023, 11, 31 are stored as grade "0" and 2023-12-31, with the month
		// counted from 0.
		chooseSexAndBirthday(host, R.id.show_baby_sex, 0, R.id.show_baby_birth, 2023, 11, 31);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ProfileTest.pickFromDownloads(host, R.id.show_baby_avatar);
		host.click(R.id.show_baby_avatar);
		host.dialog().findViewById(R.id.change_by_select_image).performClick();
		host.idle();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, host.external.get(0).intent.getAction());
		host.answerExternal(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
		// The picked media document is looked up through the provider and cropped from its file
		// path.
		assertEquals("/sdcard/DCIM/picture7.jpg", host.external.get(0).intent.getData().getPath());
		host.answerExternal(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		host.click(R.id.activity_title_right_tv);
		host.waitFor("back on the tabs", () -> host.current() instanceof MainActivity);
		Children.Child lily = host.server.children.of(1).get(0);
		assertEquals("Lilian", lily.name);
		assertEquals("0", lily.grade);
		assertEquals("2023-12-31", lily.birth);
		// The shown baby's photo in the app's state follows the server's new photo.
		assertEquals(lily.photo, KzyApplication.getInstance().childrenInfoBean.getPhoto());
		host.waitFor("the new name listed", () -> "Lilian".equals(((ChildrenInfoBean) list.getItemAtPosition(0)).getName()));
		host.click(R.id.main_tab_temperature);
		assertEquals("Lilian", host.text(R.id.main_baby_name_tv));
	}

	@Test
	public void deleteABabyByLongPress() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Lily", "Tom");
		ListView list = meTab(host, 2);
		// The long-press listener is called directly for the second row, Tom, and its delete
		// choice is confirmed.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		host.dialog().findViewById(R.id.delete_child_delete_tv).performClick();
		host.waitFor("one baby listed", () -> list.getCount() == 1);
		assertEquals("Lily", ((ChildrenInfoBean) list.getItemAtPosition(0)).getName());
		assertEquals(1, host.server.children.of(1).size());
	}

	@Test
	public void chooseTheBabyShownFromTheTemperatureTabAndFromTheMeTab() throws Exception {
		AppHost host = AppHost.startLoggedIn("mum@example.com", "Lily", "Tom");
		// A measure for Tom gives the Care tab one record once Tom is the shown baby.
		host.server.measures.add(host.server.children.of(1).get(1).id, 1, "2024-03-07 08:00:00", "");
		host.click(R.id.main_tab_care);
		// The care list is taken while its tab is open and kept for the later wait.
		ExpandableListView care = ((PullToRefreshExpandableListView) host.view(R.id.care_baby_expandlistview)).getRefreshableView();
		host.click(R.id.main_tab_temperature);
		host.click(R.id.main_baby_info_layout);
		ListView babies = (ListView) host.view(R.id.baby_listview);
		host.waitFor("two babies to pick from", () -> babies.getCount() == 2);
		// Picks the second baby in the header's list, which returns to the tabs with Tom shown.
		babies.performItemClick(babies.getChildAt(1), 1, 1);
		host.waitFor("back on the tabs", () -> host.current() instanceof MainActivity);
		assertEquals("Tom", host.text(R.id.main_baby_name_tv));
		host.click(R.id.main_tab_care);
		host.waitFor("Tom's care record", () -> care.getExpandableListAdapter().getGroupCount() == 1);
		ListView list = meTab(host, 2);
		// The Me tab's checkbox marks the shown baby. Ticking Lily's switches the shown baby back,
		// and the change is kept in app state and under the stored babyname key.
		host.waitFor("Tom ticked", () -> checkBox(list, 1).isChecked() && !checkBox(list, 0).isChecked());
		checkBox(list, 0).performClick();
		host.idle();
		assertEquals("Lily", KzyApplication.getInstance().childrenInfoBean.getName());
		assertEquals("Lily", SpUtil.getSp(host.current(), "babyname"));
		host.click(R.id.main_tab_temperature);
		assertEquals("Lily", host.text(R.id.main_baby_name_tv));
	}

	/**
	 * Opens the Me tab and waits until its list holds the expected number of babies.
	 */
	static ListView meTab(AppHost host, int babies) throws Exception {
		host.click(R.id.main_tab_me);
		ListView list = (ListView) host.view(R.id.user_center_childs_listview);
		host.waitFor(babies + " babies listed", () -> list.getCount() == babies);
		return list;
	}

	/**
	 * Only rows currently laid out are children of the list, so the position means a visible row.
	 */
	static CheckBox checkBox(ListView list, int position) {
		return (CheckBox) list.getChildAt(position).findViewById(R.id.check_children);
	}

	/**
	 * The sex dialog's list is clicked by position. The birthday is set on the DatePicker found in
	 * the dialog's view tree and confirmed with the positive button.
	 */
	private static void chooseSexAndBirthday(AppHost host, int sexButton, int sex, int birthButton, int year, int month, int day) throws Exception {
		host.click(sexButton);
		((AlertDialog) host.dialog()).getListView().performItemClick(null, sex, sex);
		host.click(birthButton);
		AlertDialog birthday = (AlertDialog) host.dialog();
		datePicker(birthday.getWindow().getDecorView()).updateDate(year, month, day);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
	}

	/**
	 * Depth-first search that returns the first DatePicker in the tree, or null when there is
	 * none; a view that is not a group ends the loop at once.
	 */
	static DatePicker datePicker(View view) {
		if (view instanceof DatePicker) {
			return (DatePicker) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
