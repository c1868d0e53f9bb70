/*
 * Posts a promotional tweet with the app's store link, signing in to Twitter through OAuth in an
 * embedded WebView when no saved token exists. onCreate either starts OAuthRequestTask, which
 * fetches a request token and loads the sign-in page, or goes straight to OAuthVerifyTask.
 * AuthWebViewClient catches the callback redirect and starts OAuthVerifyTask, whose background
 * step runs handleOAuthCallback to exchange the verifier, save the token and post. The static
 * twitter and requestToken fields carry state from the request task to the callback, and the
 * posted flag decides the closing toast.
 */
package com.CalteLor.BatteryBooster;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.CalteLor.BatteryBooster.util.AppUtil;
import com.CalteLor.BatteryBooster.util.BatteryApp;

import java.util.Random;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class Twitt extends Activity
{

    static String consumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    static String consumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    static String oauthPrefsName = "twitter_oauth";
    /**
     * Static, so the client and request token built by OAuthRequestTask are still there when
     * handleOAuthCallback exchanges the verifier.
     */
    private static Twitter twitter;
    private static RequestToken requestToken;
    WebView webView;
    private ProgressDialog progressDialog;
    private String tweetMessage;
    private String appLink;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor; 
    private AccessToken accessToken;
    /**
     * Set only after updateStatus returns without throwing; OAuthVerifyTask.onPostExecute reads it
     * to decide whether to show the error toast.
     */
    private boolean posted;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.twitter_activity);

        // Built from this app's package name and appended after a space to the chosen message.
        appLink="https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();
        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebViewClient(new AuthWebViewClient());

        // The login flag and tokens are read through prefs, while the "tw" marker is written
        // through prefsEditor.
        prefs = BatteryApp.prefs;
        prefsEditor = BatteryApp.prefsEditor;

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading");
        progressDialog.show();

        // Picks one of two string resources with equal odds on each launch.
        if (new Random().nextBoolean()) tweetMessage=getString(R.string.twmessage);
        else tweetMessage=getString(R.string.twmessage2);

        // The sign-in flow starts only when the stored flag is false; otherwise the tweet is
        // posted straight away with the saved token.
        if (!isLoggedIn())
        new OAuthRequestTask().execute();
        else
        new OAuthVerifyTask().execute(new String[1]);
    }

    private boolean isLoggedIn()
    {
        // Set to true by handleOAuthCallback only in the same commit that stores the token and
        // secret.
        return  prefs.getBoolean("isTwitterLogedIn", false);
    }

    /**
     * Called from OAuthVerifyTask.doInBackground, so the network calls here run off the UI thread.
     * Any failure is printed, and the activity shows an error as it finishes afterwards. Once
     * signed in, the token exchange is skipped and the saved token is used.
     */
    public final void handleOAuthCallback(String callbackUrl)
    {
        try
        {
            if (!isLoggedIn())
            {
                // The callback URL is null on the logged-in path, but this branch is skipped
                // there.
                String verifier = Uri.parse(callbackUrl).getQueryParameter("oauth_verifier");
                accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
                SharedPreferences.Editor edit=prefs.edit();
            
                edit.putString("oauth_token", accessToken.getToken());
                edit.putString("oauth_token_secret", accessToken.getTokenSecret());
                edit.putBoolean("isTwitterLogedIn", true);
                edit.commit();
            }

            // A fresh client is built from the stored token so one posting path serves both a new
            // sign-in and a saved one.
            ConfigurationBuilder builder = new ConfigurationBuilder();
            builder.setOAuthConsumerKey(consumerKey);
            builder.setOAuthConsumerSecret(consumerSecret);

            String token = prefs.getString("oauth_token", "");
            String secret = prefs.getString("oauth_token_secret", "");

            AccessToken accessToken = new AccessToken(token, secret);
            Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);
            twitter.updateStatus(tweetMessage+" "+appLink);

            AppUtil.onTweetPosted();
            prefsEditor.putInt("tw", 1);
            prefsEditor.commit();
            posted = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // While the sign-in page shows, Back steps through WebView history and closes the activity
        // once none is left.
        if (webView.getVisibility() == View.VISIBLE)
        {
            if (webView.canGoBack())
            {
                webView.goBack();
            }
            else
            {
                finish();
            }
        }
        else
            super.onBackPressed();
    }

    final class OAuthRequestTask extends AsyncTask
    {

        protected final Object doInBackground(Object[] params)
        {

            if (!isLoggedIn())
            {

                ConfigurationBuilder builder = new ConfigurationBuilder();

                builder.setOAuthConsumerKey(consumerKey);
                builder.setOAuthConsumerSecret(consumerSecret);

                Configuration configuration = builder.build();
                twitter = new TwitterFactory(configuration).getInstance();

                try
                {
                    // Uses the callback prefix that AuthWebViewClient watches for; a failure
                    // leaves requestToken null.
                    requestToken = twitter.getOAuthRequestToken("oauth://youdare");
                }
                catch (TwitterException e)
                {
                    e.printStackTrace();
                    requestToken = null;
                }
            }
            return true;
        }

        protected final void onPostExecute(Object obj)
        {
            // A null token means the request failed, so an error is shown and the activity closes
            // before any page loads.
            if (requestToken == null)
            {
                BatteryApp.showToast(Twitt.this, "Error", BatteryApp.TYPE_ERROR);
                finish();
                return;
            }
            webView.loadUrl(requestToken.getAuthenticationURL());
            webView.setVisibility(View.VISIBLE);
            webView.requestFocus(View.FOCUS_DOWN);
        }
    }

    private final class AuthWebViewClient extends WebViewClient
    {
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The callback redirect is never loaded; its URL goes to OAuthVerifyTask, while every
            // other URL loads in this WebView, and returning true marks the load as handled here.
            if (url != null && url.startsWith("oauth://youdare"))
            {
                new OAuthVerifyTask().execute(new String[]{url});
            }
            else
            {
                view.loadUrl(url);
            }
            return true;
        }

        public final void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            progressDialog.dismiss();
        }
    }

    final class OAuthVerifyTask extends AsyncTask
    {

        protected final void onPreExecute()
        {
            // Drops the sign-in pages from history so Back cannot return to them after the
            // callback.
            webView.clearHistory();
        }

        protected final Object doInBackground(Object[] params)
        {
            // onCreate passes a one-slot array holding null, which handleOAuthCallback reads only
            // when not logged in.
            String callbackUrl = ((String[]) params)[0];
            handleOAuthCallback(callbackUrl);
            // The result is unused; onPostExecute relies on the posted field instead.
            return Boolean.valueOf(true);
        }

        protected final void onPostExecute(Object obj)
        {
            progressDialog.dismiss();
            if (!posted)
                BatteryApp.showToast(Twitt.this, "Error", BatteryApp.TYPE_ERROR);
            Twitt.this.finish();
        }
    }
}
