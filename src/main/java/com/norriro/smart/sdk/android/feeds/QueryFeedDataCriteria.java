/*
 * Holds the filters for a device feed query in the parameter map inherited from
 * PageableQueryCriteria, beside its paging settings. Dates are stored as epoch milliseconds and
 * turned back into Date objects when read.
 */
package com.norriro.smart.sdk.android.feeds;

import com.norriro.smart.sdk.android.PageableQueryCriteria;

import java.util.Date;

/**
 * 设备数据查询条件
 */
public class QueryFeedDataCriteria extends PageableQueryCriteria {
    /**
     * These strings are the parameter names that end up in the request.
     */
    static final String TOPIC = "topic";
    static final String QUERY = "query";
    static final String START = "start";
    static final String END = "end";

    public String getTopic() {
        return (String) getParameterValue(TOPIC);
    }

    public QueryFeedDataCriteria setTopic(String topic) {
        setParameter(TOPIC, topic);
        return this;
    }

    public QueryMode getQueryMode() {
        // The enum value itself is stored, not a string.
        return (QueryMode) getParameterValue(QUERY);
    }

    public QueryFeedDataCriteria setQueryMode(QueryMode queryMode) {
        setParameter(QUERY, queryMode);
        return this;
    }

    public Date getStart() {
        // The cast holds because setStart stores a Long or null; a Date of 1500 ms is stored as
        // 1500L and read back as an equal Date.
        Long time = (Long) getParameterValue(START);
        return time != null ? new Date(time) : null;
    }

    public QueryFeedDataCriteria setStart(Date start) {
        // Passing null stores null, so the getter then returns null.
        setParameter(START, start != null ? start.getTime() : null);
        return this;
    }

    public Date getEnd() {
        Long time = (Long) getParameterValue(END);
        return time != null ? new Date(time) : null;
    }

    public QueryFeedDataCriteria setEnd(Date end) {
        setParameter(END, end != null ? end.getTime() : null);
        return this;
    }
}
