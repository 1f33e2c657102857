/*
 * Lets the user pick a hair length (two radio buttons) and a hair quality (three radio buttons),
 * loads the stored choice on start and saves it back through ALink private-data requests. onCreate
 * builds the views and the suggestion dialog, then getUserHair fetches the stored JSON; its
 * callback hands the text to elhandler, which runs updateView to check the matching buttons.
 * Tapping hair_setmyhair opens a SuccessDialog, saves the selection and writes a suggested mode
 * number into the suggestion dialog. A successful save shows that dialog three seconds later, and
 * its finish button closes the page through a FINISH message.
 */
package com.solrerex.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.google.gson.Gson;
import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.R;
import com.solrerex.bean.PrivateData;
import com.solrerex.bean.child.DataString;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;

/**
 * 毛发设置
 */
public class HairSetActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "---HairSetActivity---";

    //TOP
    private LinearLayout bar_ctrl_back, app_bar_set;
    private ImageView app_bar_set_img;
    private TextView app_bar_title_tv;

    private LinearLayout hair_setmyhair;

    private RadioButton hair_long_rb01, hair_long_rb02, hair_status_rb_01,
            hair_status_rb_02, hair_status_rb_03;

    private Context mContext;
    private SharePreHelper sph;
    /**
     * One request object shared by the get in onCreate and every later save; each call sets its
     * method again before putting parameters.
     */
    TransitoryRequest transitoryRequest;

    /**
     * 模式选择dialog
     */
    private Dialog hairSuggestDialog;

    private TextView hair_suggest_switch, hair_finish_tv;

    //Dialog辅助类
    SuccessDialog.Builder sb;

    /**
     * Last length and quality codes, both starting at "0". getHairStatus writes them and
     * setSuggestSwitch reads them, so a save must call getHairStatus first. When no button in a
     * group is checked, the previous code is kept.
     */
    String length = "0", quality = "0";

    /**
     * Message codes for elhandler. They share one switch with Constants.HAIR_STATUS as case
     * labels, so all three must be different.
     */
    static final int SHOWDIALOG = 0x000f;
    static final int FINISH = 0x010;

    /**
     * Built with the default constructor while the activity is created, so it runs on the main
     * looper and network callbacks that reach it through send2handler get their view changes done
     * on the UI thread.
     */
    Handler elhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HAIR_STATUS:
                    // msg.obj carries the raw response data text passed in by getUserHair.
                    updateView(msg.obj.toString());
                    break;
                case SHOWDIALOG:
                    // Posted on elhandler, so onDestroy drops it when the page closes first.
                    elhandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hairSuggestDialog.show();
                        }
                    }, 3000L);
                    break;
                case FINISH:
                    // Arrives after the finish button has dismissed the suggestion dialog.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hairset_activity);
        mContext = this;
        sph = new SharePreHelper(this);
        transitoryRequest = new TransitoryRequest();
        initView();
        // Runs after initView because its reply checks the radio buttons that initView looks up.
        getUserHair();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        elhandler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        hair_setmyhair = (LinearLayout) findViewById(R.id.hair_setmyhair);
        hair_setmyhair.setOnClickListener(this);

        bar_ctrl_back = (LinearLayout) findViewById(R.id.bar_ctrl_back);
        bar_ctrl_back.setOnClickListener(this);

        hair_long_rb01 = (RadioButton) findViewById(R.id.hair_long_rb01);
        hair_long_rb02 = (RadioButton) findViewById(R.id.hair_long_rb02);

        hair_status_rb_01 = (RadioButton) findViewById(R.id.hair_status_rb_01);
        hair_status_rb_02 = (RadioButton) findViewById(R.id.hair_status_rb_02);
        hair_status_rb_03 = (RadioButton) findViewById(R.id.hair_status_rb_03);

        app_bar_set = (LinearLayout) findViewById(R.id.app_bar_set);
        app_bar_set_img = (ImageView) findViewById(R.id.app_bar_set_img);
        // Resource id 0 leaves the bar's settings image empty on this page.
        app_bar_set_img.setImageResource(0);

        app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(JDhelper.getStringRes(mContext, R.string.hair_info));

        // Built once here, so the SHOWDIALOG handler and the finish button work on the same dialog
        // instance.
        initHairFinishDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_ctrl_back:
                finish();
                break;

            case R.id.hair_setmyhair:
                // openDailog must run first: it creates sb, which the save callbacks call
                // setFigure on.
                openDailog();
                saveUserHair();
                break;

            case R.id.hair_finish_tv:
                hairSuggestDialog.dismiss();
                send2handler(FINISH, "");
                break;

            default:
                break;
        }
    }

    /**
     * 根据 毛发长短和质量，返回json串
     *
     * @return
     */
    private String getHairStatus() {
        // Maps checked buttons to codes: first length button "0", second "1"; quality buttons "0",
        // "1", "2" in order. Example: second length and third quality checked give
        // {"hair_length":"1","hair_quality":"2"}.
        if (hair_long_rb01.isChecked()) {
            length = "0";
        } else if (hair_long_rb02.isChecked()) {
            length = "1";
        }

        if (hair_status_rb_01.isChecked()) {
            quality = "0";
        } else if (hair_status_rb_02.isChecked()) {
            quality = "1";
        } else if (hair_status_rb_03.isChecked()) {
            quality = "2";
        }
        return "{\"hair_length\":\"" + length + "\",\"hair_quality\":\"" + quality
                + "\"}";
    }

    /**
     * 保存 用户选择的毛发信息
     */
    private void saveUserHair() {

        transitoryRequest.setMethod("mtop.openalink.uc.privatedata.save");
        // The whole length-and-quality JSON is stored under the single key hair_length, the same
        // key getUserHair reads back.
        transitoryRequest.putParam("dataKey", "hair_length");
        transitoryRequest.putParam("dataString", getHairStatus());
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest,
                                  TransitoryResponse transitoryResponse) {
                Log.i(TAG, "status -- onSuccess");
                sb.setFigure(true);
                // Only a successful save schedules the suggestion dialog; on failure the page
                // stays open and just the SuccessDialog figure is set to false.
                send2handler(SHOWDIALOG, "");
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                Log.i(TAG, "status -- onFailed");
                sb.setFigure(false);
            }
        });

        // Runs as soon as the request is issued, not in a callback, and uses the codes
        // getHairStatus has just stored.
        setSuggestSwitch();
    }

    /**
     * 获取用户毛发信息
     */
    private void getUserHair() {

        transitoryRequest.setMethod("mtop.openalink.uc.privatedata.get");
        transitoryRequest.putParam("dataKey", "hair_length");
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest,
                                  TransitoryResponse transitoryResponse) {
                Log.i(TAG, "status -- onSuccess");
                // The data is handed to elhandler, so the radio buttons are changed on elhandler's
                // thread rather than the callback's.
                send2handler(Constants.HAIR_STATUS, transitoryResponse.data.toString());
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                //获取信息失败详细在onFailed(final TransitoryRequest request, final AError error)返回。
                Log.i(TAG, "status -- onFailed");
            }
        });
    }

    /**
     * 初始化 提交毛发信息后的 毛发建议 更改对话框
     */
    private void initHairFinishDialog() {

        // The dialog uses ActionSheetDialogStyle and is centered below. It is only shown later,
        // through SHOWDIALOG.
        hairSuggestDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View cusInflate = LayoutInflater.from(this).inflate(R.layout.hair_suggest_dialog,
                null);
        hairSuggestDialog.setContentView(cusInflate);
        hairSuggestDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.d(TAG, "hairSuggestDialog，嘿嘿哈");
                    }
                });
        hairSuggestDialog.getWindow().setGravity(Gravity.CENTER);

        hair_suggest_switch = (TextView) hairSuggestDialog.findViewById(R.id.hair_suggest_switch);

        hair_finish_tv = (TextView) hairSuggestDialog.findViewById(R.id.hair_finish_tv);

        // The activity's onClick handles this view under R.id.hair_finish_tv, which dismisses the
        // dialog and finishes the page.
        hair_finish_tv.setOnClickListener(this);

    }

    /**
     * 根据长短和质量提出模式建议，并设置到对话框中
     */
    private void setSuggestSwitch() {
        // Picks a mode number from the stored codes. For short hair ("0"), quality 0 gives 2,
        // quality 2 gives 4 and anything else 3. For long hair, 0 gives 2, 1 gives 4, 2 gives 5,
        // and any other quality keeps the starting 3. Example: length "1" with quality "1" sets
        // the text to 4.
        int hair_suggest_switch_int = 3;
        if (length.equals("0")) {
            switch (quality) {
                case "0":
                    hair_suggest_switch_int = 2;
                    break;
                case "2":
                    hair_suggest_switch_int = 4;
                    break;
                default:
                    hair_suggest_switch_int = 3;
                    break;
            }
        } else {
            switch (quality) {
                case "0":
                    hair_suggest_switch_int = 2;
                    break;
                case "1":
                    hair_suggest_switch_int = 4;
                    break;
                case "2":
                    hair_suggest_switch_int = 5;
                    break;
            }
        }

        hair_suggest_switch.setText(hair_suggest_switch_int + "");
    }

    /**
     * 存入信息并处理
     *
     * @param code
     * @param message
     */
    private void send2handler(int code, String message) {

        // updateView calls toString on obj for HAIR_STATUS; the other codes ignore it.
        Message msg = new Message();
        msg.what = code;
        msg.obj = message;

        elhandler.sendMessage(msg);
    }

    /**
     * 获取结果,更新界面
     *
     * @param res
     */
    private void updateView(String res) {
        if (ComHelper.checkPara(res)) {
            Gson gosn = new Gson();
            // The response is parsed twice. The outer object gives getDataString, which is itself
            // a JSON text. That text is parsed again into DataString, whose hair_length and
            // hair_quality fields are the ones getHairStatus wrote.
            PrivateData respb = gosn.fromJson(res, PrivateData.class);
            DataString ds = gosn.fromJson(respb.getDataString(), DataString.class);
            if (ds != null) {
                String hair_len = ds.getHair_length();
                String hair_qua = ds.getHair_quality();

                // Codes other than the handled values leave the current checks unchanged.
                if (hair_len.equals("0")) {
                    hair_long_rb01.setChecked(true);
                } else if (hair_len.equals("1")) {
                    hair_long_rb02.setChecked(true);
                }

                if (hair_qua.equals("0")) {
                    hair_status_rb_01.setChecked(true);
                } else if (hair_qua.equals("1")) {
                    hair_status_rb_02.setChecked(true);
                } else if (hair_qua.equals("2")) {
                    hair_status_rb_03.setChecked(true);
                }
            }
        }
    }

    /**
     * 打开对话框
     */
    private void openDailog() {

        // Each call replaces sb with a new builder, so setFigure from a pending callback goes to
        // the newest dialog.
        sb = new SuccessDialog.Builder(this);
        sb.create().show();
    }
}
