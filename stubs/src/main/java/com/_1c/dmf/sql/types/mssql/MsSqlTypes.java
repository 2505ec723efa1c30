// Stand-in for the unavailable 1C module com._1c.dmf.sql (SQL syntax trees); written from this project's callers.
package com._1c.dmf.sql.types.mssql;

import com._1c.dmf.sql.SqlType;

/** Microsoft SQL Server column types; a length of -1 means MAX. */
public final class MsSqlTypes {

    private MsSqlTypes() {
    }

    public static SqlType binary(int length) {
        return new SqlType("binary", length);
    }

    public static SqlType varbinary(int length) {
        return new SqlType("varbinary", length);
    }

    public static SqlType varbinaryMax() {
        return new SqlType("varbinary", -1);
    }

    public static SqlType image() {
        return new SqlType("image");
    }

    public static SqlType nchar(int length) {
        return new SqlType("nchar", length);
    }

    public static SqlType nvarchar(int length) {
        return new SqlType("nvarchar", length);
    }

    public static SqlType nvarcharMax() {
        return new SqlType("nvarchar", -1);
    }

    public static SqlType ntext() {
        return new SqlType("ntext");
    }

    public static SqlType varchar(int length) {
        return new SqlType("varchar", length);
    }

    public static SqlType integer() {
        return new SqlType("int");
    }

    public static SqlType bigInteger() {
        return new SqlType("bigint");
    }

    public static SqlType identity() {
        return new SqlType("int identity");
    }

    public static SqlType numeric(int precision, int scale) {
        return new SqlType("numeric", precision, scale);
    }

    public static SqlType datetime() {
        return new SqlType("datetime");
    }

    public static SqlType datetime2(int fractionalPrecision) {
        return new SqlType("datetime2", fractionalPrecision);
    }

    public static SqlType timestamp() {
        return new SqlType("timestamp");
    }
}
