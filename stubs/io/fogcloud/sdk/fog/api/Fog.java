// Stand-in for the Fog SDK's cloud client (io.fogcloud.sdk.fog.api.Fog), the maker's account and
// data cloud: in-memory accounts keyed by phone or e-mail (state shared in
// com.aliyun.alink.business.alink.CloudStore; CloudStore.reset() clears it). Answers come later on
// the main looper: onSuccess({"meta":{"code":0,"message":"success"},"data":..}) or onFailure with
// 10250 (unknown user or token), 10251 (wrong password), 10301 (wrong or used verify code).
// getVerifyCode "sends" the code by logging it (tag "Fog": "verify code for <name>: <code>").
// Water figures are computed from the readings the app posted with the Alink device.data.post.
package io.fogcloud.sdk.fog.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.aliyun.alink.business.alink.CloudStore;
import com.aliyun.alink.business.alink.CloudStore.Account;
import com.aliyun.alink.business.alink.CloudStore.Reading;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import io.fogcloud.sdk.fog.callback.FogCallBack;
import io.fogcloud.sdk.fog.helper.UserInfoParam;

public class Fog {
    /** The steamer modes (Constants._MODE_1.._MODE_6, WorkMode 1..6): name, then steps "type:seconds"
     *  (type 1 hot, 2 cold, 3 warm spray, 4 face mask). */
    private static final String[][] MODES = {
            {"卸妆模式", "1:600", "2:180"},
            {"深层补水", "1:300", "3:300", "2:180"},
            {"肌肤SPA", "1:300", "2:120", "1:300", "2:120"},
            {"晒后恢复", "1:180", "2:600"},
            {"敏感肌肤护理", "2:300", "3:300"},
            {"控油模式", "1:600", "2:300"},
    };
    private static final SecureRandom RANDOM = new SecureRandom();

    private interface Answer {
        Object get() throws Exception;
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static void answer(final FogCallBack callback, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    JSONObject meta = new JSONObject().put("code", 0).put("message", "success");
                    result = new JSONObject().put("meta", meta).put("data", answer.get()).toString();
                } catch (Failure f) {
                    callback.onFailure(f.code, f.getMessage());
                    return;
                } catch (Exception e) {
                    callback.onFailure(999, String.valueOf(e.getMessage()));
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }

    public void getVerifyCode(final String name, String appId, FogCallBack callback) {
        answer(callback, new Answer() {
            public Object get() throws Exception {
                if (name == null || name.trim().isEmpty()) {
                    throw new Failure(10250, "用户不存在");
                }
                String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
                CloudStore.verifyCodes.put(name, code);
                Log.i("Fog", "verify code for " + name + ": " + code);
                return new JSONObject();
            }
        });
    }

    /** Right code: a token and client id for that name, the account made when new. */
    public void checkVerifyCode(final String name, final String code, String appId, FogCallBack callback) {
        answer(callback, new Answer() {
            public Object get() throws Exception {
                if (code == null || !code.equals(CloudStore.verifyCodes.get(name))) {
                    throw new Failure(10301, "验证码不对或已失效");
                }
                CloudStore.verifyCodes.remove(name);
                Account a = CloudStore.accounts.get(name);
                if (a == null) {
                    a = new Account();
                    a.name = name;
                    a.clientid = CloudStore.newId();
                    CloudStore.accounts.put(name, a);
                }
                return session(a);
            }
        });
    }

    public void resetPassword(final String password, FogCallBack callback, final String token) {
        answer(callback, new Answer() {
            public Object get() throws Exception {
                account(token).password = password;
                return new JSONObject();
            }
        });
    }

    public void login(final String name, final String password, String appId, FogCallBack callback) {
        answer(callback, new Answer() {
            public Object get() throws Exception {
                Account a = name == null ? null : CloudStore.accounts.get(name);
                if (a == null) {
                    throw new Failure(10250, "用户不存在");
                }
                if (a.password == null || !a.password.equals(password)) {
                    throw new Failure(10251, "用户密码错误");
                }
                return session(a);
            }
        });
    }

    public void getUsrerInfo(final String token, FogCallBack callback) {
        answer(callback, new Answer() {
            public Object get() throws Exception {
                return info(account(token));
            }
        });
    }

    public void setUserInfo(final UserInfoParam param, FogCallBack callback, final String token) {
        final UserInfoParam p = new UserInfoParam();
        p.nickname = param.nickname;
        p.gender = param.gender;
        p.note = param.note;
        p.avatar = param.avatar;
        answer(callback, new Answer() {
            public Object get() throws Exception {
                Account a = account(token);
                a.nickname = p.nickname != null ? p.nickname : a.nickname;
                a.gender = p.gender != null ? p.gender : a.gender;
                a.note = p.note != null ? p.note : a.note;
                a.avatar = p.avatar != null ? p.avatar : a.avatar;
                return info(a);
            }
        });
    }

