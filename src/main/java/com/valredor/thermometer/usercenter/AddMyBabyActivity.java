/*
 * Collects a new child's avatar, name, sex and birth date, and posts them through
 * HttpAPI.childrenAdd when the title's right button is pressed. initWidget proposes a default name
 * that differs from the names passed in the launching intent. The avatar travels from a bottom
 * dialog to the camera or an image picker, then through onActivityResult to a 320x320 crop, and
 * finally to getImageToView. getImageToView keeps the cropped JPEG as Base64 in headBase64Code for
 * the request. Name edits go to BabyModifyNickName under request 2011 and return through
 * onActivityResult.
 */
package com.valredor.thermometer.usercenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.BirthdayPickerDialog;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.MessageUtil;
import com.valredor.thermometer.widget.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * User Center - Add baby
 * add head, nickName, sex, birth.
 */

public class AddMyBabyActivity extends TitleAcivity {

	private Button addAvatarButton;
	private Button addNameButton;
	private Button addSexButton;
	private Button addBirthButton;

	private TextView addNameTextView;
	private TextView addSexTextView;
	private TextView addBirthTextView;

	private CircleImageView addAvatarCircleImageView;

	/**
	 * Both keys are read from the launching intent's extras. The size seeds the default name's
	 * number, and the list holds existing names to avoid.
	 */
	public static final String KEY_BABYLISTSIZE = "key_babylistsize";
	public static final String KEY_BABYLISTNAME = "key_babylistname";

	/*********** add head image **************/
	private Bitmap selectedPhoto;
	/**
	 * The camera writes its full-size photo to this name in the external storage root. The file is
	 * deleted after a successful upload.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";

	/**
	 * Each request code routes one kind of activity result in onActivityResult. 2011, used for the
	 * nickname screen, must stay distinct from these.
	 */
	private static final int IMAGE_REQUEST_CODE = 110;
	private static final int CAMERA_REQUEST_CODE = 111;
	private static final int RESULT_REQUEST_CODE = 112;
	private static final int GALLERY_KITKAT_INTENT_CALLED = 113;

	private Dialog selectHeadDialog;
	private Button change_cancel, change_by_take_photo, change_by_select_image;

	/*********** add sex / status**************/
	private String[] mItems;

	/*********** head file and Base64 code**************/
	private File headFile;
	/**
	 * Stays null until a crop has been applied, so a child added without choosing an avatar sends
	 * a null photo value.
	 */
	private String headBase64Code;

