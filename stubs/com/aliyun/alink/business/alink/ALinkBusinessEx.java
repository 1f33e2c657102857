// Stand-in for the Alink SDK's cloud API client (com.aliyun.alink.business.alink.ALinkBusinessEx):
// a plain in-memory Alink cloud (state in CloudStore). request(...) copies the request's method and
// params at call time, along with the user id of the registered login adaptor
// (AlinkLoginBusiness.getInstance().getUserID()), and answers later on the main looper:
// onSuccess with TransitoryResponse.data as a JSON String (null for an empty device list), or
// onFailed with an AError (sub-code 3208 for an unknown QR key, 2001 for everything else: no user,
// unknown method, a device that is unknown or not bound to the user, bad params).
// The device side and the reset for tests are in CloudStore (reportStatus, reset).
package com.aliyun.alink.business.alink;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.alink.CloudStore.Device;
import com.aliyun.alink.sdk.net.anet.api.AError;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryRequest;
import com.aliyun.alink.sdk.net.anet.api.transitorynet.TransitoryResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ALinkBusinessEx {
    public interface IListener {
        void onSuccess(TransitoryRequest request, TransitoryResponse response);

        void onFailed(TransitoryRequest request, AError error);
    }

    public void request(TransitoryRequest request, final IListener listener) {
        final TransitoryRequest sent = new TransitoryRequest();
        sent.setMethod(request.getMethod());
        for (Map.Entry<String, Object> e : request.getParams().entrySet()) {
            sent.putParam(e.getKey(), e.getValue());
        }
        final String user = AlinkLoginBusiness.getInstance().getUserID();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TransitoryResponse response = new TransitoryResponse();
                try {
                    response.data = answer(sent.getMethod(), sent.getParams(), user);
                } catch (AError error) {
                    listener.onFailed(sent, error);
                    return;
                } catch (JSONException e) {
                    listener.onFailed(sent, new AError(2001, "bad params: " + e.getMessage()));
                    return;
                }
                listener.onSuccess(sent, response);
            }
        });
    }

    private static Object answer(String method, Map<String, Object> p, String user) throws AError, JSONException {
        if (user == null || user.isEmpty()) {
            throw new AError(2001, "not logged in");
        }
        Device d;
        switch (String.valueOf(method)) {
            case "mtop.openalink.app.core.devices.getbyuser":
                JSONArray list = new JSONArray();
                for (Device x : CloudStore.devices.values()) {
                    if (x.users.containsKey(user)) {
                        list.put(new JSONObject().put("uuid", x.uuid).put("model", x.model).put("mac", x.mac)
                                .put("nickName", x.nickName));
                    }
                }
                return list.length() == 0 ? null : list.toString();
            case "mtop.openalink.app.core.device.register.byuser":
                String model = param(p, "model"), mac = param(p, "mac");
                d = null;
                for (Device x : CloudStore.devices.values()) {
                    if (x.mac.equalsIgnoreCase(mac)) {
                        d = x;
                    }
                }
                if (d == null) {
                    d = new Device();
                    d.uuid = CloudStore.newId();
                    d.model = model;
                    d.mac = mac;
                    CloudStore.devices.put(d.uuid, d);
                }
                return new JSONObject().put("uuid", d.uuid).put("deviceInfo", new JSONObject().put("mac", d.mac)).toString();
            case "mtop.openalink.app.core.user.binddevice":
                d = device(p, null);
                if (!d.users.containsKey(user)) {
                    d.users.put(user, new String[]{"0", now()});
                }
                return binding(d, user);
            case "mtop.openalink.app.core.user.unbinddevice":
                d = device(p, user);
                d.users.remove(user);
                return new JSONObject().put("uuid", d.uuid).toString();
            case "mtop.openalink.app.core.device.get.status":
                return device(p, user).status.toString();
            case "mtop.openalink.app.core.device.set.status":
                d = device(p, user);
                JSONObject online = d.status.optJSONObject("onlineState");
                if (online != null && "off".equals(online.optString("value"))) {
                    throw new AError(2001, "device offline");
                }
                CloudStore.merge(d.status, new JSONObject(param(p, "setParams")));
                return d.status.toString();
            case "mtop.openalink.app.core.device.getdetail":
                d = device(p, user);
                JSONArray rel = new JSONArray();
                for (Map.Entry<String, String[]> e : d.users.entrySet()) {
                    rel.put(new JSONObject().put("uid", e.getKey()).put("managerFlag", e.getValue()[0]));
                }
                return new JSONObject(binding(d, user)).put("model", d.model).put("mac", d.mac)
                        .put("nickName", d.nickName).put("relAccounts", rel).toString();
            case "mtop.openalink.app.core.device.update.info":
                d = device(p, user);
                d.nickName = param(p, "nickName");
                return new JSONObject().put("uuid", d.uuid).put("nickName", d.nickName).toString();
            case "mtop.openalink.app.core.user.saveqr":
                d = device(p, user);
                if (!"0".equals(d.users.get(user)[0])) {
                    throw new AError(2001, "only the manager shares a device");
                }
                String key = CloudStore.newId().toLowerCase();
                CloudStore.qrKeys.put(key, d.uuid);
                return new JSONObject().put("qrKey", key).toString();
            case "mtop.openalink.app.core.user.scanqr":
                d = CloudStore.devices.get(CloudStore.qrKeys.get(String.valueOf(p.get("qrKey"))));
                if (d == null) {
                    throw new AError(3208, "unknown QR key");
                }
                if (!d.users.containsKey(user)) {
                    d.users.put(user, new String[]{"1", now()});
                }
                return binding(d, user);
            case "mtop.openalink.uc.privatedata.save":
                String dataKey = param(p, "dataKey"), dataString = param(p, "dataString");
                CloudStore.privateData.put(user + "\n" + dataKey, dataString);
                return new JSONObject().put("dataKey", dataKey).put("dataString", dataString).toString();
            case "mtop.openalink.uc.privatedata.get":
                return new JSONObject().put("dataString", CloudStore.privateData.get(user + "\n" + param(p, "dataKey"))).toString();
            case "mtop.openalink.app.device.data.post":
                d = device(p, user);
                JSONArray entries = new JSONArray(param(p, "deviceData"));
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject e = entries.getJSONObject(i);
                    String uid = value(e, "UserID");
                    CloudStore.readings.add(new CloudStore.Reading(uid.isEmpty() ? user : uid, value(e, "Part"),
                            value(e, "WaterValue"), System.currentTimeMillis()));
                    d.status.put("Part", e.getJSONObject("Part")).put("WaterValue", e.getJSONObject("WaterValue"));
                }
                return d.status.toString();
            default:
                throw new AError(2001, "unknown method " + method);
        }
    }

    /** The device named by the "uuid" param; with a user, it must be bound to that user. */
    private static Device device(Map<String, Object> p, String user) throws AError {
        Device d = CloudStore.devices.get(String.valueOf(p.get("uuid")));
        if (d == null || (user != null && !d.users.containsKey(user))) {
            throw new AError(2001, "unknown device " + p.get("uuid"));
        }
        return d;
    }

    private static String param(Map<String, Object> p, String key) throws AError {
        Object v = p.get(key);
        if (v == null || v.toString().trim().isEmpty()) {
            throw new AError(2001, "missing " + key);
        }
        return v.toString();
    }

    private static String value(JSONObject entry, String key) {
        JSONObject o = entry.optJSONObject(key);
        return o == null ? "" : o.optString("value");
    }

    private static String binding(Device d, String user) throws JSONException {
        String[] b = d.users.get(user);
        return new JSONObject().put("uuid", d.uuid).put("managerFlag", b[0]).put("bindTime", b[1]).toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
    }
}
