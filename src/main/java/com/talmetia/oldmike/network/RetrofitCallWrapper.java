/*
 * Wraps a Retrofit call so that enqueueing it can show a blocking progress dialog, forwards the
 * outcome to a caller callback, and reports it as a toast or dialog. enqueue stores the caller's
 * callback and registers the wrapper itself with Retrofit, so onResponse and onFailure forward to
 * that stored callback and must not run before enqueue. Subclasses decide whether a parsed body
 * means success and which text it carries. A ResponseMessagePolicy decides which messages appear
 * and how. execute bypasses all of this.
 */
package com.talmetia.oldmike.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.talmetia.oldmike.AbsActivity;
import com.talmetia.oldmike.App;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.utils.SettingsManager;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.Request;
import okhttp3.ResponseBody;

import org.calnedor.jutils.Alert;
import org.calnedor.jutils.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public abstract class RetrofitCallWrapper<T> implements Callback<T> {

    /**
     * Fluent settings read by showResponseMessage. Every setter returns the same instance, so
     * calls chain, e.g. new ResponseMessagePolicy().dontShowSuccessMessages().showAsDialog().
     */
    public static class ResponseMessagePolicy {

        public enum DisplayType {
            toast,
            dialog
        }

        private boolean showErrorMessages = true;
        private boolean showSuccessMessages = true;
        private DisplayType displayType = DisplayType.toast;

        public ResponseMessagePolicy showErrorMessages() {
            showErrorMessages = true;

            return this;
        }

        public ResponseMessagePolicy dontShowErrorMessages() {
            showErrorMessages = false;

            return this;
        }

        public ResponseMessagePolicy showSuccessMessages() {
            showSuccessMessages = true;

            return this;
        }

        public ResponseMessagePolicy dontShowSuccessMessages() {
            showSuccessMessages = false;

            return this;
        }

        public ResponseMessagePolicy showAsToast() {
            displayType = DisplayType.toast;

            return this;
        }

        public ResponseMessagePolicy showAsDialog() {
            displayType = DisplayType.dialog;

            return this;
        }
    }

    /**
     * Shared by every wrapper that never calls setResponseMessagePolicy. Both errors and successes
     * are shown, as toasts.
     */
    private static final ResponseMessagePolicy DEFAULT_RESPONSE_MESSAGE_POLICY = new ResponseMessagePolicy();

    protected abstract boolean isSuccessful(T data);

    protected abstract String getResponseMessageFromData(T data);

    /**
     * No-op Callback for callers that only want the wrapper's dialog and message handling.
     */
    public static class CallbackAdapter<T> implements Callback<T> {

        @Override
        public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        }

        @Override
        public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        }
    }


    protected final Call<T> call;
    protected boolean showProgressDialog;
    private ProgressDialog dialog;
    protected Activity activity;
    private Callback<T> callback;
    /**
     * Type the error body is decoded into on non-2xx responses; decoding happens only when this is
     * exactly ApiResponse.class.
     */
    private Class<?> responseClass;
    @NonNull
    private ResponseMessagePolicy responseMessagePolicy = DEFAULT_RESPONSE_MESSAGE_POLICY;

    /**
     * The dialog is created only when showProgressDialog is true, and then activity must be
     * non-null. With false the dialog stays null, and the show and hide methods never reach it
     * because they test the flag first.
     */
    public RetrofitCallWrapper(Call<T> call, Activity activity, boolean showProgressDialog, Class<?> responseClass) {
        if (showProgressDialog) {
            dialog = new ProgressDialog(activity);
            dialog.setCancelable(false);
            dialog.setMessage(activity.getString(R.string.please_wait));
        }
        this.showProgressDialog = showProgressDialog;
        this.activity = activity;
        this.call = call;
        this.responseClass = responseClass;
    }

    public RetrofitCallWrapper(Call<T> call, Class<?> responseClass) {
        this(call, null, false, responseClass);
    }


    @Override
    public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
        // A 2xx status hands the response to the caller whether or not the body reports success.
        // Only a successful body produces a success message; a failed body's text is not shown
        // here.
        if (response.isSuccessful()) {
            if (isSuccessful(response.body())) {
                callback.onResponse(call, response);
                showResponseMessage(getResponseMessageFromData(response.body()), response.message(), false);
            } else {
                callback.onResponse(call, response);
            }
        } else {
            // The error body is decoded through the Retrofit converter for responseClass, so an
            // error envelope still yields its status_text. For example, a 400 whose body carries
            // status_text shows that text as an error instead of the bare HTTP reason.
            if (responseClass == ApiResponse.class && response.errorBody() != null) {
                Converter<ResponseBody, ?> converter = App.get().
                        getRetrofit().responseBodyConverter(responseClass, new Annotation[0]);
                try {
                    Object data = converter.convert(response.errorBody());
                    // A 422 opens the update dialog first, when there is an activity to show it on.
                    // The parsed error message is still shown after it.
                    if (response.code() == BAD_APP_VERSION && activity != null) {
                        // show app update dialog
                        showBadAppVersionDialog(activity);
                    }
                    showResponseMessage(getResponseMessageFromData((T) data),
                            response.message(), true);
                } catch (IOException e) {
                    if (SettingsManager.DEBUG()) {
                        e.printStackTrace();
                    }
                    showResponseMessage("", response.message(), true);
                }
            }
            // The caller gets only the status code as the Throwable message, e.g. "404", after any
            // message has already been shown.
            callback.onFailure(call, new Throwable("" + response.code()));
        }
        // Reached on every path through onResponse, after the caller's callback.
        hideProgressDialog();

    }

    private final static int BAD_APP_VERSION = 422;

    @Override
    public void onFailure(@NonNull Call<T> call, @NonNull Throwable t) {
        // For network or conversion failures the Throwable's own message is the only text
        // available, so it is passed in as the HTTP message.
        callback.onFailure(call, t);
        hideProgressDialog();
        showResponseMessage(null, t.getMessage(), true);
    }

    /**
     * Synchronous and unwrapped: no dialog, no stored callback and no message handling.
     */
    public Response<T> execute() throws IOException {

        return call.execute();
    }

    /**
     * The callback must be stored before call.enqueue, because Retrofit calls back into this
     * wrapper once the call completes.
     */
    public void enqueue(Callback<T> callback) {
        this.callback = callback;
        showProgressDialog();
        call.enqueue(this);
    }

    private void showProgressDialog() {
        // Nothing is shown on a finishing activity, and an already visible dialog is not shown
        // again.
        if (showProgressDialog && activity != null && !activity.isFinishing()) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    public void hideProgressDialog() {

        // Braceless nesting: dismiss runs only when the outer conditions hold and the dialog is
        // showing.
        if (showProgressDialog && activity != null && !activity.isFinishing())

            if (dialog.isShowing())
                dialog.dismiss();
    }

    public boolean isExecuted() {
        return call.isExecuted();
    }

    public void cancel() {
        call.cancel();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }

    public Request request() {
        return call.request();
    }

    /**
     * A Retrofit call can run only once, so a retry needs a new wrapper around call.clone().
     */
    public abstract RetrofitCallWrapper<T> clone();

    public void setResponseMessagePolicy(@NonNull ResponseMessagePolicy responseMessagePolicy) {
        this.responseMessagePolicy = responseMessagePolicy;
    }

    private void showResponseMessage(String dataMessage, String httpMessage, boolean errorResponse) {
        if (StringUtils.isEmpty(httpMessage)) {
            httpMessage = null;
        }


        // The body's message wins and the HTTP reason phrase is the fallback. For example, a 200
        // with an empty status_text and reason OK picks OK, which the next check suppresses, so a
        // plain success stays silent.
        String message = dataMessage;
        if (StringUtils.isEmpty(message))
            message = httpMessage;

        if (StringUtils.isEmpty(message))
            return;
        if (message.equals(httpMessage) && "OK".equalsIgnoreCase(message))
            return;

        // Errors need showErrorMessages and successes need showSuccessMessages; the default policy
        // passes both.
        if (!(errorResponse && responseMessagePolicy.showErrorMessages ||
                !errorResponse && responseMessagePolicy.showSuccessMessages)) {
            return;
        }

        switch (responseMessagePolicy.displayType) {
            case toast:
                // Both branches use the same icon pairs: warning on yellow for errors, success on
                // green otherwise.
                if (activity instanceof AbsActivity) {
                    if (errorResponse) {
                        ((AbsActivity) activity).showCustomToastBottom(activity, message, R.drawable.toast_warning, R.drawable.toast_yellow);
                    }
                    if (!errorResponse) {
                        ((AbsActivity) activity).showCustomToastBottom(activity, message, R.drawable.toast_success, R.drawable.toast_green);
                    }
                } else {
                    if (errorResponse) {
                        AbsActivity.showCustomToastBottom(activity, message, R.drawable.toast_warning, R.drawable.toast_yellow);
                    }
                    if (!errorResponse) {
                        AbsActivity.showCustomToastBottom(activity, message, R.drawable.toast_success, R.drawable.toast_green);
                    }
                }

                break;

            case dialog:
                // Dialog mode looks the same for errors and successes.
                Alert.showMessageAlertDialog(activity, message, null, null).setCancelable(false);
                break;
        }
    }

    /**
     * Static, so any code holding an activity can show it. The Install button first tries the
     * store app's market URI for this package. If no activity handles that, it opens the store's
     * web page, then dismisses the non-cancellable dialog.
     */
    public static void showBadAppVersionDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Install new version");
        builder.setCancelable(false);
        builder.setPositiveButton("Install", (dialog, which) -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            }
            dialog.dismiss();
        });
        builder.create().show();
    }


}
