/*
 * Holds the fixed English texts that describe failures across the sync library's setup, metadata
 * parsing, ORM (CRUD) operations, binary handling, network calls, sync upload and download, and
 * internal faults. Every member is a static final String, so there is no state to share and no
 * order in which anything must be called. Names group each message by area through a prefix such
 * as EM_SETUP_, EM_CRUD_ or EM_NW_. Most values are plain sentences, but one is a format template
 * that needs an argument before it is shown.
 */
package sync.kony.com.syncv2library.Android.Constants;

/**
 * Only constants live here: there are no methods and no instance state. Each value is a
 * compile-time constant, so javac copies the literal into every class that reads it. An edited
 * message therefore shows up in those classes only after they are recompiled too.
 */
public class SyncErrorMessages {

    /**
     * Names follow EM_<area>_<case>, where the area is INTERNAL, SYNC, SETUP, METADATA, CRUD,
     * BINARY, NW or APPLICATION. The comment headings in the class group messages only loosely,
     * since EM_SYNC_ constants also appear under the Metadata and CRUD headings, so look a message
     * up by its prefix rather than by where it sits.
     */
    public static final String EM_INTERNAL_INVALID_ACTION_TYPE_SENT_TO_ORMFACTORY = "Invalid action type is sent to ORMManagerFactory";
    public static final String EM_NO_SUCH_SYNCING_TASK_FOR_CANCELLATION = "No Syncing Task for cancellation";
    public static final String EM_SYNC_CANCEL_FAILURE = "Sync cancellation failed";
    public static final String EM_SYNC_CANCELLED = "Syncing operation has been cancelled";

    /**
     * One text covers both scopes, a single object and a whole object service, so the message
     * alone does not say which of the two was busy.
     */
    public static final String EM_SYNC_INPROGRESS = "Sync is currently in progress for this object or object service";
    public static final String EM_SETUP_IN_PROGRESS = "Setup is currently in progress for the application";

    /**
     * This is the only template in the class: its %s takes one argument, the primary key name. For
     * example, String.format with "id" gives "Primary key id not found for record ", and the
     * trailing space keeps any text appended after it separate. Used without formatting, it shows
     * a literal %s.
     */
    public static final String EM_SYNC_EMPTY_PRIMARYKEY_VALUE = "Primary key %s not found for record ";
    public static final String EM_SYNC_MORE_THAN_ONE_PARENT_FOUND_FOR_A_CHILD_RECORD = "More than one parent was found for a given child record";

    public static final String EM_SYNC_HIERARCHICAL_UPLOAD_BUILDER_MAX_PASS_COUNT_REACHED = "Unable to build hierarchical upload payload for the given set of records even after maximum iterations";
    /**
     * A relationship pairs source and target attributes position by position, so this case arises
     * when the two lists differ in length, for example two source attributes against one target
     * attribute.
     */
    public static final String EM_SYNC_SOURCE_AND_TARGET_COUNT_FOR_RELATED_OBJECTS_NOT_SAME = "The number of source attributes and target attributes are not same in the given relationship";
    public static final String EM_SYNC_NO_RELATIONSHIP_FOUND_BETWEEN_OBJECTS = "No relationship between the given Offline Objects";

    /**
     * These three messages cover three levels of metadata lookup, root, object and namespace, and
     * share one wording pattern. Only the constant used tells which level failed.
     */
    public static final String EM_SETUP_ROOT_METADATA_NOT_FOUND = "Root metadata not found for the given offline object";
    public static final String EM_SETUP_OBJECT_METADATA_NOT_FOUND = "Object metadata not found for the given offline object";
    public static final String EM_SETUP_NAMESPACE_METADATA_NOT_FOUND = "Namespace metadata not found for the given offline object";

    public static final String EM_METADATA_ATTRIBUTE_NAME_NULL_OR_EMPTY = "Attribute name cannot be null/empty";

