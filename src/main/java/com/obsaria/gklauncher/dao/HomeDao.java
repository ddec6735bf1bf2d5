/*
 * Maps Home entities (the home screen settings record) to and from the HOME SQLite table for
 * greenDAO's AbstractDao, in the same shape as ApplicationDirectDao. The columns are the twenty
 * fields of Home's twenty-argument constructor, in its order; the projection, the lists and the
 * fields that constructor leaves out are not stored.
 */
package com.obsaria.gklauncher.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.obsaria.gklauncher.entity.Home;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class HomeDao extends AbstractDao<Home, Long> {

	public static final String TABLENAME = "HOME";

	/**
	 * Properties of entity Home.<br/>
	 * The int switch fields are stored NOT NULL; the String columns may be null.
	 */
	public static class Properties {
		public static final Property Id = new Property(0, Long.class, "id", true, "_id");
		public static final Property HomeVideoUrl = new Property(1, String.class, "homeVideoUrl", false, "HOME_VIDEO_URL");
		public static final Property HomeMd5Code = new Property(2, String.class, "homeMd5Code", false, "HOME_MD5_CODE");
		public static final Property LogoPic = new Property(3, String.class, "logoPic", false, "LOGO_PIC");
		public static final Property LogoPicHighLight = new Property(4, String.class, "logoPicHighLight", false, "LOGO_PIC_HIGH_LIGHT");
		public static final Property ChannelGroupID = new Property(5, int.class, "channelGroupID", false, "CHANNEL_GROUP_ID");
		public static final Property Type = new Property(6, int.class, "type", false, "TYPE");
		public static final Property SubTitle = new Property(7, String.class, "subTitle", false, "SUB_TITLE");
		public static final Property AboutPic = new Property(8, String.class, "aboutPic", false, "ABOUT_PIC");
		public static final Property Phone = new Property(9, String.class, "phone", false, "PHONE");
		public static final Property OfficialWebsite = new Property(10, String.class, "officialWebsite", false, "OFFICIAL_WEBSITE");
		public static final Property RecommendUserSwitch = new Property(11, int.class, "recommendUserSwitch", false, "RECOMMEND_USER_SWITCH");
		public static final Property VoiceSwitch = new Property(12, int.class, "voiceSwitch", false, "VOICE_SWITCH");
		public static final Property PatternSwitch = new Property(13, int.class, "patternSwitch", false, "PATTERN_SWITCH");
		public static final Property Wallpaper = new Property(14, String.class, "wallpaper", false, "WALLPAPER");
		public static final Property Screen_switch = new Property(15, int.class, "screen_switch", false, "SCREEN_SWITCH");
		public static final Property ShareCode = new Property(16, int.class, "shareCode", false, "SHARE_CODE");
		public static final Property RecommendIconSwitch = new Property(17, int.class, "recommendIconSwitch", false, "RECOMMEND_ICON_SWITCH");
		public static final Property SetupMode = new Property(18, int.class, "setupMode", false, "SETUP_MODE");
		public static final Property ThemeSwitch = new Property(19, int.class, "themeSwitch", false, "THEME_SWITCH");
	}


	public HomeDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		db.execSQL("CREATE TABLE " + constraint + "\"HOME\" (" + //
				"\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
				"\"HOME_VIDEO_URL\" TEXT," + // 1: homeVideoUrl
				"\"HOME_MD5_CODE\" TEXT," + // 2: homeMd5Code
				"\"LOGO_PIC\" TEXT," + // 3: logoPic
				"\"LOGO_PIC_HIGH_LIGHT\" TEXT," + // 4: logoPicHighLight
				"\"CHANNEL_GROUP_ID\" INTEGER NOT NULL ," + // 5: channelGroupID
				"\"TYPE\" INTEGER NOT NULL ," + // 6: type
				"\"SUB_TITLE\" TEXT," + // 7: subTitle
				"\"ABOUT_PIC\" TEXT," + // 8: aboutPic
				"\"PHONE\" TEXT," + // 9: phone
				"\"OFFICIAL_WEBSITE\" TEXT," + // 10: officialWebsite
				"\"RECOMMEND_USER_SWITCH\" INTEGER NOT NULL ," + // 11: recommendUserSwitch
				"\"VOICE_SWITCH\" INTEGER NOT NULL ," + // 12: voiceSwitch
				"\"PATTERN_SWITCH\" INTEGER NOT NULL ," + // 13: patternSwitch
				"\"WALLPAPER\" TEXT," + // 14: wallpaper
				"\"SCREEN_SWITCH\" INTEGER NOT NULL ," + // 15: screen_switch
				"\"SHARE_CODE\" INTEGER NOT NULL ," + // 16: shareCode
				"\"RECOMMEND_ICON_SWITCH\" INTEGER NOT NULL ," + // 17: recommendIconSwitch
				"\"SETUP_MODE\" INTEGER NOT NULL ," + // 18: setupMode
				"\"THEME_SWITCH\" INTEGER NOT NULL );"); // 19: themeSwitch
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOME\"";
		db.execSQL(sql);
	}

	@Override
	public final void bindValues(SQLiteStatement stmt, Home entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String homeVideoUrl = entity.getHomeVideoUrl();
		if (homeVideoUrl != null) {
			stmt.bindString(2, homeVideoUrl);
		}

		String homeMd5Code = entity.getHomeMd5Code();
		if (homeMd5Code != null) {
			stmt.bindString(3, homeMd5Code);
		}

		String logoPic = entity.getLogoPic();
		if (logoPic != null) {
			stmt.bindString(4, logoPic);
		}

		String logoPicHighLight = entity.getLogoPicHighLight();
		if (logoPicHighLight != null) {
			stmt.bindString(5, logoPicHighLight);
		}

		stmt.bindLong(6, entity.getChannelGroupID());
		stmt.bindLong(7, entity.getType());
		String subTitle = entity.getSubTitle();
		if (subTitle != null) {
			stmt.bindString(8, subTitle);
		}

		String aboutPic = entity.getAboutPic();
		if (aboutPic != null) {
			stmt.bindString(9, aboutPic);
		}

		String phone = entity.getPhone();
		if (phone != null) {
			stmt.bindString(10, phone);
		}

		String officialWebsite = entity.getOfficialWebsite();
		if (officialWebsite != null) {
			stmt.bindString(11, officialWebsite);
		}

		stmt.bindLong(12, entity.getRecommendUserSwitch());
		stmt.bindLong(13, entity.getVoiceSwitch());
		stmt.bindLong(14, entity.getPatternSwitch());
		String wallpaper = entity.getWallpaper();
		if (wallpaper != null) {
			stmt.bindString(15, wallpaper);
		}

		stmt.bindLong(16, entity.getScreen_switch());
		stmt.bindLong(17, entity.getShareCode());
		stmt.bindLong(18, entity.getRecommendIconSwitch());
		stmt.bindLong(19, entity.getSetupMode());
		stmt.bindLong(20, entity.getThemeSwitch());
	}

	@Override
	public final void bindValues(DatabaseStatement stmt, Home entity) {
		stmt.clearBindings();

		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}

		String homeVideoUrl = entity.getHomeVideoUrl();
		if (homeVideoUrl != null) {
			stmt.bindString(2, homeVideoUrl);
		}

		String homeMd5Code = entity.getHomeMd5Code();
		if (homeMd5Code != null) {
			stmt.bindString(3, homeMd5Code);
		}

		String logoPic = entity.getLogoPic();
		if (logoPic != null) {
			stmt.bindString(4, logoPic);
		}

		String logoPicHighLight = entity.getLogoPicHighLight();
		if (logoPicHighLight != null) {
			stmt.bindString(5, logoPicHighLight);
		}

		stmt.bindLong(6, entity.getChannelGroupID());
		stmt.bindLong(7, entity.getType());
		String subTitle = entity.getSubTitle();
		if (subTitle != null) {
			stmt.bindString(8, subTitle);
		}

		String aboutPic = entity.getAboutPic();
		if (aboutPic != null) {
			stmt.bindString(9, aboutPic);
		}

		String phone = entity.getPhone();
		if (phone != null) {
			stmt.bindString(10, phone);
		}

		String officialWebsite = entity.getOfficialWebsite();
		if (officialWebsite != null) {
			stmt.bindString(11, officialWebsite);
		}

		stmt.bindLong(12, entity.getRecommendUserSwitch());
		stmt.bindLong(13, entity.getVoiceSwitch());
		stmt.bindLong(14, entity.getPatternSwitch());
		String wallpaper = entity.getWallpaper();
		if (wallpaper != null) {
			stmt.bindString(15, wallpaper);
		}

		stmt.bindLong(16, entity.getScreen_switch());
		stmt.bindLong(17, entity.getShareCode());
		stmt.bindLong(18, entity.getRecommendIconSwitch());
		stmt.bindLong(19, entity.getSetupMode());
		stmt.bindLong(20, entity.getThemeSwitch());
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	@Override
	public Home readEntity(Cursor cursor, int offset) {
		Home entity = new Home( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // homeVideoUrl
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // homeMd5Code
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // logoPic
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // logoPicHighLight
				cursor.getInt(offset + 5), // channelGroupID
				cursor.getInt(offset + 6), // type
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // subTitle
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // aboutPic
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // phone
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // officialWebsite
				cursor.getInt(offset + 11), // recommendUserSwitch
				cursor.getInt(offset + 12), // voiceSwitch
				cursor.getInt(offset + 13), // patternSwitch
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // wallpaper
				cursor.getInt(offset + 15), // screen_switch
				cursor.getInt(offset + 16), // shareCode
				cursor.getInt(offset + 17), // recommendIconSwitch
				cursor.getInt(offset + 18), // setupMode
				cursor.getInt(offset + 19) // themeSwitch
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, Home entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setHomeVideoUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setHomeMd5Code(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setLogoPic(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setLogoPicHighLight(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setChannelGroupID(cursor.getInt(offset + 5));
		entity.setType(cursor.getInt(offset + 6));
		entity.setSubTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setAboutPic(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
		entity.setPhone(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
		entity.setOfficialWebsite(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setRecommendUserSwitch(cursor.getInt(offset + 11));
		entity.setVoiceSwitch(cursor.getInt(offset + 12));
		entity.setPatternSwitch(cursor.getInt(offset + 13));
		entity.setWallpaper(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setScreen_switch(cursor.getInt(offset + 15));
		entity.setShareCode(cursor.getInt(offset + 16));
		entity.setRecommendIconSwitch(cursor.getInt(offset + 17));
		entity.setSetupMode(cursor.getInt(offset + 18));
		entity.setThemeSwitch(cursor.getInt(offset + 19));
	}

	@Override
	public final Long updateKeyAfterInsert(Home entity, long rowId) {
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(Home entity) {
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasKey(Home entity) {
		return entity.getId() != null;
	}

	@Override
	public final boolean isEntityUpdateable() {
		return true;
	}

}
