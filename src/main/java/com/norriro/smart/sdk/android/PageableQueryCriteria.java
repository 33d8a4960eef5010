package com.norriro.smart.sdk.android;

public abstract class PageableQueryCriteria extends QueryCriteria {

    /**
     * These keys become request parameter names through toRequestParameters.
     */
    static final String NEXT_TOKEN = "nextToken";
    static final String PAGE_SIZE = "pageSize";

    /**
     * Gets the token of the next page of this query.
     *
     * @return The next token.
     */
    public String getNextToken() {
        return (String) this.getParameterValue(NEXT_TOKEN);
    }

    /**
     * Sets the token of the next page of this query.
     */
    public PageableQueryCriteria setNextToken(String nextToken) {
        // Setting null stores null, which toRequestParameters leaves out of the request.
        this.setParameter(NEXT_TOKEN, nextToken);
        return this;
    }

    /**
     * Gets the maximum number of items to return on this page.
     *
     * @return The maximum number of items to return on this page.
     */
    public Integer getPageSize() {
        // Returns null when no page size has been set.
        return (Integer) this.getParameterValue(PAGE_SIZE);
    }

    /**
     * Sets the maximum number of items to return on the next page.
     */
    public PageableQueryCriteria setPageSize(Integer pageSize) {
        this.setParameter(PAGE_SIZE, pageSize);
        return this;
    }
}
