package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.Action;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;

/**
 * Contains information about a relationship amongst two objects of an object
 * service. Each relationship of a source object contains one or more joining
 * fields of the source object and one or more joining fields of the target
 * object.
 *
 */
public class Relationship {
    /**
     * Parsing fills cascade and backendCascadeSupport; they stay false only when the constructor
     * throws before populateDataFromJSONDictionary runs.
     */
    private boolean cascade;
    private Action action;
    private boolean backendCascadeSupport;
    private String name;
    /**
     * After construction this holds only OneToMany or ManyToOne, because OneToOne is stored as
     * OneToMany.
     */
    private RelationshipType type;       // Is a short name for ONE2MANY etc.
    private ObjectMetadata sourceObject;
    /**
     * Insertion order follows the order of "source_fields" in the JSON, so position i pairs with
     * position i of targetAttributes when both lists have the same length.
     */
    private LinkedHashSet<ObjectAttribute> sourceAttributes;
    private ObjectMetadata targetObject;
    private LinkedHashSet<ObjectAttribute> targetAttributes;

    /**
     * Constructor used to externally construct the Relationship object
     *
     * @param sourceObject source object metadata
     * @param relationshipJSONDict relationship JSON from server
     * @throws OfflineObjectsException if the relationship JSON is malformed
     */
    public Relationship(ObjectMetadata sourceObject, JSONObject relationshipJSONDict) throws OfflineObjectsException {
        try {
            // valueOf needs the exact enum constant name; any other string, including an empty
            // one, throws IllegalArgumentException, which the catch below turns into error 2346.
            type = RelationshipType.valueOf(relationshipJSONDict.getString("type"));

            // OneToOne is stored as OneToMany, so every later check treats a one-to-one link as
            // source-parent, target-child.
            if (type.equals(RelationshipType.OneToOne))
                type = RelationshipType.OneToMany;
            else if (!type.equals(RelationshipType.OneToMany) && !type.equals(RelationshipType.ManyToOne)) {
                OfflineObjectsException offlineObjectsError = new OfflineObjectsException(2346, "OfflineObjectsError",
                        "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'");
                throw offlineObjectsError;
            }
            // sourceObject must be set before populateDataFromJSONDictionary, which reads it to
            // reach the root metadata and to build error messages.
            this.sourceObject = sourceObject;
            // The attribute sets must exist before populating, or the add calls below would throw
            // NullPointerException.
            doInitialization();
            populateDataFromJSONDictionary(relationshipJSONDict);
        }  catch (IllegalArgumentException e) {
            OfflineObjectsException offlineObjectsError = new OfflineObjectsException(2346, "OfflineObjectsError",
                    "Invalid relationship type found. Supported types are 'One To Many', 'Many To One' and 'One To One'", e);
            throw offlineObjectsError;
        } catch (JSONException e) {
            OfflineObjectsException offlineObjectsError = new OfflineObjectsException(2338, "OfflineObjectsError",
                    String.format("%s: %s", "Error parsing relationships", "JSON exception caught"), e);
            throw offlineObjectsError;
        }
    }

    /**
     * Returns the name of the relationship
     *
     * @return the name of the relationship
     */
    public String getName() {
        return name;
    }

    /**
     * Indicates if delete cascade is permitted through this relationship
     *
     * @return {@code true} if delete can be cascaded through this relationship; {@code false} otherwise
     */
    public boolean shouldCascade() {
        return cascade;
    }

    /**
     * Provides the action of the relationship
     *
     * @return the action of the relationship
     */
    public Action getAction() {
        return action;
    }

    /**
     * Indicates if the Relationship has backend cascade support enabled
     *
     * @return {@code true} if the relationship has backend cascade support enabled; {@code false} otherwise
     */
    public boolean isBackendCascadeSupportEnabled() {
        return backendCascadeSupport;
    }

    /**
     * Provides the type of the relationship (one2many, many2one)
     *
     * @return the type of the relationship (one2many, many2one)
     */
    public RelationshipType getType() {
        return type;
    }

    /**
     * Provides the source object metadata for the relationship
     *
     * @return source object metadata for the relationship
     */
    public ObjectMetadata getSourceObject() {
        return sourceObject;
    }

    /**
     * Provides the source attributes ( usually the field of the object)  for the current relationship
     *
     * @return the source attributes
     */
    public LinkedHashSet<ObjectAttribute> getSourceAttributes() {
        return sourceAttributes;
    }

    /**
     * Provides the target object metadata for the relationship
     *
     * @return target object metadata for the relationship
     */
    public ObjectMetadata getTargetObject() {
        return targetObject;
    }

    /**
     * Provides the target attributes for the current relationship
     *
     * @return the target attributes
     */
    public LinkedHashSet<ObjectAttribute> getTargetAttributes() {
        return targetAttributes;
    }

    /* Private methods */

    /**
     * Performs initialization of the corresponding instance member variables
     */
    private void doInitialization() {
        cascade = false;
        backendCascadeSupport = false;
        // The 32 is only an initial capacity; the sets grow past it as needed.
        sourceAttributes = new LinkedHashSet<>(32);
        targetAttributes = new LinkedHashSet<>(32);
    }

