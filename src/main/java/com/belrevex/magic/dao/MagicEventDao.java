/*
 * Persists social events in t_magicevent, turning an event into a row with toValues and back into
 * an object with fromCursor. Event type and creator status are stored as enum ordinals, and list
 * and measure fields are packed into blob columns through BlobCodec. saveMagicEvent keeps at most
 * one row per type and day, while insertMagicEvent always adds a row. These methods use the shared
 * SportDatabaseHelper instance and do not close the database after a call.
 */
package com.belrevex.magic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrevex.magic.component.sensor.BlobCodec;
import com.belrevex.magic.core.RetryCounter;
import com.belrevex.magic.entity.social.MagicEvent;
import com.belrevex.magic.entity.social.MagicEventType;
import com.belrevex.magic.entity.social.UserStatus;
import com.belrevex.magic.model.sports.Measure;

import java.util.ArrayList;
import java.util.List;

public class MagicEventDao {

	private static MagicEventDao instance;

	/**
	 * The same helper object that any other caller of SportDatabaseHelper.getInstance() receives.
	 */
	private SportDatabaseHelper helper = SportDatabaseHelper.getInstance();

	public static MagicEventDao getInstance() {
		if (instance == null) {
			instance = new MagicEventDao();
		}
		return instance;
	}

	public int insertMagicEvent(MagicEvent event) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Returns the new row id, or -1 if SQLite rejects the insert.
		return (int) db.insert("t_magicevent", null, toValues(event));
	}

	/**
	 * 同类型同一天的事件只保留一份
	 */
	public long saveMagicEvent(MagicEvent event) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only the count of matches is used; the type is compared by its ordinal, and the cursor
		// is closed before the write.
		Cursor c = db.query("t_magicevent", null, "type"
				+ "=? AND "+"dayIndex"+"=?", new String[] { event.getEventType().ordinal()+"",event.getDayIndex()+"" }, null, null, null, null);
		ContentValues values = toValues(event);
		int id = 0;
		int count = c.getCount();
		c.close();
		// For example, a second event of the same type with dayIndex 12 finds count 1 and
		// overwrites the existing row instead of adding one.
		if (count == 0) {
			id = (int) db.insert("t_magicevent", null, values);
		} else {
			// In this branch the value returned is the number of rows updated, not a row id, so
			// one matching row gives 1.
			id = db.update("t_magicevent", values, "type"
					+ "=? AND "+"dayIndex"+"=?", new String[] { event.getEventType().ordinal()+"" ,event.getDayIndex()+""});
		}
		return id;

	}

	private ContentValues toValues(MagicEvent event) {
		ContentValues values = new ContentValues();

		// Saved as the ordinal, so reordering the MagicEventType constants would change which type
		// existing rows map back to.
		values.put("type", event.getEventType().ordinal());
		values.put("time", event.getTime());
		values.put("creater", event.getCreater());
		values.put("content", event.getContent());
		values.put("participants", BlobCodec.toBytes(event.getParticipants()));
		values.put("imageList", BlobCodec.toBytes(event.getImageList()));
		values.put("measure", BlobCodec.toBytes(event.getMeasure()));
		values.put("tracks", BlobCodec.toBytes(event.getTracks()));
		values.put("busId", event.getBusId());
		// A null creator status is saved as 0.
		values.put("createrStatus", event.getCreaterStatus() == null ? 0 : event.getCreaterStatus().ordinal());
		values.put("dayIndex", event.getDayIndex());
		return values;
	}

	private MagicEvent fromCursor(Cursor c) {
		MagicEvent event = new MagicEvent();
		// Columns 1 to 10 are read by fixed position, matching the order in the CREATE TABLE for
		// t_magicevent (id at 0, type at 1 through busId at 10); dayIndex is looked up by name.
		event.setEventType(MagicEventType.valueOf(c.getInt(1)));
		event.setTime(c.getLong(2));
		event.setCreater(c.getLong(3));
		event.setContent(c.getString(4));
		event.setParticipants((ArrayList) BlobCodec.fromBytes(c.getBlob(5)));
		event.setImageList((ArrayList) BlobCodec.fromBytes(c.getBlob(6)));
		event.setMeasure((Measure) BlobCodec.fromBytes(c.getBlob(7)));
		event.setTracks((ArrayList) BlobCodec.fromBytes(c.getBlob(8)));
		event.setCreaterStatus(UserStatus.valueOf(c.getInt(9)));
		event.setBusId(c.getInt(10));
		event.setDayIndex(c.getInt(c.getColumnIndex("dayIndex")));
		return event;
	}

	public List<MagicEvent> queryMagicEventPage(int userId, RetryCounter rc) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("t_magicevent", null, "creater" + " = ?", new String[] { userId
				+ "" }, null, null, "time" + " desc", rc.count * rc.defaultCount + "," + rc.defaultCount);
		List<MagicEvent> events = new ArrayList<MagicEvent>();
		while (c.moveToNext()) {
			events.add(fromCursor(c));
		}
		c.close();
		return events;
	}

	public List<MagicEvent> queryMagicEventsByCreaterAndType(int createrId, int type) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query("t_magicevent", null, "creater" + " = ? AND "
				+ "type" + " = ?", new String[] { createrId + "", type + "" }, null, null, null, null);
		List<MagicEvent> events = new ArrayList<MagicEvent>();
		while (c.moveToNext()) {
			events.add(fromCursor(c));
		}
		c.close();
		return events;
	}
}
