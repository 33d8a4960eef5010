// Stand-in for AbleCloud's ACUserInfo.
package com.accloud.service;

/**
 * Stand-in for AbleCloud's ACUserInfo: the user a login signed in, with its token.
 */
public class ACUserInfo {
    private final long userId;
    private final String token;

    public ACUserInfo(long userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
