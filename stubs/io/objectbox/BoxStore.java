// Stand-in for ObjectBox's BoxStore (io.objectbox): its native core is served for x86-64 only.
// Keeps each entity class's box as one JSON file in the store's directory. Only the members this
// app calls, plus the constructor that opens a store.
package io.objectbox;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BoxStore {

    private final File directory;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();
    /** Stores entities by their fields, JSON annotations ignored, so local-only fields are kept too. */
    private final ObjectMapper mapper = JsonMapper.builder()
            .disable(MapperFeature.USE_ANNOTATIONS)
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .visibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .visibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .build();

    /** Opens the store kept in directory, creating the directory if needed. */
    public BoxStore(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        Box<T> box = (Box<T>) boxes.get(entityClass);
        if (box == null) {
            box = new Box<>(entityClass, new File(directory, entityClass.getName() + ".json"), mapper);
            boxes.put(entityClass, box);
        }
        return box;
    }
}