    public static final String EM_IS_CACHE_ENABLED_FLAG_NOT_FOUND = "Upload cache setting not found in the object service metadata";
    public static final String EM_METADATA_META_INFO_NULL_FOR_OBJECT_SERVICE = "Metadata is null/empty for object service";
    public static final String EM_INTERNAL_OBJECT_NAMES_ARRAY_FOR_OBJECT_SERVICE_IS_NULL = "Object names array for object service is null/empty";
    /**
     * The delta context is the per-service marker a download request is built from, and this
     * message covers the case where none is found for the service.
     */
    public static final String EM_METADATA_DOWNLOAD_CONTEXT_EMPTY_FOR_OBJECT = "No delta context found while creating download request for the given object service";

    public static final String EM_METADATA_UNABLE_TO_PARSE_METADATA_JSON_NAMESPACE_METADATA = "Unable to parse namespace metadata";

    // Offline Object Sync Option

    public static final String EM_SYNC_INVALID_SYNC_TYPE = "Invalid value found for syncType option. It's either empty or null";



    // Metadata
    public static final String EM_INTERNAL_OBJECT_METADATA_DICTIONARY_IN_OBJECT_SERVICE_IS_NULL = "Object metadata dictionary in object service is null/empty";
    public static final String EM_SETUP_ATTRIBUTE_OPERATIONS_EMPTY_OR_NULL = "Attribute operations cannot be null /empty";
    public static final String EM_METADATA_SDKOBJECT_SYNC_NAME_NIL_OR_EMPTY = "Cannot create Offline Object with name as null or empty string";
    public static final String EM_METADATA_SDKOBJECTSERVICE_SYNC_NAME_NIL_OR_EMPTY = "Cannot create Offline Object Service with name as null or empty string";
    public static final String EM_METADATA_OBJECT_NAME_EMPTY = "SDK Object name cannot be nil/empty.";
    public static final String EM_SYNC_OBJECT_CLEAR_DATA = "An error occurred while trying to clear offline data on object";
    public static final String EM_SYNC_OBJECTSERVICE_CLEAR_DATA_ERROR = "An error occurred while trying to clear offline data on object service";

    // CRUD Constants
    public static final String EM_CRUD_INVALID_ATTRIBUTE = "Invalid field or property found in the ORM input";
    public static final String EM_CRUD_DATATYPE_OR_LENGTH_MISMATCH = "ORM input is of invalid data type or length";
    public static final String EM_CRUD_MANDATORY_COLUMNS_MISSING = "Mandatory field or property missing in the ORM input";
    public static final String EM_CRUD_RECORD_NOT_IN_MAIN_TABLE = "No record found in the database for given columns values or where condition";
    /**
     * This is the only constant with the EC_ prefix, yet like the EM_ ones it holds message text,
     * not a code. Search for both prefixes when collecting CRUD messages.
     */
    public static final String EC_CRUD_RECORD_NOT_IN_MAIN_OR_ORIGINAL_TABLE = "No records found for given primary key values.";
    public static final String EM_SYNC_UPLOAD_ERROR = "Sync upload failed with an error";
    public static final String EM_SYNC_CACHE_UPLOAD_ERROR = "Pending sync requests failed with an error";
    public static final String EM_CRUD_NULL_SDKRECORD = "Cannot perform ORM operations on null or empty record";
    public static final String EM_CRUD_NULL_OR_EMPTY_PRIMARY_KEY_VALUE = "Primary key values cannot be null or empty";
    /**
     * This message and the next two cover three separate option failures: options that are absent
     * or empty, options that clash with one another, and options with bad names, values or types.
     */
    public static final String EM_CRUD_NULL_OR_EMPTY_OPTIONS = "Supplied options are either null or empty";
    public static final String EM_CRUD_MUTUALLY_EXCLUSIVE_OPTIONS_USED = "Supplied options cannot be used together, they are mutually exclusive";
    public static final String EM_CRUD_INVALID_OPTIONS = "Supplied options are invalid, common causes are incorrect property name or value or data types";
    public static final String EM_CRUD_GENERIC_ERROR = "An error occurred in the ORM operation";

