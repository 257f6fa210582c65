/*
 * Declares the database operations a record store offers: reading rows as maps, creating a row
 * from an SDKObjectRecord, updating one and deleting. Each operation is steered by an options map
 * and reports failures as OfflineObjectsException.
 */
package sync.kony.com.syncv2library.Android.Interfaces.CRUD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;

public interface ICRUDAble
{
	List<HashMap<String, Object>> readRecordsFromDatabaseWithOptions(Map<String, Object> options) throws OfflineObjectsException;
	HashMap<String, Object> createRecordsInDatabase(SDKObjectRecord recordToBeInserted, Map<String, Object> options) throws OfflineObjectsException;
	int updateRecordsInDatabase(SDKObjectRecord recordToBeUpdated, Map<String, Object> options) throws OfflineObjectsException;
	Boolean deleteRecordsInDatabase(Map<String, Object> options) throws OfflineObjectsException;
}
