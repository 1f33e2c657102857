/*
 * Drives a control screen for one hair roller device, identified by the uuid, model, name and
 * initial status JSON taken from the launching intent. Button presses and seek bar releases send
 * shift and work-time commands, or a Switch stop command, through one reused transitory request.
 * Device pushes arrive on lrpListner, are posted to elhandler, parsed in checkPayload and applied
 * in updateView, which keeps ISWORKING, the seek bar and the status texts in step with the device.
 * One background counter thread ticks every second, reads globalTime, isUpTime and counttag, and
 * posts the elapsed mm:ss text back through elhandler. The push listener is registered in onCreate
 * and removed, and the counter interrupted, in onDestroy.
 */
package com.solrerex.activity;

import android.app.Dialog;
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
import android.widget.Toast;

import com.aliyun.alink.business.alink.ALinkBusinessEx;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher;
import com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;
import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.solrerex.Dialog.CustomProgressDialog;
import com.solrerex.R;
import com.solrerex.bean.AliDataReport;
import com.solrerex.bean.AliDeviceStatus;
import com.solrerex.helper.ComHelper;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;

//毛发滚轮控制页面
public class HairRollerActivity extends AppCompatActivity implements View.OnClickListener{

    private String TAG = "---HairRollerActivity---";

    private Context mContext;
    private Intent mIntent;
    private TextView app_bar_hair_devtitle_tv;
    private LinearLayout app_bar_hair_devset;
    private LinearLayout bar_ctrl_hair_devback;
    private LinearLayout app_bar_hairset;

    //用户选择
    private int DEVSET = 0;
    /**
     * DEVSET and HAIRSET are the ids toSetPage compares against to choose which settings activity
     * opens.
     */
    private int HAIRSET = 1 ;
    private LinearLayout hair_manual;
    private LinearLayout hair_settiming;

    //开始工作
    private TextView hair_startwork;

    //timework
    private TextView hair_worktime;
    /**
     * Holds the picker labels for 5 through 60 minutes, 56 entries, so a picker index plus 5 gives
     * the minutes.
     */
    ArrayList timeOptions;

    //状态
    private TextView hair_work_status;

    //档位调节器
    private BubbleSeekBar hair_seekbar;
    private TextView hair_cur_speed;
    private TextView hair_cur_timing;

    private SharePreHelper sph;

    //传入数据
    String mac = null;
    String uuid = null;
    String model = null;
    String devname = null;
    String data = null;

    //设备状态数值
    int HAIR_SHIFT = 0;
    /**
     * Work time in minutes; the default 20 matches picker index 15.
     */
    int HAIR_WORKTIME = 20;
    /**
     * Set after a successful non-Switch command or when a report shows a nonzero shift; it gates
     * sending on seek bar release and blocks the time picker.
     */
    private boolean ISWORKING = false;
    /**
     * Cleared for 5 seconds after a stop press, so a report still showing a nonzero shift in that
     * window does not switch the page back to working.
     */
    private boolean BTN_TAG = true;

    /**
     * Last shift seen in a report; the working or idle texts are only recomputed when the shift
     * differs from it, so a first report with shift "0" changes nothing.
     */
    private String SHIFT_TMP = "0";

    OptionsPickerView pvOptions;
    TransitoryRequest transitoryRequest;
    Gson gson;

