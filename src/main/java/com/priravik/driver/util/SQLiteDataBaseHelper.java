/*
 * Stores push messages and map-file download records in a local SQLite database with two tables.
 * Callers share one helper obtained through getInstance. Methods that insert, update, query or
 * delete rows open the writable database for that one step and close it afterwards. Booleans are
 * written as 1 or 0 and read back as "greater than zero". Map-file records are found by Name when
 * adding or changing them and by ID when updating or deleting them, while push messages are found
 * by message id.
 */
package com.priravik.driver.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.priravik.driver.app.ApplicationContext;
import com.priravik.driver.push.PushMessage;
import com.priravik.driver.responses.MapsFilesResponse;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDataBaseHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this number makes the framework call onUpgrade, which drops both tables and creates
	 * them empty, so every stored message and map-file row is lost.
	 */
	private final static int DATABASE_VERSION = 5;
	private final static String DATABASE_NAME = "database.td";
	private final static String PUSH_TABLE_NAME = "pushTable";
	private final static String MAPS_TABLE_NAME = "mapsTable";

	private final static String MESSAGEID = "messageid";
	private final static String MESSAGE = "message";
	private final static String ORDERID = "orderid";
	private final static String DATE = "date";
	private final static String MESSAGE_TYPE = "messagetype";
	private final static String IS_CONFIRMED = "isConfirmed";
	private final static String ID = "ID";
	private final static String NAME = "Name";
	private final static String DIRECTORY = "Directory";
	private final static String FILENAME = "FileName";
	private final static String URL = "Url";
	private final static String SIZE = "Size";
	private final static String PROGRESS = "progress";
	private final static String PAUSED = "paused";
	private final static String LOCKED = "locked";
	
	private Context context;
	/**
	 * Lazily created by getInstance and shared by every caller that goes through it.
	 */
	private static SQLiteDataBaseHelper mInstance = null;
	
	public SQLiteDataBaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Synchronized so that two threads calling this at once cannot build two helpers. The helper
	 * keeps the application context rather than the caller's, so it does not hold on to a
	 * short-lived context.
	 */
	public static synchronized SQLiteDataBaseHelper getInstance(Context ctx) {
		 
		if (mInstance == null) {
		    mInstance = new SQLiteDataBaseHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The column order here is the order that "SELECT *" returns. getAllMessages and
		// getAllMapsFiles read columns by position, so reordering or inserting columns must be
		// matched there. "TEXT KEY" is only a type name, with no uniqueness constraint, so rows
		// with the same id can coexist.
		String CREATE_PUSH_TABLE = "CREATE TABLE " + PUSH_TABLE_NAME + "(" + 
				MESSAGEID + " TEXT KEY," + 
				MESSAGE + " TEXT," + 
				ORDERID + " TEXT," + 
				DATE + " TEXT," + 
				MESSAGE_TYPE + " TEXT," +
				IS_CONFIRMED + " BLOB" +
				")";
		String CREATE_MAPS_TABLE = "CREATE TABLE " + MAPS_TABLE_NAME + "(" + 
				ID + " TEXT KEY," + 
				NAME + " TEXT," + 
				DIRECTORY + " TEXT," + 
				FILENAME + " TEXT," + 
				URL + " TEXT," +
				SIZE + " INTEGER," +
				PROGRESS + " INTEGER," +
				PAUSED + " BLOB," +
				LOCKED + " BLOB" +
				")";
		db.execSQL(CREATE_PUSH_TABLE);
		db.execSQL(CREATE_MAPS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Drops rather than migrates, whatever oldVersion and newVersion are.
		db.execSQL("DROP TABLE IF EXISTS " + PUSH_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MAPS_TABLE_NAME);
		this.onCreate(db);
	}

	/**
	 * Empties both tables by recreating them.
	 */
	public void dropDataBase()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + PUSH_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MAPS_TABLE_NAME);
		this.onCreate(db);
	}
	
	public void addMessage(PushMessage pm)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(MESSAGEID, pm.getId()); // Message Id
		values.put(MESSAGE, pm.getMessage()); // Message
		values.put(ORDERID, pm.getOrderId()); // OrderId
		values.put(MESSAGE_TYPE, pm.getMessageType()); // MessageType
		values.put(DATE, pm.getDate()); // Date
		// Stored as 1 or 0 because the column holds integer flags that readers test with
		// getInt(...) > 0.
		values.put(IS_CONFIRMED, pm.isConfirmed() ? 1 : 0);
		db.insert(PUSH_TABLE_NAME, null, values);
		db.close();
	}
	
	public void addMapsFile(MapsFilesResponse mapsFile)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ID, mapsFile.ID);
		values.put(NAME, mapsFile.Name);
		values.put(DIRECTORY, mapsFile.Directory);
		values.put(FILENAME, mapsFile.FileName);
		values.put(URL, mapsFile.Url);
		values.put(SIZE, mapsFile.Size);
		values.put(PROGRESS, mapsFile.progress);
		values.put(PAUSED, mapsFile.paused ? 1 : 0);
		values.put(LOCKED, mapsFile.locked ? 1 : 0);
		
		// The insert happens even if a row with the same ID or Name exists; addOrChangeMapsFile is
		// the path that checks Name first.
		db.insert(MAPS_TABLE_NAME, null, values);
		if( ApplicationContext.isDebuggable(context) )
			Log.e("priravik", "SQLiteDataBase.addMapsFile");
		db.close();
	}
	
	public void addOrChangeMapsFile(MapsFilesResponse mapsFile)
	{
		if( mapsFile != null )
		{
			// A row with the same Name decides between update and insert. The update selects that
			// row by its ID and writes the file's ID into it.
			MapsFilesResponse tmpMapsFile = this.getMapsFileByName(mapsFile.Name);
			if( tmpMapsFile != null )
			{
				SQLiteDatabase db = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put(ID, mapsFile.ID);
				values.put(NAME, mapsFile.Name);
				values.put(DIRECTORY, mapsFile.Directory);
				values.put(FILENAME, mapsFile.FileName);
				values.put(URL, mapsFile.Url);
				values.put(SIZE, mapsFile.Size);
				values.put(PROGRESS, mapsFile.progress);
				values.put(PAUSED, mapsFile.paused ? 1 : 0);
				values.put(LOCKED, mapsFile.locked ? 1 : 0);
				db.update(MAPS_TABLE_NAME, values, "ID = ?", new String[] {tmpMapsFile.ID});
				if( ApplicationContext.isDebuggable(context) )
					Log.e("priravik", "SQLiteDataBase.addOrChangeMapsFile");
				db.close();
			}
			else
			{
				addMapsFile(mapsFile);
			}
		}
	}

	/**
	 * Each file goes through its own lookup and write, each opening and closing the database; a
	 * null list does nothing.
	 */
	public void addOrChangeMapsFiles(List<MapsFilesResponse> mapsFiles) {
		if( mapsFiles != null ){
			for(MapsFilesResponse file : mapsFiles){
				addOrChangeMapsFile(file);
			}
		}}
	
	/**
	 * Returns only the first row whose Name matches. It returns null when there is no match or
	 * when the query raises SQLiteException.
	 */
	public MapsFilesResponse getMapsFileByName(String mapsName)
	{
		MapsFilesResponse mapsFile = null;
		SQLiteDatabase db = this.getWritableDatabase();
		try 
		{
			// This explicit projection fixes the column positions read below, independent of the
			// table's column order.
			Cursor cursor = db.query(MAPS_TABLE_NAME, new String[] { ID, NAME, DIRECTORY, FILENAME, URL, SIZE, PROGRESS, PAUSED, LOCKED }, NAME + "=?", new String[] { mapsName }, null, null, null, null);
			if( ApplicationContext.isDebuggable(context) )
				Log.e("priravik", "SQLiteDataBase.getMapsFileByName");
			if( cursor != null && cursor.moveToFirst() )
			{
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				String dir = cursor.getString(2);
				String fileName = cursor.getString(3);
				String url = cursor.getString(4);
				Long size = cursor.getLong(5);
				Long progress = cursor.getLong(6);
				boolean paused = cursor.getInt(7) > 0;
				boolean locked = cursor.getInt(8) > 0;
				mapsFile = new MapsFilesResponse( id, name, dir, fileName, url, size, progress, paused, locked);		
			}
			if (cursor != null)
				cursor.close();
			db.close();
		} 
		catch (SQLiteException e) 
		{
			
		}
		return mapsFile;
	}
	
	/**
	 * Returns an empty list when the table has no rows or the query fails with SQLiteException.
	 */
	public List<MapsFilesResponse> getAllMapsFiles()
	{
		List<MapsFilesResponse> mapsList = new ArrayList<MapsFilesResponse>();
		String selectQuery = "SELECT * FROM " + MAPS_TABLE_NAME;
		SQLiteDatabase db = this.getWritableDatabase();
		try 
		{
			Cursor cursor = db.rawQuery(selectQuery, null);
			if( ApplicationContext.isDebuggable(context) )
				Log.e("priravik", "SQLiteDataBase.getAllMapsFiles");
			if( cursor != null && cursor.moveToFirst() )
			{
				do
				{
					String id = cursor.getString(0);
					String name = cursor.getString(1);
					String dir = cursor.getString(2);
					String fileName = cursor.getString(3);
					String url = cursor.getString(4);
					Long size = cursor.getLong(5);
					Long progress = cursor.getLong(6);
					boolean paused = cursor.getInt(7) > 0;
					boolean locked = cursor.getInt(8) > 0;
					// Positions 0 to 8 follow the CREATE_MAPS_TABLE column order, because the
					// query is "SELECT *".
					mapsList.add( new MapsFilesResponse( id, name, dir, fileName, url, size, progress, paused, locked));
				}
				while( cursor.moveToNext() );
			}
			if (cursor != null)
				cursor.close();
			db.close();
		} 
		catch (SQLiteException e) 
		{
			
		}
		return mapsList;
	}
	
	/**
	 * Matches on ID only, so every row sharing that ID is removed; a null argument does nothing.
	 */
	public void deleteMapsFile(MapsFilesResponse mapsFile)
	{
		if( mapsFile != null)
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(MAPS_TABLE_NAME, ID + " = ?", new String[] { String.valueOf(mapsFile.ID) });
			db.close();
		}
	}
	
	public List<PushMessage> getAllMessages()
	{
		List<PushMessage> messageList = new ArrayList<PushMessage>();
		try 
		{
			String selectQuery = "SELECT * FROM " + PUSH_TABLE_NAME;
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			if( cursor != null && cursor.moveToFirst() )
			{
				do
				{
					String id = cursor.getString(0);
					String message = cursor.getString(1);
					String orderId = cursor.getString(2);
					// Date is column 3 in the table, but it is passed as the constructor's second
					// argument, after id.
					String date = cursor.getString(3);
					String messageType = cursor.getString(4);
					boolean isConfirmed = cursor.getInt(5) > 0;
					messageList.add( new PushMessage(id, date, message, orderId, messageType, isConfirmed));
				}
				while( cursor.moveToNext() );
			}
			if (cursor != null)
				cursor.close();
			db.close();
		} 
		catch (SQLiteException e) 
		{
			
		}
		return messageList;
	}
	
	/**
	 * Only the confirmed flag changes; the row is chosen by message id.
	 */
	public void confirmMessage(PushMessage pm)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IS_CONFIRMED, pm.isConfirmed());
		db.update(PUSH_TABLE_NAME, values, MESSAGEID + " = ?", new String[] { String.valueOf(pm.getId()) });
		db.close();
	}
	
	public void deleteMessages(List<String> messageIds) 
	{
		if( messageIds != null )
		{
			// one bound "?" per id instead of pasting the ids into the SQL text
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < messageIds.size(); i++)
				placeholders.append(i == 0 ? "?" : ",?");
			SQLiteDatabase db = this.getWritableDatabase();
			// For example, three ids give "?,?,?" and the clause "messageid IN (?,?,?)", and the
			// array supplies one value per placeholder in list order.
			String tmpId = MESSAGEID + String.format(" IN (%s)", placeholders);
			db.delete(PUSH_TABLE_NAME, tmpId, messageIds.toArray(new String[messageIds.size()]));
			db.close();
		}
	}
}
