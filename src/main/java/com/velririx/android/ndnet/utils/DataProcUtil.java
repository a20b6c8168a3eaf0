/*
 * Turns channel and article data fetched by NetUtil into DataItem objects for display, and runs
 * the loading-screen start-up work on a background pool. getInstance must be called with a context
 * first, since it sets the static application, NetUtil and DBUtil that the other methods use.
 * Start-up runs through initNewData, which copies the bundled channel list into the database, or
 * initDBData, which loads the database into the application and then checks it against the
 * network. Each ends with a callback on the UI thread. The application object carries the shared
 * state: rssChannels, netChannels, localDatas and firstMainChannelID.
 */
package com.velririx.android.ndnet.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velririx.android.ndnet.NDNetApplication;
import com.velririx.android.ndnet.NDNetLoadingActivity;
import com.velririx.android.ndnet.bean.ChannelItem;
import com.velririx.android.ndnet.bean.MainChannel;
import com.velririx.android.ndnet.bean.NewsDataInfo;
import com.velririx.android.ndnet.bean.PluginItemPhoto;
import com.velririx.android.ndnet.db.DBUtil;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.utils.TemplateManager;
import com.velririx.android.util.DateUtil;
import com.velririx.android.util.Log;
import com.velririx.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataProcUtil {

    private static DataProcUtil instance;

    private static NetUtil netUtil;
    private static DBUtil dbUtil;
    private static NDNetApplication mApplication;

    /**
     * The pool holds twice the processor count, e.g. 4 cores give 8 threads; each instance creates
     * its own pool.
     */
    private int cpuNums = Runtime.getRuntime().availableProcessors();
    private final int POOL_SIZE = 2;
    public ExecutorService taskPools = Executors.newFixedThreadPool(cpuNums * POOL_SIZE);

    public DataProcUtil() {
    }

    /**
     * Creates the instance lazily with no locking, but rebinds the three statics on every call, so
     * the most recent context's application wins.
     */
    public static final DataProcUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DataProcUtil();
        }
        
        mApplication = (NDNetApplication) context.getApplicationContext();

        netUtil = NetUtil.getInstance(context);

        dbUtil = DBUtil.getInstance(context);

        return instance;
    }

    public List<DataItem> getAndConvertToDataItemsFromNet(String url, List<ChannelItem> channelItems, HashMap<String, String> namePars) {
        // Fetch and conversion run on the calling thread; if NetUtil returns null the caller gets
        // an empty list.
        return decorateFromRSSItem(netUtil.getChannelItemsFromNet(channelItems, url, namePars));
    }

    public DataItem getDataInfoAndConvertToDataItemsFromNet(DataItem dataItem) {
        return getDataInfoAndConvertToDataItemsDatainfo(dataItem, netUtil.getDataInfoFromNet(dataItem.getLink()));
    }

    public DataItem getDataInfoAndConvertToDataItemsDatainfo(DataItem dataItem, NewsDataInfo newsData) {
        // Passes false so the plain content is not set here; the next line sets it with the photo
        // plugins placed ahead of it.
        decorateFromRSSItemAndNewsData(dataItem, newsData, false);
        dataItem.setContent(insertIMGToContent(newsData));
        return dataItem;
    }

    public List<DataItem> decorateFromRSSItem(List<ChannelItem> items) {
        List<DataItem> mdataList = new ArrayList<DataItem>();
        // Null or empty input yields a new empty list, never null.
        if (items != null && items.size() > Constants.NUMBER_ZERO) {
            DataItem dataItem = null;
            for (ChannelItem item : items) {
                dataItem = new DataItem();
                decorateFromRSSItem(dataItem, item, false);
                mdataList.add(dataItem);
            }
        } else {
            return mdataList;
        }

        return mdataList;
    }

    public void decorateFromRSSItem(DataItem dataItem, ChannelItem channelItem, boolean dirty_flag) {
        // Integer.valueOf throws NumberFormatException if cateId or id is not numeric; the id is
        // also kept as a string for the unique id.
        dataItem.setChannelID(Integer.valueOf(channelItem.cateId));
        dataItem.setDataType(DataItem.DataType.DATA_TYPE_RSS);
        dataItem.setId(Integer.valueOf(channelItem.id));
        dataItem.setUnique_id(channelItem.id);
        dataItem.setTitle(channelItem.title);
        // 作者
        if (!TextUtils.isEmpty(channelItem.from)) {
            dataItem.setAuthor(channelItem.from);
        } else {
            dataItem.setAuthor(channelItem.author);
        }
        dataItem.setOperation("  分享  ");

        // ftime gets the current year and a hyphen before parsing; a month later than the current
        // one means the item is from last year, e.g. late December read early in January.
        int mYear = Calendar.getInstance().get(Calendar.YEAR);
        
        System.out.println("当前时间-->"+Integer.toString(mYear)+"-"+channelItem.ftime);
        
        Date pubTime = DateUtil.parseDynamicTime(Integer.toString(mYear) + "-" + channelItem.ftime);
        // Date.getMonth and Calendar.MONTH are both zero-based, so a December item (11) read in
        // January (0) gives 11 > 0 and is parsed again with the previous year.
        if (pubTime != null && pubTime.getMonth() > Calendar.getInstance().get(Calendar.MONTH)) {
            pubTime = DateUtil.parseDynamicTime(Integer.toString(mYear - 1) + "-" + channelItem.ftime);
        }
        dataItem.setPubTime(pubTime);
        // link
        dataItem.setLink(channelItem.link);
        dataItem.setShareLink(channelItem.sharelink);
        // description
        dataItem.setDescription(channelItem.info);
        // image
        dataItem.setCover_image_url(channelItem.image);
        // The large image shares the cover URL, and the local path is set only when an image URL
        // exists.
        dataItem.setLarge_image_url(dataItem.getCover_image_url());
        dataItem.setCover_image_local_path(StringUtil.isNull(channelItem.image) ? null : getLocalIconPath(channelItem));
        // 是否收藏
        dataItem.setFavorite_flag(channelItem.favorite_flag);
        dataItem.setReadFlag(channelItem.isReadFlag);
    }

    /**
     * Returns the content with an image paragraph and caption for each "photo" plugin before it,
     * in plugin order; other types are skipped. The info itself keeps its own content.
     */
    private String insertIMGToContent(NewsDataInfo info) {
        if (info.plugins != null && info.plugins.size() > Constants.NUMBER_ZERO) {
            StringBuffer contentAppend = new StringBuffer();

            for (PluginItemPhoto item : info.plugins) {
                if (item.type.equals("photo")) {
                    contentAppend.append("<p><img src='").append(htmlEncode(item.url)).append("' /></p>")
                            .append("<p>&nbsp;&nbsp;&nbsp;&nbsp;").append(htmlEncode(item.info)).append("</p>");
                }
            }

            contentAppend.append(info.content);

            return contentAppend.toString();
        }

        return info.content;
    }

    private static String htmlEncode(String value) {
        // Null passes through unchanged; otherwise HTML special characters are escaped so that a
        // url or caption cannot break the surrounding markup.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    public DataItem decorateFromRSSItemAndNewsData(DataItem dataItem, NewsDataInfo info, boolean dirty_flag) {
        dataItem.setDataType(DataItem.DataType.DATA_TYPE_RSS);
        dataItem.setTitle(info.title);
        // 作者
        if (!TextUtils.isEmpty(info.from)) {
            dataItem.setAuthor(info.from);
        } else {
            dataItem.setAuthor(info.author);
        }
        // 时间
        dataItem.setPubTime(DateUtil.parseDynamicTime(info.lastmodify));
        // desc
        dataItem.setDescription(info.info);

        if (dirty_flag) {
            dataItem.setContent(info.content);
        }
        return dataItem;
    }

    public String getLocalIconPath(ChannelItem item) {
        // For example, id 42 and time 1522128 give ROOT_DIRECTORY/Icon/42/1522128.jpg, one folder
        // per item.
        String folder_name = Constants.FILE_PATH_RSS_CHANNEL_ICON_IMAGE + "/" + item.id;
        // 1522128.jpg
        return folder_name + "/" + item.time + ".jpg";
    }

    public void initNewData(final NDNetLoadingActivity ndNetLoadingActivity) {
        taskPools.submit(new Runnable() {

            @Override
            public void run() {
                List<MainChannel> channels = null;

                try {
                    // Reads the bundled channelList.xml from assets; the list is saved only when
                    // it has entries, and any failure is only printed.
                    channels = netUtil.getMainChannelListFromStream(channels, ndNetLoadingActivity.getAssets().open("channelList.xml"));

                    if (channels != null && channels.size() > Constants.NUMBER_ZERO) {
                        dbUtil.saveReservedChannels(channels);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs after the save attempt whether or not it succeeded, so initData sees
                // whatever was stored.
                ndNetLoadingActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ndNetLoadingActivity.initData();
                    }
                });
            }
        });
    }

    public void initDBData(final NDNetLoadingActivity ndNetLoadingActivity) {
        taskPools.submit(new Runnable() {

            @Override
            public void run() {
                try {

                    List<MainChannel> reservedChannels = dbUtil.getReservedChannels();
                    // A null result stays null; otherwise the wrapper makes single calls on the
                    // shared list synchronized.
                    mApplication.rssChannels = reservedChannels == null ? null : Collections.synchronizedList(reservedChannels);

                    Log.e("测试：" + getClass().getName(), "" + mApplication.rssChannels.toString());
                    // 收藏
                    if (mApplication.rssChannels != null && mApplication.rssChannels.size() > Constants.NUMBER_ONE) {
                        mApplication.firstMainChannelID = mApplication.rssChannels.get(Constants.NUMBER_ONE).cateId;
                        // 第一个类型的默认数据：收藏（本地）；其他的类型默认显示。
                        mApplication.localDatas.put("0", dbUtil.getFavoriteChannels());

                        mApplication.localDatas.put(mApplication.firstMainChannelID, dbUtil.getLastReadedChannels());
                    } else {
                        // With fewer than two channels, key "0" maps to null.
                        mApplication.localDatas.put(Constants.EMPTY_STRING+"0", null);
                    }

                    // This blocking network call is acceptable here because the task runs on a
                    // pool thread.
                    refreshRssChannels();
                    // 加载模板
                    TemplateManager.initTemplate(ndNetLoadingActivity);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Reached even after an exception, so the main screen opens in every case.
                ndNetLoadingActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ndNetLoadingActivity.jumpToMainActivity();
                    }
                });
            }
        });
    }

    /**
     * Makes a blocking network call until a fetch has returned channels, so call it off the UI
     * thread. The fetched list is cached in the application and reused afterwards.
     */
    public void refreshRssChannels() {
        // 网络加载在后台执行
        if (mApplication.netChannels == null || mApplication.netChannels.isEmpty()) {
            mApplication.netChannels = netUtil.getMainChannelListFromNet(null);
        }

        if (mApplication.netChannels == null || mApplication.netChannels.size() <= Constants.NUMBER_ZERO) {
            return;
        }
        // 比对
        for (MainChannel rssItem : mApplication.rssChannels) {
            // Marks each network channel whose cateId matches a reserved one; flags are only set,
            // never cleared, and the break stops at the first match.
            for (MainChannel netItem : mApplication.netChannels) {
                if (rssItem.cateId.equals(netItem.cateId)) {
                    netItem.isReserved = true;
                    break;
                }
            }
        }
    }
}
