/*
 * Points RequestUrls' campaign and setting URLs at a local AdServer and initialises the SDK object
 * from the factory with an app id and key. It then sends a campaign request for two package names
 * and waits until the server records it. A setting request follows, whose callback sets the
 * answered flag on success or failure alike. Each recorded request is printed with its method,
 * path and Base64url-decoded p value. waitFor keeps the main looper idling so posted work
 * completes while waiting.
 */
package com.obsadex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import adserver.AdServer;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.obsadex.request.CampaignRequest;
import com.obsadex.request.RequestCallback;
import com.obsadex.request.SettingRequest;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Initialises the network SDK stand-in with an app id and key, then sends a campaign request for
 * two ids and a setting request whose callback prints the answer, to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignSettingExample {
    /**
     * Set from the setting callback and polled by waitFor, hence volatile.
     */
    private volatile boolean answered;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdServer server = new AdServer();
        // Static URLs are redirected before any request object is built.
        RequestUrls.CAMPAIGN_URL = server.url() + "/obsadex/campaign";
        RequestUrls.SETTING_URL = server.url() + "/obsadex/setting";

        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        sdk.init(sdk.getMTGConfigurationMap("12345", "example-key"), context);

        new CampaignRequest(context).requestCampaigns(Arrays.asList("com.example.game", "com.example.puzzle"));
        // No callback is set on the campaign request, so completion is judged by the server's
        // request count.
        waitFor(() -> server.requests.size() == 1);

        SettingRequest setting = new SettingRequest(context);
        setting.setCallback(new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                System.out.println("setting answer: " + response.trim());
                // Also set in onFailed, so the wait ends on either outcome.
                answered = true;
            }

            @Override
            public void onFailed(Exception e) {
                System.out.println("setting failed: " + e);
                answered = true;
            }
        });
        setting.requestSettings("level", "3", Arrays.asList("user-1"), "puzzle", null);
        waitFor(() -> answered);

        for (String request : server.requests) {
            String method = request.substring(0, request.indexOf(' '));
            // The method is the text before the first space, and everything after the first "p="
            // is taken, trimmed, as a Base64url value. The path is the second space-separated
            // token cut at "?".
            String p = request.substring(request.indexOf("p=") + 2).trim();
            System.out.println(method + " " + request.split(" ")[1].split("\\?")[0] + ", p decoded: "
                    + new String(Base64.getUrlDecoder().decode(p), StandardCharsets.UTF_8));
        }
        server.stop();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s, before giving up silently.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
