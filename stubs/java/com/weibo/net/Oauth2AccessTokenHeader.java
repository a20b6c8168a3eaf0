/*
 * Stand-in for Sina Weibo's Android SDK: com.weibo.net.Oauth2AccessTokenHeader (see Weibo).
 */
package com.weibo.net;

public class Oauth2AccessTokenHeader {
}
