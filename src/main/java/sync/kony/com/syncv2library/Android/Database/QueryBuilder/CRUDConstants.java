package sync.kony.com.syncv2library.Android.Database.QueryBuilder;

public class CRUDConstants {

    /**
     * How the rows of a CRUD operation are chosen: by primary keys, by a where condition given as
     * a map or as a string, or not at all.
     */
    public enum Criteria {
        PRIMARY_KEYS,
        WHERE_CONDITION_AS_A_MAP,
        WHERE_CONDITION_AS_A_STRING,
        NONE
    }
}
