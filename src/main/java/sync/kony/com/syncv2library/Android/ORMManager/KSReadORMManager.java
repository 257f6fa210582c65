package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Concrete implementation of {@link KSBaseORMManager} class to prepare the read
 * SQL statement
 *
 */
public class KSReadORMManager extends KSBaseORMManager {
	private final String TAG = KSReadORMManager.class.getName();

	/**
	 * Private Constructor
	 */
	private KSReadORMManager() {

	}

	/**
	 * Returns the singleton instance of this class
	 * 
	 * @return the singleton instance
	 */
	public static KSReadORMManager getInstance() {
		return SingletonHelper.INSTANCE;
	}

	/**
	 * Makes use of {@link KSBaseORMManager} and performs the read operation
	 * from DB
	 * 
	 * @param record
	 *            record passed on to the database operation
	 * @param options
	 *            Map containing all the options which include name of the
	 *            entity, primary keys, values, conditions etc.
	 * @return Object data after the read operation
	 * @throws OfflineObjectsException
	 */
	@Override
	public Object perform(SDKObjectRecord record, Map<String, Object> options)
			throws OfflineObjectsException {

		SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");

		if (OptionsHelper.skipValidation(options) == true) {
			// Opt out of input validation
			return performDBOperation(record, options);
		}

		// performing validations on "options" data
		if (areOptionsValid(options))
			SyncLogger.getSharedInstance().logInfo(TAG + ":perform",
					"Record validation is successful");

		// Proceeding with the Database operations
		return performDBOperation(record, options);
	}

	/**
	 * Method to check if the "options" data supplied to read operation are
	 * valid.
	 * 
	 * @param options
	 *            Map containing all the options which include name of the
	 *            entity, primary keys, values, conditions etc
	 * @return <code> true </code> when the validations pass
	 * @throws OfflineObjectsException
	 */
	@Override
	boolean areOptionsValid(Map<String, Object> options)
			throws OfflineObjectsException {

		SyncLogger.getSharedInstance()
				.logTrace(TAG + " : areOptionsValid", "Start.");

		// Validation of primaryKeys provided in input options
		if (OptionsHelper.arePrimaryKeysValid(options)) {
			SyncLogger.getSharedInstance().logInfo(
					TAG + " : areOptionsValid",
					"PrimaryKeys validation is successful");
		}

		// Validation of whereCondition provided in input options
		if (isWhereConditionValid(options)) {
			SyncLogger.getSharedInstance().logInfo(
					TAG + " : areOptionsValid",
					"WhereCondition validation is successful");
		}

		// Validation of orderByMap provided in input options
		if (isOrderByMapValid(options)) {
			SyncLogger.getSharedInstance().logInfo(
					TAG + " : areOptionsValid",
					"orderByMap validation is successful");
		}

		// Validation of likeCondition provided in input options
		if (isLikeConditionValid(options)) {
			SyncLogger.getSharedInstance().logInfo(
					TAG + " : areOptionsValid",
					"likeConditionMap validation is successful");
		}

		// Validation of projectionColumns provided in input options
		if (areProjectionColumnsValid(options)) {
			SyncLogger.getSharedInstance().logInfo(
					TAG + " : areOptionsValid",
					"projectionColumns validation is successful");
		}

		// Validation of distinct provided in input options
		if (isDistinctConditionValid(options)) {
			SyncLogger.getSharedInstance().logInfo(
					TAG + " : areOptionsValid",
					"Distinct value validation successful");
		}

		return true;
	}

