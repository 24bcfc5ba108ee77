/*
 * Collects app analytics behind one static entry point. init wires up storage, location, device
 * info, crash capture, a fixed thread pool and a bound upload service, then hooks activity
 * lifecycle callbacks. Every public event method funnels through onEventMapping into onBase, which
 * builds an UploadInfo on a pool thread and inserts it into the local database. Durations for app
 * use, page stay and request reply are kept as millisecond strings in preferences, keyed by name,
 * written on start and read then cleared on stop. Public methods do nothing until init has
 * finished and set isInit.
 */
package com.welterel.wulansdk.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.welterel.wulansdk.sdk.constant.Constant;
import com.welterel.wulansdk.sdk.db.LiteOrmDBUtil;
import com.welterel.wulansdk.sdk.entity.AutomationCommitInfo;
import com.welterel.wulansdk.sdk.entity.AutomationConnectInfo;
import com.welterel.wulansdk.sdk.entity.JsonResult;
import com.welterel.wulansdk.sdk.entity.UploadInfo;
import com.welterel.wulansdk.sdk.exception.CrashHandler;
import com.welterel.wulansdk.sdk.interfaces.DataURL;
import com.welterel.wulansdk.sdk.interfaces.DoSerifyListener;
import com.welterel.wulansdk.sdk.interfaces.HttpListener;
import com.welterel.wulansdk.sdk.interfaces.WLHttpUtil;
import com.welterel.wulansdk.sdk.service.UploadService;
import com.welterel.wulansdk.sdk.utils.AutomationUtil;
import com.welterel.wulansdk.sdk.utils.GsonUtil;
import com.welterel.wulansdk.sdk.utils.JSONHelper;
import com.welterel.wulansdk.sdk.utils.MainExpectionCaught;
import com.welterel.wulansdk.sdk.utils.MyLocation;
import com.welterel.wulansdk.sdk.utils.MyLogcat;
import com.welterel.wulansdk.sdk.utils.PreferenceUtil;
import com.welterel.wulansdk.sdk.utils.ResultEnum;
import com.welterel.wulansdk.sdk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据采集SDK入口, 通过 {@link #init(WLConfig)} 初始化
 */
public class WLData {

    /**
     * Taken from the config in init. context is its application context and backs every preference
     * read, permission check and service binding.
     */
    private static Application app;

    private static Context context;
    /**
     * Preference keys for the session start time and the latest heartbeat time, both stored as
     * millisecond strings.
     */
    private static final String APP_START_TIME = "appStartTime";
    private static final String APP_END_TIME = "appEndTime";
    private static final String NEED_CLOSE_PAGE = "need_close_page";

    //请求分隔符
    private static final String SPLIT = "%_";

    //activity管理
    private static String currentPage;
    /**
     * Simple class names of the previously and currently started activity, updated only in
     * onActivityStarted and used to build page-intent events.
     */
    private static  String sourcePage;

    //采集线程
    private static ExecutorService executorService;
    /**
     * Size of the fixed pool; with more than one worker, database inserts may land in a different
     * order than the events were submitted.
     */
    private static final int THREAD_SIZE = 10;

    private static volatile WLData mIntance;

    private static WLConfig config;

    /**
     * Set once setDoSerifyListener finds the stored verification flag; no shown code resets it to
     * false.
     */
    private static boolean isSecurityVerification = false;

    private static SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

    private static Object INSTANCE_LOCK = new Object();

    /**
     * Message code for a heartbeat tick; TIMER_PERIOD is the tick interval, so a stored end time
     * is at most about one second stale.
     */
    private static final int TIMER = 1;
    private static final long TIMER_PERIOD = 1000;  // millisecond
    /**
     * Replaced by setAppTimer on each app start and cancelled and nulled by onAppEnd.
     */
    private static TimerTask task;
    private static Timer timer;


    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread must have one, such as the main thread; timer ticks are posted here so the
     * preference write runs on it.
     */
    private static Handler endTimeHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER:
                    // Overwrites the last-alive time on every tick so a killed process still
                    // leaves an end time for the next start to report.
                    PreferenceUtil.putString(context, APP_END_TIME, System.currentTimeMillis() + "");
                    break;
            }
        }
    };
    /**
     * Becomes true only after every init step has run; if the storage permission check fails it
     * stays false and the SDK stays inert.
     */
    private static boolean isInit = false;

    private WLData() {
    }

    /**
     * 初始化方法, 不提供其他初始化方法
     *
     * @param wlConfig
     */
    public static void init(WLConfig wlConfig) {
        // Stored first because getConfig and the lines that follow read it.
        config = wlConfig;
        app = config.getApp();
        context = app.getApplicationContext();
        //主异常捕获
        MainExpectionCaught.getInstance().init(context);

        //校验权限
        boolean permission = checkPermission();
        // Without the storage permission init stops here: no database, pool or service is created
        // and isInit stays false.
        if (permission) {
            // AppId.appId must be set before init is called; an empty value throws here, before
            // any other setup.
            if (TextUtils.isEmpty(AppId.appId)) {
                MyLogcat.e("===========AppId is Empty!!!!!!!!!!============");
                throw new RuntimeException("sdk appkey is null");
            }

            LiteOrmDBUtil.createCascadeDB(context);  // 初始化数据库

            MyLocation.init(context);  // 初始化定位信息

            Utils.init(context);    // 初始化设备信息

            CrashHandler.getInstance().init(context); // 初始化崩溃捕获

            createThreadPool();  // 初始化线程池

            startUploadService();  // 启动服务

            //应用初始化完成
            isInit = true;
            // Runs after isInit is set because initConnectModel reads getAccountKey, which returns
            // an empty string before init, and the page events fired by the callbacks are dropped
            // while isInit is false.
            activityLifecycleListener(app);
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the result stays true; from API 23
     * on, only external-storage write is checked.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static boolean checkPermission(){
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Android 6.0及以上
            int hasWritePermission = context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                Log.d("main", "WLSDK 未获取内存读写权限, 初始化失败");
                MyLogcat.log("WLSDK 未获取内存读写权限, 初始化失败");
                result = false;
            }
        }
        return result;
    }

    /**
     * Checks the permissions array in order and returns false at the first one not granted, after
     * adding it to mPermissionList; because the list is never cleared, entries from earlier calls
     * stay in it. Below API 23 it returns true.
     */
    public  boolean checkPermissions() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (int i = 0; i < permissions.length; i++) {
                if (context.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                    if (!mPermissionList.isEmpty()) {
                        return false;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Called once from init; onBase returns early while executorService is null.
     */
    private static void createThreadPool() {
        executorService = Executors.newFixedThreadPool(THREAD_SIZE);
    }



    /**
     * Binds only when Utils.isServiceWork reports the service is not running, and BIND_AUTO_CREATE
     * creates it if needed. Each bind replaces the service and conn fields. Called from init and
     * after every event submitted by onBase.
     */
    private static void startUploadService() {
        //启动上传服务
        if (!Utils.isServiceWork(context, UploadService.class.getName())) {
            MyLogcat.log("wulan: " + "服务未运行, 准备开启");
            service = new Intent(context, UploadService.class);

            conn = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    MyLogcat.log("onServiceConnected");
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            context.bindService(service, conn, Context.BIND_AUTO_CREATE);

        } else {
            MyLogcat.log("wulan: "+"服务已经在运行");
        }
    }

    /**
     * A non-null conn marks a binding made here that is still outstanding; onAppEnd unbinds it and
     * clears the field.
     */
    private static Intent service;
    private static ServiceConnection conn;

    public static WLConfig getConfig() {
        return config;
    }

    //***************************************************行为埋点记录*******************************************************//

    /**
     * user interface action
     *
     * @param eventId   event id
     * @param eventDesc event name
     */
    private static void onEvent(String eventId, String eventDesc) {
        onEventMapping(eventId, eventDesc, null);
    }

    /**
     * user interface action with map
     *
     * @param eventId   event id
     * @param eventDesc event name
     * @param map       event desc map
     */
    private static void onEventMapping(String eventId, String eventDesc, Map<String, String> map) {
        // A null or empty map sends null mapping fields; the account key is read at call time, not
        // when the pool task runs.
        if (map == null || map.size() == 0) {
            //no map
            onBase(getAccountKey(),eventId, eventDesc, null, null);
        } else {

            //with map
            StringBuffer mapping = new StringBuffer();
            StringBuffer mappingDesc = new StringBuffer();
            // Keys and values are appended in the same pass, so the i-th key lines up with the
            // i-th value. For example {a=1, b=2} gives "a%_b%_" and "1%_2%_", and trimming the
            // trailing separator yields "a%_b" and "1%_2". Order follows the map's iteration
            // order.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                mapping.append(entry.getKey() + SPLIT);
                mappingDesc.append(entry.getValue() + SPLIT);
            }
            //split
            onBase(getAccountKey(),eventId, eventDesc, mapping.substring(0, mapping.length() - SPLIT.length()), mappingDesc.substring(0, mappingDesc.length() - SPLIT.length()));
        }
    }

    /**
     * 采集的基本方法
     *
     * @param accountKey  accountKey
     * @param eventId     EventId
     * @param eventDesc   EventDesc
     * @param mapping     mapping
     * @param mappingDesc mappingDesc
     */
    private static void onBase(final String accountKey,final String eventId, final String eventDesc, final String mapping, final String mappingDesc) {
        // Guards against calls made before init, or after an init that stopped at the permission
        // check.
        if(context == null || executorService == null){
            MyLogcat.e("WuLanSDK not init");
            return;
        }
        // Events are dropped silently unless security verification has been stored and both an org
        // id and an account key are set, so nothing is recorded before login and a passed
        // verification.
        if (!checkSecurityVerification() || TextUtils.isEmpty(getOrgId()) || TextUtils.isEmpty(getAccountKey())) {
            return;
        }
        // The "start" event is exempt from the account-key requirement; any other event with an
        // empty key throws here on the caller's thread.
        if (TextUtils.isEmpty(accountKey)&&!eventId.equals("start")) {
            MyLogcat.e("accountKey is empty!");
            throw new NullPointerException("wulan SDK idNo is null");
        }
        // Runs on a pool thread: the ids and mapping strings are captured at call time, while
        // device, network and location values are read when the task runs.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                //construct an uploadInfo object
                UploadInfo info = new UploadInfo();


                info.setLogType("Android");
                info.setAppKey(AppId.appId);
                info.setDeviceId(Utils.getDeviceUUID(context));
                info.setAccountKey(accountKey);
                info.setAppVersion("Android-"+Utils.getVersionName(context));
                info.setIp(Utils.getIP(context));
                info.setPlatform("Android");
                info.setVendor(Utils.getModel());
                info.setOs("Android-" + Utils.getOS());
                info.setCarrier(Utils.getOperators(context));
                info.setNetwork(Utils.getNetwork(context));
                info.setRecordTime(System.currentTimeMillis());
                info.setSendTime(System.currentTimeMillis());

                info.setEvent(eventId);
                info.setEventDesc(eventDesc);
                info.setImei(Utils.getIMEI(context));
                // Concatenating with an empty string turns a null org id or service key into the
                // text "null".
                info.setOrgID(getOrgId()+"");
                info.setServiceKey(getServicetKey()+"");

                info.setMapping(mapping);
                info.setMappingDesc(mappingDesc);


                info.setLongitude(MyLocation.getLongitude());
                info.setLatitude(MyLocation.getLatitude());
                info.setAltitude(MyLocation.getAltitude());
                // An empty city or province falls back to the literal "未知".
                info.setCity(TextUtils.isEmpty(MyLocation.getCity()) ? "未知" : MyLocation.getCity());
                info.setProvince(TextUtils.isEmpty(MyLocation.getProvince()) ? "未知" : MyLocation.getProvince());
                info.setCountry("中国");

                MyLogcat.log("eventId:"+eventId+", eventDesc:"+eventDesc+", mapping:"+mapping+", " +
                        "mappingDesc:"+mappingDesc);

                // The record is only written to the local database here; this method sends nothing
                // over the network.
                LiteOrmDBUtil.insert(info);
            }
        });

        //启动上传服务
        startUploadService();
    }

    /**
     * 记录应用启动
     */
    public static void onAppStart() {
        // setAppTimer runs before the new start time is written, so a leftover session is reported
        // with its own old start time. For example, start 1000 and last tick 5000 yield usetime
        // "1000#5000", and only then is APP_START_TIME overwritten.
        if (!isInit) {
            return;
        }
        setAppTimer();
        onEvent("start", "");
        PreferenceUtil.putString(context, APP_START_TIME, System.currentTimeMillis() + "");//现在时间
    }

    /**
     * 记录应用停止
     */
    public static void onAppEnd() {
        // The timer is cancelled before the end time is read so no tick can rewrite it after it is
        // cleared.
        if (!isInit) {
            return;
        }
        //终止计时
        if (task != null) {
            task.cancel();
            task = null;
        }
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // Reading and then clearing marks the session as closed, so the next setAppTimer does not
        // report it a second time.
        String endTime = PreferenceUtil.getString(context, APP_END_TIME);
        PreferenceUtil.putString(context, APP_END_TIME, "");
        sendAppUseTime(endTime);

        // Only a connection still bound is unbound, and only once.
        if (conn != null) {
            context.unbindService(conn);
            conn = null;
        }
    }

    /**
     * Sends eventDesc "start#end", for example "1000#5000", and only when both stored times are
     * non-empty.
     */
    private static void sendAppUseTime(String endTime) {
        if (!isInit) {
            return;
        }
        if (!TextUtils.isEmpty(endTime)) {
            String startTime = PreferenceUtil.getString(context, APP_START_TIME);
            if(TextUtils.isEmpty(startTime)){
                MyLogcat.e("app starttime is null!");
            }else {
                onEvent("usetime", startTime + "#" + endTime);
            }
        }
    }

    /**
     * 记录某页面开启
     * @param pageName
     */
    public static void onPageStart(String pageName){
        // The page name is used directly as a preference key, so it must not collide with the
        // SDK's own keys such as "city", "pre_current_user" or the request names used by
        // onRequest.
        if (!isInit) {
            return;
        }
        //record current Time
        PreferenceUtil.putString(context, pageName, System.currentTimeMillis()+"");
    }

    /**
     * 记录某页面停留
     * @param pageName
     */
    public static void onPageStop(String pageName){
        if (!isInit) {
            return;
        }
        onPageStop(pageName, null);
    }

    /**
     * 记录某页面停留
     * @param pageName
     */
    public static void onPageStop(String pageName, Map<String, String> map){
        if (!isInit) {
            return;
        }
        // Read and cleared together, so a second stop without a new start logs an error instead of
        // reporting again. A page "Home" started at 1000 and stopped at 4000 gives
        // "Home#1000#4000".
        String pageSrartTime = PreferenceUtil.getString(context,pageName);
        PreferenceUtil.putString(context, pageName, "");
        if(TextUtils.isEmpty(pageSrartTime)){
            MyLogcat.e(pageName + ": no pageStart time");
        }else {
            onEventMapping("page_remain_time", pageName+ "#"+pageSrartTime+ "#"+System.currentTimeMillis(), map);
        }
    }

    /**
     *
     * 采集某页面开启
     * @param pageName
     */
    private static void onPageOpen(String pageName, Map<String, String> map){
        // Called from onActivityStarted with the activity's simple class name; eventDesc is
        // "name#now".
        if (!isInit) {
            return;
        }
        if(!TextUtils.isEmpty(pageName)) {
            onEventMapping("pageOpen", pageName+"#"+System.currentTimeMillis(),map);
        }
    }

    /**
     * 采集某页面关闭
     * @param pageName
     */
    private static void onPageClose(String pageName, Map<String, String> map){
        if (!isInit) {
            return;
        }
        if (!TextUtils.isEmpty(pageName)) {
            onEventMapping("pageClose", pageName+"#"+System.currentTimeMillis(), map);
        }
    }

    /**
     * 页面意图流
     * @param map
     */
    private static void onPageIntent(String sorPage, String currPage, Map<String, String> map){
        if (!isInit) {
            return;
        }
        // The emptiness test uses the sourcePage and currentPage fields, not the arguments; in the
        // lifecycle call the two are the same values.
        if(!TextUtils.isEmpty(sourcePage) && !TextUtils.isEmpty(currentPage)){
            onEventMapping("pageIntent", sorPage+"#"+currPage, map);
        }

    }


    /**
     * 请求
     * @param requestName
     */
    public static void onRequest(String requestName){
        // Shares the preference namespace with page names and SDK keys, so request names must be
        // distinct from those.
        if (!isInit) {
            return;
        }
        //record current Time
        PreferenceUtil.putString(context, requestName, System.currentTimeMillis()+"");
    }

    /**
     * 请求响应
     * @param requestName
     */
    public static void onResponse(String requestName){
        if (!isInit) {
            return;
        }
        onResponse(requestName, null);
    }

    /**
     * 请求响应
     * @param requestName
     */
    public static void onResponse(String requestName, Map<String, String> map){
        if (!isInit) {
            return;
        }
        // Read then cleared like onPageStop. A request started at 2000 and answered at 2300 gives
        // "name#2000#2300".
        String requestTime = PreferenceUtil.getString(context,requestName);
        PreferenceUtil.putString(context, requestName, "");
        if(TextUtils.isEmpty(requestTime)){
            MyLogcat.e(requestName+": on request time");
        }else {
            onEventMapping("request_reply_time", requestName+ "#"+requestTime+ "#"+System.currentTimeMillis(), map);
        }
    }


    /**
     * 记录系统崩溃次数
     * @param name     异常名称
     * @param location 异常位置
     */
    public static void onSysException(String name, String location, Map<String, String> map) {
        // eventDesc joins name and location with "#".
        if (!isInit) {
            return;
        }
        onEventMapping("except_system", name + "#" + location, map);
    }

    /**
     * 记录系统崩溃次数
     * @param name     异常名称
     * @param location 异常位置
     */
    public static void onSysException(String name, String location) {
        if (!isInit) {
            return;
        }
        onSysException(name,location,null);
    }

    /**
     * 记录业务异常
     * @param name     异常名称
     * @param location 异常位置
     */
    public static void onBusException(String name, String location, Map<String, String> map) {
        if (!isInit) {
            return;
        }
        onEventMapping("except_business", name + "#" + location, map);
    }

    /**
     * 记录业务异常
     * @param name     异常名称
     * @param location 异常位置
     */
    public static void onBusException(String name, String location) {
        if (!isInit) {
            return;
        }
        onBusException(name,location,null);
    }

    /**
     * 应用入口
     *
     * @param modelName 模块名称
     */
    public static void onModel(String modelName) {
        if (!isInit) {
            return;
        }
        onModel(modelName, null);
    }

    /**
     * 应用入口
     *
     * @param modelName 模块名称
     */
    public static void onModel(String modelName,Map<String , String > map) {
        if (!isInit) {
            return;
        }
        onEventMapping("model", modelName, map);
    }

    /**
     * Both values must be non-empty; if init has not completed, the setters do nothing. The "登陆"
     * model event still passes through onBase, so it is dropped unless verification has already
     * been stored.
     */
    public static void login(String idno, String orgId){
        if(checkSetLoginInfo(idno, orgId)){
            WLData.setAccountKey(idno);
            WLData.setOrgId(orgId);
            WLData.onModel("登陆");
        }
    }


    /**
     * 渠道
     *
     * @param modelName 模块名称
     */
    public static void onChannel(String modelName) {
        if (!isInit) {
            return;
        }
        onChannel(modelName, null);
    }

    /**
     * 渠道
     *
     * @param modelName 模块名称
     */
    public static void onChannel(String modelName,Map<String , String > map) {
        if (!isInit) {
            return;
        }
        onEventMapping("channel", modelName, map);
    }

    /**
     * 优化链路
     *
     * @param modelName 模块名称
     */
    public static void onOptimalPath(String modelName) {
        if (!isInit) {
            return;
        }
        onOptimalPath(modelName, null);
    }

    /**
     * 优化链路
     *
     * @param modelName 模块名称
     */
    public static void onOptimalPath(String modelName,Map<String , String > map) {
        if (!isInit) {
            return;
        }
        onEventMapping("optimalPath", modelName, map);
    }

    /**
     * 流程入口
     *
     * @param processEventId 流程事件id
     * @param currentProcess 当前流程
     */
    public static void onProcessEvent(String processEventId, String currentProcess) {
        if (!isInit) {
            return;
        }
        onProcessEvent(processEventId, currentProcess, null);
    }

    /**
     * 流程入口
     *
     * @param processEventId 流程事件id
     * @param currentProcess 当前流程
     */
    public static void onProcessEvent(String processEventId, String currentProcess, Map<String, String> map) {
        if (!isInit) {
            return;
        }
        onEventMapping("self", processEventId + "#" + currentProcess, map);
    }


    /**
     * 流程入口
     *
     * @param map 流程事件id
     */
    public static void onMapping(Map<String, String> map) {
        if (!isInit) {
            return;
        }
        onMappingWithoutEvent(map);
    }

    private static void onMappingWithoutEvent(Map<String, String> map) {
        onEventMapping(null, null, map);
    }

    /**
     * Account key, org id, device id and service key each live in preferences under fixed keys;
     * every getter returns "" before init, which makes onBase reject events.
     */
    public static void setAccountKey(String accountKey) {
        if (!isInit) {
            return;
        }
        PreferenceUtil.putString(context, "pre_current_user",accountKey);
    }

    public static String getAccountKey() {
        if (!isInit) {
            return "";
        }
        return PreferenceUtil.getString(context, "pre_current_user");
    }

    public static void setOrgId(String orgId) {
        if (!isInit) {
            return;
        }
        // The org id is stored under the key "city"; getOrgId reads the same key.
        PreferenceUtil.putString(context, "city",orgId);
    }

    public static String getOrgId() {
        if (!isInit) {
            return "";
        }
        return PreferenceUtil.getString(context, "city");
    }

    /**
     * deviceId
     */
    public static void setDeviceId(String orgId) {
        if (!isInit) {
            return;
        }
        PreferenceUtil.putString(context, "device_info",orgId);
    }

    public static String getdeviceId() {
        if (!isInit) {
            return "";
        }
        return PreferenceUtil.getString(context, "device_info");
    }


    /**
     * serviceKey
     */
    public static void setServiceKey(String serviceKey) {
        if (!isInit) {
            return;
        }
        PreferenceUtil.putString(context, "service_key",serviceKey);
    }

    public static String getServicetKey() {
        if (!isInit) {
            return "";
        }
        return PreferenceUtil.getString(context, "service_key");
    }

    private static boolean checkSetLoginInfo(String idno, String orgId){
        // True only when both values are non-empty; null counts as empty for TextUtils.
        if(!TextUtils.isEmpty(idno)&&!TextUtils.isEmpty(orgId)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 安全验证是否已通过
     * @return
     */
    private static boolean checkSecurityVerification(){
        if (!isInit) {
            return false;
        }
        // Any non-empty stored value counts as passed. setSecurityVerificationInfo writes "true"
        // after a successful server check, and no shown code removes it.
        String needSecurityVerification = PreferenceUtil.getString(context, "securityVerification");
        if(!TextUtils.isEmpty(needSecurityVerification)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 存储安全验证信息
     */
    private static void setSecurityVerificationInfo(){
        if (!isInit) {
            return;
        }
        PreferenceUtil.putString(context, "securityVerification", "true");
    }

    /**
     * Instance fields read only by checkPermissions.
     */
    String[] permissions = {"android.permission.CALL_PHONE", "android.permission.WRITE_EXTERNAL_STORAGE"};//这里写你所需要判断的其他权限

    List<String> mPermissionList = new ArrayList<>();

    /**
     * 初始化设置校验
     *
     * @param appKey
     * @param listener
     */
    public static void setDoSerifyListener(String appKey, final DoSerifyListener listener) {
        // Once the flag is stored, success is reported at once and no request is made.
        if (checkSecurityVerification()) {
            isSecurityVerification = true;
        }
        if (isSecurityVerification) {
            listener.success(ResultEnum.SUCCESS_10000.getResult(), ResultEnum.SUCCESS_10000.getResultInfo());
        } else {
            //签名
            String sha1 = Utils.getCertificateSHA1Fingerprint(context);
            //包名
            String pkg = Utils.getAppProcessName(context);

            Map<String, String> params = new HashMap<String, String>();
            params.put("appId", AppId.appId);
            params.put("pkg", pkg);
            params.put("appKey", appKey);
            params.put("sha1Code", sha1);
            String json = JSONHelper.toJson(params);

            // The request body is JSON holding appId, the process name as pkg, the given appKey
            // and the signing-certificate SHA-1.
            WLHttpUtil.securityVerificationJson(json, DataURL.serify(), new HttpListener() {
                @Override
                public void onSuccess(String result) {

                    JsonResult info = (JsonResult) GsonUtil.parseInfoFromJson(result, new TypeToken<JsonResult>() {
                    }.getType());
                    // An unparseable reply or an empty result code is reported with the same
                    // ERR_40004 code as a network failure in onFail.
                    if (info == null || TextUtils.isEmpty(info.getResultCode())) {
                        listener.fail(ResultEnum.ERR_40004.getResult(), ResultEnum.ERR_40004.getResultInfo());
                        return;
                    }
                    if (Integer.parseInt(info.getResultCode()) == ResultEnum.SUCCESS_10000.getResult()) {
                        listener.success(ResultEnum.SUCCESS_10000.getResult(), ResultEnum.SUCCESS_10000.getResultInfo());
                        // The listener is told before the flag is stored, so a check made from
                        // inside success() still sees the app as unverified.
                        setSecurityVerificationInfo();
                    } else if (Integer.parseInt(info.getResultCode()) == ResultEnum.ERR_10001.getResult()) {
                        listener.fail(ResultEnum.ERR_10001.getResult(), ResultEnum.ERR_10001.getResultInfo());
                    } else if (Integer.parseInt(info.getResultCode()) == ResultEnum.ERR_10002.getResult()) {
                        listener.fail(ResultEnum.ERR_10002.getResult(), ResultEnum.ERR_10002.getResultInfo());
                    } else if (Integer.parseInt(info.getResultCode()) == ResultEnum.ERR_10003.getResult()) {
                        listener.fail(ResultEnum.ERR_10003.getResult(), ResultEnum.ERR_10003.getResultInfo());
                    } else if (Integer.parseInt(info.getResultCode()) == ResultEnum.ERR_10004.getResult()) {
                        listener.fail(ResultEnum.ERR_10004.getResult(), ResultEnum.ERR_10004.getResultInfo());
                    } else if (Integer.parseInt(info.getResultCode()) == ResultEnum.ERR_10005.getResult()) {
                        listener.fail(ResultEnum.ERR_10005.getResult(), ResultEnum.ERR_10005.getResultInfo());
                    } else {
                        // Codes that match none of the known results are passed through with the
                        // server's own message.
                        listener.fail(Integer.parseInt(info.getResultCode()), info.getResultMsg());
                    }

                }

                @Override
                public void onFail(Exception e) {
                    listener.fail(ResultEnum.ERR_40004.getResult(), ResultEnum.ERR_40004.getResultInfo());
                }
            });

        }
    }


    //记录程序生命周期
    private static void setAppTimer(){
        //防止进程没有及时杀除
        if(!TextUtils.isEmpty(PreferenceUtil.getString(context, APP_END_TIME))){
            onAppEnd();
        }
        // The previous task is cancelled while the timer is kept and reused; onAppEnd nulls both.
        if (task != null) {
            task.cancel();
        }

        task = new TimerTask() {
            @Override
            public void run() {
                WLData.endTimeHandler.obtainMessage(TIMER).sendToTarget();
            }
        };

        if (timer == null) {
            timer = new Timer();
        }

        // Zero delay writes the end time at once, then every TIMER_PERIOD milliseconds.
        timer.schedule(task, 0, TIMER_PERIOD);
    }

    /**
     * The automation connect and commit models are built once, here, so an account key set later
     * by login does not reach the connect model.
     */
    private static void activityLifecycleListener(Application application){
        MyLogcat.log("开始初始化灵动事件");
        Constant.automation_Connect_Status = Constant.AUTOMATION_WAIT_CONNECT;

        AutomationUtil.startShake(application);
        initConnectModel();
        initCommitModel();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                //记录当前页面
                Constant.currentActivity =  activity;

                //采集页面流
                if (!TextUtils.isEmpty(activity.getClass().getSimpleName())) {
                    // Starting A then B gives: A becomes currentPage with no intent event; then
                    // sourcePage A and currentPage B send pageIntent "A#B". A pageOpen for the
                    // started activity follows in both cases.
                    String className = activity.getClass().getSimpleName();
                    if(!TextUtils.isEmpty(currentPage)){
                        sourcePage = currentPage;
                        currentPage = className;
                        onPageIntent(sourcePage, currentPage, null);
                    }else {
                        currentPage = className;
                    }
                    onPageOpen(className,null);
                }
                //灵动事件采集
                if (Constant.automation_Connect_Status == Constant.AUTOMATION_HASCONNECTED) {
                    AutomationUtil.initAutomationEvent(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {


            }

            @Override
            public void onActivityPaused(Activity activity) {


            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pairs with the pageOpen sent from onActivityStarted, using the same simple class
                // name.
                if (!TextUtils.isEmpty(activity.getClass().getSimpleName())) {
                    onPageClose(activity.getClass().getSimpleName(), null);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {


            }
        });
    }

    /**
     * 初始化连接模型
     */
    private static void initConnectModel(){
        // Stored in the shared Constant holder; the device id here comes from getIMEI, whereas
        // UploadInfo uses getDeviceUUID.
        Constant.automationConnectInfo = new AutomationConnectInfo();
        Constant.automationConnectInfo.setIp(Utils.getIP(context));
        Constant.automationConnectInfo.setAppKey(AppId.appId);
        Constant.automationConnectInfo.setAccountKey(getAccountKey()); //同 idNo
        Constant.automationConnectInfo.setPlatform("Android");
        Constant.automationConnectInfo.setDeviceId(Utils.getIMEI(context));
        Constant.automationConnectInfo.setMac(Utils.getMac(context));
        Constant.automationConnectInfo.setVendor(Utils.getModel());
        Constant.automationConnectInfo.setOs("Android-" + Utils.getOS());
        Constant.automationConnectInfo.setIp(Utils.getIP(context));
        Constant.automationConnectInfo.setNetWork(Utils.getNetwork(context));
        Constant.automationConnectInfo.setAppVersion("Android-"+Utils.getVersionName(context));
    }

    /**
     * 初始化提交模型
     */
    private static void initCommitModel(){
        // Also shared through Constant; built once at init with device values read at that moment.
        Constant.automationCommitInfo = new AutomationCommitInfo();
        Constant.automationCommitInfo.setLogType("Android");
        Constant.automationCommitInfo.setAppKey(AppId.appId);
        Constant.automationCommitInfo.setDeviceId(Utils.getIMEI(context));
        Constant.automationCommitInfo.setMac(Utils.getMac(context));
        Constant.automationCommitInfo.setAppVersion("Android-"+Utils.getVersionName(context));
        Constant.automationCommitInfo.setIp(Utils.getIP(context));
        Constant.automationCommitInfo.setPlatform("Android");
        Constant.automationCommitInfo.setVendor(Utils.getModel());
        Constant.automationCommitInfo.setOs("Android-" + Utils.getOS());
        Constant.automationCommitInfo.setCarrier(Utils.getOperators(context));
    }
}
