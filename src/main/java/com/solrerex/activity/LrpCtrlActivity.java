/*
 * Drives a control page for one cloud-connected device, chosen by the uuid and other extras in the
 * launching intent. On start it fetches the product's mode templates from the Fog cloud, lists
 * them in a grid, and builds its dialogs. Tapping a mode sends that template's JSON as a
 * set-status request through ALink, and success opens an on/off dialog. Device pushes and network
 * callbacks are routed through one main-thread Handler, so parsing, dialogs and view updates all
 * run on the UI thread. Each push for this uuid updates the mode label, remaining time and step
 * list. A background thread shares two volatile fields with the UI to tick the remaining-time
 * label once a second.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.google.gson.Gson;
import com.solrerex.Dialog.CustomProgressDialog;
import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.R;
import com.solrerex.bean.AliDataReport;
import com.solrerex.bean.AliDeviceStatus;
import com.solrerex.bean.AliStepCMD;
import com.solrerex.bean.FogRest;
import com.solrerex.bean.child.Results;
import com.solrerex.bean.child.Steps;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;
import com.solrerex.view.WheelView;
import com.xw.repo.BubbleSeekBar;

import io.fogcloud.sdk.fog.api.Fog;
import io.fogcloud.sdk.fog.callback.FogCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so one switch in onClick serves the page's own views and the buttons
 * inside every dialog, each of which registers this activity as its listener.
 */
