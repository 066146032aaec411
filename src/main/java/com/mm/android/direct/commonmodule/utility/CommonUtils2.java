/*
 * Static helpers that turn device event and object type strings into localized texts, check and
 * score passwords, convert between arrays of 32-bit mask words and lists of set-bit indices,
 * AES-encrypt a string into one line of Base64, cap EditText content, and pull "host:port" out of
 * a URL. The methods keep no shared state, so they can be called in any order. The maskToChannels
 * and channelsToMask overloads that take arrays delegate to bitmapToIndices and indicesToBitmap,
 * and evaluatePasswordStrength delegates to getPasswordStrength.
 */
package com.mm.android.direct.commonmodule.utility;

import android.content.Context;
import android.util.Base64;
import android.widget.EditText;

import com.mm.android.direct.qseeplus.R;
import com.mm.android.mobilecommon.utils.AccountUtils;
import com.mm.android.mobilecommon.utils.CryptoUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for password checks, alarm/push type texts and bit conversions.
 */
public class CommonUtils2 {

    /**
     * Maps three object types to a localized label with a leading "-" so the caller can append it
     * to another text. The match is case-sensitive and is called on the literal, so null or any
     * other value returns "" without an exception.
     */
    public static final String getAlarmObjectText(Context context, String objectType) {
        if ("Human".equals(objectType))
            return "-" + context.getString(com.mm.android.direct.qseeplus.R.string.alarm_object_human);
        if ("Vehicle".equals(objectType))
            return "-" + context.getString(com.mm.android.direct.qseeplus.R.string.alarm_object_vehicle);
        if ("NonMotor".equals(objectType))
            return "-" + context.getString(com.mm.android.direct.qseeplus.R.string.alarm_object_nonmotor);
        return "";

    }

