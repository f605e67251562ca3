/*
 * Builds the SDK's runtime settings from one JSON configuration object in a single constructor
 * pass. Each field starts with a default, and the constructor overwrites it from the matching key:
 * required keys are read with get* and optional ones with opt*. Nested parts are parsed along the
 * way: enabled proxy rules, custom headers, proxy and TLS host arrays, one whitelist or blacklist
 * of hosts, per-network blacklists, probe settings, and a ThirdPartyProxyConfig. Parsing stops at
 * the first uncaught JSONException, which is reported, and loaded then stays false. HostListType
 * and ProbeRunMode hold the int codes stored in listType and probeRunMode.
 */
package com.mireto.sdk;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK configuration parsed from the JSON API response.
 */
public class ApiConfig implements Serializable {
  public static final String TAG = ApiConfig.class.getSimpleName();
  /**
   * Stays -1 unless the response holds a positive configRefreshFrequency.
   */
  int configRefreshFrequency = -1;

  int healthCheckFrequency = 3000;
  public boolean sdkEnabled = false;
  public boolean accelerationEnabled = false;
  public boolean keepAliveEnabled = true;
  public boolean dnsCachingEnabled = true;
  public boolean clientProxyMetricsEnabled = true;
  public boolean np2StreamFastConnectEnabled = true;
  boolean hibernationEnabled = false;
  /**
   * 24*60*60*1000 = 86,400,000 ms, one day, computed in int arithmetic, which fits before widening
   * to long; probeMaxFrequency uses the same value.
   */
  long hibernationDuration = 24 * 60 * 60 * 1000; // milliseconds
  public int metricSendFrequency = 10 * 1000; // milliseconds
  public int metricBatchSize = 100;
  int apiResponseCacheTtl = -1;
  long epochTime = -1;
  public int tlsMaxSpareConnections = -1;
  String[] proxyList = new String[0];
  /**
   * Changed to WHITELIST or BLACKLIST only when the constructor finds a non-empty list; otherwise
   * it stays DEFAULT and hostRules stays empty.
   */
  public int listType = HostListType.DEFAULT;
  /**
   * Maps each host to its rule strings; hosts from the array form of a list get an empty list.
   */
  public Map<String, List<String>> hostRules = new HashMap<>();
  List<String> mobileBlacklist = new ArrayList<>();
  List<String> wifiBlacklist = new ArrayList<>();
  /**
   * Holds only rules that parsed and have enabled set; the constructor appends to it without
   * clearing.
   */
  public List<ProxyRule> rules = new ArrayList<>();
  public Map<String, String> customRequestHeaders = new HashMap<>();

  boolean bootstrapped = false;

  public boolean appendRequestHeaders = true;
  /**
   * Becomes true only when the constructor reaches its last step without a JSONException.
   */
  public boolean loaded = false;

  public int acceleratedConfigGeneration = -1;


  public boolean tlsWarmUpEnabled = false;
  public boolean cpxAddNpInfoHeader = false;

  public String clientIp = "";
  public String secureHttpHosts = "";

  String[] tlsProxyList = new String[0];
  public String[] tlsHosts = new String[0];
  public int tlsConfigGeneration = 1;
  public long kpiMetricsMaxPerHour = 0;
  public String cpxRemoteCipherSuites = "";
  boolean exceptionReportingEnabled = true;
  boolean initFailureReportingEnabled = true;
  boolean metricsOnlyMode = true;
  private boolean jsMetricsEnabled = true;
  public int viewNameSize = 40;
  private boolean androidWebViewProxyEnabled = true;

  public int cpxMaxRequestHeaderSize = -1;
  public int cpxDnsLookupTimeout = -1;
  public int cpxRequestTimeout = -1;
  public int cpxConnectTimeout = -1;
  public int cpxHttpRecvTimeout = -1;
  public int cpxHttpSendTimeout = -1;
  public int cpxKeepAliveTimeout = -1;
  public int cpxTunnelTimeout = -1;

  public int np2ChannelKeepAliveTimeout = -1;
  public int np2ChannelRetryKeepAlive = -1;
  public int np2StreamConnectTimeout = -1;
  public int np2StreamKeepAliveTimeout = -1;
  public int np2StreamRetryFastConnect = -1;

  public ThirdPartyProxyConfig thirdPartySettings;

  public String cpxPaperTrailLoggingEndpoint;

