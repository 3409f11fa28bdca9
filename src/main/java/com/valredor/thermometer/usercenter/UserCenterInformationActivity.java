/*
 * Shows the signed-in user's account, nickname and avatar from KzyApplication's userInfo, and lets
 * the user replace the avatar, open the nickname and password screens, or log out. An avatar
 * change runs as a chain of activity results. The bottom dialog built in changeHead starts the
 * camera or a picker, onActivityResult passes the chosen image to startPhotoZoom for a square
 * crop, and the crop result reaches getImageToView, which Base64-encodes the bitmap and uploads
 * it. headFile carries the camera's output file across these callbacks and is deleted after a
 * successful upload. Logout clears the shared session state and returns RESULT_LOGOUT to the
 * caller.
 */
package com.valredor.thermometer.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.UserInfoBaseBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.movement.EaseUserInfoLoader;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.CacheUtil;
import com.valredor.thermometer.util.MessageUtil;
import com.valredor.thermometer.util.SpUtil;
import com.valredor.thermometer.widget.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class UserCenterInformationActivity extends TitleAcivity implements View.OnClickListener {

    /**
     * Request codes 110 to 113 tag the steps of the avatar flow in onActivityResult, so they must
     * stay distinct from each other and from the 10 and 11 used for the nickname and password
     * screens.
     */
    private static final int IMAGE_REQUEST_CODE = 110;

    private static final int CAMERA_REQUEST_CODE = 111;

    private static final int RESULT_REQUEST_CODE = 112;

    /**
     * Used instead of IMAGE_REQUEST_CODE on API 19 and above, where the picker returns a document
     * URI that onActivityResult first tries to resolve to a file path.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 113;

    /**
     * The camera output is written under this fixed name in the external storage root, so each new
     * capture overwrites the previous one.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    private TextView accountTextView;

    private TextView nickNameTextView;

    private Button avatarButton;

    private Button nickNameButton;

    private Button pwdButton;

    private Button logoutButton;

    private CircleImageView circleImageViewAvatar;

    private Bitmap selectedPhoto;

    /**
     * Holds the Base64 JPEG of the latest cropped photo; it is rebuilt on every crop result and
     * sent as the "head" parameter.
     */
    private String headBase64Code;

    /**
     * Set when a capture starts with a mounted card, read when the camera result arrives, and
     * deleted and cleared only after the server accepts the new avatar.
     */
    private File headFile;

    private DisplayImageOptions mDisplayImageOptions;

    private Button change_cancel;

    private Button change_by_take_photo;

    private Button change_by_select_image;

    private Dialog selectHeadDialog;

    /**
     * Returned through setResult after a successful logout so the calling screen can tell a logout
     * apart from an ordinary back press.
     */
    private static final int RESULT_LOGOUT = 1998;

    /**
     * When this is non-null, getImageToView only previews the crop in it and skips the upload.
     */
    private CircleImageView croppedPhotoView;

    private Boolean isLoadUserInfo;

    @Override
    protected void setContentView() {
        super.setContentView(R.layout.user_information);
    }

    @Override
    protected void initWidget() {
        circleImageViewAvatar = (CircleImageView) findViewById(R.id.useravatar);
        accountTextView = (TextView) findViewById(R.id.usercenter_account);
        nickNameTextView = (TextView) findViewById(R.id.usercenter_nickname);
        avatarButton = (Button) findViewById(R.id.modify_avatar);
        nickNameButton = (Button) findViewById(R.id.modify_nickname);
        pwdButton = (Button) findViewById(R.id.modify_pwd);
        logoutButton = (Button) findViewById(R.id.logout);
    }

    @Override
    protected void startInvoke() {
        // These options are kept for redisplaying the avatar after a successful upload in
        // getImageToView.
        mDisplayImageOptions = CacheUtil.initUserImageLoaderOptions();

        avatarButton.setOnClickListener(this);
        nickNameButton.setOnClickListener(this);
        pwdButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        setUserInfoDisplay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.modify_avatar:
            changeHead();
            break;

        case R.id.modify_nickname:
            Intent intent = new Intent(UserCenterInformationActivity.this, UserCenterModifyNickName.class);
            // onActivityResult refreshes the nickname label when the request code is 10 or the
            // result code is 1000, which is the code UserCenterModifyNickName sets on success.
            startActivityForResult(intent, 10);
            break;

        case R.id.modify_pwd:
            Intent mIntent = new Intent(UserCenterInformationActivity.this, UserCenterModifyPwd.class);
            startActivityForResult(mIntent, 11);
            break;

        case R.id.logout:
            logout();
            break;

        case R.id.activity_title_left_tv:
            finish();
            break;

        default:
            break;
        }
    }

    private void logout() {
        // Local state is cleared only in onSuccess. onError and onProgress do nothing, so a failed
        // logout leaves the user signed in on this screen with no message.
        KzyApplication.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                // The toast is posted through runOnUiThread so it runs on the main thread,
                // whichever thread invokes the callback.
                runOnUiThread(new Runnable() {
                    public void run() {
                        toastPrintShort(UserCenterInformationActivity.this, R.string.logout_toast);
                    }
                });
                // The cached user map, login flags, contacts, user info and both child beans are
                // reset so that no other screen can keep using the old session.
                EaseUserInfoLoader.getInstance(getApplicationContext()).mEaseMaps.clear();
                KzyApplication.getInstance().isEasemobLogin = false;
                KzyApplication.getInstance().isLogin = false;
                KzyApplication.getInstance().setContactList(null);
                KzyApplication.getInstance().userInfo = null;
                KzyApplication.getInstance().childrenInfoBean = null;
                KzyApplication.getInstance().BindchildrenInfoBean = null;
                // Removing the saved account and password keeps the next launch from signing in
                // again with the old credentials.
                SpUtil.removeSP(UserCenterInformationActivity.this, "account");
                SpUtil.removeSP(UserCenterInformationActivity.this, "password");
                setResult(RESULT_LOGOUT);
                finish();
            }

            @Override
            public void onProgress(int arg0, String arg1) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    private void setUserInfoDisplay() {
        // With no userInfo the labels and avatar keep whatever the layout defines.
        if (KzyApplication.getInstance().userInfo != null) {
            accountTextView.setText(KzyApplication.getInstance().userInfo.getAccount());
            nickNameTextView.setText(KzyApplication.getInstance().userInfo.getDisplayName());
            String headUrl;
            if (TextUtils.isEmpty(KzyApplication.getInstance().userInfo.getHead())) {
                headUrl = "drawable://" + R.drawable.me_default_avatar;
            } else {
                headUrl = KzyApplication.getInstance().userInfo.getHead();
            }
            // onLoadingStarted puts a placeholder in place while the image loads, and
            // onLoadingComplete swaps in the bitmap. On failure or cancel the placeholder stays.
            ImageLoader.getInstance().displayImage(headUrl, circleImageViewAvatar, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    ((ImageView) view).setImageResource(R.drawable.default_avatar);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    circleImageViewAvatar.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
    }

    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts, so a card that is mounted read-only makes this
        // return false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a 1:1 selection scaled to 320 by 320 pixels. With
        // return-data set, the bitmap comes back in the result's "data" extra, which
        // getImageToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        // Without a "data" bitmap in the extras nothing happens, so no upload and no preview.
        if (extras != null && extras.getParcelable("data") != null) {
            selectedPhoto = extras.getParcelable("data");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The bitmap is compressed at JPEG quality 100, so the 320 by 320 crop is sent at the
            // best quality the format allows.
            selectedPhoto.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Base64.DEFAULT inserts a line break every 76 output characters, and the server
            // receives the string in that form.
            headBase64Code = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            if (croppedPhotoView == null) {
                RequestParams params = new RequestParams();
                // The token and mid from userInfo identify the member, so userInfo must be
                // non-null when a crop result arrives.
                params.put("token", KzyApplication.getInstance().userInfo.getTokenId());
                params.put("mid", KzyApplication.getInstance().userInfo.getMid());
                params.put("head", headBase64Code);

                // The progress dialog shown here is dismissed first in onResponse, whatever the
                // outcome.
                showProgressDialog();
                HttpAPI.memberModifyPhoto(params, new HttpAPI.ResponseListener() {
                    @Override
                    public void onResponse(int httpCode, String result) {
                        dismissProgressDialog();
                        if (httpCode == 200) {
                            UserInfoBaseBean userInfoBaseBean = ParserJson.fromJson(result, UserInfoBaseBean.class);
                            if (userInfoBaseBean.isSuccess()) {
                                toastPrintShort(
                                        getApplicationContext(),
                                        getString(R.string.user_center_update_info_success_text));
                                // The server is expected to echo the updated member as the first
                                // element of data. Its head URL replaces the cached one so other
                                // screens show the new avatar.
                                UserInfoBean userInfoBean = userInfoBaseBean.getData().get(0);
                                KzyApplication.getInstance().userInfo.setHead(userInfoBean.getHead());
                                ImageLoader.getInstance().displayImage(userInfoBean.getHead(), circleImageViewAvatar,
                                        mDisplayImageOptions);
                                // The temporary camera file is deleted only after a confirmed
                                // upload. After a failed upload it remains, and headFile still
                                // points to it.
                                if (headFile != null) {
                                    headFile.delete();
                                    headFile = null;
                                }
                            } else {
                                msgError(userInfoBaseBean);
                            }
                        } else {
                            httpError(httpCode, result);
                        }
                    }
                });

            } else {
                croppedPhotoView.setImageBitmap(selectedPhoto);
            }
        }
    }

    /**
     * Returns the Base64 of the drawable's bitmap as a quality-100 JPEG, or an empty string for
     * null. Any non-null drawable must be a BitmapDrawable, because the cast throws otherwise.
     */
    private String Drawable2Base64(Drawable img) {
        String str = "";
        if (img != null) {
            BitmapDrawable bd = (BitmapDrawable) img;
            Bitmap bm = bd.getBitmap();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            try {
                baos.flush();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        return str;
    }

    private void changeHead() {
        // A new dialog is built on every avatar click, and selectHeadDialog always refers to the
        // latest one, which onActivityResult dismisses.
        selectHeadDialog = new Dialog(UserCenterInformationActivity.this, R.style.mydialogstyle); // 创建Dialog并设置样式主题
        Window win = selectHeadDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        selectHeadDialog.setContentView(R.layout.dialog_change_head);
        // Touching outside does not close the sheet, so it closes only through the cancel button
        // or after an OK result.
        selectHeadDialog.setCanceledOnTouchOutside(false);
        change_cancel = (Button) selectHeadDialog.findViewById(R.id.change_cancel);
        change_by_take_photo = (Button) selectHeadDialog.findViewById(R.id.change_by_take_photo);
        change_by_select_image = (Button) selectHeadDialog.findViewById(R.id.change_by_select_image);

        View.OnClickListener dialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentFromGallery;
                switch (v.getId()) {
                case R.id.change_cancel:
                    selectHeadDialog.dismiss();
                    break;
                case R.id.change_by_take_photo:
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 判断内存卡是否可用，可用的话
                    if (hasSdcard()) {
                        // The camera is told to write the full-size photo to this file through the
                        // "output" extra, which is the value of MediaStore.EXTRA_OUTPUT.
                        headFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                        intentFromCapture.putExtra("output", Uri.fromFile(headFile));
                    }
                    // The capture starts even without a mounted card. In that case no output file
                    // is given, and the camera branch of onActivityResult shows a message instead
                    // of cropping.
                    startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                    break;

                case R.id.change_by_select_image:
                    // 判断版本
                    if (Build.VERSION.SDK_INT < 19) {
                        intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                        intentFromGallery.setType("image/*");
                        startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/*");
                        startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
                    }
                    break;

                default:
                    break;

                }
            }
        };
        change_cancel.setOnClickListener(dialogListener);
        change_by_take_photo.setOnClickListener(dialogListener);
        change_by_select_image.setOnClickListener(dialogListener);

        selectHeadDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below runs only for RESULT_OK, so a cancelled camera, picker or crop leaves
        // the selection dialog open.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
            // 如果是直接从相册获取
            case IMAGE_REQUEST_CODE:
                // The picked content URI goes straight to the crop step without being resolved to
                // a file.
                startPhotoZoom(data.getData());
                break;
            // 如果是调用相机拍照时
            case CAMERA_REQUEST_CODE:
                if (hasSdcard()) {
                    if (headFile != null) {
                        // The crop reads the file the camera wrote to. If headFile was never set,
                        // the result is dropped silently.
                        startPhotoZoom(Uri.fromFile(headFile));
                    }
                } else {
                    MessageUtil.showMessage(this, getString(R.string.user_center_unknow_sdcard_text));
                }
                break;
            // 取得裁剪后的图片
            case RESULT_REQUEST_CODE:
                // A null data means the crop returned nothing, so there is nothing to upload.
                if (data != null) {
                    getImageToView(data);
                }
                break;
            // 从文档URI查出图片文件路径后进行裁剪
            case GALLERY_KITKAT_INTENT_CALLED:

                // As a worked example, a document id of "image:7" has its colon at index 5, so
                // substring(6) gives "7", and the query below selects the media row whose _ID is
                // 7.
                String wholeID = DocumentsContract.getDocumentId(data.getData());
                // 媒体库文档的 id 为 "image:42"；下载等其他文档的 id 没有冒号，直接裁剪所选文档
                String id = wholeID.substring(wholeID.indexOf(':') + 1);

                String[] column = { MediaStore.Images.Media.DATA };
                String sel = MediaStore.Images.Media._ID + "=?";

                // The MediaStore query runs only for ids that contain a colon. For the others,
                // indexOf returns -1, substring(0) keeps the whole id unused, and the cursor stays
                // null.
                Cursor cursor = wholeID.indexOf(':') < 0 ? null : getContentResolver()
                        .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { id }, null);

                int columnIndex = 0;
                File file = null;
                // Only the first matching row is read, and its DATA column gives the absolute file
                // path to crop.
                if (cursor != null && cursor.moveToFirst()) {
                    columnIndex = cursor.getColumnIndex(column[0]);
                    file = new File(cursor.getString(columnIndex));
                }
                if (cursor != null) {
                    cursor.close();
                }

                // When the lookup gives no file, the crop falls back to the document URI itself.
                if (file != null) {
                    startPhotoZoom(Uri.fromFile(file));
                } else {
                    startPhotoZoom(data.getData());
                }

                break;

            default:
                break;
            }
            // Once any OK result is handled, the selection sheet is closed so it does not stay
            // behind the next screen.
            if (selectHeadDialog != null && selectHeadDialog.isShowing()) {
                selectHeadDialog.dismiss();
            }

        }

        // This check sits outside the RESULT_OK block and uses OR. It refreshes the nickname label
        // from userInfo for any result of request 10, and for any request that ends with result
        // code 1000.
        if (requestCode == 10 || resultCode == 1000) {
            nickNameTextView.setText(KzyApplication.getInstance().userInfo.getDisplayName());
        }
    }

    @Override
    protected void closeSoftBoard(EditText vi) {
        // The window token of the given field identifies which input session to close.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(vi.getWindowToken(), 0); // 强制隐藏键盘
    }

    @Override
    protected void setDefaultTitleValues() {
        setTitleText(R.string.usercenter_title);
    }
}
