package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

/**
 * Relationship types named by the metadata's "type"; only the first three are supported.
 */
public enum RelationshipType {
    OneToOne,
    OneToMany,
    ManyToOne,
    ManyToMany
}
