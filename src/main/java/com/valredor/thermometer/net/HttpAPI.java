/*
 * Wraps the backend REST endpoints: each public method appends a fixed endpoint path to SERVER_URL
 * and hands it to one of the private request helpers. Those helpers create a new loopj client per
 * call, add the appVersion and appType headers, and send the request. Responses from every async
 * helper pass through the two httpInvoke overloads, which turn a response body or a failure's
 * exception message into a string for the caller's ResponseListener, together with the status
 * code. Every helper rewrites the static context and versionType fields before sending, so those
 * fields hold whatever the latest request computed. The two Map-taking overloads instead block and
 * return the body directly.
 */
package com.valredor.thermometer.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.util.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 向服务器请求的相关接口
 */
public class HttpAPI {
    /* 服务器URL */
    /* 服务器地址取自系统属性 kzy.server，未设置时为正式服务器 */
    public static final String SERVER_BASEURL = System.getProperty("kzy.server", "http://203.0.113.10:5050");
    /**
     * Base for every request URL; the endpoint paths below are appended to it, so each path starts
     * with a slash.
     */
    public static final String SERVER_URL = SERVER_BASEURL + "/service-babyt/service/jaxrs";
    public static final String API_SPECIFICATION = SERVER_BASEURL + "/specification/specification.html";
    /**
     * Refreshed from KzyApplication.applicationContext at the start of every request helper and
     * read only to choose the appType header.
     */
    private static Context context;

    /**
     * Value of the appType header; every helper overwrites it per call from Constants.isZhCn, so
     * this initial value matters only until the first request.
     */
    private static String versionType = "false";
    
