/*
 * Keeps door push messages in the private "door_pushMessages" preferences, one string per message
 * keyed by its push ID, and turns them into DoorEvent objects. Each stored string is split on
 * "::". Field 0 is the ID, field 2 the type, field 3 the channel, field 4 the content, field 6 the
 * time and field 7 the read flag. Every bulk method skips the "first" and "last" keys. Device
 * names come from DeviceDao2 by channel, or are empty when no device matches. The class is a
 * lazily built singleton, and only getInstance and removeByType are synchronized.
 */
package com.mm.android.direct.door.eventmassage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mm.device.DeviceDao2;
import com.mm.device.PushDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushMessageManager {
	private static PushMessageManager instance = null;

	public static synchronized PushMessageManager getInstance() {
		if (instance == null) {
			instance = new PushMessageManager();
		}
		return instance;
	}

	private PushMessageManager() {

	}

	/**
	 * Bubble sort by the ID parsed as an int, largest first, so the newest message leads. For
	 * example, IDs 3, 7, 5 become 7, 5, 3. An ID that isn't numeric throws NumberFormatException.
	 */
	private void sortMessages(List<DoorEvent> messages) {
		for (int i = 0; i < messages.size(); i++)
			for (int j = 0; j < messages.size() - i - 1; j++) {
				if (Integer.parseInt(messages.get(j).id) < Integer
						.parseInt(messages.get(j + 1).id)) {
					DoorEvent temp = messages.get(j);
					messages.set(j, messages.get(j + 1));
					messages.set(j + 1, temp);
				}
			}
	}

	/**
	 * Builds one event from a raw push string without storing it. A non-numeric channel field
	 * returns null rather than throwing. A string with fewer than eight fields still throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public DoorEvent parseMessage(String message) {
		String[] field = message.split("::");
		String pushID = field[0];
		String type = field[2];
		int channelID;
		try {
			channelID = Integer.valueOf(field[3]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		String content = field[4];
		String time = field[6];
		boolean read = Integer.valueOf(field[7]) != 0;
		String deviceName;
		PushDeviceInfo device = (PushDeviceInfo) DeviceDao2.getInstance().getDeviceById(
				channelID);
		if (device == null)
			deviceName = "";
		else
			deviceName = device.getName();
		DoorEvent event = new DoorEvent();
		event.id = pushID;
		event.type = type;
		event.channelId = channelID;
		event.content = content;
		event.time = time;
		event.read = read;
		event.deviceName = deviceName;
		return event;
	}

	/**
	 * Reads every stored entry except the two marker keys. The event ID is taken from the
	 * preference key rather than from field 0. The list is sorted descending by ID before it is
	 * returned, and it is empty when nothing is stored.
	 */
	public List<DoorEvent> loadMessages(Context context) {
		List<DoorEvent> messages = new ArrayList<DoorEvent>();
		SharedPreferences reader = context.getSharedPreferences("door_pushMessages",
				Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : reader.getAll().entrySet()) {
			if (entry.getKey().equals("first"))
				continue;
			if (entry.getKey().equals("last"))
				continue;
			String[] field = ((String) entry.getValue()).split("::");
			String type = field[2];
			int channelID = Integer.valueOf(field[3]);
			String content = field[4];
			String time = field[6];
			boolean read = Integer.valueOf(field[7]) != 0;
			String deviceName;
			PushDeviceInfo device = (PushDeviceInfo) DeviceDao2.getInstance().getDeviceById(
					channelID);
			if (device == null)
				deviceName = "";
			else
				deviceName = device.getName();
			DoorEvent event = new DoorEvent();
			event.id = entry.getKey();
			event.type = type;
			event.channelId = channelID;
			event.content = content;
			event.time = time;
			event.read = read;
			event.deviceName = deviceName;
			messages.add(event);
		}
		sortMessages(messages);
		return messages;
	}

	/**
	 * Removes every message whose field 3 (the channel field) equals the given number. All
	 * removals share one editor and one commit.
	 */
	public synchronized void removeByType(Context context, int type) {
		SharedPreferences reader = context.getSharedPreferences("door_pushMessages",
				Context.MODE_PRIVATE);
		Iterator<? extends Map.Entry<String, ?>> it = reader.getAll().entrySet().iterator();
		SharedPreferences.Editor writer = reader.edit();
		while (it.hasNext()) {
			Map.Entry<String, ?> entry = it.next();
			if (entry.getKey().equals("first"))
				continue;
			if (entry.getKey().equals("last"))
				continue;
			String[] field = ((String) entry.getValue()).split("::");
			if (Integer.parseInt(field[3]) == type) {
				writer.remove(entry.getKey());
			}
		}
		writer.commit();
	}

	public void removeMessage(Context context, String pushID) {
		SharedPreferences reader = context.getSharedPreferences("door_pushMessages",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor writer = reader.edit();
		writer.remove(pushID);
		writer.commit();
	}

	/**
	 * Deletes all messages in one commit but leaves the "first" and "last" entries in place.
	 */
	public void clearMessages(Context context) {
		SharedPreferences reader = context.getSharedPreferences("door_pushMessages",
				Context.MODE_PRIVATE);
		Iterator<? extends Map.Entry<String, ?>> it = reader.getAll().entrySet().iterator();
		SharedPreferences.Editor writer = reader.edit();
		while (it.hasNext()) {
			Map.Entry<String, ?> entry = it.next();
			if (entry.getKey().equals("first"))
				continue;
			if (entry.getKey().equals("last"))
				continue;
			writer.remove(entry.getKey());
		}
		writer.commit();
	}

	/**
	 * Replaces everything after the last "::" with "1". For example, "9::a::t::2::c::x::10:00::0"
	 * becomes "...::10:00::1". It commits and stops at the first matching key, and does nothing if
	 * the ID isn't stored.
	 */
	public void markAsRead(Context context, String pushID) {
		SharedPreferences reader = context.getSharedPreferences("door_pushMessages",
				Context.MODE_PRIVATE);
		Iterator<? extends Map.Entry<String, ?>> it = reader.getAll().entrySet().iterator();
		SharedPreferences.Editor writer = reader.edit();
		while (it.hasNext()) {
			Map.Entry<String, ?> entry = it.next();
			if (!entry.getKey().equals(pushID))
				continue;
			String oldMessage = (String) entry.getValue();
			String newMessage = oldMessage.substring(0,
					oldMessage.lastIndexOf("::"))
					+ "::1";
			writer.putString(pushID, newMessage);
			writer.commit();
			break;
		}
	}

}
