/*
 * Request addresses, all built by appending a script path to URL_SERVER, which other code also
 * uses as a prefix check.
 */
package com.telvilia.www.app.http;

/**
 * Fuction:所有请求url
 */
public class Urls {
    public static final String URL_SERVER="https://portal.merchant.example";
    public static final String URL_ADVERT=URL_SERVER+"/advert.asp";
    public static final String URL_LOGIN=URL_SERVER+"/login.asp";
    public static final String URL_CHECK=URL_SERVER+"/checklg.asp";
    public static final String URL_DOWN=URL_SERVER+"/down.asp";
}
