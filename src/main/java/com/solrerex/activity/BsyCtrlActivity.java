/*
 * Connects to a Bluetooth LE device through an OperateScene, reads its water readings and shows a
 * status, a suggestion and a derived score for the chosen body part (eye, hand or face). onCreate
 * shows a progress dialog with a 60 s timeout and enters the scene; onReady then opens
 * notifications on "ff11", "ff12", "ff21" and "ff23" one after another, and only when all four
 * succeed is the device marked connected and one byte written to "ff22". Notifications arrive in
 * onReceived and are sent as Messages to LHandler, which does all view work. Each water reading
 * drives the seek bar and tips, is posted to a remote data service and is turned into a scaled
 * score. State shared between handler, click listener and timeout includes part, isConnected,
 * isShowing and the current dialogs.
 */
package com.solrerex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.aliyun.iot.smurfs.Smurfs;
import com.aliyun.iot.smurfs.base.OperateScene;
import com.aliyun.iot.smurfs.listener.SmurfsOperateSceneDelegate;
import com.solrerex.Dialog.CustomProgressDialog;
import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.R;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;
import com.xw.repo.BubbleSeekBar;

import java.text.DecimalFormat;

public class BsyCtrlActivity extends AppCompatActivity implements View.OnClickListener, SmurfsOperateSceneDelegate {

    private String TAG = "---BsyCtrlActivity---";
    private Context mContext;
    private Intent mIntent;
    private TextView watercontent_tv,bsy_tip_status,bsy_tip_suggest,isconnect_tv,bsy_last_power;
    /**
     * Body-part codes shared by radioCheck, updateWaterTips and the part value passed to
     * JDhelper.getDeviceData in postData.
     */
    final private int _EYE_PART = 1;
    final private int _HAND_PART = 2;
    final private int _FACE_PART = 3;
    String mac = null;
    String uuid = null;
    String model = null;
    String devname = null;
    String userid = "";
    /**
     * Hand is used for tips and uploads until the user taps another part; onClick changes it.
     */
    int part = _HAND_PART;
    private Dialog bsyConnectDialog;
    private TextView bsy_dialog_stop,bsy_dialog_start;
    /**
     * Set true only by the _BLE_CONNECT branch of LHandler and reset by each connectBleDev call;
     * the progress timeout reads it to decide whether to offer a retry.
     */
    private boolean isConnected = false;
    /**
     * Guards openDailog so that at most one SuccessDialog is opened until a reading or a "5"
     * clears it.
     */
    boolean isShowing = false;

    private BubbleSeekBar bsy_seekbar;
    private LinearLayout bsy_history_ll;
    private LinearLayout bsy_eye_ll;
    private LinearLayout bsy_hand_ll;
    private LinearLayout bsy_face_ll;
    private ScrollView bsy_sv_move;

    private ImageView bsy_face_img,bsy_hand_img,bsy_eye_img;
    private LinearLayout bar_ctrl_back;
    private TextView app_bar_title_tv,passHuman_tv;
    private LinearLayout app_bar_set;
    private LinearLayout app_bar_ll;
    private SharePreHelper sph;

    /**
     * Builder of the most recently opened SuccessDialog; stays null until the first "1" arrives on
     * "ff11", which is why both setFigure calls check it.
     */
    SuccessDialog.Builder sb;
    SuccessDialog dialog;

    /**
     * One request object made in onCreate and reused by every postData call; its method and params
     * are set again before each send.
     */
    TransitoryRequest transitoryRequest;
    Dialog mDialog;
    /**
     * Replaced by each successful connectBleDev; stays null when "jd_mac" fails the check, so
     * callers outside the delegate callbacks test it first.
     */
    OperateScene operateScene;

