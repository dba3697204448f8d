package com.ralvitor.http.parsers;

/**
 * 商品评论的回复列表，标签同商品评论
 */
public class GetGoodsRemarkRepliesHandler extends GoodsCommentsHandler {
}
