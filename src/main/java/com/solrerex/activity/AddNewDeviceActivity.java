/*
 * Lets the user add a device by WiFi provisioning, Bluetooth search or QR scan. onCreate fetches a
 * JSON config over HTTP into configJson, and the WiFi button can only navigate once that config
 * holds a "deviceConfigURL". Provisioning and scan results both come back through
 * onActivityResult, which hands status codes to LHandler through send2handler. LHandler shows a
 * SuccessDialog, broadcasts "brodevlist" so device lists refresh, and for some codes closes the
 * page after 3000 ms. The dialog builder sb is shared between LHandler's dialogs and the scan-key
 * request callbacks, which set its figure flag.
 */
package com.solrerex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.aliyun.alink.utils.ALog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.R;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;

import java.util.HashMap;
import java.util.Map;

public class AddNewDeviceActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "---adddev---";
    private Context mContext;
    private LinearLayout adddev_wifi_ll;//wifi添加
    private LinearLayout adddev_ble_ll;//蓝牙添加
    private LinearLayout add_new_dev_byqr;//二维码添加
    private LinearLayout app_bar_title_back;//返回
    private TextView app_bar_title_tv;//标题
    /**
     * Stays null until loadListData's response parses. It also stays null if the request fails or
     * parsing throws, and then the WiFi button only shows a toast.
     */
    private JSONObject configJson = null;//用于获取配网跳转链接
    private RequestQueue requestQueue = null;
    private int REQUEST_CODE = 1;
    private int RESULT_OK = 0xa1;

    /**
     * Replaced each time a dialog opens. addNewDeviceByQR's callbacks set the figure flag on
     * whichever builder was created last.
     */
    SuccessDialog.Builder sb;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addnewdev_activity);
        mContext = this;
        initView();
        // The fetch starts here, so a WiFi tap that comes before the response arrives finds
        // configJson null and shows the toast.
        loadListData();
    }

    private void initView() {
        app_bar_title_tv = findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(JDhelper.getStringRes(mContext, R.string._ADD_DEV));

        //WIFI
        adddev_wifi_ll = findViewById(R.id.adddev_wifi_ll);
        adddev_wifi_ll.setOnClickListener(this);
        //蓝牙
        adddev_ble_ll = findViewById(R.id.adddev_ble_ll);
        adddev_ble_ll.setOnClickListener(this);
        //二维码
        add_new_dev_byqr = findViewById(R.id.add_new_dev_byqr);
        add_new_dev_byqr.setOnClickListener(this);
        //返回
        app_bar_title_back = findViewById(R.id.app_bar_title_back);
        app_bar_title_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_new_dev_byqr:
                openQrCamera();
                break;
            case R.id.adddev_wifi_ll:
                //跳转到WiFi配置界面获取结果
                toWifiConfigForResult();
                break;
            case R.id.adddev_ble_ll:
                toBleConfig();
                break;
            case R.id.app_bar_title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Navigates without asking for a result, so no success dialog or broadcast follows this path.
     */
    private void toWifiConfig() {
        //todo do not use
        if (configJson != null && !TextUtils.isEmpty(configJson.getString("deviceConfigURL"))) {
            String url = configJson.getString("deviceConfigURL");
            ARouter.navigate(this, url);
        } else {
            Toast.makeText(this, "喔唷，试试返回上一页再来一次？", Toast.LENGTH_SHORT).show();
        }
    }

    private void toWifiConfigForResult() {
        //跳转到WiFi配置界面获取结果
        if (configJson != null && !TextUtils.isEmpty(configJson.getString("deviceConfigURL"))) {
            String url = configJson.getString("deviceConfigURL");
            // Requesting a result with REQUEST_CODE_ADD_DEVICE routes a RESULT_OK return into the
            // first branch of onActivityResult, which posts _SUCCESS.
            ARouter.navigateForResult(this, url, Constants.REQUEST_CODE_ADD_DEVICE);
        } else {
            Toast.makeText(this, "喔唷，试试返回上一页再来一次？", Toast.LENGTH_SHORT).show();
        }

    }

    private void toBleConfig() {
        Intent intent = new Intent(mContext, SearchBLEActivity.class);
        startActivity(intent);
    }

    //获取配网参数
    private void loadListData() {
        // The queue is created once and reused if this method runs again.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        String url = "https://gaic.alicdn.com/tms/boneDemoConfig.json";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A malformed body is logged and leaves configJson unchanged.
                            configJson = JSON.parseObject(response);
                        } catch (Exception e) {
                            ALog.e(TAG,
                                    "error = " + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // A network failure only shows a toast; there is no retry, so WiFi stays
                // unavailable until the page is reopened.
                Toast.makeText(mContext, "喔唷，试试返回上一页再来一次？", Toast.LENGTH_SHORT).show();
            }
        }
        );
        requestQueue.add(stringRequest);
    }

    private void openQrCamera() {
        // The scan result comes back to onActivityResult and is read there with
        // IntentIntegrator.parseActivityResult.
        new IntentIntegrator(AddNewDeviceActivity.this)
                .setOrientationLocked(false)
                .setBeepEnabled(true)
                .setCaptureActivity(CaptureScanActivity.class)
                .initiateScan();         // 初始化扫描
    }


    /**
     * Sends the whole scanned text as "qrKey" to the scanqr method. Success marks the dialog as
     * success and posts _QRFINISH. Failure shows the message mapped from the error's sub code,
     * clears the figure flag and leaves the page open.
     */
    private void addNewDeviceByQR(String qrkey) {
        TransitoryRequest transitoryRequest = new TransitoryRequest();
        transitoryRequest.setMethod("mtop.openalink.app.core.user.scanqr");
        transitoryRequest.putParam("qrKey", qrkey);
        ALinkBusinessEx mALinkBusinessEx = new ALinkBusinessEx();
        mALinkBusinessEx.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                sb.setFigure(true);
                send2handler(Constants._QRFINISH);
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                JDhelper._TOAST(mContext, JDhelper.getAliYunMsgBySubCode(aError.getSubCode()));
                sb.setFigure(false);
            }
        });

    }


    /**
     * Message codes used here: _SUCCESS after a WiFi result, _QRFINISH after a successful scan key,
     * _QR_ADDDEV when any scanned code is non-empty.
     */
    Handler LHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == Constants._SUCCESS) {
                openDailog();
                // The dialog opened above schedules finish after 3000 ms, so the broadcast goes
                // out while the page is still open.
                sendDevListBroadcast();

            } else if (msg.what == Constants._QRFINISH) {
                //先刷新设备列表，延时后再结束页面
                sendDevListBroadcast();
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                };
                // The 3000 ms delay gives receivers of the broadcast time to refresh before this
                // page closes.
                handler.postDelayed(runnable, 3000L);
            } else if (msg.what == Constants._QR_ADDDEV) {
                openDailogQr();
            }
        }
    };

    private void send2handler(int msgwhat){
        Message msg =new Message();
        msg.what=msgwhat;
        LHandler.sendMessage(msg);
    }

    //刷新所有设备列表
    private void sendDevListBroadcast() {
        Intent mIntent = new Intent();
        // An implicit broadcast with this action string; any receiver registered for "brodevlist"
        // reloads its device list.
        mIntent.setAction("brodevlist");
        sendBroadcast(mIntent);
    }


    /**
     * Sets the figure flag to true before showing, so the dialog appears as a success. It then
     * ends the activity after 3000 ms whether or not the dialog has been dismissed.
     */
    private void openDailog() {
        sb = new SuccessDialog.Builder(AddNewDeviceActivity.this);
        SuccessDialog dialog = sb.create();

        sb.setFigure(true);
        dialog.show();

        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                finish();// 在此结束 整个acty
            }
        };
        handler.postDelayed(runnable, 3000L);
    }

    /**
     * Leaves the figure flag unset; the scan-key callbacks set it later on this same builder.
     */
    private void openDailogQr() {
        sb = new SuccessDialog.Builder(AddNewDeviceActivity.this);
        SuccessDialog dialog = sb.create();
        dialog.show();
    }

    /**
     * The one model compared here goes to Bluetooth search. Every other model opens the
     * confirm_wifi page with extraParams holding a JSON object, for example model "X1" gives
     * {"model":"X1"}. That page returns with REQUEST_CODE_ADD_DEVICE, so its success also ends in
     * _SUCCESS.
     */
    private void addWifiDevByModel(String model) {
        if (model.equals("JINDAO_HEALTH_FACIALSTEAMER_KD_77S")) {
            //蓝牙连接
            toBleConfig();
        } else {
            String url = "p.aliplus.com/deviceConfig.confirm_wifi";
            Map<String, String> params = new HashMap<>();
            params.put("model", model);
            Bundle bundle = new Bundle(1);
            bundle.putString("extraParams", JSON.toJSONString(params));
            ARouter.putExtras(bundle).navigateForResult(this, url, Constants.REQUEST_CODE_ADD_DEVICE);
        }
    }

    private void checkQRResult(String qrcode) {
        // indexOf finds the first "model" anywhere in the text, so a match inside a longer word
        // also counts.
        int indexofModel = qrcode.indexOf("model");
        //是否包含MODEL？
        if (indexofModel > -1) {
            // The +6 skips the five letters of "model" plus one separator. For "a?model=K9" the
            // index is 2, so the substring starts at 8 and gives "K9". Any text after the model
            // value is kept as part of it.
            String mymodel = qrcode.substring(indexofModel + 6);
            Log.d(TAG, mymodel);
            addWifiDevByModel(mymodel);
        } else {
            // Without "model", the entire scanned text is used as the QR key.
            addNewDeviceByQR(qrcode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This check comes first, so a provisioning result is never passed to the scan parser. The
        // uuid and model extras are only logged.
        if (Constants.REQUEST_CODE_ADD_DEVICE == requestCode && Activity.RESULT_OK == resultCode) {
            String uuid = data.getStringExtra("uuid");
            String model = data.getStringExtra("model");
            android.util.Log.d(TAG, "配网成功:uuid=" + uuid + ";model=" + model);
            send2handler(Constants._SUCCESS);
            return;
        }
        //将扫描出的信息显示出来
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            // Null contents means the scan ended without reading a code, for example when it is
            // cancelled.
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "内容为空", Toast.LENGTH_LONG).show();
            } else {
                // The dialog is posted before the code is processed. Its builder is the sb that
                // the scan-key callbacks update.
                send2handler(Constants._QR_ADDDEV);
                String qrcode = scanResult.getContents();
                android.util.Log.d(TAG, qrcode);
                checkQRResult(qrcode);
            }
        }

    }
}
