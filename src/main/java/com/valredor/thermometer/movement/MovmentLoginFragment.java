/*
 * Shows a single login/register button and, once the login screen reports success, marks the
 * application as logged in and loads the first child record into application state. Clicking the
 * button starts UserLoginActivity with request code 101, and onActivityResult accepts only that
 * code paired with result code 200. The child list is fetched asynchronously through
 * HttpAPI.childrenGetList, so the switch to the movement screen can happen before that data
 * arrives. State is shared through the KzyApplication singleton rather than kept in the fragment.
 */
package com.valredor.thermometer.movement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.BaseFragment;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.ChildrenInfoListBaseBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.easemob.applib.controller.HXSDKHelper;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;
import com.valredor.thermometer.usercenter.UserLoginActivity;

import java.util.List;

public class MovmentLoginFragment extends BaseFragment implements View.OnClickListener {

    private Button mButton;
    /**
     * Host activity captured in onCreate; the cast throws ClassCastException if the fragment is
     * attached to any other activity.
     */
    private MainActivity mainActivity;


    @Override
    public View onCreate(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        return inflater.inflate(R.layout.movement_login_fragment_base, container, false);
    }

    @Override
    public void initWidget(View view) {
        mButton = (Button) view.findViewById(R.id.login_register_button);
    }

    @Override
    public void startInvoke(View view) {
        // Needs mButton to have been assigned by initWidget beforehand, otherwise this throws
        // NullPointerException.
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.login_register_button:{
            Intent mLoginIntent = new Intent(getActivity(), UserLoginActivity.class);
            // 101 is the request code that onActivityResult checks for.
            startActivityForResult(mLoginIntent , 101);
        }
            
            break;
        default:
            break;
        }
    }
    
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode==101&&resultCode==200) {
            
            KzyApplication.getInstance().isLogin = true;
            getBabybInfo();
            // Switches screens only when the chat SDK helper already reports a login; otherwise
            // the flags stay as set and this fragment remains shown.
            if (HXSDKHelper.getInstance().isLogined()) {
                KzyApplication.getInstance().isEasemobLogin = true;
                mainActivity.switchToMovement();
            }
        
        }
    
    }
    
    /**
     * Reads the token and mid from the stored userInfo, so it must run only after login has filled
     * that object in.
     */
    private void getBabybInfo() {
        String token = KzyApplication.getInstance().userInfo.getTokenId();
        int mid = KzyApplication.getInstance().userInfo.getMid();
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", token);
        requestParams.put("mid", mid);
        
        HttpAPI.childrenGetList(requestParams, new HttpAPI.ResponseListener() {
            public void onResponse(int httpCode, String result) {
                if (httpCode == 200) {
                    ChildrenInfoListBaseBean baseBean = ParserJson.fromJson(result, ChildrenInfoListBaseBean.class);
                    if (baseBean.isSuccess()) {
                        List<ChildrenInfoBean> childrenList = baseBean.getData();
                        // Only the first child in the list is stored; an empty list leaves any
                        // earlier childrenInfoBean in place.
                        if (childrenList.size() > 0) {
                            KzyApplication.getInstance().childrenInfoBean = childrenList.get(0);
                            KzyApplication.getInstance().saveBabyInfo();
                        }
                    }
                } else {
                    // For a failed request, result carries the exception message rather than a
                    // response body, as produced by HttpAPI.httpInvoke.
                    MovmentLoginFragment.this.httpError(httpCode, result);
                }

            }
        });
        
    }

}