  /**
   * These probe defaults stay in force unless probeSettings holds a non-empty probeList, in which
   * case every one of them is read from the response.
   */
  public long probeDelayBetweenRequests = 0;
  public ArrayList<String> probeUrls = new ArrayList<>();
  public int probeRepeatCount = 3;
  public long probeRepeatWaitDuration = 5 * 1000;
  public long probeRepeatTimeout = 60 * 1000;
  long probeInitDelay = 5 * 1000;
  public long probeMaxFrequency = 24 * 60 * 60 * 1000;
  public int probeRunMode = ProbeRunMode.SEQUENTIAL;

  public String probeClientKey;

  /**
   * Any JSONException that escapes is caught at the end. Causes include a missing required key,
   * bad third-party or probe settings, or malformed header or host values. Fields set before the
   * failure keep their parsed values, later ones keep their defaults, and loaded stays false.
   */
  public ApiConfig(JSONObject config) {
    try {
      sdkEnabled = config.getBoolean("enableSDK");
      accelerationEnabled = config.getBoolean("enableAcceleration");
      epochTime = config.getLong("epochTime");
      // optInt yields 0 for a missing or non-numeric key, so only positive values are kept. For
      // example, 300 stays 300, while 0 or -5 becomes -1.
      configRefreshFrequency = config.optInt("configRefreshFrequency") > 0 ? config.getInt("configRefreshFrequency") : -1;
      keepAliveEnabled = config.optBoolean("enableKeepAlive", keepAliveEnabled);
      dnsCachingEnabled = config.optBoolean("enableDNSCaching", dnsCachingEnabled);
      clientProxyMetricsEnabled = config.optBoolean("enableClientProxyMetrics", clientProxyMetricsEnabled);
      np2StreamFastConnectEnabled = config.optBoolean("enableNP2StreamFastConnect", np2StreamFastConnectEnabled);
      androidWebViewProxyEnabled = config.optBoolean("enableAndroidWebViewProxy", androidWebViewProxyEnabled);
      jsMetricsEnabled = config.optBoolean("enableJSMetrics", jsMetricsEnabled);
      clientIp = config.optString("clientIP", clientIp);
      viewNameSize = config.optInt("viewNameSize", viewNameSize);
      metricSendFrequency = config.optInt("metricSendFrequency", metricSendFrequency);
      metricsOnlyMode = config.optBoolean("metricsOnlyMode", metricsOnlyMode);
      metricBatchSize = config.optInt("metricBatchSize", metricBatchSize);

      healthCheckFrequency = config.optInt("healthCheckFrequency", healthCheckFrequency);
      hibernationEnabled = config.optBoolean("enableHibernation", hibernationEnabled);
      hibernationDuration = config.optLong("hibernationDuration", hibernationDuration);
      tlsWarmUpEnabled = config.optBoolean("enableTLSWarmUp", tlsWarmUpEnabled);
      tlsMaxSpareConnections = config.optInt("tlsMaxSpareConnections", tlsMaxSpareConnections);

      JSONObject thirdPartyConfig = config.optJSONObject("thirdPartyRequestSettings");
      // ThirdPartyProxyConfig throws JSONException on a missing key or an unparsable domain. That
      // exception is not caught here, so it aborts the whole parse.
      thirdPartySettings = thirdPartyConfig != null ? new ThirdPartyProxyConfig(thirdPartyConfig) : null;

      // optString without a default yields an empty string when the key is absent, so this field
      // is not left null once this step runs.
      cpxPaperTrailLoggingEndpoint = config.optString("cpxPaperTrailLoggingEndpoint");
      cpxMaxRequestHeaderSize = config.optInt("cpxMaxRequestHeaderSize", cpxMaxRequestHeaderSize);
      cpxRemoteCipherSuites = config.optString("cpxRemoteCipherSuites", cpxRemoteCipherSuites);
      cpxAddNpInfoHeader = config.optBoolean("cpxAddNPInfoHeader", false);
      cpxDnsLookupTimeout = config.optInt("cpxDNSLookupTimeout", cpxDnsLookupTimeout);
      cpxRequestTimeout = config.optInt("cpxRequestTimeout", cpxRequestTimeout);
      cpxConnectTimeout = config.optInt("cpxConnectTimeout", cpxConnectTimeout);
      cpxHttpRecvTimeout = config.optInt("cpxHttpRecvTimeout", cpxHttpRecvTimeout);
      cpxHttpSendTimeout = config.optInt("cpxHttpSendTimeout", cpxHttpSendTimeout);
      cpxKeepAliveTimeout = config.optInt("cpxKeepAliveTimeout", cpxKeepAliveTimeout);
      cpxTunnelTimeout = config.optInt("cpxTunnelTimeout", cpxTunnelTimeout);

      np2ChannelKeepAliveTimeout = config.optInt("np2ChannelKeepAliveTimeout", np2ChannelKeepAliveTimeout);
      np2ChannelRetryKeepAlive = config.optInt("np2ChannelRetryKeepAlive", np2ChannelRetryKeepAlive);
      np2StreamConnectTimeout = config.optInt("np2StreamConnectTimeout", np2StreamConnectTimeout);
      np2StreamKeepAliveTimeout = config.optInt("np2StreamKeepAliveTimeout", np2StreamKeepAliveTimeout);
      np2StreamRetryFastConnect = config.optInt("np2StreamRetryFastConnect", np2StreamRetryFastConnect);

      JSONObject probeConfig = config.optJSONObject("probeSettings");
      if (probeConfig != null) {
        // getJSONArray throws when probeSettings lacks probeList, aborting the parse; an empty
        // list leaves every probe default unchanged.
        JSONArray urlsJson = probeConfig.getJSONArray("probeList");
        if (urlsJson != null && urlsJson.length() > 0) {
          probeUrls.clear();
          for (int i = 0; i < urlsJson.length(); i++) {
            probeUrls.add(urlsJson.getJSONObject(i).getString("url"));
          }
          // With a non-empty list every following probe key is required. A missing one aborts the
          // parse after probeUrls has already been replaced.
          probeClientKey = probeConfig.getString("probeClientKey");
          probeDelayBetweenRequests = probeConfig.getLong("probeDelayBetweenRequests");
          probeRepeatCount = probeConfig.getInt("probeRepeatCount");
          probeRepeatWaitDuration = probeConfig.getLong("probeRepeatWaitDuration");
          probeRepeatTimeout = probeConfig.getLong("probeRepeatTimeout");
          probeInitDelay = probeConfig.getLong("probeInitDelay");
          probeMaxFrequency = probeConfig.getLong("probeMaxFrequency");
          probeRunMode = ProbeRunMode.fromCode(probeConfig.getInt("probeRunMode"));
        }
      }


      JSONArray apiRules = config.optJSONArray("rules");
      if (apiRules != null && apiRules.length() > 0) {
        for (int index = 0; index < apiRules.length(); index++ ){
          // The try sits inside the loop, so one malformed rule is dropped without losing the
          // others or failing the whole config.
          try {
            ProxyRule rule = new ProxyRule(apiRules.getJSONObject(index));
            if (rule.enabled) {
              rules.add(rule);
            }
          } catch (JSONException e) {
            // invalid rules are skipped
          }
        }
      }
      // parse custom request headers
      customRequestHeaders.clear();
      // names() returns null for an object with no keys, hence the null check. Each name is then
      // looked up to get its value as a string.
      final JSONObject headers = config.optJSONObject("customRequestHeaders");
      if (headers != null && headers.names() != null) {
        for (int i = 0; i < headers.names().length(); i++) {
          String headerName = headers.names().getString(i);
          String headerValue = headers.getString(headerName);
          customRequestHeaders.put(headerName, headerValue);
        }
      }

      final JSONArray proxyListArray = config.optJSONArray("proxyList");
      // A missing or empty proxyList keeps the existing array instead of replacing it with an
      // empty one.
      if (proxyListArray != null && proxyListArray.length() > 0) {
        String[] proxyList = new String[proxyListArray.length()];
        for (int index = 0; index < proxyListArray.length(); index ++) {
          proxyList[index] = proxyListArray.getString(index);
        }
        this.proxyList = proxyList;
      }

      appendRequestHeaders = config.optBoolean("appendRequestHeaders", appendRequestHeaders);
      exceptionReportingEnabled = config.optBoolean("enableExceptionReporting", exceptionReportingEnabled);
      initFailureReportingEnabled = config.optBoolean("enableInitFailureReporting", initFailureReportingEnabled);


      // Same pattern as proxyList: only a non-empty array replaces the default.
      final JSONArray tlsProxyListArray = config.optJSONArray("tlsProxyList");
      if (tlsProxyListArray != null && tlsProxyListArray.length() > 0) {
        String[] tlsProxyList = new String[tlsProxyListArray.length()];
        for (int index = 0; index < tlsProxyListArray.length(); index ++) {
          tlsProxyList[index] = tlsProxyListArray.getString(index);
        }
        this.tlsProxyList = tlsProxyList;
      }

      final JSONArray tlsHostsArray = config.optJSONArray("tlsHosts");
      if (tlsHostsArray != null && tlsHostsArray.length() > 0) {
        String[] tlsHosts = new String[tlsHostsArray.length()];
        for (int index = 0; index < tlsHostsArray.length(); index ++) {
          tlsHosts[index] = tlsHostsArray.getString(index);
        }
        this.tlsHosts = tlsHosts;
      }


      tlsConfigGeneration = config.optInt("tlsConfigGeneration", tlsConfigGeneration);
      acceleratedConfigGeneration = config.optInt("acceleratedConfigGeneration",
                                                  acceleratedConfigGeneration);

      apiResponseCacheTtl = config.optInt("apiResponseCacheTTL", apiResponseCacheTtl);

      List<String> hostRuleList;
      JSONObject hostsMap = null;
      JSONArray hostsArray = null;

      // Only one host list is used, tried in this order: whitelist array, blacklist array,
      // whitelist object, blacklist object, and each must be non-empty. For example, {"whitelist":
      // [], "blacklist": ["a.com"]} skips the empty whitelist and yields BLACKLIST with host
      // a.com.
      if (config.optJSONArray("whitelist") != null
              && config.optJSONArray("whitelist").length() > 0) {
        hostsArray = config.getJSONArray("whitelist");
        listType = HostListType.WHITELIST;
      } else if (config.optJSONArray("blacklist") != null
              && config.optJSONArray("blacklist").length() > 0) {
        hostsArray = config.getJSONArray("blacklist");
        listType = HostListType.BLACKLIST;
      } else if (config.optJSONObject("whitelist") != null
              && config.optJSONObject("whitelist").length() > 0) {
        hostsMap = config.getJSONObject("whitelist");
        listType = HostListType.WHITELIST;
      } else if (config.optJSONObject("blacklist") != null
              && config.optJSONObject("blacklist").length() > 0) {
        hostsMap = config.getJSONObject("blacklist");
        listType = HostListType.BLACKLIST;
      }

      // Array form: each host gets an empty rule list, and a repeated host collapses into one key.
      if (hostsArray != null) {
        for (int index = 0; index < hostsArray.length(); index++) {
          hostRules.put(hostsArray.getString(index), new ArrayList<String>());
        }
      } else if (hostsMap != null) {
        // Object form: each key is a host whose value, if an array, supplies its rule strings; any
        // other value gives an empty list. names() is non-null here because the object was checked
        // to be non-empty.
        for (int index = 0; index < hostsMap.names().length(); index++) {
          String host = hostsMap.names().getString(index);
          hostRuleList = new ArrayList<>();
          JSONArray hostRuleArray = hostsMap.optJSONArray(host);
          if (hostRuleArray != null) {
            for (int property = 0; property < hostRuleArray.length(); property++) {
              hostRuleList.add(hostRuleArray.getString(property));
            }
          }
          hostRules.put(host, hostRuleList);
        }
      }

      String[] blacklistHosts;
      // blacklistMobile may be a JSON array or a comma-separated string. A missing key becomes "",
      // which splits into one empty entry.
      JSONArray blacklistMobile = config.optJSONArray("blacklistMobile");
      if (blacklistMobile == null) {
        blacklistHosts = config.optString("blacklistMobile", "").split(",");
      } else {
        List<String> arrayMobiles = new ArrayList<>();
        for (int i=0; i < blacklistMobile.length(); i++) {
          arrayMobiles.add(blacklistMobile.getString(i));
        }
        blacklistHosts = arrayMobiles.toArray(new String[arrayMobiles.size()]);
      }
      // Entries are trimmed and blanks dropped. For example, "a.com, ,b.com" gives [a.com, b.com],
      // and a missing key gives an empty list.
      for (String blacklistHost: blacklistHosts) {
        blacklistHost = blacklistHost.trim();
        if (!blacklistHost.isEmpty()) {
          this.mobileBlacklist.add(blacklistHost);
        }
      }
      // Accepts the same two forms as blacklistMobile, with the same trimming.
      JSONArray blacklistWifi = config.optJSONArray("blacklistWifi");
      if (blacklistWifi == null) {
        blacklistHosts = config.optString("blacklistWifi", "").split(",");
      } else {
        List<String> arrayHosts = new ArrayList<>();
        for (int i=0; i < blacklistWifi.length(); i++) {
          arrayHosts.add(blacklistWifi.getString(i));
        }
        blacklistHosts = arrayHosts.toArray(new String[arrayHosts.size()]);
      }
      for (String blacklistHost: blacklistHosts) {
        blacklistHost = blacklistHost.trim();
        if (!blacklistHost.isEmpty()) {
          this.wifiBlacklist.add(blacklistHost);
        }
      }
      String hosts = config.optString("secureHTTPHosts", "");
      // An empty value keeps the existing secureHttpHosts instead of overwriting it.
      if (hosts.length() > 0) {
        secureHttpHosts = hosts;
      }

      kpiMetricsMaxPerHour = config.optLong("kpiMetricsMaxPerHour", 0);

      // Set last, so it is true only if every step above succeeded.
      loaded = true;
    } catch (JSONException e) {
      // Reported twice: once as the raw exception and once as an INVALID_CONFIGURATION error
      // carrying its message.
      ErrorReporter.getInstance().report(getClass(), e);
      ErrorReporter.getInstance().report("Invalid configuration: " + e.getMessage(),
              ErrorType.Code.INVALID_CONFIGURATION);
    }
  }

