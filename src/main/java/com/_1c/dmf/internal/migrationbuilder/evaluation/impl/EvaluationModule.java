/*
 * Guice module for evaluation. It installs the evaluator module chosen for the database type and
 * the function evaluators module, then binds the object, context and source holder factory
 * interfaces to their implementations. The constructor rejects database types with no entry in
 * databaseModules, so configure always finds a module to install.
 */
package com._1c.dmf.internal.migrationbuilder.evaluation.impl;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.internal.migrationbuilder.dbspace.IDbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.dbspace.impl.DbObjectFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.IEvaluationContextFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.ISourceHolderFactory;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.FunctionEvaluatorsModule;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.MsSqlEvaluatorsModule;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.evaluators.PostgresqlEvaluatorsModule;
import com._1c.dmf.internal.migrationbuilder.evaluation.impl.sourceholders.SourceHolderFactory;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Module;

/**
 * Module for expression and boolean expression evaluation.
 */
public class EvaluationModule extends AbstractModule {

	/**
	 * Creates new module for expression and boolean expression evaluation.
	 */
	public EvaluationModule(DatabaseType databaseType) {
		Preconditions.checkNotNull(databaseType, "databaseType must not be null");
		// databaseModules is an instance field with an initializer, so it is already filled when
		// this check runs.
		Preconditions.checkArgument(databaseModules.containsKey(databaseType), 
				"Database type %s is not supported", databaseType);
		this.databaseType = databaseType;
	}
	
	@Override
	protected void configure() {
		install(databaseModules.get(databaseType));
		// Function evaluators are installed whatever the database type; the context factory needs
		// them for createFunctionContext.
		install(new FunctionEvaluatorsModule());
		bind(IDbObjectFactory.class).to(DbObjectFactory.class);
		bind(IEvaluationContextFactory.class).to(EvaluationContextFactory.class);
		bind(ISourceHolderFactory.class).to(SourceHolderFactory.class);
	}
	
	private final DatabaseType databaseType;
	/**
	 * Only MS SQL Server and PostgreSQL have entries; any other type fails in the constructor.
	 */
	private final ImmutableMap<DatabaseType, Module> databaseModules = ImmutableMap.of(
		DatabaseType.MS_SQL_SERVER, new MsSqlEvaluatorsModule(),
		DatabaseType.POSTGRESQL, new PostgresqlEvaluatorsModule()
	);
}
