/*
 * Wraps the goods-related server calls. Each method gets a task from the shared HttpTaskFactory,
 * casts it to the expected class and sets its parameters. It then sends the task through
 * sendRequest or, for the PL methods, sendRequestOfSpecialPL, which takes an extra second
 * argument. An anonymous IHttpCallback casts taskHandlers[0] to the handler type for that task and
 * passes one of its fields, or the handler itself, to the caller's IDataCallback. A null array or
 * a null first handler becomes onError with a fixed message, and any other error reaches the
 * caller unchanged.
 */
package com.ralvitor.logic.goods;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.params.ShareParam;
import com.ralvitor.http.parsers.DescribeParser;
import com.ralvitor.http.parsers.GetGoodsDetailHandler;
import com.ralvitor.http.parsers.GetGoodsListByPoiidHandler;
import com.ralvitor.http.parsers.GetGoodsRemarkRepliesHandler;
import com.ralvitor.http.parsers.GoodsCommentsHandler;
import com.ralvitor.http.parsers.ResultHandler;
import com.ralvitor.http.tasks.GetGoodDetailTask;
import com.ralvitor.http.tasks.GetGoodsCommentsTask;
import com.ralvitor.http.tasks.GetGoodsListByPoiTask;
import com.ralvitor.http.tasks.GetGoodsRemarkRepliesTask;
import com.ralvitor.http.tasks.RemarkGoodsTask;
import com.ralvitor.http.tasks.ShareTask;
import com.ralvitor.logic.IDataCallback;

import java.util.ArrayList;

/**
 * 商品相关
 * 
 */
public class GoodLogic {

	/**
	 * The factory is obtained once per GoodLogic through getFactory, and every method creates and
	 * sends its tasks through this one object.
	 */
	private HttpTaskFactory factory = HttpTaskFactory.getFactory();

