/*
 * Drives the NativeGoogleAuth plugin end to end under Robolectric, the way the web page calls it.
 * signIn posts a bridge message and waits until the plugin starts an account picker. answer then
 * feeds that picker a result and parses the JavaScript reply the bridge evaluates back into the
 * WebView. The tests check both the accepted-account reply and the cases that come back CANCELLED.
 */
package com.ixvanix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class NativeGoogleAuthPluginTest {

    private MainActivity activity;
    private WebView webView;
    /**
     * Rises once per signIn call, so answer can tell a reply to the latest call from an earlier
     * one.
     */
    private int callbackId;

    @Before
    public void start() {
        // setup() runs onCreate, so the plugin is registered and the bridge and WebView exist
        // before any test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.getBridge().getWebView();
    }

    @Test
    public void signInAnswersThePageWithTheChosenAccount() throws Exception {
        IntentForResult picker = signIn();
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", picker.intent.getAction());
        assertArrayEquals(new String[] { "com.google" }, picker.intent.getStringArrayExtra("allowableAccountTypes"));

        // The padded, mixed-case name shows that the email is trimmed and lowercased, and that it
        // is reused as the id. The part before '@' becomes the name.
        JSONObject reply = answer(picker, Activity.RESULT_OK, account("  Jane.Doe@Example.COM "));
        System.out.println("Reply to the page: " + reply);
        assertEquals(true, reply.getBoolean("success"));
        JSONObject data = reply.getJSONObject("data");
        assertEquals("jane.doe@example.com", data.getString("email"));
        assertEquals("jane.doe@example.com", data.getString("id"));
        assertEquals("jane.doe", data.getString("name"));
        assertEquals("https://api.dicebear.com/7.x/initials/svg?seed=jane.doe@example.com", data.getString("imageUrl"));

        // Under Turkish rules, locale-sensitive lowercasing turns 'I' into a dotless i. Getting
        // "ida" back shows the email is lowercased independently of the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        assertEquals("ida@example.com", answer(signIn(), Activity.RESULT_OK, account("IDA@example.com")).getJSONObject("data").getString("email"));
    }

    @Test
    public void displayNameExtraReplacesTheName() throws Exception {
        // A display-name extra takes the place of the name otherwise taken from the email.
        Intent data = account("jane@example.com").putExtra("account_display_name", "Jane Doe");
        assertEquals("Jane Doe", answer(signIn(), Activity.RESULT_OK, data).getJSONObject("data").getString("name"));
    }

    @Test
    public void dismissedPickerMissingDataAndBlankAccountAreCancelled() throws Exception {
        // A cancelled result, a null result Intent, and a blank account name each map to the same
        // CANCELLED error.
        assertEquals("CANCELLED", errorCode(answer(signIn(), Activity.RESULT_CANCELED, account("jane@example.com"))));
        assertEquals("CANCELLED", errorCode(answer(signIn(), Activity.RESULT_OK, null)));
        assertEquals("CANCELLED", errorCode(answer(signIn(), Activity.RESULT_OK, account("   "))));
    }

    /** Calls signIn as the web page does, through Capacitor's bridge, and waits for the picker. */
    private IntentForResult signIn() throws InterruptedException {
        // This is the JavaScript interface that Capacitor puts on the WebView, so the message
        // enters exactly as one sent from the page would.
        MessageHandler bridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        bridge.postMessage(
            "{\"type\":\"message\",\"callbackId\":\"" + ++callbackId + "\",\"pluginId\":\"NativeGoogleAuth\",\"methodName\":\"signIn\",\"options\":{}}"
        );
        IntentForResult picker = null;
        // The call is not handled synchronously. This polls up to 500 times at 10 ms each, about
        // five seconds, draining the main looper each time until a started-for-result activity
        // appears.
        for (int wait = 0; picker == null && wait < 500; wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            picker = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull("the account picker was not started", picker);
        return picker;
    }

    /** Answers the picker as Play services would and returns what reaches the page. */
    private JSONObject answer(IntentForResult picker, int resultCode, Intent data) throws Exception {
        // Delivers the result to the activity as if the picker had returned.
        shadowOf(activity).receiveResult(picker.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The reply is a JSON object passed as the argument of a script call. Text between the
        // first '(' and the last ')' is kept, so "f({...})" yields "{...}".
        JSONObject reply = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        // Guards against reading a stale script from an earlier call.
        assertEquals("no reply to this call", callbackId, reply.getInt("callbackId"));
        return reply;
    }

    private static Intent account(String name) {
        // The picker reports the chosen account under this key.
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
    }

    private static String errorCode(JSONObject reply) throws Exception {
        return reply.getJSONObject("error").getString("code");
    }
}
