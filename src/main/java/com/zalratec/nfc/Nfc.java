/*
 * Cordova plugin that starts and stops an NfcReadService and passes the ID card data it posts
 * through mHandler to JavaScript. initialize() looks up the default NFC adapter, and "check"
 * reports whether it exists and is enabled. "open" creates the service on first use and resumes
 * it, and "close" destroys it and clears the reference so the next open builds a new one. Activity
 * pause, resume and destroy events reach the service only while it exists. The two private setters
 * validate a server address and port and hand them to the service as its query or exchange server.
 */
package com.zalratec.nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quameto.idcard.IDCardErrorCode;
import com.quameto.idcard.IDcardData;
import com.quameto.idcard.NfcReadService;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova bridge to NfcReadService for ID card reads. Results arrive through mHandler and go to
 * the callback of the most recent open call.
 */
public class Nfc extends CordovaPlugin {

    private CallbackContext callbackContext;
    //读取类型
    private static int method_type = 2;
    private Context context;
    private Activity activity;
    private NfcManager manager;
    /**
     * Null when the device has no NFC hardware; check uses this to tell a device without NFC apart
     * from one where NFC is switched off.
     */
    private NfcAdapter adapter;
    /**
     * Created by open and cleared by close; the lifecycle callbacks below skip it while it is
     * null.
     */
    private NfcReadService mNfcRead;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        context = cordova.getActivity().getApplicationContext();
        activity = cordova.getActivity();
        manager = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
        adapter = manager.getDefaultAdapter();
    }

    @Override
    public void onPause(boolean multitasking){
        super.onPause(multitasking);
        if(mNfcRead != null)
            mNfcRead.onPause();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        if(mNfcRead != null)
            mNfcRead.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mNfcRead != null) {
            mNfcRead.onDestroy();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {}

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        boolean bool = true;
        if(action.equals("open")){
            Log.e("execute", "open");
            // mHandler replies through this field, so only a later open takes over delivery of
            // pending card results.
            this.callbackContext = callbackContext;
            if(mNfcRead == null) {
                // Reused across repeated opens, so setMethod runs only when a new service is
                // built.
                mNfcRead = new NfcReadService(activity, mHandler, null);
                mNfcRead.setMethod(method_type);
            }
            // onResume is called directly on each open, including on a service that already
            // existed, rather than waiting for the next activity resume event.
            mNfcRead.onResume();
        }else if(action.equals("close")) {
            Log.e("execute", "close");
            if(mNfcRead != null) {
                // Destroying the service and dropping the reference stops later pause and resume
                // events from reaching it and makes the next open create a new service; close
                // sends no reply to JS.
                mNfcRead.onDestroy();
                mNfcRead = null;
            }
        }else if(action.equals("check")) {
            if(adapter!=null){
                // An adapter that exists but is switched off still returns true from execute: the
                // callback gets an error and the system NFC settings screen opens. Only a missing
                // adapter returns false.
                if(adapter.isEnabled()){
                    callbackContext.success("本设备已开启NFC功能");
                }else{
                    callbackContext.error("本设备未开启NFC功能");
                    cordova.getActivity().startActivity(new Intent(android.provider.Settings.ACTION_NFC_SETTINGS));
                }
            }else{
                callbackContext.error("本设备不支持NFC功能");
                bool = false;
            }
        }else{
            bool = false;
        }
        return bool;
    }

    /**
     * Created with the no-argument constructor while the plugin object is built, so it is bound to
     * that thread's looper and handleMessage runs there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // SERVICE_INIT carries a Bundle of server addresses, the two QUERY messages carry card
            // data, EXCH_READ_ERROR is an error string sent to JS, and the rest carry log strings.
            switch (msg.what) {
                case IDCardErrorCode.MESSAGE_SERVICE_INIT: { // init
                    String querystr = "";
                    String exchstr = "";
                    Bundle bundle = (Bundle)msg.obj;
                    // Bundle.getString returns null for an absent key, and concatenation then
                    // writes "null"; both values are only logged.
                    exchstr = bundle.getString("Exch-Server");
                    querystr = bundle.getString("Query-Server");

                    String message = "Bind服务成功\r\n";

                    message += "查询:" + querystr + "\r\n";
                    message += "核验:" + exchstr;
                    Log.e("MESSAGE_SERVICE_INIT", message);
                    break;
                }
                case IDCardErrorCode.MESSAGE_IDCARD_HANDLE_START: { // message update
                    Log.e("IDCARD_HANDLE_START", (String)msg.obj);
                    break;
                }
                case IDCardErrorCode.MESSAGE_IDCARD_READ_TAG_ID: { // show information
                    Log.e("IDCARD_READ_TAG_ID", (String)msg.obj);
                    break;
                }
                case IDCardErrorCode.MESSAGE_DN_READ_INFO:
                    Log.e("MESSAGE_DN_READ_INFO", (String)msg.obj);
                    break;
                case IDCardErrorCode.MESSAGE_IDDATA_STEP_EXCH:
                    Log.e("IDDATA_STEP_EXCH", (String)msg.obj);
                    break;
                case IDCardErrorCode.MESSAGE_IDDATA_DN_QUERY:
                    // Each field is added only when its getter returns non-null, and it is trimmed
                    // first. A card with no address yields an object without "zz", and a name " X
                    // " is sent as "X".
                    IDcardData ocrData = (IDcardData)msg.obj;
                    JSONObject obj = new JSONObject();
                    try {
                        if(ocrData.getName() != null) {
                            obj.put("xm", ocrData.getName().trim());
                        }
                        if(ocrData.getSex() != null) {
                            obj.put("xb", ocrData.getSex().trim());
                        }
                        if(ocrData.getEthnicity() != null) {
                            obj.put("mz", ocrData.getEthnicity().trim());
                        }
                        if(ocrData.getAddress() != null) {
                            obj.put("zz", ocrData.getAddress().trim());
                        }
                        if(ocrData.getCardNo() != null) {
                            obj.put("sfz", ocrData.getCardNo().trim());
                        }
                        if(ocrData.getAuthority() != null) {
                            obj.put("qfjg", ocrData.getAuthority().trim());
                        }
                        if(ocrData.getPeriod() != null) {
                            obj.put("yxqx", ocrData.getPeriod().trim());
                        }
                        if(ocrData.getBirth() != null) {
                            obj.put("cs", ocrData.getBirth().trim());
                        }
                        // The IDcardData object itself, not a JSON copy, is stored under "content"
                        // next to the trimmed fields.
                        obj.put("content", ocrData);
                        Log.e("ocrcontent", ocrData.toString());
                    } catch (JSONException e){
                        callbackContext.error("身份证识别出错!");
                    }
                    callbackContext.success(obj);
                    break;
                case IDCardErrorCode.MESSAGE_IDDATA_EXCH_QUERY: { // show information
                    Log.e("IDCARD_READ_TAG_ID", String.valueOf(msg.obj));
                    IDcardData idCard =(IDcardData)msg.obj;
                    // Builds the same reply as MESSAGE_IDDATA_DN_QUERY.
                    JSONObject obj2 = new JSONObject();
                    try {
                        if(idCard.getName() != null) {
                            obj2.put("xm", idCard.getName().trim());
                        }
                        if(idCard.getSex() != null) {
                            obj2.put("xb", idCard.getSex().trim());
                        }
                        if(idCard.getEthnicity() != null) {
                            obj2.put("mz", idCard.getEthnicity().trim());
                        }
                        if(idCard.getAddress() != null) {
                            obj2.put("zz", idCard.getAddress().trim());
                        }
                        if(idCard.getCardNo() != null) {
                            obj2.put("sfz", idCard.getCardNo().trim());
                        }
                        if(idCard.getAuthority() != null) {
                            obj2.put("qfjg", idCard.getAuthority().trim());
                        }
                        if(idCard.getPeriod() != null) {
                            obj2.put("yxqx", idCard.getPeriod().trim());
                        }
                        if(idCard.getBirth() != null) {
                            obj2.put("cs", idCard.getBirth().trim());
                        }
                        obj2.put("content", idCard);
                        Log.e("ocrcontent", idCard.toString());
                    } catch (JSONException e){
                        callbackContext.error("身份证识别出错!");
                    }
                    callbackContext.success(obj2);
                    break;
                }
                // DN read errors are only logged; unlike MESSAGE_EXCH_READ_ERROR they send nothing
                // to JS.
                case IDCardErrorCode.MESSAGE_DN_READ_ERROR: {
                    Log.e("MESSAGE_DN_READ_ERROR", (String)msg.obj);
                    break;
                }
                case IDCardErrorCode.MESSAGE_EXCH_READ_ERROR: {
                    Log.e("MESSAGE_EXCH_READ_ERROR", (String)msg.obj);
                    callbackContext.error((String)msg.obj);
                    break;
                }
            }
        }
    };


    /**
     * Validates an address and port, sets them as the service's query server and logs what the
     * service reports back. Each rejection only writes a log line. Rejected are a null address,
     * one shorter than six characters, a host that does not resolve, and a port outside 1 to
     * 65534, including one that fails to parse and stays 0. "8080" passes; "65535" and "x" do not.
     * Requires open to have created mNfcRead; without it the call throws and the final catch only
     * prints the trace.
     */
    private void set_idcard_server_addr(String serverAddr, String port) {
        String server;
        int iPort = 0;
        String result;
        if(serverAddr == null) {
            Log.e("set_idcard_server_addr", "服务器地址设置：参数错误");
            return;
        }
        if(serverAddr.length() < 6) {
            Log.e("set_idcard_server_addr", "服务器地址设置：参数错误");
            return;
        }
        // getByName may perform a DNS lookup and so block the calling thread; a failure goes to
        // the UnknownHostException catch.
        try {
            JSONObject jsonResult = new JSONObject();
            // 仅校验地址能否解析
            InetAddress.getByName(serverAddr);
            if(port != null) {
                try {
                    iPort = Integer.valueOf(port);
                }
                catch (NumberFormatException exception) {
                    // 端口无效时保持为0
                }
            }

            // Unparsable ports also end here, because they stayed 0 above.
            if(iPort <= 0 || iPort >=65535) {
                Log.e("set_idcard_server_addr", "服务器地址设置：参数错误");
                return;
            }

            jsonResult.put("server", serverAddr);
            jsonResult.put("port", iPort);
            result = jsonResult.toString();
            // The original port string, not the parsed iPort, is handed over. On success the
            // address and port are read back from the service for the log, overwriting result.
            if(mNfcRead.setQueryServerAddr(serverAddr, port)) {
                // 查询服务器地址
                server = mNfcRead.readQueryServerAddr();
                iPort = mNfcRead.readQueryServerPort();
                result = server + ":" + iPort;
                Log.e("set_idcard_server_addr", "查询服务器： " + result);
            } else {
                Log.e("set_idcard_server_addr", "服务器地址设置：错误");
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            Log.e("set_idcard_server_addr", "服务器地址设置：参数错误");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the same checks as set_idcard_server_addr, but sets the exchange server and uses a
     * default port. On success the stored exchange address and port are read back and logged.
     * Example: port "70000" parses to 70000 and is rejected by the upper bound.
     */
    private void set_psam_server_addr(String serverAddr, String port) {
        String server;
        int iPort = 0;
        String result;
        if(serverAddr == null) {
            Log.e("set_psam_server_addr", "服务器地址设置：参数错误");
            return;
        }
        if(serverAddr.length() < 6) {
            Log.e("set_psam_server_addr", "服务器地址设置：参数错误");
            return;
        }
        try {
            JSONObject jsonResult = new JSONObject();
            // 仅校验地址能否解析
            InetAddress.getByName(serverAddr);
            if(port != null){
                try {
                    iPort = Integer.valueOf(port);
                }
                catch (NumberFormatException exception) {
                    // 端口无效时保持为0
                }
            }
            // null, "abc" and "0" all become 9018. Negative values are still rejected below.
            if(iPort == 0) iPort = 9018;
            // The upper bound rejects 65535 and above, so the largest accepted port is 65534.
            if(iPort <=0 || iPort >=65535) {
                Log.e("set_psam_server_addr", "服务器地址设置：参数错误");
                return;
            }

            jsonResult.put("server", serverAddr);
            jsonResult.put("port", iPort);
            result = jsonResult.toString();
            // The service receives iPort, so the default above is passed on.
            if(mNfcRead.setExchServerAddr(serverAddr, String.valueOf(iPort))) {
                // 交换服务器地址
                server = mNfcRead.readExchServerAddr();
                iPort = mNfcRead.readExchServerPort();
                result = server + ":" + iPort;
                Log.e("set_psam_server_addr", "交换服务器： " + result);
            } else {
                Log.e("set_psam_server_addr", "服务器地址设置：错误");
            }
        } catch (UnknownHostException e) {
            // An unresolvable host is logged as a parameter error; JSON and other exceptions only
            // print a stack trace.
            e.printStackTrace();
            Log.e("set_psam_server_addr", "服务器地址设置：参数错误");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
