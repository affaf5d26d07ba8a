/*
 * Carries rows across a schema change: it copies each listed DAO's table into a "_TEMP" table,
 * rebuilds the schema, then copies the rows back. migrate fixes the order, with
 * copyDataToTempTable before the drop and restoreDataFromTempTable after the create; the two copy
 * steps find each other only through the shared "_TEMP" suffix. Only columns that both the old
 * table and the DAO's current properties have survive. Old columns the DAO no longer defines are
 * lost, and new INTEGER or BOOLEAN columns get 0.
 */
package com.quarinor.babylamp.db;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import com.quarinor.babylamp.greendao.BabyLampDaoMaster;

public class DbMigrationHelper {
    private static DbMigrationHelper instance;

    public static DbMigrationHelper getInstance() {
        if (instance == null) {
            instance = new DbMigrationHelper();
        }
        return instance;
    }

    /**
     * Maps a property's Java type to the SQL type used in the generated statements: String to
     * TEXT, int and long (boxed or not) to INTEGER, boolean to BOOLEAN. Any other type, such as
     * double, throws, and both callers catch that.
     */
    private String getSqlType(Class<?> type) throws Exception {
        String sqltype = null;
        if (type.equals(String.class)) {
            sqltype = "TEXT";
        } else if (type.equals(Long.class) || type.equals(Integer.class) ||
                type.equals(long.class) || type.equals(int.class)) {
            sqltype = "INTEGER";
        } else if (type.equals(Boolean.class) || type.equals(boolean.class)) {
            sqltype = "BOOLEAN";
        } else {
            Exception exception = new Exception("MIGRATION HELPER - CLASS DOESN'T MATCH WITH THE CURRENT PARAMETERS"
                    + " - Class: " + type.toString());
            exception.printStackTrace();
            throw exception;
        }
        return sqltype;
    }

