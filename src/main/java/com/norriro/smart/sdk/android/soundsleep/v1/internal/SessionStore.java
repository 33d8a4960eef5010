/*
 * Defines saving, removing and looking up SessionEntity records by session id.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal;

import java.util.List;

public interface SessionStore {

    void save(SessionEntity sessionEntity);

    void remove(String sessionId);

    List<SessionEntity> findAll();

    SessionEntity find(String sessionId);
}