    public void getTodayWater(String userId, FogCallBack callback, String token) {
        water(userId, 1, callback);
    }

    public void getWeekWater(String userId, FogCallBack callback, String token) {
        water(userId, 7, callback);
    }

    public void getMonthWater(String userId, FogCallBack callback, String token) {
        water(userId, 30, callback);
    }

    /** data.results: the six named modes for the steamer models, none for other models. */
    public void getProductTemplate(final String model, FogCallBack callback, String token) {
        answer(callback, new Answer() {
            public Object get() throws Exception {
                JSONArray results = new JSONArray();
                if ("JINDAO_HEALTH_FACIALSTEAMER_KD2333".equals(model) || "JINDAO_HEALTH_FACIALSTEAMER_KD23333".equals(model)) {
                    for (int m = 0; m < MODES.length; m++) {
                        JSONArray steps = new JSONArray();
                        for (int s = 1; s < MODES[m].length; s++) {
                            String[] step = MODES[m][s].split(":");
                            steps.put(new JSONObject().put("Action", new JSONObject().put("Type", step[0])
                                    .put("WorkTime", step[1])).put("ID", "" + s));
                        }
                        JSONObject extra = new JSONObject().put("StepNum", "" + steps.length()).put("Type", "1")
                                .put("Steps", steps);
                        JSONObject json = new JSONObject().put("WorkMode", new JSONObject().put("value", "" + (m + 1)))
                                .put("WF", new JSONObject().put("extra", extra).put("value", "1"));
                        results.put(new JSONObject().put("template_name", MODES[m][0])
                                .put("template_json", json.toString()));
                    }
                }
                return new JSONObject().put("results", results);
            }
        });
    }

    /**
     * Per part (1 eye, 2 hand, 3 face) with readings in the last `days` days (today included): the
     * average, the change in percent against the `days` days before, and for week and month one
     * list entry per day with readings.
     */
    private static void water(final String userId, final int days, FogCallBack callback) {
        answer(callback, new Answer() {
            public Object get() throws Exception {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                c.add(Calendar.DATE, 1 - days);
                long start = c.getTimeInMillis();
                c.add(Calendar.DATE, -days);
                long before = c.getTimeInMillis();
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                JSONArray data = new JSONArray();
                for (String part : new String[]{"1", "2", "3"}) {
                    double sum = 0, prevSum = 0;
                    int n = 0, prevN = 0;
                    Map<String, double[]> perDay = new TreeMap<>();
                    for (Reading r : CloudStore.readings) {
                        if (!r.userId.equals(userId) || !r.part.equals(part) || r.time < before) {
                            continue;
                        }
                        double v;
                        try {
                            v = Double.parseDouble(r.value);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        if (r.time < start) {
                            prevSum += v;
                            prevN++;
                            continue;
                        }
                        sum += v;
                        n++;
                        String date = day.format(new Date(r.time));
                        double[] d = perDay.get(date);
                        if (d == null) {
                            perDay.put(date, d = new double[]{0, 0, day.parse(date).getTime()});
                        }
                        d[0] += v;
                        d[1]++;
                    }
                    if (n == 0) {
                        continue;
                    }
                    double avg = sum / n, prev = prevN == 0 ? 0 : prevSum / prevN;
                    JSONObject o = new JSONObject().put("part", part).put("water", oneDecimal(avg))
                            .put("relative", prev == 0 ? "0" : oneDecimal((avg - prev) / prev * 100));
                    if (days > 1) {
                        JSONArray list = new JSONArray();
                        for (Map.Entry<String, double[]> e : perDay.entrySet()) {
                            JSONObject id = new JSONObject().put("msg_time", (long) e.getValue()[2]).put("msg_time_date", e.getKey());
                            list.put(new JSONObject().put("water", Double.parseDouble(oneDecimal(e.getValue()[0] / e.getValue()[1])))
                                    .put("_id", id));
                        }
                        o.put("list", list);
                    }
                    data.put(o);
                }
                return data;
            }
        });
    }

    private static String oneDecimal(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    private static Account account(String token) throws Failure {
        Account a = token == null ? null : CloudStore.tokens.get(token);
        if (a == null) {
            throw new Failure(10250, "用户不存在");
        }
        return a;
    }

    private static JSONObject session(Account a) throws Exception {
        String token = CloudStore.newId();
        CloudStore.tokens.put(token, a);
        return new JSONObject().put("token", token).put("clientid", a.clientid);
    }

    private static JSONObject info(Account a) throws Exception {
        return new JSONObject().put("nickname", a.nickname).put("avatar", a.avatar).put("note", a.note)
                .put("gender", a.gender).put("phone", a.name.matches("1[0-9]{10}") ? a.name : null);
    }
}
