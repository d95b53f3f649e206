/*
 * Registers the native sign-in plugin with the Capacitor bridge activity.
 */
package com.ixvanix.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration must come before super.onCreate, where the bridge is built.
        registerPlugin(NativeGoogleAuthPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
