/*
 * Seven statement shapes the factory chooses between; create, update and read each also have a
 * variant: insert-or-replace, partial update and distinct read.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

/**
 * Kind of statement KNYPreparedStatementBuilderFactory builds.
 */
public enum KNYPreparedStatementBuilderType {
    KSPreparedStatementBuilderTypeCreate,
    KSPreparedStatementBuilderTypeUpdate,
    KSPreparedStatementBuilderTypePartialUpdate,
    KSPreparedStatementBuilderTypeDelete,
    KSPreparedStatementBuilderTypeRead,
    KSPreparedStatementBuilderTypeInsertOrReplace,
    KSPreparedStatementBuilderTypeReadDistinct
}
