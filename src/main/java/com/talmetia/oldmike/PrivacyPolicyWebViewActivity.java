/*
 * Shows a web page in a WebView for the URL passed under the PRIVACY_POLICY intent extra, with a
 * progress dialog while each page loads. onCreate reads the extra, then init loads the URL and
 * listener attaches the client that shows and dismisses the dialog.
 */
package com.talmetia.oldmike;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

public class PrivacyPolicyWebViewActivity extends AbsActivity {
    /**
     * Intent extra key; ProfileActivity and RegisterActivity put the policy URL under it when they
     * open this screen.
     */
    public static final String PRIVACY_POLICY = "privacu_policy";
    @BindView(R.id.webView)
    WebView webView;

    String urlPath;
    ProgressDialog pDialog;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_privacy_policy_web_view );
        ButterKnife.bind( this );
        hideFooter();

        // Without the extra nothing is loaded, no client is attached and pDialog stays null,
        // leaving an empty WebView.
        if ( getIntent().hasExtra( PRIVACY_POLICY ) && getIntent().getExtras() != null ) {
            urlPath = getIntent().getStringExtra( PRIVACY_POLICY );
            init();
            listener();
        }
    }

    private void init() {
        webView.getSettings().setJavaScriptEnabled( true );
        pDialog = new ProgressDialog( this );
        webView.loadUrl( urlPath );
    }

    private void listener() {
        webView.setWebViewClient( new WebViewClient() {
            @Override
            public void onPageStarted( WebView view, String url, Bitmap favicon ) {
                super.onPageStarted( view, url, favicon );
                pDialog.show();
            }

            @Override
            public void onPageFinished( WebView view, String url ) {
                super.onPageFinished( view, url );
                pDialog.dismiss();
            }
        } );
    }


}
