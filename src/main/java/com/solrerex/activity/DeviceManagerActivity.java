/*
 * Lists the devices bound to the user, fetched from the ALink service and held as one map per
 * device that the RecyclerView adapter reads directly. Tapping a row records its position and
 * opens DeviceSetActivity for a result. A nickname sent back is written into that row's map and
 * redrawn without a new fetch. A "brodevlist" broadcast, received between onStart and onDestroy,
 * marks the list stale so the next onResume fetches it again.
 */
package com.solrerex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrerex.R;
import com.solrerex.bean.AliDevList;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManagerActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "---DeviceManagerActivity---";

    /**
     * Keys of each row map. bindData, the click listener and onActivityResult use the literal
     * strings "model", "nick" and "uuid" instead, so these values must stay equal to them.
     */
    private static final String KEY_MODEL="model";
    private static final String KEY_NICK_NAME = "nick";
    private static final String KEY_UUID = "uuid";

    private RecyclerView devman_list;
    private DevListAdapter devListAdapter;

    private LinearLayout app_bar_title_back;
    private TextView app_bar_title_tv;
    private SharePreHelper sph;
    private Context mContext;

    /**
     * Replaced by a new list on every successful fetch; the adapter reads this field at each call,
     * so it always sees the latest one.
     */
    protected List<Map<String, Object>> devmanList;
    /**
     * Position of the row last tapped; onActivityResult uses it to find which row's nickname to
     * change.
     */
    int globalid = 0;

    boolean needShowInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_man_activity);
        mContext = this;
        sph = new SharePreHelper(this);
        devmanList = new ArrayList<Map<String, Object>>();
        initView();
    }

    private void initView(){
        devman_list = (RecyclerView)findViewById(R.id.devman_list);
        devman_list.setLayoutManager(new LinearLayoutManager(this));
        devman_list.setAdapter(devListAdapter = new DevListAdapter());
        app_bar_title_back = (LinearLayout) findViewById(R.id.app_bar_title_back);
        app_bar_title_back.setOnClickListener(this);
        app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(JDhelper.getStringRes(mContext, R.string.set_devman));

        // The first load happens here; later loads only come from onResume when needShowInfo is
        // set.
        getDevicelist();
    }

    private void getDevicelist(){
        // The flag is cleared before each fetch, so a "brodevlist" broadcast only causes one
        // reload on the next onResume; a failed fetch sets it again.
        needShowInfo = false;
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        ALinkBusinessEx biz = new ALinkBusinessEx();
        // The device list is requested from the ALink service. The response data is a JSON array
        // of AliDevList, or null when the user has no device (shown as an empty list).
        transitoryRequest.setMethod("mtop.openalink.app.core.devices.getbyuser");
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                Log.d(TAG, "onSuccess" + transitoryResponse.data);
                updateListView(transitoryResponse.data == null ? "[]" : transitoryResponse.data.toString());
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                Log.d(TAG, "onFailed");
                needShowInfo = true;
                // The user sees a toast text looked up from the error's sub code, and the list
                // keeps its previous rows.
                JDhelper._TOAST(mContext, JDhelper.getAliYunMsgBySubCode(aError.getSubCode()));
            }
        });
    }

    private void updateListView(String data){

        // The only caller never passes null, because a missing response becomes "[]" before the
        // call.
        if(data != null){
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<AliDevList>>(){}.getType();
            ArrayList<AliDevList> jsonobj=gson.fromJson(data,type);
            devmanList = new ArrayList<Map<String, Object>>();
            // Each device becomes one map. A nickname failing ComHelper.checkPara is stored as an
            // empty string, so bindData can call toString on it.
            for(int i=0; i<jsonobj.size(); i++){
                String modeltmp = jsonobj.get(i).getModel();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(KEY_MODEL, modeltmp);
                map.put(KEY_NICK_NAME, ComHelper.checkPara(jsonobj.get(i).getNickName())?jsonobj.get(i).getNickName():"");

                map.put(KEY_UUID, jsonobj.get(i).getUuid());
                // Index i equals the current size of the new list, so this simply appends in
                // response order.
                devmanList.add(i, map);
            }
            // Full refresh, since the whole list object was replaced.
            devListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_bar_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    private class DevListAdapter extends RecyclerView.Adapter<DevListHolder> {
        @Override
        public DevListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dev_man_item, parent, false);
            return new DevListHolder(view);
        }

        @Override
        public void onBindViewHolder(DevListHolder holder, int pos) {
            // Reads the current devmanList field, so after a reload or a nickname change it sees
            // the new data once notified.
            Map<String, Object> data = devmanList.get(pos);

            holder.bindData(data, pos);
        }

        @Override
        public int getItemCount() {

            return devmanList.size();
        }
    }

    private class DevListHolder extends RecyclerView.ViewHolder {

        private Map<String, Object> mData;
        private TextView devman_item_name, devman_item_nick;
        private LinearLayout devman_bind_ll;

        public DevListHolder(View itemView) {
            super(itemView);
            devman_item_name = (TextView)itemView.findViewById(R.id.devman_item_name);
            devman_item_nick = (TextView)itemView.findViewById(R.id.devman_item_nick);
            devman_bind_ll = (LinearLayout)itemView.findViewById(R.id.devman_bind_ll);
        }

        /**
         * Each bind replaces the click listener, so a recycled row holder always opens the device
         * it now shows.
         */
        public void bindData(Map<String,Object> data, int pos) {
            mData = data;

            devman_item_name.setText(JDhelper.getNameByModel(mData.get("model").toString()));
            devman_item_nick.setText(mData.get("nick").toString());

            devman_bind_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.d(TAG,pos+"");
                    // Stored before the activity starts, because the result arrives later with no
                    // position in it.
                    globalid = pos;
                    Intent intent = new Intent(mContext, DeviceSetActivity.class);
                    // Same extra names that BsyHistoryActivity reads from its intent.
                    intent.putExtra("jd_model",mData.get("model").toString());
                    intent.putExtra("jd_name",mData.get("nick").toString());
                    intent.putExtra("jd_uuid",mData.get("uuid").toString());
                    // Request code 11 is what onActivityResult checks for.
                    startActivityForResult(intent, 11);
                }
            });
        }
    }

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("brodevlist");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBoradcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only sets a flag and does no loading itself, so no fetch runs while
            // this screen is hidden; onResume picks the flag up.
            if (intent.getAction().equals("brodevlist")) {
                needShowInfo = true;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only when a "brodevlist" broadcast arrived while this screen was in the
        // background, or the last fetch failed.
        if(needShowInfo){
            getDevicelist();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 11 with result _CB_S_NICK is handled. The returned "nickname" replaces the
        // nick of the row at globalid, so the change shows without asking the server for the list
        // again.
        if (requestCode == 11 && resultCode == Constants._CB_S_NICK) {
            String nickname = data.getStringExtra("nickname");
            Log.d(TAG, nickname);
            // The map is changed in place; the set call puts back the same object.
            Map<String, Object> datad = devmanList.get(globalid);
            datad.put("nick", nickname);
            devmanList.set(globalid, datad);
            devListAdapter.notifyDataSetChanged();
        }
    }
}
