package com._1c.dmf.internal.migrationbuilder.dbspace;

/**
 * Проекция таблицы.
 * @see IDbTable
 */
public interface IDbTableProjection extends IDbObjectProjection {

    /**
     * Local means temporary, as described by the factory's isLocal parameter.
     */
    boolean isLocal();

}
