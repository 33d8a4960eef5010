/*
 * Holds an enduser's saved fields plus the server-assigned ID; it is the item type of enduser
 * query pages, and toString shows only the ID.
 */
package com.norriro.smart.sdk.android.enduser;

import java.io.Serializable;

/**
 * *手机用户信息*
 */
public class Enduser extends SaveEnduserParameters implements Serializable {

	private static final long serialVersionUID = -1593858773986432470L;

	/**
	 * *手机用户ID*
	 */
	private String id;

	public String getId() {
		return id;
	}

	public Enduser setId(String id) {
		this.id = id;
		return this;
	}

	@Override
	public String toString() {
		return "Enduser{id='" + id + "'}";
	}
}
