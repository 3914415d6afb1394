/*
 * Names of the backend endpoints as string constants, each giving the path segment that follows
 * "index.php/" in a request URL. The strings are sent exactly as written, mixed case included, so
 * changing a value changes the endpoint every caller reaches.
 */
package com.dalvinix.core.utils;

/**
 * Backend endpoint names. Each value is the path after "index.php/", as
 * ToolHelper.getIndexUrl(String) builds it.
 */
public final class Api {
    /**
     * Every value here equals its field name; renaming a field breaks only compilation, while
     * changing its text changes the request.
     */
    public static final String cityinfo = "cityinfo";
    public static final String deleteforum = "deleteforum";
    public static final String feedback = "feedback";
    public static final String filemessage = "filemessage";
    public static final String foruminfo = "foruminfo";
    public static final String forumkick = "forumkick";
    public static final String forummembers = "forummembers";
    public static final String forumsetting = "forumsetting";
    public static final String getLegal = "getLegal";
    public static final String getteam = "getteam";
    public static final String gpsusers = "gpsusers";
    public static final String joinaccept = "joinaccept";
    public static final String joinforum = "joinforum";
    public static final String login = "login";
    public static final String logout = "logout";
    public static final String phonebook = "phonebook";
    public static final String postforum = "postforum";
    public static final String quitforum = "quitforum";
    public static final String register = "register";
    public static final String repassword = "repassword";
    public static final String saveavatar = "saveavatar";
    public static final String saveuser = "saveuser";
    public static final String unApply = "unApply";
    public static final String updatePhonebook = "updatePhonebook";
    public static final String userinfo = "userinfo";
    public static final String usersetting = "usersetting";
    public static final String vcode = "vcode";
    public static final String verify = "verify";
    public static final String xmppserver = "xmppserver";
}
