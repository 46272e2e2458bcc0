/*
 * Kinds of value a DbColumn field maps to: int, String or long.
 */
package app.util;

public enum ColumnType {
    IntData,
    StringData,
    LongData
}
