/*
 * Abstract fragment base that splits view creation into three subclass hooks and supplies shared
 * progress-dialog, error and toast helpers. onCreateView first calls the subclass onCreate to
 * build the view, then calls initWidget and startInvoke on it, in that order. Any exception from
 * those two hooks is printed and swallowed, so the view is still returned. A single ProgressDialog
 * is created lazily and reused across show calls. The error helpers turn an HTTP failure or a
 * server result bean into a short toast, and two result codes also trigger a broadcast or open
 * another screen.
 */
package com.valredor.thermometer.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.util.MessageUtil;

abstract public class BaseFragment extends Fragment {
    /**
     * Created on the first show and kept for the fragment's life, so repeated shows reuse one
     * dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = onCreate(inflater, container, savedInstanceState);
        // initWidget runs before startInvoke so that startInvoke can rely on the widgets already
        // being looked up. An exception thrown in initWidget skips startInvoke entirely.
        try {
            initWidget(view);
            startInvoke(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Must return the root view, because it is passed to initWidget and startInvoke and then
     * returned from onCreateView.
     */
    public abstract View onCreate(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 初始化view控件
     * 
     * @param view
     */
    abstract public void initWidget(View view);

    /**
     * view控件初始化完成并开始执行
     * 
     * @param view
     */
    abstract public void startInvoke(View view);


    protected void showProgressDialog() {
        showProgressDialog(getString(R.string.please_wait));
    }

    protected void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }


    /**
     * The cached dialog gets its title and message reset on each call. It is not cancelable, so
     * only dismissProgressDialog hides it.
     */
    protected void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setTitle(null);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both arguments are ignored, so every HTTP failure shows the same network_error toast.
     */
    protected void httpError(int httpCode, String json) {
        toastPrintShort(getActivity(), getActivity().getResources().getString(R.string.network_error));
    }

    /**
     * A null bean shows the network_error text. Otherwise the text comes from getCodeByName. Code
     * 101 also broadcasts the ACTION_TOKEN_TIMEOUT action, and code 220 also opens UpdateActivity.
     * The toast is shown only when the resolved text is non-null and non-empty.
     */
    protected void msgError(BaseBean baseBean) {
        String reason;
        if (baseBean != null) {
            reason = baseBean.getCodeByName(this.getActivity());
            if (baseBean.getCode() == 101){
                Intent inte = new Intent("com.valredor.thermometer.ble.android.ACTION_TOKEN_TIMEOUT");
                this.getActivity().sendBroadcast(inte);
            } else if (baseBean.getCode() == 220) {
                Intent intent = new Intent(getActivity(), UpdateActivity.class);
                startActivity(intent);
            }
        } else {
            reason = getActivity().getResources().getString(R.string.network_error);
        }
        if (reason != null && reason.length() > 0) {
            toastPrintShort(this.getActivity(), reason);
        }
    }


    protected void toastPrintShort(Context context, int id) {
        MessageUtil.toastPrint(context,getString(id),Toast.LENGTH_SHORT);
    }

    /**
    * @discription 系统级提示
    * @param context
    * @param text 提示内容
    */
    protected static void toastPrintShort(Context context, String text) {
        MessageUtil.toastPrint(context,text,Toast.LENGTH_SHORT);
    }
}
