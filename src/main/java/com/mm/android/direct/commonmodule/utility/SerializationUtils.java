package com.mm.android.direct.commonmodule.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils {

	/**
	 * Copies by serializing into memory and reading back, so everything reachable from the
	 * argument must be Serializable. Any failure is printed, and null is returned.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> T deepCopy(T object) {

		T otherone = null;
		try {
			// write the object out to a byte array
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out;
			out = new ObjectOutputStream(bos);
			out.writeObject(object);
			out.close();

			// make an input stream from the byte array and read
			// a copy of the object back in.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			otherone = (T) in.readObject();
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return otherone;
	}
}
