/*
 * greenDAO mapping between PushAd and the PUSH_AD table. Column positions are fixed by Properties.
 * bindValues writes them as 1-based statement indices, while readEntity reads them as 0-based
 * cursor positions added to a start offset. Adding or reordering a column therefore needs
 * createTable, both methods and Properties changed together. The primary key is the nullable id,
 * filled in after insertion.
 */
package com.example.servicejar.common.dao.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table PUSH_AD.
 */
public class PushAdDao extends AbstractDao<PushAd, Long> {
	public static final String TABLENAME = "PUSH_AD";

	/**
	 * Properties of entity PushAd.
	 */
	public static class Properties {
		/**
		 * Each ordinal is the cursor column counted from offset 0; the statement index is ordinal
		 * plus 1. Only Id is the primary key, mapped to "_id".
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property AdId = new Property(1, long.class, "adId", false, "AD_ID");
		public final static Property PackageName = new Property(2, String.class, "packageName", false, "PACKAGE_NAME");
		public final static Property Name = new Property(3, String.class, "name", false, "NAME");
		public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
		public final static Property IconUrl = new Property(5, String.class, "iconUrl", false, "ICON_URL");
	};

	public PushAdDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// AD_ID and PACKAGE_NAME are NOT NULL, matching the unchecked reads in readEntity.
		// AUTOINCREMENT keeps row ids from being reused after deletion.
		db.execSQL("CREATE TABLE " + constraint + "'PUSH_AD' (" //
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," // 0: id
				+ "'AD_ID' INTEGER NOT NULL ," // 1: adId
				+ "'PACKAGE_NAME' TEXT NOT NULL ," // 2: packageName
				+ "'NAME' TEXT," // 3: name
				+ "'DESCRIPTION' TEXT," // 4: description
				+ "'ICON_URL' TEXT);"); // 5: iconUrl
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUSH_AD'");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, PushAd entity) {
		// Clears values left from the previous entity, so a null field below is inserted as SQL
		// NULL rather than a stale value.
		stmt.clearBindings();
		Long id = entity.getId();
		// A null id leaves parameter 1 unbound, so SQLite assigns the next row id.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		stmt.bindLong(2, entity.getAdId());
		// bindString throws on null, so an entity without a package name fails here;
		// PushAd.newInstance always supplies one.
		stmt.bindString(3, entity.getPackageName());
		bindNullable(stmt, 4, entity.getName());
		bindNullable(stmt, 5, entity.getDescription());
		bindNullable(stmt, 6, entity.getIconUrl());
	}

	/**
	 * Skipping a null leaves the parameter cleared, which binds NULL.
	 */
	private static void bindNullable(SQLiteStatement stmt, int index, String value) {
		if (value != null) {
			stmt.bindString(index, value);
		}
	}

	@Override
	protected Long readKey(Cursor cursor, int offset) {
		// Column 0 is _id. The offset lets greenDAO read an entity that starts partway through a
		// wider row.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	protected PushAd readEntity(Cursor cursor, int offset) {
		PushAd entity = new PushAd();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, PushAd entity, int offset) {
		entity.id = readKey(cursor, offset);
		// adId and packageName are read without null checks because their columns are NOT NULL.
		entity.adId = cursor.getLong(offset + 1);
		entity.packageName = cursor.getString(offset + 2);
		entity.name = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
		entity.description = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
		entity.iconUrl = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
	}

	@Override
	protected Long updateKeyAfterInsert(PushAd entity, long rowId) {
		// Copies the row id from the insert back into the entity, so later updates and deletes
		// find the row.
		entity.id = rowId;
		return rowId;
	}

	@Override
	protected Long getKey(PushAd entity) {
		// A null entity, or one not yet inserted, has no key.
		return entity != null ? entity.getId() : null;
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO update rows in place by key.
		return true;
	}
}