	/**
	 * @desc 获取商品详情
	 * @param info
	 * @param dataCallback
	 */
	public void getGoodDetail(String info, final IDataCallback<GoodInfo> dataCallback) {
        // The cast assumes the factory maps REQUEST_GET_GOOD_DETAIL to a GetGoodDetailTask; any
        // other type throws ClassCastException here.
        GetGoodDetailTask simpleTask = (GetGoodDetailTask) factory
                .createTask(HttpTaskFactory.REQUEST_GET_GOOD_DETAIL);
        simpleTask.setParams(info);
        factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] taskHandlers) {
				// A null array or a missing first handler goes through this callback's own
				// onError, so the caller gets the fixed message instead of a null result.
				if (taskHandlers == null || taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				// The parsed GoodInfo is forwarded without further checks.
				GetGoodsDetailHandler handler = (GetGoodsDetailHandler) taskHandlers[0];
				dataCallback.onGetData(handler.info);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			};
			
		}, simpleTask);
	}
	
	/**
	 * @desc 夸平台
	 * @param info
	 * @param dataCallback
	 */
	public void getGoodDetailPL(String info, final IDataCallback<GoodInfo> dataCallback) {
        GetGoodDetailTask simpleTask = (GetGoodDetailTask) factory
                .createTask(HttpTaskFactory.REQUEST_GET_GOOD_DETAIL);
        simpleTask.setParams(info);
        // This is the same request as getGoodDetail, sent through sendRequestOfSpecialPL with null
        // in the position where remarkGoodsPL passes its file path.
        factory.sendRequestOfSpecialPL(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				GetGoodsDetailHandler handler = (GetGoodsDetailHandler) taskHandlers[0];
				dataCallback.onGetData(handler.info);
			}

			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			};
			
		}, null, simpleTask);
	}

	/**
	 * 获取店铺的商品列表
	 * 
	 * @param poiId
	 * @param dataCallback
	 * @param start
	 */
	public void getGoodsListByPoi(String poiId,
			final IDataCallback<ArrayList<GoodInfo>> dataCallback, int start) {
		// The task is created from a bare numeric id, so the cast relies on the factory returning
		// a GetGoodsListByPoiTask for that id.
		GetGoodsListByPoiTask simpleTask = (GetGoodsListByPoiTask) factory
				.createTask(15728668);
		simpleTask.setParams(poiId);
		// start is handed to the task unchanged; this method neither checks nor adjusts it.
		simpleTask.setStart(start);
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				GetGoodsListByPoiidHandler handler = (GetGoodsListByPoiidHandler) taskHandlers[0];
				// The handler's list field is forwarded, not the handler.
				dataCallback.onGetData(handler.list);
			}
			
			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			};
			
		}, simpleTask);
	}

	/**
	 * @desc 评论商品
	 * @param params
	 * @param dataCallback
	 * @param filePath
	 *            图片路径，可空
	 */
	public void remarkGoods(GoodsRemarkParams params,
			final IDataCallback<String> dataCallback,String filePath) {
		RemarkGoodsTask simpleTask = (RemarkGoodsTask) factory
				.createTask(15728670);
		simpleTask.setParams(params);
		// filePath, documented as optional, goes in as the second argument of sendRequest. The
		// other sendRequest calls here pass only the callback and the task.
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				ResultHandler handler = (ResultHandler) taskHandlers[0];
				// The reply is read as a ResultHandler, and only its desc text reaches the caller.
				dataCallback.onGetData(handler.desc);
			}
			
			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			};
			
		}, filePath, simpleTask);
	}
	
	/**
	 * @desc 评论商品，夸平台
	 * @param params
	 * @param dataCallback
	 * @param filePath 图片路径，可空
	 */
	public void remarkGoodsPL(GoodsRemarkParams params,
			final IDataCallback<String> dataCallback,String filePath) {
		RemarkGoodsTask simpleTask = (RemarkGoodsTask) factory
				.createTask(15728670);
		simpleTask.setParams(params);
		// Unlike getGoodDetailPL, this PL send forwards filePath instead of null.
		factory.sendRequestOfSpecialPL(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				ResultHandler handler = (ResultHandler) taskHandlers[0];
				dataCallback.onGetData(handler.desc);
			}
			
			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			};
			
		}, filePath, simpleTask);
	}

	/**
	 * @desc 获取商品的评论列表
	 * @param goodsId
	 * @param dataCallback
	 * @param start
	 */
	public void getGoodsRemarksPL(String goodsId,
			final IDataCallback<ArrayList<RemarkInfo>> dataCallback, int start) {
		// getGoodsRemarksPL and getGoodsRemarks use the same numeric task id, parameters and
		// handler. They differ only in the send call.
		GetGoodsCommentsTask simpleTask = (GetGoodsCommentsTask) factory
				.createTask(15728673);
		simpleTask.setParams(goodsId);
		simpleTask.setStart(start);
		factory.sendRequestOfSpecialPL(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				GoodsCommentsHandler handler = (GoodsCommentsHandler) taskHandlers[0];
				dataCallback.onGetData(handler.list);
			}
			
			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			};
			
		}, null, simpleTask);
	}
	
	/**
	 * @desc 获取商品的评论列表
	 * @param goodsId
	 * @param dataCallback
	 * @param start
	 */
	public void getGoodsRemarks(String goodsId,
			final IDataCallback<ArrayList<RemarkInfo>> dataCallback, int start) {
		GetGoodsCommentsTask simpleTask = (GetGoodsCommentsTask) factory
				.createTask(15728673);
		simpleTask.setParams(goodsId);
		simpleTask.setStart(start);
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				GoodsCommentsHandler handler = (GoodsCommentsHandler) taskHandlers[0];
				dataCallback.onGetData(handler.list);
			}
			
			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			};
			
		}, simpleTask);
	}
	
	/**
	 * @desc 获取商品点评的点评列表
	 * @param remarkId
	 * @param dataCallback
	 * @param start
	 */
	public void getGoodsRemarkRepliesPL(String remarkId,
			final IDataCallback<GetGoodsRemarkRepliesHandler> dataCallback, int start) {
		GetGoodsRemarkRepliesTask simpleTask = (GetGoodsRemarkRepliesTask) factory
				.createTask(15728674);
		simpleTask.setParams(remarkId);
		simpleTask.setStart(start);
		factory.sendRequestOfSpecialPL(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				GetGoodsRemarkRepliesHandler handler = (GetGoodsRemarkRepliesHandler) taskHandlers[0];
				// The whole handler is passed on rather than a single field, so the caller can
				// read everything it parsed.
				dataCallback.onGetData(handler);
			}
			
			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			};
			
		}, null, simpleTask);
	}
	
	/**
	 * @desc 获取商品点评的点评列表
	 * @param remarkId
	 * @param dataCallback
	 * @param start
	 */
	public void getGoodsRemarkReplies(String remarkId,
			final IDataCallback<GetGoodsRemarkRepliesHandler> dataCallback, int start) {
		GetGoodsRemarkRepliesTask simpleTask = (GetGoodsRemarkRepliesTask) factory
				.createTask(15728674);
		simpleTask.setParams(remarkId);
		simpleTask.setStart(start);
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				GetGoodsRemarkRepliesHandler handler = (GetGoodsRemarkRepliesHandler) taskHandlers[0];
				dataCallback.onGetData(handler);
			}
			
			@Override
			public void onError(String reason) {
				dataCallback.onError(reason);
			};
			
		}, simpleTask);
	}

	/**
	 * 分享商品到微博
	 * 
	 * @param weiboIds
	 * @param goodId
	 * @param callback
	 */
	public void shareGoodsWithWeiBo(String weiboIds, String goodId,
			final IDataCallback<String> callback) {
		// Sharing builds a ShareParam object instead of the string or offset arguments the other
		// tasks take.
		ShareTask simpleTask = (ShareTask) factory
				.createTask(4135);
		ShareParam param = new ShareParam();
		// The share request carries only the fixed table name, the goods id and the weiboIds
		// string. weiboIds is not split or checked here.
		param.tab_name = "biz_base_goodses";
		param.tab_id = goodId;
		param.sns_names = weiboIds;
		simpleTask.setParams(param);
		factory.sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				// The reply is cast to DescribeParser, so ShareTask must parse with that class.
				// Only its desc text is returned.
				DescribeParser handler = (DescribeParser) taskHandlers[0];
				callback.onGetData(handler.desc);
			}
			
			@Override
			public void onError(String reason) {
				callback.onError(reason);
			};
			
		}, simpleTask);
	}
	
	/**
	 * 分享商品到微博，夸平台
	 * 
	 * @param weiboIds
	 * @param goodId
	 * @param callback
	 */
	public void shareGoodsWithWeiBoPL(String weiboIds, String goodId, final IDataCallback<String> callback){
		ShareTask simpleTask = (ShareTask) factory
				.createTask(4135);
		ShareParam param = new ShareParam();
		// Builds the same ShareParam as shareGoodsWithWeiBo; only the send method and its null
		// second argument differ.
		param.tab_name = "biz_base_goodses";
		param.tab_id = goodId;
		param.sns_names = weiboIds;
		simpleTask.setParams(param);
		factory.sendRequestOfSpecialPL(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] taskHandlers) {
				if (taskHandlers == null || taskHandlers.length < 0
						|| taskHandlers[0] == null) {
					onError("获取数据失败，请检查网络状态。");
					return;
				}
				DescribeParser handler = (DescribeParser) taskHandlers[0];
				callback.onGetData(handler.desc);
			}
			
			@Override
			public void onError(String reason) {
				callback.onError(reason);
			};
			
		}, null, simpleTask);
	}
}