    /**
     * Primary key columns identify the record, so an update that would change them is rejected
     * with this text rather than moving the record.
     */
    public static final String EM_CRUD_PRIMARY_KEYS_UPDATE_NOT_ALLOWED = "Updating values for primary key(s) of a record is not allowed";
    public static final String EM_CRUD_REFERENTIAL_INTEGRITY_VIOLATION = "Foreign key constraint violation error";
    public static final String EM_CRUD_NULL_OR_EMPTY_COLUMN_NAME_IN_ORDERBY_MAP = "Property or column names cannot be null or empty in orderByMap option";
    public static final String EM_CRUD_VALUE_SENT_FOR_AUTOGENERATED_COLUMN = "Value should not be sent for auto generated columns";
    /**
     * The INSERT, UPDATE and DROP named in the text are given as examples ("For ex."), not as the
     * full set of statements that modify state and are refused for a retrieval query.
     */
    public static final String EM_CRUD_INVALID_GET_SQL_QUERY = "Supplied sql query is invalid or contains operations that are not meant for retrieving results. For ex. operations that modify the state of the database are not allowed through this method - INSERT, UPDATE, DROP etc";

    // Binary Specific
    public static final String EM_BINARY_FILE_PATH_PERSISTENCE_FAILED = "Failed to save the downloaded file path in device database";
    public static final String EM_BINARY_DOWNLOAD_FAILED = "Binary download failed";
    /**
     * This is for a binary-only operation that is given a column of another type.
     * EM_BINARY_GENERIC_ERROR below covers failures that have no more specific text.
     */
    public static final String EM_BINARY_NOT_A_BINARY_COLUMN = "Binary column is expected, supplied column is not of type binary";
    public static final String EM_BINARY_GENERIC_ERROR = "An error occurred while performing an operation on binary data";
    public static final String EM_BINARY_STATUS_INVALID_OPTIONS = "Invalid options sent to binary status";
    public static final String EM_BINARY_INVALID_STATUS_QUERY_TYPE = "Query type sent is not a valid value";
    /**
     * The size is judged not a valid number, which covers both text that does not parse and a
     * value out of range. The wording does not separate the two.
     */
    public static final String EM_BINARY_INVALID_CHUNK_SIZE = "Chunk size supplied is not a valid number";

    /**
     * These three messages cover the three endpoint parts a request needs, the service URL, the
     * object URL and the version. Each is rejected when null or empty.
     */
    public static final String EM_SYNC_OBJECTSERVICE_ENDPOINT_URL_IS_NULL = "Object Service url cannot be null/empty";
    public static final String EM_SYNC_OBJECT_ENDPOINT_URL_IS_NULL = "Object url cannot be null/empty";
    public static final String EM_SYNC_OBJECT_ENDPOINT_VERSION_IS_NULL = "Object Service version cannot be null/empty";

    public static final String EM_SETUP_METADATA_REFRESH_ERROR = "Metadata refresh failed with an error";
    public static final String EM_SETUP_DB_SCHEMA_SETUP_ERROR = "Schema setup failed with an error";
    public static final String EM_SETUP_TABLE_CREATION_ERROR = "An error occurred while creating tables during setup";
    public static final String EM_INTERAL_GENERIC_ERROR = "An internal error occurred";
    public static final String EM_DROP_DB_FAILED = "An error occurred while dropping the database";
    /**
     * This message and the next several cover bad setup input: the service name, the metadata URL,
     * the root metadata object, and the JSON as a whole.
     */
    public static final String EM_SETUP_INVALID_OBJECT_SERVICE_NAME = "Invalid object service name";
    public static final String EM_SETUP_INVALID_METADATA_URL = "Metadata url is null/empty";
    public static final String EM_SETUP_INVALID_ROOT_METADATA_OBJECT = "Invalid root metadata found for the given object service";
    public static final String EM_INVALID_METADATA_JSON = "Metadata JSON is invalid.";
    public static final String EM_SETUP_METADATA_ATTRIBUTES_NIL = "Metadata attributes cannot be nil/empty";
    public static final String EM_SETUP_CANCEL_SDKOBJECT_NULL = "Null SDK Object found for Sync cancellation";


