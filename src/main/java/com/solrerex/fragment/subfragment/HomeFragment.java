/*
 * Shows the home tab: a header with the user's nickname, sign line and avatar, and a RecyclerView
 * whose adapter depends on state. With no stored token the list holds one login row. With a token
 * it asks the device service for the user's devices; empty data gives one add-device row, and
 * otherwise each device becomes a map whose status fields are filled by a separate per-device
 * status request. Broadcasts only raise flags, and onResume reloads the flagged parts. Opening a
 * device row starts its control activity for a result, and a matching result refreshes just that
 * row.
 */
package com.solrerex.fragment.subfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrerex.R;
import com.solrerex.activity.AddNewDeviceActivity;
import com.solrerex.activity.BsyCtrlActivity;
import com.solrerex.activity.HairRollerActivity;
import com.solrerex.activity.LoginActivity;
import com.solrerex.activity.LrpCtrlActivity;
import com.solrerex.activity.UserInfoActivity;
import com.solrerex.bean.AliDevList;
import com.solrerex.bean.AliDeviceStatus;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One TransitoryRequest and ALinkBusinessEx pair is shared by every network call here, and
 * mSampleList backs whichever of the three adapters is attached.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private UnbindAdapter unbindAdapter;
    private UnLoginAdapter unloginadapter;
    /**
     * Assigned only when a device list is built; every status callback calls notifyDataSetChanged
     * on it, so those callbacks rely on a device list having been attached first.
     */
    private SampleAdapter devadapter;
    private SwipeRefreshLayout swipe;
    private TextView app_bar_sign, app_bar_nickname;
    private LinearLayout app_bar_home_ll, add_new_dev;
    private String TAG = "---home---";
    /**
     * Created on first use by initTranBiz and reused afterwards; each call sets its method and
     * "uuid" parameter again before sending, so the values from the previous call stay in it until
     * overwritten.
     */
    private TransitoryRequest transitoryRequest = null;
    private ALinkBusinessEx biz;
    private SharePreHelper sph;
    // position of the hair curler item opened last; -1 when none
    private int globalid = -1;
    /**
     * Set together with globalmodel only when the HairRollerActivity row is tapped;
     * onActivityResult reads both to decide whether to refresh a row.
     */
    private String itemuuid = "";
    private String globalmodel = "";
    private ImageView home_avatar_icon;
    /**
     * The three flags are raised by mBroadcastReceiver and read in onResume; getDeviceList and
     * getUserinfo clear their own flag on entry, while showAvatar clears its flag only after it
     * loads a stored avatar.
     */
    boolean needShowAvatar = false;
    boolean needShowDevlist = false;
    boolean needShowInfo = false;

    /**
     * Replaced with a new list on every load rather than cleared, and the adapters read this field
     * at bind time, so they always show the latest list.
     */
    protected List<Map<String, Object>> mSampleList;

    /**
     * Factory that stores the given string in the arguments bundle under the key "args".
     */
    public static HomeFragment newInstance(String args) {
        HomeFragment homeFragment = new HomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("args", args);
        homeFragment.setArguments(bundle);
        return homeFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sub_home, container, false);
        // sph must exist before initView, because getUserinfo and islogin read from it.
        sph = new SharePreHelper(getContext());
        Log.d(TAG,"createvoew");
        initView(v);
        // Runs after initView because both result paths set an adapter on recyclerView.
        getDeviceList();
        return v;
    }

    private void initView(View v) {
        app_bar_home_ll = (LinearLayout) v.findViewById(R.id.app_bar_home_ll);
        app_bar_home_ll.setOnClickListener(this);
        app_bar_nickname = (TextView) v.findViewById(R.id.app_bar_nickname);
        app_bar_sign = (TextView) v.findViewById(R.id.app_bar_sign);
        getUserinfo();
        swipe = (SwipeRefreshLayout) v.findViewById(R.id.swipe_box);
        initSwipe();
        recyclerView = (RecyclerView) v.findViewById(R.id.home_devlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        add_new_dev = (LinearLayout) v.findViewById(R.id.add_new_dev);
        add_new_dev.setOnClickListener(this);
        home_avatar_icon = (ImageView) v.findViewById(R.id.home_avatar_icon);
        showAvatar();
    }

    /**
     * Loads the "fogavatar" URL when ComHelper.checkPara accepts it. Otherwise it sets the default
     * image only if a broadcast raised needShowAvatar, so on first creation the layout's own image
     * stays.
     */
    private void showAvatar() {
        String avatarurl = new SharePreHelper(getContext()).getData("fogavatar");
        if (ComHelper.checkPara(avatarurl)) {
            JDhelper.updateImgView(getContext(), avatarurl, home_avatar_icon);
            needShowAvatar = false;
        } else {
            if(needShowAvatar){
                home_avatar_icon.setImageResource(R.mipmap.setting_avatar);
            }
        }
    }

    private void initSwipe() {
        swipe.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        // The spinner is stopped after a fixed 2000 ms delay, whether or not the device and status
        // requests have answered by then.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDeviceList();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_bar_home_ll:
                toUserInfoActivity();
                break;
            case R.id.add_new_dev:
                toAddNewDevice();
                break;
            default:
                break;

        }
    }

    /**
     * Logged in: nickname from "fognick", or a placeholder string when that value fails checkPara,
     * plus the logged-in sign text. Logged out: a different placeholder and sign text.
     */
    private void getUserinfo() {
        needShowInfo = false;
        if (islogin() && sph != null) {
            if (ComHelper.checkPara(sph.getData("fognick")))
                app_bar_nickname.setText(sph.getData("fognick"));
            else
                app_bar_nickname.setText(JDhelper.getStringRes(getContext(), R.string.set_birth_ep));
            app_bar_sign.setText(JDhelper.getStringRes(getContext(), R.string.home_nick_sign));
        } else {
            app_bar_nickname.setText(JDhelper.getStringRes(getContext(), R.string.set_nick_ep));
            app_bar_sign.setText(JDhelper.getStringRes(getContext(), R.string.home_unlogin_sign));
        }
    }

    /**
     * Login means only that the stored "fogtoken" passes ComHelper.checkPara; sph must already be
     * non-null here.
     */
    private boolean islogin() {
        if (ComHelper.checkPara(sph.getData("fogtoken")))
            return true;
        else
            return false;
    }

    /**
     * Both this and toUserInfoActivity send a logged-out user to LoginActivity instead of the
     * requested screen.
     */
    private void toAddNewDevice() {
        Intent intent;
        if (islogin()) {
            intent = new Intent(getContext(), AddNewDeviceActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
        }
    }

    private void toUserInfoActivity() {
        Intent intent;
        if (islogin()) {
            intent = new Intent(getContext(), UserInfoActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Logged in: sends the per-user device request and hands non-null data to initSampleList.
     * Logged out: no request; initSampleList(null) builds the login row.
     */
    private void getDeviceList() {
        needShowDevlist = false;
        if (islogin()) {
            // Makes sure transitoryRequest and biz exist before the method is set on the request.
            initTranBiz();
            try {
                transitoryRequest.setMethod("mtop.openalink.app.core.devices.getbyuser");
                biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
                    @Override
                    public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                        Log.d(TAG, "onSuccess" + transitoryResponse.data);
                        if (transitoryResponse.data != null) {
                            initSampleList(transitoryResponse.data.toString());
                        } else {
                            // A single empty map gives UnbindAdapter exactly one row, the
                            // add-device prompt.
                            mSampleList = new ArrayList<>();
                            Map<String, Object> map = new HashMap<>();
                            mSampleList.add(0, map);
                            recyclerView.setAdapter(unbindAdapter = new UnbindAdapter());
                        }

                    }

                    @Override
                    public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                        // Failure is only logged; the list keeps whatever adapter and data it had
                        // before.
                        Log.d(TAG, "onFailed");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            initSampleList(null);
        }
    }

    /**
     * Both objects are created together, keyed on transitoryRequest alone, so biz is non-null
     * whenever transitoryRequest is.
     */
    private void initTranBiz() {
        if (transitoryRequest == null) {
            transitoryRequest = new TransitoryRequest();
            biz = new ALinkBusinessEx();
        }
    }

    public static final String KEY_ICON = "icon";
    public static final String KEY_STATUS = "status";
    public static final String KEY_DES = "des";
    public static final String KEY_MAC = "mac";
    public static final String KEY_NAME = "name";
    public static final String KEY_DATA = "data";
    public static final String KEY_DEV_FLAG = "flag";
    public static final String KEY_MODEL = "model";
    public static final String KEY_UUID = "uuid";

    /**
     * Parses the device array, adds one map per device with empty status fields, and fires one
     * status request per device whose callback fills that same map later. A null argument builds
     * the single login row instead.
     */
    private void initSampleList(String jsonstr) {
        if (jsonstr != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // AliDevList objects and not plain maps.
            Type jsonType = new TypeToken<ArrayList<AliDevList>>() {
            }.getType();
            ArrayList<AliDevList> jsonobj = gson.fromJson(jsonstr, jsonType);
            // The local alias is captured by the callbacks, so they keep writing to the list of
            // this load.
            final List<Map<String, Object>> list = mSampleList = new ArrayList<>();
            for (int i = 0; i < jsonobj.size(); i++) {
                final String modeltmp = jsonobj.get(i).getModel();
                final Map<String, Object> map = new HashMap<>();
                // A final copy of the loop index for the callback, which can only capture final
                // locals.
                final int index = i;
                map.put(KEY_ICON, JDhelper.getResourceByModel(modeltmp));
                // Status, description and flag start as empty strings so SampleHolder's toString
                // calls have a value before the status response arrives; KEY_DATA stays absent
                // until then.
                map.put(KEY_STATUS, "");
                map.put(KEY_DES, "");
                map.put(KEY_MAC, jsonobj.get(i).getMac());
                // Devices whose nickname fails checkPara are shown with an empty name.
                map.put(KEY_NAME, ComHelper.checkPara(jsonobj.get(i).getNickName()) ? jsonobj.get(i).getNickName() : "");
                map.put(KEY_DEV_FLAG, "");
                map.put(KEY_MODEL, modeltmp);
                map.put(KEY_UUID, jsonobj.get(i).getUuid());
                // The shared request is given this device's uuid just before the call, so each
                // request carries the uuid of the device on that loop pass.
                transitoryRequest.setMethod("mtop.openalink.app.core.device.get.status");
                transitoryRequest.putParam("uuid", jsonobj.get(i).getUuid());
                biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
                    @Override
                    public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                        Log.d(TAG, "_DEV_GETSTATUS" + transitoryResponse.data);
                        if (transitoryResponse.data != null) {
                            String jsoncmdstr = transitoryResponse.data.toString();
                            if (ComHelper.checkPara(jsoncmdstr)) {
                                Gson gson = new Gson();
                                AliDeviceStatus devcmd = gson.fromJson(jsoncmdstr, AliDeviceStatus.class);
                                Log.d(TAG, jsoncmdstr);
                                // Two response shapes are handled: a work-status device and a
                                // water-value device. When neither field is present, only the raw
                                // JSON is stored under KEY_DATA.
                                if (devcmd.getWorkStatus() != null) {
                                    // Remaining time takes priority over the work time; when
                                    // neither field is present, the status stays the empty string
                                    // set at creation.
                                    if (devcmd.getWorkTime_Left() != null) {
                                        map.put(KEY_STATUS, JDhelper.getTimeBySec(devcmd.getWorkTime_Left().getValue()));
                                    } else if (devcmd.getWorkTime() != null) {
                                        map.put(KEY_STATUS, JDhelper.getTimeBySec(devcmd.getWorkTime().getValue()));
                                    }
                                    // A non-"0" error code takes precedence over online state: the
                                    // description becomes the error text and the flag the code.
                                    // For example, code "0" with online state "off" sets a fixed
                                    // offline text and leaves the flag unchanged.
                                    if (!devcmd.getErrorCode().getValue().equals("0")) {
                                        map.put(KEY_DES, JDhelper.getErrorByCode(devcmd.getErrorCode().getValue()));
                                        map.put(KEY_DEV_FLAG, devcmd.getErrorCode().getValue());
                                    } else {
                                        if (devcmd.getOnlineState().getValue().equals("off")) {
                                            map.put(KEY_DES, "\u79bb\u7ebf");
                                        } else {
                                            // Online and error-free: the description comes from
                                            // the work status read together with this device's
                                            // model, and the flag holds the raw work status.
                                            map.put(KEY_DES, JDhelper.getWorkStatus(devcmd.getWorkStatus().getValue(), modeltmp));
                                            map.put(KEY_DEV_FLAG, devcmd.getWorkStatus().getValue());
                                        }
                                    }
                                } else if (devcmd.getWaterValue() != null) {
                                    // Water-value devices get both texts from the water value and
                                    // part fields; their flag stays the empty string.
                                    map.put(KEY_STATUS, JDhelper.getWaterValueStatus(getContext(), devcmd.getWaterValue().getValue()));
                                    map.put(KEY_DES, JDhelper.getWaterValueDes(getContext(), devcmd.getPart().getValue()));
                                }
                                map.put(KEY_DATA, jsoncmdstr);
                                // Runs asynchronously after the loop below has already added this
                                // map at index, so set() replaces the same map in place; if the
                                // response arrives before the list is filled, index may not exist
                                // yet. It writes to the list of this load, not to one a later
                                // reload made.
                                list.set(index, map);
                                devadapter.notifyDataSetChanged();
                            }
                        }

                    }

                    @Override
                    public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                        Log.d(TAG, "onFailed");
                    }
                });
                // Inserting at index i appends, because the loop runs in order from 0 and adds one
                // map per pass.
                mSampleList.add(index, map);
            }
            // The adapter is attached once the loop has added every map, so it starts with the
            // full row count.
            recyclerView.setAdapter(devadapter = new SampleAdapter());
        } else {
            // Logged-out path: one empty map, so UnLoginAdapter shows exactly one login row.
            mSampleList = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            mSampleList.add(0, map);
            recyclerView.setAdapter(unloginadapter = new UnLoginAdapter());
        }
    }

    /**
     * Refreshes only the row at globalid, with the same rules as the full load except for the time
     * field. It reuses transitoryRequest and biz, which a logged-in device load created, and
     * writes into mSampleList at the moment the response arrives.
     */
    private void updateOneItem(String uuid) {
        if (globalid >= 0) {
            final Map<String, Object> itemmap = mSampleList.get(globalid);
            transitoryRequest.setMethod("mtop.openalink.app.core.device.get.status");
            transitoryRequest.putParam("uuid", uuid);
            biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
                @Override
                public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                    Log.d(TAG, "_DEV_GETSTATUS" + transitoryResponse.data);
                    if (transitoryResponse.data != null) {
                        String jsoncmdstr = transitoryResponse.data.toString();
                        if (ComHelper.checkPara(jsoncmdstr)) {
                            Gson gson = new Gson();
                            AliDeviceStatus devcmd = gson.fromJson(jsoncmdstr, AliDeviceStatus.class);
                            Log.d(TAG, jsoncmdstr);
                            if (devcmd.getWorkStatus() != null) {
                                // Unlike the full list load, only the work time is checked
                                // here; remaining time is not used when refreshing a single row.
                                if (devcmd.getWorkTime() != null) {
                                    itemmap.put(KEY_STATUS, JDhelper.getTimeBySec(devcmd.getWorkTime().getValue()));
                                }
                                if (!devcmd.getErrorCode().getValue().equals("0")) {
                                    itemmap.put(KEY_DES, JDhelper.getErrorByCode(devcmd.getErrorCode().getValue()));
                                    itemmap.put(KEY_DEV_FLAG, devcmd.getErrorCode().getValue());
                                } else {
                                    if (devcmd.getOnlineState().getValue().equals("off")) {
                                        itemmap.put(KEY_DES, "\u79bb\u7ebf");
                                    } else {
                                        // The model passed for the description is fixed to the one
                                        // that opens HairRollerActivity, because onActivityResult
                                        // calls this method only for that model.
                                        itemmap.put(KEY_DES, JDhelper.getWorkStatus(devcmd.getWorkStatus().getValue(), "JINDAO_LIVING_HAIRCURLER_KD3886B"));
                                        itemmap.put(KEY_DEV_FLAG, devcmd.getWorkStatus().getValue());
                                    }
                                }
                            }
                        }
                        // Stored whenever data is non-null, even when the string fails checkPara
                        // and no status fields were updated.
                        itemmap.put(KEY_DATA, jsoncmdstr);
                        mSampleList.set(globalid, itemmap);
                        devadapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                    Log.d(TAG, "onFailed");
                }
            });
        }
    }

    /**
     * Only raises flags; the reloads wait for onResume, so broadcasts sent while another activity
     * is on top take effect when this tab is shown again.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
                if(action.equals("broavatar")){
                    needShowAvatar = true;
                }
                if(action.equals("brodevlist")){
                    needShowDevlist = true;
                }
                if(action.equals("bronick")){
                    needShowInfo = true;
                }
        }
    };

    /**
     * Listens for the three actions the receiver checks; registration uses the hosting context,
     * which the fragment must still be attached to.
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("broavatar");
        myIntentFilter.addAction("brodevlist");
        myIntentFilter.addAction("bronick");
        getContext().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Acts only when both the request code and the result code equal Constants.NEEDUPDATE, the
     * model recorded at the tap is the hair-curler one, and a uuid was recorded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
//更新卷发棒的状态
        if (requestCode == Constants.NEEDUPDATE && resultCode == Constants.NEEDUPDATE) {
            if (globalmodel.equals("JINDAO_LIVING_HAIRCURLER_KD3886B")) {
                if (ComHelper.checkPara(itemuuid)) {
                    updateOneItem(itemuuid);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; the only unregister call is in onDestroy.
        registerBoradcastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the try keeps that from ending onDestroy.
        try{
            if(mBroadcastReceiver!=null){
                getContext().unregisterReceiver(mBroadcastReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each reload runs only for a flag a broadcast raised since the last load, so a plain
        // resume sends no network request.
        if(needShowDevlist){
            getDeviceList();
        }
        if(needShowInfo){
            getUserinfo();
        }
        if(needShowAvatar){
            showAvatar();
        }
    }

    //设备未绑定
    private class UnbindAdapter extends RecyclerView.Adapter<UnBindHolder> {

        @Override
        public UnBindHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.unbind_device_dialog, viewGroup, false);
            return new UnBindHolder(view);
        }

        @Override
        public void onBindViewHolder(UnBindHolder unBindHolder, int i) {
            Map<String, Object> item = mSampleList.get(i);
            unBindHolder.bindData(item);
        }

        @Override
        public int getItemCount() {
            return mSampleList.size();
        }
    }

    private class UnBindHolder extends RecyclerView.ViewHolder {
        private LinearLayout unbind_device_ll;
        private Map<String, Object> mData;

        public UnBindHolder(View itemView) {
            super(itemView);
            unbind_device_ll = (LinearLayout) itemView.findViewById(R.id.unbind_device_ll);
        }

        public void bindData(Map<String, Object> data) {
            this.mData = data;
            unbind_device_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), AddNewDeviceActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    //未登录
    private class UnLoginAdapter extends RecyclerView.Adapter<UnLoginHolder> {

        @Override
        public UnLoginHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.unlogin_item, viewGroup, false);
            return new UnLoginHolder(view);
        }

        @Override
        public void onBindViewHolder(UnLoginHolder unLoginHolder, int i) {
            Map<String, Object> item = mSampleList.get(i);
            unLoginHolder.bindData(item);
        }

        @Override
        public int getItemCount() {
            return mSampleList.size();
        }
    }

    private class UnLoginHolder extends RecyclerView.ViewHolder {

        private LinearLayout unlogin_ll;
        private Map<String, Object> mData;

        public UnLoginHolder(View itemView) {
            super(itemView);
            unlogin_ll = (LinearLayout) itemView.findViewById(R.id.unlogin_ll);
        }

        public void bindData(Map<String, Object> data) {
            this.mData = data;
            unlogin_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Binds each device map by position and passes the position on so a tap can record it as
     * globalid.
     */
    private class SampleAdapter extends RecyclerView.Adapter<SampleHolder> {

        @Override
        public SampleHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_dev_item, viewGroup, false);
            return new SampleHolder(view);
        }

        @Override
        public void onBindViewHolder(SampleHolder holder, int i) {
            Map<String, Object> item = mSampleList.get(i);
            holder.bindData(item, i);
        }

        @Override
        public int getItemCount() {
            return mSampleList.size();
        }
    }

    private class SampleHolder extends RecyclerView.ViewHolder {
        private ImageView mImageViewIcon;
        private TextView dev_item_status, dev_item_des, dev_item_name;
        private LinearLayout ctrldev_ll;
        private Map<String, Object> mData;

        public SampleHolder(View itemView) {
            super(itemView);

            mImageViewIcon = (ImageView) itemView.findViewById(R.id.image_view_icon);
            dev_item_status = (TextView) itemView.findViewById(R.id.dev_item_status);
            dev_item_des = (TextView) itemView.findViewById(R.id.dev_item_des);
            dev_item_name = (TextView) itemView.findViewById(R.id.dev_item_name);
            ctrldev_ll = (LinearLayout) itemView.findViewById(R.id.ctrldev_ll);
        }

        public void bindData(Map<String, Object> data, final int i) {
            this.mData = data;
            // Empty maps are skipped, so a view holding no device data keeps its inflated
            // defaults.
            if (data.size() > 0) {
                // KEY_ICON holds the int resource id from JDhelper.getResourceByModel; the cast
                // unboxes it.
                mImageViewIcon.setImageResource((int) mData.get(KEY_ICON));
                dev_item_status.setText(mData.get(KEY_STATUS).toString());
                dev_item_des.setText(mData.get(KEY_DES).toString());
                dev_item_name.setText(mData.get(KEY_NAME).toString());
                ctrldev_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = null;
                        // A model matching none of the cases leaves intent null, so the tap opens
                        // nothing.
                        switch (mData.get(KEY_MODEL).toString()) {
                            case "JINDAO_LIVING_HAIRCURLER_KD3886B":
                                intent = new Intent(getContext(), HairRollerActivity.class);
                                intent.putExtra("jd_devflag", mData.get(KEY_DEV_FLAG).toString());
                                // Only this model records the position, uuid and model; the other
                                // models leave the values from any earlier tap.
                                globalid = i;
                                itemuuid = mData.get(KEY_UUID).toString();
                                globalmodel = mData.get(KEY_MODEL).toString();
                                break;
                            case "JINDAO_HEALTH_FACIALSTEAMER_KD2333":
                                intent = new Intent(getContext(), LrpCtrlActivity.class);
                                intent.putExtra("jd_devflag", mData.get(KEY_DEV_FLAG).toString());
                                break;
                            case "JINDAO_HEALTH_FACIALSTEAMER_KD_77S":
                                intent = new Intent(getContext(), BsyCtrlActivity.class);
                                // This model receives the MAC address instead of the device flag.
                                intent.putExtra("jd_mac", mData.get(KEY_MAC).toString());
                                break;
                            case "JINDAO_HEALTH_FACIALSTEAMER_KD23333":
                                intent = new Intent(getContext(), LrpCtrlActivity.class);
                                intent.putExtra("jd_devflag", mData.get(KEY_DEV_FLAG).toString());
                                break;
                        }
                        if (intent != null) {
                            intent.putExtra("jd_model", mData.get(KEY_MODEL).toString());
                            intent.putExtra("jd_name", mData.get(KEY_NAME).toString());
                            intent.putExtra("jd_uuid", mData.get(KEY_UUID).toString());
                            // KEY_DATA exists only after that device's status response arrived, so
                            // an early tap opens the screen without it.
                            if (mData.get(KEY_DATA) != null)
                                intent.putExtra("jd_data", mData.get(KEY_DATA).toString());
                            // Started for a result with Constants.NEEDUPDATE, the request code
                            // onActivityResult checks before refreshing a row.
                            startActivityForResult(intent, Constants.NEEDUPDATE);
                        }
                    }
                });
            }
        }
    }
}
