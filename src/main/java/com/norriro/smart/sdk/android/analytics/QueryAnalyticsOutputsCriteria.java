/*
 * Holds filters for analytics outputs as named request parameters on PageableQueryCriteria. The
 * keys are a creation-time window, a comma-joined ID list and a reverse flag. Times are stored as
 * epoch milliseconds and turned back into Dates when read.
 */
package com.norriro.smart.sdk.android.analytics;

import com.norriro.smart.sdk.android.PageableQueryCriteria;
import com.norriro.smart.sdk.android.internal.utils.Precondition;

import java.util.Date;

/**
 * @hide
 */
public class QueryAnalyticsOutputsCriteria extends PageableQueryCriteria {

	static final String START_TIME      = "createTime.gte";
	static final String END_TIME        = "createTime.lt";
	static final String IDS             = "ids";
	static final String REVERSE         = "reverse";

	public Date getCreateTimeStart() {
		// The stored value is the long from setCreateTimeRange, so it parses back exactly; 1000
		// becomes a Date one second after the epoch.
		return (getParameterValue(START_TIME) == null)
		       ? null
		       : (new Date(Long.valueOf(getParameterValue(START_TIME).toString())));
	}

	public QueryAnalyticsOutputsCriteria setCreateTimeRange(Date startTime, Date endTime) {
		Precondition.assertParamNotNull(startTime, "startTime");
		setParameter(START_TIME, startTime.getTime());
		// A null end leaves any END_TIME set earlier unchanged, so only the lower bound is
		// required.
		if (endTime != null) {
			setParameter(END_TIME, endTime.getTime());
		}
		return this;
	}

	public Date getCreateTimeEnd() {
		return (getParameterValue(END_TIME) == null)
		       ? null
		       : (new Date(Long.valueOf(getParameterValue(END_TIME).toString())));
	}

	public String getIds() {
		return (String) getParameterValue(IDS);
	}

	public QueryAnalyticsOutputsCriteria setIds(String[] ids) {
		StringBuilder stringBuilder = new StringBuilder();
		// ids must be non-null; each element is followed by a comma, so {"a","b"} builds "a,b,"
		// before trimming.
		for (int i = 0; i < ids.length; i++) {
			stringBuilder.append(ids[i]).append(",");
		}
		// drop the trailing comma, if any
		setParameter(IDS, stringBuilder.length() == 0 ? "" : stringBuilder.substring(0, stringBuilder.length() - 1));
		return this;
	}

	public boolean isReverse() {
		// Unset means false.
		return getParameterValue(REVERSE) != null && Boolean.parseBoolean(getParameterValue(REVERSE).toString());
	}

	public QueryAnalyticsOutputsCriteria setReverse(boolean reverse) {
		setParameter(REVERSE, reverse);
		return this;
	}

}
