/*
 * Shows one cloud-bound device's details and offers renaming, a QR screen and unbinding. onCreate
 * reads the uuid, model and name extras, builds the views and then asks the Alink SDK for the
 * device detail. SDK callbacks do not touch views themselves: they post a code and string through
 * send2handler to LHandler, which parses JSON or starts the unbind exit. One TransitoryRequest is
 * reused by both requests, each call replacing its method and putting the uuid again. Results
 * reach the caller via setResult: _CB_S_NICK with "nickname" after a rename, _CB_S_UNBIND after an
 * unbind, each alongside a "brodevlist" broadcast.
 */
package com.solrerex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.google.gson.Gson;
import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.R;
import com.solrerex.bean.AliDevDetail;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;

public class DeviceSetActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "---devset---";
    private Context mContext;
    private Intent mIntent;

    private LinearLayout bsy_set_qr_ly,bsy_unbind,bsy_set_dev_name_ly,app_bar_title_back;

    private TextView bsyset_devname_min,bsyset_devuser_min,bsyset_devmodel_min,bsyset_mac_min,bsyset_bindtime_min,app_bar_title_tv;
    private SharePreHelper sph;

    /**
     * toOtherPage builds an intent only for _MARK_QR and _MARK_NICK; any other mark leaves it
     * null, so nothing starts.
     */
    private final int _MARK_QR = 1,_MARK_BIND = 2,_MARK_NICK = 3,_MARK_FEEDBACK = 4;
    /**
     * Created in onCreate before getDeviceInfo runs; unbindDevice later reuses this same object
     * instead of a fresh one.
     */
    TransitoryRequest transitoryRequest;
    Gson gson;
    /**
     * These three come from the launching intent's "jd_uuid", "jd_model" and "jd_name" extras and
     * stay null if an extra is absent; all three are forwarded unchanged to the child screens.
     */
    String uuid  = null;
    String model = null;
    String devname = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: devname must be read before initView puts it in the label, and
        // transitoryRequest and gson must exist before getDeviceInfo, whose result LHandler parses
        // with gson.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsyset_activity);
        mContext = this;
        sph = new SharePreHelper(DeviceSetActivity.this);
        mIntent = getIntent();
        uuid = mIntent.getStringExtra("jd_uuid");
        model = mIntent.getStringExtra("jd_model");
        devname = mIntent.getStringExtra("jd_name");
        initView();
        transitoryRequest = new TransitoryRequest();
        gson = new Gson();
        getDeviceInfo();

    }
    /**
     * Only the name label is filled here; user count, model, MAC and bind time stay empty until a
     * _SUCCESS message reaches LHandler.
     */
    private void initView(){
        bsy_set_dev_name_ly = (LinearLayout) findViewById(R.id.bsy_set_dev_name_ly);
        bsy_set_dev_name_ly.setOnClickListener(this);
        bsy_set_qr_ly = (LinearLayout) findViewById(R.id.bsy_set_qr_ly);
        bsy_set_qr_ly.setOnClickListener(this);
        bsy_unbind = (LinearLayout) findViewById(R.id.bsy_unbind);
        bsy_unbind.setOnClickListener(this);

        bsyset_devname_min = (TextView) findViewById(R.id.bsyset_devname_min);
        bsyset_devname_min.setText(devname);
        app_bar_title_back = (LinearLayout) findViewById(R.id.app_bar_title_back);
        app_bar_title_back.setOnClickListener(this);
        app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(JDhelper.getStringRes(mContext,R.string.BSY_SET_DEVINFO));
        bsyset_devuser_min = (TextView) findViewById(R.id.bsyset_devuser_min);
        bsyset_devmodel_min = (TextView) findViewById(R.id.bsyset_devmodel_min);
        bsyset_mac_min = (TextView) findViewById(R.id.bsyset_mac_min);
        bsyset_bindtime_min = (TextView) findViewById(R.id.bsyset_bindtime_min);
    }
    @Override
    public void onClick(View v) {
        // The QR row is hidden until the device detail allows it, so the _MARK_QR branch is only
        // reachable after that.
        switch(v.getId()){
            case R.id.app_bar_title_back:
                finish();
                break;
            case R.id.bsy_set_qr_ly:
                toOtherPage(_MARK_QR);
                break;
            case R.id.bsy_set_dev_name_ly:
                toOtherPage(_MARK_NICK);
                break;
            case R.id.bsy_unbind:
                unbindDevice();
                break;
        }
    }
    /**
     * Fetches the device detail for uuid. A failure only logs, so the detail fields simply remain
     * blank with no retry.
     */
    private void getDeviceInfo(){
        transitoryRequest.setMethod("mtop.openalink.app.core.device.getdetail");
        transitoryRequest.putParam("uuid",uuid);
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                Log.i(TAG, "status -- onSuccess");
                if(transitoryResponse.data != null && ComHelper.checkPara(transitoryResponse.data.toString())){
                    String data = transitoryResponse.data.toString();
                    // The SDK callback hands the raw JSON to LHandler, which parses it and updates
                    // the views there. What _SUCCESS means is defined in handleMessage.
                    send2handler(Constants._SUCCESS,data);
                }
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                Log.i(TAG, "status -- onFailed");

            }
        });
    }
    private void unbindDevice(){
        // The dialog is opened first so sb already points at it when either SDK callback calls
        // setFigure.
        openDailog();
        transitoryRequest.setMethod("mtop.openalink.app.core.user.unbinddevice");
        transitoryRequest.putParam("uuid",uuid);
        ALinkBusinessEx biz = new ALinkBusinessEx();

        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                Log.i(TAG, "status -- onSuccess");
                sb.setFigure(true);

                // _BLE_SETUNBIND makes handleMessage run callFatherUnbind. On failure nothing is posted, so the
                // screen stays open.
                send2handler(Constants._BLE_SETUNBIND,"");
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                Log.i(TAG, "status -- onFailed");
                sb.setFigure(false);
            }
        });

    }
    /**
     * Wraps a code and string into a Message for LHandler. The Handler is created while the
     * activity is constructed on the main thread, so handleMessage runs there and may touch views.
     */
    private void send2handler(int code,String message){
        Message msg = new Message();
        msg.what = code;
        msg.obj = message;
        LHandler.sendMessage(msg);
    }
    /**
     * Message codes: _SUCCESS carries device-detail JSON, and _BLE_SETUNBIND means the unbind
     * succeeded.
     */
    Handler LHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case Constants._SUCCESS:
                    // msg.obj holds the raw JSON string passed by getDeviceInfo, parsed straight
                    // into AliDevDetail.
                    AliDevDetail devDetail = gson.fromJson(msg.obj.toString(),AliDevDetail.class);
                    bsyset_devmodel_min.setText(devDetail.getModel());
                    bsyset_mac_min.setText(devDetail.getMac());
                    bsyset_bindtime_min.setText(devDetail.getBindTime());
                    if(devDetail.getRelAccounts().size()>0) {
                        // The label shows the count of related accounts, e.g. two accounts give
                        // "2"; with none it stays empty.
                        bsyset_devuser_min.setText(devDetail.getRelAccounts().size()+"");
                    }
                    // The QR entry is made visible only when managerFlag is "0". A missing flag
                    // leaves it hidden.
                    if("0".equals(devDetail.getManagerFlag())){
                        bsy_set_qr_ly.setVisibility(View.VISIBLE);
                    }
                    break;
                case Constants._BLE_SETUNBIND:
                    callFatherUnbind();
                    break;
            }
        }
    };
    /**
     * Set by openDailog and read from the unbind callbacks; it refers to the most recently opened
     * dialog.
     */
    SuccessDialog.Builder sb;
    private void openDailog(){
        sb = new SuccessDialog.Builder(this);
        sb.create().show();
    }

    /**
     * Both targets get the same three extras, so the QR and nickname screens see the same device
     * identity as this one.
     */
    private void toOtherPage(int mark){
        Intent intent = null;
        switch (mark){
            case _MARK_QR:
                intent = new Intent(mContext,QRCodeActivity.class);
                intent.putExtra("jd_uuid",uuid);
                intent.putExtra("jd_model",model);
                intent.putExtra("jd_name",devname);
                break;
            case _MARK_NICK:
                intent = new Intent(mContext,DeviceSetNickActivity.class);
                intent.putExtra("jd_uuid",uuid);
                intent.putExtra("jd_model",model);
                intent.putExtra("jd_name",devname);
                break;
        }
        if(intent != null){
            // Both child screens share request code _CB_SN_NICK. Only the nickname screen answers
            // with result code _CB_SN_NICK and "usernickname".
            startActivityForResult(intent,Constants._CB_SN_NICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == Constants._CB_SN_NICK){
            if(resultCode == Constants._CB_SN_NICK){
                devname = data.getStringExtra("usernickname");
                bsyset_devname_min.setText(devname);
                Intent intent = new Intent();
                intent.putExtra("nickname",devname);
                setResult(Constants._CB_S_NICK,intent);
            }
        }
    }
    /**
     * Broadcasts the list refresh, then sets _CB_S_UNBIND before finishing so the caller receives
     * it. finish runs 3000 ms later on a Handler of the main thread, leaving the dialog visible
     * meanwhile.
     */
    private void callFatherUnbind(){
        sendDevListBroadcast();
        Intent intent = new Intent();
        setResult(Constants._CB_S_UNBIND,intent);
        final Handler handler = new Handler();
        Runnable r=new Runnable() {
            public void run() {
                finish();
            }
        };
        handler.postDelayed(r, 3000L);
    }
    /**
     * Same implicit "brodevlist" broadcast that the nickname screen sends after a rename.
     */
    private void sendDevListBroadcast(){
        Intent mIntent = new Intent();
        mIntent.setAction("brodevlist");//action与接收器相同
        sendBroadcast(mIntent);

    }
}
