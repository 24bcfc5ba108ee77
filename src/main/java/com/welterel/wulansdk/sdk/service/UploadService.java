/*
 * Background service that drains queued log rows to the server in batches. Starting or binding it
 * reschedules a timer that fires at once and then every UPLOAD_TIME ms. Each tick sends a message
 * to the handler, which passes uploadInfo to Utils.post when the network is up and no batch is in
 * flight. uploadInfo reads up to MAX_COUNT UploadInfo rows, maps them to JSON and posts them
 * through WLHttpUtil, and deletes the rows only after a successful post. The volatile isUploading
 * flag is set before the post and cleared on every exit path and callback, which keeps batches
 * from overlapping.
 */
package com.welterel.wulansdk.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.welterel.orm.db.assit.QueryBuilder;
import com.welterel.wulansdk.sdk.db.LiteOrmDBUtil;
import com.welterel.wulansdk.sdk.entity.UploadInfo;
import com.welterel.wulansdk.sdk.interfaces.HttpListener;
import com.welterel.wulansdk.sdk.interfaces.WLHttpUtil;
import com.welterel.wulansdk.sdk.utils.MyLogcat;
import com.welterel.wulansdk.sdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//上传日志服务
public class UploadService extends Service {
    /**
     * 日志上传到服务器时限
     */
    private static final long UPLOAD_TIME = 10 * 1000; // 每10秒上传一次
    /**
     * Caps the batch size, so a backlog of 35 rows needs at least four successful rounds
     * (10+10+10+5).
     */
    private static final int MAX_COUNT = 10; //每次最多只上传10条

    private Timer serviceTimer;
    private TimerTask task;


    /**
     * 正在上传过程中标识
     */
    private volatile boolean isUploading = false;

    /**
     * UploadService的通信接口
     */
    private IBinder binder = new MyBinder(); // 绑定时返回的 Binder 对象

    @Override
    public IBinder onBind(Intent intent) {
        MyLogcat.log("uploadService onBind");
        // Binding restarts the schedule, so every bind triggers an immediate upload round.
        resetTimer();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MyLogcat.log("uploadService onStartCommand");
        resetTimer();
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restarts the timer through onStartCommand.
        return Service.START_STICKY;
    }
    //重新定时上传
    public void resetTimer(){
        // Cancels any previous task and timer first, so repeated start or bind calls never leave
        // two timers ticking.
        if(task != null){
            task.cancel();
            task = null;
        }

        if(serviceTimer != null){
            serviceTimer.cancel();
            serviceTimer = null;
        }
        task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, and this message moves the work
                // onto the handler's thread.
                handler.sendEmptyMessage(1);
            }
        };
        serviceTimer = new Timer();
        // A delay of 0 fires the first round immediately, and later rounds follow every
        // UPLOAD_TIME ms.
        serviceTimer.schedule(task, 0, UPLOAD_TIME);
    }
    
    private boolean hasData(){
        // The database may not be open yet the first time the service runs, so it is created here
        // when needed.
        if (LiteOrmDBUtil.getLiteOrm() == null) {
            LiteOrmDBUtil.createCascadeDB(this);
        }

        boolean has = true;

        //查询数据库上传属性数量
        if (LiteOrmDBUtil.getLiteOrm().queryCount(UploadInfo.class) <= 0){
            MyLogcat.log("no data need upload");
            has = false;
        }
        
        return has;
    }
    /**
     * Built without a Looper argument, so it handles messages on the thread that constructed the
     * service.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //判断网络是否可用
            if (!Utils.isNetworkAvailable(UploadService.this)) {
                // Ticks that arrive while offline are dropped rather than queued, and the next
                // tick checks again.
                return;
            }

            MyLogcat.log("isUploading :" + isUploading);
            // This is only a quick check, because two ticks can both pass it before either one
            // sets the flag, and uploadInfo checks again under its lock.
            if (!isUploading) {
                Utils.post(new Runnable() {
                    @Override
                    public void run() {
                        uploadInfo();
                    }
                });
            }
        }
    };


    private Gson gson;
    private String json;

    /**
     * The lock and the flag check let only one round build a batch at a time. The flag stays true
     * until the HTTP callback, so rounds keep skipping while a post is in flight.
     */
    private synchronized void uploadInfo() {
        // A round queued while the last one's post is still under way leaves its rows to it.
        if (isUploading) {
            return;
        }
        try {
            
            isUploading = true;

            MyLogcat.log("uploadInfo synchronized");
            
            // The flag has to be cleared on every early return, or no later tick would ever
            // upload.
            if (!hasData()){
                isUploading = false;
                return;
            }

            // Reads at most MAX_COUNT rows from the start of the table, and this same list is what
            // gets deleted on success.
            final List<UploadInfo> devices = LiteOrmDBUtil.getLiteOrm().query(new QueryBuilder<UploadInfo>(UploadInfo.class).limit(0, MAX_COUNT));


            if (gson == null) {
                gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            }

            ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

            for (UploadInfo d : devices) {
                Map<String, Object> map = new HashMap<String, Object>();

                map.put("logType", d.getLogType());
                map.put("appKey", d.getAppKey());
                map.put("deviceId", d.getDeviceId());
                map.put("accountKey", d.getAccountKey());

                map.put("appVersion", d.getAppVersion());

                map.put("ip", d.getIp());
                map.put("platform", d.getPlatform());
                map.put("vendor", d.getVendor());
                map.put("os", d.getOs());


                map.put("carrier", d.getCarrier());
                map.put("network", d.getNetwork());

                map.put("event", d.getEvent());
                map.put("eventDesc", d.getEventDesc());
                map.put("imei", d.getImei());
                map.put("serviceKey", d.getServiceKey());
                map.put("mapping", d.getMapping());
                map.put("mappingDesc", d.getMappingDesc());

                map.put("longitude", d.getLongitude());
                map.put("latitude", d.getLatitude());
                map.put("altitude", d.getAltitude());
                map.put("city", d.getCity());
                // Concatenating "" makes orgID go out as a string.
                map.put("orgID", d.getOrgID() + "");
                map.put("province", d.getProvince());

                map.put("country", d.getCountry());
                map.put("recordTime", d.getRecordTime());
                // sendTime is stamped when the batch is built, while recordTime keeps the value
                // stored with the row.
                map.put("sendTime", System.currentTimeMillis());

                list.add(map);
            }

            json = gson.toJson(list);

            if (json.length() == 0){
                isUploading = false;
                return;
            }


            WLHttpUtil.postJson(json, new HttpListener() {
                @Override
                public void onSuccess(String result) {

                    // Deletes exactly the rows that were sent, so rows inserted in the meantime
                    // stay for the next round.
                    LiteOrmDBUtil.getLiteOrm().delete(devices);

                    isUploading = false;
                }

                @Override
                public void onFail(Exception e) {
                    // On failure the rows stay in the table and are sent again on a later tick.
                    isUploading = false;
                }
            });

        }catch (Exception e){
            // An exception while reading or building the batch clears the flag, so later ticks can
            // try again.
            isUploading = false;
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // Stops further ticks, since the timer thread would otherwise keep sending messages after
        // the service is gone.
        if(serviceTimer != null){
            serviceTimer.cancel();
        }
        isUploading = false;
        MyLogcat.log("uploadService destroy, isUploading:" + isUploading);
        super.onDestroy();
    }

    public class MyBinder extends Binder {
        /**
         * Bound clients in the same process get the service instance directly, for example to call
         * resetTimer.
         */
        public UploadService getService() {
            return UploadService.this;
        }
    }

}
