/*
 * Shows a web page in a WebView for signing in to or out of LSCloud, with the URL built by
 * LoginUrlBuilder from the base URL and redirect prefix that LoginUrlSource gives, plus a
 * timestamp. The intent extras URL_TYPE_KEY and ACCESS_TOKEN_SIGN_OUT_KEY choose the mode and
 * carry the sign-out token, and Companion.start fills them for a login. Intercepted navigations
 * are passed to LoginRedirectHandler before the activity closes. When PlatformCheck rejects the
 * device, a dialog is shown instead, and its OK button finishes the activity.
 */
package com.gartaro.mobileappkit.lscloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import com.gartaro.mobileappkit.AGartaroActivity;
import com.gartaro.arcolis.R;
import com.gartaro.mobileappkit.lscloud.url.LoginUrlBuilder;
import com.gartaro.mobileappkit.util.PlatformCheck;

import java.net.URISyntaxException;
import java.util.regex.Pattern;

import kotlin.a0.j;

public final class LSCloudLoginActivity extends AGartaroActivity
{
   @SuppressLint("SetJavaScriptEnabled")
   @Override
   protected void onCreate( final Bundle savedInstanceState )
   {
      super.onCreate( savedInstanceState );

      final LoginUrlSource lScloudLoginUrls = LoginUrlSource.INSTANCE;

      final String appBaseUrl       = lScloudLoginUrls.getBaseUrl( this );
      final String appLoginRedirect = lScloudLoginUrls.getRedirectPrefix( this );

      // Milliseconds since the epoch as a decimal string, passed to whichever builder runs.
      final String timeStamp = String.valueOf( System.currentTimeMillis() );

      // A missing extra defaults to true, so an intent without URL_TYPE_KEY opens the login page.
      final boolean    isLogin = getIntent().getBooleanExtra( URL_TYPE_KEY, true );

      // The token is read only in sign-out mode; login never looks at the extra.
      final String    token = ( ! isLogin ) ? getIntent().getStringExtra( ACCESS_TOKEN_SIGN_OUT_KEY ) : null;

      // A missing token becomes an empty string, so buildSignOutUrl always gets a non-null value.
      final String rawToken = ( null != token ) ? token : "";

      final String loginToLSCloudAppUrl =
         ( isLogin )
         ? LoginUrlBuilder.buildLoginUrl( appBaseUrl, appLoginRedirect, timeStamp )
         : LoginUrlBuilder.buildSignOutUrl( rawToken, appBaseUrl, appLoginRedirect, timeStamp );

      // The layout must be set before findViewById, or the lookup below would return null.
      setContentView( R.layout.cloud_login );

      if ( PlatformCheck.INSTANCE.isCompatible( this ) )
      {
         WebView webView = findViewById( R.id.WEB_VIEW );

         // If the layout has no WEB_VIEW, nothing loads and the activity stays open with an empty
         // screen.
         if ( null != webView )
         {
            final WebSettings settings = webView.getSettings();

            settings.setJavaScriptEnabled( true );
            settings.setDomStorageEnabled( true );

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
            {
               // setMixedContentMode exists only from API 21, hence the version guard.
               settings.setMixedContentMode( WebSettings.MIXED_CONTENT_NEVER_ALLOW );
            }

            // Below API 17 getDefaultUserAgent is not available, so this fixed string (the same
            // text as FALLBACK_USER_AGENT_STRING) is sanitized instead.
            String defaultUserAgentString = "Mozilla/5.0 (Linux; Android ) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.65 Safari/537.36";

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
            {
               defaultUserAgentString = WebSettings.getDefaultUserAgent( webView.getContext() );
            }

            settings.setUserAgentString( sanitizeUserAgent( defaultUserAgentString ) );

            // Remote debugging of page contents is turned on only from API 19 and only when the
            // app is built debuggable.
            if ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT )
                 && ( ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 ) )
            {
               WebView.setWebContentsDebuggingEnabled( true );
            }

            webView.setWebViewClient( new WebViewClient()
            {
               @Override
               public boolean shouldOverrideUrlLoading( WebView webView,
                                                        String   url
               )
               {
                  // Returning false lets the WebView load the URL itself.
                  boolean handled = false;

                  // For URLs that pass this check, the activity finishes and the load is reported
                  // as handled, whether or not the redirect check below also passes.
                  if ( j.l( url, "intent", false, 2, null ) )
                  {
                     try
                     {
                        // Declares the checked exception so that the catch below compiles
                        if ( false )
                        {
                           throw (URISyntaxException) null;
                        }

                        // The handler gets the parsed URI only when the URL also passes the same
                        // check against the redirect prefix.
                        if ( j.l( url, appLoginRedirect, false, 2, null ) )
                        {
                           LoginRedirectHandler
                              .LoginRedirectHandlerFactory
                              .create( LSCloudLoginActivity.this )
                              .handleRedirect( Uri.parse( url ) );
                        }
                     }
                     catch ( URISyntaxException e )
                     {
                        e.printStackTrace();
                     }

                     finish();
                     handled = true;
                  }

                  return handled;
               }
            } );

            // The client is set first, so even the first navigation goes through
            // shouldOverrideUrlLoading.
            webView.loadUrl( loginToLSCloudAppUrl );
         }
      }
      else
      {
         final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( this );

         alertDialogBuilder.setTitle( R.string.TITLE );
         alertDialogBuilder.setMessage( R.string.MESSAGE );
         alertDialogBuilder.setPositiveButton( R.string.OK_BUTTON,
                                               new DialogInterface.OnClickListener()
                                               {
                                                  @Override
                                                  public void onClick( final DialogInterface dialog,
                                                                       final int which
                                                  )
                                                  {
                                                     finish();
                                                  }
                                               } );
         alertDialogBuilder.show();
      }

   }

   public static final String LOG_TAG = "LSCloudLoginActivity";

   /**
    * The WebView marker is removed first, then the Version token; for "(Linux; Android 10; K; wv)
    * AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/1.0" the result is "(Linux; Android
    * 10; K; ) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/1.0".
    */
   private String sanitizeUserAgent( final String userAgent )
   {
      return Pattern
         .compile( VERSION_REGEX )
         .matcher(
            Pattern
               .compile( WEB_VIEW_REGEX )
               .matcher( userAgent )
               .replaceFirst( WEB_VIEW_REPLACEMENT ) )
         .replaceFirst( VERSION_REPLACEMENT );
   }

   /**
    * Matches " Version/x " with the whitespace on both sides; the single-space replacement keeps
    * the words around it apart, and only the first match is replaced.
    */
   public static final String VERSION_REGEX = "\\s+Version/\\S+\\s+";
   public static final String VERSION_REPLACEMENT = " ";

   /**
    * Matches "; wv)" with any spacing; the replacement keeps the semicolon and closing
    * parenthesis.
    */
   public static final String WEB_VIEW_REGEX       = ";\\s*wv\\s*\\)";
   public static final String WEB_VIEW_REPLACEMENT = "; )";

   public static final String FALLBACK_USER_AGENT_STRING =
      "Mozilla/5.0 (Linux; Android ) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.65 Safari/537.36";

   public static final String ACCESS_TOKEN_SIGN_OUT_KEY = "access_token_sign_out_key";

   public static final boolean DEBUGGING_ENABLED = false;

   public static final String URL_TYPE_KEY = "url_type_key";

   public static final Companion Companion = new Companion();

   public static final class Companion
   {
      private Companion()
      {}

      /**
       * Within this class only start calls this, always with isLogin true and a null token.
       */
      private void launch( Activity activity,
                           boolean  isLogin,
                           String   accessToken
      )
      {
         final Intent intent = new Intent( activity, LSCloudLoginActivity.class );

         intent.putExtra( URL_TYPE_KEY, isLogin );

         // Without this extra, onCreate reads null in sign-out mode and uses an empty token.
         if ( null != accessToken )
         {
            intent.putExtra( ACCESS_TOKEN_SIGN_OUT_KEY, accessToken );
         }

         activity.startActivity( intent );
      }

      public void start( Activity activity )
      {
         this.launch( activity, true, null );
      }
   }
}
