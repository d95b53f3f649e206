/*
 * Lets the web layer pick a Google account on the device and returns that account's email, name,
 * id and avatar URL. signIn moves to the UI thread and builds a chooser intent, preferring the
 * Play services picker and otherwise the framework account chooser. It starts the chooser for a
 * result, and handleAccountPickerResult settles the same PluginCall.
 */
package com.ixvanix.app;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.common.AccountPicker;

import java.util.Collections;
import java.util.Locale;

/**
 * The web side reaches these methods through the name given here.
 */
@CapacitorPlugin(name = "NativeGoogleAuth")
public class NativeGoogleAuthPlugin extends Plugin {

    @PluginMethod
    public void signIn(PluginCall call) {
        // The chooser activity is launched from the UI thread.
        getActivity().runOnUiThread(() -> launchAccountPicker(call));
    }

    private void launchAccountPicker(PluginCall call) {
        try {
            Intent intent = null;
            // Throwable, not Exception, is caught so that errors such as missing Play services
            // classes also reach the fallback.
            try {
                AccountPicker.AccountChooserOptions options =
                    new AccountPicker.AccountChooserOptions.Builder()
                        .setAllowableAccountsTypes(Collections.singletonList("com.google"))
                        .setAlwaysShowAccountPicker(true)
                        .setTitleOverrideText("Choose Google Account")
                        .build();
                intent = AccountPicker.newChooseAccountIntent(options);
            } catch (Throwable ignored) {
                // Fall back to the framework account chooser.
                intent = AccountManager.newChooseAccountIntent(
                    null,
                    null,
                    new String[] { "com.google" },
                    true,
                    "Choose Google Account",
                    null,
                    null,
                    null
                );
            }

            if (intent != null) {
                // This string must match the callback method's name exactly, or the result never
                // reaches it and the call is never settled.
                startActivityForResult(call, intent, "handleAccountPickerResult");
            } else {
                call.reject("Unable to open Google account picker", "NO_PICKER");
            }
        } catch (Exception e) {
            call.reject("Account picker error: " + e.getMessage(), "ERROR", e);
        }
    }

    @ActivityCallback
    private void handleAccountPickerResult(PluginCall call, ActivityResult result) {
        // With no saved call there is nothing to resolve or reject, so the result is dropped.
        if (call == null) return;

        try {
            int resultCode = result.getResultCode();
            Intent data = result.getData();

            // Backing out of the chooser and a result without data are both reported as a user
            // cancel.
            if (resultCode != Activity.RESULT_OK || data == null) {
                call.reject("Cancelled by user", "CANCELLED");
                return;
            }

            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (accountName == null || accountName.trim().isEmpty()) {
                call.reject("Cancelled by user", "CANCELLED");
                return;
            }

            String normalized = accountName.trim().toLowerCase(Locale.ROOT);
            String displayName = normalized.split("@")[0];

            // A non-empty display-name extra replaces the email's local part as the name.
            if (data.hasExtra("account_display_name")) {
                String extraName = data.getStringExtra("account_display_name");
                if (extraName != null && !extraName.isEmpty()) {
                    displayName = extraName;
                }
            }

            JSObject ret = new JSObject();
            ret.put("email", normalized);
            ret.put("name", displayName);
            // The id is the normalized email, so the same account always yields the same id.
            ret.put("id", normalized);
            ret.put("imageUrl", "https://api.dicebear.com/7.x/initials/svg?seed=" + normalized);
            call.resolve(ret);
        } catch (Exception e) {
            call.reject("Account selection error: " + e.getMessage(), "ERROR", e);
        }
    }
}
