package com._1c.dmf.internal.migrationbuilder.dbspace;

/**
 * Столбец реляционной таблицы. Столбец может присутствовать как в исходной таблице, так и в целевой или даже в обеих,
 * поэтому может выдавать разные проекции на обе таблицы - {@link IDbColumnProjection}.
 */
public interface IDbColumn extends IDbObject<IDbColumnProjection> {

}
