/*
 * Provides the app's SQLite store for iSocket devices, built from a prebuilt database shipped in
 * the assets. The constructor records the database folder in the static DB_PATH. The nested
 * OpenHelper then either copies the asset file on first run or, when the file already exists,
 * upgrades the device table if the version saved in shared preferences is lower than
 * DATABASE_VERSION. After that the outer class opens its own read-write connection by path, and
 * the insert, update, delete, query and count calls all go straight to that connection.
 */
package com.quavomex.android.isocketmanagersms.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ISocketDatabase {

    public static final String DATABASE_NAME = "isocket.sqlite";
    /**
     * Compared with the db_version value in default shared preferences. Raising it makes the next
     * start rebuild the device table through upgrade.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String ISOCKET_TABLE_NAME = "isocket_devices";
    public static final String KEY_ID = "_id";
    
    /**
     * The context's database folder, set by the constructor, so paths built from it are only
     * usable after the first instance exists.
     */
    private static String DB_PATH = "/data/data/"+ "/databases/";

    /**
     * Read-write connection opened by openDataBase. Every data method uses it, so it must be set
     * before any of them runs.
     */
    private SQLiteDatabase database;
    private OpenHelper openHelper;
    
    /**
     * Wraps SQLiteOpenHelper to create, copy and upgrade the file. The outer class does its reads
     * and writes through its own connection, not this helper's.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        Context context;
        
        OpenHelper(Context _context) {
            super(_context, DATABASE_NAME, null, DATABASE_VERSION);
            context = _context;
        }
        
        /**
         * Takes exactly one of two paths: an existing file gets the version check, and a missing
         * file gets the asset copy.
         */
        public void createDataBase() throws IOException { 
            
            if (isDatabaseExist()) {
                
                SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(context);
                
                // A missing preference reads as 1, so an install with no saved version is treated
                // as version 1 and upgraded.
                int version = settings.getInt("db_version", 1);
                Log.d("ISocketDatabase", "Current Database Version: "+ version);
                if (DATABASE_VERSION > version) {
                    upgrade(getWritableDatabase()); 
                }
                
                // The current version is saved even when no upgrade ran, so the next start finds
                // the versions equal and skips the upgrade.
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("db_version", DATABASE_VERSION);
                editor.commit();
                
                return;
            }// If database not exists create one
        synchronized (this) {
            // Opening the helper's database first creates the database folder and a file holding
            // the table from onCreate, so the FileOutputStream in copyDataBase has a place to
            // write. The handle is closed before the copy overwrites the file.
            SQLiteDatabase db_Read = this.getReadableDatabase(); 
                Log.d("ISocketDatabase", this.getReadableDatabase().getPath());
                db_Read.close();

                    try {
                        copyDataBase();
                        Log.d("ISocketDatabase", "copyDataBase Successfully");
        
                    } catch (IOException e) {
                        // A failed copy is rethrown as an Error, which the constructor's
                        // IOException and SQLException catch blocks do not intercept.
                        throw new Error("Error copying database");
                    }
                
            } // synchronized
        }
        
        /**
         * Checks for the file named by DB_PATH plus DATABASE_NAME, so it depends on the
         * constructor having set DB_PATH first.
         */
        private boolean isDatabaseExist() {
            String myPath = DB_PATH + DATABASE_NAME;
            
                File dbFile = context.getDatabasePath(myPath);
                return dbFile.exists();         
        }
        
        private boolean checkDataBase() {
            
            
            SQLiteDatabase checkDB = null;
     
            try {
                String myPath = DB_PATH + DATABASE_NAME;
                 checkDB = SQLiteDatabase.openDatabase(myPath, null,    SQLiteDatabase.OPEN_READONLY);
                 
            } catch (SQLiteException e) {     
                Log.i("ISocketDatabase", "database does't exist yet.");
            }

            if (checkDB != null) {
                checkDB.close();             
            }

            return ((checkDB == null) ? false : true);
        }

        /**
         * Streams the asset of the same name over the database file in 1024-byte chunks until read
         * returns -1 at end of stream.
         */
        private void copyDataBase() throws IOException {
            InputStream myInput = context.getAssets().open(DATABASE_NAME);
            String outFileName = DB_PATH +DATABASE_NAME;
            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS lets this run against a copied database that already has the table.
            // upgrade also calls it after renaming the old table away.
            db.execSQL(" CREATE TABLE IF NOT EXISTS isocket_devices (_id integer PRIMARY KEY AUTOINCREMENT ,name TEXT, type TEXT, model_name TEXT, password TEXT, phone TEXT);");
                
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            upgrade(db);
        }
        
        /**
         * Rebuilds the device table. It renames the table to temp2, creates a fresh one, copies
         * each old row across with its type normalised to a model code plus a display name, then
         * drops temp2.
         */
        private void upgrade(SQLiteDatabase db){
            
            String table_name = ISOCKET_TABLE_NAME;
            String temp_table_name = "temp2";
            /* * First step: Rename table */

            String sql_string = "alter table "+ table_name+" RENAME TO "+temp_table_name+";";
            db.execSQL(sql_string);

            onCreate(db);
            
            String supported_models[] = {"706","706L", "707", "707L", "706-US", "707-US", "705"};
            String supported_models_names[] = {"iSocket GSM 706", "iSocket GSM 706 Light", "iSocket GSM 707", "iSocket GSM 707 Light", "iSocket GSM 706 (USA)", "iSocket GSM 707 (USA)", "iSocket GSM 705"};
            
            Cursor cursor = db.query(temp_table_name, null, null,null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    int index = -1;
                    String model_type = cursor.getString(cursor.getColumnIndex("type"));
                    String model_name = null;
                // Numeric types are tried as an index first: "2" gives index 2, so the row becomes
                // "707" named "iSocket GSM 707". "706" is numeric too, but 706 is past the seven
                // models, so it falls through to the string search and matches entry 0.
                boolean isNumeric = isNumeric(model_type);
                    if(isNumeric){
                        index = Integer.parseInt(model_type);
                    }
                    // Non-numeric codes are matched by exact string; "706-US" finds entry 4 and
                    // gets "iSocket GSM 706 (USA)".
                    if(!isNumeric || index >= supported_models.length){
                        //Check for USA Devices
                        for(int i = 0 ; i < supported_models.length;i++ ){
                            if(supported_models[i].equals(model_type)){
                                model_name = supported_models_names[i];
                                break;
                            }
                        }
                    }else{
                        // Old rows store the model as an index into supported_models
                        model_type = supported_models[index];
                        model_name = supported_models_names[index];
                    }
                    
                    // A type matched by neither path, such as "9", is stored as the first model,
                    // "706".
                    if(model_name == null){
                        model_type = supported_models[0];
                        model_name = supported_models_names[0];
                    }
                    
                    String device_name = cursor.getString(cursor.getColumnIndex("name"));
                    String password = cursor.getString(cursor.getColumnIndex("password"));
                    String phone = cursor.getString(cursor.getColumnIndex("phone"));
                    
                    ContentValues values = new ContentValues();
                    values.put("type", model_type);
                    values.put("model_name", model_name);
                    values.put("name", device_name);
                    values.put("password", password);
                    values.put("phone", phone);
                    Log.d("ISocketDatabase","model_type: "+model_type+" model_name: "+model_name+" name: "+device_name);
                    // The new row gets a fresh _id from AUTOINCREMENT, because the old _id is not
                    // copied into values.
                    db.insert(ISocketDatabase.ISOCKET_TABLE_NAME, null, values);
                    
                } while (cursor.moveToNext());
            }            
            cursor.close();
            
            db.execSQL("drop table "+temp_table_name);
            
        }

        private boolean isNumeric(String str){
            // Accepts an optional sign, optional digits and a decimal point, then at least one
            // digit. "706" and "+3" match; "706L" and "706-US" do not.
            return str.matches("[-+]?\\d*\\.?\\d+");  
        }
    }
    
    public ISocketDatabase(Context _context) {
        
        try {
        
            // Sets the shared static path before the helper is built, because createDataBase,
            // copyDataBase and openDataBase all build file paths from it.
            DB_PATH = _context.getDatabasePath(DATABASE_NAME).getParent() + "/";
            openHelper = new OpenHelper(_context);
            openHelper.createDataBase();
            openDataBase();
        
        } catch (IOException e) {
            // On failure the helper is dropped and database stays unset, so this instance cannot
            // serve the data methods.
            openHelper = null;
            e.printStackTrace();
        }catch(SQLException e){
            openHelper = null;
            e.printStackTrace();
        }
    }
    
    public void openDataBase() throws SQLException { 
        String myPath = DB_PATH + DATABASE_NAME;
        // Opens a second connection by file path, separate from the one the helper manages.
        this.database = SQLiteDatabase.openDatabase(myPath,null,
                                                    SQLiteDatabase.OPEN_READWRITE);
       
    }
    
    public long insert(String table, ContentValues cv){
        return this.database.insert(table, null, cv);
    }
    
    public long delete(String table, String whereClause, String[] whereArgs){
        return this.database.delete(table, whereClause, whereArgs);
    }
    
    public int update(String table, ContentValues values,String whereClause, String[] whereArgs){
        return this.database.update(table, values, whereClause, whereArgs);
    }
    
    
    /**
     * Returns the number in the first column of the first row, as with the COUNT(*) query in
     * HelperDatabase.
     */
    public long countRows(String query){
        return DatabaseUtils.longForQuery(this.database, query, null);
    }
    
    public Cursor query(String table, String[] columns,String selection, String[] selectionArgs, String groupBy, String having,String orderBy){
        return this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }
    

    public Cursor rawQuery(String sql, String[] selectionArgs){
        return this.database.rawQuery(sql, selectionArgs);
    }
    
    /**
     * Closes this class's connection first, then the helper's.
     */
    public  void close(){
        this.database.close();
        this.openHelper.close();
    }

}
