/*
 * Loads the app's screens from a remote JSON API and hands each parsed bean, list or error to a
 * DataSourceListener callback. Most loaders share one flow: with a Context, no network and no op
 * or paging argument, the last saved JSON for a DBHelper cache type (sometimes keyed by an id) is
 * read through DataSourceCacheDao and parsed. Otherwise AsyncHttpRunner sends the request, and a
 * private parse helper checks "status" is 0, notifies the listener, then saves the raw text as the
 * new cache. A failed request tries that cache before the error is passed on. updateOperation and
 * httpOperation instead block and return the response text, and the account uploads post multipart
 * bodies on their own thread through postEntity.
 */
package cn.ixvanor.guangyubox.constant;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.bean.CategoryBean;
import cn.ixvanor.guangyubox.bean.DiscoverDetailBean;
import cn.ixvanor.guangyubox.bean.FoundBean;
import cn.ixvanor.guangyubox.bean.GameDetailBean;
import cn.ixvanor.guangyubox.bean.GiftBean;
import cn.ixvanor.guangyubox.bean.GiftCodeBean;
import cn.ixvanor.guangyubox.bean.GiftInfoBean;
import cn.ixvanor.guangyubox.bean.Ht5Bean;
import cn.ixvanor.guangyubox.bean.MustPlayBean;
import cn.ixvanor.guangyubox.bean.MustPlayInfoBean;
import cn.ixvanor.guangyubox.bean.MyGiftBean;
import cn.ixvanor.guangyubox.bean.NewGameBean;
import cn.ixvanor.guangyubox.bean.NewStarSelectBean;
import cn.ixvanor.guangyubox.bean.RankBean;
import cn.ixvanor.guangyubox.bean.RecommendSearchBean;
import cn.ixvanor.guangyubox.bean.SearchBean;
import cn.ixvanor.guangyubox.bean.SelfUpdataInfo;
import cn.ixvanor.guangyubox.bean.StarSelectBean;
import cn.ixvanor.guangyubox.bean.StrategyDetailBean;
import cn.ixvanor.guangyubox.bean.UpdateInfo;
import cn.ixvanor.guangyubox.bean.VideoBean;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DataSourceCacheDao;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.http.HttpHandler;
import cn.ixvanor.guangyubox.http.RequestListener;
import cn.ixvanor.guangyubox.http.RequestParams;
import cn.ixvanor.guangyubox.util.AndroidUtils;
import cn.ixvanor.guangyubox.util.LogUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DataSourceUtil {
	/**
	 * One Gson instance is shared by every parse in this class; Gson keeps no per-call state, so
	 * reusing it across calls is allowed.
	 */
	static Gson gson = new Gson();
//	星选列表
	public static void getstarlist(final Context context,
		final String op, final String id,
			final DataSourceListener linstener) {
		// op must not be null, since op.equals is called before anything else. The cache is used
		// only when a Context exists, the device is offline and op is empty; with a null Context
		// the request always goes to the network, even offline.
		if (context != null && !AndroidUtils.isNetworkConnected(context)&&op.equals("")) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String json =DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_STARSELECT);
			if (json == null)
				linstener.onNewStarSelectBean(null);
			else
				starlist(context, op,linstener, json);
		} else {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			// With a non-empty op, op and id are sent as extra fields, and such requests are never
			// read from or written to the star-select cache.
			if (!op.equals("")) {
				params.put("op", op);
				params.put("id", id);
			}
			AsyncHttpRunner.doPost("http://api.gamebox.example/app/IndexRecommand",
					params, new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:"+response);
							// starlist decides success, builds the inserted item and writes the
							// cache, so the online and cached paths share one parser.
							starlist(context, op,linstener, response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// Only an op-less request falls back to the cache on failure. When
							// cached text exists the listener receives parsed data and never sees
							// the exception; otherwise the exception is forwarded.
							if (context != null
									&& op.equals("")) {
								DBHelper dbHelper = DBHelper
										.getInstance(context);
								String json =DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_STARSELECT);
								if (json == null)
									linstener.onException(e);
								else
									starlist(context, op, linstener, json);
							} else
								linstener.onException(e);
							LogUtil.e("---------response exception is:"+e);
						}
					});
		}
	}

	/**
	 * Parses the star-select response with Gson and accepts it only when the bean is non-null and
	 * getStatus() is 0. A non-zero status or malformed JSON (JsonSyntaxException) gives
	 * onNewStarSelectBean(null). On success the optional play block is turned into an extra list
	 * item, the listener is notified, and for op-less calls the raw text is saved.
	 */
	private static void starlist(Context context,String op,
			DataSourceListener linstener, String response) {
		try {
			NewStarSelectBean newstarbean = gson.fromJson(response,NewStarSelectBean.class);
			if (newstarbean != null && newstarbean.getStatus()==0) {
				List<StarSelectBean> list=newstarbean.getList();
				NewStarSelectBean.Play play=newstarbean.getPlay();
				// 专题项固定放在第 4 位，列表不足三项时不放
				if (play!=null && list!=null && list.size()>=3) {
					// The play block is mapped onto the same StarSelectBean type as ordinary items
					// so the list can hold it: its id goes into the type field and its total, as
					// text, into size.
					StarSelectBean starSelectBean=new StarSelectBean();
					starSelectBean.setThumb(play.getThumb());
					starSelectBean.setType(play.getId());
					// A total of 12 becomes the string "12" through string concatenation.
					starSelectBean.setSize(play.getTotal()+"");
					// Worked example: a list of 5 items becomes 6, with the play item at index 3
					// and the former items at indexes 3 and 4 shifted to 4 and 5; a list of
					// exactly 3 gets the item appended at the end.
					list.add(3, starSelectBean);
					newstarbean.setList(list);
				}
				// The listener is notified before the cache write. When the input came from the
				// cache itself, the same text is written back unchanged.
				linstener.onNewStarSelectBean(newstarbean);
				if (context != null
						&& op.equals("")) {
					DBHelper dbHelper=DBHelper.getInstance(context);
					DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_STARSELECT,response);
				}
			} else
				linstener.onNewStarSelectBean(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			linstener.onNewStarSelectBean(null);
		}
	}
	/**
	 * Same offline and error fallback as getstarlist, using the discover-list cache type; op must
	 * be non-null, and op and id are sent only when op is non-empty.
	 */
	public static void getdiscoverlist(final Context context,final String op,final String id,
			final DataSourceListener linstener) {
		if (context != null && !AndroidUtils.isNetworkConnected(context)&&op.equals("")) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_DISCOVERLIST);
			if (json == null)
				linstener.onFoundBean(null);
			else
				discoverlist(context,op, linstener, json);
		} else {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			if (!op.equals("")) {
				params.put("op", op);
				params.put("id", id);
			}
			LogUtil.e("------params is:"+params.toString());
			AsyncHttpRunner.doPost("http://api.gamebox.example/app/Find", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:"+response);
							// Parsing and the cache write happen in discoverlist, which is also
							// used for cached text.
							discoverlist(context,op, linstener, response);
						}
						@Override
						public void onException(Exception e) {
							super.onException(e);
							LogUtil.e("----------exception is:"+e);
							if (context != null
									&& op.equals("")) {
								DBHelper dbHelper = DBHelper
										.getInstance(context);
								String json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_DISCOVERLIST);
								if (json == null)
									linstener.onException(e);
								else
									discoverlist(context,op, linstener, json);
							} else
								linstener.onException(e);
						}
					});
		}
	}
	/**
	 * Checks the status with org.json before the full Gson parse, so a non-zero status gives
	 * onFoundBean(null) without building a FoundBean.
	 */
	private static void discoverlist(Context context,String op,
			DataSourceListener linstener, String response) {
		try {
			JSONObject jsonobject=new JSONObject(response);
			// getInt throws JSONException when "status" is missing or not a number; the catch
			// below turns that into onFoundBean(null).
			int status=jsonobject.getInt("status");
			if (status == 0) {
				// The TypeToken here names a plain class, so it has the same effect as passing
				// FoundBean.class.
				FoundBean foundBean=gson.fromJson(response, new TypeToken<FoundBean>(){}.getType());
				if (foundBean!=null) {
					linstener.onFoundBean(foundBean);
					if (context != null
							&& op.equals("")) {
						DBHelper dbHelper=DBHelper.getInstance(context);
						// Saved only for op-less calls, so the cache always holds the
						// unparameterised response.
						DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_DISCOVERLIST, response);
					}
				}
			} else
				linstener.onFoundBean(null);
		} catch (JSONException e) {
			e.printStackTrace();
			linstener.onFoundBean(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			linstener.onFoundBean(null);
		}
	}
