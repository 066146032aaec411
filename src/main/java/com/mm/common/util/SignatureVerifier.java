package com.mm.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Checks that the installed app is signed with the release certificate. The expected digest is the
 * SHA-256 of that certificate, which only the release build holds; any other signature fails.
 */
public class SignatureVerifier {

    private static final String RELEASE_CERT_SHA256 = "RELEASE_CERT_SHA256_PLACEHOLDER";

    private final Context mContext;

    public SignatureVerifier(Context context) {
        mContext = context;
    }

    public boolean verify() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (Signature signature : info.signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : md.digest(signature.toByteArray())) {
                    hex.append(String.format("%02X", b));
                }
                if (RELEASE_CERT_SHA256.equalsIgnoreCase(hex.toString())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