	/**
	 * Validation method to check if the distinct value provided in the input
	 * options is valid or not.
	 * 
	 * @param options
	 * @return <code> true </code> if the distinct value provided in input
	 *         options is valid else <code> false </code>
	 * @throws OfflineObjectsException
	 */
	private boolean isDistinctConditionValid(Map<String, Object> options)
			throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace(
				TAG + " : isDistinctConditionValid", "Start.");
		boolean isValidDistinctObject = OptionsHelper.isValidBoolTypeOption(
				options, "distinct");
		if (isValidDistinctObject) {
			SyncLogger.getSharedInstance().logDebug(
					TAG + " : isDistinctConditionValid",
					"The flag distinct is set and validated.");
		}
		return isValidDistinctObject;
	}

	/**
	 * Validation method to check if the like condition object provided in the
	 * input options is valid or not.
	 * 
	 * @param options
	 * @return <code> true </code> if the like condition object provided in input
	 *         options is valid, otherwise an exception is thrown
	 * @throws OfflineObjectsException
	 */
	private boolean isLikeConditionValid(Map<String, Object> options)
			throws OfflineObjectsException {

		SyncLogger.getSharedInstance().logTrace(
				TAG + " : isLikeConditionValid", "Start.");

		/*
		 * likeCondition is an optional parameter, so it is only validated
		 * when present.
		 */
		if (options.containsKey("likeCondition")) {

			Object likeConditionMapValue = options
					.get("likeCondition");

			/*
			 * The key is present, so a null value is an error.
			 */
			if (likeConditionMapValue == null) {

				SyncLogger.getSharedInstance().logError(
						TAG + " : isLikeConditionValid",
						"likeCondition is passed as null");

				throw new OfflineObjectsException(
						2304,
						"OfflineObjectsError",
						String.format(
								"%s: %s",
								"Supplied options are invalid, common causes are incorrect property name or value or data types",
								"likeCondition is passed as null"));

			}

			if (!(likeConditionMapValue instanceof Map<?, ?>)) {

				SyncLogger.getSharedInstance().logError(
						TAG + " : isLikeConditionValid",
						"likeCondition should be of type map");

				throw new OfflineObjectsException(
						2304,
						"OfflineObjectsError",
						String.format(
								"%s: %s",
								"Supplied options are invalid, common causes are incorrect property name or value or data types",
								"likeCondition should be of type map"));
			}

			SyncLogger.getSharedInstance().logInfo(
					TAG + " : isLikeConditionValid",
					"Validating Like Condition "
							+ likeConditionMapValue.toString());

			Map<String, Object> likeConditionMap = (Map<String, Object>) likeConditionMapValue;

			/*
			 * Retrieving the metadata field which is used to check if the parts
			 * of condition are valid field or not.
			 * 
			 * Step-1 : In this step, the likeCondition map is iterated upon and
			 * each key is checked against the attributes of the metadata.
			 */
			if (likeConditionMap.size() > 0) {

				// Retrieving metadata
				ObjectMetadata objectMetadata = (ObjectMetadata) options
						.get("metadata");

				if (objectMetadata == null) {

					SyncLogger.getSharedInstance().logError(
							TAG + " : isLikeConditionValid",
							"metadata is null");

					throw new OfflineObjectsException(
							2304,
							"OfflineObjectsError",
							String.format(
									"%s: %s",
									"Supplied options are invalid, common causes are incorrect property name or value or data types",
									"metadata is null"));
				}

				Set<String> likeConditionkeySet = likeConditionMap.keySet();

				for (String key : likeConditionkeySet) {
					ObjectAttribute attr = objectMetadata
							.getAttributes().get(key);

					if (attr == null) {
						String errorMessage = key + " is invalid field";

						SyncLogger.getSharedInstance().logError(
								TAG + " : isLikeConditionValid", errorMessage);

						throw new OfflineObjectsException(
								2310,
								"OfflineObjectsError",
								String.format(
										"%s: %s",
										"Invalid field or property found in the ORM input",
										key));
					}
				}
			}
		}
		return true;
	}

	/**
	 * Validation method to check if the projection columns object provided in
	 * the input options is valid or not.
	 * 
	 * @param options
	 * @return <code> true </code> if the projection columns object provided in
	 *         input options is valid, otherwise an exception is thrown
	 * @throws OfflineObjectsException
	 */
	private boolean areProjectionColumnsValid(Map<String, Object> options)
			throws OfflineObjectsException {
		SyncLogger.getSharedInstance().logTrace(
				TAG + " : areProjectionColumnsValid", "Start.");

		/*
		 * projectionColumns is an optional parameter, so it is only validated
		 * when present.
		 */
		if (options.containsKey("projectionColumns")) {

			Object projectionColumnsValue = options
					.get("projectionColumns");

			/*
			 * The key is present, so a null value is an error.
			 */
			if (projectionColumnsValue == null) {

				SyncLogger.getSharedInstance().logError(
						TAG + " : areProjectionColumnsValid",
						"projectionColumns is passed as null");

				throw new OfflineObjectsException(
						2304,
						"OfflineObjectsError",
						String.format(
								"%s: %s",
								"Supplied options are invalid, common causes are incorrect property name or value or data types",
								"projectionColumns is passed as null"));

			}

			if (!(projectionColumnsValue instanceof List<?>)) {

				SyncLogger.getSharedInstance().logError(
						TAG + " : areProjectionColumnsValid",
						"projectionColumns should be of type List");

				throw new OfflineObjectsException(
						2304,
						"OfflineObjectsError",
						String.format(
								"%s: %s",
								"Supplied options are invalid, common causes are incorrect property name or value or data types",
								"projectionColumns should be of type List"));
			}

			SyncLogger.getSharedInstance().logInfo(
					TAG + " : areProjectionColumnsValid",
					"Validating Projection Columns "
							+ projectionColumnsValue.toString());

			List<String> projectionColumns = (List<String>) projectionColumnsValue;

			/*
			 * Step-1 : Retrieve the metadata of the entity from the options map
			 * and check if those fields passed as projectionColumns are present
			 * in the entity or not.
			 */
			ObjectMetadata objectMetadata = (ObjectMetadata) options
					.get("metadata");

			if (objectMetadata == null) {

				SyncLogger.getSharedInstance().logError(
						TAG + " : areProjectionColumnsValid",
						"metadata is null");

				throw new OfflineObjectsException(
						2304,
						"OfflineObjectsError",
						String.format(
								"%s: %s",
								"Supplied options are invalid, common causes are incorrect property name or value or data types",
								"metadata is null"));
			}

			for (String projectionColumn : projectionColumns) {
				ObjectAttribute attr = objectMetadata
						.getAttributes().get(projectionColumn);

				if (attr == null) {
					String errorMessage = projectionColumn
							+ " is invalid field";

					SyncLogger.getSharedInstance().logError(
							TAG + " : areProjectionColumnsValid", errorMessage);

					throw new OfflineObjectsException(
							2310,
							"OfflineObjectsError",
							String.format(
									"%s: %s",
									"Invalid field or property found in the ORM input",
									projectionColumn));
				}
			}
		}
		return true;
	}

	/**
	 * Validation method to check if the order by map provided in the input
	 * options is valid or not.
	 * 
	 * @param options
	 * @return <code> true </code> if the order by map provided in the input
	 *         options is valid, otherwise an exception is thrown
	 * @throws OfflineObjectsException
	 */
	private boolean isOrderByMapValid(Map<String, Object> options)
			throws OfflineObjectsException {

		SyncLogger.getSharedInstance().logTrace(
				TAG + " : isOrderByMapValid", "Start.");

		/*
		 * orderByMap is an optional parameter, so it is only validated when
		 * present.
		 */
		if (options.containsKey("orderByMap")) {

			Object orderByMapValue = options
					.get("orderByMap");

			/*
			 * The key is present, so a null value is an error.
			 */
			if (orderByMapValue == null) {

				SyncLogger.getSharedInstance().logError(
						TAG + " : isOrderByMapValid",
						"orderByMap is passed as null");

				throw new OfflineObjectsException(
						2304,
						"OfflineObjectsError",
						String.format(
								"%s: %s",
								"Supplied options are invalid, common causes are incorrect property name or value or data types",
								"orderByMap is passed as null"));

			}

			/*
			 * If orderByMap is not of type List return error.
			 */
			if (!(orderByMapValue instanceof List<?>)) {

				SyncLogger.getSharedInstance().logError(
						TAG + " : isOrderByMapValid",
						"orderByMap should be of type List");

				throw new OfflineObjectsException(
						2304,
						"OfflineObjectsError",
						String.format(
								"%s: %s",
								"Supplied options are invalid, common causes are incorrect property name or value or data types",
								"orderByMap should be of type List"));
			}

			/*
			 * Step-1 : Checking if each iteration of orderByMap is of type Map
			 * or not
			 */
			List<Object> orderByMapObject = (List<Object>) orderByMapValue;

			ObjectMetadata objectMetadata = null;
			if (orderByMapObject.size() > 0) {

				// Retrieving metadata
				objectMetadata = (ObjectMetadata) options.get("metadata");

				if (objectMetadata == null) {

					SyncLogger.getSharedInstance().logError(
							TAG + " : isOrderByMapValid",
							"metadata is null");

					throw new OfflineObjectsException(
							2304,
							"OfflineObjectsError",
							String.format(
									"%s: %s",
									"Supplied options are invalid, common causes are incorrect property name or value or data types",
									"metadata is null"));
				}
			}

			for (int index = 0; index < orderByMapObject.size(); index++) {
				Object orderByIndex = orderByMapObject.get(index);

				if (!(orderByIndex instanceof Map<?, ?>)) {
					SyncLogger.getSharedInstance().logError(
							TAG + " : isOrderByMapValid",
							"orderByMap should be of type Map");

					throw new OfflineObjectsException(
							2304,
							"OfflineObjectsError",
							String.format(
									"%s: %s",
									"Supplied options are invalid, common causes are incorrect property name or value or data types",
									"orderByMap should be of type Map"));
				}

				/*
				 * Step-2 : Check whether the values passed as orderby condition
				 * are of type String. If not return an error.
				 */
				Map<String, Object> orderByConditionMap = (Map<String, Object>) orderByIndex;
				Set<Map.Entry<String, Object>> orderByConditionSet = orderByConditionMap
						.entrySet();

				for (Map.Entry<String, Object> e : orderByConditionSet) {

					ObjectAttribute attr = objectMetadata
							.getAttributes().get(e.getKey());

					if (attr == null) {
						String errorMessage = e.getKey() + " is invalid field";

						SyncLogger.getSharedInstance().logError(
								TAG + " : isOrderByMapValid", errorMessage);

						throw new OfflineObjectsException(
								2310,
								"OfflineObjectsError",
								String.format(
										"%s: %s",
										"Invalid field or property found in the ORM input",
										e.getKey()));
					}

					if (!(e.getValue() instanceof String)) {
						SyncLogger.getSharedInstance().logError(
								TAG + " : isOrderByMapValid",
								"The values passed to orderByMap keys should be of type String");

						throw new OfflineObjectsException(
								2304,
								"OfflineObjectsError",
								String.format(
										"%s: %s",
										"Supplied options are invalid, common causes are incorrect property name or value or data types",
										"The values passed to orderByMap keys should be of type String"));
					}
				}
			}
		}
		return true;
	}

	/**
	 * Creates a statement as per the supplied options and performs execution of
	 * the statement.
	 */
	@Override
	protected Object performDBOperation(SDKObjectRecord record,
			Map<String, Object> options) throws OfflineObjectsException {

		SyncLogger.getSharedInstance().logTrace(
				TAG + " : performDBOperation", "Start.");

		ObjectMetadata metadata = (ObjectMetadata) options
				.get("metadata");
		String entityName = metadata.getFullyQualifiedName();

		ArrayList<LinkedHashMap<String, Object>> primaryKeysArrayList = CommonUtils
				.convertToOrderedKeyValuePairs((Map<String, Object>) options
						.get("primaryKeys"), metadata);

		ArrayList<LinkedHashMap<String, Object>> whereConditionMap = CommonUtils
				.convertToOrderedKeyValuePairs(
						(Map<String, Object>) options
								.get("whereCondition"),
						metadata);

		ArrayList<LinkedHashMap<String, Object>> likeConditionMap = CommonUtils
				.convertToOrderedKeyValuePairs(
						(Map<String, Object>) options
								.get("likeCondition"),
						metadata);

		/*
		 * If projectionColumns is not passed as parameter then it queries all
		 * the columns of the metadata, else use the projection columns passed
		 * as a parameter.
		 */
		List<String> projectionColumns = (List<String>) options
				.get("projectionColumns");

		if (projectionColumns == null) {
			projectionColumns = getColumnNamesFromMetadata(metadata);
		}

		// check if the READ operation requires
		// a distinct condition.
		Boolean distinct = false;
		if (options.containsKey("distinct"))
			distinct = (Boolean) options.get("distinct");

		Object readObject;
		try {
			readObject = KSSyncDatabaseHelper
					.executeSelectPreparedStatement(((distinct) ? KNYPreparedStatementBuilderFactory
					.getPreparedStatementForTableName(entityName,
							KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeReadDistinct)
					: KNYPreparedStatementBuilderFactory
							.getPreparedStatementForTableName(entityName,
									KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead))
					.addProjectionColumns(projectionColumns)
					.addWhereConditionMap(
							(primaryKeysArrayList != null) ? primaryKeysArrayList
									: whereConditionMap)
					.addLikeConditionMap(likeConditionMap)
					.addWhereConditionAsAString(
							(String) options
									.get("whereConditionAsAString"))
					.addOrderByMap(
							(List<HashMap<String, Object>>) options
									.get("orderByMap"))
					.build());

		} catch (KNYDatabaseException e) {
			throw new OfflineObjectsException(e.getErrorCode(),
					e.getDomain(), e.getMessage(), e);
		}
		return readObject;
	}

	/**
	 * A private static class for singleton implementation of this class.
	 * 
	 */
	private static class SingletonHelper {
		private static final KSReadORMManager INSTANCE = new KSReadORMManager();
	}
}