//	视频星选
	public static void getVideoBean(final Context context,
			final DataSourceListener linstener) {
		// No op here, so any offline call that has a Context reads the video cache.
		if (context != null && !AndroidUtils.isNetworkConnected(context)) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String json =DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_VIDEO);
			if (json == null)
				linstener.onVideoBean(null);
			else
				starVideo(context, linstener, json);
		} else {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			AsyncHttpRunner.doPost("http://api.gamebox.example/mobile/Androidapp/index",
					params, new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:"+response);
							// starVideo both notifies the listener and refreshes the cache.
							starVideo(context, linstener, response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// Any failure with a Context tries the cached video text; the
							// exception reaches the listener only when nothing is cached.
							if (context != null) {
								DBHelper dbHelper = DBHelper
										.getInstance(context);
								String json =DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_VIDEO);
								if (json == null)
									linstener.onException(e);
								else
									starVideo(context, linstener, json);
							} else
								linstener.onException(e);
							LogUtil.e("---------response exception is:"+e);
						}
					});
		}
	}

	/**
	 * Accepts the response only when Gson returns a VideoBean whose getStatus() is 0; otherwise,
	 * or on JsonSyntaxException, the listener gets onVideoBean(null).
	 */
	private static void starVideo(Context context,
			DataSourceListener linstener, String response) {
		try {
			VideoBean  videoBean = gson.fromJson(response,VideoBean.class);
			if (videoBean != null && videoBean.getStatus()==0) {
				linstener.onVideoBean(videoBean);
				if (context != null) {
					DBHelper dbHelper=DBHelper.getInstance(context);
					// Saved whenever a Context exists, including when the text being parsed came
					// from the cache.
					DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_VIDEO,response);
				}
			} else
				linstener.onVideoBean(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			linstener.onVideoBean(null);
		}
	}
	/**
	 * op must be non-null. Offline reads use the cache entry keyed by id and CACHE_TYPE_VIDEOLIST,
	 * the same entry getVideoList fills for that id, and are parsed by parseVideoList.
	 */
	public static void getMoreVideoList(final Context context,final String op, final int id,
			final DataSourceListener linstener) {
		if (context != null && !AndroidUtils.isNetworkConnected(context)&&op.equals("")) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String json =DataSourceCacheDao.getCache(dbHelper, id, DBHelper.CACHE_TYPE_VIDEOLIST);
			if (json == null)
				linstener.onComplete(null);
			else
				parseVideoList(context, id,op, linstener, json);
		} else {
			RequestParams params = new RequestParams();
			// The int id is sent as "game_id", converted to text by concatenation, e.g. 42 becomes
			// "42".
			params.put("game_id", id + "");
			if (!op.equals("")) {
				params.put("op", ""+op);
			}
			AsyncHttpRunner.doGet("http://api.gamebox.example/mobile/Androidapp/video_more",
					params, new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:"+response);
							parseVideoList(context, id,op, linstener,response);
						}
						@Override
						public void onException(Exception e) {
							super.onException(e);
							if (context != null) {
								// The cache is consulted on failure only when op is empty.
								if (op.equals("")) {
									DBHelper dbHelper = DBHelper
											.getInstance(context);
									String json = DataSourceCacheDao.getCache(
											dbHelper, id, DBHelper.CACHE_TYPE_VIDEOLIST);
									if (json == null)
										linstener.onException(e);
									else
										parseVideoList(context, id, op,
												linstener, json);
								}
							} else
								linstener.onException(e);
						}
					});
		}
	}

	/**
	 * Parses a video list response in the same way as parseVideoList: status 0 first, then the
	 * "data" array as VideoBean.Vb items, with op-less non-empty results saved under the given id.
	 */
	private static void parseMoreVideoList(Context context, int id, String op,
			DataSourceListener linstener, String response) {
		try {
			JSONObject jsonobject = new JSONObject(response);
			int status = jsonobject.getInt("status");
			if (status == 0) {	
				List<VideoBean.Vb> list = gson.fromJson(jsonobject.getString("data"),new TypeToken<List<VideoBean.Vb>>(){}.getType());
				LogUtil.e("------json is:"+(list == null ? 0 : list.size()));
				if(list!=null&&list.size()>0){
					linstener.onComplete(list);
					if (context != null ) {
						if (op.equals("")) {
							DBHelper dbHelper=DBHelper.getInstance(context);
							// addCache takes the cache type before the id, the reverse of
							// getCache's argument order.
							DataSourceCacheDao.addCache(dbHelper,DBHelper.CACHE_TYPE_VIDEOLIST,id,response);
						}
					}else
						linstener.onComplete(null);
				}else
					linstener.onComplete(null);
			} else
				linstener.onComplete(null);		
		} catch (JSONException e) {
			e.printStackTrace();
			linstener.onComplete(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			linstener.onComplete(null);
		}
	}
	/**
	 * op must be non-null. Both type and id are sent, but the cache is keyed by id alone, so
	 * requests for different type values with the same id read and write one entry.
	 */
	public static void getVideoList(final Context context,final String op, final int id,final int type,
			final DataSourceListener linstener) {
		if (context != null && !AndroidUtils.isNetworkConnected(context)&&op.equals("")) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			// Offline lookup uses the id-keyed video-list cache and reuses parseVideoList on the
			// stored text.
			String json =DataSourceCacheDao.getCache(dbHelper, id, DBHelper.CACHE_TYPE_VIDEOLIST);
			if (json == null)
				linstener.onComplete(null);
			else
				parseVideoList(context, id,op, linstener, json);
		} else {
			RequestParams params = new RequestParams();
			params.put("type", type+"");
			params.put("id", id + "");
			if (!op.equals("")) {
				params.put("op", ""+op);
			}
			AsyncHttpRunner.doGet("http://api.gamebox.example/mobile/Androidapp/Videolist",
					params, new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:"+response);
              parseVideoList(context, id,op, linstener,response);
						}
						@Override
						public void onException(Exception e) {
							super.onException(e);
							if (context != null) {
								// Failure with an empty op tries the id-keyed cache; with a
								// non-empty op, or no Context, the exception is forwarded.
								if (op.equals("")) {
									DBHelper dbHelper = DBHelper
											.getInstance(context);
									String json = DataSourceCacheDao.getCache(
											dbHelper, id, DBHelper.CACHE_TYPE_VIDEOLIST);
									if (json == null)
										linstener.onException(e);
									else
										parseVideoList(context, id, op,
												linstener, json);
								} else
									linstener.onException(e);
							} else
								linstener.onException(e);
						}
					});
		}
	}

	/**
	 * Two-stage parse: org.json reads "status", and only when it is 0 is the "data" member handed
	 * to Gson as a list of VideoBean.Vb. A missing or non-numeric status, a missing "data", or
	 * malformed list JSON all end in onComplete(null).
	 */
	private static void parseVideoList(Context context, int id, String op,
			DataSourceListener linstener, String response) {
		try {
			JSONObject jsonobject = new JSONObject(response);
			int status = jsonobject.getInt("status");
			if (status == 0) {	
				// getString returns the JSON text of the "data" array, which Gson then parses
				// again with a TypeToken so the generic element type is kept.
				List<VideoBean.Vb> list = gson.fromJson(jsonobject.getString("data"),new TypeToken<List<VideoBean.Vb>>(){}.getType());
				// Logs 0 when Gson returned null, avoiding a null dereference in the message.
				LogUtil.e("------json is:"+(list == null ? 0 : list.size()));
				// An empty array counts as no data: {"status":0,"data":[]} yields onComplete(null)
				// and nothing is cached.
				if(list!=null&&list.size()>0){
					linstener.onComplete(list);
					if (context != null ) {
						if (op.equals("")) {
							DBHelper dbHelper=DBHelper.getInstance(context);
							// Only op-less results are saved, keyed by id; note addCache takes the
							// type before the id.
							DataSourceCacheDao.addCache(dbHelper,DBHelper.CACHE_TYPE_VIDEOLIST,id,response);
						}
					}else
						linstener.onComplete(null);
				}else
					linstener.onComplete(null);
			} else
				linstener.onComplete(null);		
		} catch (JSONException e) {
			e.printStackTrace();
			linstener.onComplete(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			linstener.onComplete(null);
		}
	}

//	苹果下载排行
	public static void getIOSRanklist(final Context context,
			final DataSourceListener linstener) {
		// Any offline call that has a Context uses the cached iOS rank text, if any.
		if (context != null && !AndroidUtils.isNetworkConnected(context)) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String  json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_IODRANK);
			if (json == null)
				linstener.onComplete(null);
			else
				rankioslist(context, linstener, json);
		} else {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			AsyncHttpRunner.doGet("http://api.gamebox.example/app/iosrank", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							// rankioslist parses and caches; the same method handles cached text
							// on the fallback path.
							rankioslist(context, linstener,response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// On failure the cache is tried first; the exception reaches the
							// listener only when nothing is cached or Context is null.
							if (context != null) {
								DBHelper dbHelper = DBHelper
										.getInstance(context);
								String json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_IODRANK);
								if (json == null)
									linstener.onException(e);
								else
									rankioslist(context, linstener, json);
							} else
								linstener.onException(e);
							LogUtil.e("-------e is:"+e);
						}
					});
		}
	}

	/**
	 * Reads "status" with org.json, then parses the "list" member into RankBean objects. The list
	 * is passed on without a size check, so an empty array gives an empty list; a JSON null under
	 * "list" makes Gson return null.
	 */
	private static void rankioslist(Context context, DataSourceListener linstener,
			String response) {
		try {
			JSONObject jsonobject=new JSONObject(response);
			int status=jsonobject.getInt("status");
			if (status == 0) {					
				List<RankBean> list=gson.fromJson(jsonobject.getString("list"), new TypeToken<List<RankBean>>(){}.getType());
				LogUtil.e("------json is:"+(list == null ? 0 : list.size()));
				linstener.onComplete(list);
				if (context != null) {
					DBHelper dbHelper=DBHelper.getInstance(context);
					// The whole response, not just the list, is saved, so the cached text is
					// parsed the same way later.
					DataSourceCacheDao.addCache(dbHelper,DBHelper.CACHE_TYPE_IODRANK, response);
				}
			} else
				linstener.onComplete(null);
		} catch (JSONException e) {
			e.printStackTrace();
			linstener.onComplete(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			linstener.onComplete(null);
		}
	}
//	游戏下载排行
	public static void getRanklist(final Context context,
			final DataSourceListener linstener) {
		// Same offline and fallback pattern as getIOSRanklist, with the separate CACHE_TYPE_RANK
		// entry.
		if (context != null && !AndroidUtils.isNetworkConnected(context)) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String  json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_RANK);
			if (json == null)
				linstener.onComplete(null);
			else
				ranklist(context, linstener, json);
		} else {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			AsyncHttpRunner.doGet("http://api.gamebox.example/app/Rank", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							ranklist(context, linstener,
									response);
						}
						@Override
						public void onException(Exception e) {
							super.onException(e);
							if (context != null) {
								DBHelper dbHelper = DBHelper
										.getInstance(context);
								String json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_RANK);
								if (json == null)
									linstener.onException(e);
								else
									ranklist(context, linstener, json);
							} else
								linstener.onException(e);
							LogUtil.e("-------e is:"+e);
						}
					});
		}
	}

	/**
	 * Same two-stage parse as rankioslist: "status" must be 0, then "list" becomes a list of
	 * RankBean; parse failures become onComplete(null).
	 */
	private static void ranklist(Context context,
			DataSourceListener linstener, String response) {
		try {
			JSONObject jsonobject=new JSONObject(response);
			int status=jsonobject.getInt("status");
			if (status == 0) {					
				List<RankBean> list=gson.fromJson(jsonobject.getString("list"), new TypeToken<List<RankBean>>(){}.getType());
				LogUtil.e("------json is:"+(list == null ? 0 : list.size()));
				linstener.onComplete(list);
				if (context != null) {
					DBHelper dbHelper=DBHelper.getInstance(context);
					DataSourceCacheDao.addCache(dbHelper,DBHelper.CACHE_TYPE_RANK, response);
				}
			} else
				linstener.onComplete(null);
		} catch (JSONException e) {
			e.printStackTrace();
			linstener.onComplete(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			linstener.onComplete(null);
		}
	}
//	搜索
	public static void getSearchlist(String keywords, int page,
			final DataSourceListener linstener) {
		RequestParams params = new RequestParams();
		params.put("keywords", keywords);
		if (page != 0)
			params.put("page", page + "");
		params.put("author_nj", Constans.author_nj_name);
		AsyncHttpRunner.doGet("http://api.gamebox.example/app/Search", params,
				new RequestListener() {

					@Override
					public void onComplete(String response) {
						super.onComplete(response);
						LogUtil.e("--------response data is:"+response);
						try {
							JSONObject jsonobject = new JSONObject(response);
							int status = jsonobject.getInt("status");
							if (status == 0) {
								// The bean is read from a nested object, e.g.
								// {"status":0,"list":{"game":{...}}}; a missing "list" or "game"
								// throws JSONException and gives onSearchResult(null).
								SearchBean searchbean = gson.fromJson(jsonobject.getJSONObject("list").getString(
										"game"), SearchBean.class);
								linstener.onSearchResult(searchbean);
							}else
								linstener.onSearchResult(null);
						} catch (JSONException e) {
							e.printStackTrace();
							linstener.onSearchResult(null);
						}
						catch (JsonSyntaxException e) {
							e.printStackTrace();
							linstener.onSearchResult(null);
						}
					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						linstener.onException(e);
					}
				});
	}
//		搜索页推荐
	public static void getRecommandSearch(final Context context,
			final DataSourceListener linstener) {
		// Offline with a Context, the recommended-search cache is parsed if present, otherwise the
		// listener gets null.
		if (context != null && !AndroidUtils.isNetworkConnected(context)) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String json =DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_SEARCH);
			if (json == null)
				linstener.onRecommendSearchResult(null);
			else
				recommendsearchlist(context, linstener, json);
		} else {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			AsyncHttpRunner.doGet("http://api.gamebox.example/app/SearchRecommand",
					params, new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:"+response);
							recommendsearchlist(context, linstener, response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							if (context != null) {
								DBHelper dbHelper = DBHelper
										.getInstance(context);
								String json =DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_SEARCH);
								if (json == null)
									linstener.onException(e);
								else
									recommendsearchlist(context, linstener, json);
							} else
								linstener.onException(e);
						}
					});
		}
	}

	/**
	 * Rejects a null or empty response up front. There is no status check: any text Gson can parse
	 * is passed on and saved under CACHE_TYPE_SEARCH, while JsonSyntaxException gives
	 * onRecommendSearchResult(null).
	 */
	private static void recommendsearchlist(Context context, DataSourceListener linstener,
			String response) {
		if (response != null && !response.equals("")) {
			try {
				RecommendSearchBean  recommendserachbean= gson.fromJson(response,RecommendSearchBean.class);
				linstener.onRecommendSearchResult(recommendserachbean);
				if (context != null) {
					DBHelper dbHelper=DBHelper.getInstance(context);
					DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_SEARCH, response);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				linstener.onRecommendSearchResult(null);
			}
		} else
			linstener.onRecommendSearchResult(null);
	}
