/*
 * Declares three URL string constants for the trends package; it has no methods.
 */
package com.welrovan.smart.android.news.trends;

public interface ITrendApi {

    String IP_URL = "http://203.0.113.58/ip/ip2locationf1.php";
    String IP_LOCATION_URL = "http://203.0.113.7:5000/api/ip";
    String TRENDS_URL = "http://203.0.113.58/api/trends.php";

}
