/*
 * Checks which server replies reach a caller through MyRetrofitCallWrapper and which ones show a
 * toast. Real resetPassword calls go to the embedded server, and their callback outcomes are
 * appended to results in arrival order. One case calls the wrapper's onResponse directly with a
 * built envelope, so it adds a result without a request.
 */
package com.talmetia.oldmike;

import android.app.Activity;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;

/** The server envelope's success rule in MyRetrofitCallWrapper, through real calls. */
public class EnvelopeTest extends ServerTest {
    /**
     * Each callback appends "response <status_code>" or "failure <message>", so the order of the
     * entries shows the order of the outcomes.
     */
    private final List<String> results = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private MyRetrofitCallWrapper<ApiResponse<Object>> reset(String email) {
        MyRetrofitCallWrapper<ApiResponse<Object>> wrapper = new MyRetrofitCallWrapper<>(App.get().getService().resetPassword(email), activity, false);
        wrapper.enqueue(new Callback<ApiResponse<Object>>() {
            public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                results.add("response " + response.body().getStatus_code());
            }

            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                results.add("failure " + t.getMessage());
            }
        });
        return wrapper;
    }

    @Test
    public void onlyStatusZeroShowsItsTextAndHttpErrorsFail() throws Exception {
        // A known email gets status 0, and the server's status text is shown as a toast.
        MyRetrofitCallWrapper<ApiResponse<Object>> wrapper = reset("user@example.com");
        waitFor(() -> results.size() == 1);
        assertEquals("We have sent you an e-mail to reset your password", toast());

        // a 2xx whose envelope reports a failure reaches the caller, with no message
        int shown = ShadowToast.shownToastCount();
        // Called directly with a null call. The envelope's status 3 is passed on to the callback
        // as the second result, and no toast is added.
        wrapper.onResponse(null, Response.success(new ObjectMapper().readValue("{\"status_code\":3,\"status_text\":\"Not done\"}", ApiResponse.class)));
        assertEquals(shown, ShadowToast.shownToastCount());

        // An unknown email gets an HTTP 404. The callback fails with message 404, and the server's
        // text is still shown as a toast.
        reset("nobody@example.com");
        waitFor(() -> results.size() == 3);
        assertEquals("[response 0, response 3, failure 404]", results.toString());
        assertEquals("There is no account with this e-mail address", toast());
    }
}
