package com.norriro.smart.sdk.android.enduser;

import com.google.gson.annotations.SerializedName;

/**
 * *性别*
 */
public enum Gender {

	/**
	 * *女*
	 */
	@SerializedName("female")
	FEMALE,
	/**
	 * *男*
	 */
	@SerializedName("male")
	MALE;
}