//	新游预约
	public static void getNewGame(final Context context,
			final DataSourceListener linstener) {
		// New games are parsed inline rather than through a helper, with no status check; the
		// cached text is handed straight to Gson.
		if (context != null && !AndroidUtils.isNetworkConnected(context)) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String  json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_NEWGAME);
			if (json == null)
				linstener.onNewGameList(null);
			else{
				NewGameBean newgamebean = gson.fromJson(json,
						NewGameBean.class);
				linstener.onNewGameList(newgamebean);
			}
		} else {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			AsyncHttpRunner.doGet("http://api.gamebox.example/app/NewGame", params,
					new RequestListener() {

						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							try {
								// A successful parse is delivered before the response is saved
								// under CACHE_TYPE_NEWGAME.
								NewGameBean newgamebean = gson.fromJson(
										response,
										NewGameBean.class);
								linstener.onNewGameList(newgamebean);
								if (context != null) {
									DBHelper dbHelper=DBHelper.getInstance(context);
									DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_NEWGAME, response);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								linstener.onNewGameList(null);
							}
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// On failure the cached text is parsed and delivered as if it were
							// fresh; only a missing cache forwards the exception.
							if (context != null) {
								DBHelper dbHelper = DBHelper
										.getInstance(context);
								String  json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_NEWGAME);
								if (json == null)
									linstener.onException(e);
								else{
									NewGameBean newgamebean = gson.fromJson(
											json,
											NewGameBean.class);
									linstener.onNewGameList(newgamebean);
								}
							} else
								linstener.onException(e);
						}
					});
		}
	}
