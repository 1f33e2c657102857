/*
 * Test hub for cloud login, device configuration and device commands, with entry points to the two
 * BLE screens. onCreate wires the click targets, starts an asynchronous fetch of a JSON config
 * whose deviceConfigURL the Wi-Fi config button later routes to, creates the shared
 * transitoryRequest and registers a push listener that onDestroy removes. Cloud calls go through
 * ALinkBusinessEx with a TransitoryRequest naming an mtop method and its params, and each result
 * is only logged. The send button starts background threads that together issue up to 20 status
 * commands, each thread pausing two seconds between calls.
 */
package com.solrerex.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.aliyun.alink.page.pageroutor.ARouter;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.aliyun.alink.utils.ALog;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.solrerex.R;
import com.solrerex.bean.AliDevInfo;
import com.solrerex.helper.FSLoginAdapterImpl;

public class TestActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView loginid;
    private FSLoginAdapterImpl oali;
    private TextView wificonfigid, blebindid, bleconfigid, checkvercode, getdevlist, sendcmd;
    private EditText vercodeid, valueid;
    private String TAG = "---login---";
    /**
     * Created on the first loadListData call and reused by later fetches; onDestroy stops it.
     */
    private RequestQueue requestQueue = null;
    private JSONArray listJson = null;
    /**
     * Null until a config response parses; startDeviceConfig treats null as not yet loaded.
     */
    private JSONObject configJson = null;

    /**
     * One request object reused across calls: each caller sets its own method and puts its params
     * on this same object before sending.
     */
    TransitoryRequest transitoryRequest;


    /**
     * Number of status commands sent so far; the send threads' loop reads it and only the
     * synchronized sendcmd advances it.
     */
    int count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.test_main);
        oali = new FSLoginAdapterImpl();
        initView();
        // The config arrives asynchronously, so the Wi-Fi config button shows a toast until this
        // fetch has succeeded.
        loadListData();
        transitoryRequest = new TransitoryRequest();
        registerListen();
    }

    private void initView() {
        vercodeid = (EditText)findViewById(R.id.vercodeid);
        valueid = (EditText)findViewById(R.id.valueid);
        wificonfigid = (TextView)findViewById(R.id.wificonfigid);
        wificonfigid.setOnClickListener(this);

        loginid = (TextView)findViewById(R.id.loginid);
        loginid.setOnClickListener(this);

        bleconfigid = (TextView)findViewById(R.id.bleconfigid);
        bleconfigid.setOnClickListener(this);

        blebindid = (TextView)findViewById(R.id.blebindid);
        blebindid.setOnClickListener(this);

        checkvercode = (TextView)findViewById(R.id.checkvercode);
        checkvercode.setOnClickListener(this);

        getdevlist = (TextView)findViewById(R.id.getdevlist);
        getdevlist.setOnClickListener(this);

        sendcmd = (TextView)findViewById(R.id.sendcmd);
        sendcmd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // loginid and getdevlist need nothing loaded first, while wificonfigid depends on
        // loadListData having finished.
        switch (v.getId()) {
            case R.id.wificonfigid:
                startDeviceConfig();
                break;
            case R.id.getdevlist:
                getdevlist();
                break;
            case R.id.sendcmd:
                // Each tap starts a new thread; all of them share count, and the loop ends only
                // once count reaches 20. sendcmd sends one at a time and none past 20 in total.
                Thread senddev= new Thread() {
                    public void run() {
                    while (count < 20) {
                        try {
                            sendcmd();
                            // An interrupt during the sleep is only printed and the loop keeps
                            // going; the loop ends only once it sees count at 20.
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    }
                };
                senddev.start();

                break;
            case R.id.bleconfigid:
                    // Opens BleActivity, which connects to one fixed address rather than scanning.
                    bleDeviceDiscovery();

                break;
            case R.id.blebindid:
                // Opens the scan list, where a device is picked and then operated in
                // BLEOperateActivity.
                Intent intent = new Intent(this, BLEDiscoveryActivity.class);
                startActivity(intent);
                break;
            case R.id.loginid:
                login();
                break;
            case R.id.checkvercode:
                checkvercode(vercodeid.getText().toString().trim());
                break;
            default:
                break;

        }
    }

    private void registerBLE() {
        transitoryRequest.setMethod("mtop.openalink.app.core.device.register.byuser");
        transitoryRequest.putParam("model", "JINDAO_HEALTH_FACIALSTEAMER_KD_77S");
        transitoryRequest.putParam("mac", "e8:ca:be:7a:7c:9f");
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {

                Log.i(TAG,"status -- onSuccess");
                Gson gson = new Gson();
                AliDevInfo devr = gson.fromJson((String)(transitoryResponse.data), AliDevInfo.class);
                bindBLEDev(devr.getUuid());
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                Log.i(TAG,"status -- onFailed");
            }
        });
    }
    private void bindBLEDev(String uuid) {
        transitoryRequest.setMethod("mtop.openalink.app.core.user.binddevice");
        transitoryRequest.putParam("uuid", uuid);
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                Log.i(TAG,"status -- onSuccess");
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {

                Log.i(TAG,"status -- onFailed");
            }
        });
    }

    private void unbindDevice() {
        String uuid = "B82751F41486502E32EE9C108C2D0315";
        transitoryRequest.setMethod("mtop.openalink.app.core.user.unbinddevice");
        transitoryRequest.putParam("uuid", uuid);
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {

                Log.i(TAG,"status -- onSuccess");
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                Log.i(TAG,"status -- onFailed");
            }
        });
    }

    private synchronized void sendcmd() {
        if (count >= 20) return;
        // count is used and then incremented: the first call sends {"KG_Action":{"value":0}} and
        // logs count == 1, and the twentieth sends value 19 and logs count == 20.
        String command = "{\"KG_Action\":{\"value\":"+count++ +"}}";
        Log.d(TAG,"count == "+count);
        // The method and params are set on the shared transitoryRequest before it is handed to a
        // new ALinkBusinessEx.
        transitoryRequest.setMethod("mtop.openalink.app.core.device.set.status");
        transitoryRequest.putParam("uuid", "F74C72AFCE4FC6E2103E011D9E025A1D");
        transitoryRequest.putParam("setParams", command);

        ALinkBusinessEx biz = new ALinkBusinessEx();
        // The request is asynchronous, so sendcmd returns before any result; success and failure
        // only log a line.
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {

                Log.i(TAG,"status -- onSuccess");
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                Log.i(TAG,"status -- onFailed");
            }
        });



    }

    /**
     * Kept so onDestroy can unregister the same instance that registerListen registered.
     */
    private IOnPushListener pushListener;

    private void registerListen() {
        EventDispatcher instance = EventDispatcher.getInstance();
        instance.registerOnPushListener(
                pushListener = new IOnPushListener() {

                    public boolean filter(String ApiRequest) {
                        // Returns true for every request name, so no push is held back from
                        // onCommand.
                        return true;
                    }

                    /**
                     * 状态变化的消息会在这里回调
                     * @param params 回调参数
                     */
                    public void onCommand(final String params) {
                        // The raw params string is logged as received, with no parsing.
                        Log.d("---listerner---", params);
                    }
                }, true );    }

    private void getproductlist() {
        TransitoryRequest TransitoryRequest = new TransitoryRequest () ;
        TransitoryRequest.setMethod ( "mtop.openalink.app.product.list" ) ;
        ALinkBusinessEx biz = new ALinkBusinessEx () ;
        biz.request (TransitoryRequest, new ALinkBusinessEx .IListener() {
            @Override
            public void onSuccess(TransitoryRequest TransitoryRequest, TransitoryResponse TransitoryResponse) {
                Log.i("BindTaobaoActivity","onSuccess");
            }

            @Override
            public void onFailed(TransitoryRequest TransitoryRequest, AError TError) {
                Log.i("BindTaobaoActivity","onFailed");
            }
        }  ) ;

    }
    private void getdevlist () {
        // Builds its own request object, so it does not share transitoryRequest with sendcmd; the
        // result is only logged.
        TransitoryRequest TransitoryRequest = new TransitoryRequest() ;
        TransitoryRequest.setMethod( "mtop.openalink.app.core.devices.getbyuser" ) ;
        ALinkBusinessEx biz = new ALinkBusinessEx () ;
        biz.request (TransitoryRequest, new ALinkBusinessEx .IListener() {
            @Override
            public void onSuccess(TransitoryRequest TransitoryRequest, TransitoryResponse TransitoryResponse) {
                Log.i("BindTaobaoActivity","onSuccess");
            }

            @Override
            public void onFailed(TransitoryRequest TransitoryRequest, AError TError) {
                Log.i("BindTaobaoActivity","onFailed");
            }
        }  ) ;
    }


    private void startDeviceConfig() {
        // Shows the retry toast both before the config response has arrived and when the config
        // lacks a non-empty deviceConfigURL; only a loaded, non-empty URL is routed through
        // ARouter.
        if(configJson == null || TextUtils.isEmpty(configJson.getString("deviceConfigURL"))) {
            Toast.makeText(this, "喔唷，试试返回上一页再来一次？", Toast.LENGTH_SHORT).show();
        } else {
            String url = configJson.getString("deviceConfigURL");

            ARouter.navigate(this, url);
        }
    }

    public void bleDeviceDiscovery() {
        Intent intent = new Intent(this, BleActivity.class);
        startActivity( intent);
    }

    private void login() {
        Log.d(TAG, "login");
        // oali is the FSLoginAdapterImpl created in onCreate; a failure logs its code and message
        // together on one line.
        oali.login(this, new IAlinkLoginCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "success");
            }

            @Override
            public void onFailure(int i, String s) {
                Log.d(TAG , i + " "+s);
            }
        });
    }

    private void checkvercode(String vercode) {
    }


    public void reload(View view) {
        // Repeats the config fetch, reusing the queue if one already exists.
        loadListData();
    }


    private void loadListData() {
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        String url = "https://gaic.alicdn.com/tms/boneDemoConfig.json";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // configJson is assigned before the list is read, so the config URL
                            // stays usable even if reading boneAppList throws; a parse failure
                            // leaves both fields unchanged and is only logged.
                            configJson = JSON.parseObject(response);
                            listJson = configJson.getJSONArray("boneAppList");

                        } catch (Exception e) {
                            ALog.e(TAG, "error = " + e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors show the same toast as a missing config URL.
                Toast.makeText(TestActivity.this, "喔唷，试试返回上一页再来一次？", Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(stringRequest);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The push listener is unregistered so the dispatcher no longer holds this activity's
        // listener; the queue is stopped only if loadListData ever created it.
        EventDispatcher.getInstance().unregisterOnPushListener(pushListener);
        if(requestQueue != null) {
            requestQueue.stop();
        }
    }
}
