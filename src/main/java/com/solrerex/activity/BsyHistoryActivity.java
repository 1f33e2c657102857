/*
 * Shows a user's water readings for eye, hand and face, fetched from the Fog cloud with the token
 * and user id saved in shared preferences. onCreate starts the today request before it binds any
 * views. Every success callback only posts its JSON string to LHandler, which parses it and fills
 * the text views on the activity's own thread, so each update runs after onCreate has finished
 * binding. The first radio button just shows the today panel again. The other two each start a
 * fresh week or month request, and both fill one shared panel and three bar charts, one per part.
 * Failed requests are only logged.
 */
package com.solrerex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.solrerex.R;
import com.solrerex.bean.FogWater;
import com.solrerex.bean.child.WaterData;
import com.solrerex.bean.child.WaterList;
import com.solrerex.helper.Constants;
import com.solrerex.helper.JDhelper;
import com.solrerex.helper.SharePreHelper;

import io.fogcloud.sdk.fog.api.Fog;
import io.fogcloud.sdk.fog.callback.FogCallBack;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class BsyHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Every Fog response body is logged under this tag before it is parsed.
     */
    private String TAG = "---BsyHistoryActivity---";
    private Context mContext;
    private Intent mIntent;

    private RadioButton bsy_rb_01, bsy_rb_02, bsy_rb_03;
    private ScrollView bsy_his_today, bsy_his_week_month;

    private TextView bsy_his_hand_status, bsy_his_hand_info, bsy_his_face_status, bsy_his_face_info, bsy_his_eye_status, bsy_his_eye_info;
    private TextView bsy_his_hand_wm_status, bsy_his_hand_wm_info, bsy_his_face_wm_status, bsy_his_face_wm_info, bsy_his_eye_wm_status, bsy_his_eye_wm_info;

    private TextView app_bar_title_tv;

    private SharePreHelper sph;
    /**
     * Read once in onCreate and passed unchanged to every Fog request this screen makes.
     */
    private String token, userid;

    /**
     * One chart per part; the week and month responses both draw into these same three charts.
     */
    BarChart bsy_hand_barChart, bsy_face_barChart, bsy_eys_barChart;
    /**
     * Bar width in x-axis units, shared by all three charts; see initChart.
     */
    float bwidth = 0.4f;

    Fog fog;
    Gson gson;

    String mac = null;
    String uuid = null;
    String model = null;
    String devname = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsy_history_activity);
        mContext = this;
        sph = new SharePreHelper(this);
        token = sph.getData("fogtoken");
        userid = sph.getData("foguserid");
        mIntent = getIntent();
        uuid = mIntent.getStringExtra("jd_uuid");
        model = mIntent.getStringExtra("jd_model");
        devname = mIntent.getStringExtra("jd_name");
        fog = new Fog();
        gson = new Gson();
        // The request is started before the views are found. This works only because its result
        // reaches the views through LHandler, whose message is handled after onCreate returns.
        getTodayWater();
        initView();
    }

    private void initView(){
        bsy_his_today = (ScrollView)findViewById(R.id.bsy_his_today);
        bsy_his_week_month = (ScrollView)findViewById(R.id.bsy_his_week_month);

        bsy_his_hand_status = (TextView) findViewById(R.id.bsy_his_hand_status);
        bsy_his_hand_info = (TextView) findViewById(R.id.bsy_his_hand_info);
        bsy_his_face_status = (TextView) findViewById(R.id.bsy_his_face_status);
        bsy_his_face_info = (TextView) findViewById(R.id.bsy_his_face_info);
        bsy_his_eye_status = (TextView) findViewById(R.id.bsy_his_eye_status);
        bsy_his_eye_info = (TextView) findViewById(R.id.bsy_his_eye_info);

        bsy_his_hand_wm_status = (TextView) findViewById(R.id.bsy_his_hand_wm_status);
        bsy_his_hand_wm_info = (TextView) findViewById(R.id.bsy_his_hand_wm_info);
        bsy_his_face_wm_status = (TextView) findViewById(R.id.bsy_his_face_wm_status);
        bsy_his_face_wm_info = (TextView) findViewById(R.id.bsy_his_face_wm_info);
        bsy_his_eye_wm_status = (TextView) findViewById(R.id.bsy_his_eye_wm_status);
        bsy_his_eye_wm_info = (TextView) findViewById(R.id.bsy_his_eye_wm_info);

        app_bar_title_tv = (TextView) findViewById(R.id.app_bar_title_tv);
        app_bar_title_tv.setText(R.string._BSY_WATER_HISTORY_BTN);

        bsy_hand_barChart = (BarChart)findViewById(R.id.bsy_hand_barChart);
        bsy_face_barChart = (BarChart)findViewById(R.id.bsy_face_barChart);
        bsy_eys_barChart = (BarChart)findViewById(R.id.bsy_eys_barChart);

        bsy_rb_01 = (RadioButton) findViewById(R.id.bsy_rb_01);
        // All three radio buttons share onClick below, which tells them apart by view id.
        bsy_rb_01.setOnClickListener(this);

        bsy_rb_02 = (RadioButton) findViewById(R.id.bsy_rb_02);
        bsy_rb_02.setOnClickListener(this);

        bsy_rb_03 = (RadioButton) findViewById(R.id.bsy_rb_03);
        bsy_rb_03.setOnClickListener(this);
    }

    /**
     * Each bar's x value is its index in the list, which the cloud gives day by day in date
     * order. So a week spanning 30, 31, 1, 2 keeps that order across the month boundary. The bar
     * keeps its day of the month, which the x axis shows as its label.
     */
    private ArrayList<BarEntry> getYValues(List<WaterList> data){
        ArrayList<BarEntry> yValues = new ArrayList<>();
        for(int i=0; i<data.size();i++){
            int thisday = getDayOfMonth(data.get(i).get_id().getMsg_time_date());
            Log.d(TAG, thisday+"");
            yValues.add(new BarEntry(i, data.get(i).getWater(), thisday));
        }
        return yValues;
    }

    // Returns the day of month of a "yyyy-MM-dd" date, or 0 if it can't be parsed
    private int getDayOfMonth(String data) {
        // The string is parsed and read back in the default time zone, so the day returned is the
        // one written in the string.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        int day = 0;
        GregorianCalendar gcalendar=new GregorianCalendar();
        try{
            Date daystart = df.parse(data);
            gcalendar.setTime(daystart);
            day = gcalendar.get(gcalendar.DATE);
        }catch (Exception e){}
        return day;
    }

    @Override
    public void onClick(View v) {
        // Each button maps to a span constant; changeHistoryView decides which panel shows and
        // whether a request is needed.
        switch (v.getId()){
            case R.id.bsy_rb_01:
                changeHistoryView(Constants.YESTARDAY);
                break;
            case R.id.bsy_rb_02:
                changeHistoryView(Constants.LASTWEEK);
                break;
            case R.id.bsy_rb_03:
                changeHistoryView(Constants.LASTMONTH);
                break;
            default:
                break;
        }
    }



    private void changeHistoryView(int type){
        switch (type){
            case Constants.YESTARDAY:
                // No request here: the today panel keeps whatever the single request from onCreate
                // filled in, so tapping this again does not refresh it.
                bsy_his_today.setVisibility(View.VISIBLE);
                bsy_his_week_month.setVisibility(View.GONE);
                break;
            case Constants.LASTWEEK:
                bsy_his_today.setVisibility(View.GONE);
                bsy_his_week_month.setVisibility(View.VISIBLE);
                // Week and month write into the same views and charts. LHandler applies only the
                // response of the span whose button is checked.
                getWeekWater();
                break;
            case Constants.LASTMONTH:
                bsy_his_today.setVisibility(View.GONE);
                bsy_his_week_month.setVisibility(View.VISIBLE);
                getMonthWater();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the chart's data and styling on every call, replacing the bars from the previous
     * week or month load. The bar width is in x units, so 0.4 leaves a 0.6 gap between
     * neighbouring bars.
     */
    private void initChart(BarChart barChart, ArrayList<BarEntry> yValues, float barwidth) {

        barChart.setDrawGridBackground(false);

        barChart.getAxisLeft().setDrawAxisLine(false);
        // Touch, drag and scale are all off, so the user cannot move or zoom the chart.
        barChart.setTouchEnabled(false);
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        XAxis xAxis = barChart.getXAxis();

        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.parseColor("#E9E9E9"));  //x轴颜色
        xAxis.setTextColor(Color.parseColor("#FFFFFF"));
        xAxis.setAxisLineWidth(1);
        xAxis.setDrawGridLines(false);//x轴设置网格线
        xAxis.setEnabled(true);
        // Turns an axis position back into the day stored in the entry at that index. The float is
        // cut to an int, so 3.0 and 3.6 both read entry 3. With 7 entries, a tick at 7 or at -1
        // gets an empty label instead of throwing.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                int i = (int) value;
                return i >= 0 && i < yValues.size() ? String.valueOf(yValues.get(i).getData()) : "";
            }
        });

        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setAxisLineColor(Color.parseColor("#EF5B8A"));
        yAxisLeft.setAxisLineWidth(3);
        yAxisLeft.setDrawGridLines(false);//y轴设置网格线
        yAxisLeft.setEnabled(true);

        Description dp = new Description();
        dp.setText("");
        barChart.setDescription(dp);
        barChart.getAxisLeft().setEnabled(false);  //辅助线
        barChart.getAxisRight().setEnabled(false); //辅助线
        Legend legend = barChart.getLegend();
        legend.setEnabled(false);

        BarDataSet barDataSet = new BarDataSet(yValues, "");

        // Returning an empty string for every entry keeps the water value from being printed above
        // its bar.
        barDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });

        barDataSet.setColor(Color.parseColor("#F8B9D1"));
        BarData barData = new BarData(barDataSet);

        barData.setBarWidth(barwidth);


        barData.setValueTextColor(Color.parseColor("#FFFFFF"));

        barChart.animateY(1000);
        barChart.setData(barData);
    }

    private void getTodayWater(){
        // The token goes in as the last argument. On success the raw JSON is handed to LHandler
        // tagged _BSY_HIS_TODAY; on failure only the message is logged and the today views keep
        // their layout text.
        fog.getTodayWater(userid,new FogCallBack() {
            @Override
            public void onSuccess(String message) {
                Log.d(TAG,message);
                send2handler(Constants._BSY_HIS_TODAY, message);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG,message);
            }
        },token);
    }

    private void getWeekWater(){
        // Called on every tap of the week button, so each tap costs one network request; the
        // response is tagged _BSY_HIS_WEEK.
        fog.getWeekWater(userid,new FogCallBack() {
            @Override
            public void onSuccess(String message) {
                Log.d(TAG,message);
                send2handler(Constants._BSY_HIS_WEEK, message);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG,message);
            }
        },token);
    }

    private void getMonthWater(){
        // Like getWeekWater, but the response is tagged _BSY_HIS_MONTH so LHandler can check it
        // against the month button.
        fog.getMonthWater(userid,new FogCallBack() {
            @Override
            public void onSuccess(String message) {
                Log.d(TAG,message);
                send2handler(Constants._BSY_HIS_MONTH, message);
            }

            @Override
            public void onFailure(int code, String message) {
                Log.d(TAG,message);
            }
        },token);
    }

    private void updateTodayWater(String data){
        // Each WaterData entry carries a part, a water value and a relative value. The water and
        // relative values go to JDhelper together with the YESTARDAY span, and JDhelper produces
        // the text shown.
        FogWater fw = gson.fromJson(data, FogWater.class);
        List<WaterData> wd = fw.getData();
        // An empty data list leaves every today view as it was. A part that is missing keeps its
        // old text, and if a part appears twice the later entry wins.
        if(wd.size()>0){
            for(int i=0; i<wd.size();i++){
                // Parts matching none of the three constants are ignored.
                switch (wd.get(i).getPart()){
                    case Constants._EYE_PART:
                        bsy_his_eye_status.setText(JDhelper.getWaterHisStatus(mContext, Constants._EYE_PART, wd.get(i).getWater()));
                        bsy_his_eye_info.setText(JDhelper.getWaterHisAVG(mContext,wd.get(i).getWater(),wd.get(i).getRelative(),Constants.YESTARDAY));
                        break;
                    case Constants._HAND_PART:
                        bsy_his_hand_status.setText(JDhelper.getWaterHisStatus(mContext, Constants._HAND_PART, wd.get(i).getWater()));
                        bsy_his_hand_info.setText(JDhelper.getWaterHisAVG(mContext,wd.get(i).getWater(),wd.get(i).getRelative(),Constants.YESTARDAY));
                        break;
                    case Constants._FACE_PART:
                        bsy_his_face_status.setText(JDhelper.getWaterHisStatus(mContext, Constants._FACE_PART, wd.get(i).getWater()));
                        bsy_his_face_info.setText(JDhelper.getWaterHisAVG(mContext,wd.get(i).getWater(),wd.get(i).getRelative(),Constants.YESTARDAY));
                    default:
                        break;
                }
            }
        }

    }

    private void updateWekkWater(String data){
        // Same parsing as updateTodayWater, but it writes the _wm views with the LASTWEEK span and
        // also redraws each part's chart from that part's per-day list.
        FogWater fw = gson.fromJson(data, FogWater.class);
        List<WaterData> wd = fw.getData();
        if(wd.size()>0){
            for(int i=0; i<wd.size();i++){
                switch (wd.get(i).getPart()){
                    case Constants._EYE_PART:
                        bsy_his_eye_wm_status.setText(JDhelper.getWaterHisStatus(mContext, Constants._EYE_PART, wd.get(i).getWater()));
                        bsy_his_eye_wm_info.setText(JDhelper.getWaterHisAVG(mContext,wd.get(i).getWater(),wd.get(i).getRelative(),Constants.LASTWEEK));
                        // initChart replaces this chart's data, so month bars drawn earlier are
                        // swapped for this week's; a part absent from the response keeps its old
                        // chart.
                        initChart(bsy_eys_barChart, getYValues(wd.get(i).list), bwidth);
                        break;
                    case Constants._HAND_PART:
                        bsy_his_hand_wm_status.setText(JDhelper.getWaterHisStatus(mContext, Constants._HAND_PART, wd.get(i).getWater()));
                        bsy_his_hand_wm_info.setText(JDhelper.getWaterHisAVG(mContext,wd.get(i).getWater(),wd.get(i).getRelative(),Constants.LASTWEEK));
                        initChart(bsy_hand_barChart, getYValues(wd.get(i).list), bwidth);
                        break;
                    case Constants._FACE_PART:
                        bsy_his_face_wm_status.setText(JDhelper.getWaterHisStatus(mContext, Constants._FACE_PART, wd.get(i).getWater()));
                        bsy_his_face_wm_info.setText(JDhelper.getWaterHisAVG(mContext,wd.get(i).getWater(),wd.get(i).getRelative(),Constants.LASTWEEK));
                        initChart(bsy_face_barChart, getYValues(wd.get(i).list), bwidth);
                    default:
                        break;
                }
            }
        }

    }

    private void updateMonthWater(String data){

        // Identical to updateWekkWater except that LASTMONTH is the span given to JDhelper; both
        // write the same views and charts.
        FogWater fw = gson.fromJson(data, FogWater.class);
        List<WaterData> wd = fw.getData();
        if(wd.size()>0){
            for(int i=0; i<wd.size();i++){
                switch (wd.get(i).getPart()){
                    case Constants._EYE_PART:
                        bsy_his_eye_wm_status.setText(JDhelper.getWaterHisStatus(mContext, Constants._EYE_PART, wd.get(i).getWater()));
                        bsy_his_eye_wm_info.setText(JDhelper.getWaterHisAVG(mContext, wd.get(i).getWater(),wd.get(i).getRelative(),Constants.LASTMONTH));
                        initChart(bsy_eys_barChart, getYValues(wd.get(i).list),bwidth);
                        break;
                    case Constants._HAND_PART:
                        bsy_his_hand_wm_status.setText(JDhelper.getWaterHisStatus(mContext, Constants._HAND_PART, wd.get(i).getWater()));
                        bsy_his_hand_wm_info.setText(JDhelper.getWaterHisAVG(mContext,wd.get(i).getWater(),wd.get(i).getRelative(),Constants.LASTMONTH));
                        initChart(bsy_hand_barChart, getYValues(wd.get(i).list),bwidth);
                        break;
                    case Constants._FACE_PART:
                        bsy_his_face_wm_status.setText(JDhelper.getWaterHisStatus(mContext, Constants._FACE_PART, wd.get(i).getWater()));
                        bsy_his_face_wm_info.setText(JDhelper.getWaterHisAVG(mContext,wd.get(i).getWater(),wd.get(i).getRelative(),Constants.LASTMONTH));
                        initChart(bsy_face_barChart, getYValues(wd.get(i).list),bwidth);
                    default:
                        break;
                }
            }
        }

    }

    private void send2handler(int code, String message){
        // The message code tells LHandler which update to run, and the JSON string rides in obj.
        Message msg = new Message();
        msg.what = code;
        msg.obj = message;
        LHandler.sendMessage(msg);
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being built. It is
     * tied to that thread's Looper and runs handleMessage there, whichever thread the Fog callback
     * used.
     */
    Handler LHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Today responses are always applied, since their panel has no button check and is
            // loaded only once, from onCreate.
            if(msg.what == Constants._BSY_HIS_TODAY) {
                //更新data
                updateTodayWater(msg.obj.toString());
            }
            else if(msg.what == Constants._BSY_HIS_WEEK && bsy_rb_02.isChecked()){
                updateWekkWater(msg.obj.toString());
            }
            else if(msg.what == Constants._BSY_HIS_MONTH && bsy_rb_03.isChecked()){
                updateMonthWater(msg.obj.toString());
            }
        }
    };
}