    /**
     * Created with the no-argument constructor during field initialisation, so it is bound to the
     * main thread's looper. Codes used: _BLE_CONNECT, _BLE_UNCONNECT, _BLE_CHECK_UUID (first byte
     * from "ff11"), _BLE_SHOW_STATUS (water reading from "ff12"), _BLE_POWER (raw power bytes from
     * "ff21") and _BSY_DISCONNECT (reconnect after "failToConnect").
     */
    Handler LHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == Constants._BLE_CONNECT) {
                // Both dialogs exist here: messages are handled on the main looper only after
                // onCreate has returned, by which time initProgressdialog and initConnectDialog
                // have both run.
                mDialog.dismiss();
                bsyConnectDialog.dismiss();
                isConnected = true;
                isconnect_tv.setText(JDhelper.getStringRes(mContext, R.string._BSY_CONNECT_YES));
            } else if (msg.what == Constants._BLE_UNCONNECT) {
                isconnect_tv.setText(JDhelper.getStringRes(mContext, R.string._BSY_CONNECT_NO));
            } else if (msg.what == Constants._BLE_SHOW_STATUS) {
                // The text comes from JDhelper.getWaterContent; it is trimmed and then parsed
                // twice below, so text that is not a float throws NumberFormatException at the
                // seek bar line.
                String watervalue = msg.obj.toString().trim();
                watercontent_tv.setText(watervalue);
                // This clears the isShowing guard, so a later "1" from "ff11" may open a new
                // SuccessDialog. A reading without a "1" before it has no dialog to update.
                if (sb != null) {
                    sb.setFigure(true);
                }
                isShowing = false;
                // One reading feeds four outputs in order: seek bar, tips for the current part,
                // upload, and the derived score shown in passHuman_tv.
                bsy_seekbar.setProgress(Float.parseFloat(watervalue));
                updateWaterTips(part, Float.parseFloat(watervalue));
                postData(watervalue);
                randZT(watervalue);
            } else if (msg.what == Constants._BLE_CHECK_UUID) {
                // Only "1" and "5" are acted on; any other first byte from "ff11" is ignored.
                if (msg.obj.toString().equals("1")) {
                    openDailog();
                } else if (msg.obj.toString().equals("5")) {
                    if (sb != null) {
                        sb.setFigure(false);
                    }
                    isShowing = false;
                }
            } else if (msg.what == Constants._BLE_POWER) {
                // Label is built as start string + JDhelper.getRealPower(raw bytes) + end string.
                bsy_last_power.setText(JDhelper.getStringRes(mContext, R.string._BSY_LAST_POWER_START) + JDhelper.getRealPower((byte[]) msg.obj) + JDhelper.getStringRes(mContext, R.string._BSY_LAST_POWER_END));
            } else if (msg.what == Constants._BSY_DISCONNECT) {
                // The scene reported "failToConnect"; it is exited and a new scene is entered
                // right away. operateScene is non-null here because the event only comes from a
                // scene that was created with this delegate.
                operateScene.exit();
                connectBleDev();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsy_activity);
        mContext = this;
        sph = new SharePreHelper(BsyCtrlActivity.this);
        mIntent = this.getIntent();
        uuid = mIntent.getStringExtra("jd_uuid");
        model = mIntent.getStringExtra("jd_model");
        devname = mIntent.getStringExtra("jd_name");
        // initView queues an _BLE_UNCONNECT message; it is shown only after onCreate returns.
        initView();
        // The 60 s timeout starts before the connect attempt, so it also covers a missing or
        // invalid MAC.
        openProgressDialog();
        connectBleDev();
        // Created after connectBleDev, but before any reading can reach postData, since reading
        // handling runs on the main looper after onCreate.
        transitoryRequest = new TransitoryRequest();
        userid = sph.getData("foguserid");

        // Built last; the handler and the timeout use it only after onCreate returns.
        initConnectDialog();
    }

    private void initView() {
        bsy_history_ll = (LinearLayout) findViewById(R.id.bsy_history_ll);
        bsy_history_ll.setOnClickListener(this);
        bsy_face_ll = (LinearLayout) findViewById(R.id.bsy_face_ll);
        bsy_hand_ll = (LinearLayout) findViewById(R.id.bsy_hand_ll);
        bsy_eye_ll = (LinearLayout) findViewById(R.id.bsy_eye_ll);
        bsy_face_ll.setOnClickListener(this);
        bsy_hand_ll.setOnClickListener(this);
        bsy_eye_ll.setOnClickListener(this);
        bsy_face_img = (ImageView) findViewById(R.id.bsy_face_img);
        bsy_hand_img = (ImageView) findViewById(R.id.bsy_hand_img);
        bsy_eye_img = (ImageView) findViewById(R.id.bsy_eye_img);
        bsy_last_power = (TextView) findViewById(R.id.bsy_last_power);
        isconnect_tv = (TextView) findViewById(R.id.isconnect_tv);
        watercontent_tv = (TextView) findViewById(R.id.watercontent_tv);
        // Sent through the handler rather than set directly, so the label starts as "not
        // connected" by the same path that later updates it.
        send2handler(Constants._BLE_UNCONNECT, "");
        initSeekBar();

        bar_ctrl_back = (LinearLayout) findViewById(R.id.bar_ctrl_back);
        bar_ctrl_back.setOnClickListener(this);
        app_bar_set = (LinearLayout) findViewById(R.id.app_bar_set);
        app_bar_set.setOnClickListener(this);
        app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(devname);
        bsy_tip_status = (TextView) findViewById(R.id.bsy_tip_status);
        bsy_tip_suggest = (TextView) findViewById(R.id.bsy_tip_suggest);
        passHuman_tv = (TextView) findViewById(R.id.passHuman_tv);
    }

    /**
     * Builds the retry dialog; its stop button only closes it and its start button reconnects (see
     * onClick). Cancelling it only logs.
     */
    private void initConnectDialog() {
        bsyConnectDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View cusInflate = LayoutInflater.from(this).inflate(R.layout.bsy_isconnect_dialog, null);
        bsyConnectDialog.setContentView(cusInflate);
        bsyConnectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.d(TAG, "不连接了");
            }
        });
        Window window = bsyConnectDialog.getWindow();
        window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置
        bsy_dialog_stop = (TextView) bsyConnectDialog.findViewById(R.id.bsy_dialog_stop);
        bsy_dialog_stop.setOnClickListener(this);
        bsy_dialog_start = (TextView) bsyConnectDialog.findViewById(R.id.bsy_dialog_start);
        bsy_dialog_start.setOnClickListener(this);
    }

    /**
     * Applies the seek bar's current configuration unchanged; its range comes from the widget's
     * own defaults or layout attributes.
     */
    private void initSeekBar() {
        bsy_seekbar = (BubbleSeekBar) findViewById(R.id.bsy_seekbar);
        BubbleSeekBar.ConfigBuilder cb = bsy_seekbar.getConfigBuilder();
        cb.build();
    }

    /**
     * Only swaps the three icons so the chosen part is highlighted; callers set part themselves.
     * An unknown tag leaves the icons as they are.
     */
    private void radioCheck(int tag) {
        switch (tag) {
            case _EYE_PART:
                bsy_face_img.setImageResource(R.mipmap.lian_bu);
                bsy_hand_img.setImageResource(R.mipmap.shou_bu);
                bsy_eye_img.setImageResource(R.mipmap.yan_wo_active);
                break;
            case _HAND_PART:
                bsy_face_img.setImageResource(R.mipmap.lian_bu);
                bsy_hand_img.setImageResource(R.mipmap.shou_bu_active);
                bsy_eye_img.setImageResource(R.mipmap.yan_wo);
                break;
            case _FACE_PART:
                bsy_face_img.setImageResource(R.mipmap.lian_bu_active);
                bsy_hand_img.setImageResource(R.mipmap.shou_bu);
                bsy_eye_img.setImageResource(R.mipmap.yan_wo);
                break;
        }
        return;
    }

    /**
     * Picks the status and suggestion strings for the part from three bands. Because the first
     * test catches values below 30, the middle band is in effect 30 up to but not including 39.
     * Examples: 29.5 gives level 1, 30 and 38.9 give level 2, 39 gives level 3. NaN fails both
     * tests and lands in level 3. An unknown part leaves both strings empty, which clears the two
     * views.
     */
    private void updateWaterTips(int cPart, float watervalue) {
        String STATUS = "";
        String SUGGEST = "";
        switch (cPart) {
            case _EYE_PART:
                if (watervalue < 30) {
                    STATUS = JDhelper.getStringRes(mContext,R.string._BSY_EYE_SATAUS_1);
                    SUGGEST = JDhelper.getStringRes(mContext,R.string._BSY_EYE_SUGGES_1);
                } else if (29 < watervalue && watervalue < 39) {
                    STATUS = JDhelper.getStringRes(mContext,R.string._BSY_EYE_SATAUS_2);
                    SUGGEST = JDhelper.getStringRes(mContext,R.string._BSY_EYE_SUGGES_2);
                } else {
                    STATUS = JDhelper.getStringRes(mContext,R.string._BSY_EYE_SATAUS_3);
                    SUGGEST = JDhelper.getStringRes(mContext,R.string._BSY_EYE_SUGGES_3);
                }
                break;
            case _HAND_PART:
                if (watervalue < 30) {
                    STATUS = JDhelper.getStringRes(mContext,R.string._BSY_HAND_SATAUS_1);
                    SUGGEST = JDhelper.getStringRes(mContext,R.string._BSY_HAND_SUGGES_1);
                } else if (29 < watervalue && watervalue < 39) {
                    STATUS = JDhelper.getStringRes(mContext,R.string._BSY_HAND_SATAUS_2);
                    SUGGEST = JDhelper.getStringRes(mContext,R.string._BSY_HAND_SUGGES_2);
                } else {
                    STATUS = JDhelper.getStringRes(mContext,R.string._BSY_HAND_SATAUS_3);
                    SUGGEST = JDhelper.getStringRes(mContext,R.string._BSY_HAND_SUGGES_3);
                }
                break;
            case _FACE_PART:
                if (watervalue < 30) {
                    STATUS = JDhelper.getStringRes(mContext,R.string._BSY_FACE_SATAUS_1);
                    SUGGEST = JDhelper.getStringRes(mContext,R.string._BSY_FACE_SUGGES_1);
                } else if (29 < watervalue && watervalue < 39) {
                    STATUS = JDhelper.getStringRes(mContext,R.string._BSY_FACE_SATAUS_2);
                    SUGGEST = JDhelper.getStringRes(mContext,R.string._BSY_FACE_SUGGES_2);
                } else {
                    STATUS = JDhelper.getStringRes(mContext,R.string._BSY_FACE_SATAUS_3);
                    SUGGEST = JDhelper.getStringRes(mContext,R.string._BSY_FACE_SUGGES_3);
                }
                break;
        }
        bsy_tip_status.setText(STATUS);
        bsy_tip_suggest.setText(SUGGEST);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_ctrl_back: {
                finish();
                break;
            }
            case R.id.app_bar_set: {
                toSetPage();
                break;
            }

            case R.id.bsy_hand_ll:
                radioCheck(_HAND_PART);
                part = _HAND_PART;
                break;
            case R.id.bsy_face_ll:
                radioCheck(_FACE_PART);
                part = _FACE_PART;
                break;
            case R.id.bsy_eye_ll:
                radioCheck(_EYE_PART);
                part = _EYE_PART;
                break;
            case R.id.bsy_history_ll:
                toChartPage();
                break;

            // Closes the retry dialog without reconnecting; the label stays as the last message
            // left it.
            case R.id.bsy_dialog_stop:
                bsyConnectDialog.dismiss();
                break;
            case R.id.bsy_dialog_start:
                // The old scene is exited before a new one is entered. The progress dialog
                // restarts its own 60 s timeout. Without a valid "jd_mac" no scene was made.
                if (operateScene != null) {
                    operateScene.exit();
                }
                connectBleDev();
                bsyConnectDialog.dismiss();
                openProgressDialog();
                break;
        }
    }

    /**
     * Rereads "jd_mac" on each attempt. If ComHelper.checkPara rejects it, nothing is entered,
     * operateScene keeps its previous value and only the progress timeout can lead to the retry
     * dialog.
     */
    private void connectBleDev() {
        isConnected = false;
        mac = mIntent.getStringExtra("jd_mac");
        if (ComHelper.checkPara(mac)) {
            Smurfs.preload(getApplicationContext());
            operateScene = new OperateScene(mac);
            operateScene.setDelegate(this);
            operateScene.enter();
        }
    }

    @Override
    public void onReady() {
        Log.d(TAG, "onReady");
        subscrib_ble();
    }

    /**
     * Each openNotify is issued only from the success callback of the previous one, giving the
     * fixed order ff11, ff12, ff21, ff23. A failure at any step stops the chain silently: no
     * connect message is sent, so the 60 s timeout later shows the retry dialog.
     */
    public void subscrib_ble() {

        operateScene.openNotify("ff11", new OperateScene.OperationCallback() {
            @Override
            public void onOperationSuccess() {
                operateScene.openNotify("ff12", new OperateScene.OperationCallback() {
                    @Override
                    public void onOperationSuccess() {
                        operateScene.openNotify("ff21", new OperateScene.OperationCallback() {
                            @Override
                            public void onOperationSuccess() {
                                operateScene.openNotify("ff23", new OperateScene.OperationCallback() {
                                    @Override
                                    public void onOperationSuccess() {
                                        // Marked connected only after all four notifications are
                                        // open; the single byte 1 is then written to "ff22".
                                        send2handler(Constants._BLE_CONNECT, "");
                                        byte[] data = new byte[]{1};
                                        operateScene.write("ff22", data);
                                    }

                                    @Override
                                    public void onOperationFailed(String s) {

                                    }
                                });
                            }

                            @Override
                            public void onOperationFailed(String s) {

                            }
                        });
                    }

                    @Override
                    public void onOperationFailed(String s) {

                    }
                });
            }

            @Override
            public void onOperationFailed(String s) {

            }
        });
    }

    @Override
    public void onReceived(String uuid, byte[] data) {
        switch (uuid) {
            case "ff23":
                send2handler(Constants._BLE_UNCONNECT, "");
                break;
            case "ff12":
                send2handler(Constants._BLE_SHOW_STATUS, JDhelper.getWaterContent(data));
                break;
            case "ff11":
                send2handler(Constants._BLE_CHECK_UUID, data[0] + "");
                break;
            case "ff21":
                sendPowerHandler(Constants._BLE_POWER, data);
                break;
        }
        // Reads data[0] for every uuid, so an empty array throws here even after it was forwarded.
        Log.d(TAG, "onReceived - " + uuid + " / " + data[0]);
    }

    @Override
    public void onMessage(String event, String uuid, String data) {
        Log.d(TAG, "onMessage");
        Log.d(TAG, event + "/" + uuid + "/" + data);
        if (event.equals("failToConnect")) {
            send2handler(Constants._BSY_DISCONNECT, "");
        }
    }

    @Override
    public void onLog(String msg) {
        Log.d(TAG, "onLog");
    }

    //跳到chart表页面
    private void toChartPage() {
        Intent intent = new Intent(this, BsyHistoryActivity.class);
        startActivity(intent);
    }

    /**
     * Opens a fresh SuccessDialog only when none is marked showing; later "1" values are ignored
     * until a reading or a "5" clears isShowing.
     */
    private void openDailog() {
        if (!isShowing) {
            isShowing = true;
            sb = new SuccessDialog.Builder(this);
            dialog = sb.create();
            dialog.show();
        }
    }

    /**
     * Carries String payloads; every branch of LHandler except _BLE_POWER calls toString on obj.
     */
    private void send2handler(int code, String message) {
        Message msg = new Message();
        msg.what = code;
        msg.obj = message;
        LHandler.sendMessage(msg);
    }

    /**
     * Same as send2handler but carries the raw byte array, which _BLE_POWER casts back to byte[].
     */
    private void sendPowerHandler(int code, Object message) {
        Message msg = new Message();
        msg.what = code;
        msg.obj = message;
        LHandler.sendMessage(msg);
    }

    /**
     * Formats the score with two decimals. Example: a reading of 41 gives (41 - 35) / 12 * 1000 =
     * 500, shown as "500.00"; 29 gives "-500.00"; 35 gives 0, which the "#.00" pattern shows as
     * ".00".
     */
    private void randZT(String data) {
        DecimalFormat df = new DecimalFormat("#.00");
        String passhuman = df.format(randomVariables(Double.parseDouble(data)));
        passHuman_tv.setText(passhuman);
        Log.d(TAG, passhuman);
    }


    /**
     * Standardises the reading against a mean of 35 and spread of 12, then scales by 1000; the
     * sign shows whether the reading is above or below 35.
     */
    private double randomVariables(Double value) {
        Log.d(TAG, "" + value);
        double mu = 35.00000;
        double sigma = 12.0000;
        return (value - mu) / sigma * 1000;
    }


    /**
     * Sends the reading with the device uuid and a payload built by JDhelper.getDeviceData from
     * the current part, the reading text and the user id read in onCreate. The outcome is only
     * logged; a failed post is not retried.
     */
    private void postData(String data) {
        transitoryRequest.setMethod("mtop.openalink.app.device.data.post");
        transitoryRequest.putParam("uuid", uuid);
        transitoryRequest.putParam("deviceData",
                JDhelper.getDeviceData(part, data, userid));


        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {

            @Override
            public void onSuccess(TransitoryRequest request,
                                  TransitoryResponse response) {
                Log.i(TAG, "status" + " -- " + "onSuccess");
            }

            @Override
            public void onFailed(TransitoryRequest request, AError error) {
                Log.i(TAG, "status" + " -- " + "onFailed");
            }
        });
    }

    /**
     * Request code 11 is the one onActivityResult checks; uuid, model and name are passed on so
     * the settings page can act on this device.
     */
    private void toSetPage() {
        Intent intent = new Intent(mContext, DeviceSetActivity.class);
        intent.putExtra("jd_uuid", uuid);
        intent.putExtra("jd_model", model);
        intent.putExtra("jd_name", devname);
        startActivityForResult(intent, 11);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            if (resultCode == Constants._CB_S_NICK) {
                devname = data.getStringExtra("nickname");
                app_bar_title_tv.setText(devname);
            } else if (resultCode == Constants._CB_S_UNBIND) {
                finish();
            }
        }
    }

    /**
     * Each call shows a new loading dialog and queues another 60 s timeout.
     */
    private void openProgressDialog() {
        initProgressdialog();
        // Posted on LHandler, so onDestroy removes it. It still fires after a successful
        // connection; the isConnected and null checks inside it keep that harmless.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Dismisses whichever loading dialog mDialog refers to at that moment, even if the
                // connect branch already dismissed it.
                mDialog.dismiss();
                //如果对话框没有销毁，且设备没连接成功
                if (bsyConnectDialog != null && !isConnected) {
                    bsyConnectDialog.show();
                }
            }
        };
        LHandler.postDelayed(r, 60000);
    }

    /**
     * Replaces mDialog with a new loading dialog on each call.
     */
    private void initProgressdialog() {
        mDialog = CustomProgressDialog.createLoadingDialog(this, "设备连接中", 60);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the BLE scene, if one was made, and drops any pending timeout.
        if (operateScene != null) {
            operateScene.exit();
        }
        LHandler.removeCallbacksAndMessages(null);
        // Cleared so that the null check in the timeout runnable skips showing it if it still
        // runs.
        bsyConnectDialog = null;
    }
}
