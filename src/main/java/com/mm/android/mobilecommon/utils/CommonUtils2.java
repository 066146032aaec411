/*
 * Static helpers: AES/CBC string encryption to Base64, trimming an EditText's text to a half-width
 * length limit while keeping the cursor near the edit point, and pulling a "host:port" pair out of
 * a URL-like string.
 */
package com.mm.android.mobilecommon.utils;

import android.widget.EditText;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtils2 {

    /**
     * Any exception leaves byteStr null, so the caller gets an empty string instead of an
     * exception.
     */
    public static String encryptAes(String str) {

        byte[] byteStr = null;
        try {

            // The lowercased hash string's UTF-8 bytes are the AES key, so its byte length must be
            // a valid AES key size or cipher.init throws and the result is empty.
            byte[] keyBytes = CryptoUtils.hash("VENDORKEY").toLowerCase().getBytes("UTF-8");
            byte[] ivBytes = new String("0a52uuEvqlOLc5TO").getBytes("UTF-8");
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec vi = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, key, vi);
            byteStr = cipher.doFinal(CryptoUtils.normalize(str).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String result = byteStr == null ? "" : Base64Coder.encode(byteStr);
        // replace removes every line break the encoder emits, not just the trailing one.
        if (result.endsWith("\n")) {
            result = result.replace("\n", "");
        }

        return result;
    }

    /**
     * 限制输入框内容长度
     *
     * @param filterCount    用于计算光标回退的字符数
     * @param charset        输入框的内容
     * @param editText       输入框
     * @param charsetMaxSize 半角字符数目上限
     */
    public static void limitEditTextInput(int filterCount, String charset, EditText editText, int charsetMaxSize) {
        // l is how many characters the filter dropped; the cursor moves back by l, and if that
        // leaves it out of range (cursor 2, l 3 gives -1) the index is restored and the selection
        // left alone.
        int l = filterCount - charset.length();

        int index = editText.getSelectionStart();
        if (l > 0 && !charset.equals(editText.getText().toString())) {
            editText.setText(charset);
            index -= l;
            if (index < 0 || index > charset.length()) {
                index += l;
            } else {
                editText.setSelection(index);
            }
        }

        //超过半角字符上限时，从光标处逐个删除字符
        boolean tooLong = false;
        if(AccountUtils.getLength((CharSequence) charset) > charsetMaxSize) {
            tooLong = true;
        }
        // Each pass deletes the character just before the cursor and steps the cursor left; once
        // the cursor reaches 0 or is out of range, characters are cut from the end.
        while (AccountUtils.getLength((CharSequence) charset) > charsetMaxSize && charset.length() > 0) {
            if(index > 0 && index <= charset.length()) {
                charset = charset.substring(0, index - 1) + charset.substring(index, charset.length());
            } else {
                charset = charset.substring(0, charset.length() - 1);
            }
            index --;
        }
        // The text is only rewritten when trimming happened, so text within the limit is left
        // untouched.
        if(tooLong) {
            editText.setText(charset);
            if (index >= 0 && index <= charset.length()) {
                editText.setSelection(index);
            }
        }
    }

    public static String getHostAndPort(String url) {
        String info = "";
        if (url.length() <= 0) return info;
        String[] ss = url.split(":");
        for (int i = 0; i < ss.length; i++) {
            if (ss[i].startsWith("\\\\") || ss[i].contains("//")) {
                ss[i] = ss[i].substring(2);
            }
        }
        if (ss.length == 3) {
            info = ss[1] + ":" + ss[2];
        } else if (ss.length == 2) {
            if (ss[0].equalsIgnoreCase("http")) {
                info = ss[1] + ":80";
            } else if (ss[0].equalsIgnoreCase("https")) {
                info = ss[1] + ":443";
            } else {
                info = ss[0] + ":" + ss[1];
            }
        }
        return info;
    }

}
