/*
 * Stores and reads news channel lists, reserved main channels and favorite news articles in one
 * SQLite database, "NDNet.db", through a single shared instance. Each public method hands off to a
 * synchronized private helper that fetches the connection into the inherited db field, then maps
 * between bean fields and table columns. Channel history and favorites share one row layout and
 * differ only by table name, while a favorite article is split into a main row in favoritedata and
 * any number of plugin rows in favoriteplugin keyed by the same id. Save helpers and
 * deleteReservedChannel close the connection when they finish; reads and the other deletes leave
 * it open.
 */
package com.velririx.android.ndnet.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velririx.android.db.NDDatabaseUtil;
import com.velririx.android.ndnet.bean.ChannelItem;
import com.velririx.android.ndnet.bean.MainChannel;
import com.velririx.android.ndnet.bean.NewsDataInfo;
import com.velririx.android.ndnet.bean.PluginItemAlbum;
import com.velririx.android.ndnet.bean.PluginItemPhoto;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道、收藏数据的数据库操作
 */
public class DBUtil extends DBAttrs {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static DBUtil instance = null;

	/**
	 * 获取DB管理对象
	 * 
	 * @param context
	 * @return
	 */
	public final static DBUtil getInstance(Context context) {
		// Only the first context passed here is kept; later calls return the existing instance and
		// ignore their context.
		if (instance == null) {
			instance = new DBUtil(context);
		}
		return instance;
	}

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public DBUtil(Context context) {
		// Stored in the inherited _context field before initDB runs, because initDB reads it.
		this._context = context;
		initDB();
	}

	/**
	 * 初始化数据库
	 */
	private void initDB() {
		// Passes the stored context, the file name "NDNet.db" and the inherited createDBSQL to
		// NDDatabaseUtil; the other arguments are passed as they stand.
		NDDatabaseUtil.getInstance().initDB(this._context, null, "NDNet.db", createDBSQL, null, 3, false);
	}

	/**
	 * 返回数据库连接对象
	 * 
	 * @return
	 */
	private SQLiteDatabase getDBConn() {
		// Each call fetches the connection again and writes it to the inherited db field, so
		// callers test the return for null and then use db directly.
		db = NDDatabaseUtil.getInstance().getDatabaseConn();
		return db;
	}

	/**
	 * 返回最新阅读历史
	 * 
	 * @return
	 */
	public List<ChannelItem> getLastReadedChannels() {
		// Returns null, not an empty list, when the table has no rows or the connection is
		// unavailable.
		return getDBChannels("readedchannel");
	}

	/**
	 * 返回收藏历史
	 * 
	 * @return
	 */
	public List<ChannelItem> getFavoriteChannels() {
		return getDBChannels("favoritechannel");
	}

	/**
	 * 返回预订的主频道
	 * 
	 * @return
	 */
	public List<MainChannel> getReservedChannels() {
		// Rows come from the sourcechannel table; the result is null when that table is empty.
		return getDBMainChannels();
	}

    /**
     * 获取数据
     *
     * @return
     */
    public NewsDataInfo getFavoriteNewsData(String id) {
        // Returns null when no favoritedata row has this id or when reading fails.
        return getDBNewsData(id);
    }


    /**
     * 保存数据
     *
     * @param newsDataInfo
     * @return
     */
    public boolean saveNewsDataInfo(NewsDataInfo newsDataInfo) {
        // True only when the main row and every plugin row are stored.
        return saveNewsData(newsDataInfo);
    }

