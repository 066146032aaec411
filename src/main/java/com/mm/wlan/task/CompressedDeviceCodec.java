/*
 * Converts device lists to and from a compact text form and can add decoded devices to the local
 * device store. Encoding serializes each device to a JSON array, compresses it and text-encodes
 * the bytes, optionally prefixing a key flag derived from a serial number. The two add methods
 * reverse that pipeline and insert each device unless a stored device matches it, returning a map
 * whose key 0 lists stored ids and key -1 lists rejected payload ids, plus a marker key -99 or -66
 * when prefixed input is not decoded. decodeDevices only reverses the encoding and never touches
 * storage.
 */
package com.mm.wlan.task;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.common.util.ByteUtils;
import com.mm.util.crypto.KeyDerivation;
import com.mm.util.text.StringEncoder;
import com.mm.device.ChannelDao2;
import com.mm.device.DeviceDao2;
import com.mm.device.DeviceDatabase;
import com.mm.device.DeviceInfo;
import com.mm.device.PushDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompressedDeviceCodec {

	/**
	 * Created on the first getInstance call; the class keeps no other state.
	 */
	private static CompressedDeviceCodec instance = null;

	private CompressedDeviceCodec() {

	}

	public static CompressedDeviceCodec getInstance() {
		if (instance == null) {
			instance = new CompressedDeviceCodec();
		}

		return instance;
	}

	/**
	 * Returns null for an empty list and on any compression or encoding failure. When sn is
	 * exactly "" the bare encoded data is returned; any other sn gives "DMSS:<flag>:<data>", the
	 * form decodeAndAddDevicesWithKey checks.
	 */
	public String encodeDevices(ArrayList<DeviceInfo> list, String sn) {
		if (list.isEmpty()) {
			return null;
		}

		JSONArray deviceArray = new JSONArray();
		// A JSONException ends the loop early, but the devices already placed in the array are
		// still compressed below.
		try {
			for (int i = 0; i < list.size(); ++i) {
				JSONObject json = ByteUtils.toJsonObject(list.get(i));
				// A null conversion is skipped, so later entries are placed at the next free
				// index and the array holds no null gaps.
				if (json != null) {
					deviceArray.put(deviceArray.length(), json);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String uncompressedData = deviceArray.toString();
		try {
			// The three log lines record the raw JSON length, the encoded length and their ratio
			// as a percentage; for example, 300 encoded bytes from 1200 raw bytes logs 25.0%.
			LogHelper.d("zip", "\u538b\u7f29\u524d\u7684\u6570\u636e:" + uncompressedData + ",\u957f\u5ea6\uff1a" + uncompressedData.getBytes("UTF-8").length, null);
			// Compressed bytes are text-encoded so the result can travel as a string.
			byte[] result = ByteUtils.compress(uncompressedData.getBytes("utf-8"));
			String encodeData = StringEncoder.encode(result);
			LogHelper.d("zip", "\u538b\u7f29\u540e\u7684\u6570\u636e\uff1a" + encodeData + ",\u957f\u5ea6\uff1a" + encodeData.getBytes("UTF-8").length, null);
			LogHelper.d("zip", "\u538b\u7f29\u7387\uff1a" + 1.0 * encodeData.getBytes("UTF-8").length / uncompressedData.getBytes("UTF-8").length * 100 + "%", null);
			String spliceStr = "";
			if ("".equals(sn)) {
				spliceStr = encodeData;
			} else {
				String newKeyFlag = KeyDerivation.derive(sn);
				// Decoders split on ':' and read field 2, so the payload is recovered whole only
				// if the encoded text holds no colon.
				spliceStr = "DMSS" + ":" + newKeyFlag + ":" + encodeData;
			}
			return spliceStr;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached only when the compress, encode or prefix step throws.
		return null;
	}

	/**
	 * Keys 0 and -1 are always present. Any input containing "DMSS:" is only logged, not decoded.
	 * Exceptions are swallowed, so devices inserted before a failure stay stored and stay in the
	 * success list.
	 */
	public HashMap<Integer, List<Integer>> decodeAndAddDevices(String data, int path) {

		HashMap<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
		List<Integer> addSucceedList = new ArrayList<Integer>();
		List<Integer> addFailList = new ArrayList<Integer>();
		map.put(0, addSucceedList);
		map.put(-1, addFailList);
		try {
			LogHelper.d("zip", "\u89e3\u538b\u7f29\u524d\u7684\u6570\u636e:" + data + ",\u957f\u5ea6\uff1a" + data.getBytes("UTF-8").length, null);
			if (data.contains("DMSS:")) {
				LogHelper.d("blue", "before split result = " + data, null);
				String[] strs = data.split(":");
				LogHelper.d("blue", "before split result = " + strs[1], null);
				LogHelper.d("blue", "after split result = " + strs[2], null);
				// -99 marks key-flagged input that this method does not decode; the 0 and -1 lists
				// stay empty.
				map.put(-99, new ArrayList<Integer>());
				return map;
			} else {
				byte[] dataInByte = StringEncoder.decode(data);
				String result = new String(ByteUtils.decompress(dataInByte), "utf-8");
				LogHelper.d("zip", "\u89e3\u538b\u7f29\u540e\u7684\u6570\u636e:" + result + ",\u957f\u5ea6\uff1a" + result.getBytes("UTF-8").length, null);
				JSONArray deviceArray = new JSONArray(result);
				for (int i = 0; i < deviceArray.length(); ++i) {
					DeviceInfo device = ByteUtils.toDeviceInfo(deviceArray.getJSONObject(i));
					if (device != null) {
						// The duplicate check depends on state. States 1 and 2 match on an
						// upper-cased address with port and play count, and states 4 and 0 match
						// on name or IP. Every device that passes its first check, and every other
						// state, then meets a final name/address/port check using the address as
						// given.
						if (((device.getState() == 1) || (device.getState() == 2)) && DeviceDao2.getInstance()
								.existsByNameOrAddress(device.getDeviceName(), device.getAddress().toUpperCase(),
										String.valueOf(device.getPort()), device.getPlayNum())) {
							addFailList.add(device.getId());
							continue;
						} else if ((((device.getState() == 4) || (device.getState() == 0)) && DeviceDao2.getInstance()
								.existsByNameOrIp(device.getDeviceName(), device.getAddress()))) {
							addFailList.add(device.getId());
							continue;
						} else if (DeviceDao2.getInstance().existsByNameOrAddress(device.getDeviceName(), device.getAddress(),
								String.valueOf(device.getPort()), device.getPlayNum())) {
							addFailList.add(device.getId());
							continue;
						}

						// Play count is forced to 1 only after the duplicate checks, which used
						// the payload's own value.
						device.setPlayNum(1);
						DeviceDao2.getInstance().insertDevice(device);

						// For group 1 the stored record is reloaded by uid and its mode set to 0
						// before being written back.
						if (device.getGroupId() == 1) {
							PushDeviceInfo pushDeviceInfo = (PushDeviceInfo) DeviceDao2.getInstance()
									.getByUid(device.getUid());
							if (pushDeviceInfo != null) {
								pushDeviceInfo.setMode(0);
								DeviceDao2.getInstance().updateDevice(pushDeviceInfo);
							}
						}

						// The id is read from the "devices" sequence right after the insert. If it
						// is -1, no channel names are written, but -1 is still added to the
						// success list.
						int nDeviceId = DeviceDatabase.getInstance().getSequence("devices");

						if (nDeviceId != -1) {
							// 新增的视频通道名称
							ChannelDao2.getInstance()
									.insertChannelNames(nDeviceId, 1,
											OEMMoudle.instance().getDefaultChnName());
						}

						addSucceedList.add(nDeviceId);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Works like decodeAndAddDevices except that prefixed input is decoded when its flag equals
	 * the one derived from sn, the same derivation encodeDevices uses. Unprefixed data is decoded
	 * without checking sn.
	 */
	public HashMap<Integer, List<Integer>> decodeAndAddDevicesWithKey(String data, String sn) {

		HashMap<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
		List<Integer> addSucceedList = new ArrayList<Integer>();
		List<Integer> addFailList = new ArrayList<Integer>();
		map.put(0, addSucceedList);
		map.put(-1, addFailList);
		try {
			LogHelper.d("zip", "\u89e3\u538b\u7f29\u524d\u7684\u6570\u636e:" + data + ",\u957f\u5ea6\uff1a" + data.getBytes("UTF-8").length, null);
			String keyFlag = "";
			if (data.contains("DMSS:")) {
				LogHelper.d("blue", "before split result = " + data, null);
				String[] strs = data.split(":");
				keyFlag = strs[1];
				LogHelper.d("blue", "before split result = " + keyFlag, null);
				String validKeyFlag = KeyDerivation.derive(sn);

				// A flag mismatch adds key -66 and returns before anything is decoded or inserted.
				if (!validKeyFlag.equals(keyFlag)) {
					map.put(-66, new ArrayList<Integer>());
					return map;
				} else {
					// Only the payload field is kept for decoding.
					data = strs[2];
				}
				LogHelper.d("blue", "after split result = " + data, null);
			}
			byte[] dataInByte = StringEncoder.decode(data);
			String result = new String(ByteUtils.decompress(dataInByte), "utf-8");
			LogHelper.d("zip", "\u89e3\u538b\u7f29\u540e\u7684\u6570\u636e:" + result + ",\u957f\u5ea6\uff1a" + result.getBytes("UTF-8").length, null);
			JSONArray deviceArray = new JSONArray(result);
			for (int i = 0; i < deviceArray.length(); ++i) {
				DeviceInfo device = ByteUtils.toDeviceInfo(deviceArray.getJSONObject(i));
				if (device != null) {
					// Same state-dependent duplicate rules as in decodeAndAddDevices.
					if (((device.getState() == 1) || (device.getState() == 2) )
							&& DeviceDao2.getInstance().existsByNameOrAddress(device.getDeviceName(),
									device.getAddress().toUpperCase(), String.valueOf(device.getPort()), device.getPlayNum())) {
						addFailList.add(device.getId());
						continue;
					} else if ((((device.getState() == 4) || (device.getState() == 0)) && DeviceDao2
							.getInstance().existsByNameOrIp(device.getDeviceName(), device.getAddress()))) {
						addFailList.add(device.getId());
						continue;
					} else if (DeviceDao2.getInstance().existsByNameOrAddress(device.getDeviceName(), device.getAddress(),
							String.valueOf(device.getPort()), device.getPlayNum())) {
						addFailList.add(device.getId());
						continue;
					}

					device.setPlayNum(1);
					DeviceDao2.getInstance().insertDevice(device);

					if (device.getGroupId() == 1) {
						PushDeviceInfo pushDeviceInfo = (PushDeviceInfo) DeviceDao2.getInstance()
								.getByUid(device.getUid());
						if (pushDeviceInfo != null) {
							pushDeviceInfo.setMode(0);
							DeviceDao2.getInstance().updateDevice(pushDeviceInfo);
						}
					}

					// As above, -1 skips the channel names but is still recorded as a success.
					int nDeviceId = DeviceDatabase.getInstance().getSequence("devices");

					if (nDeviceId != -1) {
						// 新增的视频通道名称
						ChannelDao2.getInstance()
								.insertChannelNames(nDeviceId, 1,
										OEMMoudle.instance().getDefaultChnName());
					}

					addSucceedList.add(nDeviceId);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * No prefix is stripped, so the input must be the bare encoded payload. On any exception the
	 * devices parsed so far are returned.
	 */
	public List<DeviceInfo> decodeDevices(String data, int path) {

		List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
		try {
			// The logged lengths here use the platform default charset rather than UTF-8.
			LogHelper.d("zip", "\u89e3\u538b\u7f29\u524d\u7684\u6570\u636e:" + data + ",\u957f\u5ea6\uff1a" + data.getBytes().length, null);

			byte[] dataInByte = StringEncoder.decode(data);
			String result = new String(ByteUtils.decompress(dataInByte), "utf-8");
			LogHelper.d("zip", "\u89e3\u538b\u7f29\u540e\u7684\u6570\u636e:" + result + ",\u957f\u5ea6\uff1a" + result.getBytes().length, null);
			JSONArray deviceArray = new JSONArray(result);
			for (int i = 0; i < deviceArray.length(); ++i) {
				DeviceInfo device = ByteUtils.toDeviceInfo(deviceArray.getJSONObject(i));
				if (device != null) {
					// Play count is set to 1 as in the add paths, so the returned devices match
					// what those paths would store.
					device.setPlayNum(1);
					deviceList.add(device);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceList;
	}
}
