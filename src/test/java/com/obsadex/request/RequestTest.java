/*
 * Tests that CampaignRequest and SettingRequest build and send their requests, against a local
 * AdServer that stands in for the real endpoints. setUp overwrites the static RequestUrls fields
 * for each test, so every test talks to its own fresh server, and it records app id "1234" and key
 * "key" for the requests to read back. Each test starts a request, waits with await, then decodes
 * the first request the server recorded. In that request, "p" is URL-safe Base64 of a query
 * string, and its "clever" value is standard Base64 of a JSON array.
 */
package com.obsadex.request;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import adserver.AdServer;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.obsadex.RequestUrls;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AdServer server;
    /**
     * Written by the setting callback on the main looper; it stays null until that callback runs.
     */
    private String answer;

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        RequestUrls.CAMPAIGN_URL = server.url() + "/obsadex/campaign";
        RequestUrls.SETTING_URL = server.url() + "/obsadex/setting";
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        sdk.init(sdk.getMTGConfigurationMap("1234", "key"), context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 300 times with 10 ms sleeps, about 3 s in all, and idles the main looper each
     * round so callbacks posted there can run. On timeout it returns quietly and leaves the
     * failure to the caller's assertions.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The parameters the first request carried in its encoded "p". */
    private Map<String, String> sent() throws Exception {
        await(() -> !server.requests.isEmpty());
        String r = server.requests.get(0);
        // A recorded request reads "METHOD path?query body". Everything after the first "p=" is
        // taken, so "p" must be the last thing in the request, and trim drops the trailing space
        // an empty GET body leaves.
        String q = new String(Base64.getUrlDecoder().decode(r.substring(r.indexOf("p=") + 2).trim()), UTF_8);
        Map<String, String> m = new HashMap<>();
        for (String kv : q.split("&")) {
            // The split limit of 2 keeps any later "=" in the value, such as Base64 padding in
            // "clever".
            String[] a = kv.split("=", 2);
            m.put(a[0], URLDecoder.decode(a[1], UTF_8));
        }
        return m;
    }

    private static String clever(Map<String, String> m) {
        return new String(Base64.getDecoder().decode(m.get("clever")), UTF_8);
    }

    private Map<String, String> campaign(String type, List<String> ids) throws Exception {
        CampaignRequest request = new CampaignRequest(context);
        request.setCleverType(type);
        request.requestCampaigns(ids);
        return sent();
    }

    @Test
    public void campaignSendsIdsAndCommonParams() throws Exception {
        Map<String, String> m = campaign("1", Arrays.asList("a", "b"));
        assertTrue(server.requests.get(0).startsWith("GET /obsadex/campaign?p="));
        // Each id becomes {"p": id, "v": ""}, in the order given.
        assertEquals("[{\"p\":\"a\",\"v\":\"\"},{\"p\":\"b\",\"v\":\"\"}]", clever(m));
        assertEquals("1234", m.get("app_id"));
        assertEquals("a98ae5f7560b93197f30dc48ba480397", m.get("sign"));
        // Clever type "1" sends no pkg_source; the type "2" test below shows when it appears.
        assertFalse(m.containsKey("pkg_source"));
    }

    @Test
    public void nullIdsSendNothing() throws Exception {
        new CampaignRequest(context).requestCampaigns(null);
        // The condition is never true, so this waits the full ~3 s, giving a stray request time to
        // reach the server.
        await(() -> false);
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void cleverTypeTwoTakesPkgSourceFromFirstId() throws Exception {
        // pkg_source should carry the installer of the first id, so this app is given a known
        // installer.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "store");
        Map<String, String> m = campaign("2", Arrays.asList(context.getPackageName(), "b"));
        assertEquals("store", m.get("pkg_source"));
    }

    @Test
    public void settingPostsNullKeyAsEmptyAndAnswersTheCallback() throws Exception {
        SettingRequest request = new SettingRequest(context);
        request.setCallback(new RequestCallback() {
            public void onSuccess(String response) {
                answer = response;
            }
        });
        // With a null first argument, the test expects "p" and "v" to be empty in the clever
        // entry.
        request.requestSettings(null, "", null, null, null);
        JSONObject o = new JSONArray(clever(sent())).getJSONObject(0);
        assertEquals("", o.getString("p") + o.getString("v"));
        // For this POST, "p" travels in the body, which the recorded line puts after a space.
        assertTrue(server.requests.get(0).startsWith("POST /obsadex/setting p="));
        await(() -> answer != null);
        // The server answers /obsadex/setting with the file at that path, so the callback should
        // receive the file's text unchanged.
        assertEquals(Files.readString(Paths.get("stubs/server/obsadex/setting")), answer);
    }
}