    /**
     * Populates the relationship from the JSON dictionary supplied as argument
     *
     * @param jsonDictionary dictionary from which the relationship is to be populated
     * @throws OfflineObjectsException if the relationship JSON is malformed
     */
    private void populateDataFromJSONDictionary(JSONObject jsonDictionary) throws JSONException, OfflineObjectsException {
        // Each getString and getBoolean call throws JSONException when its key is missing, so
        // name, cascade, backend_cascade_support, action and target_object are all required keys.
        name = jsonDictionary.getString("name");
        cascade = jsonDictionary.getBoolean("cascade");
        backendCascadeSupport = jsonDictionary.getBoolean("backend_cascade_support");
        // The action text is upper-cased before lookup, so the JSON value matches regardless of
        // letter case.
        action = Action.lookup(jsonDictionary.getString("action").toUpperCase());
        String targetObjectName = MetadataUtils.normalizedFullyQualifiedName(jsonDictionary.getString("target_object"));
        // The target is found through the root metadata, so its namespace must already be filled
        // in, which pass 1 does before relationships are built in pass 2.
        targetObject = rootMetadataObject().objectMetadata(targetObjectName);

        // objectMetadata returns null for an unknown or empty name; this is reported as error 2338
        // instead of leaving a null target behind.
        if (targetObject == null) {
            String errorMessage = "Incorrect target object name " + targetObjectName + " found in relationship of object" + sourceObject.getFullyQualifiedName() +
                    " in namespace " + sourceObject.getParentNamespaceMetadata().getName() +
                    " in object service " + sourceObject.getObjectServiceName();

            OfflineObjectsException metadataError = new OfflineObjectsException(2338, "OfflineObjectsError",
                    "Error parsing relationships. " + errorMessage);
            throw metadataError;
        }

        // Source fields are resolved against the source object and target fields against the
        // target object, so the target lookup above must succeed first.
        populateSourceAttributesFromJSONDictionary(jsonDictionary.getJSONArray("source_fields"));
        populateTargetAttributesFromJSONDictionary(jsonDictionary.getJSONArray("target_fields"));
    }

    /**
     * Provides the meta-data of the object service
     *
     * @return metadata of the object service
     */
    private RootMetadataObject rootMetadataObject() {
        // This yields null when sourceObject is null, and the caller would then throw
        // NullPointerException.
        return null != sourceObject ? sourceObject.getParentNamespaceMetadata().getParentRootMetadata() : null;
    }

    /**
     * Populates the array of source fields from the JSON array supplied as argument
     *
     * @param sourceFields JSON array containing source fields
     * @throws OfflineObjectsException if the relationship JSON is malformed
     */
    private void populateSourceAttributesFromJSONDictionary(JSONArray sourceFields) throws JSONException, OfflineObjectsException {
        for (int i = 0; i < sourceFields.length(); i++) {
            Object objectAttributeName = sourceFields.get(i);
            // Any non-string element, such as a number, is matched by its toString text.
            String attributeName = objectAttributeName.toString();

            // Empty names are skipped, not rejected; toString never returns null here, so the null
            // test never matches.
            if (null == attributeName || attributeName.isEmpty())
                continue;

            // Lookup is by exact attribute name; an unknown name fails the whole relationship with
            // 2338.
            ObjectAttribute attribute = sourceObject.getAttributes().get(attributeName);

            if (null == attribute) {
                String errorMessage = "Incorrect source attribute name " + attributeName + " found in relationship of object" + sourceObject.getFullyQualifiedName() +
                        " in namespace " + sourceObject.getParentNamespaceMetadata().getName() +
                        " in object service " + sourceObject.getObjectServiceName();
                OfflineObjectsException metadataError = new OfflineObjectsException(2338, "OfflineObjectsError",
                        "Error parsing relationships. " + errorMessage);
                throw metadataError;
            }
            // A name listed twice is added only once, because the set removes duplicates.
            sourceAttributes.add(attribute);
        }
    }

    /**
     * Populates the array of target fields from the JSON array supplied as argument
     *
     * @param targetFields JSON array containing target fields
     * @throws OfflineObjectsException if the relationship JSON is malformed
     */
    private void populateTargetAttributesFromJSONDictionary(JSONArray targetFields) throws JSONException, OfflineObjectsException {
        for (int i = 0; i < targetFields.length(); i++) {
            Object objectAttributeName = targetFields.get(i);
            String attributeName = objectAttributeName.toString();

            // Empty names are skipped in the same way as for source fields.
            if (null == attributeName || attributeName.isEmpty())
                continue;

            // Names are matched against the target object's attributes, not the source object's.
            ObjectAttribute attribute = targetObject.getAttributes().get(attributeName);

            if (null == attribute) {
                String errorMessage = "Incorrect target attribute name " + attributeName + " found in relationship of object" + sourceObject.getFullyQualifiedName() +
                        " in namespace " + sourceObject.getParentNamespaceMetadata().getName() +
                        " in object service " + sourceObject.getObjectServiceName();
                OfflineObjectsException metadataError = new OfflineObjectsException(2338, "OfflineObjectsError",
                        "Error parsing relationships. " + errorMessage);
                throw metadataError;
            }
            targetAttributes.add(attribute);
        }
    }
}
