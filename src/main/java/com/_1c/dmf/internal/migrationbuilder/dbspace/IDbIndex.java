package com._1c.dmf.internal.migrationbuilder.dbspace;

/**
 * Индекс таблицы. Индекс может существовать в исходной и/или целевой таблицах. Каждый индекс может выдавать разные
 * проекции, например, на исходную и целевую таблицы.
 * @see IDbTable
 * @see IDbColumn
 */
public interface IDbIndex extends IDbObject<IDbIndexProjection> {

}
