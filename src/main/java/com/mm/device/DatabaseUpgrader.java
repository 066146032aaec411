/*
 * Brings the device database schema and stored data forward one version at a time. Each upgradeToN
 * method reads the stored version and does its work only while the database is still below N.
 * upgrade calls the steps in ascending order and picks among the password steps by the version
 * reached, so a database at any older version passes through every later step, and steps already
 * applied change nothing. Every step holds the monitor of the DeviceDatabase singleton, the same
 * lock MessageDao takes, so migrations and message access never interleave. Most steps run in one
 * transaction and set their version inside it, so a failure rolls back both the change and the
 * version bump.
 */
package com.mm.device;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.common.util.CryptoUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseUpgrader {

	/**
	 * Created lazily by getInstance; the upgrader holds no other state, so one shared object
	 * serves every caller.
	 */
	private static DatabaseUpgrader instance;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized DatabaseUpgrader getInstance() {
		if (instance == null) {
			instance = new DatabaseUpgrader();
		}
		return instance;
	}
	
	/**
	 * Adds the pushtype column to pushs and sets it to 0 on every existing row. Then it gives each
	 * device 20 alarm output channel rows. When the database is already at 100 or above, it goes
	 * straight to upgradeTo101 instead.
	 */
	private void upgradeTo100(SQLiteDatabase db, Context context) {
		synchronized (DeviceDatabase.getInstance()) {
			if (db.getVersion() < 100) {
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE pushs ADD pushtype INTEGER");

					SQLiteStatement stmt = db.compileStatement("UPDATE pushs SET pushtype = ? WHERE id = ?");
					Cursor c = db.rawQuery("SELECT id FROM pushs", null);
					// ALTER TABLE ADD without a default leaves the new column NULL on old rows, so
					// each row is set to 0 explicitly by its id.
					while (c.moveToNext()) {
						stmt.bindLong(1, 0L);
						stmt.bindLong(2, c.getInt(0));
						stmt.execute();
					}
					c.close();
					stmt.close();

					// Every device gets 20 alarm output channels
					stmt = db.compileStatement("INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)");
					c = db.rawQuery("SELECT id FROM devices", null);
					while (c.moveToNext()) {
						int id = c.getInt(0);
						for (int i = 0; i < 20; i++) {
							// Numbers are zero-based but names are one-based: num 0 is named Alarm
							// out channel 1, and num 19 is named Alarm out channel 20.
							String name = "Alarm out channel " + String.format(Locale.US, "%d", i + 1);
							stmt.bindLong(1, id);
							stmt.bindLong(2, i);
							stmt.bindString(3, name);
							stmt.bindLong(4, 0);
							stmt.execute();
						}
					}
					c.close();
					stmt.close();

					// Any exception before this point skips it, so endTransaction rolls back the
					// column and the inserted channels, and the version stays below 100; the next
					// upgrade then tries the step again.
					db.setTransactionSuccessful();
					db.setVersion(100);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			} else {
				// After this call the version is normally 101, so the upgradeTo101 call that
				// upgrade makes next finds nothing to do.
				upgradeTo101(db);
			}
		}
	}

	/**
	 * Existing devices take the column defaults, 1 for previewType and 2 for playbackType.
	 */
	private void upgradeTo101(SQLiteDatabase db) {
		synchronized (DeviceDatabase.getInstance()) {
			if (db.getVersion() < 101) {
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE devices ADD previewType INTEGER default 1");
					db.execSQL("ALTER TABLE devices ADD playbackType INTEGER default 2");
					db.setTransactionSuccessful();
					db.setVersion(101);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			} 
		}
	}

	
	/**
	 * Adds device and channel columns, then rewrites the channelMap of every group in the same
	 * transaction.
	 */
	private void upgradeTo102(SQLiteDatabase db) {
		synchronized (DeviceDatabase.getInstance()) {
			if (db.getVersion() < 102) {
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE devices ADD devicetype INTEGER default 3");
					db.execSQL("ALTER TABLE devices ADD isSupportPreview INTEGER default 0");
					db.execSQL("ALTER TABLE devices ADD hasVTO INTEGER default 0");
					db.execSQL("ALTER TABLE channels ADD previewno INTEGER default -1");
					db.execSQL("ALTER TABLE channels ADD isVTO INTEGER default 0");
					
					// Strip the "&..." suffix from every entry of each group's channel map
					Cursor cursor = db.rawQuery("select * from groups", null);
					try {
					while (cursor.moveToNext()) {
						StringBuffer buffer = new StringBuffer();
						// Example: a channelMap of "3&12,5&7" becomes "3,5"; an entry without "&"
						// is kept whole, because split returns the entry itself as element 0.
						String channelMap = cursor.getString(cursor.getColumnIndex("channelMap"));
						String[] channelMapArray = channelMap.split(",");
						int size = channelMapArray.length;
						for (int i = 0; i < size; i++) {
							String[] channelAndID = channelMapArray[i].split("&");
							// A comma goes before every entry except the first, so no separator
							// leads or trails.
							if (i !=0) {
								buffer.append(",");
							}
							buffer.append(channelAndID[0]);
						}
						SQLiteStatement stmt = db.compileStatement("UPDATE groups SET channelMap = ? WHERE id = ?");
						stmt.bindString(1, buffer.toString());
						// The first column of the select * row is used as the group id for the
						// update.
						stmt.bindLong(2, cursor.getInt(0));
						stmt.execute();
						stmt.close();
					}
					
					} finally {
						// The cursor is closed even when a row throws, for example on a null
						// channelMap; the exception then reaches the outer catch, and the column
						// additions are rolled back along with the map rewrites.
						cursor.close();
					}
					db.setTransactionSuccessful();
					db.setVersion(102);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			} 
		}
	}
	
	private void upgradeTo103(SQLiteDatabase db) {
		synchronized (DeviceDatabase.getInstance()) {
			if (db.getVersion() < 103) {
				db.beginTransaction();
				try {
					// Every existing device gets type 0.
					db.execSQL("ALTER TABLE devices ADD type INTEGER default 0");
					db.setTransactionSuccessful();
					db.setVersion(103);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			} 
		}
	}

	/**
	 * Changes the connection details of the device with id 1, but only while it still points at
	 * the old address on port 37777.
	 */
	private void upgradeTo104(SQLiteDatabase db) {
		synchronized (DeviceDatabase.getInstance()) {
			if (db.getVersion() < 104) {
				db.beginTransaction();
				try {
					DeviceInfo d = DeviceDao2.getInstance().getDeviceById(1);
					if(d==null){
						// Without a device of id 1 the method returns before setting version 104;
						// the finally block still ends the transaction, and the next step to
						// succeed moves the version past 104.
						return;
					}
					// Move the preset device from its old server address to the new one
					if (d.getIp().equals("203.0.113.10") && d.getPort().equals("37777")) {
						d.setIp("203.0.113.20");
						d.setPort("37777");
						d.setUsername("guest");
						d.setPassword("PASSWORD_PLACEHOLDER");
						DeviceDao2.getInstance().updateDevice(d);
					}

					db.setTransactionSuccessful();
					db.setVersion(104);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	private void upgradeTo105(SQLiteDatabase db) {
		synchronized (DeviceDatabase.getInstance()) {
			if (db.getVersion() < 105) {
				db.beginTransaction();
				try {
					// Existing devices get isAlarm 0.
					db.execSQL("ALTER TABLE devices ADD isAlarm INTEGER DEFAULT 0");
					db.setTransactionSuccessful();
					db.setVersion(105);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	private void upgradeTo106(SQLiteDatabase db) {
	    synchronized (DeviceDatabase.getInstance()) {
	        if (db.getVersion() < 106) {
	            db.beginTransaction();
	            try {
	                // This column has no default, so existing doordetail rows hold NULL in roomno.
	                db.execSQL("ALTER TABLE doordetail ADD roomno VARCHAR");
	                db.setTransactionSuccessful();
	                db.setVersion(106);
	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	                db.endTransaction();
	            }
	        } 
	    }

	}
	
	/**
	 * Runs outside a transaction and covers only devices of types 0, 1 and 2; other devices keep
	 * their stored password. A device whose password fails to encrypt keeps its stored value,
	 * and the loop goes on with the other devices.
	 */
	private void upgradeTo107(SQLiteDatabase db) {
		synchronized (DeviceDatabase.getInstance()) {
			// No transaction is used here, so each updatePassword takes effect as soon as it runs.
			if(db.getVersion()>=107){
				return;
			}
			List<DeviceInfo> deviceInfos = new ArrayList<>();
			List<DeviceInfo> deviceInfoList = DeviceDao2.getInstance().getDevicesByType(0);
			List<DeviceInfo> hvrList = DeviceDao2.getInstance().getDevicesByType(1);
			List<DeviceInfo> nvrList = DeviceDao2.getInstance().getDevicesByType(2);
			deviceInfos.addAll(deviceInfoList);
			deviceInfos.addAll(hvrList);
			deviceInfos.addAll(nvrList);
			// Encrypt the stored plain passwords
			for(DeviceInfo deviceInfo :deviceInfos){
				String pw = deviceInfo.getPassword();
				String des = null;
				try {
					des = CryptoUtil2.encrypt("CRYPTO_KEY_PLACEHOLDER",pw);
				} catch (Exception e) {
					e.printStackTrace();
					continue;
				}
				DeviceDao2.getInstance().updatePassword(des,deviceInfo.getId());

			}
			// Version 107 is set after the loop however many devices failed, so those devices are
			// not tried again.
			db.setVersion(107);
		}

	}
	
	/**
	 * upgrade calls this only from its v == 107 branch. It reads each password with the legacy
	 * decryption and stores it encrypted again. Like upgradeTo107 it runs without a transaction,
	 * and it sets version 108 even when some devices fell back.
	 */
	private void upgradeTo108(SQLiteDatabase db) {
        synchronized (DeviceDatabase.getInstance()) {
            if(db.getVersion()>=108){
                return;
            }
            List<DeviceInfo> deviceInfos = new ArrayList<>();
            List<DeviceInfo> deviceInfoList = DeviceDao2.getInstance().getDevicesByType(0);
            List<DeviceInfo> hvrList = DeviceDao2.getInstance().getDevicesByType(1);
            List<DeviceInfo> nvrList = DeviceDao2.getInstance().getDevicesByType(2);
            deviceInfos.addAll(deviceInfoList);
            deviceInfos.addAll(hvrList);
            deviceInfos.addAll(nvrList);
            // Re-encrypt each password; on failure store an encrypted empty password
            for(DeviceInfo deviceInfo :deviceInfos){

                    String des = null;
                    try {
                        String enc = deviceInfo.getPassword();
                        String pw = CryptoUtil2.decryptLegacy("CRYPTO_KEY_PLACEHOLDER",enc);
                        des = CryptoUtil2.encrypt("CRYPTO_KEY_PLACEHOLDER",pw);
                        DeviceDao2.getInstance().updatePassword(des,deviceInfo.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try{
                            String ec = "";
                            des = CryptoUtil2.encrypt("CRYPTO_KEY_PLACEHOLDER",ec);
                            DeviceDao2.getInstance().updatePassword(des,deviceInfo.getId());
                        }catch(Exception ee){
                            ee.printStackTrace();
                        }
                    }

            }
            db.setVersion(108);
        }

    }

	private void upgradeTo109(SQLiteDatabase db) {
		synchronized (DeviceDatabase.getInstance()) {
			if(db.getVersion()<109){
				db.beginTransaction();
				try {
					// Like roomno, this column has no default, so old rows hold NULL.
					db.execSQL("ALTER TABLE doordetail ADD showroomno VARCHAR");
					db.setTransactionSuccessful();
					db.setVersion(109);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}
	
	private void upgradeTo110(SQLiteDatabase db) {
		synchronized (DeviceDatabase.getInstance()) {
			if(db.getVersion()<110){
				db.beginTransaction();
				try {
					// sn is the primary key, so there is at most one strategy row per serial
					// number; IF NOT EXISTS lets the step succeed when the table is already there.
					db.execSQL("CREATE TABLE IF NOT EXISTS devicestrategy(sn VARCHAR PRIMARY KEY,strategy INTEGER default 2)");
					db.setTransactionSuccessful();
					db.setVersion(110);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}
	
	/**
	 * upgrade calls this only from its last branch, reached when the version is 108 or higher. It
	 * does its work only while the version is below 111, for example at 108, 109 or 110.
	 */
	private void upgradeTo111(SQLiteDatabase db) {
		synchronized (DeviceDatabase.getInstance()) {
			if (db.getVersion() >= 111) {
				return;
			}
			List<DeviceInfo> deviceInfos = new ArrayList<>();
			List<DeviceInfo> deviceInfoList = DeviceDao2.getInstance().getDevicesByType(0);
			List<DeviceInfo> hvrList = DeviceDao2.getInstance().getDevicesByType(1);
			List<DeviceInfo> nvrList = DeviceDao2.getInstance().getDevicesByType(2);
			deviceInfos.addAll(deviceInfoList);
			deviceInfos.addAll(hvrList);
			deviceInfos.addAll(nvrList);
			// Re-encrypt each password; on failure store an encrypted empty password
			for (DeviceInfo deviceInfo : deviceInfos) {
				try {
					String pw = deviceInfo.getPassword();
					// Only the device name is logged here.
					LogHelper.d("blue", "devicename" + deviceInfo.getDeviceName(), null);
					String realPwd = null;
					// Below API 19 (KITKAT), decryption is skipped and the stored password is kept
					// as it is.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						realPwd = CryptoUtil2.decrypt("CRYPTO_KEY_PLACEHOLDER",pw);
					} else {
						continue;
					}
					// Only whether decryption returned a value is logged, as a boolean, never the
					// password itself.
					LogHelper.d("blue", "devicename" + deviceInfo.getDeviceName() + " realPwd"
							+ (realPwd != null), null);
					String enc = CryptoUtil2.encrypt("CRYPTO_KEY_PLACEHOLDER", realPwd);
					DeviceDao2.getInstance().updatePassword(enc, deviceInfo.getId());
				} catch (Exception e1) {
					e1.printStackTrace();
					try {
						String ec = "";
						String en = CryptoUtil2.encrypt("CRYPTO_KEY_PLACEHOLDER", ec);
						DeviceDao2.getInstance().updatePassword(en, deviceInfo.getId());
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
			// Version 111 is set after the loop even when some devices fell back to the empty
			// password or were skipped on an older Android release.
			db.setVersion(111);
		}

	}
	
	private void upgradeTo112(SQLiteDatabase db) {
	    synchronized (DeviceDatabase.getInstance()) {
	        if (db.getVersion() < 112) {
	            db.beginTransaction();
	            try {
	                // Existing devices get isCloudLocal 0.
	                db.execSQL("ALTER TABLE devices ADD isCloudLocal INTEGER DEFAULT 0");
	                db.setTransactionSuccessful();
	                db.setVersion(112);
	            } catch (Exception e) {
	                e.printStackTrace();
	            } finally {
	                db.endTransaction();
	            }
	        } 
	    }
	}
	
	private void upgradeTo113(SQLiteDatabase db) {
		synchronized (DeviceDatabase.getInstance()) {
			if (db.getVersion() < 113) {
				db.beginTransaction();
				try {
					// MessageDao reads and writes these three columns as a message's content,
					// status and level.
					db.execSQL("ALTER TABLE messages ADD means VARCHAR");
					db.execSQL("ALTER TABLE messages ADD areano INTEGER default 0");
					db.execSQL("ALTER TABLE messages ADD zoneno INTEGER default 0");
					db.setTransactionSuccessful();
					db.setVersion(113);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}
	

	/**
	 * Each step re-reads the version, so on a database already at 113 every call returns without
	 * changes.
	 */
	public void upgrade(SQLiteDatabase db, Context context) {
		upgradeTo100(db, context);
		upgradeTo101(db);
		upgradeTo102(db);
		upgradeTo103(db);
		upgradeTo104(db);
		upgradeTo105(db);
		upgradeTo106(db);
		// The password migration to run depends on the version reached so far
		int v = db.getVersion();
		// Trace: a database upgraded from 99 leaves upgradeTo106 at 106 and takes this branch.
		// upgradeTo107 encrypts the plain passwords and sets 107, upgradeTo109 and upgradeTo110
		// bring the version to 110, and it is then forced to 111. upgradeTo108 and upgradeTo111
		// therefore never run on it.
		if (v <= 106) {
			upgradeTo107(db);
			upgradeTo109(db);
			upgradeTo110(db);
			// This is set even if some passwords failed to encrypt in upgradeTo107.
			db.setVersion(111);
		} else if(v==107){
			upgradeTo108(db);
			upgradeTo109(db);
			upgradeTo110(db);
			db.setVersion(111);
		}else{
			// Databases at 108 or above reach this branch; steps 109 and 110 only do work when the
			// version is still below them.
			upgradeTo109(db);
			upgradeTo110(db);
			upgradeTo111(db);
		}
		// Every branch ends at version 111 or above before these last two column steps run.
		upgradeTo112(db);
        upgradeTo113(db);
	}

}
