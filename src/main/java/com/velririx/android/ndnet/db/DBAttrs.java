/*
 * Holds the database settings that subclasses share: schema version 3, the file name NDNet.db,
 * five table names and one CREATE TABLE statement per table. The statements are collected in
 * createDBSQL so they can be run in sequence, in the order read channels, sources, favorite
 * channels, favorite data, favorite plugins. Subclasses also share the Context, the SQLiteDatabase
 * handle and three reusable ContentValues objects, which stay empty until a caller fills them.
 * Each table marks one text column NOT NULL UNIQUE ON CONFLICT REPLACE, so inserting a duplicate
 * key replaces the old row instead of failing.
 */
package com.velririx.android.ndnet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velririx.android.ndnet.xml.XmlAttrs;

/**
 * The read-channel and favorite-channel tables have an identical column list, so the same
 * ContentValues keys fit both. The sourcechannel table keys its uniqueness on cateId, while the
 * other four tables use id. When a conflicting row is replaced, SQLite deletes it and inserts a
 * new one, so the replacement gets a fresh AUTOINCREMENT _id.
 */
public class DBAttrs implements XmlAttrs {
	
	/** 版本号 */
	protected final int version = 3;
	
	/** 数据库名称 */
	protected final String dbName = "NDNet.db";
	
	/** 已读Channel保存的表名 */
	protected final String tableNameReadedChannel = "readedchannel";
	
	/** 订阅源保存的表名 */
	protected final String tableNameSourceChannel = "sourcechannel";
	
	/** 收藏夹收藏的Channel保存的表名 */
	protected final String tableNameFavoriteChannel = "favoritechannel";
	
	/** 通用收藏节点保存的表名 */
	protected final String tableNameFavoritePlugin = "favoriteplugin";
	
	/** 收藏的通用数据节点保存的表 */
	protected final String tableNameFavoriteData = "favoritedata";
	
	/** 上下文 */
	protected Context _context;
	
	
	/** db */
	protected SQLiteDatabase db;
	
	/** 插入已读Channel的内容项 */
	protected ContentValues mainChannelValues = new ContentValues();
	
	/** 收藏Channel的内容项 */
	protected ContentValues channelValues = new ContentValues();
	
	/** 收藏data的内容项 */
	protected ContentValues newsDataValues = new ContentValues();
	
	/** 创建已读Channel表名的SQL */
	private final String tableChannel = "CREATE TABLE '"+tableNameReadedChannel+"' ('_id'  INTEGER PRIMARY KEY AUTOINCREMENT,'cateId'  TEXT,'id'  TEXT NOT NULL UNIQUE  ON CONFLICT REPLACE,'image'  TEXT,'title'  TEXT,'titlelong'  TEXT,'info'  TEXT,'author'  TEXT,'_from'  TEXT,'time'  TEXT,'ftime'  TEXT,'link'  TEXT,'sharelink'  TEXT,'channel'  TEXT,'channelename'  TEXT,'channelurl'  TEXT,'channelxml'  TEXT,'channellink'  TEXT,'commentnum'  TEXT,'commentlink'  TEXT,'favorite_flag'  INTEGER,'isReadFlag'  INTEGER);";
	
	/** 创建收藏Channel表的SQL */
	private final String tableFavoriteChannel = "CREATE TABLE '"+tableNameFavoriteChannel+"' ('_id'  INTEGER PRIMARY KEY AUTOINCREMENT,'cateId'  TEXT,'id'  TEXT NOT NULL UNIQUE  ON CONFLICT REPLACE,'image'  TEXT,'title'  TEXT,'titlelong'  TEXT,'info'  TEXT,'author'  TEXT,'_from'  TEXT,'time'  TEXT,'ftime'  TEXT,'link'  TEXT,'sharelink'  TEXT,'channel'  TEXT,'channelename'  TEXT,'channelurl'  TEXT,'channelxml'  TEXT,'channellink'  TEXT,'commentnum'  TEXT,'commentlink'  TEXT,'favorite_flag'  INTEGER,'isReadFlag'  INTEGER);";
	
	/** 创建订阅源的SQL */
	private final String tableSourceChannel = "CREATE TABLE '"+tableNameSourceChannel+"'('_id' INTEGER PRIMARY KEY AUTOINCREMENT,'_pageType' TEXT,'cateId' TEXT NOT NULL UNIQUE  ON CONFLICT REPLACE,'_childUrl' TEXT,'channelurl' TEXT );";

	/** 创建通用收藏节点的SQL */
	private final String tableFavoritePlugin = "CREATE TABLE '"+tableNameFavoritePlugin+"' ( '_id' INTEGER PRIMARY KEY AUTOINCREMENT," +
						"'id' TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, 'type' TEXT, 'url' TEXT, 'info' TEXT, 'extra' TEXT, " +
						"'albumPhoto' TEXT, 'albumLink' TEXT, 'albumID' TEXT, 'albumTime' TEXT, 'albumTitle' TEXT, " +
						"'albumMTitle' TEXT );";
	
	/** 创建收藏的通用数据节点 */
	private final String tableFavoriteData = "CREATE TABLE " +tableNameFavoriteData+ " ( '_id' INTEGER PRIMARY KEY AUTOINCREMENT, " +
																		"'id' TEXT NOT NULL UNIQUE ON CONFLICT REPLACE, 'title' TEXT, 'mtitle' TEXT, 'subtitle' TEXT, " +
																		"'leadtitle' TEXT, 'info' TEXT, 'content' TEXT, 'author' TEXT, '_from' TEXT, 'time' TEXT, 'ptime' TEXT, " +
																		"'lastmodify' TEXT, 'keywords' TEXT );";
	
	/** 创建数据库表名SQL */
	protected final String createDBSQL[] = { tableChannel,tableSourceChannel,tableFavoriteChannel,tableFavoriteData,tableFavoritePlugin };
	
}
