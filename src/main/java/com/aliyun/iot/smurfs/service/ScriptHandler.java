/*
 * Runs a device script in the Rhino JavaScript engine and relays between it, the OperateScene and
 * a delegate bridge. setup enters a Rhino context and either evaluates the given text at once or,
 * when it starts with http, fetches it first. The script must evaluate to a function, which is
 * called with a BLEScriptable and a BLEDelegateScriptable. The flags loaded and failed record the
 * outcome, and execute retries every second until one is set before invoking the delegate's init.
 * Native events reach the script side through the bridge when one is set.
 */
package com.aliyun.iot.smurfs.service;

import android.util.Log;

import com.aliyun.iot.smurfs.base.OperateScene;
import com.aliyun.iot.smurfs.listener.SmurfsOperateSceneDelegate;
import com.aliyun.iot.smurfs.model.CmdModel;
import com.aliyun.iot.smurfs.service.scriptable.BLEDelegateScriptable;
import com.aliyun.iot.smurfs.service.scriptable.BLEScriptable;

import java.util.Timer;
import java.util.TimerTask;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * 脚本解释器，采用rhino解析js
 */
public class ScriptHandler {
    private BLEScriptable scriptable;
    private BLEDelegateScriptable delegateScriptable;
    private Context jsContext;
    private Scriptable scope;
    private OperateScene operateScene;
    /**
     * Set only after the script function returns. failed is set when fetching or evaluation
     * throws, and execute keeps waiting while both are false.
     */
    private boolean loaded;
    private boolean failed;
    public SmurfsOperateSceneDelegate bridge;

    public SmurfsOperateSceneDelegate getBridge() {
        return bridge;
    }

    public void setBridge(SmurfsOperateSceneDelegate bridge) {
        this.bridge = bridge;
    }

    public ScriptHandler(OperateScene operateScene, String script){
        // For a local script, evaluation finishes before the constructor returns. For a URL, it
        // completes later on the looper of the thread that called setup.
        setup(script); //载入js代码
        this.operateScene = operateScene;


    }

    public void setup(String scriptText){
        initContext(); //初始化android rhino js引擎
        // Any text starting with http after trimming, https included, is treated as a URL.
        if (scriptText.trim().startsWith("http")){
            //远程脚本代码地址
            loadScript(scriptText, new ScriptLoader.ScriptLoadCallback() {
                @Override
                public void done(Exception e, String script) {
                    if(e==null){
                        Log.d("smurfsLog", script);
                        evaluateScript(script);
                    } else {
                        Log.e("smurfsLog", "script not loaded: " + scriptText, e);
                        failed = true;
                        // Releases the Rhino context entered by initContext, because
                        // evaluateScript, which would otherwise exit it, never runs.
                        Context.exit();
                    }
                }
            });
        }else{
            //本地脚本代码字符串
            evaluateScript(scriptText);
        }


    }

    public void execute() {
        if (isLoaded()) {
            if (scriptable != null) {
                Object value = null;

                // An init defined by the script takes precedence; otherwise the delegate's
                // built-in default handler runs for init.
                if (ScriptableObject.hasProperty(delegateScriptable,"init")){
                    value = ScriptableObject.callMethod(delegateScriptable, "init",new Object[]{});
                    Log.d("test",value.toString());
                }else{
                    delegateScriptable.runDefaultDelegate("init");
                }

            }
        } else if (!failed) {

            // Not loaded and not failed means a remote script is still downloading. This retries
            // once after 1000 ms, repeating until the script is loaded or has failed. The retry
            // runs on the timer's thread, and cancel ends that thread after its single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ScriptHandler.this.execute();
                    timer.cancel();
                }
            }, 1000);
        }
    }

    public void cmdProcess(CmdModel cmd) {
        this.operateScene.cmdProcess(cmd);
    }


    /**
     * 执行js脚本
     *
     * @param script
     */
    private void evaluateScript(String script) {
        try {
            // Each evaluation builds a fresh scope and registers both host classes there before
            // creating their instances.
            scope = jsContext.initStandardObjects();
            ScriptableObject.defineClass(scope, BLEScriptable.class);
            ScriptableObject.defineClass(scope, BLEDelegateScriptable.class);
            scriptable = (BLEScriptable) jsContext.newObject(scope, "BLEScriptable");
            delegateScriptable = (BLEDelegateScriptable) jsContext.newObject(scope, "BLEDelegateScriptable");
            // Lets script calls on BLEScriptable reach this handler, for example cmdProcess.
            scriptable.setScriptHandler(this);
            // The script text must evaluate to a function; anything else fails the cast and marks
            // the handler failed.
            Function execute = (Function) jsContext.evaluateString(scope, script, "bizjsConstructor", 1, null);
            // Calls the function with the global scope as this and the two host objects as its
            // arguments.
            execute.call(jsContext, scope, scope,
                    new Object[]{scriptable, delegateScriptable});
            loaded = true;
            Log.d("smurfsLog", "done");
        } catch (Exception e) {
            Log.d("smurfsLog", e.toString());
            failed = true;
        } finally {
            // Exits the context in every case, pairing with the enter in initContext.
            Context.exit();
        }
    }


    /**
     * 初始化android rhino js引擎
     */
    private void initContext() {
        jsContext = Context.enter();
        // Level -1 selects Rhino's interpreted mode, which needs no bytecode generation. The JS
        // language version is set to 1.6.
        jsContext.setOptimizationLevel(-1);
        jsContext.setLanguageVersion(Context.VERSION_1_6);
    }


    /*
     * 加载远程js脚本文件
     *
     * @param callback
     */
    private void loadScript(String url, ScriptLoader.ScriptLoadCallback callback) {
        new ScriptLoader().loadBizScript(url, callback);
    }

    private boolean isLoaded() {
        return loaded;
    }

    public boolean hasMethod(String methodName) {
        // Reports whether a property of this name exists on the delegate object, including one the
        // script defined.
        return ScriptableObject.hasProperty(delegateScriptable, methodName);
    }

    public void executeMethod(String methodName) {
        try {
            // Exceptions from the script are logged and swallowed, so they never reach the caller.
            ScriptableObject.callMethod(delegateScriptable, methodName,new Object[]{});
        } catch (Exception e) {
            Log.d("smurfsLog", e.toString());
        }
    }


    //通知js中初始化完成
    public void notifyJsOnReady(){
        // Each notify method does nothing until setBridge has supplied a delegate.
        if (bridge != null) {
            bridge.onReady();
        }
    }

    //通知js中收到蓝牙数据
    public void notifyJsOnReceived(String uuid, byte[] data) {
        if(bridge != null){
            bridge.onReceived(uuid, data);
        }
    }

    //通知js中收到消息
    public void notifyJsOnMessage(String eventType, String data, String uuid) {
        // Takes data before uuid, but passes them to the bridge in its event, uuid, data order.
        if (bridge != null) {
            bridge.onMessage(eventType, uuid, data);
        }
    }

    //通知js输出日志
    public void notifyJsOnLog(String message) {
        if (bridge != null) {
            bridge.onLog(message);
        }
    }
}
