// Stand-in for ObjectBox's Box (io.objectbox): its native core is served for x86-64 only.
// Holds the entities of one class by id and writes them all to its JSON file on each put.
// Only the members this app calls.
package io.objectbox;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

import io.objectbox.annotation.Id;

public class Box<T> {

    private final Class<T> entityClass;
    private final File file;
    private final ObjectMapper mapper;
    private final Field idField;
    /** Each entity as JSON, so get() hands out a fresh object as ObjectBox does. */
    private final TreeMap<Long, JsonNode> entities = new TreeMap<>();

    Box(Class<T> entityClass, File file, ObjectMapper mapper) {
        this.entityClass = entityClass;
        this.file = file;
        this.mapper = mapper;
        this.idField = findIdField(entityClass);
        if (file.exists()) {
            try {
                entities.putAll(mapper.readValue(file, new TypeReference<Map<Long, JsonNode>>() {}));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static Field findIdField(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Id.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no @Id field");
    }

    /** Stores entity under its id (the app's ids come from the server) and returns the id. */
    public synchronized long put(T entity) {
        try {
            long id = ((Number) idField.get(entity)).longValue();
            entities.put(id, mapper.valueToTree(entity));
            save();
            return id;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The entity stored under id, or null. */
    public synchronized T get(long id) {
        JsonNode node = entities.get(id);
        try {
            return node == null ? null : mapper.treeToValue(node, entityClass);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save() {
        try {
            mapper.writeValue(file, entities);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
