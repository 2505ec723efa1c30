package com._1c.dmf.internal.migrationbuilder.dbmsfeature;

import com._1c.dmf.internal.migrationbuilder.Functions;
import com._1c.dmf.internal.migrationbuilder.datatypemapping.DataTypeColumnKind;
import com._1c.dmf.migrationbuilder.MigrationBuilderException;
import com._1c.dmf.model.entities.DataTypeKind;
import com._1c.dmf.sql.SqlExpression;
import com._1c.dmf.sql.expressions.ConstantSqlExpression;
import com._1c.dmf.sql.expressions.SqlExpressions;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.UUID;
import java.util.function.Function;

/**
 * Service for expression, transforming base api objects to sql constants.
 *
 */
public interface ISqlConstantGenerator {

  /**
   * Converts sql value of the given column kind to a value of java type.
   *
   * @param columnKind kind of sql-column.
   * @return function that takes sql value and returns the corresponding java value.
   */
  Function<Object, Object> fromSqlValue(DataTypeColumnKind columnKind);

  /**
   * For the value of the desired type generates a value of sql type with corresponding semantics.
   * Generation may transform the source value to satisfy semantic and storage constraint restrictions.
   *
   * @param columnKind given column kind
   * @return function that takes value of java type and generates sql value that may be assigned to sql variable.
   */
  Function<Object, Object> toSqlValue(DataTypeColumnKind columnKind);

  /**
   * Converts sql-value to sql-constant.
   *
   * @param columnKind column kind of given value.
   * @return function that converts sql-value to sql constant with corresponding type.
   */
  Function<Object, ConstantSqlExpression> sqlValueToConstant(DataTypeColumnKind columnKind);

  /**
   * Get constant expression that returns "true".
   *
   * @return sql expression instance.
   */
  SqlExpression alwaysTrue();

  /**
   * Get constant expression that returns "false".
   *
   * @return sql expression instance.
   */
  SqlExpression alwaysFalse();

  /**
   * Get sql value type.
   *
   * @param columnKind column kind.
   * @return sql value class for given column kind.
   */
  default Class<?> sqlValueType(DataTypeColumnKind columnKind) {
    Preconditions.checkNotNull(columnKind, "columnKind must not be null");
    // The sample value's content is irrelevant; only its java type matters. Converting it through
    // toSqlValue makes the reported class match what this DBMS generator actually produces.
    Object value;
    switch (columnKind) {
      case TYPE:
        value = DataTypeKind.UNDEFINED;
        break;
      case BOOL:
        value = true;
        break;
      case NUMERIC:
        value = BigDecimal.ZERO;
        break;
      case INTEGER:
        // An int sample is boxed to Integer, and so is the REF_TABLE_ID sample.
        value = 0;
        break;
      case STRING:
        value = "";
        break;
      case DATETIME:
        value = LocalDateTime.now();
        break;
      case BINARY:
        value = new byte[0];
        break;
      case REF_TABLE_ID:
        value = 0;
        break;
      case REF_ID:
        value = new UUID(0, 0);
        break;
      // ROWVERSION has no sample value and ends up here.
      default:
        throw new MigrationBuilderException(IMessagesList.Messages.sql_value_type_for_column_kind_is_not_defined(columnKind));
    }
    return toSqlValue(columnKind).apply(value).getClass();
  }

  /**
   * Generates function that takes compatible value and generates constant sql expression of sql type with given type.
   *
   * @param columnKind column kind.
   * @return function that converts java value to constant sql expression.
   */
  default Function<Object, ConstantSqlExpression> constantCreator(DataTypeColumnKind columnKind) {
    // Order matters: the java value is first turned into an sql value, and only that result
    // reaches sqlValueToConstant. SqlExpressions.nullConstant() is supplied as the default result.
    return Functions.applyOrDefault(
        Functions.compose(
            toSqlValue(columnKind),
            sqlValueToConstant(columnKind)
        ),
        SqlExpressions.nullConstant());
  }

  /**
   * Creates a function that takes compatible sql value and converts it to value of java type.
   *
   * @param columnKind column kind.
   * @return function that transforms sql-value to corresponding java type.
   */
  default Function<Object, Object> constantReader(DataTypeColumnKind columnKind) {
    // Reading counterpart of constantCreator, with null supplied as the default result.
    return Functions.applyOrDefault(fromSqlValue(columnKind), null);
  }

  /**
   * Generates constant numeric sql-value from the corresponding value.
   *
   * @param value constant value.
   * @return numeric sql-constant.
   */
  default ConstantSqlExpression numeric(BigDecimal value) {
    return constantCreator(DataTypeColumnKind.NUMERIC).apply(value);
  }

  /**
   * Generates constant string sql-value from the corresponding value.
   *
   * @param value constant value.
   * @return string sql-constant.
   */
  default ConstantSqlExpression string(String value) {
    return constantCreator(DataTypeColumnKind.STRING).apply(value);
  }

  /**
   * Generates constant datetime sql-value from the corresponding value.
   *
   * @param value constant value.
   * @return datetime sql-constant.
   */
  default ConstantSqlExpression dateTime(LocalDateTime value) {
    return constantCreator(DataTypeColumnKind.DATETIME).apply(value);
  }

  /**
   * Generates constant boolean sql-value from the corresponding value.
   *
   * @param value constant value.
   * @return boolean sql-constant.
   */
  default ConstantSqlExpression bool(boolean value) {
    // The boolean is boxed to Boolean before toSqlValue(BOOL) receives it.
    return constantCreator(DataTypeColumnKind.BOOL).apply(value);
  }

  /**
   * Generates constant reference table internal identifier column.
   *
   * @param value reference table internal identifier.
   * @return reference table identifier column constant.
   */
  default ConstantSqlExpression refCode(int value) {
    // Takes the same int as integer(), but converts it under REF_TABLE_ID rather than INTEGER, so
    // the DBMS generator chooses the column kind's own sql type.
    return constantCreator(DataTypeColumnKind.REF_TABLE_ID).apply(value);
  }

  /**
   * Generates constant integer sql-value from the corresponding value.
   *
   * @param value constant value
   * @return integer sql-constant.
   */
  default ConstantSqlExpression integer(int value) {
    return constantCreator(DataTypeColumnKind.INTEGER).apply(value);
  }

  /**
   * Generates constant data type kind sql-value from the corresponding value.
   *
   * @param value constant value
   * @return data type kind sql-constant.
   */
  default ConstantSqlExpression type(DataTypeKind value) {
    // Converted under TYPE, the column kind whose value is a DataTypeKind.
    return constantCreator(DataTypeColumnKind.TYPE).apply(value);
  }

  /**
   * Generates constant array of bytes from the corresponding value.
   *
   * @param value constant value.
   * @return array of bytes sql-constant.
   */
  default ConstantSqlExpression binary(byte[] value) {
    return constantCreator(DataTypeColumnKind.BINARY).apply(value);
  }

  /**
   * Generates constant unique identifier sql-value from the corresponding value.
   *
   * @param value constant value
   * @return unique identifier sql-constant.
   */
  default ConstantSqlExpression refId(UUID value) {
    return constantCreator(DataTypeColumnKind.REF_ID).apply(value);
  }
}