//	必玩排行
	public static void getMustPlayList(final Context context,final String op, final long create_time,
			final DataSourceListener linstener) {
		// op is dereferenced here before the null check further down, so callers must pass a
		// non-null op. Offline, op-less calls read the must-play cache.
		if (context != null && !AndroidUtils.isNetworkConnected(context)&&op.equals("")) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String  json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_MUSTPLAYLIST);
			if (json == null)
				linstener.onComplete(null);
			else
				mustplaylist(context,op, linstener, json);
		} else {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			// With a non-empty op the long create_time is sent as text, e.g. 1500 becomes "1500";
			// op-less requests send only author_nj.
			if (op!=null&&!op.equals("")) {
				params.put("op", op);
				params.put("create_time", ""+create_time);
			}
			AsyncHttpRunner.doPost("http://api.gamebox.example/app/Play", params,
					new RequestListener() {

						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:"+response);
							mustplaylist(context,op, linstener, response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// Only op-less requests fall back to the cache on failure.
							if (context != null&&op.equals("")) {
								DBHelper dbHelper = DBHelper
										.getInstance(context);
								String  json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_MUSTPLAYLIST);
								if (json == null)
									linstener.onException(e);
								else
									mustplaylist(context,op, linstener, json);
							} else
								linstener.onException(e);
							e.printStackTrace();
						}
					});
		}
	}

	/**
	 * Reads "status", then parses "list" into MustPlayBean objects. The list is delivered without
	 * an emptiness check, and it is cached only for op-less calls.
	 */
	private static void mustplaylist(Context context,String op,
			DataSourceListener linstener, String response) {
		try {
			JSONObject jsonobject = new JSONObject(response);
			int status = jsonobject.getInt("status");
			if (status == 0) {
				List<MustPlayBean> list =  gson.fromJson(jsonobject.getString("list"),new TypeToken<List<MustPlayBean>>(){}.getType());
					linstener.onComplete(list);
					if (context != null&&op.equals("")) {
						DBHelper dbHelper=DBHelper.getInstance(context);
						DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_MUSTPLAYLIST, response);
					}
			} else
				linstener.onComplete(null);
		} catch (JSONException e) {
			e.printStackTrace();
			linstener.onComplete(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			linstener.onComplete(null);
		}
	}
//	必玩排行详情
	public static void getMustPlayInfoList(final Context context,
			final int id, int page,final DataSourceListener linstener) {
		// The offline path parses the id-keyed cache. page is not part of the key, so every page
		// for one id shares one cache entry.
		if (context != null && !AndroidUtils.isNetworkConnected(context)) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String  json=DataSourceCacheDao.getCache(dbHelper, id, DBHelper.CACHE_TYPE_MUSTPLAYDETAIL);
			if (json == null)
				linstener.onMustPlayInfoBeanResult(null);
			else{
				MustPlayInfoBean  mustPlayInfoBean = gson.fromJson(json,MustPlayInfoBean.class);
				linstener.onMustPlayInfoBeanResult(mustPlayInfoBean);
			}

		} else {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			params.put("id", id + "");
			// Only a positive page is sent; 0 or a negative value leaves the field out.
			if (page > 0)
				params.put("page", page + "");
			AsyncHttpRunner.doPost("http://api.gamebox.example/app/PlayList", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							// mustplaydetail notifies the listener and saves the response under
							// this id.
							mustplaydetail(context, id,linstener,response);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							e.printStackTrace();
							if (context != null) {
								DBHelper dbHelper = DBHelper
										.getInstance(context);
								String  json=DataSourceCacheDao.getCache(dbHelper, id, DBHelper.CACHE_TYPE_MUSTPLAYDETAIL);
								if (json == null)
									linstener.onException(e);
								else{
									MustPlayInfoBean  mustPlayInfoBean = gson.fromJson(json,
											MustPlayInfoBean.class);
									linstener.onMustPlayInfoBeanResult(mustPlayInfoBean);
								}
							} else
								linstener.onException(e);
						}
					});
		}
	}

	/**
	 * Rejects null or empty text, then parses without a status check. JsonSyntaxException gives
	 * onMustPlayInfoBeanResult(null); a successful parse is cached by id even when it came from a
	 * later page.
	 */
	private static void mustplaydetail(Context context, final int id,
			DataSourceListener linstener, String response) {
		if (response != null && !response.equals("")) {
			try {
				MustPlayInfoBean mustPlayInfoBean = gson.fromJson(response,
						MustPlayInfoBean.class);
				linstener.onMustPlayInfoBeanResult(mustPlayInfoBean);
				if (context != null) {
					DBHelper dbHelper=DBHelper.getInstance(context);
					DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_MUSTPLAYDETAIL, id,response);
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				linstener.onMustPlayInfoBeanResult(null);
			}
		} else
			linstener.onMustPlayInfoBeanResult(null);
	}
//	分类标签
	public static void getCategoryList(final Context context,
			final DataSourceListener linstener) {
		// Offline with a Context, the cached category text is parsed directly; an empty cache
		// gives onCategoryList(null).
		if (context != null && !AndroidUtils.isNetworkConnected(context)) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_CATEGORYLIST);
			if (json == null)
				linstener.onCategoryList(null);
			else {
				CategoryBean categorybean = gson.fromJson(json, CategoryBean.class);
				linstener.onCategoryList(categorybean);
			}

		} else {
			RequestParams params = new RequestParams();
			params.put("author_nj", Constans.author_nj_name);
			AsyncHttpRunner.doGet("http://api.gamebox.example/app/Category", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							// catch(Exception) covers Gson failures and anything thrown by the
							// listener or the cache write, all reported as onCategoryList(null).
							try{
							CategoryBean categorybean = gson.fromJson(
									response, CategoryBean.class);
							linstener.onCategoryList(categorybean);
							if (context != null) {
								DBHelper dbHelper=DBHelper.getInstance(context);
								DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_CATEGORYLIST, response);
							}
							}catch(Exception e){
								e.printStackTrace();
								linstener.onCategoryList(null);
							}
							
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// Failure with a Context parses cached text if present; otherwise the
							// exception is forwarded.
							if (context != null) {
								DBHelper dbHelper = DBHelper.getInstance(context);
								String json=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_CATEGORYLIST);
								if (json == null)
									linstener.onException(e);
								else{
									CategoryBean categorybean = gson.fromJson(
											json, CategoryBean.class);
									linstener.onCategoryList(categorybean);
								}

							} else
								linstener.onException(e);
						}
					});
		}
	}
