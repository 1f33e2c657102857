/*
 * Connects to the peripheral whose mac arrives as an intent extra, runs a fixed notify, read and
 * write sequence once the link is ready, and shows each step as a row in a list. onCreate builds
 * the list before configBLE, so insertMsg, called from configBLE and from the delegate callbacks,
 * finds data and adapter in place. The OperateScene reports back through the
 * SmurfsOperateSceneDelegate methods: onReady starts aliyun_iot_bt_virtual_device, while
 * onReceived and onMessage log what arrives. Tapping any row writes one 0x01 byte to ff22, and
 * onDestroy exits the scene.
 */
package com.solrerex.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.aliyun.iot.smurfs.Smurfs;
import com.aliyun.iot.smurfs.base.OperateScene;
import com.aliyun.iot.smurfs.listener.SmurfsOperateSceneDelegate;
import com.solrerex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BLEOperateActivity extends Activity implements SmurfsOperateSceneDelegate {
    static String TAG = "---doa---";
    ListView listView;
    /**
     * Log rows reuse the discovery layout: the "mac" entry holds an event label and "info" its
     * detail.
     */
    List<Map<String, Object>> data;
    SimpleAdapter adapter;

    OperateScene operateScene;
    public String mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configListview();
        configBLE();
    }


    private void configBLE() {
        Smurfs.preload(getApplicationContext());
        // The device tapped in the discovery screen, handed on as the "mac" extra.
        mac = getIntent().getStringExtra("mac");

        // Requires the "mac" extra; if it is absent, mac is null and this call throws
        // NullPointerException before any scene exists.
        operateScene = new OperateScene(mac.toString());
        // The delegate is set before enter, so callbacks that follow entering reach this activity.
        operateScene.setDelegate(this);
        operateScene.enter();
        insertMsg("开始连接","aa");
    }

    private void configListview() {
        data = new ArrayList<Map<String, Object>>();


        adapter = new SimpleAdapter(this, data,
                R.layout.blediscovery_listview,
                new String[] {"mac", "info"},
                new int[] {R.id.mac, R.id.info}
        );
        listView = new ListView(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(
                new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The tapped position is ignored: every tap sends the same single byte to
                        // ff22. This local array shadows the data field.
                        byte[] data = new byte[]{0x01};
                        operateScene.write("ff22", data);
                    }
                }
        );

        setContentView(listView);
    }


    // Enables notifications on ff10, ff11, ff12 and ff23 in turn, then reads ff11 and writes to ff22
    public void aliyun_iot_bt_virtual_device() {
        operateScene.openNotify("ff10", new OperateScene.OperationCallback() {
            @Override
            public void onOperationSuccess() {
                operateScene.openNotify("ff11", new OperateScene.OperationCallback() {
                    @Override
                    public void onOperationSuccess() {
                        operateScene.openNotify("ff12", new OperateScene.OperationCallback() {
                            @Override
                            public void onOperationSuccess() {
                                operateScene.openNotify("ff23", new OperateScene.OperationCallback() {
                                    @Override
                                    public void onOperationSuccess() {
                                        // read and write are issued only after all four
                                        // notifications succeeded, and they take no callback here,
                                        // so their outcome shows only through the delegate
                                        // methods.
                                        operateScene.read("ff11");
                                        byte[] data = new byte[]{0x01};
                                        operateScene.write("ff22", data);
                                    }

                                    @Override
                                    public void onOperationFailed(String errorTips) {
                                        // A failure ends the chain at that step, because each next
                                        // openNotify is issued only from a success callback; the
                                        // error text becomes a row.
                                        insertMsg("onOperationFailed", errorTips);
                                    }
                                });
                            }

                            @Override
                            public void onOperationFailed(String errorTips) {
                                insertMsg("onOperationFailed", errorTips);
                            }
                        });
                    }

                    @Override
                    public void onOperationFailed(String errorTips) {
                        insertMsg("onOperationFailed", errorTips);
                    }
                });
            }

            @Override
            public void onOperationFailed(String errorTips) {
                insertMsg("onOperationFailed", errorTips);
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        operateScene.exit();
    }

    @Override
    public void onReady() {
        Log.d(this.TAG, "onReady");
        insertMsg("onReady", "");
        // The notify chain starts only after the scene reports ready, so it never runs on an
        // unconnected scene.
        aliyun_iot_bt_virtual_device();
    }

    @Override
    public void onReceived(String uuid, byte[] data) {
        Log.d(this.TAG, "onReceived");
        // Arrays.toString renders the bytes as signed decimals, e.g. bytes 0x01 and 0xFF show as
        // [1, -1]; the uuid is not shown in this row.
        insertMsg("onReceived", Arrays.toString(data));
    }

    @Override
    public void onMessage(String event, String uuid, String data) {
        Log.d(this.TAG, "onMessage");

        // A null uuid or data prints as the text null through string concatenation.
        insertMsg(event, "uuid:"+uuid+"| data:"+data);
    }

    @Override
    public void onLog(String message) {
        // Only the tag and the word onLog are logged; the message text itself is dropped.
        Log.d(this.TAG, "onLog");
    }

    private void insertMsg(final String key, final String value) {
        // Posting to the main looper keeps every change to data and the adapter on the UI thread,
        // whichever thread the caller runs on; the row is added later, not by the time insertMsg
        // returns.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("mac", key);
                map.put("info", value);
                data.add(map);
                adapter.notifyDataSetChanged();
                // Scrolls to the newest row; after the add, getCount is at least 1, so the index
                // is never negative.
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }
}
