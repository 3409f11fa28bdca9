/*
 * Runs the account screen: the user's name and avatar, a collapsible list of children, and buttons
 * that open other screens, with two layouts chosen by KzyApplication's isLogin flag. startInvoke
 * is the shared setup step, called from onResume and after some returned results; it sets
 * visibility, binds click listeners, rebuilds the children adapter and, when logged in, loads the
 * children from the server through HttpAPI. childrenList is shared by the adapter, the add, edit
 * and delete handlers and the broadcast receiver. onActivityResult routes each request code to a
 * refresh, a logout or a login path, and setActivity must run before startInvoke because the
 * receiver is registered on that activity.
 */
package com.valredor.thermometer.usercenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valredor.thermometer.activity.BaseFragment;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.adapter.BabysListAdapter;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.ChildrenInfoListBaseBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.chatui.db.UserDao;
import com.valredor.thermometer.easemob.chatui.domain.User;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.util.CacheUtil;
import com.valredor.thermometer.widget.CircleImageView;
import com.valredor.thermometer.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each mode change or returned result ends in startInvoke, so the view fields set in initWidget
 * must already exist whenever onResume or onActivityResult runs.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {
    /**
     * onActivityResult treats only result code 200 from UserLoginActivity as a successful login.
     */
    public static final int REQUEST_CODE_LOGIN = 1111;
    // 三个点按钮(标识是否展开孩子列表)
    private LinearLayout mLinearLayout;
    // 孩子列表
    private NoScrollListView mListView;
    // 用户信息头像
    private CircleImageView userAvatarCircleImageView;
    // 用户名称
    private TextView userNameTextView;
    // 该账号的宝宝信息列表
    private List<ChildrenInfoBean> childrenList = new ArrayList<>();
    // 添加宝宝按钮
    private ImageButton mImageButton;
    // 产品生产许可证号码
    private Button ecodeButton;
    private BabysListAdapter mBabysListAdapter;
    /**
     * Holds the last child tapped in the list, the one passed as "info" to ShowMyBabyActivity.
     */
    private ChildrenInfoBean mChildrenInfoBean;

    /**
     * Created and registered at most once, on the first startInvoke, and unregistered in
     * onDestroy.
     */
    private ReceiveBroadCast mRefreshCareReceiveBroadCast;
    // 未登录时显示的头像
    private CircleImageView mImageView;
    // 箭头
    private ImageView mImageArrowView, mUserArrowView;
    // 显示用户信息
    private RelativeLayout mRelativeLayout;
    // 显示关联信息
    private RelativeLayout mRelativeLayoutAccount;
    // 显示授权码
    private RelativeLayout mAuthorizationCodeLayout;
    // 显示商城入口
    private RelativeLayout mMallLayout;
    // 显示生产证号
    private RelativeLayout mEcodeLayout;
    // 商城与生产证号布局
    private LinearLayout mMallAndEcodeLayout;

    private DisplayImageOptions mDisplayImageOptions;
    // 用户信息按钮
    private Button userInfoButton;
    // 登录按钮
    private Button loginButton;
    // 关联账户
    private Button accountBotton;
	private Button deviceManagementButton;
    // 授权码
    private Button mAuthorizationCodeButton;
    // 关于
    private Button aboutButton;
    // 设置
    private Button settingButton;
    // 反馈
    private Button feedbackButton;
    // 我的宝贝
    private Button babyButton;
    // 商城
    private Button mallButton;

    /**
     * token and mid are copied from KzyApplication.userInfo on each getBabybInfo call and sent as
     * that request's parameters.
     */
    private String token;
    private int mid;
    /**
     * false means expanded: the list and the three-dot row show, and the first tap on the baby
     * button collapses them.
     */
    private Boolean isBabyListCollapsed = false;
    /**
     * Set through setActivity and used for receiver registration, logout and the settings refresh
     * of the temperature fragment.
     */
    private MainActivity mActivity;

    private String easeUser;
    private String easePwd;

    @Override
    public View onCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the view is returned unattached and the fragment container
        // adds it.
        return inflater.inflate(R.layout.usercenter_information_activity, container, false);
    }

    @Override
    public void initWidget(View view) {
        // Only finds and stores views; visibility and listeners are set later in startInvoke,
        // which can run many times.
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_center);
        mRelativeLayoutAccount = (RelativeLayout) view.findViewById(R.id.relativeLayout_account);
        mAuthorizationCodeLayout = (RelativeLayout) view.findViewById(R.id.authorization_code);
        mAuthorizationCodeButton = (Button) view.findViewById(R.id.authorization_code_btn);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayout_center);
        userAvatarCircleImageView = (CircleImageView) view.findViewById(R.id.usercenter_useravatar);
        accountBotton = (Button) view.findViewById(R.id.fragment_usecenter_account_button);
        userNameTextView = (TextView) view.findViewById(R.id.usercenter_username);
        userInfoButton = (Button) view.findViewById(R.id.usercenter_information);
		
		deviceManagementButton = (Button) view.findViewById(R.id.fragment_usecenter_device_management_button);
		
        mallButton = (Button) view.findViewById(R.id.fragment_usecenter_mall_button);
        ecodeButton = (Button) view.findViewById(R.id.fragment_usecenter_ecode_button);
        mMallAndEcodeLayout = (LinearLayout) view.findViewById(R.id.usecenter_mallandecode_rl);
        mMallLayout = (RelativeLayout) view.findViewById(R.id.fragment_usecenter_mall_rl);
        mEcodeLayout = (RelativeLayout) view.findViewById(R.id.fragment_usecenter_ecode_rl);

        aboutButton = (Button) view.findViewById(R.id.fragment_usecenter_version_button);
        settingButton = (Button) view.findViewById(R.id.fragment_usecenter_setting_button);
        feedbackButton = (Button) view.findViewById(R.id.fragment_usecenter_feedback_button);
        mImageButton = (ImageButton) view.findViewById(R.id.user_center_add_btn);
        babyButton = (Button) view.findViewById(R.id.fragment_usecenter_baby_button);
        mListView = (NoScrollListView) view.findViewById(R.id.user_center_childs_listview);
        loginButton = (Button) view.findViewById(R.id.login_register);
        mImageArrowView = (ImageView) view.findViewById(R.id.image_arrow);
        mUserArrowView = (ImageView) view.findViewById(R.id.image_arrow_user);
        mImageView = (CircleImageView) view.findViewById(R.id.imageView_unlogin);
    }


    @Override
    public void startInvoke(View view) {

        // Logged-out branch: hides every section that needs an account and binds only the login
        // button, so the remaining buttons get no listener here.
        if (!KzyApplication.getInstance().isLogin) {
            mRelativeLayout.setVisibility(View.GONE);// 隐藏用户信息
            mRelativeLayoutAccount.setVisibility(View.GONE);// 隐藏关联信息
            mAuthorizationCodeLayout.setVisibility(View.GONE);// 隐藏授权码
            mLinearLayout.setVisibility(View.GONE);// 隐藏三个点按钮
            mListView.setVisibility(View.GONE);// 隐藏孩子列表listView
            loginButton.setOnClickListener(this);// 设置点击跳转到用户登录页面
            userAvatarCircleImageView.setVisibility(View.GONE);// 隐藏用户信息中的用户头像
            mUserArrowView.setVisibility(View.GONE);// 隐藏用户向右箭头
            mMallLayout.setVisibility(View.GONE);// 隐藏商城
            mEcodeLayout.setVisibility(View.GONE);// 隐藏生产证号
            mMallAndEcodeLayout.setVisibility(View.GONE);// 隐藏商城与生产证号

        } else {
            // Logged-in branch: starts the children request first; its callback fills whichever
            // adapter is current when the response arrives.
            loadUserAndBabyInfo();
            mImageView.setVisibility(View.GONE);
            // Built on each logged-in pass from CacheUtil's shared options.
            mDisplayImageOptions = CacheUtil.initImageLoaderOptions();
            mAuthorizationCodeButton.setOnClickListener(this);
            userInfoButton.setOnClickListener(this);// 点击跳到用户信息页面
            babyButton.setOnClickListener(this);// 展开/收起宝宝列表
            mImageButton.setOnClickListener(this);// 添加宝宝
            mLinearLayout.setOnClickListener(this);// 点击蓝色三个点跳转添加宝宝
            accountBotton.setOnClickListener(this);// 关联帐号
            ecodeButton.setOnClickListener(this);
            // The item click opens the child edit screen; a long press asks to delete that child.
            mListView.setOnItemClickListener(swithBaby());
            mListView.setOnItemLongClickListener(deleteBaby());
            // A new adapter is created on every logged-in pass, wrapping the current childrenList,
            // so clearing the list before startInvoke gives an empty list until the server reply
            // arrives.
            mBabysListAdapter = new BabysListAdapter(childrenList, getActivity());
            mListView.setAdapter(mBabysListAdapter);
            mMallLayout.setVisibility(View.VISIBLE);// 显示商城
            // The production number row stays hidden even while its parent row is shown, so only
            // the mall entry is visible.
            mEcodeLayout.setVisibility(View.GONE);// 隐藏生产证号
            mMallAndEcodeLayout.setVisibility(View.VISIBLE);// 显示商城与生产证号
            mallButton.setOnClickListener(this);
        }
		// These four buttons work in both modes, so they are bound outside the login check.
		deviceManagementButton.setOnClickListener(this);// 设备管理
        aboutButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        // startInvoke runs on each resume and result, and the null check keeps the receiver from
        // being registered more than once.
        if (mRefreshCareReceiveBroadCast == null) {
            mRefreshCareReceiveBroadCast = new ReceiveBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.valredor.changebaby");
            mActivity.registerReceiver(mRefreshCareReceiveBroadCast, filter);
        }

    }

    /**
     * Must be called before the first startInvoke, since mActivity.registerReceiver there needs a
     * non-null activity.
     */
    public void setActivity(MainActivity activity) {
        mActivity = activity;
    }

    /**
     * 长按删除宝宝事件监听
     *
     * @return
     */
    private AdapterView.OnItemLongClickListener deleteBaby() {
        // Returns a listener that turns a long press on a row into the delete confirmation dialog
        // for that row.
        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                showDeleteChildDialog(position);
                // Returning true consumes the long press, so Android does not also send the normal
                // item click that would open the edit screen.
                return true;
            }
        };
    }

    /**
     * 宝宝列表点击监听，跳转到宝宝信息修改界面
     *
     * @return
     */
    private AdapterView.OnItemClickListener swithBaby() {
        // Returns a listener that opens the edit screen for the tapped child and waits for its
        // result.
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到宝宝信息界面
                Intent intent = new Intent(getActivity(), ShowMyBabyActivity.class);
                // The row position indexes childrenList directly, which only works while the
                // adapter shows that same list in the same order.
                mChildrenInfoBean = childrenList.get(position);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("info", mChildrenInfoBean);
                intent.putExtras(mBundle);
                // Request code 2010 with result 1001 makes onActivityResult reload the user and
                // children.
                startActivityForResult(intent, 2010);
            }
        };
    }

    /**
     * 显示用户信息 姓名、头像
     */
    private void setUserInfoDisplay() {
        // With no userInfo, which is the case after logout nulls it, the name is cleared and the
        // bundled default avatar is shown.
        if (KzyApplication.getInstance().userInfo != null) {
            userNameTextView.setText(KzyApplication.getInstance().userInfo.getDisplayName());
            String headUrl = KzyApplication.getInstance().userInfo.getHead();
            if (TextUtils.isEmpty(headUrl)) {
                headUrl = "drawable://2130837681";
            }
            ImageLoader.getInstance().displayImage(headUrl, userAvatarCircleImageView);
        } else {
            userNameTextView.setText("");
            userAvatarCircleImageView.setImageResource(R.drawable.default_avatar);
        }
    }

    // 调用获取用户与宝宝信息的接口
    private void loadUserAndBabyInfo() {
        // The children request reads userInfo's token, so it runs only when logged in; the name
        // and avatar are refreshed in both modes.
        if (KzyApplication.getInstance().isLogin) {
            getBabybInfo();
        }
        setUserInfoDisplay();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // No break: the add button falls through to the three-dot case, so both run the same
            // add-child logic.
            case R.id.user_center_add_btn:// 宝宝快捷按钮处理

            case R.id.linearLayout_center:// 蓝色三个点处理
                // More than four children means the limit is reached: with five listed, a tap
                // shows the max-children toast and nothing opens.
                if (childrenList.size() > 4) {
                    toastPrintShort(getActivity(), R.string.main_activity_baby_max);
                    return;
                }
                // The add screen opens only when at least one child is listed; with an empty list
                // the tap does nothing.
                if (childrenList != null && childrenList.size() > 0) {
                    Intent mAddIntent = new Intent(getActivity(), AddMyBabyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(AddMyBabyActivity.KEY_BABYLISTSIZE, childrenList.size());
                    ArrayList<String> babyName = new ArrayList<>();
                    for (ChildrenInfoBean infoBean : childrenList) {
                        // Children with a null or empty name are left out, so the names list can
                        // be shorter than the size sent under KEY_BABYLISTSIZE.
                        if (infoBean != null && infoBean.getName() != null && infoBean.getName().length() > 0) {
                            babyName.add(infoBean.getName());
                        }
                    }
                    bundle.putStringArrayList(AddMyBabyActivity.KEY_BABYLISTNAME, babyName);
                    mAddIntent.putExtras(bundle);
                    // Request code 2011; its result branch does nothing, because onResume reloads
                    // the list when the fragment comes back.
                    startActivityForResult(mAddIntent, 2011);
                }
                break;

            case R.id.usercenter_information:// 点击用户信息头像
                Intent intent = new Intent(getActivity(), UserCenterInformationActivity.class);
                // Request code 2000: result 1998 triggers the logout path in onActivityResult, and
                // any other result reloads the user and children.
                startActivityForResult(intent, 2000);

                break;
            case R.id.fragment_usecenter_baby_button:// 我的宝贝
                // Toggles between expanded and collapsed: it shows or hides the list together with
                // the three-dot row and flips the arrow image.
                if (isBabyListCollapsed) {
                    mListView.setVisibility(View.VISIBLE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                    mImageArrowView.setImageResource(R.drawable.arrow_up);
                    isBabyListCollapsed = false;
                } else {
                    mListView.setVisibility(View.GONE);
                    mLinearLayout.setVisibility(View.GONE);
                    mImageArrowView.setImageResource(R.drawable.arrow_right);
                    isBabyListCollapsed = true;
                }
                break;
            case R.id.fragment_usecenter_account_button:// 关联账号
                Intent accountIntent = new Intent(getActivity(), AssociatedAccountActivity.class);
                startActivity(accountIntent);
                break;
            case R.id.authorization_code_btn:// 授权码
                Intent authorizationCodeIntent = new Intent(getActivity(), AuthorizationCodeActivity.class);
                startActivity(authorizationCodeIntent);
                break;
            case R.id.fragment_usecenter_device_management_button:// 设备管理
            	Intent intent_device_manage = new Intent(getActivity(),DeviceManagementActivity.class);
            	startActivity(intent_device_manage);
            	break;
            case R.id.fragment_usecenter_setting_button: // 设置
                Intent mSetIntent = new Intent(getActivity(), AppSettingActivity.class);
                // Request code 8887: whatever the result, onActivityResult asks the home
                // temperature view to redraw.
                startActivityForResult(mSetIntent, 8887);
                break;
            case R.id.fragment_usecenter_mall_button: // 商城
                Intent mallIntent = new Intent(getActivity(), MallActivity.class);
                startActivity(mallIntent);
                break;
            case R.id.fragment_usecenter_ecode_button: // 生产证号
                Intent ecodeIntent = new Intent(getActivity(), EcodeActivity.class);
                startActivity(ecodeIntent);
                break;
            case R.id.fragment_usecenter_feedback_button:// 反馈
                Intent mFeedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(mFeedbackIntent);
                break;
            case R.id.fragment_usecenter_version_button: // 关于
                Intent mIntent = new Intent(getActivity(), ConcerActivity.class);
                startActivity(mIntent);
                break;
            case R.id.login_register: // 登陆
                Intent mLoginIntent = new Intent(getActivity(), UserLoginActivity.class);
                // On result 200 the fragment switches to logged-in mode and loads the children
                // again.
                startActivityForResult(mLoginIntent, REQUEST_CODE_LOGIN);
                break;
            default:
                break;
        }
    }

    /**
     * 获取孩子列表信息，用于刷新listView
     */
    private void getBabybInfo() {
        // Requires KzyApplication.userInfo to be non-null; loadUserAndBabyInfo only calls this
        // when isLogin is set.
        token = KzyApplication.getInstance().userInfo.getTokenId();
        mid = KzyApplication.getInstance().userInfo.getMid();
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", token);
        requestParams.put("mid", mid);
        HttpAPI.childrenGetList(requestParams, new HttpAPI.ResponseListener() {

            @Override
            public void onResponse(int httpCode, String result) {
                // Only a 200 reply is parsed; any other status goes to httpError, and a 200 reply
                // whose body reports failure is ignored silently.
                if (httpCode == 200) {
                    ChildrenInfoListBaseBean baseBean = ParserJson.fromJson(result, ChildrenInfoListBaseBean.class);
                    if (baseBean.isSuccess()) {
                        // The server's list replaces the field, so later clear, remove and
                        // receiver refreshes act on this new list, and it is handed to the
                        // adapter.
                        childrenList = baseBean.getData();
                        mBabysListAdapter.refreshData(childrenList);
                        // A non-empty list switches the arrow to the expanded image, matching the
                        // default visible list.
                        if (childrenList.size() != 0) {
                            mImageArrowView.setImageResource(R.drawable.arrow_up);
                        }
                    }
                } else {
                    httpError(httpCode, result);
                }
            }
        });
    }

    /**
     * 显示删除孩子信息对话框
     *
     * @param position
     */
    private void showDeleteChildDialog(final int position) {
        // Builds a two-button confirmation dialog; the delete button closes it before sending the
        // request, and cancel only closes it.
        final Dialog mDeleteChildDialog = new Dialog(getActivity(), R.style.scan_device_activity_style);
        mDeleteChildDialog.setContentView(R.layout.delete_dialog_layout);
        mDeleteChildDialog.findViewById(R.id.delete_child_delete_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDeleteChildDialog.dismiss();
                callDeleteUserChild(position);
            }
        });
        mDeleteChildDialog.findViewById(R.id.delete_child_cancel_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDeleteChildDialog.dismiss();
            }
        });
        mDeleteChildDialog.show();

    }

    /**
     * 删除孩子信息请求http
     */
    private void callDeleteUserChild(final int position) {

        // The child currently selected in KzyApplication cannot be deleted; the user gets a toast
        // and no request is sent.
        if (KzyApplication.getInstance().childrenInfoBean.getId().equals(mBabysListAdapter.getItem(position).getId())) {
            toastPrintShort(getActivity(), R.string.main_activity_baby_choose);
            return;
        }
        // The progress dialog is shown before the request and dismissed first thing in the
        // callback, whatever the outcome.
        showProgressDialog();
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", KzyApplication.getInstance().userInfo.getTokenId());
        requestParams.put("mid", KzyApplication.getInstance().userInfo.getMid());
        requestParams.put("id", mBabysListAdapter.getItem(position).getId());
        HttpAPI.deleteUserChild(requestParams, new HttpAPI.ResponseListener() {

            @Override
            public void onResponse(int httpCode, String result) {
                dismissProgressDialog();
                if (httpCode == 200) {
                    BaseBean baseBean = ParserJson.fromJson(result, BaseBean.class);
                    // On success the row is removed locally and the adapter redrawn, with no
                    // reload from the server; a failure body goes to msgError.
                    if (baseBean.isSuccess()) {
                        toastPrintShort(getActivity(), R.string.delete_success);
                        childrenList.remove(position);
                        mBabysListAdapter.refreshData(childrenList);
                    } else {
                        msgError(baseBean);
                    }
                } else {
                    httpError(httpCode, result);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edit screen returns 1001 after a change, and the whole user and children data is
        // fetched again.
        if (requestCode == 2010 && resultCode == 1001) {// 当修改孩子信息完成，返回此界面，修改列表中的宝宝信息
            loadUserAndBabyInfo();

        } else if (requestCode == 2011 && resultCode == 1002) {
            // 添加宝宝后由onResume刷新列表
        } else if (requestCode == 2000) {
            // Logout path: isLogin is cleared before startInvoke so that it takes the logged-out
            // branch, userInfo is nulled so setUserInfoDisplay shows an empty name and the default
            // avatar, and the activity's logout runs last.
            if (resultCode == 1998) {
                KzyApplication.getInstance().isLogin = false;
                startInvoke(getView());
                KzyApplication.getInstance().userInfo = null;
                loginButton.setVisibility(View.VISIBLE);
                setUserInfoDisplay();
                mImageView.setVisibility(View.VISIBLE);
                userInfoButton.setEnabled(false);
                mActivity.logout();
            } else {
                loadUserAndBabyInfo();
            }
        } else if (requestCode == REQUEST_CODE_LOGIN && resultCode == 200) {
            // Login path: the flag is set and the old list emptied before startInvoke, so its
            // logged-in branch builds a new adapter on an empty list and requests the new
            // account's children.
            KzyApplication.getInstance().isLogin = true;
            childrenList.clear();
            startInvoke(getView());
            mRelativeLayout.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            userAvatarCircleImageView.setVisibility(View.VISIBLE);
            mUserArrowView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            userInfoButton.setEnabled(true);
        } else if (requestCode == 8887 && mActivity != null && mActivity.temperatureFragment != null) {
            mActivity.temperatureFragment.refreshHomeTemperatureView();
        }
    }

    // 环信登录
    private void easeLogin(UserInfoBean userInfoBean) {
        if (userInfoBean.getEaseUser() == null || TextUtils.isEmpty(userInfoBean.getEaseUser()) || userInfoBean.getEasePwd() == null || TextUtils.isEmpty(userInfoBean.getEasePwd())) {
            return;
        }
        easeUser = userInfoBean.getEaseUser();
        easePwd = userInfoBean.getEasePwd();
        EMChatManager.getInstance().login(easeUser, easePwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                KzyApplication.getInstance().setUserName(easeUser);
                KzyApplication.getInstance().setPassword(easePwd);
                try {
                    // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                    // 处理好友和群组
                    initializeContacts();

                    Log.e("usercenter", "环信登陆成功");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 更新当前用户的nickname 此方法的作用是在ios离线推送时能够显示用户nick
                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(KzyApplication.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                Log.e("usercenter", "环信登陆失败");
            }
        });
    }

    /**
     * 环信 获取好友list,group
     */
    private void initializeContacts() {
        Map<String, User> userlist = new HashMap<String, User>();
        // 添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = getResources().getString(R.string.Application_and_notify);
        newFriends.setNick(strChat);

        userlist.put("item_new_friends", newFriends);
        // 添加"群聊"
        User groupUser = new User();
        String strGroup = getResources().getString(R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);

        // 存入内存
        KzyApplication.getInstance().setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(getActivity());
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
        Log.e("usercenter", "环信登陆");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume re-applies the whole layout from isLogin, so a login or logout finished on
        // another screen shows up on return.
        if (KzyApplication.getInstance().isLogin) {
            startInvoke(getView());
            mRelativeLayout.setVisibility(View.VISIBLE);
            mRelativeLayoutAccount.setVisibility(View.VISIBLE);
            mAuthorizationCodeLayout.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            userAvatarCircleImageView.setVisibility(View.VISIBLE);
            mUserArrowView.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            userInfoButton.setEnabled(true);
            // INVISIBLE keeps the login button's space in the layout while it cannot be seen.
            loginButton.setVisibility(View.INVISIBLE);
            loadUserAndBabyInfo();
        } else {
            // Logged-out resume drops any cached children before startInvoke, so no old account's
            // rows remain in memory.
            childrenList.clear();
            startInvoke(getView());
            loginButton.setVisibility(View.VISIBLE);
            setUserInfoDisplay();
            mImageView.setVisibility(View.VISIBLE);
            userInfoButton.setEnabled(false);
        }

    }

    @Override
    public void onDestroy() {
        // Both checks matter: the receiver exists only after a startInvoke, and unregistering
        // needs the same activity it was registered on.
        if (mActivity != null && mRefreshCareReceiveBroadCast != null) {
            mActivity.unregisterReceiver(mRefreshCareReceiveBroadCast);
        }
        super.onDestroy();
    }

    /**
     * Listens for "com.valredor.changebaby" and redraws the rows from the current list when the
     * selected child changes.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {// 切换宝宝时刷新listview孩子显示
            // With no children loaded there are no rows to redraw, so the broadcast is ignored;
            // otherwise the adapter redraws from the current list, and no server request is made.
            if (childrenList == null || childrenList.size() <= 0) {
                return;

            } else {
                mBabysListAdapter.refreshData(childrenList);
            }
        }
    }
}
