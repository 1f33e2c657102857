/*
 * Connects to a device through the library's OperateScene and logs what it sends back. One button
 * opens a scene; the other logs two byte-to-text conversions. The activity is the scene's
 * delegate, so once the scene reports onReady it opens notifications on four keys in sequence,
 * then reads one key and writes a byte to another. Notified values arrive in onReceived and are
 * only logged. The scene is exited in onDestroy.
 */
package com.solrerex.activity;

import android.content.Context;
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
import com.solrerex.helper.JDhelper;

public class AddBLEDeviceActivity extends AppCompatActivity implements
		View.OnClickListener, SmurfsOperateSceneDelegate {

	private Context mContext;
	private String TAG = "---ble---";

	private TextView app_bar_title_tv, connect_dev, send_cmd;

	OperateScene operateScene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addbledev_activity);
		mContext = this;
		initView();
	}

	private void initView() {
		app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
		app_bar_title_tv.setText(JDhelper.getStringRes(mContext,
				R.string._BLE_SEARCH));
		connect_dev = (TextView) findViewById(R.id.ble_connect_dev);
		connect_dev.setOnClickListener(this);
		send_cmd = (TextView) findViewById(R.id.ble_send_cmd);
		send_cmd.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ble_connect_dev:
			connectdevice();
			break;
		case R.id.ble_send_cmd:
			sendcmd();
			tst16();
			break;
		}

	}

	private void connectdevice() {
		Smurfs.preload(getApplicationContext());
		
		String macAddress = "02:00:00:00:00:01";
		// The device address is fixed here, so only that one device can be reached. A scene from
		// an earlier press is left first.
		if (this.operateScene != null) {
			this.operateScene.exit();
		}
		this.operateScene = new OperateScene(macAddress);
		this.operateScene.setDelegate(this);
		this.operateScene.enter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaves the scene opened by connectdevice, if a button press created one.
		if (operateScene != null) {
			operateScene.exit();
		}
	}

	@Override
	public void onReady() { //建立连接
		Log.d(TAG, "onReady");
		aliyun_iot_bt_virtual_device();
	}

	@Override
	public void onReceived(String uuid, byte[] bytes) {
		// For ff12 the first byte is turned into hex text and parsed back in base 16, so a byte
		// whose text is 8A is logged as 138 rather than -118, then put through a linear formula.
		// Every other key logs the raw signed byte. Both branches read bytes[0], so an empty array
		// throws here.
		if (uuid.equals("ff12")) { //判断发回来的data key值
			byte[] data = new byte[1];
			data[0] = bytes[0]; //把第一位换成2位得到16进制
			String result = ComHelper.byte2HexStr(data);
			Log.d(TAG, "onReceived - " + uuid + " / " + bytes[0] + "/"
					+ Integer.parseInt("" + result, 16) + "/"
					+ ((Integer.parseInt("" + result, 16) + 256 + 295) * 0.053125));
		} else {
			Log.d(TAG, "onReceived - " + uuid + " / " + bytes[0]);
		}
	}

	@Override
	public void onMessage(String event, String uuid, String data) {
		Log.d(TAG, "onMessage");
		Log.d(TAG, event + "/" + uuid + "/" + data);
	}

	@Override
	public void onLog(String message) {
		Log.d(TAG, "onLog - " + message);
	}

	private void aliyun_iot_bt_virtual_device() {
		// Each notification is opened only from the previous one's success callback, in the order
		// ff11, ff12, ff21, ff23; an onOperationFailed at any step ends the chain, since those
		// callbacks are empty.
		operateScene.openNotify("ff11",
				new OperateScene.OperationCallback() {
					@Override
					public void onOperationSuccess() {
						operateScene.openNotify("ff12",
								new OperateScene.OperationCallback() {
									@Override
									public void onOperationSuccess() {
										operateScene
												.openNotify(
														"ff21",
														new OperateScene.OperationCallback() {
															@Override
															public void onOperationSuccess() {
																operateScene
																		.openNotify(
																				"ff23",
																				new OperateScene.OperationCallback() {
																					@Override
																					public void onOperationSuccess() {
																						// Runs only after all four notifications are open:
																						// reads ff11, then writes the single byte 1 to ff22.
																						operateScene
																								.read("ff11");
																						byte[] data = new byte[1];
																						data[0] = 1;
																						operateScene
																								.write(
																										"ff22",
																										data);
																					}

																					@Override
																					public void onOperationFailed(
																							String s) {

																					}
																				});
															}

															@Override
															public void onOperationFailed(
																	String s) {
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

	private void sendcmd() { //把字节先转成string 再按16进制换算

		byte data = (byte) 0x8A;
		// Byte.toString gives the signed decimal text -118, which parseInt then reads as base-16
		// digits, logging -280.
		String result = Byte.toString(data);
		Log.d(TAG, result);

		Log.d(TAG, "" + Integer.parseInt("" + result, 16));

	}

	private void tst16() {
		String prefix = "0x8F";

		byte[] data = new byte[1];
		data[0] = (byte) 0x8F;
		// Logs the literal prefix followed by ComHelper's hex text for the same byte.
		String result = ComHelper.byte2HexStr(data);
		Log.d(TAG, prefix + result);

	}
}
