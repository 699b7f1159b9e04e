/*
 * Holds app-wide identifiers and settings as static fields and fills the shared request headers
 * that HeaderUtil exposes. addHeaders needs a Context because the user token is built from the
 * device's ANDROID_ID. The signature header comes from the package's signing certificates, which
 * collectSignatures hashes into the signatures list before the first entry is read. getUserToken
 * rebuilds the same token string without touching the headers.
 */
package com.chat.bora;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.util.Base64;

import com.chat.bora.service.HeaderUtil;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class AppMetadata {
    public static String appId = "ChatBora";
    public static String packageName = "com.chat.bora";
    public static String partnerToken = null;
    public static String secretKey = null;
    public static List<String> signatures = new ArrayList<>();
    public static String randomKey = "random";
    public static String randomValue = "random";
    public static boolean enabled = false;
    /**
     * Resolved once at class load from the Korean locale, regardless of the device locale.
     */
    public static String currencySymbol = Currency.getInstance(Locale.KOREA).getSymbol();
    /**
     * The chat server's host (REST on 8080, XMPP on 5222); the system property chat.server sets it, for example
     * -Dchat.server=127.0.0.1 for the stand-ins in stubs/.
     */
    public static String serverHost = System.getProperty("chat.server", "203.0.113.10");

    public static void addHeaders(Context ctx) {
        // app id header
        HeaderUtil.getHeaders().put("app_id",appId);
        // add user token header
        String android_id = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // For example, an ANDROID_ID of 9f2c yields 9f2c_ followed by appId.
        HeaderUtil.getHeaders().put("user_token", android_id + "_" + appId);
        // add signing certificate hash header
        collectSignatures(ctx);
        // Base64.DEFAULT wraps its output and ends it with a newline, so newlines are stripped
        // before the value is used as a header; index 0 is the first digest appended.
        HeaderUtil.getHeaders().put("signatures", signatures.get(0).replace("\n", ""));
    }

    public static String getUserToken(Context ctx) {
        String android_id = Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id + "_" + appId;
    }

    /**
     * Hashes each signing certificate with SHA (SHA-1), Base64-encodes the digest and appends it
     * to signatures. On any exception the stack trace is printed and the entries gathered so far
     * remain.
     */
    private static void collectSignatures(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String pubkey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                signatures.add(pubkey);
                System.out.println(pubkey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
