/*
 * Builds a single-page article view by wrapping a template-rendered HTML document in a WebView,
 * and loads the article's images into native image holders with a download progress display. The
 * path through the code runs from getView, which inflates and configures the WebView once per
 * position, to loadContentView. That method rewrites every img tag in the content into sized
 * wrapper divs whose click calls back into JSInterface, then loads the result.
 * lazyLoadingImageView fills holders from the soft-reference cache or the disk cache, or starts
 * downloads whose progress and completion return through uiHandler. recycleBitmap undoes the
 * display and frees the cached bitmaps.
 */
package com.velririx.android.typeset.content;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velririx.android.net.DownloadManager;
import com.velririx.android.net.Event;
import com.velririx.android.net.TransferListener;
import com.velririx.android.typeset.Constants;
import com.velririx.android.typeset.R;
import com.velririx.android.typeset.model.DataItem;
import com.velririx.android.typeset.ui.CustomerWebView;
import com.velririx.android.typeset.utils.HTMLUtils;
import com.velririx.android.typeset.utils.LayoutTemplate;
import com.velririx.android.typeset.utils.TemplateManager;
import com.velririx.android.ui.dialog.NDHDImageDialog;
import com.velririx.android.ui.progress.NDTextProgressBar;
import com.velririx.android.util.Log;
import com.velririx.android.util.MD5Util;
import com.velririx.android.util.StringUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.ImageTag;
import org.htmlparser.util.NodeList;

public class PagingBrowserWebViewAdapter extends PagingBrowserAdapter {

	LinearLayout browser_title_layout;
	CustomerWebView browser_webview;

	private CustomerWebView.TBListener mListener;

	/**
	 * Bitmaps keyed by image URL, held softly so the VM may clear them under memory pressure;
	 * recycleBitmap recycles every live one and swaps in a new map.
	 */
	private Map<String, SoftReference<Bitmap>> bitmapRefList = new HashMap<String, SoftReference<Bitmap>>();

	private int ndnetDefaultColor = -1;


	/**
	 * Minimum length of the content with tags stripped before a lone image may float left beside
	 * the text.
	 */
	private int MIN_CONTENT_LENGTH = 350;

	/**
	 * One instance shared by every WebView this adapter inflates; it forwards edge callbacks to
	 * the listener given to setTbListener and drops them while that is null.
	 */
	CustomerWebView.TBListener tbListener = new CustomerWebView.TBListener() {
		// 在webview 边界地方的回调.
		@Override
		public void reachWebViewEnd(CustomerWebView mWebView) {
			if (mListener != null)
				mListener.reachWebViewEnd(mWebView);
		}
	};

