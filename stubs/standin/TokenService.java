/*
 * Stand-in for the quameto token service: a separate app on the device that reads resident ID
 * cards over NFC with its SAM and its query (DN) and exchange (PSAM) servers. That host is not
 * rebuilt. This Service answers IZDTokenService from simulated cards that an example or a test
 * puts in, keyed by the tag id in hex, and broadcasts a read's steps to the calling package naming
 * the token service's permission (Robolectric takes that as the sender holding it).
 */
package standin;

import android.app.Service;
import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.IBinder;

import com.quameto.service.IZDTokenService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TokenService extends Service {

    public static final String ACTION_IDCARD_MESSAGE = "com.quameto.service.IDCARD_MESSAGE";
    /** The token service's own permission, which NfcReadService asks of whoever sends it read steps. */
    public static final String PERMISSION_IDCARD_MESSAGE = "com.quameto.service.permission.IDCARD_MESSAGE";

    /** Simulated cards: tag id in hex, upper case, to the card's fields (Name, Sex, CardNo...). */
    public final Map<String, Bundle> cards = new ConcurrentHashMap<String, Bundle>();

    /** Cards that went through the exchange step: the query server answers these from its cache. */
    private final Set<String> queried = ConcurrentHashMap.newKeySet();

    private final JSONObject queryServer = server("127.0.0.1", 5060);
    private final JSONObject exchServer = server("127.0.0.1", 9018);

    private static JSONObject server(String address, int port) {
        try {
            return new JSONObject().put("server", address).put("port", port);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private final IZDTokenService.Stub binder = new IZDTokenService.Stub() {
        /** cmd 1 reads, cmd 2 sets the address of server 20 (query) or 30 (exchange). */
        @Override
        public synchronized String command(int cmd, int arg1, int arg2, String json) {
            JSONObject server = arg1 == 20 ? queryServer : arg1 == 30 ? exchServer : null;
            try {
                if (server == null || (cmd != 1 && cmd != 2)) {
                    return new JSONObject().put("error", "unknown command").toString();
                }
                if (cmd == 2) {
                    JSONObject given = new JSONObject(json);
                    server.put("server", given.getString("server")).put("port", given.getInt("port"));
                }
                return new JSONObject().put("result", server).toString();
            } catch (JSONException e) {
                return "{\"error\":\"bad request\"}";
            }
        }

        @Override
        public void tagCmd(int method, String info, String service, Tag tag) {
            String packageName;
            try {
                packageName = new JSONObject(info).getString("packageName");
            } catch (JSONException e) {
                return;
            }
            StringBuilder id = new StringBuilder();
            for (byte b : tag.getId()) {
                id.append(String.format("%02X", b));
            }
            send(packageName, 1, "开始读证", null);
            send(packageName, 2, id.toString(), null);
            Bundle card = cards.get(id.toString());
            if (card == null) {
                send(packageName, 10, "读卡失败", null);
                send(packageName, 11, "无法识别的身份证: " + id, null);
            } else if (queried.add(id.toString())) {
                send(packageName, 4, "换卡解密", null);
                send(packageName, 6, null, card);
            } else {
                send(packageName, 5, null, card);
            }
        }
    };

    private void send(String packageName, int what, String info, Bundle card) {
        Intent intent = new Intent(ACTION_IDCARD_MESSAGE).setPackage(packageName).putExtra("What", what);
        if (card != null) {
            intent.putExtras(card);
        } else {
            intent.putExtra("Info", info);
        }
        sendBroadcast(intent, PERMISSION_IDCARD_MESSAGE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
