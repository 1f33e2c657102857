/*
 * Test screen that connects to one fixed peripheral address through an OperateScene and writes
 * everything it reports to Logcat, nothing to the screen. Each tap on the connect view exits any
 * previous scene and builds a new one; onReady then runs the same notify, read and write chain as
 * the operate screen, with every failure ignored. onReceived turns the first byte of ff12
 * notifications into a computed value for the log. The send view only logs a hex conversion of a
 * constant byte.
 */
package com.solrerex.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.smurfs.Smurfs;
import com.aliyun.iot.smurfs.base.OperateScene;
import com.aliyun.iot.smurfs.listener.SmurfsOperateSceneDelegate;
import com.solrerex.R;
import com.solrerex.helper.ComHelper;

public class BleActivity extends AppCompatActivity implements View.OnClickListener , SmurfsOperateSceneDelegate{

    private TextView connect_dev, send_cmd;
    /**
     * Null until the first connect tap; onDestroy checks for that, so closing the screen without
     * connecting skips exit.
     */
    OperateScene operateScene;
    private String TAG = "---ble---";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.test_ble);
        initView();
    }

    private void initView() {
        connect_dev = (TextView)findViewById(R.id.connect_dev);
        connect_dev.setOnClickListener(this);


        send_cmd = (TextView)findViewById(R.id.send_cmd);
        send_cmd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_dev:
                connectdevice();
                break;
            case R.id.send_cmd:
                // The send view runs tst16 only and never touches the scene.
                tst16();
                break;

            default:
                break;
        }
    }

    private void connectdevice() {
        // Preload runs on every connect tap, and each tap exits the previous scene, then builds
        // and enters a new one in its place.
        Smurfs.preload(getApplicationContext());
        String mac = "F6:23:A0:5F:9E:28";
        if (operateScene != null) {
            operateScene.exit();
        }

        operateScene = new OperateScene(mac);
        operateScene.setDelegate(this);
        operateScene.enter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (operateScene != null) {
            operateScene.exit();
        }
    }

    @Override
    public void onReady() {
        Log.d(TAG, "onReady");
        // The chain starts only once the scene reports ready.
        aliyun_iot_bt_virtual_device();
    }

    @Override
    public void onReceived(String uuid, byte[] data) {
        if(uuid.equals("ff12"))
        {
            // Only the first byte is used; an empty data array throws
            // ArrayIndexOutOfBoundsException here and in the else branch alike.
            byte[] bt = new byte[]{data[0]};
            String hex = ComHelper.byte2HexStr(bt);
            // data[0] is logged as a signed byte, so 0x8F appears as -113, while the helper's hex
            // string parsed in base 16 is added to 256 and 295 and multiplied by 0.053125; e.g. a
            // parsed 143 logs (143+256+295)*0.053125 = 36.86875.
            Log.d(TAG,"onReceived - "+uuid+" / "+data[0] + "/" +Integer.parseInt(""+hex, 16) +"/"+(Integer.parseInt(""+hex, 16)+256+295)*0.053125);
        }
        else
            Log.d(TAG,"onReceived - "+uuid+" / "+data[0]);
    }

    @Override
    public void onMessage(String event, String uuid, String data) {
        Log.d(TAG, "onMessage");
        // event, uuid and data are joined with slashes on one line after a separate marker line.
        Log.d(TAG,event+"/"+uuid+"/"+data);
    }

    @Override
    public void onLog(String message) {
        Log.d(this.TAG, "onLog - "+message);
    }




    // Enables notifications on ff10, ff11, ff12 and ff23 in turn, then reads ff11 and writes to ff22
    private void aliyun_iot_bt_virtual_device() {
        // Each step starts only from the previous success callback, and every failure callback is
        // empty, so a failed step ends the chain silently with nothing logged.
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
                                        // read and write pass no callback, so their results reach
                                        // this activity only through onReceived or onMessage, if
                                        // at all.
                                        operateScene.read("ff11");
                                        byte[] data = new byte[]{0x01};
                                        operateScene.write("ff22", data);
                                    }

                                    @Override
                                    public void onOperationFailed(String errorTips) {

                                    }
                                });
                            }

                            @Override
                            public void onOperationFailed(String errorTips) {

                            }
                        });
                    }

                    @Override
                    public void onOperationFailed(String errorTips) {

                    }
                });
            }

            @Override
            public void onOperationFailed(String errorTips) {

            }
        });
    }

    private void sendcmd() {
        byte data0 = (byte)0x8A;
        String dd = Byte.toString(data0);
        Log.d(TAG,dd);
        Log.d(TAG,""+Integer.parseInt(""+dd, 16));
    }

    private void tst16() {
        // The literal text and the helper's hex form of the same byte are logged on one line, so
        // the two forms sit side by side.
        String or = "0x8F";
        byte[] bt = new byte[]{(byte)0x8F};
        String hex = ComHelper.byte2HexStr(bt);
        Log.d(TAG, or+hex);
    }
}
