/*
 * Thin wrapper over FocusSessionDao that exposes its observed session list and forwards new
 * sessions to its insert method.
 */
package com.renvavex.app.data

import kotlinx.coroutines.flow.Flow

class FocusSessionRepository(private val focusSessionDao: FocusSessionDao) {
    val sessions: Flow<List<FocusSessionEntity>> = focusSessionDao.observeAll()

    suspend fun record(session: FocusSessionEntity) {
        focusSessionDao.insert(session)
    }
}