//	发现详情
	public static void getDiscoverDetail(final Context context,final int id,
			final DataSourceListener linstener) {
		// Discover details are cached per id, so each detail page has its own offline entry.
		if (context != null && !AndroidUtils.isNetworkConnected(context)) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String json=DataSourceCacheDao.getCache(dbHelper, id, DBHelper.CACHE_TYPE_DISCOVERDETAIL);
			if (json == null)
				linstener.onDiscoverDetail(null);
			else {
				DiscoverDetailBean detail=gson.fromJson(json, DiscoverDetailBean.class);
				linstener.onDiscoverDetail(detail);
			}

		} else {
			RequestParams params = new RequestParams();
			params.put("id", ""+id);
			params.put("author_nj", Constans.author_nj_name);
			AsyncHttpRunner.doGet("http://api.gamebox.example/app/FindDetail", params,
					new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							// Any exception during parse, delivery or caching becomes
							// onDiscoverDetail(null).
							try{
								DiscoverDetailBean detail=gson.fromJson(response, DiscoverDetailBean.class);
								linstener.onDiscoverDetail(detail);
								if (context != null) {
									DBHelper dbHelper=DBHelper.getInstance(context);
									// Saved under the id, with the type passed before the id as
									// addCache expects.
									DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_DISCOVERDETAIL, id, response);
								}
							}catch(Exception e){
								e.printStackTrace();
								linstener.onDiscoverDetail(null);
							}
							
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							if (context != null) {
								DBHelper dbHelper = DBHelper.getInstance(context);
								String json=DataSourceCacheDao.getCache(dbHelper, id, DBHelper.CACHE_TYPE_DISCOVERDETAIL);
								if (json == null)
									linstener.onException(e);
								else{
									DiscoverDetailBean detail=gson.fromJson(
											json, DiscoverDetailBean.class);
									linstener.onDiscoverDetail(detail);
								}

							} else
								linstener.onException(e);
						}
					});
		}
	}
//	游戏详情
	public static void getGameDetail(final Context context,final int id,
			final DataSourceListener linstener) {
		// Game details use the id-keyed CACHE_TYPE_GAMEDETAIL entry for offline reads.
		if (context != null && !AndroidUtils.isNetworkConnected(context)) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String json =DataSourceCacheDao.getCache(dbHelper, id, DBHelper.CACHE_TYPE_GAMEDETAIL);
			if (json == null)
				linstener.onGameDetail(null);
			else {
				GameDetailBean detailbean=gson.fromJson(
						json, GameDetailBean.class);
				linstener.onGameDetail(detailbean);
			}

		} else {
			RequestParams params = new RequestParams();
			params.put("id", ""+id);
			params.put("author_nj", Constans.author_nj_name);
			AsyncHttpRunner.doGet("http://api.gamebox.example/app/GameDetail", params,
					new RequestListener() {

						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							// Only JsonSyntaxException is caught here, unlike the catch(Exception)
							// in the discover-detail callback.
							try{
								GameDetailBean detailbean=gson.fromJson(
										response, GameDetailBean.class);
								linstener.onGameDetail(detailbean);
								if (context != null) {
									DBHelper dbHelper=DBHelper.getInstance(context);
									DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_GAMEDETAIL, id, response);
								}
							}catch(JsonSyntaxException e){
								e.printStackTrace();
								linstener.onGameDetail(null);
							}
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// With a Context, cached detail text is parsed on failure; the
							// exception is forwarded only when no cache exists.
							if (context != null) {
								DBHelper dbHelper = DBHelper
										.getInstance(context);
								String json =DataSourceCacheDao.getCache(dbHelper, id, DBHelper.CACHE_TYPE_GAMEDETAIL);
								if (json == null)
									linstener.onException(e);
								else {
									GameDetailBean detailbean=gson.fromJson(
											json, GameDetailBean.class);
									linstener.onGameDetail(detailbean);
								}
							}
						}
					});
		}
	}
//	分类下载排行
	public static void getCategoryHot(int catid, int click,
			DataSourceListener linstener) {
		// Category ranking has no cache or offline branch; a click of 0 leaves the "click" field
		// out.
		RequestParams params = new RequestParams();
		params.put("catid", catid + "");
		params.put("author_nj", Constans.author_nj_name);
		if (click != 0)
			params.put("click", click + "");
		// Parsing and delivery are handled by CategoryOrTagListCallback, which wraps the caller's
		// listener.
		AsyncHttpRunner.doGet("http://api.gamebox.example/app/CategoryHot", params,
				new CategoryOrTagListCallback(linstener));
	}
//	标签下载排行
	public static void getTagHot(String name, int click,
			DataSourceListener linstener) {
		// Same request shape as getCategoryHot, but keyed by a tag name instead of a category id.
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("author_nj", Constans.author_nj_name);
		if (click != 0)
			params.put("click", click + "");
		AsyncHttpRunner.doGet("http://api.gamebox.example/app/TagHot", params,
				new CategoryOrTagListCallback(linstener));
	}
