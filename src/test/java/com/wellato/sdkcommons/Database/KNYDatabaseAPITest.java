/*
 * Runs the database API over a real SQLite table through its prepared-statement builders.
 * itemTable opens a database under the given name and creates the item table, and builder asks the
 * factory for a create, read, update or delete builder on item. A test fills the builder with
 * column maps or a where-condition builder, builds it and passes the result to one of the execute
 * methods. The tests check insert return values, filtered reads, updates and deletes, and a value
 * wider than int. They also check rollback on a type mismatch, and a statement kind that does not
 * match the execute method.
 */
package com.wellato.sdkcommons.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYConditionBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYConditionalOperators;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYConjunctiveOperators;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYWhereConditionBuilder;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KNYDatabaseAPITest {

    /**
     * Builds the map the builders take for one column: the column name mapped to its value, plus a
     * dataType entry, with LinkedHashMap keeping the column entry first.
     */
    private static LinkedHashMap<String, Object> column(String name, Object value, ObjectAttributeDataType type) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put(name, value);
        map.put("dataType", type);
        return map;
    }

    private static KNYBasePreparedStatementBuilder builder(KNYPreparedStatementBuilderType type) throws KNYDatabaseException {
        return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("item", type);
    }

    private static List<HashMap<String, Object>> selectNames(KNYDatabaseAPI db, KNYBasePreparedStatementBuilder read) throws KNYDatabaseException {
        read.addProjectionColumns(Collections.singletonList("name"));
        // Ordering by id ascending fixes the row order, so tests can index the result.
        read.addOrderByMap(Collections.singletonList(new HashMap<String, Object>(Collections.singletonMap("id", "ASC"))));
        return db.executeSelectPreparedStatement(read.build());
    }

    private static KNYDatabaseAPI itemTable(String databaseName) throws KNYDatabaseException {
        // Each test passes a different name, so each gets its own database file.
        KNYDatabaseAPI db = KNYDatabaseAPI.initializeDatabase(RuntimeEnvironment.getApplication(), databaseName, null);
        db.executeQuery("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, qty INTEGER)");
        return db;
    }

    @Test
    public void rowsGoThroughTheBuilders() throws Exception {
        KNYDatabaseAPI db = itemTable("builders.db");
        String[] names = {"apple", "pear", "plum"};
        for (int i = 0; i < names.length; i++) {
            KNYBasePreparedStatementBuilder insert = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
            insert.addInsertValuesMap(new ArrayList<>(Arrays.asList(
                    column("id", i + 1, ObjectAttributeDataType.INTEGER),
                    column("name", names[i], ObjectAttributeDataType.TEXT),
                    column("qty", (i + 1) * 10, ObjectAttributeDataType.INTEGER))));
            // The returned value is checked against i + 1, the id written in the same row.
            assertEquals(i + 1, db.executeSingleInsertStatement(insert.build()));
        }

        KNYBasePreparedStatementBuilder read = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
        // A where map with qty 20 selects the row whose qty equals 20, which is the second insert,
        // pear.
        read.addWhereConditionMap(new ArrayList<>(Collections.singletonList(column("qty", 20, ObjectAttributeDataType.INTEGER))));
        assertEquals("pear", selectNames(db, read).get(0).get("name"));

        // The condition is id IN (1, 3) AND qty > 5; apple (qty 10) and plum (qty 30) both pass
        // the second test, so two rows come back.
        KNYWhereConditionBuilder where = new KNYWhereConditionBuilder()
                .appendCondition(new KNYConditionBuilder("id", KNYConditionalOperators.IN,
                        new ArrayList<>(Arrays.asList(new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, 1), new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, 3)))).build())
                .appendConjunction(KNYConjunctiveOperators.AND)
                .appendCondition(new KNYConditionBuilder("qty", KNYConditionalOperators.GREATER_THAN, new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, 5)).build());
        read = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead);
        read.addWhereConditionBuilder(where);
        List<HashMap<String, Object>> rows = selectNames(db, read);
        assertEquals(2, rows.size());
        assertEquals("apple", rows.get(0).get("name"));
        assertEquals("plum", rows.get(1).get("name"));

        KNYBasePreparedStatementBuilder update = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);
        update.addUpdateColumnsMap(new ArrayList<>(Collections.singletonList(column("name", "quince", ObjectAttributeDataType.TEXT))));
        update.addWhereConditionMap(new ArrayList<>(Collections.singletonList(column("id", 2, ObjectAttributeDataType.INTEGER))));
        // The update changes only the row with id 2, pear, to quince.
        db.executePreparedStatement(update.build());

        KNYBasePreparedStatementBuilder delete = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
        delete.addWhereConditionMap(new ArrayList<>(Collections.singletonList(column("name", "apple", ObjectAttributeDataType.TEXT))));
        // The delete matches by name and removes the apple row.
        db.executePreparedStatement(delete.build());

        rows = db.executeSelectQuery("SELECT id, name, qty FROM item ORDER BY id");
        assertEquals(2, rows.size());
        assertEquals("quince", rows.get(0).get("name"));
        // The update leaves qty unchanged, so the renamed row keeps 20.
        assertEquals(20, rows.get(0).get("qty"));
        assertEquals("plum", rows.get(1).get("name"));
    }

    @Test
    public void anIntegerBeyondIntRangeIsStoredAndReadWhole() throws Exception {
        KNYDatabaseAPI db = itemTable("bigint.db");
        KNYBasePreparedStatementBuilder insert = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
        // The qty value is larger than Integer.MAX_VALUE, 2147483647, so it fits only in a long.
        insert.addInsertValuesMap(new ArrayList<>(Arrays.asList(
                column("name", "stamp", ObjectAttributeDataType.TEXT),
                column("qty", 1767225600000L, ObjectAttributeDataType.INTEGER))));
        db.executePreparedStatement(insert.build());
        // The value reads back as a Long equal to the one written, not cut down to an int.
        assertEquals(1767225600000L, db.executeSelectQuery("SELECT qty FROM item").get(0).get("qty"));
    }

    @Test
    public void aValueOfTheWrongTypeRollsTheStatementBack() throws Exception {
        KNYDatabaseAPI db = itemTable("wrongtype.db");
        KNYBasePreparedStatementBuilder insert = builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate);
        // A text value is given for a column declared as INTEGER, which the API rejects.
        insert.addInsertValuesMap(new ArrayList<>(Arrays.asList(
                column("name", "fig", ObjectAttributeDataType.TEXT),
                column("qty", "a dozen", ObjectAttributeDataType.INTEGER))));
        try {
            db.executePreparedStatement(insert.build());
            fail("expected KNYDatabaseException");
        } catch (KNYDatabaseException e) {
            assertEquals(2003, e.getErrorCode());
        }
        // The table stays empty, so the failed statement left no partial row.
        assertEquals(0, db.executeSelectQuery("SELECT * FROM item").size());
    }

    @Test
    public void aDeleteStatementCannotRunAsASelect() throws Exception {
        KNYDatabaseAPI db = itemTable("wrongstatement.db");
        try {
            // A delete builder with no where condition is built and passed to the select method,
            // which rejects it because of its kind.
            db.executeSelectPreparedStatement(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete).build());
            fail("expected KNYDatabaseException");
        } catch (KNYDatabaseException e) {
            assertEquals(KNYDatabaseErrorCodes.EC_INTERNAL_GENERIC_QUERY_BUILDER_ERROR_CODE, e.getErrorCode());
        }
    }
}
