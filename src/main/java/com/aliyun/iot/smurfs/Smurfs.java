/*
 * Acts as the static entry point that hands out operate scenes and pair scenes. One private
 * instance is built when the class loads and keeps a list of operate scenes. createOperateScene
 * returns an existing scene for the same module name and MAC instead of building a second one.
 * preload only forwards the context to SmurfsCentralManager. Both factory methods print any
 * exception and return null in its place.
 */
package com.aliyun.iot.smurfs;

import android.content.Context;

import com.aliyun.iot.smurfs.base.OperateScene;
import com.aliyun.iot.smurfs.base.PairScene;
import com.aliyun.iot.smurfs.base.SmurfsCentralManager;
import com.aliyun.iot.smurfs.listener.PairSceneListener;

import java.util.ArrayList;
import java.util.List;

public class Smurfs {
    /**
     * Scenes are added here and never removed, so a scene made for a module name and MAC pair is
     * reused for the life of the process.
     */
    private List<OperateScene> operateScenes;
    private static Smurfs instance;
    public static final String SmurfsTAG = "SmurfsTAG";

    private Smurfs() {
        operateScenes = new ArrayList<OperateScene>();
    }

    /**
     * Smurfs的预加载
     *
     * @param context
     */
    public static void preload(Context context) {
        SmurfsCentralManager.getInstance().preload(context);
    }

    /**
     * 创建operateScene
     *
     * @param mouduleName
     * @param mac
     * @param scriptContent
     * @return
     */
    public static OperateScene createOperateScene(String mouduleName, String mac, String scriptContent) {
        OperateScene operateScene = null;
        try {
            // Goes through the shared instance, so repeated calls with the same module name and
            // MAC return the same object.
            operateScene = instance.getOrCreateScene(mouduleName, mac, scriptContent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return operateScene;
    }

    /**
     * 创建配网场景
     *
     * @param context
     * @return
     */
    public static PairScene creatPairScene(Context context, PairSceneListener listener) {
        PairScene pairScene = null;
        try {
            pairScene = new PairScene(context, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pairScene;
    }

    private OperateScene getOrCreateScene(String mouduleName, String mac, String scriptContent) {
        OperateScene operateScene = null;
        // The loop does not stop at a match, so the last matching entry wins; an existing scene
        // keeps its script even if scriptContent differs.
        for (OperateScene scene : operateScenes) {
            if (mouduleName.equals(scene.getMoudleName()) && mac.equals(scene.getMac())) {
                operateScene = scene;
            }
        }
        if (operateScene == null) {
            try {
                operateScene = new OperateScene(mouduleName, mac, scriptContent);
                operateScenes.add(operateScene);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return operateScene;
    }

    static {
        // Runs once when the class loads, so instance is set before any static factory call.
        instance = new Smurfs();
    }
}