public class LrpCtrlActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "---lrpctrl---";
    private Context mContext;
    private TextView app_bar_title_tv;
    private LinearLayout app_bar_set;
    private GridView lrp_mode_grid;
    private RecyclerView lrp_worklist;
    Gson gson;
    Fog fog;
    SharePreHelper sph;
    /**
     * A single request object shared by sendCommandToDev and sengCommandToAli; each send sets the
     * method, uuid and setParams on it again before the request goes out.
     */
    TransitoryRequest transitoryRequest;
    private View faceInflate;
    private View diyInflate;
    private ImageView lrp_diy_finish;
    private TextView lrp_diy_start;
    private LinearLayout lrp_diymode_ll;
    private LinearLayout lrp_facemode_ll, lrp_ll, lrp_unwork_ll;
    private ImageView lrp_face_dialog_finish;
    private TextView lrp_workmode_tv;
    private TextView lrp_face_dialog_startwork, face_start_dialog_stop, face_start_dialog_start,
            face_stop_dialog_start, face_stop_dialog_stop, lrp_kgaction_on, lrp_kgaction_off, lrp_finish_tv,
            lrp_last_time;

    private TextView lrp_face_dialog_time;
    private final int OPEN_CIRCLE = 0x0f;
    private BubbleSeekBar lrp_seekbar;
    /**
     * Default "1" is the same value the radio listener assigns for lrp_diy_hot, so a DIY start
     * with no radio change sends type "1".
     */
    private String DIYTYPE = "1";
    /**
     * Holds the wheel's selected index, not its item text; getDIYModeCommand multiplies it by 60,
     * so the default 1 becomes "60" and index 10 becomes "600".
     */
    private int DIYTIME = 1;
    Dialog mDialog, faceDialog, diyDialog, kgactionDialog, finishFaceDialog, startFaceDialog, stopFaceDialog, hydropeniaDialog;
    SuccessDialog.Builder sb;
    private LinearLayout lrp_cancelwork_btn, bar_ctrl_back;
    private ScrollView lrp_step_sv;
    private List<Results> mAppList;
    protected List<Map<String, Object>> mStepList;
    StepAdapter stepadapter;
    GrideAdapter mGridAdapter;
    String uuid = null, model = null, devname = null, online = null, devflag = null,intentdata=null;
    /**
     * Built from the fetched templates in initGridView and null until then; JDhelper uses it to
     * look up mode names and step templates.
     */
    HashMap<String, Results> modemap = null;
    /**
     * KGTAG records the last on/off passed to KGButton and decides in updateView whether reports
     * may refresh the banner; SHOW_HYDROPENIA is set when the hydropenia dialog is first shown, so
     * later reports and devflag checks do not show it again.
     */
    private boolean KGTAG = true, SHOW_HYDROPENIA = false;
    /**
     * The three dialog flags start true and are cleared while their dialog is up; counttag gates
     * whether the countdown thread posts time text.
     */
    boolean isstartfacedialog = true, isstopfacedialog = true, isfinishfacedialog = true,counttag=true;
    /**
     * Written on the main thread by updateLRPBanner and read by the countdown thread, hence
     * volatile.
     */
    volatile boolean isUpTime=false;
    volatile int globalTime=0;
    /**
     * Created and started lazily by updateLRPBanner on the first non-zero remaining time, then
     * reused for the rest of the activity's life.
     */
    Thread countTimeThread=null;
    /**
     * Set by updateStepView: true in mode "8" makes the countdown thread count up instead of down.
     */
    boolean isAddNo=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras are read before getProModel, which needs model, and before initView, which
        // reads devflag and shows dialogs based on it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lrp_activity);
        mContext = this;
        Intent mIntent = getIntent();
        sph = new SharePreHelper(this);
        transitoryRequest = new TransitoryRequest();
        gson = new Gson();
        uuid = mIntent.getStringExtra("jd_uuid");
        model = mIntent.getStringExtra("jd_model");
        devname = mIntent.getStringExtra("jd_name");
        devflag = mIntent.getStringExtra("jd_devflag");
        intentdata = mIntent.getStringExtra("jd_data");
        // Its result is posted to elhandler, which cannot run before onCreate returns, so the grid
        // adapter created in initView already exists when the templates arrive.
        getProModel();
        initView();
        // Must follow initView, because it sets the adapter on lrp_worklist, which initView looks
        // up.
        getStepList();
        // Registered last; every payload is re-posted through elhandler, so it is handled only
        // after the views and adapters above are in place.
        registerListen();
    }

    private void initView() {
        bar_ctrl_back = (LinearLayout) findViewById(R.id.bar_ctrl_back);
        bar_ctrl_back.setOnClickListener(this);
        lrp_last_time=(TextView)findViewById(R.id.lrp_last_time);
        lrp_workmode_tv = (TextView) findViewById(R.id.lrp_workmode_tv);
        app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(getIntent().getStringExtra("jd_name"));
        lrp_ll = (LinearLayout) findViewById(R.id.lrp_ll);
        lrp_diymode_ll = (LinearLayout) findViewById(R.id.lrp_diymode_ll);
        lrp_diymode_ll.setOnClickListener(this);
        lrp_facemode_ll = (LinearLayout) findViewById(R.id.lrp_facemode_ll);
        lrp_facemode_ll.setOnClickListener(this);
        lrp_mode_grid = (GridView) findViewById(R.id.lrp_mode_grid);
        mGridAdapter = new GrideAdapter();
        lrp_mode_grid.setAdapter(mGridAdapter);
        lrp_worklist = (RecyclerView) findViewById(R.id.lrp_worklist);
        lrp_worklist.setLayoutManager(new LinearLayoutManager(this));
        // The dialogs are built before the devflag checks below, since those checks may show the
        // hydropenia, stop or start dialog right away.
        initDiyDialog();
        initFaceModeDialog();
        initStartFaceDialog();
        initStopFaceDialog();
        initHydropeniaDialog();
        initFinishDialog();
        app_bar_set = (LinearLayout) findViewById(R.id.app_bar_set);
        app_bar_set.setOnClickListener(this);
        lrp_cancelwork_btn = (LinearLayout) findViewById(R.id.lrp_cancelwork_btn);
        lrp_cancelwork_btn.setOnClickListener(this);
        lrp_unwork_ll = (LinearLayout) findViewById(R.id.lrp_unwork_ll);
        lrp_step_sv = (ScrollView) findViewById(R.id.lrp_step_sv);
        // This Boolean tag is the "step list is showing" state that changeWorkView and
        // updateLRPBanner cast and read, so it must be set before any report arrives.
        lrp_step_sv.setTag(false);
        // devflag must be non-null here since equals is called on it. "1" shows the hydropenia
        // dialog, "8" the stop dialog, "6" the start dialog, and "253", "254" or "255" send the
        // off command; any other value does nothing.
        if (devflag.equals("1")) {
            if (hydropeniaDialog != null && !SHOW_HYDROPENIA) {
                SHOW_HYDROPENIA = true;
                hydropeniaDialog.show();
            }
        } else if (devflag.equals("8")) {
            showStopFaceDialog();
        } else if (devflag.equals("6")) {
            showStartFaceDialog();
        } else if (devflag.equals("253") || devflag.equals("254") || devflag.equals("255")) {
            // KGButton(false) clears KGTAG, sends KG_Action 0 and resets the time and mode labels
            // immediately.
            KGButton(false, "{\"KG_Action\":{\"value\":\"0\"}}");
        }
    }

    /**
     * DIY对话框
     */
    private void initDiyDialog() {
        // Builds a bottom sheet 70% of the display height and full width; for a 1920-pixel-tall
        // display p.height is (int)(1920 * 0.7) = 1344.
        diyDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        diyInflate = LayoutInflater.from(this).inflate(R.layout.lrp_diymode_dialog, null);
        diyDialog.setContentView(diyInflate);
        Window dialogWindow = diyDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.height = (int) (d.getHeight() * 0.7);
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
        WheelView wva = (WheelView) diyDialog.findViewById(R.id.main_wv);
        wva.setOffset(1);
        wva.setItems(Arrays.asList(Constants.PLANETS()));
        wva.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Only the index is kept; the chosen minutes are later derived as index × 60
                // seconds.
                DIYTIME = selectedIndex;
            }
        });
        lrp_diy_finish = (ImageView) diyDialog.findViewById(R.id.lrp_diy_finish);
        lrp_diy_finish.setOnClickListener(this);
        lrp_diy_start = (TextView) diyDialog.findViewById(R.id.lrp_diy_start);
        lrp_diy_start.setOnClickListener(this);
        final RadioGroup lrp_diy_rg = (RadioGroup) diyDialog.findViewById(R.id.lrp_diy_rg);
        lrp_diy_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio button to the type string passed to
                // JDhelper.getDiyCommandByTime; a checked id outside these three leaves DIYTYPE
                // unchanged.
                switch (checkedId) {
                    case R.id.lrp_diy_hot:
                        DIYTYPE = "1";
                        break;
                    case R.id.lrp_diy_cold:
                        DIYTYPE = "2";
                        break;
                    case R.id.lrp_diy_warm:
                        DIYTYPE = "3";
                        break;
                }
            }
        });
    }

    private void initFaceModeDialog() {
        // Same bottom-sheet sizing as the DIY dialog: 70% of the display height and full width.
        faceDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        faceInflate = LayoutInflater.from(this).inflate(R.layout.lrp_facemode_dialog, null);
        faceDialog.setContentView(faceInflate);
        Window dialogWindow = faceDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.height = (int) (d.getHeight() * 0.7);
        p.width = d.getWidth();
        dialogWindow.setAttributes(p);
        lrp_face_dialog_time = (TextView) faceDialog.findViewById(R.id.lrp_face_dialog_time);
        lrp_seekbar = (BubbleSeekBar) faceDialog.findViewById(R.id.lrp_seekbar);
        lrp_seekbar.getConfigBuilder().build();
        lrp_seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(final int progress, final float progressFloat) {

            }

            @Override
            public void getProgressOnActionUp(final int progress, final float progressFloat) {
                // The label is refreshed only when the finger is lifted; getFaceModeCommand reads
                // getProgress() directly, so the command does not depend on this text.
                lrp_face_dialog_time.setText(progress + "分钟");
            }

            @Override
            public void getProgressOnFinally(final int progress, final float progressFloat) {

            }
        });
        lrp_face_dialog_finish = (ImageView) faceDialog.findViewById(R.id.lrp_face_dialog_finish);
        lrp_face_dialog_finish.setOnClickListener(this);
        lrp_face_dialog_startwork = (TextView) faceDialog.findViewById(R.id.lrp_face_dialog_startwork);
        lrp_face_dialog_startwork.setOnClickListener(this);
    }

    /**
     * 选择开启或关闭的对话框
     */
    private void showKgActionDialog() {
        // A new dialog is built on each call, and lrp_kgaction_on/off are rebound to its buttons;
        // it is dismissed by sengCommandToAli's success callback, not by the buttons themselves.
        kgactionDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View cusInflate = LayoutInflater.from(this).inflate(R.layout.lrp_kg_action_dialog, null);
        kgactionDialog.setContentView(cusInflate);
        kgactionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling with back or an outside tap counts as choosing off, so the device
                // gets KG_Action 0.
                KGButton(false, "{\"KG_Action\":{\"value\":\"0\"}}");
            }
        });
        kgactionDialog.getWindow().setGravity(Gravity.CENTER);
        kgactionDialog.show();
        lrp_kgaction_on = (TextView) kgactionDialog.findViewById(R.id.lrp_kgaction_on);
        lrp_kgaction_on.setOnClickListener(this);
        lrp_kgaction_off = (TextView) kgactionDialog.findViewById(R.id.lrp_kgaction_off);
        lrp_kgaction_off.setOnClickListener(this);
    }

    /**
     * The flag keeps the dialog from opening twice. Its cancel listener and buttons set it back to
     * true.
     */
    private void showStartFaceDialog() {
        if (isstartfacedialog) {
            isstartfacedialog = false;
            startFaceDialog.show();
        }
    }

    private void initStartFaceDialog() {
        // Centered confirmation dialog; its two buttons are handled in onClick, where each sends a
        // KG_Action value and sets isstartfacedialog back to true.
        startFaceDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View cusInflate = LayoutInflater.from(this).inflate(R.layout.lrp_facemode_start_dialog, null);
        startFaceDialog.setContentView(cusInflate);
        startFaceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the guard lets a later report or devflag open the dialog again.
                isstartfacedialog=true;
                KGButton(false, "{\"KG_Action\":{\"value\":\"0\"}}");
                if (startFaceDialog != null)
                    startFaceDialog.dismiss();
            }
        });
        startFaceDialog.getWindow().setGravity(Gravity.CENTER);
        face_start_dialog_start = (TextView) startFaceDialog.findViewById(R.id.face_start_dialog_start);
        face_start_dialog_start.setOnClickListener(this);
        face_start_dialog_stop = (TextView) startFaceDialog.findViewById(R.id.face_start_dialog_stop);
        face_start_dialog_stop.setOnClickListener(this);
    }

    /**
     * Shown at most once until it is cancelled or one of its buttons is tapped.
     */
    private void showStopFaceDialog() {
        if (isstopfacedialog) {
            isstopfacedialog = false;
            stopFaceDialog.show();
        }
    }

    private void initStopFaceDialog() {
        // Mirrors the start dialog: cancel or either button sends a KG_Action value and sets
        // isstopfacedialog back to true.
        stopFaceDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View cusInflate = LayoutInflater.from(this).inflate(R.layout.lrp_facemode_stop_dialog, null);
        stopFaceDialog.setContentView(cusInflate);
        stopFaceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                KGButton(false, "{\"KG_Action\":{\"value\":\"0\"}}");
                if (stopFaceDialog != null)
                    stopFaceDialog.dismiss();
                isstopfacedialog = true;
            }
        });
        stopFaceDialog.getWindow().setGravity(Gravity.CENTER);
        face_stop_dialog_stop = (TextView) stopFaceDialog.findViewById(R.id.face_stop_dialog_stop);
        face_stop_dialog_stop.setOnClickListener(this);
        face_stop_dialog_start = (TextView) stopFaceDialog.findViewById(R.id.face_stop_dialog_start);
        face_stop_dialog_start.setOnClickListener(this);
    }

    /**
     * Guarded like the start and stop dialogs; updateView may call this on every finishing report,
     * but it opens only once until lrp_finish_tv or a cancel clears the flag.
     */
    private void showFinishFaceDialog() {
        if (isfinishfacedialog) {
            isfinishfacedialog = false;
            finishFaceDialog.show();
        }
    }

    private void initFinishDialog() {
        // Cancelling or tapping lrp_finish_tv both send the off command and re-arm
        // isfinishfacedialog.
        finishFaceDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View cusInflate = LayoutInflater.from(this).inflate(R.layout.lrp_facemode_finish_dialog, null);
        finishFaceDialog.setContentView(cusInflate);
        finishFaceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                KGButton(false, "{\"KG_Action\":{\"value\":\"0\"}}");
                if (finishFaceDialog != null)
                    finishFaceDialog.dismiss();
                isfinishfacedialog = true;
            }
        });
        finishFaceDialog.getWindow().setGravity(Gravity.CENTER);
        lrp_finish_tv = (TextView) finishFaceDialog.findViewById(R.id.lrp_finish_tv);
        lrp_finish_tv.setOnClickListener(this);
    }

    /**
     * 缺水对话框
     */
    private void initHydropeniaDialog() {
        // It has no cancel listener, so closing it sends no command; only the dismiss button is
        // wired.
        hydropeniaDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View cusInflate = LayoutInflater.from(this).inflate(R.layout.lrp_hydropenia_dialog, null);
        hydropeniaDialog.setContentView(cusInflate);
        hydropeniaDialog.getWindow().setGravity(Gravity.CENTER);
        TextView hydropenia_dismiss = (TextView) hydropeniaDialog.findViewById(R.id.hydropenia_dismiss);
        hydropenia_dismiss.setOnClickListener(this);
    }

    /**
     * Used by grid taps to start a mode. Success posts _LRP_KGACTION, which opens the on/off
     * dialog, and failure posts a toast, so both outcomes reach the UI through the main-thread
     * handler.
     */
    private void sendCommandToDev(String command) {
        transitoryRequest.setMethod("mtop.openalink.app.core.device.set.status");
        transitoryRequest.putParam("uuid", uuid);
        transitoryRequest.putParam("setParams", command);
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                send2handler(Constants._LRP_KGACTION, "");
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                send2handler(Constants.LRP_TOAST, "设备不在线哦，亲");
            }
        });
    }

    /**
     * 发送命令到阿里
     */
    private void sengCommandToAli(String command) {
        // Used by KGButton for on, off and mode commands; success only closes the on/off dialog if
        // one was created, and failure shows the same toast as sendCommandToDev.
        transitoryRequest.setMethod("mtop.openalink.app.core.device.set.status");
        transitoryRequest.putParam("uuid", uuid);
        transitoryRequest.putParam("setParams", command);
        ALinkBusinessEx biz = new ALinkBusinessEx();
        biz.request(transitoryRequest, new ALinkBusinessEx.IListener() {
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest, TransitoryResponse transitoryResponse) {
                if (kgactionDialog != null) {
                    kgactionDialog.dismiss();
                }
            }

            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                send2handler(Constants.LRP_TOAST, "设备不在线哦，亲");
            }
        });
    }

    /**
     * Push callbacks are forwarded to the handler as LRP_CMDUPDATE, so parsing and view updates run
     * on the main thread.
     */
    IOnPushListener lrpListner = new IOnPushListener() {
        @Override
        public boolean filter(String s) {
            return true;
        }

        @Override
        public void onCommand(String payload) {
            // Only forwards the raw string; checkPayload on the main thread decides whether it
            // belongs to this device.
            send2handler(Constants.LRP_CMDUPDATE, payload);
        }
    };

    /**
     * Parses a push payload and applies it only when its uuid matches this activity's device,
     * since the listener accepts every push, pushes of other kinds without params included.
     */
    private void checkPayload(String payload) {
        if (ComHelper.checkPara(payload)) {
            AliDataReport adr = gson.fromJson(payload, AliDataReport.class);
            //过滤设备
            if (adr.getParams() != null && uuid.equals(adr.getParams().getUuid())) {
                updateView(adr.getParams().getData());
            }
        }
    }

    /**
     * Applies one status snapshot, from a push or from the launch intent. A null status or null
     * work mode is ignored entirely.
     */
    private void updateView(AliDeviceStatus deviceStatus) {
        if (deviceStatus != null && deviceStatus.getWorkMode() != null) {
            String thismode = deviceStatus.getWorkMode().getValue();
            // Any mode other than "0" is treated as running; "0" falls through to the idle branch
            // at the end.
            if (!thismode.equals("0")) {
                // After an on command, or once mode "0" resets KGTAG, every report refreshes the
                // banner. After an off command only modes above Constants._MODE_MAX do, so the
                // "--:--" and standby labels set by KGButton(false) stay until the device reports
                // mode "0" or such a mode; thismode must be numeric for parseInt.
                if (KGTAG) {
                    updateLRPBanner(deviceStatus, thismode);// 显示剩余时间和模式
                } else {
                    if (Integer.parseInt(thismode) > Constants._MODE_MAX) {
                        updateLRPBanner(deviceStatus, thismode);// 显示剩余时间和模式
                    }
                }
                if (deviceStatus.getWorkStatus() != null) {
                    String workStatus = deviceStatus.getWorkStatus().getValue();
                    // These four statuses are treated as finished: the off command goes out and
                    // the finish dialog opens, guarded so repeated reports do not reopen it.
                    if (workStatus.equals("5") || workStatus.equals("253") || workStatus.equals("254") || workStatus.equals("255")) {
                        KGButton(false, "{\"KG_Action\":{\"value\":\"0\"}}");
                        showFinishFaceDialog();
                    }
                }
                // Error code "1" shows the hydropenia dialog at most once.
                if (!SHOW_HYDROPENIA && deviceStatus.getErrorCode() != null && "1".equals(deviceStatus.getErrorCode().getValue())) {
                    if (hydropeniaDialog != null) {
                        SHOW_HYDROPENIA = true;
                        hydropeniaDialog.show();
                    }
                }
            } else {
                // Mode "0" still refreshes the labels, then stops the countdown from posting and
                // re-enables banner updates for the next run.
                updateLRPBanner(deviceStatus, thismode);// 显示剩余时间和模式
                counttag=false;
                KGTAG = true;
            }
        }
    }

    /**
     * Builds the countdown thread. It ticks once a second until onDestroy interrupts it, counting up
     * in mode 8 and down otherwise, and posts "mm:ss" through the handler as message 13.
     */
    private void lastTimeThread(){
        countTimeThread=new Thread(){
            @Override
            public void run() {
                // Local to the thread and starting at 0, so until a report loads a time the first
                // tick goes to -1 and nothing is posted.
                int timeint=0;
                while (true){
                    try{
                        Thread.sleep(1000);
                        // Reloads the counter only when a report set isUpTime and globalTime is
                        // positive, so a zero or non-numeric remaining time keeps the old count.
                        // The flag is cleared before the time is read, so a time set meanwhile is
                        // loaded on the next tick instead of being lost.
                        if(isUpTime&&globalTime>0){
                            isUpTime=false;
                            timeint=globalTime;
                        }
                        // Example: with globalTime 125 loaded, counting down gives 124, which
                        // posts 2 and 4 as minutes and seconds; in mode "8" it gives 126, which
                        // posts 2 and 6.
                        if(isAddNo) {
                            timeint++;
                        }else {
                            timeint--;
                        }
                        // Nothing is posted at zero or below, or after mode "0" cleared counttag,
                        // so the label keeps its last text.
                        if(timeint>0&&counttag){
                            int min=timeint/60;
                            int sec=timeint%60;
                            send2handler(Constants.LRP_COUNTNO,JDhelper.isLittle(min)+":"+JDhelper.isLittle(sec));
                        }
                    }catch (InterruptedException e){
                        // interrupt from onDestroy lands here while sleeping and ends the thread;
                        // any other exception is printed and the loop goes on.
                        return;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    private void updateLRPBanner(AliDeviceStatus deviceStatus, String thismode) {
        // Every report passed here must carry WorkTime_Left and WorkStatus, since both are
        // dereferenced without null checks.
        String wt_left=deviceStatus.getWorkTime_Left().getValue();
        // A "0" remaining time only shows "--:--" and leaves isUpTime, counttag and the thread
        // untouched.
        if (!"0".equals(wt_left)) {
            // The formatted value is shown at once; the thread then replaces it each second with
            // its own count.
            lrp_last_time.setText(JDhelper.getTimeBySec(wt_left));
            if(JDhelper.isNumeric(wt_left)) {
                globalTime=Integer.parseInt(wt_left);
            }
            // Set after globalTime, so the thread never pairs the flag with the old time.
            isUpTime=true;
            counttag=true;
            // Only one countdown thread is ever started; later reports just reload it through
            // globalTime and isUpTime.
            if(countTimeThread==null){
                lastTimeThread();
                countTimeThread.start();
            }
        } else {
            lrp_last_time.setText("--:--");
        }
        // Statuses 5, 253, 254 and 255 are grouped with the finishing statuses in updateView;
        // anything else is either standby ("0") or a working status.
        if (!"5".equals(deviceStatus.getWorkStatus().getValue()) && !"253".equals(deviceStatus.getWorkStatus().getValue()) &&
                !"254".equals(deviceStatus.getWorkStatus().getValue()) && !"255".equals(deviceStatus.getWorkStatus().getValue())) {
            if ("0".equals(deviceStatus.getWorkStatus().getValue())) {
                // 工作状态为0（待机）
                lrp_workmode_tv.setText("待机");
                changeWorkView(false);
            } else {
                if (null != deviceStatus.getWorkMode()) {
                    // 设备工作模式不为空
                    lrp_workmode_tv.setText(JDhelper.getWorkModeByMap(modemap, deviceStatus.getWorkMode().getValue()));
                    // changeWorkView(true) sets the tag to true before the check below, so the
                    // very first working report also draws its steps.
                    changeWorkView(true);
                    if ((boolean) lrp_step_sv.getTag()) {
                        updateStepView(deviceStatus, thismode);
                    }
                }
            }
        } else {
            // 工作状态为5、253、254或255时显示完成
            lrp_workmode_tv.setText("完成");
            changeWorkView(false);
        }
    }

    private void changeWorkView(boolean isWork) {
        // Acts only on a change of state, using the scroll view's tag, so repeated reports in the
        // same state do not toggle views or reset the list.
        if (isWork) {
            if (!(boolean) lrp_step_sv.getTag()) {
                lrp_step_sv.setVisibility(View.VISIBLE);
                lrp_unwork_ll.setVisibility(View.GONE);
                lrp_step_sv.setTag(true);
            }
        } else {
            if (((boolean) lrp_step_sv.getTag())) {
                lrp_step_sv.setVisibility(View.GONE);
                lrp_unwork_ll.setVisibility(View.VISIBLE);
                // StepAdapter reads the mStepList field on each call, so replacing it with an
                // empty list and notifying clears the rows.
                mStepList = new ArrayList<Map<String, Object>>();
                stepadapter.notifyDataSetChanged();
                lrp_step_sv.setTag(false);
            }
        }
    }

    private void updateStepView(AliDeviceStatus devstatus, String thismode) {
        // The list is rebuilt from scratch on each working report, and any progress dialog opened
        // by KGButton(true) is closed here.
        mStepList = new ArrayList<Map<String, Object>>();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (thismode.equals("8")) {
            isAddNo=true;
        } else {
            isAddNo=false;
        }
        // Mode "8", and mode "7" with status 3 or 4, show a single status row instead of a step
        // list; the cancel button is hidden only for mode "8".
        if (thismode.equals("8") || (thismode.equals("7") && devstatus.getWorkStatus().getValue().equals("3")) ||
                (thismode.equals("7") && devstatus.getWorkStatus().getValue().equals("4"))) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.mipmap.step_icon_single_working);
            map.put("des", JDhelper.getWorkStatus(devstatus.getWorkStatus().getValue(),model));
            mStepList.add(0, map);
            if (thismode.equals("8")) {
                updateStepCancel(false);
            } else {
                updateStepCancel(true);
            }
        } else {
            updateStepCancel(true);
            AliStepCMD steps;
            // 获取步骤指令
            if (thismode.equals("9")) {
                // Mode "9" asks for the face command for the remaining time minus 360 seconds: a
                // WF_TimeLeft of "1200" requests "840". WF_TimeLeft must be numeric.
                steps = gson.fromJson(JDhelper.getFaceCommandByTime("" + (Integer.parseInt(devstatus.getWF_TimeLeft().getValue()) - 6 * 60)), AliStepCMD.class);
            } else if ((thismode.equals("7") && devstatus.getWorkStatus().getValue().equals("1") ||
                    (thismode.equals("7") && devstatus.getWorkStatus().getValue().equals("2")))) {
                //DIY模式下工作状态为1或2时单独处理
                steps = gson.fromJson(JDhelper.getDiyCommandByTime("1", devstatus.getWF_TimeLeft().getValue()), AliStepCMD.class);
            } else {
                steps = gson.fromJson(JDhelper.getWorkStepByMap(modemap, thismode), AliStepCMD.class);
            }
            // step_all comes from the template and step_curr from the device; both must be numeric
            // strings.
            if (steps != null) {
                int step_all = Integer.parseInt(steps.getWF().getExtra().getStepNum());
                int step_curr = Integer.parseInt(devstatus.getWF_CurrentStep().getValue());
                int tepindex = 0;
                // When the first template action has type "1" a preheat row is inserted at index 0
                // and tepindex becomes 1, shifting every later row down by one.
                if (steps.getWF().getExtra().getSteps().get(tepindex).getAction().getType().equals("1")) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("icon", R.mipmap.setp_icon_first_active);
                    map.put("des", "预热");
                    mStepList.add(tepindex++, map);
                }
                // Example without preheat, step_all 3, step_curr 1: row 0 is before the current
                // step and gets all_active; row 1 is current and, not being step_all, gets
                // inactive when status is "1" and active otherwise; row 2 is after and gets
                // inactive.
                for (int i = tepindex; i < step_all+tepindex; i++) {
                    // The template lists one step fewer than the rows drawn after a preheat row,
                    // so row i reads template step i-tepindex: i-1 after a preheat row, else i.
                    Steps thisstep = steps.getWF().getExtra().getSteps().get(i-tepindex);
                    Map<String, Object> map = new HashMap<String, Object>();
                    // Mode "5" uses its own icon rules and reads template step i directly instead
                    // of i-tepindex; with no preheat, row 1 gets last_inactive when step_curr is 1
                    // and last_active when it is 2.
                    if (thismode.equals("5")) {
                        if (i == 0) {
                            map.put("icon", R.mipmap.setp_icon_first_active);
                        } else if (i == 1 && step_curr == 1) {
                            map.put("icon", R.mipmap.setp_icon_last_inactive);
                        } else if (i == 1 && step_curr == 2) {
                            map.put("icon", R.mipmap.setp_icon_last_active);
                        }
                        thisstep = steps.getWF().getExtra().getSteps().get(i);
                    } else {
                        if (1 == step_all && i == 0) {
                            map.put("icon", R.mipmap.step_icon_single_working);
                        } else if (i < step_curr) {
                            map.put("icon", R.mipmap.setp_icon_all_active);
                        } else if (i == step_curr) {
                            // With a preheat row, i can reach step_all, so that last row gets a
                            // last_* icon; without one, the loop stops at step_all-1.
                            if (i == step_all && step_all != 1) {
                                map.put("icon", R.mipmap.setp_icon_last_active);
                            } else {
                                if (devstatus.getWorkStatus().getValue().equals("1")) {
                                    if (1 == step_all) {
                                        map.put("icon", R.mipmap.setp_icon_last_inactive);
                                    } else {
                                        map.put("icon", R.mipmap.setp_icon_inactive);
                                    }
                                } else {
                                    if (1 == step_all) {
                                        map.put("icon", R.mipmap.setp_icon_last_active);
                                    } else {
                                        map.put("icon", R.mipmap.setp_icon_active);
                                    }
                                }
                            }
                        } else if (i > step_curr) {
                            if (i == step_all) {
                                map.put("icon", R.mipmap.setp_icon_last_inactive);
                            } else {
                                map.put("icon", R.mipmap.setp_icon_inactive);
                            }
                        }
                    }
                    map.put("des", JDhelper.getDesByWorkStatus(thisstep.getAction().getType(), thisstep.getAction().getWorkTime()));
                    mStepList.add(i, map);
                    // Called once per row, but the dialog guards let only the first call show
                    // anything.
                    if (devstatus.getWorkStatus().getValue().equals("6")) {
                        showStartFaceDialog();
                    } else if (devstatus.getWorkStatus().getValue().equals("8")) {
                        showStopFaceDialog();
                    }
                }
            }
        }
        // One notify after the whole list is built, covering every branch above.
        stepadapter.notifyDataSetChanged();
    }

    private void updateStepCancel(boolean isshowbtn) {
        if (!isshowbtn) {
            lrp_cancelwork_btn.setVisibility(View.GONE);
        } else {
            lrp_cancelwork_btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the step adapter with five filler rows; updateStepView replaces them on the first
     * working report and changeWorkView clears them when work stops.
     */
    private void getStepList() {
        initStepList("");
    }

    private void initStepList(String data) {
        mStepList = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 5; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("icon", R.mipmap.setp_icon_all_active);
            map.put("des", "热喷中 3分钟");
            mStepList.add(i, map);
        }
        // stepadapter is assigned here, and changeWorkView and updateStepView call
        // notifyDataSetChanged on it, so this must run before any report is handled.
        lrp_worklist.setAdapter(stepadapter = new StepAdapter());
    }

    private void initGridView(String data) {
        // The Fog response must hold a data object with a results list; an empty list leaves
        // mAppList as it was but modemap is still rebuilt.
        if (ComHelper.checkPara(data)) {
            FogRest ft = gson.fromJson(data, FogRest.class);
            if (ft.getData().getResults().size() > 0) {
                mAppList = ft.getData().getResults();
                mGridAdapter.notifyDataSetChanged();
            }
            modemap = JDhelper.initWorkModeList(ft.getData().getResults());
            // The status passed in the launch intent is applied only now, after modemap exists, so
            // the first mode label can be resolved by name.
            if (ComHelper.checkPara(intentdata)) {
                AliDeviceStatus adr = gson.fromJson(intentdata, AliDeviceStatus.class);
                updateView(adr);
            }
        }
    }

    private void toSetPage() {
        // Request code 11 is the one onActivityResult checks for renaming and unbinding.
        Intent intent = new Intent(mContext, DeviceSetActivity.class);
        intent.putExtra("jd_uuid", uuid);
        intent.putExtra("jd_model", model);
        intent.putExtra("jd_name", devname);
        startActivityForResult(intent, 11);
    }


    class GrideAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns zero until initGridView stores the templates, so the grid draws no rows
            // before then.
            return mAppList != null ? mAppList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAppList != null ? mAppList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The ViewHolder constructor stores itself as the view's tag, so the getTag below
            // returns a holder for both new and recycled views.
            if (convertView == null) {
                convertView = View.inflate(LrpCtrlActivity.this, R.layout.mode_item, null);
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();
            // Rows are filled whenever there is a template, a single one included.
            if (getCount() > 0) {
                holder.tv_name.setText(mAppList.get(position).getTemplate_name());
                holder.iv_icon.setImageResource(JDhelper.getResourceByName(mAppList.get(position).getTemplate_name(), false));
                final String cmd = mAppList.get(position).getTemplate_json();
                // The listener is replaced on every bind, so a recycled row sends the template of
                // its current position, not the one it first showed.
                holder.mode_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCommandToDev(cmd);
                    }
                });
            }
            return convertView;
        }

        class ViewHolder {
            LinearLayout mode_ll;
            ImageView iv_icon;
            TextView tv_name;

            public ViewHolder(View view) {
                mode_ll = (LinearLayout) view.findViewById(R.id.mode_ll);
                iv_icon = (ImageView) view.findViewById(R.id.ItemImage);
                tv_name = (TextView) view.findViewById(R.id.ItemText);
                view.setTag(this);
            }
        }
    }

    /**
     * bindData reads rows with these keys, so every row map must use "icon" for a drawable
     * resource id and "des" for a non-null text.
     */
    public static final String KEY_ICON = "icon";
    public static final String KEY_DES = "des";

    /**
     * Reads the mStepList field on every call, so reassigning the field and calling
     * notifyDataSetChanged is enough to swap the whole list.
     */
    private class StepAdapter extends RecyclerView.Adapter<StepHolder> {

        @Override
        public StepHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lrp_workstep_item, parent, false);
            return new StepHolder(view);
        }

        @Override
        public void onBindViewHolder(StepHolder holder, int pos) {
            Map<String, Object> data = mStepList.get(pos);
            holder.bindData(data);
        }

        @Override
        public int getItemCount() {
            return mStepList.size();
        }

    }

    private class StepHolder extends RecyclerView.ViewHolder {
        private Map<String, Object> mData;
        private ImageView mImageViewIcon;
        private TextView dev_item_des;

        public StepHolder(View itemView) {
            super(itemView);
            mImageViewIcon = (ImageView) itemView.findViewById(R.id.lrp_ws_icon);
            dev_item_des = (TextView) itemView.findViewById(R.id.lrp_ws_des);
        }

        public void bindData(Map<String, Object> data) {
            mData = data;
            // The stored icon must be an Integer resource id; the cast unboxes it.
            mImageViewIcon.setImageResource((int) mData.get(KEY_ICON));
            dev_item_des.setText(mData.get(KEY_DES).toString());
        }
    }

    private void getProModel() {
        fog = new Fog();
        // The token comes from SharePreHelper key "fogtoken". On failure nothing happens, so the
        // grid stays empty and modemap stays null.
        fog.getProductTemplate(model, new FogCallBack() {
            @Override
            public void onSuccess(String message) {
                send2handler(Constants._LRP_GETGRID, message);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        }, sph.getData("fogtoken"));
    }

    private String getFaceModeCommand() {
        // Seek bar progress is in minutes and the command takes seconds: a progress of 15 requests
        // "900".
        return JDhelper.getFaceCommandByTime("" + (lrp_seekbar.getProgress() * 60));
    }

    private String getDIYModeCommand() {
        // Example: with DIYTYPE "2" and DIYTIME 10 this asks JDhelper for type "2" and "600"
        // seconds.
        return JDhelper.getDiyCommandByTime(DIYTYPE, "" + (DIYTIME * 60));
    }

    /**
     * Callable from any thread; the message is queued to elhandler and handled on the main thread.
     */
    private void send2handler(int tag, String message) {
        Message msg = new Message();
        msg.what = tag;
        msg.obj = message;
        elhandler.sendMessage(msg);
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper and every
     * case below runs on the UI thread.
     */
    Handler elhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants._LRP_GETGRID:
                    //初始化模式列表
                    initGridView(msg.obj.toString());
                    break;
                case Constants._LRP_KGACTION:
                    //显示开关选择弹窗
                    showKgActionDialog();
                    break;
                case Constants.LRP_CMDUPDATE:
                    //数据返回；
                    checkPayload(msg.obj.toString());
                    break;
                case Constants.LRP_COUNTNO:
                    //动态剩余时间；
                    lrp_last_time.setText(msg.obj.toString());
                    break;
                // Message 15 opens a SuccessDialog built by openDailog.
                case 15:
                    //弹出提示框；
                    openDailog();
                    break;
                case Constants.LRP_TOAST:
                    //发送命令失败提示
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_ctrl_back:
                finish();
                break;
            case R.id.app_bar_set:
                toSetPage();
                break;
            case R.id.lrp_facemode_ll:
                faceDialog.show();
                break;
            case R.id.lrp_diymode_ll:
                diyDialog.show();
                break;
            case R.id.lrp_cancelwork_btn:
                // Sends the off command and hides the step list immediately instead of waiting for
                // the device to report standby.
                KGButton(false, "{\"KG_Action\":{\"value\":\"0\"}}");
                changeWorkView(false);
                break;
            case R.id.lrp_diy_finish:
                if (diyDialog != null)
                    diyDialog.dismiss();
                break;
            case R.id.lrp_diy_start:
                // Starting a DIY run counts as an "on" action, so KGTAG becomes true and a
                // progress dialog shows until steps arrive or 5 seconds pass.
                KGButton(true, getDIYModeCommand());
                if (diyDialog != null)
                    diyDialog.dismiss();
                break;
            case R.id.lrp_face_dialog_finish:
                if (faceDialog != null)
                    faceDialog.dismiss();
                break;
            case R.id.lrp_face_dialog_startwork:
                KGButton(true, getFaceModeCommand());
                if (faceDialog != null)
                    faceDialog.dismiss();
                break;
            case R.id.lrp_finish_tv:
                KGButton(false, "{\"KG_Action\":{\"value\":\"0\"}}");
                if (finishFaceDialog != null)
                    finishFaceDialog.dismiss();
                // Re-arms the guard so a later finishing report can show the finish dialog again.
                isfinishfacedialog = true;
                break;
            case R.id.face_start_dialog_stop:
                KGButton(false, "{\"KG_Action\":{\"value\":\"0\"}}");
                if (startFaceDialog != null)
                    startFaceDialog.dismiss();
                isstartfacedialog = true;
                break;
            case R.id.face_start_dialog_start:
                // Confirming start sends KG_Action 1 as an "on" action, while the stop buttons of
                // both face dialogs send KG_Action 0.
                KGButton(true, "{\"KG_Action\":{\"value\":\"1\"}}");
                if (startFaceDialog != null)
                    startFaceDialog.dismiss();
                isstartfacedialog = true;
                break;
            case R.id.face_stop_dialog_stop:
                KGButton(false, "{\"KG_Action\":{\"value\":\"0\"}}");
                if (stopFaceDialog != null)
                    stopFaceDialog.dismiss();
                isstopfacedialog = true;
                break;
            case R.id.face_stop_dialog_start:
                KGButton(true, "{\"KG_Action\":{\"value\":\"1\"}}");
                if (stopFaceDialog != null)
                    stopFaceDialog.dismiss();
                isstopfacedialog = true;
                break;
            case R.id.hydropenia_dismiss:
                if (hydropeniaDialog != null)
                    hydropeniaDialog.dismiss();
                break;
            case R.id.lrp_kgaction_off:
                // The on/off dialog is closed by sengCommandToAli's success callback; on failure
                // it stays open and a toast is shown.
                KGButton(false, "{\"KG_Action\":{\"value\":\"0\"}}");
                break;
            case R.id.lrp_kgaction_on:
                KGButton(true, "{\"KG_Action\":{\"value\":\"1\"}}");
                break;
        }
    }

    private void KGButton(boolean onoff, String command) {
        // KGTAG is updated before the request goes out, so updateView filters reports by this
        // choice even if the request fails.
        KGTAG = onoff;
        if (onoff)
            openProgressDialog("");
        sengCommandToAli(command);
        // For off, the labels are reset right away rather than waiting for a device report.
        if (onoff == false) {
            lrp_last_time.setText("--:--");
            lrp_workmode_tv.setText("待机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            // data must be non-null for the rename result, since its nickname extra is read
            // directly.
            if (resultCode == Constants._CB_S_NICK) {
                devname = data.getStringExtra("nickname");
                app_bar_title_tv.setText(devname);
            } else if (resultCode == Constants._CB_S_UNBIND) {
                finish();
            }
        }
    }

    private void openDailog() {
        sb = new SuccessDialog.Builder(this);
        sb.create().show();
    }

    /**
     * Each call replaces mDialog, and the delayed task, posted from the main thread, dismisses
     * whatever mDialog refers to 5 seconds later.
     */
    private void openProgressDialog(String message) {
        initProgressdialog(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null)
                    mDialog.dismiss();
            }
        }, 5 * 1000);
    }

    private void initProgressdialog(String message) {
        mDialog = CustomProgressDialog.createLoadingDialog(this, message, 5);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void registerListen() {
        // Pairs with unregisterOnPushListener in onDestroy; between the two, every push reaches
        // lrpListner.
        EventDispatcher.getInstance().registerOnPushListener(lrpListner, true);
    }

    /**
     * Unregisters the push listener so no more payloads are posted to this activity's handler, and
     * ends the countdown thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventDispatcher.getInstance().unregisterOnPushListener(lrpListner);
        if (countTimeThread != null) {
            countTimeThread.interrupt();
        }
    }
}
