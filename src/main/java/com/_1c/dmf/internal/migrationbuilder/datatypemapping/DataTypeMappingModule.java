package com._1c.dmf.internal.migrationbuilder.datatypemapping;

import com.google.inject.AbstractModule;

/**
 * Module of bindings for datatype mapper interfaces.
 */
public class DataTypeMappingModule extends AbstractModule {

  @Override
  protected void configure() {
    // Every injection of IDataTypeMapper receives a DataTypeMapper.
    bind(IDataTypeMapper.class).to(DataTypeMapper.class);
  }
}