//	礼包领取
	public static void getGiftList(final Context context, final int el,final int page,
									final DataSourceListener linstener) {
		// The offline cache read needs el > 0, while error fallback and the cache write below only
		// need el != 0. The cache key is the page number.
		if (context != null && !AndroidUtils.isNetworkConnected(context)&&el>0) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String  json=DataSourceCacheDao.getCache(dbHelper, page, DBHelper.CACHE_TYPE_GIFTLIST);
			if (json == null)
				linstener.onComplete(null);
			else
				parseGiftList(context, page, el, linstener, json);
		} else {
			RequestParams params = new RequestParams();
			params.put("page", page+"");
			params.put("author_nj", Constans.author_nj_name);
			// el is sent only when non-zero; page is always sent, even when it is 0.
			if (el!= 0) {
				params.put("el", ""+el);
			}
			AsyncHttpRunner.doGet("http://api.gamebox.example/app/getcoupon",
					params, new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:"+response);
							// The page number is passed as parseGiftList's id parameter, so
							// gift-list cache entries are keyed by page.
							parseGiftList(context, page,el, linstener,response);
						}
						@Override
						public void onException(Exception e) {
							super.onException(e);
							if (context != null) {
								// A zero el skips the cache on failure and forwards the exception
								// directly.
								if (el!= 0) {
									DBHelper dbHelper = DBHelper
											.getInstance(context);
									String json = DataSourceCacheDao.getCache(
											dbHelper, page, DBHelper.CACHE_TYPE_GIFTLIST);
									if (json == null)
										linstener.onException(e);
									else
										parseGiftList(context, page, el,
												linstener, json);
								} else
									linstener.onException(e);
							} else
								linstener.onException(e);
						}
					});
		}
	}
	/**
	 * My-gift requests have no cache. uid+"" turns a null uid into the text "null".
	 */
	public static void getMyGiftList(final Context context,final String uid,
									final DataSourceListener linstener) {
		RequestParams params = new RequestParams();
		params.put("author_nj", Constans.author_nj_name);
		params.put("uid", uid+"");
			AsyncHttpRunner.doGet("http://api.gamebox.example/app/UserCoupon",
					params, new RequestListener() {
						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							LogUtil.e("--------response data is:"+response);
							parseMyGift(context,uid, linstener,response);
						}
						@Override
						public void onException(Exception e) {
							super.onException(e);
							linstener.onException(e);
						}
					});
		}


	/**
	 * Unlike the other parsers, JSON errors here go to onException rather than a null result, so
	 * callers must handle both paths. A non-zero status still gives onMyGiftBean(null).
	 */
	private static void parseMyGift(Context context, String id,
									DataSourceListener linstener, String response) {
		try {
			JSONObject jsonobject=new JSONObject(response);
			int status=jsonobject.getInt("status");
			if (status == 0) {
				MyGiftBean bean=gson.fromJson(response, new TypeToken<MyGiftBean>(){}.getType());
				LogUtil.e("------json is:"+bean);
				linstener.onMyGiftBean(bean);
			} else
				linstener.onMyGiftBean(null);
		} catch (JSONException e) {
			e.printStackTrace();
			linstener.onException(e);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			linstener.onException(e);
		}
	}

	/**
	 * id is the page number that getGiftList passes in. A response counts only when status is 0,
	 * Gson returns a bean and its list is non-empty; e.g. {"status":0,"list":[]} gives
	 * onGiftBean(null).
	 */
	private static void parseGiftList(Context context, int id, int el,
									  DataSourceListener linstener, String response) {
		try {
			JSONObject jsonobject=new JSONObject(response);
			int status=jsonobject.getInt("status");
			if (status == 0) {
				GiftBean giftBean=gson.fromJson(response, GiftBean.class);
				if (giftBean!=null) {
                    if(giftBean.getList()!=null&&giftBean.getList().size()>0){
					    linstener.onGiftBean(giftBean);
					    if (context != null ) {
						    if (el!= 0) {
							    DBHelper dbHelper=DBHelper.getInstance(context);
							    // Cached per page only when el is non-zero, matching the condition
							    // in the error fallback.
							    DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_GIFTLIST,id,response);
					    	}
				    }else
					    linstener.onGiftBean(null);
                    }else
                    	linstener.onGiftBean(null);
				}else
					linstener.onGiftBean(null);
			} else
				linstener.onGiftBean(null);
		} catch (JSONException e) {
			e.printStackTrace();
			linstener.onGiftBean(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			linstener.onGiftBean(null);
		}
	}

	//	礼包领取详情
	public static void getGiftInfo(final Context context,final int id,
			final DataSourceListener linstener) {
		// Gift details are cached per gift id, and the offline branch parses that entry directly.
		if (context != null && !AndroidUtils.isNetworkConnected(context)) {
			DBHelper dbHelper = DBHelper.getInstance(context);
			String json=DataSourceCacheDao.getCache(dbHelper, id, DBHelper.CACHE_TYPE_GIFTINFOBEAN);
			if (json == null)
				linstener.onGiftInfoBean(null);
			else {
				GiftInfoBean detailbean=gson.fromJson(json, GiftInfoBean.class);
				linstener.onGiftInfoBean(detailbean);
			}

		} else {
			RequestParams params = new RequestParams();
			params.put("id", ""+id);
			params.put("author_nj", Constans.author_nj_name);
			AsyncHttpRunner.doGet("http://api.gamebox.example/app/couponinfo", params,
					new RequestListener() {

						@Override
						public void onComplete(String response) {
							super.onComplete(response);
							try{
								// The raw response is logged before parsing.
								LogUtil.e(response);
								GiftInfoBean detailbean=gson.fromJson(response, GiftInfoBean.class);
								linstener.onGiftInfoBean(detailbean);
								if (context != null) {
									DBHelper dbHelper=DBHelper.getInstance(context);
									// Saved under the gift id after the listener has received the
									// parsed bean.
									DataSourceCacheDao.addCache(dbHelper, DBHelper.CACHE_TYPE_GIFTINFOBEAN, id, response);
								}
							}catch(JsonSyntaxException e){
								e.printStackTrace();
								linstener.onGiftInfoBean(null);
							}
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							if (context != null) {
								DBHelper dbHelper = DBHelper
										.getInstance(context);
								String json =DataSourceCacheDao.getCache(dbHelper, id, DBHelper.CACHE_TYPE_GIFTINFOBEAN);
								if (json == null)
									linstener.onException(e);
								else{
									GiftInfoBean detailbean=gson.fromJson(json, GiftInfoBean.class);
									linstener.onGiftInfoBean(detailbean);
								}

							}
						}
					});
		}
	}

	/**
	 * Requests a gift code. id is sent only when non-zero, while uid, token and uuid are always
	 * sent, with null values becoming the text "null".
	 */
	public static void getConversionCode(String uid,int id,String token,String uuid, final DataSourceListener linstener) {
		RequestParams params = new RequestParams();
		params.put("author_nj", Constans.author_nj_name);
		params.put("uid", uid+"");
		if(id!=0){
			params.put("id", id+"");
		}
		params.put("token", token + "");
		params.put("uuid", uuid + "");
		AsyncHttpRunner.doGet("http://api.gamebox.example/app/couponapply",
				params, new RequestListener() {
					@Override
					public void onComplete(String response) {
						super.onComplete(response);
						LogUtil.e("--------response data is:"+response);
						try {
							JSONObject jsonobject = new JSONObject(response);
							int status = jsonobject.getInt("status");
							if (status == 0) {
								// The bean is filled by hand from the top-level "method" and
								// "code" fields; if either is missing, getString throws
								// JSONException and the listener gets null.
								GiftCodeBean giftCodeBean = new GiftCodeBean();
								giftCodeBean.setMethod(jsonobject.getString("method"));
								giftCodeBean.setCode(jsonobject.getString("code"));
								linstener.onGiftCodeBean(giftCodeBean);
							}else
								linstener.onGiftCodeBean(null);
						} catch (JSONException e) {
							e.printStackTrace();
							linstener.onGiftCodeBean(null);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							linstener.onGiftCodeBean(null);
						}

					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						linstener.onException(e);
					}
				});
	}
	//	H5列表
	public static void getht5List(int catid,int page,
									   DataSourceListener linstener) {
		// catid is sent under the field name "t"; a page of 0 leaves "page" out.
		RequestParams params = new RequestParams();
		params.put("t", catid + "");
		params.put("author_nj", Constans.author_nj_name);
		if (page != 0)
			params.put("page", page + "");
		AsyncHttpRunner.doGet("http://api.gamebox.example/app/h5type", params,
				new RequestListener() {
					@Override
					public void onComplete(String response) {
						super.onComplete(response);
						LogUtil.e("--------response data is:"+response);
						try {
							JSONObject jsonobject = new JSONObject(response);
							int status = jsonobject.getInt("status");
							if (status == 0) {
								// Status is checked with org.json first; the whole response is
								// then given to Gson as an Ht5Bean.
								Ht5Bean ht5Bean = gson.fromJson(response,Ht5Bean.class);
								linstener.onHt5Bean(ht5Bean);
							}else
								linstener.onHt5Bean(null);
						} catch (JSONException e) {
							e.printStackTrace();
							linstener.onHt5Bean(null);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							linstener.onHt5Bean(null);
						}

					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						linstener.onException(e);
					}
				});
	}

//	分类标签更多列表
	public static void getCategoryNew(int catid,int id,
			DataSourceListener linstener) {
		// id is sent only when non-zero, and the response goes through the shared
		// CategoryOrTagListCallback.
		RequestParams params = new RequestParams();
		params.put("catid", catid + "");
		params.put("author_nj", Constans.author_nj_name);
		if (id != 0)
			params.put("id", id + "");
		AsyncHttpRunner.doGet("http://api.gamebox.example/app/CategoryNew", params,
				new CategoryOrTagListCallback(linstener));
	}
	
//标签更多列表
	public static void getTagNew(String name,int id,
			DataSourceListener linstener) {
		// Same as getCategoryNew but keyed by tag name.
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("author_nj", Constans.author_nj_name);
		if (id != 0)
			params.put("id", id + "");
		AsyncHttpRunner.doGet("http://api.gamebox.example/app/TagNew", params,
				new CategoryOrTagListCallback(linstener));
	}
	//	意见反馈
	public static void feedback(String feedbacktitle,String feedbackcontent,
							  final DataSourceListener linstener) {

		// No cache or offline check; title, content and author_nj are sent in a POST.
		RequestParams params = new RequestParams();
		params.put("feedbackTitle", feedbacktitle);
		params.put("feedbackContent", feedbackcontent);
		params.put("author_nj", Constans.author_nj_name);
		AsyncHttpRunner.doPost("http://api.gamebox.example/app/FeedBack",
				params, new RequestListener() {
					@Override
					public void onComplete(String response) {
						super.onComplete(response);
						LogUtil.e("--------response data is:"+response);
						try {
							JSONObject jsonobject=new JSONObject(response);
							int status=jsonobject.getInt("status");
							// The listener gets a numeric code rather than a bean: status 0 maps
							// to 1 and any other status to 2.
							if(status==0){
								linstener.onFeedback(1);//成功
							}else{
								linstener.onFeedback(2);//失败
							}
						} catch (JSONException e) {
							e.printStackTrace();
							linstener.onFeedback(1);//成功
						}
					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						// 请求出错，调用监听的onException()回调方法
						e.printStackTrace();
						linstener.onException(e);
					}
				});
	}
