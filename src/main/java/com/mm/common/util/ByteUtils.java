package com.mm.common.util;

import com.mm.device.DeviceInfo;
import com.mm.device.PushDeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Text held in the device library's fixed byte and char buffers, zlib compression, and the JSON
 * form of a device in an exported device list.
 */
public class ByteUtils {
    private ByteUtils() {
    }

    /** The text up to the first 0 byte, trimmed; "" for null. */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int n = 0;
        while (n < bytes.length && bytes[n] != 0) {
            n++;
        }
        try {
            return new String(bytes, 0, n, "UTF-8").trim();
        } catch (UnsupportedEncodingException e) {
            return new String(bytes, 0, n).trim();
        }
    }

    /** Copies the text into buffer, leaving at least one 0 at the end; the rest of buffer is cleared. */
    public static void stringToBytes(String text, String charset, byte[] buffer) {
        java.util.Arrays.fill(buffer, (byte) 0);
        if (text == null) {
            return;
        }
        byte[] bytes = text.getBytes(Charset.forName(charset));
        System.arraycopy(bytes, 0, buffer, 0, Math.min(bytes.length, buffer.length - 1));
    }

    /** The text's characters after a round trip through the charset; null gives an empty array. */
    public static char[] toCharArray(String text, String charset) {
        if (text == null) {
            return new char[0];
        }
        return new String(text.getBytes(Charset.forName(charset)), Charset.forName(charset)).toCharArray();
    }

    public static String concat(CharSequence... parts) {
        StringBuilder sb = new StringBuilder();
        for (CharSequence part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** The video key text the player takes: key id and key joined by a colon. */
    public static String formatVk(byte[] vkId, byte[] vk) {
        return bytesToString(vkId) + ":" + bytesToString(vk);
    }

    /**
     * An account name shown to another user: the first and last characters of the name (of the
     * part before '@' for a mail address) with the rest masked.
     */
    public static String toDisplayText(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        int at = name.indexOf('@');
        String local = at < 0 ? name : name.substring(0, at);
        String rest = at < 0 ? "" : name.substring(at);
        if (local.length() <= 2) {
            return local.charAt(0) + "***" + rest;
        }
        return local.charAt(0) + "***" + local.charAt(local.length() - 1) + rest;
    }

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buf = new byte[1024];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("truncated data");
                }
                out.write(buf, 0, n);
            }
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    public static JSONObject toJsonObject(DeviceInfo device) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Id", device.getId());
        json.put("Name", device.getDeviceName());
        json.put("Sn", device.getSn());
        json.put("Ip", device.getIp());
        json.put("Port", device.getPort());
        json.put("User", device.getUsername());
        json.put("Password", device.getPassword());
        json.put("ChannelCount", device.getChannelCount());
        json.put("Type", device.getType());
        json.put("GroupId", device.getGroupId());
        json.put("State", device.getState());
        return json;
    }

    /** A device from its toJsonObject form; group 1 devices come back as PushDeviceInfo. */
    public static DeviceInfo toDeviceInfo(JSONObject json) throws JSONException {
        int groupId = json.optInt("GroupId");
        DeviceInfo device = groupId == 1 ? new PushDeviceInfo() : new DeviceInfo();
        device.setId(json.optInt("Id"));
        device.setDeviceName(json.optString("Name"));
        device.setSn(json.optString("Sn"));
        device.setIp(json.optString("Ip"));
        device.setPort(json.optString("Port"));
        device.setUsername(json.optString("User"));
        device.setPassword(json.optString("Password"));
        device.setChannelCount(json.optInt("ChannelCount"));
        device.setType(json.optInt("Type"));
        device.setGroupId(groupId);
        device.setState(json.getInt("State"));
        return device;
    }
}
