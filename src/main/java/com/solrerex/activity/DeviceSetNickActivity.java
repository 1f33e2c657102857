/*
 * Edits a device's nickname and saves it through the Alink SDK. The field is prefilled from the
 * "jd_name" extra; tapping update trims the text and, if it passes ComHelper.checkPara, sends
 * update.info with uuid, model and nickName. On success it broadcasts "brodevlist", returns the
 * name as "usernickname" with result _CB_SN_NICK and finishes, which DeviceSetActivity reads in
 * onActivityResult. A failed request only logs, leaving the screen open.
 */
package com.solrerex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.solrerex.R;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;

public class DeviceSetNickActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "---SetNick---";
    private Context mContext;
    private Intent mIntent;
    TransitoryRequest transitoryRequest;
    private LinearLayout bsyset_update_nick,app_bar_title_back;
    private EditText bsyset_devname_id;
    private TextView app_bar_title_tv;
    /**
     * Read from the launching intent in onCreate; uuid and model are sent with the update request
     * unchanged.
     */
    String uuid = null;
    String model = null;
    String devname = null;

    private SharePreHelper sph;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsyset_nick_activity);
        mContext = this;
        sph = new SharePreHelper(DeviceSetNickActivity.this);
        mIntent = getIntent();
        uuid = mIntent.getStringExtra("jd_uuid");
        model = mIntent.getStringExtra("jd_model");
        devname = mIntent.getStringExtra("jd_name");
        initView();
        // Created once here; each tap on update reuses it and sets its method and params again.
        transitoryRequest = new TransitoryRequest();

    }

    private void initView(){
        bsyset_update_nick = (LinearLayout) findViewById(R.id.bsyset_update_nick);
        bsyset_update_nick.setOnClickListener(this);
        app_bar_title_back = (LinearLayout) findViewById(R.id.app_bar_title_back);
        app_bar_title_back.setOnClickListener(this);
        app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(JDhelper.getStringRes(mContext,R.string.BSY_SET_DEVNAME));
        bsyset_devname_id = (EditText) findViewById(R.id.bsyset_devname_id);
        bsyset_devname_id.setText(devname);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.app_bar_title_back:
                finish();
                break;
            case R.id.bsyset_update_nick:
                // This local shadows the devname field, so the field keeps the original name; only
                // the callback result carries the new one.
                String devname = bsyset_devname_id.getText().toString().trim();
                updateNick(devname);
                break;
        }
    }

    /**
     * Input rejected by ComHelper.checkPara sends nothing and gives no feedback. The parameter is
     * final so the success callback can put it in the result intent.
     */
    private void updateNick(final String devname){

        if(ComHelper.checkPara(devname)){
            transitoryRequest.setMethod("mtop.openalink.app.core.device.update.info");
            transitoryRequest.putParam("uuid",uuid);
            transitoryRequest.putParam("model",model);
            transitoryRequest.putParam("nickName",devname);
            ALinkBusinessEx biz = new ALinkBusinessEx();
            biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
                @Override
                public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                    Log.i(TAG, "status -- onSuccess");
                    sendDevListBroadcast();
                    Intent intent = new Intent();
                    intent.putExtra("usernickname",devname);
                    // The result is set before finish so it is delivered to DeviceSetActivity with
                    // the new name.
                    setResult(Constants._CB_SN_NICK,intent);
                    finish();
                }

                @Override
                public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                    Log.i(TAG, "status -- onFailed");

                }
            });
        }

    }
    /**
     * The "brodevlist" broadcast lets any registered receiver refresh its device list after the
     * rename.
     */
    private void sendDevListBroadcast(){
        Intent mIntent = new Intent();
        mIntent.setAction("brodevlist");//action与接收器相同
        sendBroadcast(mIntent);

    }
}
