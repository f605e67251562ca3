package com.mireto.sdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the configuration's "rules" array: a host whose traffic the proxy handles. The
 * "host" key is required (a rule without it is malformed); "enabled" defaults to true.
 */
public class ProxyRule implements Serializable {
  public final String host;
  boolean enabled;

  public ProxyRule(JSONObject rule) throws JSONException {
    host = rule.getString("host");
    enabled = rule.optBoolean("enabled", true);
  }
}
