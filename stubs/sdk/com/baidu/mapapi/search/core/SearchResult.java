// Stand-in for the Baidu map SDK's SearchResult: the base of search replies, carrying the error
// code callers compare with ERRORNO.NO_ERROR.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR,
		RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
