/*
 * Exercises SDK classes under Robolectric. The tests cover ApiConfig parsing of a sample
 * configuration and its probe-settings rules, a KeystoreAesCipher round trip with the key store
 * stub installed, and NetworkChangeReceiver passing network changes to CProxyJNI,
 * RoutingController, a ConnectionListener and a ConnectivityHandler. Failures are collected by the
 * ErrorReporter singleton, and CProxyJNI keeps static values. Both are cleared before each test,
 * and reports() turns the collected reports into text so each test can assert that none, or
 * exactly the expected ones, were raised.
 */
package com.mireto.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidkeystore.AndroidKeyStoreStandIn;

import com.mireto.cproxy.CProxyJNI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK used as the README's example does. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    /** The README's sample configuration. */
    private static final String SAMPLE = "{\"enableSDK\": true, \"enableAcceleration\": true, \"epochTime\": 1700000000000,"
            + " \"configRefreshFrequency\": 600, \"metricSendFrequency\": 5000,"
            + " \"thirdPartyRequestSettings\": {\"thirdPartyHosts\": [\"CDN.Example.com\", \"img.example.net\"],"
            + " \"edgeProxyDomain\": \"Edge.Example.com/proxy\"},"
            + " \"probeSettings\": {\"probeList\": [{\"url\": \"https://probe.example.com/ping\"}], \"probeClientKey\": \"client-key-1\","
            + " \"probeDelayBetweenRequests\": 100, \"probeRepeatCount\": 2, \"probeRepeatWaitDuration\": 1000,"
            + " \"probeRepeatTimeout\": 30000, \"probeInitDelay\": 2000, \"probeMaxFrequency\": 3600000, \"probeRunMode\": 1},"
            + " \"rules\": [{\"host\": \"api.example.com\", \"enabled\": true}, {\"host\": \"old.example.com\", \"enabled\": false}, {\"enabled\": true}],"
            + " \"customRequestHeaders\": {\"X-Client\": \"dailygroc\"},"
            + " \"proxyList\": [\"proxy1.example.com:443\", \"proxy2.example.com:443\"],"
            + " \"whitelist\": [\"api.example.com\", \"shop.example.com\"],"
            + " \"blacklistMobile\": \"video.example.com, ,ads.example.com\", \"blacklistWifi\": [\"ads.example.com\"],"
            + " \"secureHTTPHosts\": \"api.example.com\", \"kpiMetricsMaxPerHour\": 60}";

    /**
     * The Robolectric application context; its ConnectivityManager is shadowed, so the active
     * network can be changed in a test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * ErrorReporter and CProxyJNI are static state, so without this reset reports and network
     * values would carry over between tests; the routing mode of -1 asserted below relies on it.
     */
    @Before
    public void cleanSlate() {
        ErrorReporter.getInstance().clear();
        CProxyJNI.reset();
    }

    /**
     * Uses each report's toString so whole lists can be compared with literals such as
     * "INVALID_CONFIGURATION: ...".
     */
    private static List<String> reports() {
        List<String> texts = new ArrayList<>();
        for (ErrorReporter.Report report : ErrorReporter.getInstance().getReports()) {
            texts.add(report.toString());
        }
        return texts;
    }

    @Test
    public void apiConfigParsesTheSampleAndReportsAnInvalidOne() throws Exception {
        ApiConfig config = new ApiConfig(new JSONObject(SAMPLE));
        assertTrue(config.loaded);
        assertTrue(config.sdkEnabled && config.accelerationEnabled);
        assertEquals(600, config.configRefreshFrequency);
        assertEquals(5000, config.metricSendFrequency);
        // Three rules are given: one is disabled and one has no host, so only the api.example.com
        // rule is kept.
        assertEquals("the disabled and the host-less rules are left out", 1, config.rules.size());
        assertEquals("api.example.com", config.rules.get(0).host);
        // A whitelist is present, so the list type is WHITELIST and hostRules is keyed by the
        // whitelisted hosts.
        assertEquals(ApiConfig.HostListType.WHITELIST, config.listType);
        assertEquals(new HashSet<>(Arrays.asList("api.example.com", "shop.example.com")), config.hostRules.keySet());
        // "Edge.Example.com/proxy" is reduced to a lower-case host with the path dropped;
        // third-party hosts are lower-cased the same way.
        assertEquals("edge.example.com", config.thirdPartySettings.edgeProxyHost);
        assertEquals(new HashSet<>(Arrays.asList("cdn.example.com", "img.example.net")), config.thirdPartySettings.thirdPartyHosts);
        assertEquals(Arrays.asList("https://probe.example.com/ping"), config.probeUrls);
        // probeRunMode 1 in the sample maps to PARALLEL.
        assertEquals(ApiConfig.ProbeRunMode.PARALLEL, config.probeRunMode);
        assertEquals("dailygroc", config.customRequestHeaders.get("X-Client"));
        // The comma string "video.example.com, ,ads.example.com" is split and trimmed, and the
        // blank middle entry is dropped.
        assertEquals(Arrays.asList("video.example.com", "ads.example.com"), config.mobileBlacklist);
        assertArrayEquals(new String[]{"proxy1.example.com:443", "proxy2.example.com:443"}, config.proxyList);
        assertEquals(60, config.kpiMetricsMaxPerHour);
        assertTrue(reports().isEmpty());

        // Without enableAcceleration nothing loads, and two reports are raised in order: the
        // JSONException, then INVALID_CONFIGURATION.
        ApiConfig invalid = new ApiConfig(new JSONObject("{\"enableSDK\": true}"));
        assertFalse(invalid.loaded);
        assertEquals(Arrays.asList("EXCEPTION in ApiConfig: org.json.JSONException: No value for enableAcceleration",
                "INVALID_CONFIGURATION: Invalid configuration: No value for enableAcceleration"), reports());
    }

    @Test
    public void probeSettingsNeedEveryKeyOnlyForANonEmptyList() throws Exception {
        String base = "{\"enableSDK\": true, \"enableAcceleration\": false, \"epochTime\": 1, \"probeSettings\": ";
        // An empty probeList needs none of the other probe keys, and defaults fill in, such as a
        // repeat count of 3.
        ApiConfig empty = new ApiConfig(new JSONObject(base + "{\"probeList\": []}}"));
        assertTrue(empty.loaded);
        assertEquals(3, empty.probeRepeatCount);
        assertTrue(empty.probeUrls.isEmpty());

        // A non-empty list with only the client key fails at the first missing key,
        // probeDelayBetweenRequests. Index 1 is the second report, after the exception report seen
        // above.
        ApiConfig partial = new ApiConfig(new JSONObject(base + "{\"probeList\": [{\"url\": \"https://p.example.com\"}], \"probeClientKey\": \"k\"}}"));
        assertFalse(partial.loaded);
        assertEquals("INVALID_CONFIGURATION: Invalid configuration: No value for probeDelayBetweenRequests", reports().get(1));
    }

    @Test
    public void keystoreAesCipherRoundTrip() throws Exception {
        // Makes "AndroidKeyStore" resolvable on the JVM; when that provider is already installed,
        // install returns it, so repeated calls are harmless.
        AndroidKeyStoreStandIn.install();
        KeystoreAesCipher cipher = new KeystoreAesCipher(context);
        byte[] sealed = cipher.encrypt("hello".getBytes(StandardCharsets.UTF_8));
        // 12 + 5 + 16 = 33 bytes.
        assertEquals("12-byte IV + 5 bytes + 16-byte tag", 33, sealed.length);
        assertEquals("hello", new String(cipher.decrypt(sealed), StandardCharsets.UTF_8));
        byte[] again = cipher.encrypt("hello".getBytes(StandardCharsets.UTF_8));
        assertFalse("a fresh IV each time", Arrays.equals(sealed, again));
        // A second cipher on the same context decrypts this, so the key outlives the first
        // instance.
        assertEquals("hello", new String(new KeystoreAesCipher(context).decrypt(again), StandardCharsets.UTF_8));
        assertTrue(reports().isEmpty());
    }

    @Test
    public void networkChangeTellsCProxyRoutingAndTheListener() {
        final List<String> events = new ArrayList<>();
        ConnectivityHandler handler = new ConnectivityHandler();
        // The 1 given here is the routing mode CProxyJNI reports once the receiver has run.
        RoutingController routing = new RoutingController(1);
        NetworkChangeReceiver receiver = new NetworkChangeReceiver(new CProxyJNI(), routing, new ConnectionListener() {
            // The listener is handed a callback and runs it at once.
            @Override public void onConnected(Runnable whenDone) { events.add("connected"); whenDone.run(); }
            @Override public void onDisconnected() { events.add("disconnected"); }
        }, handler);

        // Robolectric's default active network is a connected mobile one, reported to CProxyJNI as
        // type 2.
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("mobile", 2, CProxyJNI.getNetworkType());
        assertEquals(1, CProxyJNI.getRoutingMode());
        assertTrue(routing.isRunning());
        assertTrue(handler.isConnected());

        // With no active network the receiver sees a disconnection: the listener gets
        // onDisconnected and the handler reports not connected.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(handler.isConnected());
        assertEquals(Arrays.asList("connected", "disconnected"), events);
        assertTrue(reports().isEmpty());
    }

    /** Without a routing controller the network type is still told, and so is the listener. */
    @Test
    public void missingRoutingControllerStillTellsTheListener() {
        final List<String> events = new ArrayList<>();
        ConnectivityHandler handler = new ConnectivityHandler();
        // With a null routing controller the routing mode stays at -1 from the reset, but the
        // network type, listener and handler are still updated.
        new NetworkChangeReceiver(new CProxyJNI(), null, new ConnectionListener() {
            @Override public void onConnected(Runnable whenDone) { events.add("connected"); whenDone.run(); }
            @Override public void onDisconnected() { events.add("disconnected"); }
        }, handler).onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("the network type is still told", 2, CProxyJNI.getNetworkType());
        assertEquals(-1, CProxyJNI.getRoutingMode());
        assertEquals(Arrays.asList("connected"), events);
        assertTrue(handler.isConnected());
        assertTrue(reports().isEmpty());
    }
}
