/*
 * Starts the Cordova web app with the signed-in user's details. On create, the launching intent's
 * string extras are packed into a JSON object. Its text is stored in the shared static
 * Neverland.content before the launch page loads. onActivityResult can instead replace that text
 * with JSON returned by another activity, then load the page or close.
 */
package com.pelratro.glybss;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalratec.wormhole.Neverland;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {

    public static final String URL =
            "oauthapp://openapi.example:8848/oauthLogin?appKey=YOUR_APP_KEY&pkgName=com.pelratro.lzybss";
    /**
     * Request code that onActivityResult checks; results carrying any other request code are
     * ignored.
     */
    public static final int REQUEST_CODE = 666;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enable Cordova apps to be started in the background
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        // Each extra is null when the intent lacks it, and put with a null value leaves that key
        // out, so the page sees missing keys rather than nulls.
        String userid = getIntent().getStringExtra("userid");           //用户id
        String username = getIntent().getStringExtra("username");     //用户姓名
        String org_id = getIntent().getStringExtra("org_id");     //用户所属机构编码
        String orgname = getIntent().getStringExtra("orgname");     //用户所属机构名称
        String quxcun_id = getIntent().getStringExtra("quxcun_id");     //用户所属区、县编码
        String quxcun_name = getIntent().getStringExtra("quxcun_name");//用户所属区、县名称
        String qu_id = getIntent().getStringExtra("qu_id");     //用户所属区编码
        String qu_name = getIntent().getStringExtra("qu_name");//用户所属区名称
        String duty_area_id = getIntent().getStringExtra("duty_area_id"); //用户所属社区(村)编码
        String duty_area_name = getIntent().getStringExtra("duty_area_name");//用户所属社区(村)名称
        String user_role = getIntent().getStringExtra("user_role"); //用户角色

        JSONObject obj = new JSONObject();
        try {
            obj.put("userid", userid);
            obj.put("username", username);
            obj.put("org_id", org_id);
            obj.put("orgname", orgname);
            obj.put("quxcun_id", quxcun_id);
            obj.put("quxcun_name", quxcun_name);
            obj.put("qu_id", qu_id);
            obj.put("qu_name", qu_name);
            obj.put("duty_area_id", duty_area_id);
            obj.put("duty_area_name", duty_area_name);
            obj.put("user_role", user_role);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Set before loadUrl so the page, reading it through the Wormhole plugin, finds this
        // user's data instead of the empty default.
        Neverland.content = obj.toString();
        // launchUrl is set from <content src> in config.xml
        loadUrl(launchUrl);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is compared with 200, not Activity.RESULT_OK; any other code falls
        // through with no action.
        if (requestCode == REQUEST_CODE && resultCode == 200) {
            String result = data.getStringExtra("data");
            // 解析拿到的用户基本信息
            JsonObject object = new JsonParser().parse(result).getAsJsonObject();
            // For example, a reply whose retCode is 0000 loads the page with that whole text as
            // the user info, while 0001 finishes the activity.
            String retCode = object.get("retCode").getAsString();
            if ("0000".equals(retCode)) {
                // 保存用户基本信息 并向界面传递参数
                Neverland.content = result;
                // 成功之后加载界面
                loadUrl(launchUrl);
            } else {
                // 登录失败  退出
                finish();
            }
        }
    }
}
