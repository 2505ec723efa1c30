package com._1c.dmf.internal.migrationbuilder.dbspace;

import com._1c.dmf.sql.SqlIdentifier;

/**
 * Интерфейс проекции объекта БД на исходное или целевое размещение.
 */
public interface IDbObjectProjection {

    /**
     * Имя проекции в {@code SQL}.
     *
     * @return имя.
     */
    SqlIdentifier getName();

}
