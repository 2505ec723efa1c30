package com._1c.dmf.internal.migrationbuilder.dbspace;

/**
 * Определяет размещение объекта - в исходной таблице или в целевой таблице.
 */
public enum DbPosition {

    /**
     * Order matters: getProjections lists projections in this declaration order, source first.
     */
    SOURCE, TARGET;

}
