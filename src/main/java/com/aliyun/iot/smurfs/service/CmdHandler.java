/*
 * Holds the OperateScene passed to its constructor and offers three entry points, process, execute
 * and cached, each taking a single CmdModel command.
 */
package com.aliyun.iot.smurfs.service;

import com.aliyun.iot.smurfs.base.OperateScene;
import com.aliyun.iot.smurfs.model.CmdModel;

public class CmdHandler {
    private OperateScene operateScene;
    public CmdHandler(OperateScene operateScene){
        this.operateScene = operateScene;
    }


    /**
     * 执行cmd
     * @param cmdModel
     */
    public void process(CmdModel cmdModel){

    }


    /**
     * 执行cmd
     * @param cmdModel
     */
    public void execute(CmdModel cmdModel){

    }


    /**
     * 缓存cmd
     * @param cmdModel
     */
    public void cached(CmdModel cmdModel){

    }

}
