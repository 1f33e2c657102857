/*
 * Scans for BLE devices, lists them and binds a tapped one to the user's account through the Alink
 * cloud. configBLE creates the Smurfs pair scene with this activity as listener and enters it once
 * location permission is held; each onDiscoverPeripheral adds a row keyed by mac. Tapping a row
 * opens the progress dialog, then chains two requests: registerBLE registers the device by model
 * and mac, and on success bindBLEDev binds the returned uuid. Bind success posts _SUCCESS to
 * LHandler, which broadcasts the list change and moves to the control page. Both calls share
 * transitoryRequest, the dialog builder sb, and mUuid and mModel.
 */
package com.solrerex.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.aliyun.iot.smurfs.Smurfs;
import com.aliyun.iot.smurfs.base.PairScene;
import com.aliyun.iot.smurfs.listener.PairSceneListener;
import com.google.gson.Gson;
import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.R;
import com.solrerex.bean.AliDevInfo;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.view.WaveView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchBLEActivity extends AppCompatActivity implements View.OnClickListener
        , PairSceneListener {
    private String TAG = "---sble---";
    /**
     * Every discovered device is shown under this model's name and registered with it.
     */
    public static final String _DEFAULT_MODEL = "JINDAO_HEALTH_FACIALSTEAMER_KD_77S";
    public static final String KEY_MAC = "mac";
    private WaveView wave_view;
    private PairScene scene;
    private LinearLayout app_bar_title_back;
    private TextView app_bar_title_tv, search_ble_tv;
    private RecyclerView recyclerView;
    private BleAdapter bleAdapter;
    private Context mContext;
    /**
     * One map per discovered device, holding only its mac under KEY_MAC; the adapter reads rows
     * straight from this list.
     */
    protected List<Map<String, Object>> mSampleList;
    private TransitoryRequest transitoryRequest;
    private String mUuid;
    private String mModel;

    SuccessDialog.Builder sb;


    /**
     * Message _SUCCESS carries the bound device's mac: it broadcasts the device list change, then after
     * 3000 ms opens the control page and closes this screen.
     */
    Handler LHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == Constants._SUCCESS) {
                sendDevListBroadcast();
                // The mac is copied into a final local so the delayed runnable can use it after
                // this message is recycled.
                final String macTMP = msg.obj.toString();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent in = new Intent(mContext, BsyCtrlActivity.class);
                        in.putExtra("jd_mac", macTMP);
                        in.putExtra("jd_uuid", mUuid);
                        in.putExtra("jd_name", JDhelper.getNameByModel(mModel));
                        in.putExtra("jd_model", mModel);
                        startActivity(in);
                        // Closing this screen after starting the control page keeps it out of the
                        // back stack.
                        finish();
                    }
                };
                // 3秒后跳转到设备控制页面
                postDelayed(runnable, 3000);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchble_activity);
        mContext = this;
        mSampleList = new ArrayList<>();
        initView();
        configBLE();
        transitoryRequest = new TransitoryRequest();
    }


    private void initView() {
        app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(JDhelper.getStringRes(mContext, R.string._BLE_SEARCH));

        wave_view = (WaveView) findViewById(R.id.wave_view);
        // The wave animation starts with the screen and runs for as long as it is shown.
        wave_view.start();

        recyclerView = (RecyclerView) findViewById(R.id.ble_devlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(bleAdapter = new BleAdapter());

        app_bar_title_back = (LinearLayout) findViewById(R.id.app_bar_title_back);
        app_bar_title_back.setOnClickListener(this);

        search_ble_tv = (TextView) findViewById(R.id.search_ble_tv);
        search_ble_tv.setOnClickListener(this);
    }


    private void configBLE() {
        Smurfs.preload(getApplicationContext());
        scene = Smurfs.creatPairScene(this, this);
        // The two filter flags are passed to the Smurfs library as they stand.
        scene.setfilterSetting(true, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1; scanning begins in onRequestPermissionsResult only if the user
                // grants it.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                // Permission is already held, so the scene is entered at once.
                scene.enter();
            }
        } else {
            scene.enter();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_bar_title_back:
                finish();
                break;
            // The search text also just closes the screen; scanning ends in onDestroy.
            case R.id.search_ble_tv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the first result is denied, or the result array is empty, the scene is never entered
        // and no devices appear.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            scene.enter();
        }
    }


    /*
    @param device 被搜索到的蓝牙设备
   @param rssi 连接的强度
   @param bytes 广播包
   @param mac 物理地址
   */
    @Override
    public void onDiscoverPeripheral(final BluetoothDevice device, int rssi, byte[] bytes, final String mac) {
        Map<String, Object> item = null;
        item = new HashMap<String, Object>();
        item.put(KEY_MAC, mac);
        // Every call appends a new row; there is no check for a mac already in the list.
        mSampleList.add(item);
        bleAdapter.notifyDataSetChanged();
    }

    private void registerBLE(final String model, final String mac) {

        // transitoryRequest is shared with bindBLEDev, which later changes its method on the same
        // object.
        transitoryRequest.setMethod("mtop.openalink.app.core.device.register.byuser");
        transitoryRequest.putParam("model", model);
        transitoryRequest.putParam("mac", mac);
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                Gson gs = new Gson();
                AliDevInfo devr = gs.fromJson((String) transitoryResponse.data, AliDevInfo.class);
                // The bind request is started with the uuid and mac from the register response;
                // mUuid and mModel are stored for the control page that LHandler opens later.
                bindBLEDev(devr.getUuid(), devr.getDeviceInfo().getMac());
                mUuid = devr.getUuid();
                mModel = model;
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                JDhelper._TOAST(mContext, JDhelper.getAliYunMsgBySubCode(aError.getSubCode()));
                // sb is non-null here because openDailog runs before registerBLE in the row's
                // click handler.
                sb.setFigure(false);
            }
        });
    }

    private void bindBLEDev(final String uuid, final String mac) {

        // Reuses the shared request object, changing its method and adding the uuid.
        transitoryRequest.setMethod("mtop.openalink.app.core.user.binddevice");
        transitoryRequest.putParam("uuid", uuid);
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                sb.setFigure(true);
                // The mac is carried in the message so the handler can pass it to the control
                // page.
                send2handler(Constants._SUCCESS, mac);
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                JDhelper._TOAST(mContext, JDhelper.getAliYunMsgBySubCode(aError.getSubCode()));
                sb.setFigure(false);
            }
        });
    }

    private void send2handler(int what, String text) {
        // what selects the handler branch; obj is read back with toString.
        Message message = new Message();
        message.what = what;
        message.obj = text;
        LHandler.sendMessage(message);
    }


    private void sendDevListBroadcast() {
        Intent mIntent = new Intent();
        mIntent.setAction("brodevlist");
        sendBroadcast(mIntent);
    }


    /**
     * Must run before registerBLE, since both request callbacks call sb.setFigure.
     */
    private void openDailog() {
        sb = new SuccessDialog.Builder(this);
        sb.create().show();
    }


    private class BleAdapter extends RecyclerView.Adapter<BleHolder> {
        @Override
        public BleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ble_search_item, parent, false);
            return new BleHolder(view);
        }

        @Override
        public void onBindViewHolder(BleHolder holder, int position) {
            Map<String, Object> data = mSampleList.get(position);
            holder.bindData(data);
        }

        @Override
        public int getItemCount() {
            // The count follows mSampleList, so each add or remove must be followed by
            // notifyDataSetChanged.
            return mSampleList.size();
        }
    }


    private class BleHolder extends RecyclerView.ViewHolder {
        /**
         * Set in bindData, so the click listener, which is attached once in the constructor,
         * always acts on the row currently bound to this recycled holder.
         */
        private Map<String, Object> mData;
        private TextView ble_item_title;
        private LinearLayout ble_bind_ll;

        public BleHolder(View itemView) {
            super(itemView);
            ble_item_title = (TextView) itemView.findViewById(R.id.ble_item_title);
            ble_bind_ll = (LinearLayout) itemView.findViewById(R.id.ble_bind_ll);
            ble_bind_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, mData.get(KEY_MAC).toString());
                    openDailog();
                    // The mac string is read from the row's map under KEY_MAC.
                    registerBLE(_DEFAULT_MODEL, mData.get(KEY_MAC).toString());
                    // remove drops the first entry equal to mData, which for HashMap means the
                    // first map with the same mac.
                    mSampleList.remove(mData);
                    bleAdapter.notifyDataSetChanged();
                }
            });
        }

        public void bindData(Map<String, Object> data) {
            mData = data;

            // The title shows the default model's name rather than the mac, so all rows read the
            // same.
            ble_item_title.setText(JDhelper.getNameByModel(_DEFAULT_MODEL));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the pairing scene so scanning stops with the screen, and drops a pending move to
        // the control page.
        scene.exit();
        LHandler.removeCallbacksAndMessages(null);
    }
}
