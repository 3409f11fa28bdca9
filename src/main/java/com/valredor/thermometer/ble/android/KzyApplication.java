/*
 * Holds process-wide state for the app: a singleton reference, login flags, the current user and
 * child records, and a stack of live activities. On create it installs the crash handler,
 * configures the image loader and initializes hxSDKHelper. It then decides the login state from
 * SharedPreferences. A newer version code forces a logged-out state and marks a first launch.
 * Otherwise, a saved account and password plus a non-empty stored child name restore the logged-in
 * state and load the stored chat credentials into hxSDKHelper. User and child records are stored
 * and read through paired save/get methods, each using fixed preference keys.
 */
package com.valredor.thermometer.ble.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.L;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.crash.CrashHandler;
import com.valredor.thermometer.easemob.chatui.DemoHXSDKHelper;
import com.valredor.thermometer.easemob.chatui.domain.User;
import com.valredor.thermometer.util.CacheUtil;
import com.valredor.thermometer.util.SpUtil;

import java.io.File;
import java.util.Map;
import java.util.Stack;

public class KzyApplication extends Application {
	/**
	 * Created in onCreate, so push, remove and finish-all do nothing if called before the
	 * application has been created.
	 */
	private Stack<Activity> activityStack;
	/**
	 * 应用单列
	 */
	private static KzyApplication application;

	/**
     * 上下文
     */
    public static Context applicationContext;


	/**
	 * Static and shared by every caller, so the chat accessors below all see the same contacts, id
	 * and password.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();

	public static String currentUserNick  = "";


    private MainActivity mActivity;

	/**
     * 是否登录
     */
    public boolean isLogin = false;
    /**
     * 是否登录环信
     */
    public boolean isEasemobLogin = false;

    /**
     * 是否在后台
     */
    public boolean isAppInBackground = false;
    /**
     * baby numbers
     */
    public int babyNum = 0;

    public boolean mDeviceConnectState=false;
    public String mDeviceName="";
    public String account = "";
     
    /**获取用户的信息*/
    public UserInfoBean userInfo = null;
    /**获取童童的信息*/
    public ChildrenInfoBean childrenInfoBean = null;
    public ChildrenInfoBean BindchildrenInfoBean = null;
    
    public boolean mIsClickLeftTopHeadImv=false;
    public boolean mIsDFU=false;

    public final String PREF_USERNAME = "username";

