/*
 * Shows a +1 button for the app's store page as one of the steps toward the ad-free status.
 * onCreate builds a client from the builder's fields, shows a loading dialog and hides the button.
 * The callback b_() reveals the button and dismisses the dialog, while a(...) and b() close the
 * activity. The button's action launches the intent it is given, stores "gp" = 1 in the shared
 * preferences and finishes. RemoveAds reads that flag back when it refreshes.
 */
package com.CalteLor.BatteryBooster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.CalteLor.BatteryBooster.util.BatteryApp;
import com.CalteLor.BatteryBooster.util.Prefs;
import com.google.android.gms.common.a_2;
import com.google.android.gms.common.b;
import com.google.android.gms.internal.ed;
import com.google.android.gms.internal.ef;
import com.google.android.gms.internal.hu;
import com.google.android.gms.plus.PlusOneButton;

/**
 * Google plus remove ads button
 *
 */
public class Gplus extends Activity implements b.a_2, b.b_2 {

    private PlusOneButton plusOneButton;

    private a_2 connectionResult;
    private com.google.android.gms.plus.a_2 plusClient;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // build the plus client
        com.google.android.gms.plus.a_2.a_3 builder = new com.google.android.gms.plus.a_2.a_3(this, this, this);
        // Clears the builder's scope list before the settings are read, so the client below is
        // built with an empty scope array.
        builder.d.b.clear();
        Context builderContext = builder.a;
        b.a_2 callbacks = builder.b;
        b.b_2 failedListener = builder.c;
        ef settings = builder.d;
        // A null account name is replaced by the literal "<<default account>>" before it goes into
        // the settings object.
        if (settings.a == null) {
            settings.a = "<<default account>>";
        }
        String[] scopes = settings.b.toArray(new String[settings.b.size()]);
        String accountName = settings.a;
        String[] arrayC = settings.c;
        String[] arrayF = settings.f;
        String stringD = settings.d;
        String stringE = settings.e;
        String stringG = settings.g;
        hu settingsData = new hu(accountName, scopes, arrayC, arrayF, stringD, stringE, stringG);
        ed client = new ed(builderContext, callbacks, failedListener, settingsData);
        plusClient = new com.google.android.gms.plus.a_2(client);
        // Set after the client exists; the button lookup below needs this layout inflated.
        setContentView(R.layout.gplus_activity);

        // setup progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading");
        // Stays up until b_(), a(...) or onStop dismisses it.
        progressDialog.show();

        // get prefs
        prefs = BatteryApp.prefs;
        prefsEditor = prefs.edit();

        String gplusURL = "https://market.android.com/details?id="
                + getApplicationContext().getPackageName();

        plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        // Hidden until b_() runs, so the user cannot press it before that callback.
        plusOneButton.setVisibility(PlusOneButton.GONE);

        plusOneButton.a(gplusURL, new PlusOneButton.b() {

            public void a(Intent intent) {
                startActivityForResult(intent, 0);
                // The flag is written as soon as the intent is launched, without waiting for any
                // result. The activity then finishes right away.
                prefsEditor.putInt("gp", 1).apply();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Only request code 9000 with RESULT_OK is handled, so the request-code-0 launch from the
        // button falls through here.
        if (requestCode == 9000 && responseCode == RESULT_OK) {
            plusClient.a.d();

            String msg = "Connection Result: " + connectionResult.toString();
            Prefs.debugLog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        plusClient.a.d();
    }

    @Override
    protected void onStop() {
        super.onStop();
        plusClient.a.g();
        // Dismissing here covers a user who leaves the screen before any callback has arrived.
        progressDialog.dismiss();
    }

    @Override
    public void a(a_2 result) {
        // activity wont work... bail
        progressDialog.dismiss();
        // Closes without writing "gp", so the Google checkbox in RemoveAds stays unchecked.
        finish();

    }

    @Override
    public void b() {
        finish();

    }

    @Override
    public void b_() {
        // callback to connect or already connected;
        plusClient.a.c();
        plusOneButton.setVisibility(PlusOneButton.VISIBLE);
        progressDialog.dismiss();
    }

}
