/*
 * Shows one child's profile (name, sex, birth date and avatar) from the ChildrenInfoBean passed
 * under the "info" extra, lets the user edit each field on screen, and posts every field to the
 * server through HttpAPI.childrenModify when the click on activity_title_right_tv reaches onClick.
 * The text views are the working state: dialogs and activity results write into them, and
 * modifyChild reads them back when it builds the request. A new avatar goes from the camera or an
 * image picker, through a 1:1 crop at 320x320, into a JPEG Base64 string held in headBase64Code.
 * After a successful save, the app-wide child bean is replaced only when the server returns the
 * same id, and the activity finishes with result 1001.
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
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valredor.thermometer.activity.TitleAcivity;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.ChildrenInfoListBaseBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.BirthdayPickerDialog;
import com.valredor.thermometer.util.CacheUtil;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.MessageUtil;
import com.valredor.thermometer.widget.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class ShowMyBabyActivity extends TitleAcivity implements OnClickListener
{
    private TextView mNameTextView;
    private TextView mBirthTextView;
    private TextView mSexTextView;
    /**
     * Localised sex labels from R.array.mitemsex. selectStatus offers them, and the chosen label
     * is turned back into a code by Constants.decodeSex on submit.
     */
    private String[] mItems;
    
    /**
     * Stays null until the avatar button is pressed; getImageToView shows the cropped bitmap only
     * when it is set.
     */
    private CircleImageView croppedPhotoView;
    private CircleImageView avatarCircleImageView;
    private Button addAvatarButton, addNameButton, addSexButton, addBirthButton;

    /**
     * Rebuilt on each changeHead call. Only the cancel button closes it directly; onActivityResult
     * closes it after any RESULT_OK result.
     */
    private Dialog selectHeadDialog;
    private Button change_cancel, change_by_take_photo, change_by_select_image;

    /**
     * Camera result; the full-size photo is expected in headFile, which is then cropped.
     */
    private static final int CAMERA_REQUEST_CODE = 111;

    /**
     * Picker result before API 19 (ACTION_GET_CONTENT); the returned URI is cropped directly.
     */
    private static final int IMAGE_REQUEST_CODE = 110;

    /**
     * Picker result from API 19 on (ACTION_OPEN_DOCUMENT); the document id is resolved to a file
     * path when possible.
     */
    private static final int GALLERY_KITKAT_INTENT_CALLED = 113;

    /**
     * Crop result, whose extras carry the cropped bitmap under "data".
     */
    private static final int RESULT_REQUEST_CODE = 112;

    /**
     * Fixed name in the external storage root, so each capture overwrites the previous file.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";

    /**
     * Set only when a capture starts while external storage is mounted; deleted and cleared after
     * a successful save.
     */
    private File headFile;
    private Bitmap selectedPhoto;
    /**
     * Null until a crop returns a bitmap; sent as "photo" as is, so a save without a new avatar
     * passes null.
     */
    private String headBase64Code;
    
    private DisplayImageOptions mDisplayImageOptions;
    private ChildrenInfoBean mChildrenInfoBean;
    /**
     * Holds the launching intent's extras; the ChildrenInfoBean is read from it under "info".
     */
    private Bundle mBundle;

    /**
     * The right title button gets the submit text; its click id, activity_title_right_tv, triggers
     * modifyChild in onClick.
     */
    @Override
    protected void setDefaultTitleValues()
    {
        mTitleTv.setText(R.string.main_activity_my_baby);
        mRightBtnTv.setText(R.string.user_center_submit_nickname_btn_text);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.usercenter_show_baby);
    }

    @Override
    protected void initWidget()
    {
        mDisplayImageOptions = CacheUtil.initImageLoaderOptions();
        
        addAvatarButton = (Button) findViewById(R.id.show_baby_avatar);
        addNameButton = (Button) findViewById(R.id.show_baby_nickname);
        addSexButton = (Button) findViewById(R.id.show_baby_sex);
        addBirthButton = (Button) findViewById(R.id.show_baby_birth);

        mNameTextView = (TextView) findViewById(R.id.baby_name);
        mSexTextView = (TextView) findViewById(R.id.baby_sex);
        mBirthTextView = (TextView) findViewById(R.id.baby_birth);

        avatarCircleImageView = (CircleImageView) findViewById(R.id.baby_avatar);
    }

    /**
     * Precondition: the launching intent must carry a ChildrenInfoBean under "info".
     * mChildrenInfoBean is dereferenced below without a null check.
     */
    @Override
    protected void startInvoke()
    {
        mItems = getResources().getStringArray(R.array.mitemsex);
        
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            mBundle = getIntent().getExtras();
            mChildrenInfoBean = (ChildrenInfoBean) mBundle.get("info");
        }
        
        // grade holds the sex code; Constants.praserSex turns it into the label shown, and
        // decodeSex reverses this on submit. A null or blank grade leaves the layout's default
        // text.
        if(mChildrenInfoBean.getGrade() != null && !TextUtils.isEmpty(mChildrenInfoBean.getGrade().trim())){
            String grade = mChildrenInfoBean.getGrade();
            mSexTextView.setText(Constants.praserSex(grade, this));
        }
        mNameTextView.setText(mChildrenInfoBean.getName());
    
        // A null or empty photo leaves the layout's default image in avatarCircleImageView.
        if(mChildrenInfoBean.getPhoto() != null && !TextUtils.isEmpty(mChildrenInfoBean.getPhoto()))
            ImageLoader.getInstance().displayImage(mChildrenInfoBean.getPhoto().trim(), avatarCircleImageView);
            
        // The stored birth string is shown unchanged; dates picked later in showBirthDialog are
        // written as yyyy-MM-dd.
        if(mChildrenInfoBean.getBirth() != null && !TextUtils.isEmpty(mChildrenInfoBean.getBirth().trim())){
            String birth = mChildrenInfoBean.getBirth();
            mBirthTextView.setText(birth); 
        }
        
        addAvatarButton.setOnClickListener(this);
        addNameButton.setOnClickListener(this);
        addSexButton.setOnClickListener(this);
        addBirthButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.activity_title_left_tv:
                finish();
                break;
                
            case R.id.activity_title_right_tv:
                modifyChild();
                break;
	
            case R.id.show_baby_avatar:
            {
                // croppedPhotoView records which image view receives the cropped bitmap in getImageToView;
                // without it the new avatar is encoded but not shown.
                croppedPhotoView = avatarCircleImageView;
                changeHead();
                break;
            }

            // The current name goes under "baby". onActivityResult checks code 2012 only in its
            // branch for results other than RESULT_OK, so the new name is applied only when
            // BabyModifyNickName returns some other result code.
            case R.id.show_baby_nickname:
            {
                Intent intent = new Intent(this, BabyModifyNickName.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("baby", mChildrenInfoBean.getName());

                intent.putExtras(mBundle);
                startActivityForResult(intent, 2012);
                break;
            }
            
            case R.id.show_baby_sex:
                selectStatus();
                break;

            case R.id.show_baby_birth:
                showBirthDialog();
                break;

            default:
                break;
        }
    }
    
    /**
     * Sends every field on each save, not only the changed ones. Token and mid come from the
     * logged-in user, and the name, birth and sex values are read from the text views at call
     * time.
     */
    private void modifyChild()
    {
        RequestParams params = new RequestParams();
        params.put("token", KzyApplication.getInstance().userInfo.getTokenId());
        params.put("mid", KzyApplication.getInstance().userInfo.getMid());
        
        params.put("photo", headBase64Code);
        params.put("id", mChildrenInfoBean.getId());
        params.put("name", mNameTextView.getText().toString());
        params.put("birth", mBirthTextView.getText().toString());
        // Converts the displayed label back to the server's code, reversing praserSex.
        params.put("grade", Constants.decodeSex(mSexTextView.getText().toString(),this));
        
        // The callback dismisses this progress dialog before it checks any outcome, so every
        // response path clears it.
        showProgressDialog();
        HttpAPI.childrenModify(params, new HttpAPI.ResponseListener()
        {
            
            @Override
            public void onResponse(int httpCode, String result)
            {
                dismissProgressDialog();
                // A non-200 status goes to httpError. A 200 body is parsed as BaseBean, and code
                // 105 is checked before isSuccess and shown with the error_babyname_issame
                // message.
                if(httpCode==200){
                    BaseBean baseBean = ParserJson.fromJson(result, BaseBean.class);
                    if (baseBean.getCode() == 105)
                    {
                        toastPrintShort(ShowMyBabyActivity.this, getResources().getString(R.string.error_babyname_issame));
                    } 
                    else if (baseBean.isSuccess())
                    {
                        toastPrintShort(getApplicationContext(), getString(R.string.user_center_update_info_success_text));

                        // The same body is parsed again as a list. Its first element is the
                        // modified child; it replaces the app-wide selected child and is saved
                        // with saveBabyInfo only when the ids match. Editing any other child
                        // leaves the selection alone.
                        ChildrenInfoListBaseBean childrenInfoBean = ParserJson.fromJson(result, ChildrenInfoListBaseBean.class);
                        if ((KzyApplication.getInstance().childrenInfoBean != null) && (childrenInfoBean != null) && (childrenInfoBean.getData() != null))
                        {
                            String childId = KzyApplication.getInstance().childrenInfoBean.getId();
                            if (childrenInfoBean.getData().size() > 0 && childrenInfoBean.getData().get(0) != null)
                            {
                                String modifyChildId = childrenInfoBean.getData().get(0).getId();
                                if ((childId != null) && (modifyChildId != null))
                                {
                                    if (childId.equals(modifyChildId))
                                    {
                                        KzyApplication.getInstance().childrenInfoBean = childrenInfoBean.getData().get(0);
                                        KzyApplication.getInstance().saveBabyInfo();
                                    }
                                }
                            }
                        }

                        // The caller receives result code 1001. The temporary capture file is
                        // deleted after finish() is called, because the rest of the callback still
                        // runs.
                        setResult(1001);
                        finish();

                        if (headFile != null)
                        {
                            headFile.delete();
                            headFile = null;
                        }

                    } 
                    else
                    {
                        msgError(baseBean);
                    }
                }else{
                    httpError(httpCode, result);
                }
                
            }
        });
    }

    /**
     * Builds a bottom-anchored dialog with cancel, camera and gallery buttons. Touches outside it
     * are ignored. If the camera or picker returns without RESULT_OK, the dialog stays open.
     */
    private void changeHead()
    {
        selectHeadDialog = new Dialog(ShowMyBabyActivity.this, R.style.mydialogstyle);
        selectHeadDialog.getWindow().setGravity(Gravity.BOTTOM);
        selectHeadDialog.setContentView(R.layout.dialog_change_head);
        selectHeadDialog.setCanceledOnTouchOutside(false);

        change_cancel = (Button) selectHeadDialog.findViewById(R.id.change_cancel);
        change_by_take_photo = (Button) selectHeadDialog.findViewById(R.id.change_by_take_photo);
        change_by_select_image = (Button) selectHeadDialog.findViewById(R.id.change_by_select_image);

        /**
         * 这里是选择头像的dialog的监听事件
         */
        OnClickListener dialogListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                switch (v.getId())
                {
                    case R.id.change_cancel:
                    {
                        selectHeadDialog.dismiss();
                        break;
                    }
                    case R.id.change_by_take_photo:
                    {
                        // With storage mounted, the camera writes the full photo to headFile.
                        // Without it, no EXTRA_OUTPUT is set and headFile keeps its earlier value,
                        // so the CAMERA_REQUEST_CODE branch either shows a message or skips
                        // cropping.
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (hasSdcard())
                        {

                            headFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headFile));
                        }

                        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                        break;
                    }

                    case R.id.change_by_select_image:
                    {
                        // API levels below 19 use ACTION_GET_CONTENT. Newer ones use
                        // ACTION_OPEN_DOCUMENT, whose document URI is resolved in the
                        // GALLERY_KITKAT_INTENT_CALLED branch.
                        if (Build.VERSION.SDK_INT < 19)
                        {
                            Intent intentFromGallery = new Intent(Intent.ACTION_GET_CONTENT);
                            intentFromGallery.setType("image/*"); // 设置文件类型
                            startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                        }
                        else
                        {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(intent, GALLERY_KITKAT_INTENT_CALLED);
                        }

                        break;
                    }
                }

            }

        };

        change_cancel.setOnClickListener(dialogListener);
        change_by_take_photo.setOnClickListener(dialogListener);
        change_by_select_image.setOnClickListener(dialogListener);
        selectHeadDialog.show();

    }


    /**
     * Returns true only when the state is exactly MEDIA_MOUNTED; a read-only mount counts as
     * unavailable.
     */
    public static boolean hasSdcard()
    {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Asks an activity that handles com.android.camera.action.CROP for a square crop scaled to
     * 320x320. With return-data set, the bitmap comes back in the result extras under "data",
     * which getImageToView reads.
     */
    private void startPhotoZoom(Uri uri)
    {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     * 
     * @param data
     */

    private void getImageToView(Intent data)
    {
        // With no bitmap in the extras nothing changes, so the previous avatar and headBase64Code stay.
        Bundle extras = data.getExtras();
        if (extras != null && extras.getParcelable("data") != null)
        {
            selectedPhoto = (Bitmap) extras.getParcelable("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality. The bytes are taken from the stream after
            // the try block.
            selectedPhoto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            try
            {
                // Closing a ByteArrayOutputStream leaves its buffer readable, so toByteArray below
                // still returns the compressed bytes.
                stream.flush();
                stream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // The DEFAULT flag wraps the output into lines, so the string sent as "photo" contains
            // line breaks.
            headBase64Code = Base64.encodeToString(stream.toByteArray(), android.util.Base64.DEFAULT);

            if (croppedPhotoView != null)
            {
                croppedPhotoView.setImageBitmap(selectedPhoto);
            }    
        }
    }

    /**
     * Successful results run as a chain: camera or picker, then startPhotoZoom, then
     * RESULT_REQUEST_CODE, then getImageToView. Each step returns here with a different request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case IMAGE_REQUEST_CODE:

                    // The picked content URI is handed to the crop activity unchanged.
                    startPhotoZoom(data.getData());

                    break;
                case CAMERA_REQUEST_CODE:
                    // Storage is checked again on return. A null headFile means the capture
                    // started without storage, and nothing is cropped.
                    if (hasSdcard())
                    {
                        if (headFile != null)
                        {
                            startPhotoZoom(Uri.fromFile(headFile));
                        }
                    }
                    else
                    {
                        MessageUtil.showMessage(this, getString(R.string.user_center_unknow_sdcard_text));
                    }

                    break;
                case RESULT_REQUEST_CODE:
                    // A null intent from the crop activity is skipped, so the current avatar
                    // stays.
                    if (data != null)
                    {

                        getImageToView(data);
                    }
                    break;
                case GALLERY_KITKAT_INTENT_CALLED:

                    Uri originalUri;

                    originalUri = data.getData(); // 获得图片的uri

                    // A media document id has the form "type:id", e.g. "image:42"; the part after the
                    // colon is used as a MediaStore _ID to look up the file path. Other providers'
                    // ids (downloads) have no colon.
                    String doc_id = DocumentsContract.getDocumentId(originalUri);
                    String[] split = doc_id.split(":");
                    String image_id = split[split.length - 1];
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    String sel = MediaStore.Images.Media._ID + "=?";
                    // When the id has no colon, split has one element and no query runs, so cursor
                    // stays null.
                    Cursor cursor = split.length < 2 ? null : getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, sel, new String[] { image_id }, null);

                    File image = null;
                    // When no media row matches, image stays null and the picked document itself is cropped.
                    if (cursor != null && cursor.moveToFirst())
                    {
                        // Column 0 is DATA, the only projected column, which holds the image's
                        // file path.
                        image = new File(cursor.getString(0));
                    }
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    if (image != null)
                    {
                        startPhotoZoom(Uri.fromFile(image));
                    }
                    else
                    {
                        startPhotoZoom(originalUri);
                    }

                    break;
            }

            // Runs after every RESULT_OK result, including the crop, so the avatar dialog closes
            // once any step succeeds.
            if (selectHeadDialog != null && selectHeadDialog.isShowing())
            {
                selectHeadDialog.dismiss();
            }
        }
        else if (requestCode == 2012)
        {
            // data may be null here; modifyNickName handles that case.
            modifyNickName(data);
        }
    }

    /**
     * Reads the new name from the "result" extra. Without an intent or extras, the displayed name
     * stays as it was.
     */
    private void modifyNickName(final Intent data)
    {
        if (data != null)
        {
            Bundle extras = data.getExtras();
            if (extras != null)
            {
                String userNewName = extras.getString("result");
                mNameTextView.setText(userNewName);
            }
        }
    }

    /**
     * Choosing an item only changes the displayed label; the server sees it on the next
     * modifyChild call.
     */
    private void selectStatus()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(mItems, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                mSexTextView.setText(mItems[which]);
            }
        });
        builder.create().show();
    }

    /**
     * The picker opens at the current time, and the chosen millisecond value is formatted into
     * mBirthTextView.
     */
    private void showBirthDialog()
    {
        BirthdayPickerDialog dialog = new BirthdayPickerDialog(this, System.currentTimeMillis());
        dialog.setOnDateTimeSetListener(new BirthdayPickerDialog.OnDateTimeSetListener()
        {
            @Override
            public void OnDateTimeSet(AlertDialog dialog, long date)
            {
                mBirthTextView.setText(getStringDate(date));
            }
        });
        dialog.show();
    }

    /**
     * Formats the millisecond value in the device's default time zone. For example, 0L gives
     * 1970-01-01 at UTC+8 but 1969-12-31 at UTC-5.
     */
    private static String getStringDate(Long date)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

}
