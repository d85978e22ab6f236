/*
 * Bridges the interface companion to the implementation: both extensions ignore their receiver and
 * return LocalDatabaseImpl's schema object or a new instance.
 */
@file:JvmName("LocalDatabaseImplKt")

package com.belbebex.mobileconsents.core.cache.shared

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema

import com.belbebex.mobileconsents.core.cache.LocalDatabase

import kotlin.reflect.KClass

internal fun KClass<LocalDatabase>.getSchema(): SqlSchema<QueryResult.Value<Unit>> = LocalDatabaseImpl.Schema

internal fun KClass<LocalDatabase>.newInstance(driver: SqlDriver): LocalDatabase =
  LocalDatabaseImpl(driver)
