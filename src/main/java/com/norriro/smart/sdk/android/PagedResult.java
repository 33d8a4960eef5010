package com.norriro.smart.sdk.android;

import java.util.List;

/**
 * One page of a query result. A non-null next token is passed to
 * {@link PageableQueryCriteria#setNextToken(String)} to fetch the next page.
 */
public class PagedResult<T> {

    private List<T> items;
    private String nextToken;

    public List<T> getItems() {
        return items;
    }

    public String getNextToken() {
        return nextToken;
    }
}