    /**
     * Returns null until onCreate has assigned the singleton; the lock only guards this read.
     */
    public static synchronized KzyApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Both statics must be set before createImageLoaderConfig, which passes application to the
        // builder, and before getInstance is used below.
        applicationContext = this;
        application = this;
        createImageLoaderConfig();
        if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
        hxSDKHelper.onInit(applicationContext);
        // Example: saved code 5 with installed code 6 takes the upgrade branch and the user must
        // log in again; 6 and 6 take the else branch.
        int oldAppVersionCode = SpUtil.getIntSp(getApplicationContext(), "appversion");
        int currentAppVersionCode = SpUtil.getVersionCode(getApplicationContext());
        if (oldAppVersionCode < currentAppVersionCode) {
            isLogin = false;
            SpUtil.saveIntSP(getApplicationContext(), "appversion", currentAppVersionCode);
            SpUtil.saveBooleanSP(getApplicationContext(), "first_launch", true);
        } else {
            // This local account shadows the field of the same name, which stays empty; account
            // and pwd are only checked for being non-empty.
            String account = SpUtil.getSp(getApplicationContext(), "account");
            String pwd = SpUtil.getSp(getApplicationContext(), "password");

            if (account != null && account.length() > 0 && pwd != null && pwd.length() > 0) {

                childrenInfoBean = KzyApplication.getInstance().getChildrenInfo();
                // A stored child name is the condition for restoring login; without it both flags
                // are cleared even when credentials exist.
                if (childrenInfoBean != null && childrenInfoBean.getName() != null && !TextUtils.isEmpty(childrenInfoBean.getName())) {
                    isLogin = true;
                    isEasemobLogin = true;
                    userInfo = getUserInfo();
                    // The chat id and password come from the keys logineaseUser and logineasePwd,
                    // which saveUserInfo does not write.
                    setUserName(userInfo.getEaseUser());
                    setPassword(userInfo.getEasePwd());
                } else {
                    isLogin = false;
                    isEasemobLogin = false;

                }

            } else {
                isLogin = false;
            }

        }
    }

 
    private void createImageLoaderConfig() {
		// LIFO loads the most recently requested images first. The LRU memory cache is capped at 6
		// * 1024 * 1024 = 6291456 bytes. The disk cache has no size limit and lives under
		// CacheUtil.KZY_IMAGECACHE_PAT.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(application)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(6 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.diskCache(new UnlimitedDiscCache(new File(CacheUtil.KZY_IMAGECACHE_PAT))).writeDebugLogs().build();
		// Switches the image library's global logging off, independently of the writeDebugLogs
		// call on the builder.
		L.writeDebugLogs(false);
		ImageLoader.getInstance().init(config);
	}

	/**
	 * push Activity to array
	 * 
	 * @param act
	 *            未销毁的每个activity
	 */
	public void pushActivity(Activity act) {
		if (activityStack != null) {
			// Skips an activity that is already present, so each one appears at most once.
			if (!activityStack.contains(act)) {
				activityStack.push(act);
				System.err.println("add -- " + act.getClass().getName());
			}
		}
	}

	/**
	 * remove Activity
	 * 
	 * @param act
	 *            要移除的activity
	 */
	public void removeActivity(Activity act) {
		if (activityStack != null) {
			System.err.println("remove -- " + act.getClass().getName());
			// Removes the first matching entry; an activity that is not in the stack leaves it
			// unchanged.
			activityStack.remove(act);
		}
	}

	/**
	 * 退出所有Activity
	 */
	public void finishAllActivity() {
		if (activityStack != null) {
			int size = activityStack.size();
			// Walks from the oldest entry to the newest and stops at the first null. It only
			// requests finish(), so entries stay in the stack until removeActivity is called for
			// them.
			for (int i = 0; i < size; i++) {
				Activity act = activityStack.get(i);
				if (act == null) {
					break;
				}
				act.finish();
			}
		}
	}

	public void setMainActivity(MainActivity mainActivity) {
		// Keeps a strong reference to the main screen until it is replaced by another call.
		mActivity = mainActivity;
	}
	
	public MainActivity getMainActivity(){
	    
	    return mActivity;
	}
	
	/**
	 * ************************ 环信api *******************************
	 */
	/**
	 * 获取内存中好友user list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	/**
	 * 退出登陆
	 * 
	 * @param emCallBack
	 *            回调函数
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}
	
	// save userInfo
		public void saveUserInfo(UserInfoBean bean) {

			// A null bean is ignored. Only eight fields are written here; the chat credentials are
			// not.
			if (bean != null) {

				SpUtil.saveSP(getApplicationContext(), "loginuserId", bean.getUserId());
				SpUtil.saveSP(getApplicationContext(), "loginaccount", bean.getAccount());
				SpUtil.saveSP(getApplicationContext(), "loginpwd", bean.getPwd());
				SpUtil.saveSP(getApplicationContext(), "logintype", bean.getType());

				SpUtil.saveSP(getApplicationContext(), "loginhead", bean.getHead());
				SpUtil.saveSP(getApplicationContext(), "loginnickName", bean.getNickName());

				SpUtil.saveSP(getApplicationContext(), "logintokenId", bean.getTokenId());
				// mid is stored as an int and read back with getIntSp in getUserInfo.
				SpUtil.saveIntSP(getApplicationContext(), "loginmid", bean.getMid());

			}

		}

		// get userInfo
		public UserInfoBean getUserInfo() {
			// Always builds a new bean and never returns null, even when nothing was saved; each
			// field holds whatever SpUtil returns for its key.
			UserInfoBean bean = new UserInfoBean();
			bean.setUserId(SpUtil.getSp(getApplicationContext(), "loginuserId"));
			bean.setAccount(SpUtil.getSp(getApplicationContext(), "loginaccount"));
			bean.setPwd(SpUtil.getSp(getApplicationContext(), "loginpwd"));
			bean.setType(SpUtil.getSp(getApplicationContext(), "logintype"));

			bean.setHead(SpUtil.getSp(getApplicationContext(), "loginhead"));
			bean.setNickName(SpUtil.getSp(getApplicationContext(), "loginnickName"));
			bean.setTokenId(SpUtil.getSp(getApplicationContext(), "logintokenId"));

			bean.setEaseUser(SpUtil.getSp(getApplicationContext(), "logineaseUser"));
			bean.setEasePwd(SpUtil.getSp(getApplicationContext(), "logineasePwd"));

			bean.setMid(SpUtil.getIntSp(getApplicationContext(), "loginmid"));

			return bean;
		}
		
		// save ChildrenInfo
				public void saveBabyInfo(ChildrenInfoBean bean) {

					if (bean != null) {

						SpUtil.saveSP(getApplicationContext(), "babyid", bean.getId());
						SpUtil.saveSP(getApplicationContext(), "babychildId", bean.getChildId());
						SpUtil.saveSP(getApplicationContext(), "babyuserId", bean.getUserId());

						SpUtil.saveSP(getApplicationContext(), "babyname", bean.getName());
						SpUtil.saveSP(getApplicationContext(), "babygrade", bean.getGrade());
						SpUtil.saveSP(getApplicationContext(), "babybirth", bean.getBirth());
						SpUtil.saveSP(getApplicationContext(), "babyphoto", bean.getPhoto());
						SpUtil.saveSP(getApplicationContext(), "babyavatar", bean.getAvatar());

					}

				}

				public void saveBabyInfo() {

					// Persists the in-memory childrenInfoBean; does nothing while it is null.
					if (childrenInfoBean != null) {

						saveBabyInfo(childrenInfoBean);
					}

				}
				
				// get ChildrenInfo
				public ChildrenInfoBean getChildrenInfo() {
					ChildrenInfoBean bean = new ChildrenInfoBean();
					bean.setId(SpUtil.getSp(getApplicationContext(), "babyid"));
					bean.setChildId(SpUtil.getSp(getApplicationContext(), "babychildId"));
					bean.setUserId(SpUtil.getSp(getApplicationContext(), "babyuserId"));
					String name = SpUtil.getSp(getApplicationContext(), "babyname");
					bean.setName(name);
					// Swaps only the two default names to match the current language, and only in
					// the returned bean. Example: a stored "My baby" read under Chinese becomes
					// "我的宝贝". Other names pass through unchanged.
					if (!SpUtil.isZh(getApplicationContext())) {
						if (name.equals("我的宝贝")) {
							bean.setName("My baby");
						}
					} else if (name.equals("My baby")) {
						bean.setName("我的宝贝");
					}
					bean.setGrade(SpUtil.getSp(getApplicationContext(), "babygrade"));
					bean.setBirth(SpUtil.getSp(getApplicationContext(), "babybirth"));
					bean.setPhoto(SpUtil.getSp(getApplicationContext(), "babyphoto"));
					bean.setAvatar(SpUtil.getSp(getApplicationContext(), "babyavatar"));

					return bean;
				}

    /**
     * Read by WXEntryActivity.onResp, where the value 2 selects the favorite wording of the result
     * message.
     */
    public int shareType = 0;
}
