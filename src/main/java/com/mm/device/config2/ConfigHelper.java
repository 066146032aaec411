/*
 * Synchronous wrappers over INetSDK that the background tasks use. They cover config reads and
 * writes through packed text, a system info query, an IO control state query and user right
 * checks. Each method takes a login handle, blocks on the SDK call and returns true on success; on
 * failure it usually writes an error code into the result object. The three right checks share one
 * pattern: fetch the device's user and right tables, map right names to ids, find the user by
 * name, then test whether that user's id list holds a wanted id.
 */
package com.mm.device.config2;

import android.annotation.SuppressLint;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.OPR_RIGHT_NEW;
import com.company.NetSDK.USER_MANAGE_INFO_NEW;
import com.mm.entity.CallInfoParams;
import com.mm.entity.CallRequest;
import com.mm.entity.IoControlResult;
import com.mm.entity.PacketParam;
import com.mm.entity.QueryResult;
import com.mm.entity.ReplayParams;
import com.mm.entity.SetConfigResult;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseValueOf")
public class ConfigHelper {

	/**
	 * A lazy singleton created without locking; the tasks reach the helper only through
	 * getInstance.
	 */
	private static ConfigHelper	instance;
	private final int			bufferSize	= 30 * 1024;

	public ConfigHelper() {
	}

	public static ConfigHelper getInstance() {
		if (instance == null) {
			instance = new ConfigHelper();
		}
		return instance;
	}

	/**
	 * result.state is set only when the query succeeds, from the Integer passed to the SDK; on
	 * failure result is left untouched and no error code is recorded.
	 */
	public boolean queryIoControlState(long nLoginHandle, int emType, IoControlResult result) {
		Integer nbuffer = new Integer(0);
		boolean query = INetSDK.QueryIOControlState(nLoginHandle, emType, null, nbuffer, 5000);
		if (!query) {
			return false;
		}
		result.state = nbuffer;
		return true;
	}

	public boolean getNewDevConfig(long nLoginHandle, CallInfoParams params, CallRequest result) {
		Integer nerror = new Integer(0);
		char[] buffer = new char[bufferSize];
		boolean getnewdevconfig = INetSDK.GetNewDevConfig(nLoginHandle, params.command, params.channel, buffer, bufferSize,
				nerror, 5000);
		if (!getnewdevconfig) {
			result.error = INetSDK.GetLastError();
			return false;
		}
		// ParseData fills result.data in place, so it must already hold an object of the type that
		// matches params.command; -1 marks a parse failure, kept apart from SDK errors.
		boolean parse = INetSDK.ParseData(params.command, buffer, result.data, null);
		if (!parse) {
			result.error = -1;
			return false;
		}
		return true;
	}

	/**
	 * Example: if the right table maps the name in params.rightName to id 12 and the user's rights
	 * are {3, 12}, the method returns true. If the name is not in the table, rightId stays -1. If
	 * the user is not found, it returns false without setting result.error; only a failed user
	 * query sets -7777.
	 */
	public boolean hasUserRight(long nLoginHandle, ReplayParams params, QueryResult result) {
		USER_MANAGE_INFO_NEW userInfoNew = new USER_MANAGE_INFO_NEW();
		boolean flag = INetSDK.QueryUserInfoNew(nLoginHandle, userInfoNew, 5000);
		if (flag) {
			OPR_RIGHT_NEW[] ropr_rights = userInfoNew.rightList;
			int rightId = -1;
			int[] rights = null;
			for (int i = 0; i < ropr_rights.length; i++) {
				// trim strips leading and trailing chars up to space, including any '\0' fill left
				// in the name array, before the comparison.
				if (String.valueOf(ropr_rights[i].name).trim().equals(params.rightName)) {
					rightId = ropr_rights[i].dwID;
					break;
				}
			}
			// 遍历用户列表
			for (int i = 0; i < userInfoNew.userList.length; i++) {
				// 用户名
				String name = new String(userInfoNew.userList[i].name).trim();
				if (name.equals(params.userName)) {
					rights = userInfoNew.userList[i].rights;
					break;
				}
			}
			if (rights == null) {
				return false;
			}
			// The user's rights are compared by id only, and the first match returns true.
			for (int i = 0; i < rights.length; i++) {
				if (rightId == rights[i]) {
					return true;
				}
			}
		} else {
			int errorCode = -7777;
			result.error = errorCode;
			return false;
		}
		return false;
	}

