/* Stand-in for the Firebase Realtime Database SDK (not served here): the data at a location when
 * taken: a String, Boolean or Number, a Map of children (key or query order), or null. */
package com.google.firebase.database;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String mKey;
    final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public boolean exists() {
        return mValue != null;
    }

    public DataSnapshot child(String path) {
        Object value = mValue;
        String key = mKey;
        for (String segment : Query.segments(path)) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
            key = segment;
        }
        return new DataSnapshot(key, value);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Object getValue() {
        return FirebaseDatabase.copy(mValue);
    }

    /** A node becomes a bean from its no-arg constructor, child x going to setX(...) if it exists. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (mValue == null || MethodType.methodType(type).wrap().returnType().isInstance(mValue)) {
            return (T) getValue();
        } else if (!(mValue instanceof Map)) {
            throw new ClassCastException("Can't read " + mValue + " as " + type.getName());
        }
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (DataSnapshot child : getChildren()) {
                String setter = "set" + Character.toUpperCase(child.mKey.charAt(0)) + child.mKey.substring(1);
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        method.invoke(bean, child.getValue(method.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            ((Map<String, Object>) mValue).forEach((key, value) -> children.add(new DataSnapshot(key, value)));
        }
        return children;
    }
}
