/*
 * Checks the Nfc plugin. check reports whether NFC is on and opens the NFC settings when it is
 * off. open reads tapped ID cards through a token service reached by a package-scoped bind. close
 * unregisters the receiver and unbinds. The address setters on the reader validate their input.
 * start enables NFC, creates a TokenService and routes binds to its package to that service's
 * binder. tap idles the looper so the bind completes, taps a mock tag and waits for the reply.
 * assertCard compares the reply with the card that was sent.
 */
package com.zalratec.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.pelratro.glybss.CordovaHarness;
import com.pelratro.glybss.CordovaHarness.Reply;
import com.pelratro.glybss.MainActivity;
import com.quameto.idcard.NfcReadService;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Field;

import standin.TokenService;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {

    /** Reply key, then the card field the token service sends for it. */
    private static final String[] FIELDS = {"xm", "Name", "xb", "Sex", "mz", "Ethnicity", "cs", "Birth",
            "zz", "Address", "sfz", "CardNo", "qfjg", "Authority", "yxqx", "Period"};
    /**
     * The status is compared as an ordinal because PluginResult.getStatus returns an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private final Application app = RuntimeEnvironment.getApplication();
    private TokenService host;
    private NfcAdapter adapter;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** A device with NFC on and the token service app installed; MainActivity started. */
    private void start() {
        // The NFC feature must be present before getDefaultAdapter, or no adapter is returned.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(true);
        host = Robolectric.buildService(TokenService.class).create().get();
        // Any bind with this package reaches host's binder, so the plugin talks to the in-process
        // TokenService.
        Intent intent = new Intent().setPackage("com.quameto.service");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.quameto.service", TokenService.class.getName()), host.onBind(intent));
        controller = CordovaHarness.start(new Intent());
        activity = controller.get();
    }

    private Reply exec(String action) throws Exception {
        return CordovaHarness.exec(activity, "Nfc", action, new JSONArray());
    }

    /** Lets the bind finish, taps a card with this id on the reader and waits for the reply. */
    private PluginResult tap(Reply reply, byte... id) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The mock tag carries only the id bytes, with no technologies.
        shadowOf(adapter).dispatchTagDiscovered(Tag.createMockTag(id, new int[0], new Bundle[0], 0L));
        return reply.await();
    }

    /** The reply holds each field of the card trimmed, leaves out the missing ones, and has content. */
    private static void assertCard(PluginResult result, Bundle card) throws Exception {
        assertEquals(OK, result.getStatus());
        JSONObject reply = new JSONObject(result.getMessage());
        for (int i = 0; i < FIELDS.length; i += 2) {
            // A field missing from the card must be missing from the reply, since opt returns
            // null; a present field must come back trimmed.
            String sent = card.getString(FIELDS[i + 1]);
            assertEquals(sent == null ? null : sent.trim(), reply.opt(FIELDS[i]));
        }
        assertTrue(reply.has("content"));
    }

    @Test
    public void checkAnswersWhetherNfcIsOnAndOpensSettingsWhenOff() throws Exception {
        start();
        Reply on = exec("check");
        assertTrue(on.returned);
        assertEquals(OK, on.results.get(0).getStatus());
        assertEquals("本设备已开启NFC功能", on.results.get(0).getStrMessage());

        shadowOf(adapter).setEnabled(false);
        Reply off = exec("check");
        assertTrue(off.returned);
        assertEquals(ERROR, off.results.get(0).getStatus());
        assertEquals("本设备未开启NFC功能", off.results.get(0).getStrMessage());
        // When NFC is off, check also starts the NFC settings screen.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Its own test: the application's NfcManager keeps the adapter it found first (a fresh app per test). */
    @Test
    public void checkWithoutNfcHardwareFails() throws Exception {
        // This is set before the activity starts, so the plugin finds no adapter.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        activity = CordovaHarness.start(new Intent()).get();
        Reply none = exec("check");
        // Unlike the NFC-off case, this reply returns false.
        assertFalse(none.returned);
        assertEquals(ERROR, none.results.get(0).getStatus());
        assertEquals("本设备不支持NFC功能", none.results.get(0).getStrMessage());
    }

    @Test
    public void openReadsTappedCardsUntilClose() throws Exception {
        start();
        Bundle card = new Bundle();
        for (int i = 0; i < FIELDS.length; i += 2) {
            // Spaces are added around each value, such as " Name ", so that trimming is tested.
            card.putString(FIELDS[i + 1], " " + FIELDS[i + 1] + " ");
        }
        // "0A0B" is the upper-case hex of the id bytes 10 and 11 used by the taps below.
        host.cards.put("0A0B", card);
        Reply first = exec("open");
        // Another app's broadcast, without the token service's permission, is not taken as a card.
        app.sendBroadcast(new Intent(TokenService.ACTION_IDCARD_MESSAGE).setPackage(app.getPackageName())
                .putExtra("What", 6).putExtra("Name", "forged"));
        assertCard(tap(first, (byte) 10, (byte) 11), card);   // exchange step, case 6
        // With Ethnicity removed, the next reply must lack the mz key.
        card.remove("Ethnicity");
        assertCard(tap(exec("open"), (byte) 10, (byte) 11), card);   // query cache, case 5
        // An unknown card is reported with its id in hex: bytes 1 and 2 become "0102".
        PluginResult unknown = tap(exec("open"), (byte) 1, (byte) 2);
        assertEquals(ERROR, unknown.getStatus());
        assertEquals("无法识别的身份证: 0102", unknown.getStrMessage());

        // Pausing leaves reader mode and disables NFC for this activity; resuming re-enters reader
        // mode.
        controller.pause();
        assertFalse(shadowOf(adapter).isInReaderMode());
        assertEquals(activity, shadowOf(adapter).getDisabledActivity());
        controller.resume();
        assertTrue(shadowOf(adapter).isInReaderMode());

        // close unregisters the card receiver and unbinds exactly one connection.
        exec("close");
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(TokenService.ACTION_IDCARD_MESSAGE)));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // open after close binds and reads cards again.
        assertCard(tap(exec("open"), (byte) 10, (byte) 11), card);
    }

    @Test
    public void serverAddressesAreStoredInTheTokenService() throws Exception {
        start();
        exec("open");
        shadowOf(Looper.getMainLooper()).idle();
        // The reader is held in the private field mNfcRead, so reflection is used to reach it.
        Field field = Nfc.class.getDeclaredField("mNfcRead");
        field.setAccessible(true);
        NfcReadService reader = (NfcReadService) field.get(CordovaHarness.plugin(activity, "Nfc"));

        // The port is given as a string and read back as an int.
        assertTrue(reader.setQueryServerAddr("localhost", "6001"));
        assertEquals("localhost", reader.readQueryServerAddr());
        assertEquals(6001, reader.readQueryServerPort());
        // A non-numeric port is still accepted, and the exchange port reads back as 9018.
        assertTrue(reader.setExchServerAddr("127.0.0.1", "port"));
        assertEquals("127.0.0.1", reader.readExchServerAddr());
        assertEquals(9018, reader.readExchServerPort());

        assertFalse(reader.setQueryServerAddr("::1", "7001"));      // under 6 characters
        assertFalse(reader.setExchServerAddr("1::2::3", "7001"));   // does not resolve
        // Failed calls leave the ports set earlier unchanged.
        assertEquals(6001, reader.readQueryServerPort());
        assertEquals(9018, reader.readExchServerPort());
    }
}
