/*
 * Builds a Camera from a JSON string. It reads the "className" field and maps one of five known
 * names to its class. Gson then deserializes the whole string into that class. It returns null
 * when the JSON cannot be parsed, when "className" is absent, or when the name is not one of the
 * five.
 */
package com.mm.Api;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建CameraFactory类工厂，利用json直接创建Camera
 * 
 * @param cameraJson
 *            包含Camera信息的json
 */
public class CameraFactory {

	public static Camera getCameraByJson(String cameraJson) {
		Class classz = null;
		String className = null;
		try {

			JSONObject jsonObject = new JSONObject(cameraJson);
			className = jsonObject.getString("className");

			if (className.equals("RTSPCamera")) {

				classz = RTSPCamera.class;

			} else if (className.equals("FileCamera")) {
				classz = FileCamera.class;
			} else if (className.equals("DirectPBCamera")) {
				classz = DirectPBCamera.class;
			} else if (className.equals("DirectRTCamera")) {
				classz = DirectRTCamera.class;
			} else if (className.equals("CloudCamera")) {
				classz = CloudCamera.class;
			}

		} catch (JSONException e) {
			return null;
		}
		// This is reached with classz null when className matches none of the five names, and the
		// match is case-sensitive.
		if (classz == null) {
			return null;
		}
		Gson gson = new Gson();
		Camera camera = (Camera) gson.fromJson(cameraJson, classz);
		return camera;
	}
}