	@Override
	protected void setDefaultTitleValues() {
		mTitleTv.setText(R.string.user_center_add_new_baby);
		mRightBtnTv.setText(R.string.user_center_submit_nickname_btn_text);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.usercenter_add_baby);
	}

	@Override
	protected void initWidget() {
		addAvatarButton = (Button) findViewById(R.id.add_baby_avatar);
		addNameButton = (Button) findViewById(R.id.add_baby_nickname);
		addSexButton = (Button) findViewById(R.id.add_baby_sex);
		addBirthButton = (Button) findViewById(R.id.add_baby_birth);

		addNameTextView = (TextView) findViewById(R.id.add_nickname);
		addSexTextView = (TextView) findViewById(R.id.add_sex_baby);
		addBirthTextView = (TextView) findViewById(R.id.add_baby_birthday);

		addAvatarCircleImageView = (CircleImageView) findViewById(R.id.add_babys_avatar);

		if (getIntent() != null) {
			Intent intent = getIntent();
			if (intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();

				ArrayList<String> babyNameList = bundle
						.getStringArrayList(AddMyBabyActivity.KEY_BABYLISTNAME);

				// Bundle.getInt gives 0 when the size key is absent, so the default name then
				// starts at number 0.
				int size = bundle
						.getInt(AddMyBabyActivity.KEY_BABYLISTSIZE);

				// add baby nickname.
				String newName = this.getResources().getString(
						R.string.user_center_new_baby)
						+ String.valueOf(size);

				// modify android default new baby nickname and update
				for (int i = 0; i < babyNameList.size(); i++) {
					String babyName = babyNameList.get(i);
					if (babyName == null) {
						continue;
					}
					// Each pass rebuilds the name from the current size before incrementing it, so
					// the first collision rebuilds the same name and only the next pass moves on.
					// Example with size 2 and existing names P2 and P3 (P being the
					// user_center_new_baby string): the name starts as P2 and matches P2. It is
					// rebuilt as P2, then as P3, and the scan restarts. It then matches P3 and
					// becomes P4.
					while (newName.equalsIgnoreCase(babyName)) {
						newName = this.getResources().getString(
								R.string.user_center_new_baby)
								+ String.valueOf(size);
						size++;
						// a changed name is checked again against every name, earlier ones too
						i = -1;
					}
				}
				// The loop only ends after a full scan finds no equal name (case-insensitive), so
				// the name shown is unused among the names passed in.
				addNameTextView.setText(newName);
			}
		}
	}

	@Override
	protected void startInvoke() {
		/*********** add sex / status**************/
		mItems = getResources().getStringArray(R.array.mitemsex);

		addAvatarButton.setOnClickListener(this);
		addNameButton.setOnClickListener(this);
		addSexButton.setOnClickListener(this);
		addBirthButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_title_left_tv:
			finish();
			break;
		case R.id.activity_title_right_tv:
			addChild();
			break;

		case R.id.add_baby_avatar:
			addHead();
			break;

		case R.id.add_baby_nickname: {
			// click to add baby nick name
			Intent intent = new Intent(AddMyBabyActivity.this,
					BabyModifyNickName.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("baby",
					addNameTextView.getText().toString());
			intent.putExtras(mBundle);
			// The current name is passed under "baby", and the edited one comes back under
			// "result" via modifyNickName.
			startActivityForResult(intent, 2011);
		}
			break;
		case R.id.add_baby_sex: {
			// click to add baby sex status.
			selectStatus();
		}
			break;
		case R.id.add_baby_birth:
			// click to add baby birth.
			showBirthDialog();
			break;

		default:
			break;
		}

	}

	// title button
	private void addChild() {
		// click to add a new baby
		RequestParams params = new RequestParams();
		params.put("token",
				KzyApplication.getInstance().userInfo.getTokenId());
		params.put("mid",
				KzyApplication.getInstance().userInfo.getMid());
		// Holds the Base64 text from the last crop. Picking again replaces it.
		params.put("photo", headBase64Code);

		params.put("name", addNameTextView.getText().toString());

		// Sends whatever the birthday view shows. After the picker that is a yyyy-MM-dd string
		// from getStringDate.
		params.put("birth", addBirthTextView.getText());
		params.put("grade",
				Constants.decodeSex(addSexTextView.getText().toString(), this));

		// request to add a baby for this account
		showProgressDialog();
		HttpAPI.childrenAdd(params, new HttpAPI.ResponseListener() {

			@Override
			public void onResponse(int httpCode, String result) {
				// Dismissing before any branch means success, server error and HTTP error all
				// close the progress dialog.
				dismissProgressDialog();
				if (httpCode == 200) {// http success

					BaseBean baseBean = ParserJson.fromJson(result,
							BaseBean.class);
					if (baseBean.isSuccess()) {

						toastPrintShort(
								AddMyBabyActivity.this.getApplicationContext(),
								getString(R.string.user_center_add_success));
						
						// The camera's temporary photo is removed only after the server accepts
						// the child. headFile is cleared so a later upload doesn't delete it
						// again.
						if (headFile != null) {
							headFile.delete();
							headFile = null;
						}
						// Result code 1002 tells the caller a child was added.
						setResult(1002);
						finish();
					} else {
						// Code 105 means the name is already taken. Other failures go to msgError.
						if(baseBean.getCode() == 105 ){// baby name has been used
							toastPrintShort(
									AddMyBabyActivity.this,
									AddMyBabyActivity.this.getResources().getString(
											R.string.error_babyname_issame));
						} else {
							msgError(baseBean);
						}
					}
				} else {
					httpError(httpCode, result);// http error
				}
			}

		});
	}

	private void addHead() {
		// selected a head for baby
		selectHeadDialog = new Dialog(this, R.style.mydialogstyle);
		selectHeadDialog.getWindow().setGravity(Gravity.BOTTOM);
		selectHeadDialog.setContentView(R.layout.dialog_change_head);
		// Touching outside does not close the dialog. It closes on cancel, or after an OK activity
		// result in onActivityResult.
		selectHeadDialog.setCanceledOnTouchOutside(false);
		change_cancel = (Button) selectHeadDialog
				.findViewById(R.id.change_cancel);
		change_by_take_photo = (Button) selectHeadDialog
				.findViewById(R.id.change_by_take_photo);
		change_by_select_image = (Button) selectHeadDialog
				.findViewById(R.id.change_by_select_image);

		View.OnClickListener dialogListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.change_by_take_photo:
				{
					// EXTRA_OUTPUT and headFile are set only when storage is mounted. Otherwise
					// headFile keeps any earlier value, and the camera result is cropped only if
					// headFile is non-null.
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 判断存储卡是否可用，存储照片文件
					if (AddMyBabyActivity.hasSdcard()) {
						headFile = new File(Environment
								.getExternalStorageDirectory(),
								IMAGE_FILE_NAME);
						intentFromCapture.putExtra(
								MediaStore.EXTRA_OUTPUT, Uri.fromFile(headFile));
					}
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);					
				}
					break;
				case R.id.change_by_select_image: {
					
					// Below API 19 the picker returns a content URI that is cropped directly. From
					// 19 on, ACTION_OPEN_DOCUMENT returns a document URI, which gets its own
					// request code so onActivityResult can map it to a file path first.
					if (Build.VERSION.SDK_INT < 19) {
						Intent intentFromGallery = new Intent(
								Intent.ACTION_GET_CONTENT);
						intentFromGallery.setType("image/*"); // 设置文件类型
						startActivityForResult(intentFromGallery,
								IMAGE_REQUEST_CODE);
					}
					else {
						Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
						startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
					}
				}
					break;
				case R.id.change_cancel:
					selectHeadDialog.dismiss();
					break;
				}
			}
		};

		change_cancel.setOnClickListener(dialogListener);
		change_by_take_photo.setOnClickListener(dialogListener);
		change_by_select_image.setOnClickListener(dialogListener);

		selectHeadDialog.show();
	}
	
	// check sdcard
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	//cut picture
	private void startPhotoZoom(Uri uri) {
		// Cropping is fixed at a 1:1 aspect and a 320x320 output. "return-data" asks for the
		// cropped bitmap in the result's "data" extra, which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// set crop
		intent.putExtra("crop", "true");
		// aspectX aspectY is scale
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY is crop image length
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		// Without a "data" bitmap nothing changes, so the previous avatar and Base64 text stay in
		// place.
		if (extras != null && extras.getParcelable("data") != null) {
			selectedPhoto = extras.getParcelable("data");
			// encode head for posting to server
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 keeps the full 320x320 crop. Closing a ByteArrayOutputStream has no
			// effect on toByteArray, so the bytes remain readable after close.
			selectedPhoto.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			try {
				baos.flush();
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Base64.DEFAULT wraps the output with line breaks. The server receives the text in
			// that form.
			headBase64Code = Base64.encodeToString(baos.toByteArray(),
					Base64.DEFAULT);
			addAvatarCircleImageView.setImageBitmap(selectedPhoto);
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results reach the image branches. Cancelled camera, picker or crop screens leave
		// the current avatar untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE: {
				// camera result
				String sdStatus = Environment.getExternalStorageState();
				if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
					MessageUtil.showMessage(this,
							getString(R.string.user_center_unknow_sdcard_text));
					break;
				}
				if (AddMyBabyActivity.hasSdcard()) {
					if (headFile != null) {
						startPhotoZoom(Uri.fromFile(headFile));
					}
				}
			}
				break;
			case RESULT_REQUEST_CODE: {
				// after cut picture
				if (data != null) {
					getImageToView(data);
				}
			}
				break;
			case GALLERY_KITKAT_INTENT_CALLED: {
				// gallery result: resolve the document to a file path
				Uri uri = data.getData();
				File gallery_file = null;
				String id = DocumentsContract.getDocumentId(uri);
				String selection = MediaStore.Images.Media._ID + "=?";
				// Media document ids have the form "type:id". The part after the colon is the
				// MediaStore _ID, so "image:42" gives "42"; other providers' ids (downloads) have no colon.
				String[] selectionArgs = {id.substring(id.indexOf(':') + 1)};

				// The query runs only for ids containing a colon, and it fetches the DATA (file
				// path) column of the row whose _ID equals the part after the colon.
				Cursor cursor = id.indexOf(':') < 0 ? null : getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[]{MediaStore.Images.Media.DATA},
						selection, selectionArgs, null);

				// If no row matches, gallery_file stays null and the picked document itself is cropped.
				if (cursor != null && cursor.moveToFirst())
				{
					int columnIndex = 0;
					String filePath;
					columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					filePath = cursor.getString(columnIndex);
					gallery_file = new File(filePath);
				}

				// The cursor is closed after reading, whether or not a row was found.
				if (cursor != null) {
					cursor.close();
				}
				if (gallery_file != null) {
					Uri originalUri = Uri.fromFile(gallery_file);
					startPhotoZoom(originalUri);
				} else {
					startPhotoZoom(uri);
				}
			} break;
			}
			// Any OK result closes the avatar dialog if it is still open, including results
			// unrelated to the avatar.
			if (selectHeadDialog != null && selectHeadDialog.isShowing()) {
				selectHeadDialog.dismiss();
			}
		} else {
			// Request 2011 is read here, when the result code is not RESULT_OK. modifyNickName
			// returns early on null data or extras.
			if(requestCode == 2011){
					modifyNickName(data); 
		        }
		}
		
	}
	
	private void modifyNickName(Intent data) {
		if (data == null) {
			return;
		}
		Bundle extra = data.getExtras();
		if (extra == null) {
			return;
		}
		String userNewName = extra
				.getString("result");
		// The returned "result" string replaces the shown name, and addChild sends that name.
		addNameTextView.setText(userNewName);
	}


	/** add baby sex */
	private void selectStatus() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// which is the tapped row's index into mItems, the array that startInvoke loaded. The
		// label shown is later passed through Constants.decodeSex in addChild.
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addSexTextView.setText(mItems[which]);
			}
		});
		builder.create().show();
	}

	private void showBirthDialog() {
		// The picker opens at the current time.
		BirthdayPickerDialog dialog = new BirthdayPickerDialog(this,
				System.currentTimeMillis());
		dialog.setOnDateTimeSetListener(new BirthdayPickerDialog.OnDateTimeSetListener() {
			@Override
			public void OnDateTimeSet(AlertDialog dialog,
					long date) {
				addBirthTextView.setText(getStringDate(date));
			}
		});
		dialog.show();
	}

	/**
	 * Formats epoch milliseconds as year-month-day in the device's default time zone. For example,
	 * 0 gives 1970-01-01 in a UTC zone.
	 */
	private static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

}