    private static final String API_MEMBER_LOGIN = "/Member/login"; // 登录接口
    private static final String API_MEMBER_LOGIN_THIRD = "/Member/login_by_third"; // 第三方登录接口
    private static final String API_MEMBER_REGISTER = "/Member/register"; // 注册接口
    private static final String API_TEMPERATURE_ADD = "/Temperature/add"; // 添加体温数据
    private static final String API_TEMPERATURE_GETLIST = "/Temperature/getList"; // 获取体温数据列表
    /**
     * Same path as API_TEMPERATURE_GETSTATISTICS, so getHistoryFeverList and
     * getTempHistoryStatisticsList hit one endpoint and both get the Isipad header in post.
     */
    private static final String API_TEMPERATURE_GETFEVER = "/Temperature/getStatistics"; // 退烧查询
    private static final String API_TEMPERATURE_GETSTATISTICS = "/Temperature/getStatistics"; // 体温统计查询接口
    private static final String API_CHILDREN_ADD = "/Children/add"; // 添加小孩数据
    private static final String API_CHILDREN_MODIFY = "/Children/modify"; // 修改小孩数据
    private static final String API_CHILDREN_GETLIST = "/Children/getList"; // 获取小孩数据列表
    private static final String API_MEASURE_GETDATA = "/Measure/getData"; // 获取采样点数据
    private static final String API_ACCOUNT_GETCAPTCHA = "/Account/getCaptcha"; // 获取手机短信验证码
    private static final String API_ACCOUNT_SENDEMAIL = "/Account/sendemail"; // 发送邮件注册接口
    private static final String API_ACCOUNT_FINDPWD = "/Account/findPwd"; // 邮件注册联动密码修改
    private static final String API_ACCOUNT_RESETPWD = "/Member/resetPwd"; // 密码修改页面 
    /**
     * API_MEMBER_MODIFY_PHOTO, API_MEMBER_MODIFY_NK and API_UPDATE_PASSWORD all point at this one
     * path; the server tells the operations apart only by the posted parameters.
     */
    private static final String API_MEMBER_MODIFY_PHOTO = "/Member/modify";//修改头像
    private static final String API_MEMBER_MODIFY_NK = "/Member/modify"; //修改昵称
    private static final String API_MEMBER_LOGOUT = "/Member/logout"; //登出
    /**
     * The constants from here on are public and can be read by other classes; each is still joined
     * to SERVER_URL by the helpers.
     */
    public static final String API_CHILDREN_DEL = "/Children/del";
    public static final String API_APK_VERSION = "/version/get";
    public static final String ADD_CARE_MEASURE = "/Measure/addMeasure";
    public static final String API_ADD_FEEDBACK = "/feedback/addfeedback";
    public static final String API_GET_CARE_MEASURE = "/Measure/getMeasureList";
    public static final String API_GET_BABY_TEMPEARTURE = "/AssociateAccount/getbabyrealtemprature";
    public static final String API_CHECK_VERSION = "/version/get/checkappversion";
    public static final String API_DELETE_CARE_MEASURE = "/Measure/delMeasure";
    public static final String API_ASSOCIATE_ACCOUNT = "/AssociateAccount/bindling";
    public static final String API_UNASSOCIATE_ACCOUNT = "/AssociateAccount/freebindling";
    public static final String API_RELATE_ACCOUNT = "/AssociateAccount/getbindling";
    public static final String API_FIND_BABY_ACCOUNT = "/AssociateAccount/findbabyByboundAccount";
    public static final String API_EASE_FIND = "/EaseUser/findEaseUser";
    public static final String API_EASE_GETLIST = "/EaseUser/getEaseUser";
    public static final String API_GETCHILDREPORT = "/Temperature/getchildReport";
    public static final String API_GETAUTORIZATIONCONDE = "/Member/getAutorizationcode";
    public static final String API_ECODE = "/Member/ecode";
    public static final String API_UPDATE_PASSWORD = "/Member/modify";
    /**
     * GET请求
     * 
     * @param api
     * @param responseListener
     */
    private static void get(String api, final ResponseListener responseListener) {
        // A fresh client per call means headers added here apply to this request alone and no
        // client state carries over between requests.
        final AsyncHttpClient mClient = new AsyncHttpClient();
        
        context = KzyApplication.applicationContext;

        // appType is sent as "false" when Constants.isZhCn reports true and as "true" otherwise.
        if (Constants.isZhCn(context)) {
            versionType = "false";// true为外文版本后台，false为中文版本后台
        } else {
            versionType = "true";
        }
        mClient.addHeader("appVersion", "ThermometerAndroid_V002R001C001SPC341");
        mClient.addHeader("appType", versionType);
        // The api argument may already carry a query string or path suffix, because callers such
        // as measureGetData and getMeasure concatenate onto the endpoint path.
        mClient.get(SERVER_URL + api, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                httpInvoke(statusCode, responseBody, responseListener);
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // On failure the listener receives the exception message instead of any body the
                // server sent, and is not called at all if error is null.
                httpInvoke(statusCode, error, responseListener);
            }
        });
    }
    
    /**
     * GET请求
     * 
     * @param api
     * @param responseListener
     */
    private static void get(String api, final ResponseListener responseListener, Map<String, String> header) {
        // Same as the two-argument get, plus caller-supplied headers; the map must not be null,
        // because its entry set is iterated without a check.
        final AsyncHttpClient mClient = new AsyncHttpClient();
        
        context = KzyApplication.applicationContext;

        if (Constants.isZhCn(context)) {
            versionType = "false";// true为外文版本后台，false为中文版本后台
        } else {
            versionType = "true";
        }
        mClient.addHeader("appVersion", "ThermometerAndroid_V002R001C001SPC341");
        mClient.addHeader("appType", versionType);

        // Entries are added after the fixed headers; getEcodeUrl is the caller that supplies this
        // map.
        for (Map.Entry<String, String> m : header.entrySet()) {
            mClient.addHeader(m.getKey(), m.getValue());
        }

        mClient.get(SERVER_URL + api, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                httpInvoke(statusCode, responseBody, responseListener);
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                httpInvoke(statusCode, error, responseListener);
            }
        });
    }
    
    /**
     * GET variant that passes the child identifier as a ChildId request header instead of in the
     * URL; getRealTemp is its caller.
     */
    private static void getTemp(String api, String ChildId, final ResponseListener responseListener) {
        final AsyncHttpClient mClient = new AsyncHttpClient();
        
        context = KzyApplication.applicationContext;

        if (Constants.isZhCn(context)) {
            versionType = "false";// true为外文版本后台，false为中文版本后台
        } else {
            versionType = "true";
        }
        mClient.addHeader("appVersion", "ThermometerAndroid_V002R001C001SPC341");
        mClient.addHeader("appType", versionType);

        mClient.addHeader("ChildId", ChildId);

        mClient.get(SERVER_URL + api, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                httpInvoke(statusCode, responseBody, responseListener);
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                httpInvoke(statusCode, error, responseListener);
            }
        });
    }
    
    /**
     * GET variant that adds the type value as a Type header; the public overload has already
     * placed mid and token in the query string of api.
     */
    private static void getAutorizationcode(String api, String mid, String token,String type, final ResponseListener responseListener) {
        final AsyncHttpClient mClient = new AsyncHttpClient();
        
        context = KzyApplication.applicationContext;

        if (Constants.isZhCn(context)) {
            versionType = "false";// true为外文版本后台，false为中文版本后台
        } else {
            versionType = "true";
        }
        mClient.addHeader("appVersion", "ThermometerAndroid_V002R001C001SPC341");
        mClient.addHeader("appType", versionType);

        mClient.addHeader("Type", type);
        mClient.get(SERVER_URL + api, new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                httpInvoke(statusCode, responseBody, responseListener);
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                httpInvoke(statusCode, error, responseListener);
            }
        });
    }

    /**
     * POST请求
     * 
     * @param api
     * @param requestParams
     * @param responseListener
     */
    private static void post(String api, RequestParams requestParams,
            final ResponseListener responseListener) {

        // Makes loopj send the parameters as a JSON body rather than form fields; this changes the
        // caller's RequestParams object itself.
        requestParams.setUseJsonStreamer(true);
        
        final AsyncHttpClient mClient = new AsyncHttpClient();
        
        context = KzyApplication.applicationContext;

        if (Constants.isZhCn(context)) {
            versionType = "false";// true为外文版本后台，false为中文版本后台
        } else {
            versionType = "true";
        }
        mClient.addHeader("appVersion", "ThermometerAndroid_V002R001C001SPC341");
        mClient.addHeader("appType", versionType);
        
        //是否是ipad调用
        if (api.equalsIgnoreCase(API_TEMPERATURE_GETFEVER) || api.equalsIgnoreCase(API_TEMPERATURE_GETLIST)) {
            // Reached only for the fever and list endpoints; since the fever path equals the
            // statistics path, statistics requests also carry this header.
            mClient.addHeader("Isipad", "1");//1 iPad调用，空空调用
        }
        
        // Both callbacks lead into httpInvoke, so listeners see one callback shape for success and
        // failure alike.
        mClient.post(SERVER_URL + api, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                httpInvoke(statusCode, responseBody, responseListener);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                httpInvoke(statusCode, error, responseListener);
            }
        });
        
    }

    /**
     * GET whose RequestParams loopj encodes into the URL's query string; used by the asynchronous
     * easeGetList and easeFind.
     */
    private static void httpGetWithParams(String api,RequestParams params, final ResponseListener responseListener) {
        params.setUseJsonStreamer(true);
        final AsyncHttpClient client = new AsyncHttpClient();
        context = KzyApplication.applicationContext;
        if (Constants.isZhCn(context)) {
            versionType = "false";// true为外文版本后台，false为中文版本后台
        } else {
            versionType = "true";
        }
        client.addHeader("appVersion", "ThermometerAndroid_V002R001C001SPC341");
        client.addHeader("appType", versionType);
        
        client.get(SERVER_URL + api, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                httpInvoke(statusCode, responseBody, responseListener);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                httpInvoke(statusCode, error, responseListener);
            }
        });
    }

    /**
     * 同步get请求
     * @param api
     * @param map
     * @return
     * @throws Throwable
     */
    private static String syncHttpGet(String api,Map<String,String> map) throws Throwable {
        // Blocking GET: runs on the calling thread, propagates whatever execute or the encoder
        // throws, and returns the response body for status 200 or an empty string for any other
        // status.
        HttpClient httpClient = new DefaultHttpClient();
        List<NameValuePair> params = new ArrayList<>();
        for (String key : map.keySet()) {
            params.add(new BasicNameValuePair(key, map.get(key)));
        }
        // The map must hold at least one entry, since the first pair is read by index to start the
        // query. Values are URL-encoded in UTF-8 but names are not; for example {mid=5, name=a b}
        // gives ?mid=5&name=a+b, with pairs in the map's own iteration order.
        String url = SERVER_URL+api+"?"+params.get(0).getName()+"="+URLEncoder.encode(params.get(0).getValue(), "UTF-8");
        for(int i=1;i<params.size();i++){
            url+= "&"+params.get(i).getName()+"="+URLEncoder.encode(params.get(i).getValue(), "UTF-8");
        }
        HttpGet  httpGet = new HttpGet(url);
        
        context = KzyApplication.applicationContext;
        if (Constants.isZhCn(context)) {
            versionType = "false";// true为外文版本后台，false为中文版本后台
        } else {
            versionType = "true";
        }
        httpGet.addHeader("appVersion", "ThermometerAndroid_V002R001C001SPC341");
        httpGet.addHeader("appType", versionType);
        
        HttpResponse response = httpClient.execute(httpGet);
        if(response.getStatusLine().getStatusCode()==200){
            return EntityUtils.toString(response.getEntity());
        }
        return "";
    }

    /*
     * InputStream转换String
     */
    public static String readFromStream(InputStream inputStream) throws Exception {
        // Concatenates all lines decoded as UTF-8 and drops the line terminators, so input a\nb
        // yields ab; the caller keeps ownership of the stream.
        StringBuffer sb = new StringBuffer();
        BufferedReader br;
        String data = null;
        br = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
        while (true) {
            data = br.readLine();
            if (data == null) {
                break;
            }
            sb.append(data);
        }
        return sb.toString();
    }

    /**
     * Decodes the body with the platform default charset and forwards it with the status; no call
     * happens when the listener or the body is null.
     */
    private static void httpInvoke(int statusCode, byte[] responseBody,
            ResponseListener responseListener) {
        if (responseListener != null && responseBody != null) {
            String responseStr = new String(responseBody);
            responseListener.onResponse(statusCode, responseStr);
        }
    }

    private static void httpInvoke(int statusCode, Throwable error,
            ResponseListener responseListener) {
        if (responseListener != null && error != null) {
            // getMessage may return null, so result can be null even though error is not.
            String errorStr = error.getMessage();
            responseListener.onResponse(statusCode, errorStr);
        }
    }

    /**
     * 回调
     */
    public interface ResponseListener {
        /**
         * Receives the HTTP status and either the body text or an exception message; callers tell
         * them apart by checking statusCode, as MovmentLoginFragment does with 200.
         */
        public void onResponse(int statusCode, String result);
    }

    /**
     * 添加体温数据
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void temperatureAdd(RequestParams requestParams,
            final ResponseListener responseListener) {
        // Unlike the other senders this uses SyncHttpClient, which performs the request on the
        // calling thread and runs the handler there before returning, so the caller must already
        // be off the UI thread.
        SyncHttpClient mHttpClient = new SyncHttpClient();
        requestParams.setUseJsonStreamer(true);
              
        context = KzyApplication.applicationContext;

        if (Constants.isZhCn(context)) {
            versionType = "false";// true为外文版本后台，false为中文版本后台
        } else {
            versionType = "true";
        }
        mHttpClient.addHeader("appVersion", "ThermometerAndroid_V002R001C001SPC341");
        mHttpClient.addHeader("appType", versionType);
        
        // The handler fires before this post call returns, because the synchronous client
        // completes the whole exchange within the call.
        mHttpClient.post(SERVER_URL + API_TEMPERATURE_ADD, requestParams,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        httpInvoke(statusCode, responseBody, responseListener);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        httpInvoke(statusCode, error, responseListener);
                    }
                });
    }

    /**
     * 获取儿童体温数据
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void temperatureGetList(RequestParams requestParams,
            ResponseListener responseListener) {
        // Sent with the Isipad header, since API_TEMPERATURE_GETLIST is one of the two paths that
        // post checks.
        post(API_TEMPERATURE_GETLIST, requestParams, responseListener);
    }
	 public static void getHistoryFeverList(RequestParams requestParams,ResponseListener responseListener){
		post(API_TEMPERATURE_GETFEVER,requestParams,responseListener);
	}
    /**
     * 获取体温统计数据
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void getTempHistoryStatisticsList(RequestParams requestParams,
            ResponseListener responseListener) {
        // Posted to the same path as getHistoryFeverList, so this request also carries the Isipad
        // header.
        post(API_TEMPERATURE_GETSTATISTICS, requestParams, responseListener);
    }
    
    /**
     * 添加小孩数据
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void childrenAdd(RequestParams requestParams, ResponseListener responseListener) {
        post(API_CHILDREN_ADD, requestParams, responseListener);
    }

    /**
     * 修改小孩数据
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void childrenModify(RequestParams requestParams,
            ResponseListener responseListener) {
        post(API_CHILDREN_MODIFY, requestParams, responseListener);
    }

    /**
     * 获取小孩数据列表
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void childrenGetList(RequestParams requestParams,
            ResponseListener responseListener) {
        // Posted as JSON; MovmentLoginFragment sends token and mid here and reads the first child
        // of the returned list.
        post(API_CHILDREN_GETLIST, requestParams, responseListener);
    }

    /**
     * 登录接口
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void memberLogin(RequestParams requestParams, ResponseListener responseListener) {
        post(API_MEMBER_LOGIN, requestParams, responseListener);
    }

    /**
     * 第三方登录接口
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void memberLoginThird(RequestParams requestParams,
            ResponseListener responseListener) {
        post(API_MEMBER_LOGIN_THIRD, requestParams, responseListener);
    }

    /**
     * 获取采样点数据
     * 
     * @param api
     * @param responseListener
     */
    public static void measureGetData(String api, ResponseListener responseListener) {

        get(API_MEASURE_GETDATA + api, responseListener);
    }

    /**
     * 注册接口
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void memberRegister(RequestParams requestParams,
            ResponseListener responseListener) {
        post(API_MEMBER_REGISTER, requestParams, responseListener);
    }

    /**
     * 发送手机短信注册接口
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void accountGetCaptcha(RequestParams requestParams,
            ResponseListener responseListener) {
        post(API_ACCOUNT_GETCAPTCHA, requestParams, responseListener);
    }

    /**
     * 发送邮件注册联动密码修改接口
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void accountSendEmail(RequestParams requestParams,
            ResponseListener responseListener) {
        post(API_ACCOUNT_SENDEMAIL, requestParams, responseListener);
    }

    /**
     * 发送邮箱修改后再次修改接口
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void accountFindPwd(RequestParams requestParams, ResponseListener responseListener) {
        post(API_ACCOUNT_FINDPWD, requestParams, responseListener);
    }

    /**
     * 邮件注册联动密码修改接口
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void accountResetPwd(RequestParams requestParams,
            ResponseListener responseListener) {
        post(API_ACCOUNT_RESETPWD, requestParams, responseListener);
    }
    
    /**
     * 头像修改接口
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void memberModifyPhoto(RequestParams requestParams,
            ResponseListener responseListener) {
        post(API_MEMBER_MODIFY_PHOTO, requestParams, responseListener);
    }
    
    /**
     * 昵称修改接口
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void memberModifyNickName(RequestParams requestParams,
            ResponseListener responseListener) {
        post(API_MEMBER_MODIFY_NK, requestParams, responseListener);
    }
    
    /**
     * 登出接口
     * 
     * @param requestParams
     * @param responseListener
     */
    public static void memberLogout(RequestParams requestParams, ResponseListener responseListener) {
        post(API_MEMBER_LOGOUT, requestParams, responseListener);

    }
    
    
    
    
    public static void updateUserPassword(RequestParams requestParams, ResponseListener responseListener) {
        post(API_UPDATE_PASSWORD, requestParams, responseListener);

    }
    
    public static void deleteUserChild(RequestParams requestParams, ResponseListener responseListener) {
        post(API_CHILDREN_DEL, requestParams, responseListener);

    }
    
    /**
     * Plain GET with nothing sent beyond the fixed headers.
     */
    public static void usercenterApkGetVersion( ResponseListener responseListener) {
        get(API_APK_VERSION, responseListener);

    }

    public static void addMeasure( RequestParams requestParams,ResponseListener responseListener) {
        post(ADD_CARE_MEASURE, requestParams, responseListener);

    }
    public static void addFeedback( RequestParams requestParams,ResponseListener responseListener) {
        post(API_ADD_FEEDBACK, requestParams, responseListener);

    }

    /**
     * requestParams is not a RequestParams object but raw text appended to the path, for example
     * ?mid=5 gives /Measure/getMeasureList?mid=5; it is not encoded here.
     */
    public static void getMeasure( String requestParams,ResponseListener responseListener) {
        get(API_GET_CARE_MEASURE+requestParams,responseListener);

    }

    /**
     * The child identifier travels in the ChildId header via getTemp, not in the URL.
     */
    public static void getRealTemp(String ChildId, ResponseListener responseListener) {
        getTemp(API_GET_BABY_TEMPEARTURE, ChildId, responseListener);

    }

    /**
     * Plain GET to the app-version check path; the installed build is identified only through the
     * appVersion header.
     */
    public static void checkVersion(ResponseListener responseListener) {
        get(API_CHECK_VERSION, responseListener);

    }

    public static void deleteMeasure(RequestParams requestParams,ResponseListener responseListener) {
        post(API_DELETE_CARE_MEASURE,requestParams, responseListener);

    }
    
    public static void associateAcoount(RequestParams requestParams, ResponseListener responseListener) {
        post(API_ASSOCIATE_ACCOUNT,requestParams, responseListener);
        
    }
    
    public static void unAssociateAcoount(RequestParams requestParams, ResponseListener responseListener) {
        post(API_UNASSOCIATE_ACCOUNT,requestParams, responseListener);
        
    }
    
    public static void relateAccount(RequestParams requestParams, ResponseListener responseListener) {
        post(API_RELATE_ACCOUNT,requestParams, responseListener);
        
    }
    
    public static void findBabyAccount(RequestParams requestParams, ResponseListener responseListener) {
        post(API_FIND_BABY_ACCOUNT,requestParams, responseListener);
        
    }
    
    /**
     * Asynchronous form; parameters go into the query string through httpGetWithParams.
     */
    public static void easeGetList(RequestParams requestParams, ResponseListener responseListener) {
        httpGetWithParams(API_EASE_GETLIST, requestParams, responseListener);

    }
    /**
     * Blocking form of easeGetList that returns the raw body; the map needs at least one entry,
     * and the call must run off the UI thread.
     */
    public static String easeGetList(Map<String,String> requestParams) throws Throwable {
        return syncHttpGet(API_EASE_GETLIST,requestParams);
    }
    /**
     * Asynchronous lookup through httpGetWithParams, mirroring easeGetList for the find endpoint.
     */
    public static void easeFind(RequestParams requestParams, ResponseListener responseListener) {
        httpGetWithParams(API_EASE_FIND, requestParams, responseListener);

    }
    /**
     * Blocking form of easeFind with the same preconditions as the blocking easeGetList.
     */
    public static String easeFind(Map<String,String> requestParams) throws Throwable {
        return syncHttpGet(API_EASE_FIND,requestParams);
    }
    
    /**
     * The report request is sent as a JSON POST like the other Children and Temperature calls.
     */
    public static void getchildReport(RequestParams requestParams, ResponseListener responseListener) {
        post(API_GETCHILDREPORT,requestParams, responseListener);
        
    }
    
    /**
     * Builds the query by plain concatenation, so mid and token must already be URL-safe; for mid
     * 7 and token abc the request path is /Member/getAutorizationcode?mid=7&token=abc, with type
     * sent as a header.
     */
    public static void getAutorizationcode(String mid, String token,String type, ResponseListener responseListener) {
        getAutorizationcode(API_GETAUTORIZATIONCONDE+"?mid="+mid+"&token="+token,mid, token,type, responseListener);
        
    }
    
    /**
     * requestParams is raw text appended to the ecode path, and header supplies extra request
     * headers; that map must not be null.
     */
    public static void getEcodeUrl( String requestParams,ResponseListener responseListener,Map<String, String> header) {
        get(API_ECODE+requestParams,responseListener,header);

    }
}
