// Stand-in for the unavailable 1C module com._1c.dmf.sqlframework (database access and SQL visitors); written from this project's callers.
package com._1c.dmf.sqlframework;

import com._1c.dmf.sql.SqlIdentifier;
import com._1c.dmf.sql.operators.CreateIndexOperator;
import com._1c.dmf.sql.operators.CreateTableOperator;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for a live database connection: the caller fills it with the tables and indexes the database has,
 * and it reports them as its introspection.
 */
public class InMemorySqlDataSource implements ISqlDataSource, ISqlIntrospection {

    private final Map<SqlIdentifier, CreateTableOperator> tables = new LinkedHashMap<>();
    private final Set<CreateIndexOperator> indexes = new LinkedHashSet<>();

    /** Adds a table; table names must be unique. */
    public InMemorySqlDataSource add(CreateTableOperator table) {
        Preconditions.checkArgument(!tables.containsKey(table.getTableName()), "Duplicate table %s", table.getTableName());
        tables.put(table.getTableName(), table);
        return this;
    }

    /** Adds an index; index names must be unique within a table. */
    public InMemorySqlDataSource add(CreateIndexOperator index) {
        Preconditions.checkArgument(indexes.stream().noneMatch(i -> i.getTableName().equals(index.getTableName())
                && i.getIndexName().equals(index.getIndexName())), "Duplicate index %s", index.getIndexName());
        indexes.add(index);
        return this;
    }

    @Override
    public ISqlIntrospection getIntrospection() {
        return this;
    }

    @Override
    public Collection<CreateTableOperator> getTables() {
        return Collections.unmodifiableCollection(tables.values());
    }

    @Override
    public Set<CreateIndexOperator> getIndexes() {
        return Collections.unmodifiableSet(indexes);
    }

    @Override
    public String toString() {
        return "InMemorySqlDataSource" + tables.values() + indexes;
    }
}
