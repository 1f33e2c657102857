/*
 * Static helpers for an Android app that drives several connected devices. They check user input,
 * turn server and device codes into display text and icon resource ids, decode raw device bytes
 * into readings, and build the JSON command strings sent back to the devices. The class holds no
 * fields, so no state is shared between calls. Work-mode templates go through initWorkModeList,
 * which builds the map that getWorkModeByMap and getWorkStepByMap later read. Most lookups fall
 * back to a fixed default text or icon when a code is not recognised, while the numeric parsers
 * throw on malformed input.
 */
package com.solrerex.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solrerex.R;
import com.solrerex.bean.child.FogTempJson;
import com.solrerex.bean.child.Results;
import com.solrerex.helper.imgasyn.AsyncImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 函数库
 */
public class JDhelper {

    /**
     * 判断字符串是否是邮箱地址
     */
    public static boolean isEmail(String strEmail) {
        String strPattern = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    /**
     * 判断输入的是否是手机号码
     */
    public static boolean isMobile(String str) {
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        // matches() tests the whole string, so this accepts exactly eleven digits starting with 1,
        // with no spaces, plus sign or country prefix.
        p = Pattern.compile("1[0-9]{10}"); // 验证手机号
        m = p.matcher(str);
        b = m.matches();
        return b;
    }

    /**
     * 简单Toast显示
     */
    public static void _TOAST(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int getColorRes(Context context, int rid) {
        return ContextCompat.getColor(context, rid);
    }

    public static String getStringRes(Context context, int rid) {
        return context.getResources().getString(rid);
    }

    /**
     * 通过返回的标识码获取提示信息
     */
    public static String getMsgByCode(int code) {
        // The same text is used for _UNKONWCODE and for any code that has no case below.
        String message = "不知道发生了什么";
        switch (code) {
            case Constants._UNKONWCODE:
                message = "不知道发生了什么";
                break;
            case Constants._CODE10250:
                message = "用户不存在";
                break;
            case Constants._CODE10251:
                message = "用户密码错误";
                break;
            case Constants._CODE10301:
                message = "验证码不对或已失效";
                break;
        }
        return message;
    }

    public static int getResourceByModel(String model) {
        // The default icon is the same one the second case returns, so any model not listed gets
        // that icon.
        int res = R.mipmap.leng_re_pen_icon;
        switch (model) {
            case "JINDAO_HEALTH_FACIALSTEAMER_KD_77S":
                res = R.mipmap.bu_shui_yi_icon;
                break;
            case "JINDAO_HEALTH_FACIALSTEAMER_KD2333":
                res = R.mipmap.leng_re_pen_icon;
                break;
            case "JINDAO_LIVING_HAIRCURLER_KD3886B":
                res = R.mipmap.juan_fa_bang_icon;
                break;
        }
        return res;
    }

    public static String getNameByModel(String model) {
        // The default is the same name as the first case, so any unknown model is shown under that
        // label.
        String res = "金稻冷热喷蒸脸仪 KD-23333 (调试使用)";
        switch (model) {
            case "JINDAO_HEALTH_FACIALSTEAMER_KD23333":
                res = "金稻冷热喷蒸脸仪 KD-23333 (调试使用)";
                break;
            case "JINDAO_HEALTH_FACIALSTEAMER_KD2333":
                res = "金稻冷热喷蒸脸仪 KD2333";
                break;
            case "JINDAO_HEALTH_FACIALSTEAMER_KD_77S":
                res = "金稻便携补水仪 77S";
                break;
            case "JINDAO_LIVING_HAIRCURLER_KD3886B":
                res = "金稻直卷发棒 KD3886B";
                break;
        }
        return res;
    }

    public static String getWorkStatus(String workstatus, String model) {
        String res = "待机";
        // A null workstatus throws NullPointerException here, because a switch on a String calls
        // hashCode. Codes with no case keep the standby text.
        switch (workstatus) {
            case "0":
                res = "待机";
                break;
            case "1":
                // model is read only for status "1", so it may be null for every other status. For
                // "1" a null model throws.
                if (model.equals("JINDAO_LIVING_HAIRCURLER_KD3886B")) {
                    res = "工作中";
                } else {
                    res = "预热";
                }
                break;
            case "2":
                res = "热喷";
                break;
            case "3":
                res = "冷喷";
                break;
            case "4":
                res = "温喷";
                break;
            case "5":
                res = "完成";
                break;
            case "6":
                res = "敷面膜开始等待";
                break;
            case "7":
                res = "敷面膜中";
                break;
            case "8":
                res = "敷面膜时间到";
                break;
            case "9":
                res = "暂停中";
                break;
            case "253":
                res = "热喷完成";
                break;
            case "254":
                res = "冷喷完成";
                break;
            case "255":
                res = "温喷完成";
                break;
        }
        return res;
    }

    public static int getResourceByName(String name, boolean active) {
        // An unknown mode name returns the first mode's inactive icon, whatever the value of
        // active.
        int res = R.mipmap.xie_zhuang_mo_shi_inactive;
        switch (name) {
            case "卸妆模式":
                if (active) {
                    res = R.mipmap.xie_zhuang_mo_shi_active;
                } else {
                    res = R.mipmap.xie_zhuang_mo_shi_inactive;
                }
                break;
            case "深层补水":
                if (active) {
                    res = R.mipmap.shen_ceng_bu_shui_active;
                } else {
                    res = R.mipmap.shen_ceng_bu_shui_inactive;
                }
                break;
            case "肌肤SPA":
                if (active) {
                    res = R.mipmap.ji_fu_spa_active;
                } else {
                    res = R.mipmap.ji_fu_spa_inactive;
                }
                break;
            case "晒后恢复":
                if (active) {
                    res = R.mipmap.shai_hou_hui_fu_active;
                } else {
                    res = R.mipmap.shai_hou_hui_fu_inactive;
                }
                break;
            case "敏感肌肤护理":
                if (active) {
                    res = R.mipmap.min_gan_ji_fu_hu_li_active;
                } else {
                    res = R.mipmap.min_gan_ji_fu_hu_li_inactive;
                }
                break;
            case "控油模式":
                if (active) {
                    res = R.mipmap.kong_you_mo_shi_active;
                } else {
                    res = R.mipmap.kong_you_mo_shi_inactive;
                }
                break;
        }
        return res;
    }


    public static String getWaterContent(byte[] data) {
        // Only the first byte is used, and an empty array throws ArrayIndexOutOfBoundsException.
        byte[] bt = {data[0]};
        String hex = ComHelper.byte2HexStr(bt);
        // The integer parsed from the byte's hex text is offset by 256 + 295 = 551 and then scaled
        // by 0.053125. For a parsed value of 0 this gives 551 × 0.053125 = 29.27, which the "#.0"
        // format below shows as "29.3".
        float content = Float.parseFloat("" + (Integer.parseInt("" + hex, 16) + 256 + 295) * 0.053125);
        DecimalFormat df = new DecimalFormat("#.0");
        return "" + df.format(content);
    }

    public static String getRealPower(byte[] data) {
        // Both bytes are unsigned.
        int low = data[0] & 0xff;
        // The array must hold at least two bytes. The value is little-endian, with data[0] as the
        // low byte.
        int high = data[1] & 0xff;
        float value = high * 256 + low;

        // The raw value is scaled by 360/512, so a raw value of 576 gives tmp = 405. Readings
        // below 365 are clamped to "0" and readings above 415 to "100".
        float tmp = (360 * value) / 512;
        String showValue;

        if (tmp < 365) {
            showValue = "0";
        } else if (tmp > 415) {
            showValue = "100";
        } else {
            DecimalFormat df = new DecimalFormat("######0.0");
            // A quadratic curve maps tmp to a percentage in between. For tmp = 405 it gives
            // −3812.60 + 8089.07 − 4189.1 ≈ 87.37, which is shown as "87.4".
            double showValuetmp = -0.023244 * tmp * tmp + 19.973 * tmp - 4189.1;
            showValue = "" + df.format(showValuetmp);
        }
        return showValue;
    }

    public static String getDeviceData(int part, String WaterValue, String userid) {
        // Builds a one-element JSON array. A part of 0 or less is written as 0, and WaterValue
        // becomes an empty string when ComHelper.checkPara rejects it. userid is concatenated as
        // given, so a null gives the text "null".
        return "[{\"Part\":{\"value\":\"" + (part <= 0 ? 0 : part) +
                "\"},\"WaterValue\":{\"value\":\"" + (!ComHelper.checkPara(WaterValue) ? "" : WaterValue) + "\"},\"UserID\":{\"value\":\"" + userid + "\"}}]";
    }

    public static String getHairCommand(int shift, int worktime) {
        // worktime is in minutes and is sent in seconds, so 5 becomes "300".
        return "{" +
                "\"Shift\":{\"value\":\"" + shift + "\"}," +
                "\"TimingWork\":{\"value\":\"" + worktime * 60 + "\"}" +
                "}";
    }

    public static String getWaterValueDes(Context context, String part) {
        // The sentence is the start resource, then the localized part name from getPartByid, then
        // the centre resource.
        return getStringRes(context, R.string._BSY_LAST_WATER_START) + getPartByid(context, part) + getStringRes
                (context, R.string._BSY_LAST_WATER_CENTER);
    }

    public static String getWaterValueStatus(Context context, String watervalue) {
        return watervalue + getStringRes(context, R.string._BSY_LAST_POWER_END);
    }


    public static String getPartByid(Context context, String part) {
        // The default label is the hand-part label, so an unrecognised part reads as the hand
        // part. A null part throws NullPointerException in the switch.
        String partName = getStringRes(context, R.string._BSY_TST_BTN01);
        switch (part) {
            case Constants._HAND_PART:
                partName = getStringRes(context, R.string._BSY_TST_BTN01);
                break;
            case Constants._FACE_PART:
                partName = getStringRes(context, R.string._BSY_TST_BTN02);
                break;
            case Constants._EYE_PART:
                partName = getStringRes(context, R.string._BSY_TST_BTN03);
                break;
        }
        return partName;
    }

    public static String getTimeBySec(String time) {
        String s;
        // Non-numeric or empty input gives the placeholder "--:--" instead of throwing. A digit
        // string too large for an int still throws NumberFormatException in parseInt.
        if (isNumeric(time)) {
            Log.d("---jdhelp---", time);
            int timeint = Integer.parseInt(time);
            // Seconds are split into minutes and seconds. For example "125" gives 2 and 5, shown
            // as "02:05". Minutes are not capped, so "3600" gives "60:00".
            int min = timeint / 60;
            int sec = timeint % 60;
            s = isLittle(min) + ":" + isLittle(sec);
        } else {
            s = "--:--";
        }
        return s;
    }

    public static String isLittle(int no) {
        // Values 0 to 9 get a leading zero, so 7 becomes "07". Values of 10 and above are returned
        // unchanged.
        return no > 9 ? (no + "") : ("0" + no);
    }


    public static boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            // Each character is written to standard output while it is checked.
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        // Reaching this line means every character was a digit, so the only remaining check is
        // that the string is not empty. A null string throws NullPointerException.
        return str.length() > 0;
    }

    public static HashMap<String, Results> initWorkModeList(List<Results> resultses) {
        HashMap<String, Results> map = new HashMap<>();
        Gson gson = new Gson();
        for (int i = 0; i < resultses.size(); i++) {
            try {
                // Each template's JSON is parsed, and its WorkMode value becomes the key. If two
                // templates share a mode, the later one in the list replaces the earlier one.
                FogTempJson ftj = gson.fromJson(resultses.get(i).getTemplate_json(), FogTempJson.class);
                map.put(ftj.getWorkMode().getValue(), resultses.get(i));
            } catch (Exception je) {
                // templates that cannot be parsed are skipped
            }
        }
        return map;
    }

    public static String getWorkModeByMap(HashMap<String, Results> map, String index) {
        // The index is parsed only to compare it with _MODE_MAX, and a non-numeric index throws
        // NumberFormatException. The map lookup uses the original text, so "05" is compared as 5
        // but looked up under the key "05". A mode at or below the maximum with no template gives
        // the standby text.
        return Integer.parseInt(index) > Constants._MODE_MAX ? getWorkModeByWorkMode(index) : (map.get(index) != null ? map.get(index)
                .getTemplate_name() : "待机");
    }

    private static String getWorkModeByWorkMode(String index) {
        // Modes above the template range have fixed names. Any index not listed below falls back
        // to the manual-mode name, the same text as "8".
        String workmodename = "手动模式";
        switch (index) {
            case "7":
                workmodename = "DIY 模式";
                break;
            case "8":
                workmodename = "手动模式";
                break;
            case "9":
                workmodename = "面膜模式";
                break;

            case "10":
                workmodename = "面膜模式（品牌合作版）";
                break;
        }
        return workmodename;
    }

    public static String getWorkStepByMap(HashMap<String, Results> map, String index) {
        // Index "0" yields null without touching the map, and so does an index with no template.
        return !index.equals("0") && map.get(index) != null ? map.get(index).getTemplate_json() : null;
    }

    public static String getDesByWorkStatus(String workstatus, String worktime) {
        // These status codes use their own numbering: here "1" is hot spray, whereas getWorkStatus
        // uses "2" for it. Any other code keeps the unknown-status text.
        String wsdes = "未知状态";
        switch (workstatus) {
            case "1":
                wsdes = "热喷";
                break;
            case "2":
                wsdes = "冷喷";
                break;
            case "3":
                wsdes = "温喷";
                break;
            case "4":
                wsdes = "敷面膜";
                break;
        }
        int worktimeint = Integer.parseInt(worktime);
        // Durations under a minute are shown in seconds, and longer ones in whole minutes with the
        // remainder dropped. For example "45" gives "45秒" and "150" gives "2分钟". A non-numeric
        // worktime throws NumberFormatException.
        return wsdes + " " + (worktimeint / 60 < 1 ? worktime + "秒" : worktimeint / 60 + "分钟");
    }

    public static String getFaceCommandByTime(String time) {
        // Builds a fixed three-step mode-9 workflow: a type-1 step of 180 seconds, a type-4 step
        // lasting the given time, and a type-2 step of 180 seconds. time is inserted into the JSON
        // text as is.
        return "{\"WorkMode\":{\"value\":\"9\"}," +
                "\"WF\":{\"extra\":{\"StepNum\":\"3\",\"Type\":\"1\",\"Steps\":[{\"Action\":{\"Type\":\"1\",\"WorkTime" +
                "\":\"180\"},\"ID\":\"1\"},{\"Action\":{\"Type\":\"4\",\"WorkTime\":\"" + time +
                "\"},\"ID\":\"2\"},{\"Action\":{\"Type\":\"2\",\"WorkTime\":\"180\"},\"ID\":\"3\"}]},\"value\":\"1\"}}";
    }

    public static String getDiyCommandByTime(String type, String time) {
        // Builds a mode-7 workflow with a single step whose action type and duration are both
        // inserted as given.
        return "{\"WorkMode\":{\"value\":\"7\"}," +
                "\"WF\":{\"extra\":{\"StepNum\":\"1\",\"Type\":\"1\",\"Steps\":[" +
                "{\"Action\":{\"Type\":\"" + type + "\",\"WorkTime" +
                "\":\"" + time + "\"},\"ID\":\"1\"}" +
                "]},\"value\":\"1\"}}";
    }

    public static String changeTo(String message, Context context, int id, String replace) {
        // message is kept when ComHelper.checkPara accepts it. Otherwise the string resource id is
        // used when a context is available, and replace is used when it is not.
        if (!ComHelper.checkPara(message)) {
            if (context != null) {
                message = getStringRes(context, id);
            } else {
                message = replace;
            }
        }
        return message;
    }

    /**
     * 检测网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            // True only when the active network is connected. A null context gives false.
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    public static String getRealFilePath(final Context context, final Uri uri) {
        // A null uri gives null, and so does any scheme other than none, file or content.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // For content URIs only the first row's DATA column is read. The result stays null
            // when the query returns no cursor, no rows or no such column.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA},
                    null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed on every path where one was returned.
                cursor.close();
            }
        }
        return data;
    }

    public static void updateImgView(Context context, String imgUrl, final ImageView icon) {
        // Each call creates a new loader bound to the application context and caches downloads as
        // files in the app's cache directory.
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(context.getApplicationContext());
        asyncImageLoader.setCache2File(true);
        asyncImageLoader.setCachedDir(context.getCacheDir().getAbsolutePath());
        asyncImageLoader.downloadImage(imgUrl, true, new AsyncImageLoader.ImageCallback() {

            @Override
            public void onImageLoaded(Bitmap bitmap, String imageUrl) {
                // A failed load delivers no bitmap, so the view keeps whatever image it already
                // showed.
                if (bitmap != null) {
                    icon.setImageBitmap(bitmap);
                }
            }
        });
    }

    public static String getWaterHisStatus(Context context, String part, String value) {
        // An unrecognised part gives the eye label with the normal text, and value is never
        // parsed. For the three known parts, value must parse as a float or the call throws.
        String whs = getStringRes(context, R.string._BSY_EYS_STATUS_01) + "正常";
        switch (part) {
            case Constants._EYE_PART:
                whs = getStringRes(context, R.string._BSY_EYS_STATUS_01) + getWaterState(value);
                break;
            case Constants._HAND_PART:
                whs = getStringRes(context, R.string._BSY_HAND_STATUS_01) + getWaterState(value);
                break;
            case Constants._FACE_PART:
                whs = getStringRes(context, R.string._BSY_FACE_STATUS_01) + getWaterState(value);
                break;
        }
        return whs;
    }

    public static String getWaterState(String watervalue) {
        String ws = "正常";
        float value = Float.parseFloat(watervalue);
        // Values below 30 are dry, values from 30 up to but not including 39 are normal, and 39 or
        // above is wet. For example 38.5 is normal and 39 is wet. A NaN passes no test and keeps
        // the default normal text.
        if (value < 30) {
            ws = "干燥";
        } else if (value > 29 && value < 39) {
            ws = "正常";
        } else if (value > 38) {
            ws = "湿润";
        }
        return ws;
    }

    public static String getWaterHisAVG(Context context, String value, String relative, int type) {
        String relatmp = "提升了";
        String typetmp = "昨天";
        // Only the sign picks the wording; the value is shown without its minus sign.
        if (Float.parseFloat(relative) < 0) {
            relatmp = "降低了";
        }
        // Any type other than LASTWEEK or LASTMONTH is compared against yesterday.
        if (type == Constants.LASTWEEK) {
            typetmp = "上周";
        } else if (type == Constants.LASTMONTH) {
            typetmp = "上月";
        }
        return getStringRes(context, R.string._BSY_HIS_INFO_01) + value +
                getStringRes(context, R.string._BSY_HIS_INFO_02) + typetmp + relatmp + relative.replace("-", "") +
                getStringRes(context, R.string.bsy_persent_mark);
    }

    public static String getErrorByCode(String errorcode) {
        String errormsg = "";
        // Only code "1" is mapped. Every other code, including unknown ones, returns an empty
        // string.
        switch (errorcode) {
            //缺水
            case "1":
                errormsg = "缺水";
                break;
        }
        return errormsg;
    }

    /**
     * 阿里云返回码解析
     */
    public static String getAliYunMsgBySubCode(int subcode) {
        // Sub-codes with no case below keep this default text, which is the same as for
        // ALIYUNCODE_2001.
        String message = "不知道发生了什么";
        switch (subcode) {
            case Constants.ALIYUNCODE_2001:
                message = "不知道发生了什么";
                break;
            case Constants.ALIYUNCODE_3064:
                message = "白名单没有注册";
                break;
            case Constants.ALIYUNCODE_3212:
                message = "二维码无效";
                break;
            case Constants.ALIYUNCODE_3206:
                message = "二维码过期";
                break;
            case Constants.ALIYUNCODE_3208:
                message = "二维码不存在";
                break;


        }
        return message;
    }

}
