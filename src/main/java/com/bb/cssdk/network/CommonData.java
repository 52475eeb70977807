package com.bb.cssdk.network;

/**
 * Values that every request to the SDK's server carries.
 */
public class CommonData {
    // read from the game's cs_base_url meta-data
    public static String baseUrl;
    public static String appId = "";
    public static String roleId = "";
    public static String roleName = "";
    public static String serverId = "";
    public static String serverName = "";
}