    //Internal Errors
    public static final String EM_INTERNAL_DELEGATOR_ERROR = "Sync delegator task error";

    /**
     * Despite the ERROR_CODE suffix, this constant and the similarly named ones below hold message
     * text, like every other field here.
     */
    public static final String EM_INTERNAL_GENERIC_QUERY_BUILDER_ERROR_CODE = "An error occurred while building queries";

    public static final String EM_INTERNAL_INVALID_INPUT_ERROR_CODE = "Validation failed in prepared statement builder";

    public static final String EM_INTERNAL_INVALID_SYNC_MODE = "Sync Mode error";

    public static final String EM_INTERNAL_COULD_NOT_INITIALIZE_METADATA_TABLE_UTILS_OBJECT = "Could not initialize metadata table utils object";
    // Json Error
    public static final String EM_SETUP_UNABLE_TO_PARSE_METADATA_JSON = "Error parsing Offline Objects metadata";
    public static final String EM_SETUP_UNABLE_TO_PARSE_METADATA_JSON_OBJECT_METADATA = "Error parsing object metadata";
    public static final String EM_SETUP_UNABLE_TO_PARSE_METADATA_JSON_RELATIONSHIP = "Error parsing relationships";
    public static final String EM_SETUP_OBJECT_ATTRIBUTE_METADATA_PARSE_ERROR = "Error parsing object attributes in object metadata";

    /**
     * This is a failure to turn a delta context value into its stored form, which differs from
     * EM_METADATA_DOWNLOAD_CONTEXT_EMPTY_FOR_OBJECT, where no context exists at all.
     */
    public static final String EM_SETUP_UNABLE_TO_SERIALIZE_DELTA_CONTEXT_VALUE = "Unable to serialize delta context value";

    /**
     * The server key TIMESTAMP is named literally, just as OBJECTS is in
     * EM_SETUP_METADATA_OBJECTS_NIL, so the text tells the reader which key of the metadata JSON
     * was absent.
     */
    public static final String EM_SETUP_EMPTY_METADATA_DELTA_CONTEXT = "Metadata JSON from server does not contain TIMESTAMP key";
    public static final String EM_SETUP_UNABLE_TO_SERIALIZE = "Unable to serialize";


    public static final String EM_INTERNAL_NVALID_ACTION_TYPE_SENT_TO_QUERYBUILDERFACTORY_ERROR_CODE = "Wrong Action Type is sent to PreparedStatementBuilderFactory";


    //Metadata refresh
    public static final String EM_SETUP_METADATA_NAMESPACES_NIL = "Namespace cannot be null or empty in the metadata";

    public static final String EM_SETUP_METADATA_OBJECTS_NIL = "Metadata JSON from server does not contain OBJECTS key";
    public static final String EM_SETUP_GENERIC_ERROR = "Setup failed with an error";
    /**
     * The generic network message is followed by specific causes: refused connection, connection
     * timeout, socket timeout, no connectivity, unresolved host and malformed URL. Choose the
     * narrowest one that matches.
     */
    public static final String EM_NW_GENERIC_NETWORK_ERROR = "An error occurred in the network layer";
    public static final String EM_NW_CANNOT_CONNECT_TO_HOST = "Unable to connect to host";
    public static final String EM_NW_CONNECTION_TIMEOUT = "Network call failed due to connection timeout";

    /**
     * This is kept apart from EM_NW_CONNECTION_TIMEOUT because it names a socket-level timeout,
     * and the two texts let callers tell the phases apart.
     */
    public static final String EM_NW_SOCKET_TIMEOUT = "Network call failed due to socket connection timeout";

    public static final String EM_NW_INTERNET_CONNECTIVITY_NOT_AVAILABLE = "No active internet connectivity found";
    public static final String EM_NW_CANNOT_RESOLVE_HOST = "Host is not found";
    public static final String EM_NW_INVALID_URL = "The url used is invalid";