  /**
   * Parsed form of thirdPartyRequestSettings: a lowercase host set plus the edge proxy domain and
   * its host part. As a non-static inner class, each instance holds a reference to its enclosing
   * ApiConfig.
   */
  public final class ThirdPartyProxyConfig implements Serializable {
    public final Set<String> thirdPartyHosts = new HashSet<>();

    public final String edgeProxyDomain;
    public final String edgeProxyHost;// only host(without path) of edgeProxyDomain

    private ThirdPartyProxyConfig(JSONObject config) throws JSONException {
      // getJSONArray throws when thirdPartyHosts is missing. Hosts are lowercased, and duplicates
      // that differ only in case collapse into one set entry.
      JSONArray thirdPartyHostsConfig = config.getJSONArray("thirdPartyHosts");
      if (thirdPartyHostsConfig != null && thirdPartyHostsConfig.length() > 0) {
        for (int index = 0; index < thirdPartyHostsConfig.length(); index ++) {
          thirdPartyHosts.add(thirdPartyHostsConfig.getString(index).toLowerCase());
        }
      }
      edgeProxyDomain = config.getString("edgeProxyDomain").toLowerCase();
      try {
        URI uri = new URI("https://" + edgeProxyDomain);
        edgeProxyHost = uri.getHost();
      } catch (URISyntaxException e) {
        ErrorReporter.getInstance().report(ApiConfig.class, e);
        // The syntax error is reported, then rethrown as JSONException so the ApiConfig
        // constructor treats it like any other invalid configuration.
        throw new JSONException("Bad host");
      }


    }
  }

  /**
   * The list type of the server-side host lists: default (unset), whitelist or blacklist
   */
  public static final class HostListType {

    // Holds constants only
    protected HostListType() {}
    public static final int DEFAULT = 1;
    public static final int WHITELIST = 2;
    public static final int BLACKLIST = 3;

    private static final int[] VALUES = {DEFAULT, WHITELIST, BLACKLIST};

    /**
     * Returns a copy so callers cannot alter the shared VALUES array.
     */
    public static int[] values() {
      return VALUES.clone();
    }
  }

  /**
   * How the probes are run: sequentially or in parallel
   */
  public static final class ProbeRunMode {
    /**
     * Maps the response's probeRunMode code: 0 gives SEQUENTIAL, and any other value, including 1
     * or -1, gives PARALLEL.
     */
    static int fromCode(int code) {
      switch (code) {
        case 0:
          return SEQUENTIAL;
        default:
          return PARALLEL;
      }
    }

    // Holds constants only
    protected ProbeRunMode() {}
    public static final int SEQUENTIAL = 1;
    public static final int PARALLEL = 2;

    private static final int[] VALUES = {SEQUENTIAL, PARALLEL};

    public static int[] values() {
      return VALUES.clone();
    }
  }

}