    /**
     * Lists a table's columns from the result header of a one-row query, so an empty table still
     * reports its columns. A missing table makes the query fail; that is logged and an empty list
     * is returned, which the callers read as "no such table".
     */
    private static List<String> getColumnNames(Database database, String table) {
        Cursor cursor = null;
        List<String> list = new ArrayList<>();
        try {
            cursor = database.rawQuery("SELECT * FROM " + table + " limit 1", null);
            if (cursor != null) {
                list = new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
            }
        } catch (Exception e) {
            Log.v(table, e.getMessage(), e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    //把旧表创建为临时表
    private void copyDataToTempTable(Database database, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        // For each DAO, keeps only the current properties the old table already has, in property
        // order, with the mapped type and the primary-key flag. For example, old columns _id and
        // NAME with properties _id, NAME and AGE give CREATE TABLE X_TEMP (_id INTEGER PRIMARY
        // KEY,NAME TEXT); followed by INSERT INTO X_TEMP (_id,NAME) SELECT _id,NAME FROM X;
        DaoConfig daoConfig;
        for (int i = 0; i < daoClasses.length; i++) {
            daoConfig = new DaoConfig(database, daoClasses[i]);
            String separator = "";
            String tableName = daoConfig.tablename;
            String tempTableName = daoConfig.tablename.concat("_TEMP");
            ArrayList<String> sortedValidLastColumns = new ArrayList<>();
            StringBuilder createTableStringBuilder = new StringBuilder();
            createTableStringBuilder.append("CREATE TABLE ").append(tempTableName).append(" (");
            for (int j = 0; j < daoConfig.properties.length; j++) {
                String columnName = daoConfig.properties[j].columnName;
                // Reads the old table's columns; a missing table yields an empty list, so no
                // property matches.
                List<String> columns = getColumnNames(database, tableName);
                if (columns.contains(columnName)) {
                    sortedValidLastColumns.add(columnName);
                    String type = null;
                    try {
                        type = getSqlType(daoConfig.properties[j].type);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // The separator starts empty and becomes a comma after the first kept column,
                    // so the column list has no leading comma.
                    createTableStringBuilder.append(separator).append(columnName).append(" ").append(type);
                    if (daoConfig.properties[j].primaryKey) {
                        createTableStringBuilder.append(" PRIMARY KEY");
                    }
                    separator = ",";
                }
            }
            // A table the old schema did not have keeps nothing; it is created empty.
            if (sortedValidLastColumns.isEmpty()) {
                continue;
            }
            createTableStringBuilder.append(");");
            Log.i("dbmig", "创建临时表的SQL语句： " + createTableStringBuilder.toString());
            database.execSQL(createTableStringBuilder.toString());
            StringBuilder insertTableStringBuilder = new StringBuilder();
            insertTableStringBuilder.append("INSERT INTO ").append(tempTableName).append(" (");
            insertTableStringBuilder.append(TextUtils.join(",", sortedValidLastColumns));
            insertTableStringBuilder.append(") SELECT ");
            insertTableStringBuilder.append(TextUtils.join(",", sortedValidLastColumns));
            insertTableStringBuilder.append(" FROM ").append(tableName).append(";");
            Log.i("dbmig", "在临时表插入数据的SQL语句：" + insertTableStringBuilder.toString());
            database.execSQL(insertTableStringBuilder.toString());
        }
    }

    /**
     * For each DAO, copies the temp rows into the freshly created table and drops the temp table.
     * Columns found in both are copied by name, and a new INTEGER or BOOLEAN property is selected
     * as a literal 0. With temp columns _id and NAME and a new boolean ON, the statement is INSERT
     * INTO X (_id,NAME,ON) SELECT _id,NAME,0 as ON FROM X_TEMP;
     */
    private void restoreDataFromTempTable(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        DaoConfig daoConfig;
        for (int i = 0; i < daoClasses.length; i++) {
            daoConfig = new DaoConfig(db, daoClasses[i]);
            String tableName = daoConfig.tablename;
            String tempTableName = daoConfig.tablename.concat("_TEMP");
            ArrayList<String> sortedValidInsertTableColumns = new ArrayList<>();
            ArrayList<String> sortedValidTempTableColumns = new ArrayList<>();
            // No temp table was made for a table the old schema did not have.
            if (getColumnNames(db, tempTableName).isEmpty()) {
                continue;
            }
            for (int j = 0; j < daoConfig.properties.length; j++) {
                String columnName = daoConfig.properties[j].columnName;
                List<String> columns = getColumnNames(db, tempTableName);
                if (columns.contains(columnName)) {
                    sortedValidInsertTableColumns.add(columnName);
                    sortedValidTempTableColumns.add(columnName);
                } else {
                    String type = null;
                    try {
                        // If getSqlType rejects the type, the exception is caught below and the
                        // column is left out of both lists.
                        type = getSqlType(daoConfig.properties[j].type);
                        if (type.equals("INTEGER") || type.equals("BOOLEAN")) {
                            // New INTEGER and BOOLEAN columns missing from the temp table are
                            // filled with 0 (false) so NOT NULL primitives get a value; new TEXT
                            // columns are left to their table default.
                            sortedValidTempTableColumns.add("0 as " + columnName);
                            sortedValidInsertTableColumns.add(columnName);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
            StringBuilder insertTableStringBuilder = new StringBuilder();

            insertTableStringBuilder.append("INSERT INTO ").append(tableName).append(" (");
            insertTableStringBuilder.append(TextUtils.join(",", sortedValidInsertTableColumns));
            insertTableStringBuilder.append(") SELECT ");
            insertTableStringBuilder.append(TextUtils.join(",", sortedValidTempTableColumns));
            insertTableStringBuilder.append(" FROM ").append(tempTableName).append(";");


            StringBuilder dropTableStringBuilder = new StringBuilder();
            dropTableStringBuilder.append("DROP TABLE ").append(tempTableName);

            Log.i("dbmig", "插入正式表的SQL语句：" + insertTableStringBuilder.toString());
            Log.i("dbmig", "销毁临时表的SQL语句：" + dropTableStringBuilder.toString());
            // The insert has to run before the drop, because it reads from the temp table.
            db.execSQL(insertTableStringBuilder.toString());
            db.execSQL(dropTableStringBuilder.toString());
        }
    }

    /**
     * The rebuild sits between the two copy steps, so the restored rows land in tables that
     * already have the new columns. The drop is passed true for if-exists and the create false, so
     * the create expects every DAO table to be gone.
     */
    public void migrate(Database database, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        copyDataToTempTable(database, daoClasses);
        BabyLampDaoMaster.dropAllTables(database, true);
        BabyLampDaoMaster.createAllTables(database, false);
        restoreDataFromTempTable(database, daoClasses);
    }


}