//自升级
	public static void checkUpdate(final DataSourceListener linstener) {
		// Fetches the latest version info with no cache; a request failure goes straight to
		// onException.
		RequestParams params = new RequestParams();
		params.put("author_nj", Constans.author_nj_name);
		AsyncHttpRunner.doGet("http://api.gamebox.example/app/GetVersion", params,
				new RequestListener() {
					@Override
					public void onComplete(String response) {
						super.onComplete(response);
						try {
							JSONObject jsonobject = new JSONObject(response);
							int status = jsonobject.getInt("status");
							if (status == 0) {
								// Only "versioncode" (as int) and "down" (as text) are copied; a
								// missing or mistyped field throws JSONException and gives
								// onSelfCheck(null).
								SelfUpdataInfo updataInfo = new SelfUpdataInfo();
								updataInfo.setVersioncode(jsonobject.getInt("versioncode"));
								updataInfo.setDown(jsonobject.getString("down"));
								linstener.onSelfCheck(updataInfo);
							} else
								linstener.onSelfCheck(null);
						} catch (JSONException e) {
							e.printStackTrace();
							linstener.onSelfCheck(null);
						}

					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						linstener.onException(e);
					}
				});
	}
//	攻略列表
	public static void getStrategyList(final DataSourceListener linstener,int id) {
		// The strategy list for an id is parsed and delivered by StrategyListCallback.
		RequestParams params = new RequestParams();
		params.put("id", id+"");
		params.put("author_nj", Constans.author_nj_name);
		AsyncHttpRunner.doPost("http://api.gamebox.example/app/Gl",
				params, new StrategyListCallback(linstener));
	}
	//	攻略详情
	public static void getStrategyDetail(final DataSourceListener linstener,int id) {
		RequestParams params = new RequestParams();
		params.put("id", id+"");
		params.put("author_nj", Constans.author_nj_name);
		AsyncHttpRunner.doPost("http://api.gamebox.example/app/GlDetail",
				params, new RequestListener() {
					@Override
					public void onComplete(String response) {
						super.onComplete(response);
						// catch(Exception) routes any failure while parsing, logging or delivering
						// to onStrategyDetail(null).
						try{
							StrategyDetailBean detail = gson.fromJson(response, StrategyDetailBean.class);
							LogUtil.e("------------detail.getRelated().size()" + detail.getRelated_gl().size());
							linstener.onStrategyDetail(detail);
						}catch(Exception e){
							e.printStackTrace();
							linstener.onStrategyDetail(null);
						}
					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						linstener.onException(e);
					}
				});
	}
	
	/**
	 * Blocking call that returns the response body as text, so it must run off the Android main
	 * thread, which rejects network I/O. Offline, it returns the CACHE_TYPE_GAMEUPDATE cache or ""
	 * when none exists. Online, a non-200 status or any exception also gives "", and the fetched
	 * text is not written back to the cache here.
	 */
	public static String updateOperation(Context context,String path,String mParam){
			String source="";
			if (!AndroidUtils.isNetworkConnected(context)) {
				DBHelper dbHelper=DBHelper.getInstance(context);
				source=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_GAMEUPDATE);
				if(source==null){
					source="";
				}
			}else{
				OutputStream outputStream = null;
				InputStream inStream = null;
				PrintWriter out = null;
				HttpURLConnection conn = null;
				byte[] data = null;
				LogUtil.e("-------updateOperation params is:"+mParam);
				try {
					URL url = new URL(path);
					LogUtil.i(path);
					conn = (HttpURLConnection) url.openConnection();
					// A null mParam sends a GET; any other value, even "", switches to POST and is
					// written as the request body.
					if(mParam==null){
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(10 * 1000);
						conn.setRequestProperty("Accept", "*/*");
					}else {
						conn.setRequestMethod("POST");
						conn.setConnectTimeout(10 * 1000);
						conn.setDoOutput(true);
						conn.setDoInput(true);
						conn.setRequestProperty("Accept", "*/*");
					}
					// This form-encoded Content-Type is set for both GET and POST.
					conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
					conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
					// 将数据写给服务器
					if(mParam!=null){
						// The body must be written before getResponseCode, because reading the
						// status sends the request.
						out = new PrintWriter(conn.getOutputStream());
						out.print(mParam);
						out.flush();
					}
					int responseCode = conn.getResponseCode();
					LogUtil.e("------httpOperation responsecode is:"+responseCode);
					// Only a 200 response is read; other codes leave data null, so the method
					// returns "".
					if (responseCode == 200) {
						// 通过connection连接，获取输入流
						outputStream = new ByteArrayOutputStream();
						inStream = conn.getInputStream();
						// The body is copied in 8192-byte chunks until read returns -1, so a
						// 20000-byte reply takes three reads of 8192, 8192 and 3616 bytes.
						byte[] buffer = new byte[8192];
						int len = 0;
						while ((len = inStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, len);
						}
						// 此处outputStream.toByteArray()就是服务器端返回给客户端的数据
						data = ((ByteArrayOutputStream) outputStream).toByteArray();
					}
				} catch (Exception e) {
					LogUtil.e(path+":"+e.toString());
				} finally {
					// Every stream and the connection are released whether or not the request
					// succeeded; close errors are only printed.
					if (out != null) {
						out.close();
					}
					if (outputStream != null) {
						try {
							((ByteArrayOutputStream)outputStream).close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inStream != null) {
						try {
							inStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (conn != null) {
						conn.disconnect();
					}

				}
				if(data!=null){
					// new String(byte[]) decodes with the platform default charset.
					source= new String(data);
				}
			}
			return source;
	}
	
	/**
	 * Same blocking fetch as updateOperation, but offline it reads the CACHE_TYPE_MYGAME entry.
	 * context must be an Activity, because it is cast to one to build the request body.
	 */
	public static String httpOperation(Context context,String path){
		String source="";
		if (!AndroidUtils.isNetworkConnected(context)) {
			DBHelper dbHelper=DBHelper.getInstance(context);
			source=DataSourceCacheDao.getCache(dbHelper, DBHelper.CACHE_TYPE_MYGAME);
			if(source==null){
				source="";
			}
		}else{
			OutputStream outputStream = null;
			InputStream inStream = null;
			PrintWriter out = null;
			HttpURLConnection conn = null;
			byte[] data = null;
			// getParams returns "" rather than null when no apps are known, so that case still
			// takes the POST branch with an empty body.
			String mParam=getParams((Activity) context);
			LogUtil.e("-------httpOperation params is:"+mParam);
			try {
				URL url = new URL(path);
				LogUtil.i(path);
				conn = (HttpURLConnection) url.openConnection();
				if(mParam==null){
					conn.setRequestMethod("GET");
					conn.setConnectTimeout(10 * 1000);
					conn.setRequestProperty("Accept", "*/*");
				}else {
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(10 * 1000);
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setRequestProperty("Accept", "*/*");
				}
				conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
				// 将数据写给服务器
				if(mParam!=null){
					out = new PrintWriter(conn.getOutputStream());
					out.print(mParam);
					out.flush();
				}
				int responseCode = conn.getResponseCode();
				LogUtil.e("------httpOperation responsecode is:"+responseCode);
				// A non-200 status leaves data null and the method returns "".
				if (responseCode == 200) {
					// 通过connection连接，获取输入流
					outputStream = new ByteArrayOutputStream();
					inStream = conn.getInputStream();
					byte[] buffer = new byte[8192];
					int len = 0;
					while ((len = inStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					// 此处outputStream.toByteArray()就是服务器端返回给客户端的数据
					data = ((ByteArrayOutputStream) outputStream).toByteArray();
				}
			} catch (Exception e) {
				LogUtil.e(path+":"+e.toString());
			} finally {
				if (out != null) {
					out.close();
				}
				if (outputStream != null) {
					try {
						((ByteArrayOutputStream)outputStream).close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}

			}
			if(data!=null){
				source= new String(data);
			}
		}
		return source;
	}

	/**
	 * Builds the form body from the map returned by BoxApplication.getAllApp(): each key becomes
	 * an UpdateInfo with that entry's getVersion(), and the list is serialised as JSON under the
	 * "array" field. For example, a map with two keys produces a JSON array of two UpdateInfo
	 * objects.
	 */
	private static String getParams(Activity activity) {
		RequestParams requestparams = new RequestParams();
			BoxApplication application=(BoxApplication) activity.getApplication();
			// An empty string is returned when the application object or the app map is null.
			if(application!=null&&BoxApplication.getAllApp()!=null){
				Set<String> keys=BoxApplication.getAllApp().keySet();
				List<UpdateInfo> ls=new ArrayList<UpdateInfo>();
				for (String string : keys) {
					ls.add(new UpdateInfo(string, BoxApplication.getAllApp().get(string).getVersion()));
				}
				requestparams.put("array", new Gson().toJson(ls));
				return requestparams.toString();
			}else
			return "";
	}

	public static void login(final DataSourceListener linstener,String name,String pass) {
		// username and password are sent as form fields; null values become the text "null"
		// through concatenation.
		RequestParams params = new RequestParams();
		params.put("username", name+"");
		params.put("password", pass+"");
		params.put("author_nj", Constans.author_nj_name);
		// LoginCallback handles parsing and notifies the given listener.
		AsyncHttpRunner.doPost("http://rest.gamebox.example/app/user/login",
				params, new LoginCallback(linstener));
	}
	public static void uploadHead(final DataSourceListener linstener,
			final String uid, final File file) throws Exception{
		// Builds a multipart body with a "uid" text part and, only when the file is non-null and
		// exists, an "avatar" file part.
		MultipartEntity entity = new MultipartEntity();
		StringBody uidSb = new StringBody(uid);
		entity.addPart("uid", uidSb);
		if (file != null && file.exists()) {
			FileBody fileBody = new FileBody(file);
			entity.addPart("avatar", fileBody);
		}
		// The inline RequestListener only calls its parent's methods.
		postEntity("http://rest.gamebox.example/app/user/SetAvatar",new RequestListener() {

			@Override
			public void onComplete(String response) {
				super.onComplete(response);
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
			}
			
		}, entity);
	}
	
	public static void uploadHead(final DataSourceListener linstener,
			final String uid,final Bitmap bitmap) throws Exception{
		try{
			MultipartEntity entity = new MultipartEntity();
			StringBody uidSb = new StringBody(uid);
			entity.addPart("uid", uidSb);
			// Scales to a square whose side is the original height, e.g. a 300 by 400 bitmap
			// becomes 400 by 400. bitmap must not be null.
			Bitmap bmpCompressed = Bitmap.createScaledBitmap(bitmap,
					bitmap.getHeight(), bitmap.getHeight(), true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// JPEG quality 100 keeps the most detail at the cost of a larger upload.
			bmpCompressed.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			// createScaledBitmap can return the source bitmap itself when the size is unchanged,
			// so only a distinct copy is recycled and the caller's bitmap is left intact.
			if (bmpCompressed != bitmap)
				bmpCompressed.recycle();
			byte[] data = bos.toByteArray();
			StringBody uid1 = new StringBody(uid);
			entity.addPart("uid", uid1);
			// The bytes are sent as a part named "avatar" with the file name "head.jpg".
			ByteArrayBody bab = new ByteArrayBody(data, "head.jpg");
			entity.addPart("avatar", bab);
				postEntity(
						"http://rest.gamebox.example/app/user/SetAvatar",
						new RequestListener() {
							@Override
							public void onComplete(String response) {
								// state stays -1 and msg stays "" unless the reply has both
								// "status" and "data"; e.g. {"status":0,"data":"ok"} gives
								// onSubmit(0, "ok").
								int state = -1;
								String msg = "";
								try {
									JSONObject jsonobject = new JSONObject(
											response);
									if (jsonobject.has("status")
											&& jsonobject.has("data")) {
										state = jsonobject.getInt("status");
										msg = jsonobject.getString("data");
									}
									linstener.onSubmit(state, msg);
								} catch (JSONException e) {
									// A reply that is not valid JSON still reaches onSubmit, with
									// -1 and "".
									linstener.onSubmit(state, msg);
									e.printStackTrace();
								}
							}

							@Override
							public void onException(Exception e) {
								// This runs on the postEntity worker thread, like onComplete.
								linstener.onException(e);
								super.onException(e);
							}
						},entity);
					}catch(Exception e){
						e.printStackTrace();
					}
			}

	public static void register(final DataSourceListener linstener,
			final String name, final String pass ,final String gender,
			final Bitmap bitmap) throws Exception{
		try {
			// BROWSER_COMPATIBLE mode is used for the registration form, unlike the default mode
			// in the avatar uploads.
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			// The avatar is scaled to a square as in uploadHead, so bitmap must be non-null; a
			// null throws and is only printed by the catch below.
			Bitmap bmpCompressed = Bitmap.createScaledBitmap(bitmap,
					bitmap.getHeight(), bitmap.getHeight(), true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bmpCompressed.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			if (bmpCompressed != bitmap)
				bmpCompressed.recycle();
			byte[] data = bos.toByteArray();
			StringBody uid = new StringBody(name);
			entity.addPart("username", uid);
			StringBody pwd = new StringBody(pass);
			entity.addPart("password", pwd);
			StringBody sex = new StringBody(gender);
			entity.addPart("gender", sex);
			ByteArrayBody bab = new ByteArrayBody(data, "head.jpg");
			entity.addPart("avatar", bab);
			// RegisterCallback receives the server reply and notifies the listener.
			postEntity("http://rest.gamebox.example/app/user/register", new RegisterCallback(linstener), entity);
		} catch (Exception e) {
				        e.printStackTrace();
		}
	}

	/**
	 * Runs the POST on a new thread for each call, so the listener's methods run on that
	 * background thread, not the UI thread. Only a 200 status with a non-empty body reaches
	 * onComplete; an empty body or any other status gives onException with an
	 * IllegalArgumentException, and a thrown exception is forwarded as is.
	 */
	public static void postEntity(final String url,final RequestListener linstener, final MultipartEntity entity) throws Exception {
		new Thread(){
			public void run() {
				try {
					HttpPost httpPost = new HttpPost(url);
					// A fresh DefaultHttpClient is created for every upload; no client state is
					// kept between calls.
					HttpClient httpClient = new DefaultHttpClient();
		            HttpContext localContext = new BasicHttpContext();
					httpPost.setEntity(entity);
					HttpResponse response=httpClient.execute(httpPost,localContext);
					if (response.getStatusLine().getStatusCode() == 200) {
						HttpEntity resEntity = response.getEntity();
						String result = EntityUtils.toString(resEntity);
						if (result != null && !result.equals("")) {
							linstener.onComplete(result);
						} else
							linstener.onException(new IllegalArgumentException(
									"response data is null"));
					} else {
						linstener.onException(new IllegalArgumentException(
								"response data is null"));
					}
					// abort releases the connection after the response has been handled on the
					// success and status-error paths.
					httpPost.abort();
				} catch (Exception e) {
					linstener.onException(e);
					e.printStackTrace();
				}
			}	
		}.start();
	}
	/**
	 * key is a caller-chosen field name, so one method can update any single user field, e.g. key
	 * "nickname" sends nickname=value.
	 */
	public static void setUserInfo(final DataSourceListener linstener,String uid,String key,String value) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put(key, value);
		params.put("author_nj", Constans.author_nj_name);
		HttpHandler httpHandler=new HttpHandler();
		LogUtil.e("--------params  is:"+params.toString());
        // The form-encoded text from RequestParams is posted through HttpHandler rather than
        // AsyncHttpRunner.
        httpHandler.post("http://rest.gamebox.example/app/user/SetUserInfo", params.toString(), new RequestListener() {
			
			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				// The reply is turned into bytes with the default charset and handed to a new
				// SubmitCallback, which notifies the listener.
				new SubmitCallback(linstener).serverResponse(response.getBytes());
			}
			
			@Override
			public void onException(Exception e) {
				super.onException(e);
				linstener.onException(e);
			}
		});
	}
}