    /**
     * Decodes UTF-8 bytes and keeps only the text before the first NUL character, so a zero-padded
     * fixed-size buffer yields just its text. For example, {'a','b',0,0} becomes "ab". If the
     * charset lookup threw, result stays "" and "" is returned.
     */
    public static String bytesToTrimmedString(byte[] src) {
        String result = "";
        try {
            result = new String(src, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // indexOf(int) searches for the character U+0000 and gives -1 when there is none, in which
        // case the whole string is kept.
        int firstZeroPos = result.indexOf(0);
        return firstZeroPos == -1 ? result : result.substring(0, firstZeroPos);
    }

    public static boolean isValidEmail(String email) {
        String regex = "^[a-z0-9A-Z][\\w\\._]*[a-z0-9A-Z]+@[a-z0-9A-Z-_]+\\.([A-Za-z]{2,4})";
        // The pattern is compiled again on every call.
        Pattern compile = Pattern.compile(regex);
        Matcher matcher = compile.matcher(email);
        return matcher.find();
    }

    /**
     * Returns the eight bits most significant first: index 0 holds bit 7 and index 7 holds bit 0.
     * For example, 0x05 gives {0,0,0,0,0,1,0,1}. The shift on a signed byte fills with the sign
     * bit, but only the low bit is read on each of the eight passes, so negative bytes still come
     * out right.
     */
    public static byte[] byteToBits(byte b) {
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            b >>= 1;
        }
        return array;
    }

    /**
     * Reads exactly 16 words, so the array must hold at least 16 entries or an
     * ArrayIndexOutOfBoundsException is thrown. Bit j of word i becomes index i*32+j, and the
     * indices come out ascending. For example, word 0 = 0b101 and word 1 = 1 give {0,2,32}. buff
     * is sized for the worst case of all 512 bits set.
     */
    public static int[] bitmapToIndices(int[] bitmap) {
        int[] buff = new int[32 * 16];
        int len = 0;
        for (int i = 0; i < 16; i++) {
            int mask = 1;
            for (int j = 0; j < 32; j++) {
                if ((bitmap[i] & mask) != 0) {
                    buff[len] = i * 32 + j;
                    len++;
                }
                // After 31 shifts the mask is 1<<31, which is negative but still tests the sign
                // bit of the word.
                mask = mask << 1;
            }
        }

        // Trims the 512-slot buffer to the number of bits actually found. With no bits set, the
        // result is an empty array.
        int[] indices = new int[len];
        System.arraycopy(buff, 0, indices, 0, len);
        return indices;
    }

    /**
     * Zeroes the caller's array in place, then sets one bit per index and returns that same array.
     * Index n goes to word n/32, bit n%32, so 33 sets bit 1 of word 1. Repeated indices are
     * harmless because of the OR. Indices must be below 32 * bitmap.length.
     */
    public static int[] indicesToBitmap(int[] indices, int[] bitmap) {
        for (int i = 0; i < bitmap.length; i++) {
            bitmap[i] = 0;
        }

        for (int i = 0; i < indices.length; i++) {
            int index = indices[i] / 32;
            int num = indices[i] % 32;

            bitmap[index] |= (1 << num);
        }
        return bitmap;
    }

    /**
     * Result codes: 60001 if the confirmation differs, 60002 for a forbidden character, 60003 for
     * a format error, 60000 when accepted. The checks run in that order, so a mismatch is reported
     * even when the password also has forbidden characters. Example: "abcdefgh" with the same
     * confirmation gives 60003 because every character is lowercase, and "abcdefg1" gives 60000.
     */
    public static int validatePassword(String pwd, String msg) {
        int nDigitCnt = 0;
        int nLowerCnt = 0;
        int nUpperCnt = 0;
        int nOtherCnt = 0;
        int nPswdLength = pwd.length();
        // Each character is counted only in the first class it matches: digit, then lowercase,
        // then uppercase.
        for (int i = 0; i < nPswdLength; i++) {
            if (Character.isDigit(pwd.charAt(i))) {
                nDigitCnt++;
            } else if (Character.isLowerCase(pwd.charAt(i))) {
                nLowerCnt++;
            } else if (Character.isUpperCase(pwd.charAt(i))) {
                nUpperCnt++;
            }
        }
        // Whatever is neither a digit nor a cased letter counts as "other", for example
        // punctuation or uncased letters.
        nOtherCnt = pwd.length() - nLowerCnt - nUpperCnt - nDigitCnt;
        // The comparison is exact and case-sensitive, and a null msg also gives 60001. A null pwd
        // has already thrown at pwd.length().
        if (!pwd.equals(msg)) {
            return 60001;// passwords differ
        } else if (pwd.contains(" ") || pwd.contains("\'") || pwd.contains("\"") || pwd.contains(";") 
                || pwd.contains(":") || pwd.contains("&") ||containsChineseChars(pwd)) {
            return 60002;// illegal characters
        } else if (pwd.length() < 8
                || nPswdLength == nLowerCnt
                || nPswdLength == nUpperCnt
                || nPswdLength == nDigitCnt
                || nPswdLength == nOtherCnt) {
            // Fails when the password is shorter than 8 characters or all of it is a single class.
            // "" with "" lands here because its length is 0.
            return 60003;// format error
        }
        return 60000;// correct
    }
    
    /**
     * The character class covers the ideograph range from 一 to 龥 plus the listed full-width
     * punctuation. find() makes a single such character anywhere enough to return true.
     */
    public static boolean containsChineseChars(String pwd)throws PatternSyntaxException {
        // 验证是否含有中文
        String regex = "[一-龥。；，：“”（）、？《》]";// 中文正则
        Pattern p = Pattern.compile(regex); //  通过正则表达式验证

        Matcher m = p.matcher(pwd);
        return m.find();
    }

    /**
     * Scores password strength from its length and the kinds of characters it contains.
     */
    public static int getPasswordStrength(String pwd) {
        // Length gives a base score: 5 up to 4 characters, 10 for 5 to 7, 25 for 8 or more. Each
        // character is counted in one class, as in validatePassword.
        int nDigitCnt = 0;
        int nLowerCnt = 0;
        int nUpperCnt = 0;
        for (int i = 0; i < pwd.length(); i++) {
            if (Character.isDigit(pwd.charAt(i))) {
                nDigitCnt++;
            } else if (Character.isLowerCase(pwd.charAt(i))) {
                nLowerCnt++;
            } else if (Character.isUpperCase(pwd.charAt(i))) {
                nUpperCnt++;
            }
        }
        int nOtherCnt = pwd.length() - nLowerCnt - nUpperCnt - nDigitCnt;
        int score;
        if (pwd.length() <= 4) {
            score = 5;
        } else if (pwd.length() <= 7) {
            score = 10;
        } else if (pwd.length() >= 8) {
            score = 25;
        } else {
            score = 0;
        }
        // Any letter adds 10, and having both cases adds 10 more.
        if (nLowerCnt != 0 || nUpperCnt != 0) {
            score += 10;
            if (nLowerCnt > 0 && nUpperCnt > 0) {
                score += 10;
            }
        }
        // One digit adds 10, and two or more add 20. The same tiers apply below to other
        // characters, with 10 and 25.
        if (nDigitCnt == 1) {
            score += 10;
        } else if (nDigitCnt > 1) {
            score += 20;
        }
        if (nOtherCnt == 1) {
            score += 10;
        } else if (nOtherCnt > 1) {
            score += 25;
        }
        // Only the highest variety bonus applies, because each one returns at once: +5 for all
        // four kinds, otherwise +3 for three, otherwise +2 for two. For example, "Abc12345!"
        // scores 25+10+10+20+10 = 75, plus 5, for 80. The maximum is 95, and "" scores 5.
        if (nDigitCnt > 0 && nLowerCnt > 0 && nUpperCnt > 0 && nOtherCnt > 0) {
            score += 5;
            return score;
        }
        boolean hasDigit = nDigitCnt > 0;
        boolean hasLower = nLowerCnt > 0;
        boolean hasUpper = nUpperCnt > 0;
        boolean hasOther = nOtherCnt > 0;
        // bonus for three kinds of characters
        if (hasDigit && hasLower && hasUpper || hasDigit && hasLower && hasOther || hasDigit && hasUpper && hasOther
                || hasLower && hasUpper && hasOther) {
            score += 3;
            return score;
        }
        // bonus for two kinds of characters
        return hasDigit && hasLower || hasDigit && hasUpper || hasDigit && hasOther || hasLower && hasUpper
                || hasLower && hasOther || hasUpper && hasOther ? score + 2 : score;
    }

    /**
     * Maps a push event type to display text from an if/else chain where the first match wins.
     * Most checks are exact and case-sensitive. VideoMotion, mobileDetect, FaceComparision,
     * IntrusionAlarm and callEvent ignore case. A null eventType throws at the first equals. Any
     * type not matched falls through to the final default text.
     */
    public static final String getPushTypeText(final Context context, final String eventType) {
        // The array is loaded on every call even when a branch uses a plain string. The indexed
        // branches read entries 1, 3, 4, 5, 6 and 7, so the push_type array must have at least 8
        // items.
        String[] deviceAlarmTypeArray = context.getResources().getStringArray(R.array.push_type);
        if (eventType.equals("AlarmLocal")) {
            return deviceAlarmTypeArray[3];
        }
        else if (eventType.equalsIgnoreCase("VideoMotion") || eventType.equalsIgnoreCase("mobileDetect")) {
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_vedio_motion);
        } else if (eventType.equals("human") || eventType.equals("HumanDetection")) {
            return context.getString(com.mm.android.direct.qseeplus.R.string.device_alarm_type_header_motion);
        } else if (eventType.equals("VideoBlind")) {
            return deviceAlarmTypeArray[1];
        } else if (eventType.equals("StorageNotExist")) {
            return deviceAlarmTypeArray[5];
        } else if (eventType.equals("StorageLowSpace")) {
            return deviceAlarmTypeArray[6];
        } else if (eventType.equals("StorageFailure")) {
            return deviceAlarmTypeArray[7];
        } else if (eventType.equals("NoAnswerCall")) {
            return deviceAlarmTypeArray[4];
        } else if (eventType.equals("CallNoAnswered")) {
            return deviceAlarmTypeArray[4];
        } else if (eventType.equals("FaceDetection")) {
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_face);
        }else if(eventType.equals("PreventRemove")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_prevent_remove);
        }else if(eventType.equals("ActiveInfrared")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_active_infrared);
        }else if(eventType.equals("GasSensor")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_gas_sensor);
        }else if(eventType.equals("SmokingSensor")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_smoking_sensor);
        }else if(eventType.equals("UrgencyButton")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_urgency_button);
        }else if(eventType.equals("DoorMagnetism")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_door_magnetism);
        }else if(eventType.equals("Steal")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_steal);
        }else if(eventType.equals("Perimeter")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_perimeter);
        }else if(eventType.equals("DoorBell")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_door_bell);
        }else if(eventType.equals("HeatImagingTemper")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_temperature);
        }else if(eventType.equals("FireWarning")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_firewaring);
        }else if(eventType.equals("VideoUnFocus")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_unfocus_detection);
        }else if(eventType.equals("CrossLineDetection")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_crossLine_detection);
        }else if(eventType.equals("CrossRegionDetection")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_crossregion_detection);
        }else if (eventType.equals("LeftDetection")) {
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_left_detection);
        } else if (eventType.equals("TakenAwayDetection")) {
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_takenaway_detection);
        }else if(eventType.equals("SceneChange")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_scenechange);
        }else if(eventType.equals("AudioAnomaly")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_audio_detection);
        }else if(eventType.equals("BetweenRulesTemperDiffAlarm")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_difference_in_temperature);
        }else if(eventType.equals("HotSpotWarning")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_hotspot_warning);
        }else if(eventType.equals("ColdSpotWarning")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_coldspot_warning);
        }else if(eventType.equals("FaceOverHeating")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_fever_warning);
        }
        else if (eventType.equals("RCEmergencyCall")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_alarmbox_rcemergencycall);
        }
        else if (eventType.equals("WireLessDevLowPower")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_alarmbox_wireLessDevLowPower);
        }
        else if (eventType.equals("SensorAbnormal")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_alarmbox_SensorAbnormal);
        }
        else if (eventType.equals("ModuleLost")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_alarmbox_ModuleLost);
        }else if(eventType.equals("PartsSelfCheck")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_alarm_parts_self_check);
        }else if(eventType.equals("UnderVoltage")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_under_voltage);
        }else if(eventType.equals("OverVoltage")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_over_voltage);
        }
        else if (eventType.contains("SceneChange")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_scenechange);
        }
        else if (eventType.contains("LeHeadDetection")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_lehead_detection);
        }
        else if (eventType.contains("AlarmNet")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_net_alarm);
        }
        else if (eventType.contains("NetMonitorAbort")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_pic_outline);
        }
        else if (eventType.contains("AlarmIPC")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_pic_outside);
        }
        else if (eventType.contains("AlarmBoxAlarm")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_alarm_box);
        }
        else if (eventType.equalsIgnoreCase("FaceComparision")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_face_comparison);
        }
        else if (eventType.equals("CallBellEvent") || eventType.equals("callBellEvent")){
            return deviceAlarmTypeArray[4];
        }
        else if (eventType.equals("DoorbellCall") || "callEvent".equalsIgnoreCase(eventType)){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_door_call);
        }
        else if (eventType.equalsIgnoreCase("IntrusionAlarm") || eventType.equalsIgnoreCase("Intrusion Alarm")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_intrusion_alarm);
        }
        else if (eventType.equals("CoaxialHighTemperatureAlarm")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_high_temperature);
        }
        else if (eventType.equals("CoaxialLowTemperatureAlarm")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_low_temperature);
        }
        else if (eventType.equals("CoaxialHighHumidityAlarm")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_high_humidity);
        }
        else if (eventType.equals("CoaxialLowHumidityAlarm")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_low_humidity);
        }
        else if (eventType.equals("CoaxialAlarmLocal")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_switch);
        }
        else if(eventType.equals("BatteryLowPower")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_low_power_alarm_kind);
        }
        else if(eventType.contains("AreaAlarm")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_intrusion_alarm);
        }
        else if(eventType.contains("SystemTamper")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_alarmbox_SensorAbnormal);
        }
        else if(eventType.contains("ZoneModuleLost")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_alarmbox_ModuleLost);
        }
        else if(eventType.contains("ACLoss")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_wired_alarm_acloss);
        }
        else if(eventType.contains("LowSystemBattery")){
            return context.getString(com.mm.android.direct.qseeplus.R.string.push_type_alarmbox_wireLessDevLowPower);
        }
        else{
            // Default text for every event type not matched above.
            return context.getString(com.mm.android.direct.qseeplus.R.string.remote_type_alarm_PIR);
        }
    }

    /**
     * Encrypts the normalized UTF-8 text with AES/CBC/PKCS5Padding and returns single-line Base64.
     * Any exception is printed and "" is returned instead.
     */
    public static String encryptAes(String str) {

        byte[] byteStr = null;
        try {

            // The key is the UTF-8 bytes of the lowercased hash text of a fixed string. Its length
            // must therefore be 16, 24 or 32 bytes, or cipher.init throws and the method returns
            // "".
            byte[] keyBytes = CryptoUtils.hash("VENDORKEY").toLowerCase().getBytes("UTF-8");
            // The IV literal is 16 ASCII characters, so it gives the 16 bytes that CBC needs for
            // one AES block.
            byte[] ivBytes = new String("0a52uuEvqlOLc5TO").getBytes("UTF-8");
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec vi = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, key, vi);
            byteStr = cipher.doFinal(CryptoUtils.normalize(str).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT wraps the output every 76 characters and ends it with a newline.
        String result = byteStr == null ? "" : Base64.encodeToString(byteStr, Base64.DEFAULT);
        if (result.endsWith("\n")) {
            // replace removes every newline, including the inner ones from wrapping, so the result
            // is one line.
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
        // removedCount is how many characters were filtered out of the input. When it is positive
        // and the field differs, the filtered text is written back and the cursor moves back by
        // that amount. If that would put the cursor outside the text, the old index is restored
        // and the selection is left as setText put it.
        int removedCount = filterCount - charset.length();

        int index = editText.getSelectionStart();
        if (removedCount > 0 && !charset.equals(editText.getText().toString())) {
            editText.setText(charset);
            index -= removedCount;
            if (index < 0 || index > charset.length()) {
                index += removedCount;
            } else {
                editText.setSelection(index);
            }
        }

        //超过半角字符上限时，从光标处逐个删除字符
        boolean tooLong = false;
        if(AccountUtils.getLength(charset) > charsetMaxSize) {
            tooLong = true;
        }
        // Deletes one character before the cursor per pass, like backspace, or the last character
        // when the cursor is at 0 or past the end. Example: "abcdef" with the cursor at 3 and two
        // deletions needed becomes "abdef" (cursor 2), then "adef" (cursor 1). The length guard
        // ends the loop on empty text.
        while (AccountUtils.getLength(charset) > charsetMaxSize && charset.length() > 0) {
            if(index > 0 && index <= charset.length()) {
                charset = charset.substring(0, index - 1) + charset.substring(index, charset.length());
            } else {
                charset = charset.substring(0, charset.length() - 1);
            }
            // This also decrements in the end-trimming branch, so index can go negative. The range
            // check before setSelection then skips placing the cursor.
            index --;
        }
        // The field is rewritten only when trimming happened, so text already within the limit is
        // not set a second time.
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
                // Two parts without a known scheme are treated as a bare host and port, so
                // "host:554" stays "host:554".
                info = ss[0] + ":" + ss[1];
            }
        }
        return info;
    }

    /**
     * Keeps the input within maxBytes (UTF-8): text past the limit is cut from the end and the
     * cursor moves to the end.
     */
    public static void limitEditTextInput(int charCount, int byteCount, EditText editText, int maxBytes) {
        // byteCount comes from the caller and is trusted only for this early exit. The loop below
        // measures again with AccountUtils.getByteCount.
        if (byteCount <= maxBytes) {
            return;
        }
        String text = editText.getText().toString();
        // Removes one character at a time from the end until the text fits, or until it is empty.
        while (text.length() > 0 && AccountUtils.getByteCount(text) > maxBytes) {
            text = text.substring(0, text.length() - 1);
        }
        editText.setText(text);
        // Needed because setText moves the cursor. Placing it at the end matches where the cut was
        // made.
        editText.setSelection(text.length());
    }

    /**
     * Same rules as bitmapToIndices: exactly 16 words are read.
     */
    public static int[] maskToChannels(int[] bitmap) {
        return bitmapToIndices(bitmap);
    }

    /** The indices of the bits set in one mask word, ascending. */
    public static int[] maskToChannels(int mask) {
        // Bit j becomes channel j. For example, mask 0x11 gives {0,4}. j = 31 tests the sign bit,
        // so negative masks include channel 31.
        int[] buff = new int[32];
        int len = 0;
        for (int j = 0; j < 32; j++) {
            if ((mask & (1 << j)) != 0) {
                buff[len++] = j;
            }
        }
        int[] indices = new int[len];
        System.arraycopy(buff, 0, indices, 0, len);
        return indices;
    }

    /**
     * Same rules as indicesToBitmap: the given array is cleared and reused, not copied.
     */
    public static int[] channelsToMask(int[] indices, int[] bitmap) {
        return indicesToBitmap(indices, bitmap);
    }

    /** One mask word with the bits of the indices set; the old mask is replaced. */
    public static int channelsToMask(int[] indices, int mask) {
        // Java uses only the low five bits of an int shift distance, so index 33 sets the same bit
        // as index 1.
        int result = 0;
        for (int index : indices) {
            result |= 1 << index;
        }
        return result;
    }

    /**
     * Returns exactly the score from getPasswordStrength, from 5 up to 95.
     */
    public static int evaluatePasswordStrength(String pwd) {
        return getPasswordStrength(pwd);
    }
}