	/**
	 * 保存最近阅读频道
	 * 
	 * @param netChannelItems
	 * @return
	 */
	public boolean saveLastReadedChannels(List<ChannelItem> netChannelItems) {
		// Example: for items A, B, C where B fails twice, A stays saved, C is never tried and the
		// result is false.
		if (netChannelItems != null && netChannelItems.size() > 0) {
			for (ChannelItem channelItem : netChannelItems) {
				// An item that fails is retried once; only a failed retry stops the list. A null
				// or empty list saves nothing and still returns true.
				if (!saveLastReadedChannel(channelItem) && !saveLastReadedChannel(channelItem)) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * 保存最新阅读历史
	 * 
	 * @param item
	 * @return
	 */
	public boolean saveLastReadedChannel(ChannelItem item) {
		// Goes through saveChannel, so an existing row that conflicts is replaced and the
		// connection is closed afterwards.
		return saveChannel(item, "readedchannel");
	}

	/**
	 * 保存收藏
	 * 
	 * @param item
	 * @return
	 */
	public boolean saveFavoriteChannel(ChannelItem item) {
		return saveChannel(item, "favoritechannel");
	}

	/**
	 * 保存预订频道
	 * 
	 * @param mainChannels
	 * @return
	 */
	public boolean saveReservedChannels(List<MainChannel> mainChannels) {
		// Example: for A, B, C where A fails, the retry result for A is returned at once, so B and
		// C are not saved even if the retry succeeds. A null list throws here.
		for (MainChannel mainChannel : mainChannels) {
			if (!saveReservedChannel(mainChannel)) {
				return saveReservedChannel(mainChannel);
			}
		}
		return true;
	}


	/**
	 * 删除预订的主频道
	 * 
	 * @param cateId
	 * @return
	 */
	public boolean deleteReservedMainChannel(String cateId) {
		// Deletes by cateId, not id, and closes the connection afterwards.
		return deleteReservedChannel(cateId);
	}

	/**
	 * 删除收藏
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteFavoriteChannel(String id) {
		return deleteDBChannel("favoritechannel", id);
	}

    /**
     * 删除阅读历史
     *
     * @param id
     * @return
     */
    public boolean deleteLastReadedChannel(String id) {
        return deleteDBChannel("readedchannel", id);
    }

	/**
	 * 清空最新阅读
	 * 
	 * @return
	 */
	public boolean deleteLastReadedChannels() {
		// Returns false when the table was already empty, since zero rows deleted counts as
		// failure.
		return deleteTableData("readedchannel");
	}

	/**
	 * 删除收藏的新闻
	 * 
	 * @param id
	 * @return
	 */
	public boolean deleteFavoriteNewsData(String id) {
		return deleteDBNewsData(id);
	}

	/**
	 * 删除数据库数据
	 * 
	 * @param id
	 * @return
	 */
	private synchronized boolean deleteDBNewsData(String id) {
		boolean retFlag = false;
		int result = -1;
		try {
			if (getDBConn() != null && db.isOpen()) {
				// Only this count decides the result; the count from favoriteplugin is ignored, so
				// an id with plugin rows but no main row returns false even though the plugin rows
				// are removed.
				result = db.delete("favoritedata", " id=? ", new String[] { id });
                db.delete("favoriteplugin", " id=? ", new String[] { id });
			}
			if (result > 0) {
				retFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retFlag;
	}

	/**
	 * 删除数据库数据
	 * 
	 * @param id
	 * @return
	 */
	private synchronized boolean deleteDBChannel(String tableName, String id) {
		boolean retFlag = false;
		int result = -1;
		try {
			if (getDBConn() != null && db.isOpen()) {
				// The table name is built into the statement, while the id goes in as a bound
				// argument.
				result = db.delete(tableName, " id=? ", new String[] { id });
			}
			if (result > 0) {
				retFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retFlag;
	}

	/**
	 * 删除表的数据
	 * 
	 * @param tableName
	 */
	private synchronized boolean deleteTableData(String tableName) {
		boolean retFlag = false;
		int result = -1;
		try {
			if (getDBConn() != null && db.isOpen()) {
				// A null where clause deletes every row and returns how many were removed.
				result = db.delete(tableName, null, null);
			}
			if (result > 0) {
				retFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retFlag;
	}

	/**
	 * 删除数据库数据
	 * 
	 * @param cateId
	 * @return
	 */
	private synchronized boolean deleteReservedChannel(String cateId) {
		boolean retFlag = false;
		int result = -1;
		try {
			if (getDBConn() != null && db.isOpen()) {
				// Matches on cateId, the column saveReservedChannel writes from
				// MainChannel.cateId.
				result = db.delete("sourcechannel", " cateId=? ", new String[] { cateId });
			}
			if (result > 0) {
				retFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Unlike the other delete helpers, this one closes the connection when it finishes.
			closeDB();
		}
		return retFlag;
	}

    /**
     * 获取数据
     *
     * @return
     */
    private synchronized NewsDataInfo getDBNewsData(String id) {
        NewsDataInfo item = null;
        Cursor cursor = null, pluginCursor = null;
        try {
            if (getDBConn() != null && db.isOpen()) {
                // Any row whose id equals the argument matches; only the first is read below.
                cursor = db.query("favoritedata", null, " id=? ", new String[] { id }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    item = new NewsDataInfo();
                    // The id comes from the argument rather than the column, so it matches the
                    // query exactly.
                    item.id = id;
                    // getColumnIndex returns -1 for a missing column and getString then throws,
                    // which the catch turns into a null result.
                    item.author = cursor.getString(cursor.getColumnIndex("author"));
                    item.content = cursor.getString(cursor.getColumnIndex("content"));
                    item.from = cursor.getString(cursor.getColumnIndex("_from"));
                    item.info = cursor.getString(cursor.getColumnIndex("info"));
                    item.keywords = cursor.getString(cursor.getColumnIndex("keywords"));
                    item.lastmodify = cursor.getString(cursor.getColumnIndex("lastmodify"));
                    item.leadtitle = cursor.getString(cursor.getColumnIndex("leadtitle"));
                    item.mtitle = cursor.getString(cursor.getColumnIndex("mtitle"));
                    item.ptime = cursor.getString(cursor.getColumnIndex("ptime"));
                    item.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
                    item.time = cursor.getString(cursor.getColumnIndex("time"));
                    item.title = cursor.getString(cursor.getColumnIndex("title"));
                }

                // Plugin rows are queried even when no main row was found.
                pluginCursor = db.query("favoriteplugin", null, " id=? ", new String[] { id }, null, null, null);
                if (pluginCursor != null && pluginCursor.moveToFirst()) {
                    List<PluginItemPhoto> plugins = new ArrayList<PluginItemPhoto>();
                    do {
                        PluginItemPhoto plugin = null;
                        String type = pluginCursor.getString(pluginCursor.getColumnIndex("type"));

                        // Only "album" and "photo" rows become beans; any other type is skipped,
                        // and a null type throws and makes the whole result null.
                        if (type.equals("album")) {
                            plugin = new PluginItemAlbum();
                            plugin.type = "album";
                        }
                        if (type.equals("photo")) {
                            plugin = new PluginItemPhoto();
                            plugin.type = "photo";
                        }
                        if (plugin != null) {
                            plugin.extra = pluginCursor.getString(pluginCursor.getColumnIndex("extra"));
                            plugin.id = id;
                            plugin.info = pluginCursor.getString(pluginCursor.getColumnIndex("info"));
                            plugin.url = pluginCursor.getString(pluginCursor.getColumnIndex("url"));
                            // Album columns are read only for album rows, because photo rows leave
                            // those columns unset.
                            if (plugin instanceof PluginItemAlbum) {
                                ((PluginItemAlbum) plugin).albumID = pluginCursor.getString(pluginCursor.getColumnIndex("albumID"));
                                ((PluginItemAlbum) plugin).albumLink = pluginCursor.getString(pluginCursor.getColumnIndex("albumLink"));
                                ((PluginItemAlbum) plugin).albumMTitle = pluginCursor.getString(pluginCursor.getColumnIndex("albumMTitle"));
                                ((PluginItemAlbum) plugin).albumPhoto = pluginCursor.getString(pluginCursor.getColumnIndex("albumPhoto"));
                                ((PluginItemAlbum) plugin).albumTime = pluginCursor.getString(pluginCursor.getColumnIndex("albumTime"));
                                ((PluginItemAlbum) plugin).albumTitle = pluginCursor.getString(pluginCursor.getColumnIndex("albumTitle"));
                            }
                            plugins.add(plugin);
                        }
                    } while (pluginCursor.moveToNext());
                    // If the main row was missing, item is still null here, the assignment throws,
                    // and the catch returns null.
                    item.plugins = plugins;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure discards a partly built item, so callers see either a full result or
            // null.
            item = null;
        } finally {
            // Both cursors are closed here, but the connection stays open.
            if (cursor != null) {
                cursor.close();
            }
            if (pluginCursor != null) {
                pluginCursor.close();
            }
        }
        return item;
    }

	/**
	 * 获取数据
	 * 
	 * @param tablename
	 * @return
	 */
	private synchronized List<ChannelItem> getDBChannels(String tablename) {
		List<ChannelItem> lists = null;
		Cursor cursor;
		// Without a usable connection the method returns null without querying.
		if (getDBConn() != null && db.isOpen()) {
			cursor = db.query(tablename, null, null, null, null, null, null);
			if (cursor != null) {
				try {
					// An empty table leaves lists null because the list is created only after the
					// first row exists.
					if (cursor.moveToFirst()) {
						lists = new ArrayList<ChannelItem>();
						do {
							ChannelItem item = new ChannelItem();
							item.cateId = cursor.getString(cursor.getColumnIndex("cateId"));
							item.author = cursor.getString(cursor.getColumnIndex("author"));
							item.channel = cursor.getString(cursor.getColumnIndex("channel"));
							item.channelename = cursor.getString(cursor.getColumnIndex("channelename"));
							item.channellink = cursor.getString(cursor.getColumnIndex("channellink"));
							item.channelurl = cursor.getString(cursor.getColumnIndex("channelurl"));
							item.channelxml = cursor.getString(cursor.getColumnIndex("channelxml"));
							item.commentlink = cursor.getString(cursor.getColumnIndex("commentlink"));
							item.commentnum = cursor.getString(cursor.getColumnIndex("commentnum"));
							// Booleans are stored as integers; only 1 reads back as true, so 0 or
							// any other value reads as false.
							item.favorite_flag = cursor.getInt(cursor.getColumnIndex("favorite_flag")) == 1;
							// The from field is stored under the column "_from".
							item.from = cursor.getString(cursor.getColumnIndex("_from"));
							item.ftime = cursor.getString(cursor.getColumnIndex("ftime"));
							item.id = cursor.getString(cursor.getColumnIndex("id"));
							item.image = cursor.getString(cursor.getColumnIndex("image"));
							item.info = cursor.getString(cursor.getColumnIndex("info"));
							item.isReadFlag = cursor.getInt(cursor.getColumnIndex("isReadFlag")) == 1;
							item.link = cursor.getString(cursor.getColumnIndex("link"));
							item.sharelink = cursor.getString(cursor.getColumnIndex("sharelink"));
							item.time = cursor.getString(cursor.getColumnIndex("time"));
							item.title = cursor.getString(cursor.getColumnIndex("title"));
							item.titlelong = cursor.getString(cursor.getColumnIndex("titlelong"));
							lists.add(item);
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closing in finally frees the cursor even when a column read throws midway.
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
		return lists;
	}

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	private synchronized List<MainChannel> getDBMainChannels() {
		List<MainChannel> lists = null;
		Cursor cursor;
		if (getDBConn() != null && db.isOpen()) {
			cursor = db.query("sourcechannel", null, null, null, null, null, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						lists = new ArrayList<MainChannel>();
						do {
							MainChannel item = new MainChannel();
							item.cateId = cursor.getString(cursor.getColumnIndex("cateId"));
							item._childUrl = cursor.getString(cursor.getColumnIndex("_childUrl"));
							item._pageType = cursor.getString(cursor.getColumnIndex("_pageType"));
							item.channelurl = cursor.getString(cursor.getColumnIndex("channelurl"));
							// Every row in sourcechannel counts as reserved, so the flag is set
							// rather than read from a column.
							item.isReserved = true;
							lists.add(item);
						} while (cursor.moveToNext());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
		return lists;
	}

	/**
	 * 保存数据
	 * 
	 * @param item
	 * @param tableName
	 */
	private synchronized boolean saveChannel(ChannelItem item, String tableName) {
		boolean retFlag = false;
		long result = -1;
		try {
			if (getDBConn() != null && db.isOpen()) {
				// The inherited ContentValues object is reused, so it is cleared first to drop
				// keys from the previous save.
				channelValues.clear();
				// Null fields are written as empty strings, so a saved item reads back with ""
				// where it had null.
				channelValues.put("cateId", item.cateId != null ? item.cateId : "");
				channelValues.put("id", item.id != null ? item.id : "");
				channelValues.put("image", item.image != null ? item.image : "");
				channelValues.put("title", item.title != null ? item.title : "");
				channelValues.put("titlelong", item.titlelong != null ? item.titlelong : "");
				channelValues.put("info", item.info != null ? item.info : "");
				channelValues.put("author", item.author != null ? item.author : "");
				channelValues.put("_from", item.from != null ? item.from : "");
				channelValues.put("time", item.time != null ? item.time : "");
				channelValues.put("ftime", item.ftime != null ? item.ftime : "");
				channelValues.put("link", item.link != null ? item.link : "");
				channelValues.put("sharelink", item.sharelink != null ? item.sharelink : "");
				channelValues.put("channel", item.channel != null ? item.channel : "");
				channelValues.put("channelename", item.channelename != null ? item.channelename : "");
				channelValues.put("channelurl", item.channelurl != null ? item.channelurl : "");
				channelValues.put("channelxml", item.channelxml != null ? item.channelxml : "");
				channelValues.put("channellink", item.channellink != null ? item.channellink : "");
				channelValues.put("commentnum", item.commentnum != null ? item.commentnum : "");
				channelValues.put("commentlink", item.commentlink != null ? item.commentlink : "");
				channelValues.put("favorite_flag", item.favorite_flag ? 1 : 0);
				channelValues.put("isReadFlag", item.isReadFlag ? 1 : 0);
				// Returns the new row id or -1 on failure; CONFLICT_REPLACE removes a row that
				// conflicts with a constraint in the table's schema and inserts this one.
				result = db.insertWithOnConflict(tableName, null, channelValues, SQLiteDatabase.CONFLICT_REPLACE);
			}
			if (result > 0) {
				retFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is closed after every save, so the next operation fetches it again
			// through getDBConn.
			closeDB();
		}
		return retFlag;
	}

	/**
	 * 保存数据
	 * 
	 * @param item
	 */
    public synchronized boolean saveReservedChannel(MainChannel item) {
        boolean retFlag = false;
        long result = -1;
        try {
            if (getDBConn() != null && db.isOpen()) {
                // Cleared for the same reason as channelValues, since this object is also shared
                // between calls.
                mainChannelValues.clear();
                mainChannelValues.put("cateId", item.cateId != null ? item.cateId : "");
                mainChannelValues.put("_pageType", item._pageType != null ? item._pageType : "");
                mainChannelValues.put("_childUrl", item._childUrl != null ? item._childUrl : "");
                mainChannelValues.put("channelurl", item.channelurl != null ? item.channelurl : "");

                // Only the four columns set above are written; isReserved is not stored and is
                // restored as true on reading.
                result = db.insertWithOnConflict("sourcechannel", null, mainChannelValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            if (result > 0) {
                retFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDB();
        }
        return retFlag;
    }

	/**
	 * 保存数据
	 * 
	 * @param item
	 */
	private synchronized boolean saveNewsData(NewsDataInfo item) {
		boolean retFlag = false;
		long result = -1;
		try {
			if (getDBConn() != null && db.isOpen()) {
				// The same ContentValues object holds the main row and then, after clearing, each
				// plugin row in turn.
				newsDataValues.clear();
				newsDataValues.put("id", item.id != null ? item.id : "");
				newsDataValues.put("author", item.author != null ? item.author : "");
				newsDataValues.put("content", item.content != null ? item.content : "");
				newsDataValues.put("_from", item.from != null ? item.from : "");
				newsDataValues.put("id", item.id != null ? item.id : "");
				newsDataValues.put("info", item.info != null ? item.info : "");
				newsDataValues.put("keywords", item.keywords != null ? item.keywords : "");
				newsDataValues.put("lastmodify", item.lastmodify != null ? item.lastmodify : "");
				newsDataValues.put("leadtitle", item.leadtitle != null ? item.leadtitle : "");
				newsDataValues.put("mtitle", item.mtitle != null ? item.mtitle : "");
				newsDataValues.put("ptime", item.ptime != null ? item.ptime : "");
				newsDataValues.put("subtitle", item.subtitle != null ? item.subtitle : "");
				newsDataValues.put("time", item.time != null ? item.time : "");
				newsDataValues.put("title", item.title != null ? item.title : "");
				// The main row goes first; plugin rows are written only when it succeeded.
				result = db.insertWithOnConflict("favoritedata", null, newsDataValues, SQLiteDatabase.CONFLICT_REPLACE);
                if (result > 0 && item.plugins != null && item.plugins.size() > 0) {
    				for (PluginItemPhoto plugin : item.plugins) {
                        // Clearing here stops main-row columns such as title from reaching the
                        // plugin table.
                        newsDataValues.clear();
                        newsDataValues.put("extra", plugin.extra != null ? plugin.extra : "");
                        // The plugin's own id is written, so it must match the article id for
                        // getDBNewsData and deleteDBNewsData to find it.
                        newsDataValues.put("id", plugin.id != null ? plugin.id : "");
                        newsDataValues.put("info", plugin.info != null ? plugin.info : "");
                        newsDataValues.put("type", plugin.type != null ? plugin.type : "");
                        newsDataValues.put("url", plugin.url != null ? plugin.url : "");

                        if (plugin instanceof PluginItemAlbum) {
                            newsDataValues.put("albumID", ((PluginItemAlbum) plugin).albumID != null ? ((PluginItemAlbum) plugin).albumID : "");
                            newsDataValues.put("albumLink", ((PluginItemAlbum) plugin).albumLink != null ? ((PluginItemAlbum) plugin).albumLink : "");
                            newsDataValues.put("albumMTitle", ((PluginItemAlbum) plugin).albumMTitle != null ? ((PluginItemAlbum) plugin).albumMTitle : "");
                            newsDataValues.put("albumPhoto", ((PluginItemAlbum) plugin).albumPhoto != null ? ((PluginItemAlbum) plugin).albumPhoto : "");
                            newsDataValues.put("albumTime", ((PluginItemAlbum) plugin).albumTime != null ? ((PluginItemAlbum) plugin).albumTime : "");
                            newsDataValues.put("albumTitle", ((PluginItemAlbum) plugin).albumTitle != null ? ((PluginItemAlbum) plugin).albumTitle : "");
                        }
                        result = db.insertWithOnConflict("favoriteplugin", null, newsDataValues, SQLiteDatabase.CONFLICT_REPLACE);
                        // Returning here still runs the finally block and closes the connection;
                        // the main row and earlier plugin rows stay stored.
                        if (result < 0) {
                            return false;
                        }
    				}
                }
			}
			// result holds the last insert: the main row when there are no plugins, otherwise the
			// final plugin row.
			if (result > 0) {
				retFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDB();
		}
		return retFlag;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Closes the shared connection only when one exists and is open; the next getDBConn call
		// fetches it again.
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
