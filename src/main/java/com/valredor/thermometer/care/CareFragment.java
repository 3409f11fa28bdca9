/*
 * Shows the current child's measurement records as an expandable list grouped by day, fetched from
 * the server one page at a time, and lets a long press on a record delete it. getMeasure builds a
 * query from the application-wide session (user id, token, child id) and the page counter; its
 * response listener merges each page into mListParent, rebuilds measureTime and
 * measureListBeanList from it, and passes both to the adapter. The page counter and these three
 * collections are shared by the initial load, pull-down, pull-up, child-change broadcasts and
 * deletion. setActivity and initWidget must run before startInvoke, which registers a receiver
 * through mActivity and uses the looked-up views.
 */
package com.valredor.thermometer.care;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.loopj.android.http.RequestParams;
import com.valredor.thermometer.activity.BaseFragment;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.adapter.CareExpandListViewAdapter;
import com.valredor.thermometer.bean.BaseBean;
import com.valredor.thermometer.bean.MeasureBaseBean;
import com.valredor.thermometer.bean.MeasureBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.ble.android.R;
import com.valredor.thermometer.net.HttpAPI;
import com.valredor.thermometer.net.ParserJson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CareFragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshExpandableListView careExpandableListView;
    /**
     * Next page to request, starting at 1; fresh loads reset it to 1 and each successful response
     * increments it, so a pull-up asks for the following page.
     */
    private int page = 1;
    private int count = 10;
    private CareExpandListViewAdapter careExpandListViewAdapter;
    private MainActivity mActivity;
    private LinearLayout mLinearLayout;
    /**
     * Holds only the most recent page received; each successful response replaces it before
     * merging.
     */
    private List<MeasureBean> measureList = new ArrayList<MeasureBean>();
    /**
     * One date key per group, in the same order as mListParent; these are the adapter's group
     * entries, and lookups by group index go through this list.
     */
    private List<String> measureTime = new ArrayList<String>();
    private List<HashMap<String, List<MeasureBean>>> measureListBeanList = new ArrayList<HashMap<String, List<MeasureBean>>>();
    /**
     * A single map reused across responses: each date key is put into it and this same instance is
     * appended to measureListBeanList, so a record is found as
     * measureListBeanList.get(g).get(measureTime.get(g)).get(c).
     */
    private HashMap<String, List<MeasureBean>> measureListBean = new HashMap<String, List<MeasureBean>>();
    private ImageView measure_add_notify_point;
    private TextView measure_add_info;
    /**
     * Read only by startInvoke to choose the hint visibility; it starts false, and the
     * isAddInfoHidden(boolean) method works from its own parameter without setting this field.
     */
    private boolean isAddInfoHidden;

    /**
     * Inflates care_fragment without attaching it; passing false leaves attaching to the
     * container.
     */
    @Override
    public View onCreate(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.care_fragment, container, false);
    }

    /**
     * Looks up the list, the empty-state notice and its hint views; startInvoke and getMeasure use
     * these fields, so this must run first.
     */
    @Override
    public void initWidget(View v) {
        careExpandableListView = (PullToRefreshExpandableListView) v.findViewById(R.id.care_baby_expandlistview);
        mLinearLayout = (LinearLayout) v.findViewById(R.id.measure_add_notify);
        measure_add_notify_point = (ImageView) v.findViewById(R.id.measure_add_notify_point);
        measure_add_info = (TextView) v.findViewById(R.id.measure_add_info);
    }

    @Override
    public void startInvoke(View v) {
        careExpandListViewAdapter = new CareExpandListViewAdapter(getActivity(), measureTime, measureListBeanList);
        careExpandableListView.getRefreshableView().setAdapter(careExpandListViewAdapter);
        // A null indicator removes the default expand arrow from group rows.
        careExpandableListView.getRefreshableView().setGroupIndicator(null);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the next
        // page.
        careExpandableListView.setMode(PullToRefreshBase.Mode.BOTH);
        careExpandableListView.setOnRefreshListener(onRefresh());
        careExpandableListView.getRefreshableView().setOnItemLongClickListener(longItemClick());
        // Both actions signal that the selected child changed; the receiver is registered on
        // mActivity and unregistered in onDestroy.
        mRefreshCareReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valredor.changebaby");
        filter.addAction("com.valredor.changemybaby");

        mActivity.registerReceiver(mRefreshCareReceiveBroadCast, filter);

        if (isAddInfoHidden) {
            measure_add_notify_point.setVisibility(View.INVISIBLE);
            measure_add_info.setVisibility(View.INVISIBLE);
        } else {
            measure_add_notify_point.setVisibility(View.VISIBLE);
            measure_add_info.setVisibility(View.VISIBLE);
        }
        // Starts a fresh load: page 1 and no merged groups, and expandFirstGroup is true here, so
        // the first day opens once data arrives.
        page = 1;
        mListParent.clear();
        getMeasure(expandFirstGroup);
    }

    /**
     * Must be called before startInvoke, which registers the receiver through this activity, and
     * onDestroy uses it again to unregister.
     */
    public void setActivity(MainActivity activity) {
        mActivity = activity;
    }

    /**
     * Only child rows open the delete dialog; for group rows the handler returns false, leaving
     * the long press unconsumed.
     */
    private AdapterView.OnItemLongClickListener longItemClick() {
        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                boolean handled = true;
                long packedPosition;
                int childPosition = -1;
                int groupPosition = -1;
                // getPackedPositionType reads the row type from the id; the flat list position is
                // then converted to group and child indices with getExpandableListPosition.
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    ExpandableListView listView = (ExpandableListView) parent;
                    packedPosition = listView.getExpandableListPosition(position);
                    groupPosition = ExpandableListView
                            .getPackedPositionGroup(packedPosition);

                    childPosition = ExpandableListView
                            .getPackedPositionChild(packedPosition);
                    showDeleteMeasureDialog(groupPosition, childPosition);
                } else {
                    handled = false;
                }
                return handled;
            }

        };
    }

    /**
     * Asks for confirmation; the delete request starts only from the delete button, after the
     * dialog is dismissed, and cancel just closes it.
     */
    private void showDeleteMeasureDialog(final int groupPosition, final int childPosition) {
        final Dialog mDeleteChildDialog = new Dialog(getActivity(), R.style.scan_device_activity_style);
        mDeleteChildDialog.setContentView(R.layout.delete_dialog_layout);
        mDeleteChildDialog.findViewById(R.id.delete_child_delete_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteChildDialog.dismiss();
                callDeleteMeasure(groupPosition, childPosition);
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
     * Finds the record through its group's date key, sends its measureid with the session token,
     * user id and child id, and on success removes it from the local lists instead of reloading.
     */
    private void callDeleteMeasure(final int groupPosition, final int childPosition) {
        // The progress dialog is dismissed first in the response callback, whatever the outcome.
        showProgressDialog();
        MeasureBean measureBean = measureListBeanList.get(groupPosition).get(measureTime.get(groupPosition)).get(childPosition);
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", KzyApplication.getInstance().userInfo.getTokenId());
        requestParams.put("mid", KzyApplication.getInstance().userInfo.getMid());
        // The record belongs to the child shown: a bound child overrides the own child, as in getMeasure.
        requestParams.put("mcid", KzyApplication.getInstance().BindchildrenInfoBean != null
                ? KzyApplication.getInstance().BindchildrenInfoBean.getId() : KzyApplication.getInstance().childrenInfoBean.getId());
        requestParams.put("measureid", measureBean.getMeasureid());
        HttpAPI.deleteMeasure(requestParams, new HttpAPI.ResponseListener() {
            @Override
            public void onResponse(int httpCode, String result) {
                dismissProgressDialog();
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    BaseBean baseBean = ParserJson.fromJson(result, BaseBean.class);
                    if (baseBean.isSuccess()) {
                        toastPrintShort(getActivity(), R.string.delete_success);
                        // This is the same list object held in mListParent, because getSubList
                        // returns the live inner list, so changing it also changes the data later
                        // merges read.
                        List<MeasureBean> list = measureListBeanList.get(groupPosition).get(measureTime.get(groupPosition));
                        // When a group has only one record, the whole group is dropped, so that a
                        // later merge does not bring it back.
                        if (list.size() == 1) {
                            measureTime.remove(groupPosition);
                            mListParent.remove(list);
                        } else {
                            // Removes by index; measureTime is untouched because the group still
                            // has records.
                            list.remove(childPosition);
                        }
                        careExpandListViewAdapter.refreshListView(measureTime, measureListBeanList);
                        // The empty-state notice is shown once the last group is gone and hidden
                        // otherwise.
                        if (measureTime.isEmpty()) {
                            mLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            mLinearLayout.setVisibility(View.GONE);
                        }
                    } else {
                        msgError(baseBean);
                    }
                } else {
                    httpError(httpCode, result);
                }
            }
        });
    }


    /**
     * expandFirstGroup says whether to expand the first group after a successful load. Pull-up
     * passes false so the list stays as it is.
     */
    public void getMeasure(boolean expandFirstGroup) {
        // With no login, everything is cleared and the empty notice shown, and no request is made.
        if (!KzyApplication.getInstance().isLogin) {
            mListParent.clear();
            measureTime.clear();
            measureListBeanList.clear();
            careExpandListViewAdapter.refreshListView(measureTime, measureListBeanList);
            mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            // With neither an own nor a bound child there is nothing to fetch, so the list is
            // cleared the same way.
            if ((KzyApplication.getInstance().childrenInfoBean == null) && (KzyApplication.getInstance().BindchildrenInfoBean == null)) {
                mListParent.clear();
                measureTime.clear();
                measureListBeanList.clear();
                careExpandListViewAdapter.refreshListView(measureTime, measureListBeanList);
                mLinearLayout.setVisibility(View.VISIBLE);
            } else {
                String mcid = "";
                String mid = "";
                String tokenId = "";
                // An own child supplies the user id, token and child id; if only a bound child
                // exists, mid and token stay empty strings in the query.
                if (KzyApplication.getInstance().childrenInfoBean != null) {
                    mid = String.valueOf(KzyApplication.getInstance().userInfo.getMid());
                    tokenId = KzyApplication.getInstance().userInfo.getTokenId();
                    mcid = KzyApplication.getInstance().childrenInfoBean.getId();
                }

                // A bound child's id replaces the own child's id, and the add-point marker is
                // hidden.
                if (KzyApplication.getInstance().BindchildrenInfoBean != null) {
                    mcid = KzyApplication.getInstance().BindchildrenInfoBean.getId();
                    measure_add_notify_point.setVisibility(View.INVISIBLE);
                }
                // An empty child id falls back to the cleared, empty view rather than sending a
                // request.
                if (TextUtils.isEmpty(mcid)) {
                    mListParent.clear();
                    measureTime.clear();
                    measureListBeanList.clear();
                    careExpandListViewAdapter.refreshListView(measureTime, measureListBeanList);
                    mLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    // For example, page 2 with count 10 gives
                    // "?mid=…&token=…&mcid=…&page=2&count=10", appended by HttpAPI to its measure
                    // endpoint.
                    String url = "?" + "mid=" + mid + "&token=" + tokenId + "&mcid="
                            + mcid + "&page=" + page + "&count=" + count;
                    HttpAPI.getMeasure(url, getMeasureOnResponse(expandFirstGroup));
                }
            }
        }
    }

    private HttpAPI.ResponseListener getMeasureOnResponse(final boolean expandFirstGroup) {
        return new HttpAPI.ResponseListener() {

            @Override
            public void onResponse(int httpCode, String result) {
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    MeasureBaseBean baseBean = ParserJson.fromJson(result, MeasureBaseBean.class);
                    if (baseBean.isSuccess()) {

                        // On page 1 the response replaces earlier groups rather than adding to
                        // them, even if the caller did not clear them.
                        if (page == 1) {
                            mListParent.clear();
                        }
                        // Advanced only after a successful response, so a failed request leaves
                        // the same page to be asked for again.
                        page++;
                        measureList = baseBean.getData();
                        mergeData(measureList);
                        // The date keys are rebuilt from the merged groups, so measureTime always
                        // follows mListParent's order.
                        measureTime = getDateList(mListParent);
                        for (int i = 0; i < measureTime.size(); i++) {
                            List<MeasureBean> subBeanList = getSubList(measureTime.get(i));
                            measureListBean.put(measureTime.get(i), subBeanList);
                            measureListBeanList.add(measureListBean);
                        }

                        careExpandListViewAdapter.refreshListView(measureTime, measureListBeanList);
                        if (measureTime.isEmpty()) {
                            mLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            mLinearLayout.setVisibility(View.GONE);
                            // Only group 0 is expanded, and only when asked; pull-up passes false
                            // so the user's expansion state is kept.
                            if (expandFirstGroup) {
                                ExpandableListView expandableListView = careExpandableListView.getRefreshableView();
                                expandableListView.expandGroup(0);
                            }
                        }

                    } else {
                        msgError(baseBean);
                    }
                } else {
                    httpError(httpCode, result);
                }

            }
        };
    }

    // general childrenlist
    private List<List<MeasureBean>> mListParent = new ArrayList<List<MeasureBean>>();

    /**
     * Two records with the same ten-character prefix end up in one inner list; a record with a new
     * prefix starts a new group at the end of mListParent.
     */
    private void insertChildIntoParentList(MeasureBean data, String key) {
        // get child list according to key.
        List<MeasureBean> targetChildList = getSubList(key);
        if(targetChildList != null) {
            targetChildList.add(data);
        } else {
            List<MeasureBean> mList = new ArrayList<MeasureBean>();
            mList.add(data);
            mListParent.add(mList);
        }
    }

    /**
     * The key is the first ten characters of createTime; a createTime shorter than that makes
     * substring throw StringIndexOutOfBoundsException.
     */
    private void mergeData(List<MeasureBean> source) {
        if(source.size() > 0) {
            for(MeasureBean data: source){
                String key = data.getCreateTime().substring(0,10);
                insertChildIntoParentList(data, key);
            }
        }
    }

    /**
     * Reads each group's first record to produce its key; groups are never empty, because a group
     * is created with one record and a delete drops the whole group when it holds its last record.
     */
    private List<String> getDateList(List<List<MeasureBean>> parentList) {
        List<String> strResult = new ArrayList<>();
        for (List<MeasureBean> child : mListParent) {
            MeasureBean elem = child.get(0);
            strResult.add(elem.getCreateTime().substring(0,10));
        }

        return strResult;
    }

    /**
     * Scans every group, so if two groups share a key the later one is returned; a null first
     * record ends the scan with null, which makes the caller start a new group.
     */
    private List<MeasureBean> getSubList(String key) {
        List<MeasureBean> targetChildList = null;
        for(List<MeasureBean> child: mListParent) {
            MeasureBean elem = child.get(0);
            if(elem == null) {
                targetChildList = null;
                break;
            }

            String dt = elem.getCreateTime().substring(0,10);
            if(dt.equals(key)){
                targetChildList = child;
            }
        }

        return targetChildList;
    }

    /**
     * Pull-down resets the page and groups, then reloads with expandFirstGroup; pull-up requests
     * the next page without expanding. Both also start GetDataTask, which ends the refresh
     * indicator on its own timer, separately from the network response.
     */
    private PullToRefreshBase.OnRefreshListener2<ExpandableListView> onRefresh() {
        return new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                page = 1;
                mListParent.clear();
                getMeasure(expandFirstGroup);
                new GetDataTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getMeasure(false);
                new GetDataTask().execute();

            }

        };
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Waits about 2000 ms on a background thread, then calls onRefreshComplete on the UI thread;
     * an interrupt only shortens the wait, and the null result is never read.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            careExpandableListView.onRefreshComplete();
        }
    }

    /**
     * Reloads from page 1; the groups are cleared by the response handler, which drops them
     * whenever page is 1.
     */
    public void addCareMeasure() {
        page = 1;
        getMeasure(expandFirstGroup);
    }

    /**
     * Nothing in this class reassigns it, so every caller passing it asks for the first group to
     * be expanded.
     */
    private boolean expandFirstGroup = true;

    /**
     * The null checks let this run before initWidget has set the views. When true, the marker is
     * hidden and the hint tells about the other child; otherwise both are shown with the default
     * hint.
     */
    public void isAddInfoHidden(boolean isAddInfoHidden) {
        if (measure_add_notify_point != null && measure_add_info != null) {
            if (isAddInfoHidden) {
                measure_add_notify_point.setVisibility(View.INVISIBLE);
                measure_add_info.setVisibility(View.VISIBLE);
                measure_add_info.setText(getResources().getString(R.string.title_care_otherbaby_hint));
            } else {
                measure_add_notify_point.setVisibility(View.VISIBLE);
                measure_add_info.setVisibility(View.VISIBLE);
                measure_add_info.setText(getResources().getString(R.string.title_care_hint));
            }
        }
    }

    private ReceiveBroadCast mRefreshCareReceiveBroadCast;

    /**
     * Clears all groups and shows the empty notice before reloading, so the previous child's
     * records are not shown while the new request runs.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            page = 1;
            mListParent.clear();
            measureTime.clear();
            measureListBeanList.clear();
            careExpandListViewAdapter.refreshListView(measureTime, measureListBeanList);
            mLinearLayout.setVisibility(View.VISIBLE);
            getMeasure(expandFirstGroup);
        }
    }

    /**
     * The guard covers the case where startInvoke never registered the receiver or setActivity was
     * never called.
     */
    @Override
    public void onDestroy() {
        if (mRefreshCareReceiveBroadCast != null && mActivity != null)
            mActivity.unregisterReceiver(mRefreshCareReceiveBroadCast);
        super.onDestroy();
    }
}
