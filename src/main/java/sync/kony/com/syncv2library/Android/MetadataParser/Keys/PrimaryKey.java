/*
 * Pairs an object's primary key names with their attribute definitions, taken from the object's
 * full attribute map. The constructor keeps the name list as given and fills an insertion-ordered
 * map, so the attribute collection follows the order of the names.
 */
package sync.kony.com.syncv2library.Android.MetadataParser.Keys;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;

/**
 * This class represents an Primary Key object in the Offline Objects Metadata
 */
public class PrimaryKey
{
    private LinkedHashMap<String, ObjectAttribute> attributes;
    private final List<String> keyNames;

    public PrimaryKey(List<String> names, LinkedHashMap<String, ObjectAttribute> attributeList){
        keyNames = names;
        initialize(names,attributeList);
    }

    private void initialize(List<String> keyNames, LinkedHashMap<String, ObjectAttribute> attributeList){
        attributes = new LinkedHashMap<>(32);
        for (String name : keyNames){
            // A name missing from attributeList maps to null, and a repeated name is stored only
            // once.
            attributes.put(name , attributeList.get(name));
        }
    }

    public List<String> getPrimaryKeyNamesList (){
        return keyNames;
    }

    public Collection<ObjectAttribute> getPrimaryKeyAttributeSet ()
    {
        return attributes.values();
    }
}
