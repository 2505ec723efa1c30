/*
 * A view of a column in one placement: whether it is computed, and its replaceable column
 * definition.
 */
package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.sql.operators.ColumnDefinition;

/**
 * Проекция столбца реляционной таблицы.
 * @see IDbColumn
 */
public interface IDbColumnProjection extends IDbObjectProjection {

    boolean isComputed();

    ColumnDefinition getColumnDefinition();

    void setColumnDefinition(ColumnDefinition columnDefinition);

}