	public boolean setNewDevConfig(long nLoginHandle, PacketParam params, SetConfigResult result) {
		Integer nerror = new Integer(0);
		Integer nRestart = new Integer(0);
		char[] szBuffer = new char[bufferSize];
		boolean packetData = INetSDK.PacketData(params.command, params.config, szBuffer, bufferSize);
		if (!packetData) {
			result.error = INetSDK.GetLastError();
			return false;
		}

		boolean setnewdevconfig = INetSDK.SetNewDevConfig(nLoginHandle, params.command, params.channel, szBuffer, bufferSize,
				nerror, nRestart, 5000);
		if (!setnewdevconfig) {
			// Unlike ConfigDispatcher.setNewDevConfig, this takes the error from GetLastError
			// rather than from the nerror box.
			result.error = INetSDK.GetLastError();
			return false;
		}
		return true;
	}

	public boolean queryNewSystemInfo(long nLoginHandle, CallInfoParams params, CallRequest result) {
		Integer retLen = new Integer(0);
		char szBuffer[] = new char[bufferSize];
		// retLen is passed but not read, and the whole 30720-char buffer goes to ParseData.
		boolean queryNewSystemInfo = INetSDK.QueryNewSystemInfo(nLoginHandle, params.command, params.channel, szBuffer, retLen, 5000);

		if (!queryNewSystemInfo) {
			result.error = INetSDK.GetLastError();
			return false;
		}
		// Parses with params.command, so result.data must suit that command.
		boolean parseData = INetSDK.ParseData(params.command, szBuffer, result.data, null);
		if (!parseData) {
			result.error = -1;
			return false;
		}
		return true;
	}

	// true if the user holds any one of the given rights
	public boolean hasAnyUserRight(long nLoginHandle, ReplayParams params, QueryResult result) {
		USER_MANAGE_INFO_NEW userInfoNew = new USER_MANAGE_INFO_NEW();
		boolean flag = INetSDK.QueryUserInfoNew(nLoginHandle, userInfoNew, 5000);
		if (flag) {
			OPR_RIGHT_NEW[] ropr_rights = userInfoNew.rightList;
			// Collects every id whose name matches any entry of params.rightNames; the inner break
			// stops scanning names once one matches the current right, so each right is added at
			// most once.
			List<Integer> rightId = new ArrayList<Integer>();
			int[] rights = null;
			for (int i = 0; i < ropr_rights.length; i++) {
				for (String str : params.rightNames) {
					if (String.valueOf(ropr_rights[i].name).trim().equals(str)) {
						rightId.add(ropr_rights[i].dwID);
						break;
					}
				}
			}
			// 遍历用户列表
			for (int i = 0; i < userInfoNew.userList.length; i++) {
				// 用户名
				String name = new String(userInfoNew.userList[i].name).trim();
				if (name.equals(params.userName)) {
					rights = userInfoNew.userList[i].rights;
					break;
				}
			}
			if (rights == null) {
				return false;
			}
			for (int i = 0; i < rights.length; i++) {
				// contains boxes rights[i] and compares it by value through equals.
				if (rightId.contains(rights[i])) {
					return true;
				}
			}
		} else {
			int errorCode = -7777;
			result.error = errorCode;
			return false;
		}
		return false;
	}

	public boolean hasAuthManuRight(long nLoginHandle, ReplayParams params, QueryResult result) {
		USER_MANAGE_INFO_NEW userInfoNew = new USER_MANAGE_INFO_NEW();
		boolean flag = INetSDK.QueryUserInfoNew(nLoginHandle, userInfoNew, 5000);
		if (flag) {
			OPR_RIGHT_NEW[] ropr_rights = userInfoNew.rightList;
			int rightId = -1;
			int[] rights = null;
			// the requested right or the "AuthManuCtr" right, whichever comes first
			for (int i = 0; i < ropr_rights.length; i++) {
				// Either name ends the scan, so if "AuthManuCtr" comes before params.rightName in
				// the table, only its id is checked.
				if (String.valueOf(ropr_rights[i].name).trim().equals(params.rightName) || String.valueOf(ropr_rights[i].name).trim().equals("AuthManuCtr")) {
					rightId = ropr_rights[i].dwID;
					break;
				}
			}
			// 遍历用户列表
			for (int i = 0; i < userInfoNew.userList.length; i++) {
				// 用户名
				String name = new String(userInfoNew.userList[i].name).trim();
				if (name.equals(params.userName)) {
					rights = userInfoNew.userList[i].rights;
					break;
				}
			}
			if (rights == null) {
				return false;
			}
			for (int i = 0; i < rights.length; i++) {
				if (rightId == rights[i]) {
					return true;
				}
			}
		} else {
			// A failed user table query gives the same -7777 code as in the other right checks.
			int errorCode = -7777;
			result.error = errorCode;
			return false;
		}
		return false;
	}
}
