/*
 * Profile fields for saving an enduser, with fluent setters so calls can be chained. saveEnduser
 * sends the whole object as the JSON body of its PUT. Three fields must be non-empty at save time:
 * login name, real name and mobile phone. Free-form extra attributes sit in a map that starts
 * empty, so the add and remove calls never meet a null map.
 */
package com.norriro.smart.sdk.android.enduser;

import com.norriro.smart.sdk.android.internal.utils.Precondition;

import java.util.HashMap;
import java.util.Map;

/**
 * *手机用户信息*
 */
public class SaveEnduserParameters {

	/**
	 * Required non-empty by saveEnduser, together with realName and mobilePhone; the other fields
	 * may stay null.
	 */
	private String loginName;
	private String realName;
	private String mobilePhone;
	private String weixin;
	private String qq;
	private String sinaWeibo;
	private String email;
	private Gender gender;
	private String birthday;
	private Integer height;
	private Integer weight;

	/**
	 * Declared with Object values, while the add methods put only strings.
	 */
	private Map<String, Object> extAttributes = new HashMap<String, Object>();

	public String getLoginName() {
		return loginName;
	}

	public SaveEnduserParameters setLoginName(String loginName) {
		this.loginName = loginName;
		return this;
	}

	public String getRealName() {
		return realName;
	}

	public SaveEnduserParameters setRealName(String realName) {
		this.realName = realName;
		return this;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public SaveEnduserParameters setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
		return this;
	}

	public String getWeixin() {
		return weixin;
	}

	public SaveEnduserParameters setWeixin(String weixin) {
		this.weixin = weixin;
		return this;
	}

	public String getQQ() {
		return qq;
	}

	public SaveEnduserParameters setQQ(String qq) {
		this.qq = qq;
		return this;
	}

	public String getSinaWeibo() {
		return sinaWeibo;
	}

	public SaveEnduserParameters setSinaWeibo(String sinaWeibo) {
		this.sinaWeibo = sinaWeibo;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public SaveEnduserParameters setEmail(String email) {
		this.email = email;
		return this;
	}

	public Gender getGender() {
		return gender;
	}

	public SaveEnduserParameters setGender(Gender gender) {
		this.gender = gender;
		return this;
	}

	public String getBirthday() {
		return birthday;
	}

	public SaveEnduserParameters setBirthday(String birthday) {
		this.birthday = birthday;
		return this;
	}

	public Integer getHeight() {
		return height;
	}

	public SaveEnduserParameters setHeight(Integer height) {
		this.height = height;
		return this;
	}

	public Integer getWeight() {
		return weight;
	}

	public SaveEnduserParameters setWeight(Integer weight) {
		this.weight = weight;
		return this;
	}

	public Map<String, Object> getExtAttributes() {
		// Returns the live map itself, so changes a caller makes to it show up in the object that
		// is later serialized.
		return extAttributes;
	}

	public SaveEnduserParameters addExtAttributes(Map<String, String> extAttributes) {
		Precondition.assertParamNotNull(extAttributes, "extAttributes");
		// putAll replaces the values of keys already present: adding {"k":"2"} over {"k":"1"}
		// leaves "2".
		this.extAttributes.putAll(extAttributes);
		return this;
	}

	public SaveEnduserParameters addExtAttribute(String name, String value) {
		Precondition.assertStringNotNullOrEmpty(name, "name");
		// Values must be non-null and names non-empty; putting an existing name again overwrites
		// its value.
		Precondition.assertParamNotNull(value, "value");
		this.extAttributes.put(name, value);
		return this;
	}

	public SaveEnduserParameters removeExtAttribute(String name) {
		Precondition.assertStringNotNullOrEmpty(name, "name");
		// Removing a name that is not present leaves the map unchanged.
		this.extAttributes.remove(name);
		return this;
	}
}