	/**
	 * When the image dialog is cancelled, holders are refilled from cache and missing downloads
	 * are restarted.
	 */
	DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			lazyLoadingImageView();
		}
	};

	/**
	 * Becomes true only once at least one img tag has been rewritten, so content without images is
	 * rebuilt on every loadContentView call, while content with images is built once and later
	 * calls only adjust text size.
	 */
	private boolean loading_success = false;

	/**
	 * Bound to the thread that builds the adapter; JavaScript bridge calls post to it so that
	 * dialog work runs there.
	 */
	Handler handler = new Handler();

	private View.OnClickListener onFailedClickListener;

	public PagingBrowserWebViewAdapter(final Context mcontext, DataItem newsItem,View.OnClickListener onClickListener,ViewGroup.LayoutParams root_lp) {
		super(mcontext, newsItem,root_lp);

		this.onFailedClickListener = onClickListener;
	}

	@Override
	public void resetContext() {
		// Paging is disabled here: one page with an unbounded size holds the whole article.
		browser_start_node_idx = 0;
		// 默认所有内容在一页中显示
		page_size = Integer.MAX_VALUE;
		calculate_page_size = 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Derives the CSS body width in pixels. Portrait 720x1280 gives min(720,1280)-100 = 620.
	 * Landscape 1280x720 gives min(1280,720+48)-100 = 668. The context must be an Activity, or the
	 * cast throws.
	 */
	private int generateLayoutWidth(){
		DisplayMetrics dm = _context.getResources().getDisplayMetrics();
		((Activity)_context).getWindowManager()
				.getDefaultDisplay().getMetrics(dm);
		
		int width = 0;
		
		if (dm.widthPixels < dm.heightPixels) {
			int newWidth = Math.min (dm.widthPixels, dm.heightPixels);
			width = newWidth - 100;
		} else {		
			int newWidth = Math.min (dm.widthPixels, dm.heightPixels + 48);
			width = newWidth - 100;
		}
		
		return width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		long t1 = System.currentTimeMillis();
		try {
			// Each position is built at most once, and later calls return the cached view; any
			// failure is logged and the possibly partial view is still returned.
			convertView = (View) viewMapCache.get(position);
			if (null == convertView) {
				convertView = layoutInflater.inflate(R.layout.browser_webview_layout, null);
				
				browser_title_layout = (LinearLayout) ((ViewGroup) convertView).findViewById(R.id.browser_title_layout);
				browser_webview = (CustomerWebView) ((ViewGroup) convertView).findViewById(R.id.browser_webview);
				// Exposes JSInterface to page script as window.android, which the onclick handlers
				// written by loadContentView call.
				browser_webview.addJavascriptInterface(new JSInterface(), "android");
				browser_webview.setTBListener(tbListener, position);
				browser_webview.setVerticalScrollBarEnabled(true);
				browser_webview.setHorizontalScrollBarEnabled(false);
				browser_webview.setBackgroundColor(_context.getResources().getColor(R.color.default_background_color));
				
				WebBrowserClient client = new WebBrowserClient();
				browser_webview.setWebViewClient(client);
				
				WebSettings webSettings = browser_webview.getSettings();
				webSettings.setDefaultTextEncodingName("utf-8");
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				webSettings.setJavaScriptEnabled(true);
				//支持缩放  
				webSettings.setSupportZoom(true);
			    
				// Relies on browser_webview having just been assigned above, because
				// loadContentView works on that field rather than on its argument's web view.
				loadContentView((ViewGroup)convertView);
				viewMapCache.put(position, convertView);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		Log.printf("PagingBrowserWebViewAdapter.getView " + this + " position: " + position + " actual_position: " + position + " count: " + getCount() + " cast: " + (System.currentTimeMillis() - t1));
		return convertView;
	}

	public CustomerWebView.TBListener getTbListener() {
		return mListener;
	}

	public void setTbListener(CustomerWebView.TBListener mlistener) {
		this.mListener = mlistener;
	}
		

	/**
	 * Linear scan that returns the first holder whose ImageTag has this exact URL, or null; null
	 * entries are skipped, but every other entry's tag must be an ImageTag.
	 */
	ViewGroup getImageGroupByURL(String imageUrl) {
		ViewGroup imgViewParent = null;
		int size = lazyImageList.size();
		for (int i=0; i < size; i++) {
			imgViewParent = lazyImageList.get(i);
			if (imgViewParent == null) {
				continue;
			}
			ImageTag imgTag  = (ImageTag)imgViewParent.getTag();
			if (imageUrl.equals(imgTag.getImageURL())) {
				return imgViewParent;
			}
			
		}
		return null;
	}


	/**
	 * Looks for a bitmap first in the argument, then in the soft cache, then by decoding the
	 * MD5-named file in the cache directory. It returns the holder's URL whether or not a bitmap
	 * was found, so the caller can still start a download. It returns null when the holder is null
	 * or has no URL, or when an error occurs before the URL is read.
	 */
	private String displayImageView(ViewGroup imgViewParent, Map<String, SoftReference<Bitmap>> bitmapRefList, Bitmap bitmap) {
		String imgUrl = null;
		try {
			if (imgViewParent != null && !StringUtil.isNull(((ImageTag)imgViewParent.getTag()).getImageURL())) {
				ImageTag imgTag = (ImageTag)imgViewParent.getTag();
				String url = imgTag.getImageURL();			
				String localPath = Constants.FILE_PATH_CACHED_DIRECTORY + MD5Util.getStringMD5(url);
				
				File file = new File(localPath);
				if (bitmap == null) {
					SoftReference<Bitmap> softBitmap = bitmapRefList.get(url);
					if (softBitmap != null) {
						bitmap = softBitmap.get();
					}
				}
				if (file.exists() && !file.isDirectory() && bitmap == null) {
					bitmap = BitmapFactory.decodeFile(localPath);
				}
				
				if (bitmap != null) {
					ImageView imageView = (ImageView)imgViewParent.findViewWithTag("IMAGE_TAG");
					// The bitmap is recached under its URL so that a later call, or recycleBitmap,
					// can find it.
					SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);
					imageView.setImageBitmap(softBitmap.get());
					imageView.setVisibility(View.VISIBLE);
					bitmapRefList.put(url, softBitmap);
					
					// Showing the image hides the loading placeholder; recycleBitmap reverses both
					// visibility changes.
					imgViewParent.findViewWithTag("LOADING_TAG").setVisibility(View.GONE);	
					
				}
				imgUrl = url;
			}
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imgUrl;
	}
	
	
	public void lazyLoadingImageView() {
		try {
			long t1 = System.currentTimeMillis();
			
			URI[] taskUrls = new URI[lazyImageList.size()];			
			for (int i=0; i < taskUrls.length; i++) {
				// A holder whose bitmap is already cached still yields its URL, so an HTTP URL
				// gets a download task on every pass regardless.
				String imgUrl = displayImageView(lazyImageList.get(i), bitmapRefList, null);	
				
				if (  !StringUtil.isNull(imgUrl)&& StringUtil.startWithHTTPProtocol(imgUrl)) {
					taskUrls[i] = URI.create(imgUrl);
					
					DownloadManager.createDownloadTask(_context, imgUrl, Constants.FILE_PATH_CACHED_DIRECTORY+ MD5Util.getStringMD5(imgUrl), new TransferListener() {
						// Resolved lazily from the first progress callback and reused after that;
						// completion displays the image only if a progress callback has already
						// set it.
						private ViewGroup viewGroup;
						@Override
						public void handleProgress(String url, float progress) {
							if (viewGroup == null) {
								viewGroup = getImageGroupByURL(url);
							}
							
							if (viewGroup != null && uiHandler != null) {
								Log.printf("handleProgress url: " + url + " progress: " + progress);
								Message message = uiHandler.obtainMessage(MSG_TYPE_UPDATE_PROGRESS);
								// The float progress is truncated to an int for the progress bar.
								message.arg1 = (int)progress;
								message.obj = viewGroup;
								uiHandler.sendMessage(message);
							}
						}
						
						@Override
						public void handleEvent(Event event) {
							// On this transfer status the image is shown on the UI handler's
							// thread and the listener for the URL is unregistered; the Runnable
							// clears viewGroup after displaying.
							if (104 == event.getTransferStatus() ) {
								if (viewGroup != null) {
									uiHandler.post(new Runnable() {
										
										@Override
										public void run() {
											displayImageView(viewGroup, bitmapRefList, null);
											viewGroup = null;
										}
									});
									
									DownloadManager.removeTransferListener(event.getURL()); 
								}
							}
						}
					});	
					
				}
			}
			Log.printf("lazyLoadingImageView cast: " + (System.currentTimeMillis() - t1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void loadContentView(ViewGroup convertView){
		try {
			WebSettings.TextSize textSize = null;
			
			// Only the exact sizes 15, 20 and 30 map to a WebView text size; any other value
			// leaves the settings unchanged.
			if (content_text_size == 15.0F) {
				textSize = WebSettings.TextSize.SMALLER;
			}else if (content_text_size == 20.0F) {
				textSize = WebSettings.TextSize.NORMAL;
			}else if (content_text_size == 30.0F) {
				textSize = WebSettings.TextSize.LARGER;
			}				
			if(null != browser_webview && null != textSize) {
				browser_webview.getSettings().setTextSize(textSize);
				browser_webview.getSettings().setDefaultFontSize((int)content_text_size);
			}				
			if (!loading_success) {
				
				int width = generateLayoutWidth();
				 	
				// Template tags are filled before the content is parsed, so the title, author and
				// time appear even when the content is empty.
				LayoutTemplate layoutTemplate = new LayoutTemplate("layout_style_normal.html");
				layoutTemplate.setTag_body_width(width + "px");
		
				layoutTemplate.setTag_title(target_data.getTitle());
				layoutTemplate.setTag_from(target_data.getAuthor());
				layoutTemplate.setTag_publish_time(target_data.getPubTimeline());
				
				String tag_content = target_data.getContent();
				
				// With no content yet, the loading view stays visible and the retry buttons use
				// the caller's listener; loading_success stays false, so a later
				// notifyDataSetChanged rebuilds the page.
				if (StringUtil.isNull(tag_content)) {
					convertView.findViewById(R.id.browser_webview_loading).setVisibility(View.VISIBLE);
					if (onFailedClickListener != null) {
						convertView.findViewById(R.id.btn_failed_network).setOnClickListener(onFailedClickListener);
						convertView.findViewById(R.id.btn_failed_retry).setOnClickListener(onFailedClickListener);
					}
				}else {
					Parser parser = Parser.createParser(tag_content, "utf-8");
					// Only img nodes are collected; each node's original HTML is later replaced
					// textually in the content string.
					NodeList nodeList = parser.parse(new NodeClassFilter(ImageTag.class));
					
					if (nodeList != null && nodeList.size() > 0) {	
						ImageTag imgTag = null;
						float wh = 0;
						float ratio = 0;
						String img_html = null;
						StringBuffer sb = null;
						int image_with = 0;
						int image_height = 0;
						
						String widthString = null;
						String heightString = null;
						int size = nodeList.size();
						for (int i=0; i < size; i++) {	
							sb = new StringBuffer("");
							imgTag = (ImageTag) nodeList.elementAt(i);
							img_html = imgTag.toHtml();
		
							image_with = 0;
							image_height = 0;
		
							widthString = imgTag.getAttribute("width");
							heightString = imgTag.getAttribute("height");
							if (!StringUtil.isNull(widthString)) {
								// A combined value such as "300x200" supplies its first part as
								// the width and, below, its second part as the height; an x at
								// index 0 is not split.
								if (widthString.indexOf("x") > 0) {
									widthString = widthString.split("x")[0];
								}
								// A percentage or another unit than px leaves the width unknown.
								image_with = widthString.matches("\\d+(px)?") ? Integer.parseInt(widthString.replace("px", "")) : 0;
							}
		
							if (!StringUtil.isNull(heightString)) {
								if (heightString.indexOf("x") > 0) {
									heightString = heightString.split("x")[1];
								}
								image_height = heightString.matches("\\d+(px)?") ? Integer.parseInt(heightString.replace("px", "")) : 0;
							}
		
							// Blanking the source dimensions lets the wrapper div and the style
							// attribute set the rendered size.
							imgTag.setAttribute("width", "");
							imgTag.setAttribute("height", "");
		
							// Float division: a missing width gives 0 and so fails the 0.4 bound,
							// and a missing height gives Infinity, or NaN when both are missing.
							wh = 1.0f * image_with / image_height;
							// Floats left only for a single image narrower than the layout, with
							// an aspect between 0.4 and 2.0, in text of at least 350 characters.
							// With a width of 620 and an image of 200x150, the ratio is 620/2/200
							// = 1.55 and the div height is (int)232.5 = 232px.
							if (size <= 1 && image_with < width && !(wh > 2.0f) && !(wh < 0.4f) && 
								HTMLUtils.wipeOffHTMLTag(tag_content).length() >= MIN_CONTENT_LENGTH) {
								if (image_with != 0) {
									ratio = 1.0f * width / 2 / image_with;
									sb.append("<div class='image_left' style='height:" + (int)(image_height * ratio) + "px'>");
								} else {
									sb.append("<div class='image_left' style='height:inherit'>");
								}
								imgTag.setAttribute("style", "width:100%; height:auto;");
							} else {
								if (image_with != 0) {
									// A centred image is scaled to the full layout width: 620/200
									// = 3.1, so a height of 150 gives 465px.
									ratio = 1.0f * width / image_with;
									sb.append("<div class='image_center' style='height:" + (int)(image_height * ratio) + "px'>");
								} else {
									sb.append("<div class='image_center' style='height:inherit'>");
								}
								imgTag.setAttribute("style", "width:inherit; height:auto;");
							}	
							
							sb.append("<div class='image_loading' style='margin-right:10px;'" + 
									"onclick=\"window.android.singleClick('" + encodeJsString(imgTag.getImageURL()) +"')\">");											
							sb.append(imgTag.toHtml());					
							sb.append("</div></div>");
							
							// String.replace swaps every occurrence, so identical img tags are all
							// wrapped on the first pass and a repeated pass finds nothing to
							// replace.
							tag_content = tag_content.replace(img_html, sb.toString());
								
							loading_success = true;
						}
					}else {
						//没有图片就自适应窗口了
						layoutTemplate.setTag_float_style("");
						layoutTemplate.setTag_image_height( 0 + "px");
					}		
					layoutTemplate.setTag_content(tag_content);		
					
					convertView.findViewById(R.id.browser_webview_loading).setVisibility(View.GONE);
				}
				
		
				String html_content = TemplateManager.generateHTMLContent(layoutTemplate);
				System.out.println("html_content: " + html_content);
				
				// The asset base URL lets relative references in the template resolve to the app's
				// assets, and the title is passed as the history URL.
				browser_webview.loadDataWithBaseURL("file:///android_asset/", html_content, "text/html", "utf-8", target_data.getTitle());
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	
	}

	private static String encodeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '/' || c == ':' || c == '.' || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	public void previewDataSetChanged(int current_position) {
	}

	@Override
	public int notifyDataSetChanged(int current_position) {
		// Rebuilds the cached view for the position, which only does full work while
		// loading_success is false; the return value is always 0.
		ViewGroup convertView = (ViewGroup) viewMapCache.get(current_position);
		loadContentView(convertView);
		return 0;
	}	

	@Override
	public void displayImageView(int position) {
	}

	@Override
	public void recycleBitmap() {
		try {			
			// Every holder is first reset to its loading state, so no ImageView still points at a
			// bitmap when it is recycled below.
			if (StringUtil.isNull(lazyImageList)) {
				return;
			}
			
			ViewGroup imgViewParent = null;
			
			int size = lazyImageList.size();
			for (int i=0; i < size; i++) {
				imgViewParent = lazyImageList.get(i);
				ImageView imageView = (ImageView)imgViewParent.findViewWithTag("IMAGE_TAG");
				imageView.setImageBitmap(null);
				imageView.setVisibility(View.GONE);
				
				imgViewParent.findViewWithTag("LOADING_TAG").setVisibility(View.VISIBLE);	
			}			
			
			// 回收图片			
			if (bitmapRefList != null && bitmapRefList.size() > 0) {
				for (Map.Entry<String, SoftReference<Bitmap>> entry : bitmapRefList.entrySet()) {
					SoftReference<Bitmap> softRef = entry.getValue();
					if (softRef != null) {
						Bitmap tempBitmap = softRef.get();
						if (tempBitmap != null) {
							Log.printf("BrowserAdapter.recycleBitmap: " + tempBitmap);
							tempBitmap.recycle();
						}
					}
				}
				// A fresh map replaces the old one, so no recycled bitmap can be returned from the
				// cache later.
				bitmapRefList = new HashMap<String, SoftReference<Bitmap>>();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * the adapter; download callbacks post progress and completion through it.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			NDTextProgressBar textProgressBar = null;
			ViewGroup imgViewParent = null;

			switch (msg.what) {
			case MSG_TYPE_UPDATE_PROGRESS:
				imgViewParent = (ViewGroup)msg.obj;
				if (imgViewParent != null) {
					Log.printf("MSG_TYPE_UPDATE_PROGRESS  progress: " + msg.arg1);
					// Each holder must contain a view tagged PROGRESS_TAG of type
					// NDTextProgressBar.
					textProgressBar = (NDTextProgressBar) imgViewParent.findViewWithTag("PROGRESS_TAG");
					textProgressBar.setProgress(msg.arg1);
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	public static final int MSG_TYPE_UPDATE_PROGRESS = 3;
	public static final int MSG_TYPE_DISPLAY_IMAGE = 4;
	

	@Override
	public int getCount() {
		return 1;
	}

	/**
	 * The web view scrolls the whole article on its one page.
	 */
	@Override
	public int calculatePageSize() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setWebViewBackAlpha0() {
		this.ndnetDefaultColor = Color.TRANSPARENT;
	}
	
	public final class JSInterface {

		@JavascriptInterface
		public void singleClick(String imgTag) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Only one dialog is shown at a time; a tap while it is showing is ignored.
					if (imageDialog == null || !imageDialog.isShowing()) {
						System.out.println("onSingleTapClickListener ");
						List<String> hdImageSrcList = getNDHDImageSrc(target_data.getContent());
						// When the main content has no such image sources, the retweeted item's
						// content is used instead.
						if (StringUtil.isNull(hdImageSrcList) && target_data.getRetweeted_data() != null) {
							hdImageSrcList = getNDHDImageSrc(target_data.getRetweeted_data().getContent());
						}
						
						if (!StringUtil.isNull(hdImageSrcList) && !StringUtil.isNull(imgTag)) {
							// The tapped URL is mapped from "Thumb" to "Album" to find its place
							// in the list; if it is not found, the dialog opens at the first
							// image.
							int currentIndex = hdImageSrcList.indexOf(imgTag.replace("Thumb", "Album"));
							if (currentIndex == -1) {
								currentIndex = 0;
							}
							imageDialog = new NDHDImageDialog(_context, hdImageSrcList, currentIndex);
							imageDialog.show();
							imageDialog.setOnCancelListener(dialogCancelListener);
						}
					}	
				}
			});
		}
	}

	/**
	 * Page loads stay inside the WebView, and URLs that have finished loading once are remembered
	 * per client instance.
	 */
	private class WebBrowserClient extends WebViewClient {
		private Map<String, Boolean> loadHistoryMap = new HashMap<String, Boolean>();
		
		//shouldOverrideUrlLoading(WebView view, String url)方法
		//该方法提供了对网页中重定向的控制，若为flase则表示由当前WebView处理重定向URL，为true则表示该方法处理了重定向，url就不会再被加载了
		//若没有重写shouldOverrideUrlLoading方法或者该方法返回false，则直接加载这个重定向URL，也就是说无法控制页面跳转了。
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.printf("WebViewClient UrlLoading  WebView: " + view + " ==>>" + url);
			// Returning false lets the WebView load the link itself instead of handing it to
			// another app.
			return false;
		}
        
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.printf("WebViewClient onPageStarted WebView: " + view + " ==" + url);
			// For a URL that has already finished loading once, the base callback is skipped.
			if (loadHistoryMap.get(url) != null && loadHistoryMap.get(url)) {
				
			}else {
				super.onPageStarted(view, url, favicon);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.printf("WebViewClient onPageFinished  WebView: " + view + "  ==" + url);
			super.onPageFinished(view, url);
			loadHistoryMap.put(url, true);
			
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	};
}