    public static final String EM_NW_MESSAGE_INTEGRITY_FAILURE="HTTP message integrity check failed.";
    /**
     * Both a missing response and a body that is not valid JSON lead here, so the text does not
     * say which one happened.
     */
    public static final String EM_NW_INVALID_RESPONSE_OBJECT = "Network response is either null or invalid JSON";
    public static final String EM_NW_SECURITY_ERROR = "Network call failed due to security related issues";
    /**
     * This applies when the server replies but reports failure through its opstatus field. It does
     * not cover a failure to reach the server.
     */
    public static final String EM_NW_INVALID_OPSTATUS_FROM_SERVER = "Server responded with error opstatus";
    /**
     * The text covers a repeated upload request made while an earlier one is still active.
     */
    public static final String EM_NW_REQUEST_ALREADY_IN_PROGRESS = "The upload request is already in progress";

    public static final String EM_SYNC_INVALID_FILTERS = "Filters applied to the current sync operation are invalid";

    /**
     * This message and the next two cover the metaInfo table: a general ORM failure on it, a
     * failed insert, and the table being absent altogether.
     */
    public static final String EM_METADATA_METAINFO_CRUD_ERROR = "Error performing ORM operation on metaInfo table";
    public static final String EM_METADATA_METAINFO_TABLE_INSERT_RECORD_FAILED = "An error occurred while inserting into metaInfo table";
    public static final String EM_METADATA_METAINFO_TABLE_DOES_NOT_EXIST = "MetaInfo table does not exist";

    public static final String EM_INTERNAL_METADATA_TABLE_UPDATE_RECORD_FAILED = "Metadata table update failed";
    public static final String EM_INTERNAL_INVALID_VALUE_OF_PARAMETERS = "Invalid value for parameters while setting up tasks";
    /**
     * This applies while tasks are prepared, when the refresh status needed to decide the next
     * step is null or empty.
     */
    public static final String EM_INTERNAL_METADATA_REFRESH_STATUS_NIL = "Metadata refresh status cannot be null/empty";
    public static final String EM_SETUP_CANNOT_GENERATE_INITIAL_INDICES = "Cannot generate initial indices";



    // Sync Errors
    public static final String EM_SYNC_GENERIC_ERROR = "An error has occurred in the sync layer";

    /**
     * This is the only member without the public modifier. It is package-private, so only classes
     * in the sync.kony.com.syncv2library.Android.Constants package can read it.
     */
    static final String EM_SYNC_INVALID_OBJECT_RECORD_ACTION = "Invalid record action";
    /**
     * The passphrase is rejected by its type, not its content. The message states that it must be
     * a string.
     */
    public static final String EM_SYNC_INVALID_ENCRYPTION_KEY = "Database encryption passphrase must be of type string";

    // Sync Download / Upload
    public static final String EM_SYNC_DOWNLOAD_ERROR = "Sync download failed with an error";

    //Json Errors
    public static final String EM_SYNC_GENERIC_JSON_PARSING_ERROR = "An error occurred while parsing json";

    //ROLLBACK FAILURE CASE
    public static final String EM_SYNC_GENERIC_ROLLBACK_ERROR = "An error occurred while trying to perform rollback";
    /**
     * This is raised when reading the records that still await upload fails, as distinct from a
     * failure during the upload itself.
     */
    public static final String EM_SYNC_PENDING_RECORDS_ERROR = "An error occured while trying to fetch Pending Sync Records";

    // Application Sync Options
    public static final String EM_APPLICATION_SYNC_INVALID_OPTIONS = "Application sync options provided are invalid.";
    /**
     * The text itself tells the user why there is nothing to sync: no setup has run, so no object
     * services exist yet.
     */
    public static final String EM_APPLICATION_SYNC_NO_OBJECTSERVICES_FOUND = "Setup is not performed. There are no object services to sync.";


    //Errors related to build upload cache
    public static final String EM_INTERNAL_UPLOAD_CACHE_DUPLICATE_ENTRY_FOR_SAME_OBJECT = "Upload cache has duplicate cache entry for same sync object";

    /**
     * The three supported relationship types are quoted by name in the text, so any other value
     * read from metadata is reported with this list.
     */
    public static final String EM_SETUP_INVALID_RELATIONSHIP_TYPE = "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'";
}
