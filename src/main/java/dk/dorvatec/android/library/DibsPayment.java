/*
 * Shows a payment window: a LinearLayout holding one WebView that displays the HTML returned when
 * a PaymentData's fields are POSTed to the active payment server. loadPaymentWindow first makes
 * sure PaymentServer knows a server, pinging via pingResult when none is set. postPaymentData then
 * runs the POST on PaymentPostTask. The page reports through PaymentBridge to the
 * PaymentResultListener: on 2.3 via injected JavaScript redirecting to handler URLs parsed by
 * PaymentWebViewClient, elsewhere via a JavaScript interface named Android. A listener must be set
 * before loading or cancelling, since failures are reported to it directly.
 */
package dk.dorvatec.android.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DibsPayment extends LinearLayout implements PaymentServerListener {

	private static final String TAG = LogTagProvider.getTag(DibsPayment.class);

	/**
	 * Defaults applied to each POST by applyTimeouts: 15 s to connect and 30 s of socket wait. The
	 * setters affect only requests started afterwards.
	 */
	private int loadPaymentWindowConnectionTimeoutMillis = 15000;
	private int loadPaymentWindowSocketTimeoutMillis = 30000;

	private WebView webView;
	
	public DibsPayment(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView(context);
	}
	
	public DibsPayment(Context context) {
		super(context);
		initWebView(context);
	}
	
	/**
	 * Set when the release string starts with "2.3". It selects the URL-scheme callback path
	 * instead of addJavascriptInterface.
	 */
	private boolean legacyAndroid = false;
	private void initWebView(Context context) {
		// In the layout editor no WebView or bridge is built, so webView and paymentBridge stay
		// null there.
		if (isInEditMode()) {
			return;
		}

		try {
			if(android.os.Build.VERSION.RELEASE.startsWith("2.3")) {
				legacyAndroid = true;
			}
		} catch (Exception ex) { 
			//ignore 
		}

		// Must run before syncCookies calls CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(context);
		//On Android 3.x the WebView invalidates itself on every measure
		if (android.os.Build.VERSION.RELEASE.startsWith("3.")) {
			webView = new WebView(context) {
				@Override
				protected void onMeasure(int parentWidth, int parentHeight) {
					invalidate();
					super.onMeasure(parentWidth, parentHeight);
				}
			};
		} else {
			webView = new WebView(context);
		}
		
		webView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Fully transparent, so the layout's own background shows behind the page.
		webView.setBackgroundColor(0x00000000);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		addView(webView);
		
		// Receives the JavaScript callbacks of the payment window
		paymentBridge = new PaymentBridge();
		
		webView.getSettings().setJavaScriptEnabled(true);
		// On 2.3 this client stays installed and routes handler URLs. On other releases it is
		// replaced just below by a client with an empty onReceivedError, and callbacks arrive
		// through the JavaScript interface instead.
		webView.setWebViewClient(new PaymentWebViewClient());

		//Normal flow:
		if (!legacyAndroid) {
			webView.addJavascriptInterface(paymentBridge, "Android");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				}
			});
		}
	}
	
	public int getLoadPaymentWindowConnectionTimeoutMillis() {
		return loadPaymentWindowConnectionTimeoutMillis;
	}
	
	public void setLoadPaymentWindowConnectionTimeoutMillis(
			int loadPaymentWindowConnectionTimeoutMillis) {
		this.loadPaymentWindowConnectionTimeoutMillis = loadPaymentWindowConnectionTimeoutMillis;
	}
	
	public int getLoadPaymentWindowSocketTimeoutMillis() {
		return loadPaymentWindowSocketTimeoutMillis;
	}
	
	public void setLoadPaymentWindowSocketTimeoutMillis(
			int loadPaymentWindowSocketTimeoutMillis) {
		this.loadPaymentWindowSocketTimeoutMillis = loadPaymentWindowSocketTimeoutMillis;
	}

	private PaymentBridge paymentBridge;
	private PaymentResultListener resultListener;
	
	/**
	 * Kept here for load failures and cancels reported by this view, and handed to the bridge for
	 * results coming from the page.
	 */
	public void setPaymentResultListener(PaymentResultListener resultListener){
		this.resultListener = resultListener;
		paymentBridge.setPaymentResultListener(resultListener);
	}

	/**
	 * While the page window is open, cancelling is delegated to a JavaScript function in the page.
	 * Otherwise the listener is told directly, with an empty parameter map.
	 */
	public void cancelPayment() {
		//if window is open do this:
		if(paymentBridge.isPaymentWindowOpen()){
			webView.loadUrl("javascript:DibsPaymentManager.doCancelPayment()");
		} else {
			resultListener.paymentCancelled(new HashMap<String, String>());
		}
	}

	//---------------------------
    private boolean pingPending;
	private PaymentData pendingPaymentData;

	@Override
	public void pingResult(boolean success) {
		pingPending = false;
		if (success){
			postPaymentData(pendingPaymentData);
		} else {
			resultListener.failedLoadingPaymentWindow();
		}
	}

	public void loadPaymentWindow(PaymentData paymentData) {
		// A ping starts only when no server is known and none is already pending. Otherwise the
		// data is posted at once to whatever getActivePaymentServer returns.
		if(PaymentServer.getActivePaymentServer()==null&& !pingPending){
			pingPending = true;
			pendingPaymentData = paymentData;
			PaymentServer.updateActivePaymentServer(this); // will call back
		} else {
			postPaymentData(paymentData);
		}
	}

	private void postPaymentData(PaymentData paymentData) {
		Map<String, String> data = paymentData.getPaymentWindowData();
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(data.size());
		for (Map.Entry<String, String> entry : data.entrySet()) {
			nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		// Read here rather than passed in, so a server found by the ping is the one used.
		URL currentPaymentServer = PaymentServer.getActivePaymentServer();
		// Any exception while building or starting the request is dropped, and the listener hears
		// nothing in that case.
		try {
			HttpPost httppost = new HttpPost(currentPaymentServer.toExternalForm());
			httppost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			PaymentPostTask paymentPostTask = new PaymentPostTask(currentPaymentServer);
			paymentPostTask.execute(httppost);
		} catch (Exception e) {
			//ignore
		}
	}
	/**
	 * Runs one POST off the UI thread and loads the returned HTML into webView. onPreExecute
	 * clears session cookies and starts the clock for the minimum delay.
	 */
	private class PaymentPostTask extends AsyncTask<HttpUriRequest, Void, String> {
		private URL postUrl;
		private PaymentPostTask(URL postUrl) {
			this.postUrl = postUrl;
		}

		private final long minDelayMillis = 1000; //Minimum time before the reply is shown
		private long startTimeMillis; //Used by minDelay

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			startTimeMillis = System.currentTimeMillis();

			removeCookies();
		}
		
		@Override
		protected String doInBackground(HttpUriRequest... params) {
			String content = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				applyTimeouts(httpClient);
				HttpResponse response = httpClient.execute(params[0]);
				// The page appears no sooner than one second after onPreExecute. For example, a
				// reply after 300 ms waits 700 ms more, while one after 1500 ms waits none.
				waitMinimumDelay();
				// Copies session cookies set by the POST into the WebView's cookie store before
				// the page loads, so the page's later requests carry them.
				syncCookies(httpClient);
				BasicResponseHandler handler = new BasicResponseHandler();
				// BasicResponseHandler throws HttpResponseException for status codes of 300 and
				// above, so an error status also yields null.
				content = handler.handleResponse(response);
			} catch (HttpResponseException hre) {
				//server error: content stays null
			} catch (IOException e) { 
				//connectivity error: content stays null
			}
			
			
			return content;
		}

		private void waitMinimumDelay() {
			final long currentDelayMillis = System.currentTimeMillis()-startTimeMillis;
			final long moreMillis = minDelayMillis - currentDelayMillis;
			if(moreMillis>0){
				SystemClock.sleep(moreMillis);
			}

		}

		private void applyTimeouts(DefaultHttpClient httpClient) {
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, loadPaymentWindowConnectionTimeoutMillis);
			HttpConnectionParams.setSoTimeout(httpParams, loadPaymentWindowSocketTimeoutMillis);
			httpClient.setParams(httpParams);
		}

		private void syncCookies(DefaultHttpClient httpClient) {
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			for (Cookie cookie : cookies) {
				// Only cookies without an expiry date are copied, each written as name=value;
				// domain=... and keyed by its domain.
				if(cookie.getExpiryDate()==null){
					String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
					CookieManager.getInstance().setCookie(cookie.getDomain(), cookieString); 
				    CookieSyncManager.getInstance().sync();
				}
			}
		}

		@Override
		protected void onPostExecute(String content) {
			super.onPostExecute(content);
			// null here means a connection failure, a timeout or a non-success status in
			// doInBackground.
			if(content==null) {
				resultListener.failedLoadingPaymentWindow();
			} else {
				// With the server URL as base, relative links and resources in the returned HTML
				// resolve against it.
				webView.loadDataWithBaseURL(postUrl.toExternalForm(), content, "text/html", "UTF-8", null);
			}
			
		}
	}
	
	private void removeCookies() {
		// Clears only session cookies, the same kind syncCookies copies in, so each POST starts
		// without the previous session's cookies.
		CookieManager.getInstance().removeSessionCookie();
	}

	
	
	/**
	 * Custom WebViewClient class for the webView
	 */
	class PaymentWebViewClient extends WebViewClient
	{
	    @Override
	    public void onPageFinished(WebView view, String url)
	    {
	        super.onPageFinished(view, url);
	        if(legacyAndroid){
	        	// Defines an Android object in the page whose methods redirect to
	        	// MyHandler:<method>[:params] URLs, which shouldOverrideUrlLoading turns back into
	        	// bridge calls.
	        	view.loadUrl(new StringBuilder()
        		.append("javascript: Android = function(){};")
	        	.append("javascript: Android.didLoadPaymentWindow = function(){ window.location='MyHandler:didLoadPaymentWindow';};")
	        	.append("javascript: Android.didLoadCancelURL = function(){ window.location='MyHandler:didLoadCancelURL';}; ")
	        	.append("javascript: Android.errorDidOccur = function(params){ window.location='MyHandler:errorDidOccur:'+params;}; ")
	        	.append("javascript: Android.paymentCancelled = function(params){ window.location='MyHandler:paymentCancelled:'+params;}; ")
	        	.append("javascript: Android.paymentAccepted = function(params){ window.location='MyHandler:paymentAccepted:'+params;}; ")
	        	.toString());
	        }
	    }
	
	  @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
		  if(legacyAndroid && url.contains("MyHandler")) {
			  // For example, "MyHandler:paymentAccepted:a=1:b=2" gives four parts, method
			  // paymentAccepted and params "a=1:b=2", because splitting on the method name keeps
			  // inner colons. "MyHandler:didLoadPaymentWindow" gives two parts and empty params.
			  String[] fromURL = url.split(":"); //one or two length
			  String method = fromURL[1];
			  String params = "";
			  if(fromURL.length>=3){  // If we have parameters
		    	params = url.split(method+":")[1]; //Get everything after method name, including any additional :
			  }
			  try {
				  if(method.equals("didLoadPaymentWindow")){
					  paymentBridge.didLoadPaymentWindow();
				  } else if(method.equals("didLoadCancelURL")){
					  paymentBridge.didLoadCancelURL();
				  } else if(method.equals("paymentCancelled")){
					  paymentBridge.paymentCancelled(params); 
				  } else if(method.equals("paymentAccepted")){
					  paymentBridge.paymentAccepted(params); 
				  } else if(method.equals("errorDidOccur")){
					  paymentBridge.errorDidOccur(params);
				  }
			} catch (SecurityException e) {
				e.printStackTrace();
			}
        	return true;
          }
		  // Every URL is reported as handled, so the WebView never navigates on its own through
		  // this client.
		  return true;
      }

		@Override
		public void onReceivedError(WebView view, int errorCode, String msg, String failingUrl) {
		}
	    
	}
}
