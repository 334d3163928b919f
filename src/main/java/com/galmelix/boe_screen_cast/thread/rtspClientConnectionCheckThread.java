/*
 * Checks the native RTSP client's connection state every 2 seconds on its own thread. On the first
 * check that finds it disconnected, it sends the local broadcast "rtspClientDisconnetion" once and
 * stops. exit() ends the loop after the current sleep.
 */
package com.galmelix.boe_screen_cast.thread;

import android.content.Context;

import com.galmelix.boe_screen_cast.utils.CommonUtils;
import com.quatatec.screensync.StreamerLibrary;

public class rtspClientConnectionCheckThread extends Thread {

    private final static String TAG = "RTSPCONNECTCHECK";

    private volatile boolean exitFlag;
    private Context context;

    public rtspClientConnectionCheckThread(Context context){
        this.context = context;
        this.exitFlag = false;
    }

    public void exit(){
        this.exitFlag = true;
    }

    @Override
    public void run() {

        while (!exitFlag){
            try {
                //心跳检测，每2s一次
                if(StreamerLibrary.rtspClientIsConnecting()){
                    // An interrupt during this sleep is only printed, and the loop runs another
                    // check.
                    sleep(2000);
                }else {
                    //RTSP已断开，发送本地广播
                    CommonUtils.sendLocalBroadcast(context,"rtspClientDisconnetion",null);
                    // Setting the flag here ensures the disconnection broadcast is sent only once.
                    exitFlag = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
