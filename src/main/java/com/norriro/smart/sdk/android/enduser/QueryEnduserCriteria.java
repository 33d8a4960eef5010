/*
 * Filters for the enduser query: ID, mobile phone and attributes, each stored as a named request
 * parameter that queryEndusers sends with the paging criteria.
 */
package com.norriro.smart.sdk.android.enduser;

import com.norriro.smart.sdk.android.PageableQueryCriteria;

/**
 *  *手机用户查询条件*
 * @hide
 */
public class QueryEnduserCriteria extends PageableQueryCriteria {

	static final String ID = "id";
	static final String MOBILE_PHONE = "mobilePhone";
	static final String ATTRIBUTES = "attributes";

	public String getId() {
		return (String) getParameterValue(ID);
	}

	public QueryEnduserCriteria setId(String id) {
		setParameter(ID, id);
		return this;
	}

	public String getMobilePhone() {
		return (String) getParameterValue(MOBILE_PHONE);
	}

	public QueryEnduserCriteria setMobilePhone(String mobilePhone) {
		setParameter(MOBILE_PHONE, mobilePhone);
		return this;
	}

	public String getAttributes() {
		return (String) getParameterValue(ATTRIBUTES);
	}

	public QueryEnduserCriteria setAttributes(String attributes) {
		setParameter(ATTRIBUTES, attributes);
		return this;
	}

}
