/*
 * Wraps raw calls on ISocketDatabase for the isocket_devices table. Each method takes an open
 * ISocketDatabase, builds column values or a WHERE clause, and passes them on. Rows are keyed by
 * KEY_ID, and device rows come back as a Cursor that the caller must close.
 */
package com.quavomex.android.isocketmanagersms.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.quavomex.android.isocketsmartplugs.Device;

import java.util.ArrayList;

public class HelperDatabase {
    

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     * AUTOINCREMENT fills the id column.
     */
    public static long insertDevice(ISocketDatabase db, String deviceName, String phone, String password, String deviceType, String deviceModel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name",  deviceName);
        contentValues.put("type", deviceType);
        contentValues.put("password",  password);
        contentValues.put("phone",  phone);
        contentValues.put("model_name", deviceModel);
        return db.insert(ISocketDatabase.ISOCKET_TABLE_NAME, contentValues);
    }
    
    /**
     * Overwrites all five columns of the row whose KEY_ID equals id. Returns the number of rows
     * changed, which is 0 when no row has that id.
     */
    public static int updateDevice(ISocketDatabase db, int id, String deviceName, String phone, String password, String deviceType, String deviceModel){
        ContentValues contentValues = new ContentValues();
        contentValues.put("name",  deviceName);
        contentValues.put("type", deviceType);
        contentValues.put("password",  password);
        contentValues.put("phone",  phone);
        contentValues.put("model_name", deviceModel);
        return db.update(ISocketDatabase.ISOCKET_TABLE_NAME, contentValues,ISocketDatabase.KEY_ID+"="+id, null);
    }
    
    /**
     * With a list, builds one placeholder per device, joined by OR, and binds each device code to
     * its placeholder in order; for two devices the clause is "type = ? OR type = ?". A non-null
     * list must hold at least one device, since the last element is read outside the loop. A null
     * list returns every row.
     */
    public static Cursor getISocketDevices(ISocketDatabase db,ArrayList<Device> _supportedDevices){
        Cursor c = null;
        
        if(_supportedDevices!= null ){
            
            String query = "";
            String[] selectionArgs = new String[_supportedDevices.size()] ;

            for (int i = 0 ; i < (_supportedDevices.size() -1); i++){
                query += "type = ? OR ";
                selectionArgs[i] = _supportedDevices.get(i).getDeviceCode();
            }
            query += "type = ?";
            selectionArgs[_supportedDevices.size()-1] = _supportedDevices.get(_supportedDevices.size()-1).getDeviceCode();
            
            
            c = db.query(ISocketDatabase.ISOCKET_TABLE_NAME, null, query, selectionArgs,null, null, null);
        }else{
            c = db.query(ISocketDatabase.ISOCKET_TABLE_NAME, null, null, null,null, null, null);
        }
        return c ;
    }
    
    /**
     * Deletes the row with that KEY_ID and drops the count of deleted rows.
     */
    public static void removeISocketDevices(ISocketDatabase db, int key){
        db.delete(ISocketDatabase.ISOCKET_TABLE_NAME, ISocketDatabase.KEY_ID + "=" + key, null);
    }
    
    /**
     * True when the table holds at least one row, whatever its type.
     */
    public static boolean isISocketDeviceAdded(ISocketDatabase db){
        long count = db.countRows("SELECT COUNT(*) FROM "+ISocketDatabase.ISOCKET_TABLE_NAME);
            
        if(count >0)
            return true;
        else
            return false;
    }
    
}
