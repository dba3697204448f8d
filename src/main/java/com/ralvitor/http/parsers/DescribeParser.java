package com.ralvitor.http.parsers;

/**
 * 只取返回的说明文字
 */
public class DescribeParser extends ResultHandler {
}