    /**
     * Message codes used here are HAIR_TIME_UPDATE for the countdown text, HAIR_CMDUPDATE for a
     * raw push payload and LRP_TOAST for a toast. Others are ignored.
     */
    Handler elhandler = new Handler(){
        // The handler is built on the main thread with the activity, so these view and toast
        // updates run there even when posted from the counter or push thread.
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
                case Constants.HAIR_TIME_UPDATE:
                    hair_cur_timing.setText(msg.obj.toString());
                    break;
                case Constants.HAIR_CMDUPDATE:
                    //解析状态
                    checkPayload(msg.obj.toString());
                    break;
                case Constants.LRP_TOAST:
                    //提示toast
                    Toast.makeText(mContext,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
            }
        };
    };

    /**
     * These flags are written on the main thread and read by the counter thread, hence volatile;
     * globalTime is seconds elapsed and isUpTime asks the counter to load it.
     */
    volatile boolean counttag = true;
    volatile int globalTime = 0;
    volatile boolean isUpTime = false;
    /**
     * True makes the counter count up; false would count down.
     */
    boolean isAddNo = true;

    Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hairroller_activity);
        mContext = this;
        sph = new SharePreHelper(this);
        transitoryRequest = new TransitoryRequest();
        //取到前一个页面传来的数据
        mIntent = getIntent();
        uuid = mIntent.getStringExtra("jd_uuid");
        model = mIntent.getStringExtra("jd_model");
        devname = mIntent.getStringExtra("jd_name");
        data = mIntent.getStringExtra("jd_data");

        //初始化视图控件
        initView();
        initTimeView();

        //注册监听
        registerListen();

        //更新
        gson = new Gson();
        // Only an intent status string accepted by checkPara is parsed and shown; updateView also
        // starts the counter thread.
        if (ComHelper.checkPara(data)){
            AliDeviceStatus adr = gson.fromJson(data,AliDeviceStatus.class);
            updateView(adr);
        }

    }

    private void initView() {
        hair_manual = (LinearLayout) findViewById(R.id.hair_manual);
        hair_manual.setOnClickListener(this);

        hair_settiming = (LinearLayout) findViewById(R.id.hair_settiming);
        hair_settiming.setOnClickListener(this);

        app_bar_hairset = (LinearLayout) findViewById(R.id.app_bar_hairset);
        app_bar_hairset.setOnClickListener(this);

        app_bar_hair_devset = (LinearLayout) findViewById(R.id.app_bar_hair_devset);
        app_bar_hair_devset.setOnClickListener(this);

        bar_ctrl_hair_devback = (LinearLayout) findViewById(R.id.bar_ctrl_hair_devback);
        bar_ctrl_hair_devback.setOnClickListener(this);

        hair_startwork = (TextView) findViewById(R.id.hair_startwork);
        hair_startwork.setOnClickListener(this);
        hair_worktime = (TextView) findViewById(R.id.hair_worktime);
        hair_work_status = (TextView) findViewById(R.id.hair_work_status);

        hair_seekbar = (BubbleSeekBar) findViewById(R.id.hair_seekbar);
        // The bubble seek bar starts at shift 0, which is why a start press must wait for the user
        // to pick a shift.
        hair_seekbar.getConfigBuilder().build();
        hair_seekbar.setProgress(HAIR_SHIFT);

        hair_seekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress, float progressFloat) {

            }
            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
                // The released shift is stored; a command is only sent while working, so before
                // start the new shift waits until the start button is pressed.
                HAIR_SHIFT = progress;
                //发送数据
                if (ISWORKING){
                    sendWorkCommand();
                }


            }
            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {

            }
        });

        hair_cur_speed = (TextView)findViewById(R.id.hair_cur_speed);
        hair_cur_timing = (TextView)findViewById(R.id.hair_cur_timing);
        hair_cur_timing.setOnClickListener(this);

        app_bar_hair_devtitle_tv = (TextView)findViewById(R.id.app_bar_hair_devtitle_tv);
        app_bar_hair_devtitle_tv.setText(devname);

        hair_worktime.setText(HAIR_WORKTIME + JDhelper.getStringRes(mContext,R.string.hair_ctrl_worktime));

    }

    private void initTimeView() {

        //设置时间
        timeOptions = new ArrayList<>();
        // The loop runs from 5 to 60 inclusive.
        for(int i = 5; i < 60 + 1; i++){
            timeOptions.add(i + " 分");//循环添加字符串到List
        }
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //点击后的操作
                HAIR_WORKTIME = options1+5;
                hair_worktime.setText(HAIR_WORKTIME + JDhelper.getStringRes(mContext,R.string.hair_ctrl_worktime));
            }
        })
                .setSubmitColor(JDhelper.getColorRes(mContext,R.color.login_btn))//确定按钮文字颜色
                .setCancelColor(JDhelper.getColorRes(mContext,R.color.login_btn))//取消按钮文字颜色
                .setContentTextSize(18)//滚轮文字大小
                .setSelectOptions(HAIR_WORKTIME-5)//设置默认选中项
                .setCyclic(true,true,true)//循环与否
                .build();

        //设置时间选项
        pvOptions.setNPicker(timeOptions,null,null);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bar_ctrl_hair_devback:
                //更新上一页面并退出
                updateLastPageAndFinish();
                break;
            case R.id.app_bar_hairset:
                //第二种选项
                toSetPage(HAIRSET);
                break;
            case R.id.app_bar_hair_devset:
                //第一种选项
                toSetPage(DEVSET);
                break;
            case R.id.hair_settiming:
                //弹出框
                if (ISWORKING == false){
                    pvOptions.show();
                }
                break;
            case R.id.hair_manual:
                Intent intent = new Intent(mContext,HairManualActivity.class);
                startActivity(intent);
                break;
            case R.id.hair_startwork:
                //开始工作
                workButtonCheck(ISWORKING);

                break;
        }
    }

    /**
     * Starts a run when idle and the shift is above zero, otherwise stops the run; the start text
     * and ISWORKING change only once the command request succeeds.
     */
    private void workButtonCheck(boolean iswork) {
        if (iswork == false){
            // Shift 0 is not a valid start, so the user is told to set a shift instead.
            if (HAIR_SHIFT > 0){
                hair_startwork.setText(JDhelper.getStringRes(mContext,R.string.cancel));
                sendWorkCommand();
                if (countTimeThread == null){
                    lastTimeThread();
                    countTimeThread.start();
                }
                // This asks the counter thread to load globalTime, which is 1 here, so the display
                // restarts from the start of the run. globalTime is written before the request.
                globalTime = 1;
                isUpTime = true;
                counttag = true;
            }else {
                Toast.makeText(mContext,JDhelper.getStringRes(mContext,R.string.hair_shift_set),Toast.LENGTH_SHORT).show();
            }
        }else {
            //已经开始的话，则停止
            BTN_TAG = false;
            hair_startwork.setText(JDhelper.getStringRes(mContext,R.string.startwork));
            hair_work_status.setText(JDhelper.getStringRes(mContext,R.string.lrp_dev_status));
            // The stop command sets Switch to "0"; its "Switch" key is what makes onSuccess clear
            // ISWORKING.
            String cancel = "{\"Switch\":{\"value\":\"0\"}}";
            sendCommandToDev(cancel);

            //延时 5秒
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    BTN_TAG = true;
                }
            }, 5000);
        }

    }

    private void sendWorkCommand() {
        // JDhelper.getHairCommand builds the payload from the current shift and work time.
        sendCommandToDev(JDhelper.getHairCommand(HAIR_SHIFT,HAIR_WORKTIME));
    }

    private void sendCommandToDev(String command) {

        // The shared request is overwritten on each call, so method and params always reflect the
        // latest command.
        transitoryRequest.setMethod("mtop.openalink.app.core.device.set.status");
        transitoryRequest.putParam("uuid",uuid );
        transitoryRequest.putParam("setParams",command);
        ALinkBusinessEx biz =new ALinkBusinessEx();
        biz.request(transitoryRequest,new ALinkBusinessEx.IListener(){
            @Override
            public void onSuccess(TransitoryRequest transitoryRequest,TransitoryResponse transitoryResponse){
                //同步中。。。。
                openProgressDialog();
                // Only the Switch command stops the curler; a shift and work time command leaves it
                // working, whether it started the run or changed the shift during it.
                ISWORKING = !command.contains("\"Switch\"");
            }
            @Override
            public void onFailed(TransitoryRequest transitoryRequest, AError aError) {
                // Failure is reported through the handler so the toast is shown on the main
                // thread.
                send2handler(Constants.LRP_TOAST,"设备不在线哦，亲");
            }
        });

    }

    /**
     * Both settings pages get the same uuid, model and name; request code 11 is matched in
     * onActivityResult.
     */
    private void toSetPage(int id) {
        Intent intent = null;
        if (DEVSET == id){
            intent = new Intent(mContext,DeviceSetActivity.class);
            intent.putExtra("jd_uuid",uuid);
            intent.putExtra("jd_model",model);
            intent.putExtra("jd_name",devname);

        }else if (HAIRSET == id){
            intent = new Intent(mContext,HairSetActivity.class);
            intent.putExtra("jd_uuid",uuid);
            intent.putExtra("jd_model",model);
            intent.putExtra("jd_name",devname);
        }

        if (intent != null){
            startActivityForResult(intent,11);
        }

    }

    //普通设备状态上报的监听
    IOnPushListener lrpListner = new com.aliyun.alink.sdk.net.anet.api.persistentnet.IOnPushListener() {
        @Override
        public void onCommand(String s) {
            //返回
            send2handler(Constants.HAIR_CMDUPDATE,s);
        }

        @Override
        public boolean filter(String s) {
            //不过滤，接收全部推送
            return true;
        }
    };

    /**
     * The raw payload is ignored unless checkPara accepts it, then parsed as an AliDataReport.
     */
    private void checkPayload(String payload) {
        if (ComHelper.checkPara(payload)){
            //更新视图层
            AliDataReport adr = gson.fromJson(payload,AliDataReport.class);
            // Push listening takes every message, so this check keeps reports from other devices,
            // and pushes of other kinds without params or uuid, off this page.
            if (adr.getParams() != null && uuid.equals(adr.getParams().getUuid())){
                updateView(adr.getParams().getData());
            }
        }
    }

    //刷新视图
    private void updateView(AliDeviceStatus data) {

        // The first report, or the initial intent data, starts the counter if a start press has
        // not already.
        if (countTimeThread == null){
            lastTimeThread();
            countTimeThread.start();
        }

        if (data != null){
            if (mDialog != null){
                // An arriving report closes the sync dialog before its 5 second timeout.
                mDialog.dismiss();
            }

            // TimingWork is treated as seconds and divided by 60, for example "1200" gives 20
            // minutes.
            String worktime = data.getTimingWork().getValue();
            String timework = data.getWorkTime().getValue();
            String shilft = data.getShift().getValue();
            hair_cur_speed.setText(shilft + "档");

            // Pressing start sets isUpTime; reports that arrive before the counter thread has
            // loaded that start cannot overwrite the local count.
            if (JDhelper.isNumeric(timework) && !isUpTime){
                // An empty or non-numeric TimingWork keeps the work time the page has set.
                int workTime = JDhelper.isNumeric(worktime) ? Integer.parseInt(worktime) / 60 : HAIR_WORKTIME;
                // For example WorkTime "90" loads 90 and, on the next tick, 91 is shown as 1 min
                // 31 sec.
                globalTime = Integer.parseInt(timework);

                // Zero elapsed time stops the displayed count and resets the timing text; the
                // thread keeps ticking but posts nothing while counttag is false.
                if (globalTime > 0){
                    isUpTime = true;
                    counttag = true;
                    hair_worktime.setText(workTime + JDhelper.getStringRes(mContext,R.string.hair_ctrl_worktime));
                }else {
                    isUpTime = false;
                    counttag = false;
                    hair_cur_timing.setText(JDhelper.getStringRes(mContext,R.string.lrp_dev_time));
                }

            }

            //开启计数
            if (!SHIFT_TMP.equals(shilft)){
                SHIFT_TMP = shilft;
                // A nonzero shift outside the stop window marks the page as working and moves the
                // seek bar to the reported shift.
                if (!shilft.equals("0") && BTN_TAG){
                    if (!ISWORKING){
                        ISWORKING = true;
                    }

                    HAIR_SHIFT = Integer.parseInt(shilft);
                    hair_seekbar.setProgress(HAIR_SHIFT);
                    //时间
                    pvOptions.setSelectOptions(HAIR_WORKTIME - 5);
                    //更新文字显示
                    Log.d(TAG, JDhelper.getStringRes(mContext,R.string.cancel));
                    hair_startwork.setText(JDhelper.getStringRes(mContext,R.string.cancel));
                    hair_work_status.setText(JDhelper.getStringRes(mContext,R.string.hair_working));

                }else {

                    // Shift 0, or a change inside the stop window, returns the page to idle only
                    // when WorkStatus is not "1".
                    if (!data.getWorkStatus().getValue().equals("1")){
                        Log.d(TAG, JDhelper.getStringRes(mContext,R.string.startwork));
                        hair_startwork.setText(JDhelper.getStringRes(mContext,R.string.startwork));
                        hair_work_status.setText(JDhelper.getStringRes(mContext,R.string.lrp_dev_status));
                        ISWORKING = false;
                    }

                }
            }



        }

    }

    /**
     * Callers on the counter or push thread use this so their work is done on elhandler's main
     * thread.
     */
    private void send2handler(int tag,String message) {
        Message msg = new Message();
        msg.what = tag;
        msg.obj = message;
        elhandler.sendMessage(msg);
    }

    Thread countTimeThread = null;
    /**
     * The counter loops on its own thread until onDestroy interrupts it, and is created at most
     * once, started by either a start press or the first status update. It only reads the shared
     * flags, and it posts text to elhandler so the TextView is changed on the main thread.
     */
    private void lastTimeThread(){
        // The count lives in timeint, local to the thread, so only globalTime and the flags cross
        // threads.
        countTimeThread = new Thread() {
            public void run() {
                int timeint = 0;
                while (true){
                    try {
                        Thread.sleep(1000);

                        // A pending load is taken only when globalTime is positive, and the
                        // request is cleared so later ticks keep counting from it.
                        if (isUpTime == true && globalTime > 0){
                            timeint = globalTime;
                            isUpTime = false;
                        }

                        if (isAddNo){//加法
                            timeint = timeint + 1;
                        }else {//减法
                            timeint = timeint - 1;
                        }

                        if (timeint >0 && counttag){

                            // For example 125 seconds gives 2 min and 5 sec.
                            int min = timeint/60;
                            int sec = timeint%60 ;
                            send2handler(Constants.HAIR_TIME_UPDATE, JDhelper.isLittle(min) + ":" + JDhelper.isLittle(sec));
                        }

                    } catch (InterruptedException e) {
                        // onDestroy interrupts the counter, which ends it.
                        return;
                    } catch (Exception e) {
                        // Any other exception is printed and the loop goes on with the next tick.
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    //页面跳转刷新
    private void updateLastPageAndFinish() {
        // An empty intent with result NEEDUPDATE asks the calling page to refresh before this one
        // closes.
        Intent intent = new Intent();
        //设置回传的信息
        setResult(Constants.NEEDUPDATE, intent);
        finish();

    }

    @Override
    public void onBackPressed(){

        // Back uses the same path, so the caller gets the refresh result either way.
        updateLastPageAndFinish();

    }

    //进度
    private void openProgressDialog(){
        // The dialog closes on its own after 5 seconds if no status report arrives first.
        initProgressdialog();
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if (mDialog != null){
                    mDialog.dismiss();
                }
            }
        }, 5000);
    }

    private void initProgressdialog() {
        // A dialog still open from an earlier command is closed before its reference is replaced.
        if (mDialog != null){
            mDialog.dismiss();
        }
        // The dialog cannot be cancelled by the user; only a report or the 5 second timer closes
        // it.
        mDialog = CustomProgressDialog.createLoadingDialog(this, "设备状态同步中",5);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    private void registerListen(){
        EventDispatcher.getInstance().registerOnPushListener(lrpListner, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops pushes reaching a destroyed page, and the interrupt ends the
        // counter's sleep loop.
        EventDispatcher.getInstance().unregisterOnPushListener(lrpListner);
        if (countTimeThread != null){
            countTimeThread.interrupt();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11) {
            // A renamed device updates the title here, while an unbind result closes this page as
            // well.
            if (resultCode == Constants._CB_S_NICK){
                devname = data.getStringExtra("nickname");
                app_bar_hair_devtitle_tv.setText(devname);

            }else if (resultCode == Constants._CB_S_UNBIND){
                finish();
            }
        }
    }

}
