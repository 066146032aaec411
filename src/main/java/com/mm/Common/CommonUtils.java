/*
 * Static helpers for Android UI code: converting dp to pixels, loading bitmaps, looking up
 * resources, and reading raw attribute values. A bitmap is loaded by name through ImagePool when
 * bUseImagePool is set. Otherwise it is read first from an "assets/" folder beside the app's files
 * directory and then from the packaged assets. Resources are found by id, by getIdentifier, or by
 * reflection over the package's R nested classes. The assets folder path is computed once and
 * cached in a static field.
 */
package com.mm.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CommonUtils {
	
	/**
	 * Package-private and false by default; loadBitmap(Context,String) reads it to pick ImagePool
	 * over direct loading.
	 */
	static boolean bUseImagePool;

	/**
	 * Adding 0.5 before truncation rounds positive results to nearest: 7dp at density 1.5 gives
	 * 10.5 + 0.5 = 11. Negative values still truncate toward zero: -7dp gives -10.
	 */
	public static int dp2Px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
	
	/**
	 * Cache for getAssetFilePath; it stays null until getFilesDir returns a directory.
	 */
	static String strAsserPath;
	
	/**
	 * If getFilesDir returns null, nothing is cached and null is returned, so the next call tries
	 * again.
	 */
	protected static String getAssetFilePath(Context con) {
		if ( strAsserPath != null )
			return strAsserPath;
		File dir =  con.getFilesDir();
		
		if ( dir != null ) {
			strAsserPath = dir.getAbsolutePath();
			
			// Keeps everything up to and including the last slash, so "/a/b/files" becomes "/a/b/"
			// and then "/a/b/assets/".
			strAsserPath = strAsserPath.substring(0, strAsserPath.lastIndexOf("/") + 1 );
			strAsserPath += "assets/";
		}
		return strAsserPath;
	}

	/**
	 * The match is case-insensitive and can be anywhere in the string. So "icon" becomes
	 * "icon.png", while "icon.PNG" and "a.png.bak" are returned unchanged.
	 */
	public static String checkAtrriValueByPNG(String str) {
		if ( str == null )
			return null;
		if ( str != null
				&& str.toLowerCase(Locale.US).indexOf(".png") == -1 ) {
			str += ".png";
		}
		return str;
	}
	public static Bitmap loadBitmap(Context con, String str) {
		if (str == null)
			return null;
		
		if (bUseImagePool) {
			return ImagePool.getInstance().loadBitmap(con, str);
		} else {
			return tryLoadBitmap(con, str);
		}
		
		
	}
	
	/**
	 * The file beside the app directory wins; the packaged asset is tried only when the file
	 * decode yields null.
	 */
	protected static Bitmap tryLoadBitmap(Context con, String str) {
		Bitmap bmp;
		bmp = loadBitmapInPathFile(getAssetFilePath(con), str);
		if (bmp == null) {
			bmp = LoadBitmapInAssetsFile(con, str);
		}
		return bmp;
		
	}

	/**
	 * resid must name a bitmap drawable; any other drawable type fails the cast with
	 * ClassCastException.
	 */
	public static Bitmap loadBitmap(Context con, int resid) {
		if ( con == null || con.getResources() == null ) {  
			return null;
		} 
		if ( resid == 0 ) {
			return null;
		}  
		BitmapDrawable drawble = (BitmapDrawable) con.getResources().getDrawable(resid);
		if ( drawble == null )  {
			return null;
		}
		return drawble.getBitmap();
	}


	/**
	 * con must not be null, since only its resources are checked. resid 0 yields "", while missing
	 * resources yield null.
	 */
	public static String loadString(Context con, int resid) {
		if ( con.getResources() == null ) {  
			return null;
		} 
		if ( resid == 0 ) {
			return "";
		}  
		return con.getResources().getString(resid);
	}

	/**
	 * Returns the first attribute whose name matches exactly, or -1 (also with no attrs, as from
	 * a view built in code). srtAttrName must not be null.
	 */
	private static int getAttrPosByName(AttributeSet attrs, String srtAttrName){
		if (attrs == null) return -1;
		int 	count = attrs.getAttributeCount();
		for (int i = 0; i < count; ++i) {
			
			String	attrName = attrs.getAttributeName(i);
			if ( srtAttrName.equals( attrName ) ) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the raw string value, or null when attrs is null or the name is absent.
	 */
	public static String getAttrValue(AttributeSet attrs, String srtAttrName) {
		 
		int 	pos = getAttrPosByName(attrs, srtAttrName);
		if ( pos == -1 ) {
			return null;
		}
		return attrs.getAttributeValue( pos );
	}

	/**
	 * An open failure is printed and turned into null. The stream is closed after decoding whether
	 * or not the decode produced a bitmap.
	 */
	private static Bitmap LoadBitmapInAssetsFile(Context con, String str) {

		InputStream ins = null;
		try {
			ins = con.getAssets().open(str);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if ( ins == null ) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(ins);
		} finally {
			try {
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * path is joined directly to the name, so it must end with a slash, as the value from
	 * getAssetFilePath does.
	 */
	private static Bitmap loadBitmapInPathFile(String path,  String str) {
		return BitmapFactory.decodeFile( path + str);
	}
	
	/**
	 * With defType null, getIdentifier needs a name that carries its type, such as
	 * "drawable/icon". Null inputs and unknown names both give 0.
	 */
	public static int getResourceID(String name, Context con) {
		if ( name == null ) {
			return 0;
		}
		if ( con == null  ) {
			return 0;
		}
		
		int 	resID = con.getResources().getIdentifier(name, null,  con.getPackageName() );
		if ( resID == 0 ) {
    		return 0;
		}
		return resID;
	}
	
	/**
	 * Loads packName + ".R" and keeps the text after "$" in each nested class name
	 * ("com.x.R$drawable" gives "drawable"). It then reads the static int field from the first
	 * class that matches. The caught reflection errors are printed and leave the result at 0.
	 */
	public static int getResourseIdByName(String packName, String className, String name) {
		int id = 0;
		try {
			Class<?>[] clazzs = Class.forName(packName + ".R").getClasses();
			Class<?> clazz = null;
			for (int i = 0; i < clazzs.length; i++) {

				String s = clazzs[i].getName().split("\\$")[1];

				if (s.equals(className)) {
					clazz = clazzs[i];
					break;
				}
			}
			if (clazz != null)
				id = clazz.getField(name).getInt(clazz);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * Same lookup as getResourseIdByName, but the field is read as an int[]. If no class matches
	 * or a caught reflection error occurs, the result is null.
	 */
	public static int[] getResourseIdArrayByName(String packName, String className, String name) {
		int[] id = null;
		try {
			Class<?>[] clazzs = Class.forName(packName + ".R").getClasses();
			Class<?> clazz = null;
			for (int i = 0; i < clazzs.length; i++) {

				String s = clazzs[i].getName().split("\\$")[1];

				if (s.equals(className)) {
					clazz = clazzs[i];
					break;
				}
			}
			if (clazz != null)
				id = (int[])clazz.getField(name).get(clazz);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}
	
}
