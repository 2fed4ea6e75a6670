// Stand-in for Firebase Firestore, an in-memory document database: how values and beans are stored, read back and ordered.
package com.google.firebase.firestore;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private Values() {
    }

    /**
     * A new copy of the value in stored form: Long, Double, String, Boolean, Date, GeoPoint, ArrayList,
     * HashMap or null. Enums become their names, beans maps of their properties.
     */
    static Object store(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof GeoPoint) {
            return value;
        }
        if (value instanceof FieldValue) {
            // Every FieldValue becomes the current time here, so FieldValue.delete(), increment()
            // and arrayUnion() act as serverTimestamp(), unlike Firestore, where they remove a
            // field or change it.
            return new Date();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Any key is turned into its string here, while Firestore's class mapper refuses
                // maps whose keys are not strings.
                map.put(String.valueOf(entry.getKey()), store(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(store(item));
            }
            return list;
        }
        return storeBean(value);
    }

    /** A bean's public getters (getX, isX) and public fields; a null @ServerTimestamp property becomes now. */
    private static HashMap<String, Object> storeBean(Object bean) {
        HashMap<String, Object> map = new HashMap<>();
        Class<?> type = bean.getClass();
        try {
            for (Field field : type.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    map.put(field.getName(), storeProperty(type, field.getName(), field, field.get(bean)));
                }
            }
            for (Method method : type.getMethods()) {
                String name = getterProperty(method);
                if (name != null) {
                    map.put(name, storeProperty(type, name, method, method.invoke(bean)));
                }
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Could not store a " + type.getName(), e instanceof InvocationTargetException ? e.getCause() : e);
        }
        return map;
    }

    private static Object storeProperty(Class<?> type, String name, AnnotatedElement accessor, Object value) {
        if (value == null && (accessor.isAnnotationPresent(ServerTimestamp.class) || annotatedField(type, name))) {
            return new Date();
        }
        return store(value);
    }

    /** Whether the class or a superclass has a field of this name marked @ServerTimestamp. */
    private static boolean annotatedField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && field.isAnnotationPresent(ServerTimestamp.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** "getjDate" gives "jDate", "isCritical" gives "critical"; null for a method that is no getter. */
    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getReturnType() == void.class || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = property(method.getName(), "get");
        boolean bool = method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class;
        return name == null && bool ? property(method.getName(), "is") : name;
    }

    /** The name after the prefix with its first letter lowered, or null when the name has no such prefix. */
    private static String property(String methodName, String prefix) {
        if (!methodName.startsWith(prefix) || methodName.length() == prefix.length()) {
            return null;
        }
        return Character.toLowerCase(methodName.charAt(prefix.length())) + methodName.substring(prefix.length() + 1);
    }

    /** A stored value as the given type: numbers are converted, maps become beans by their setters and public fields. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object read(Object value, Type type) {
        Class<?> raw = rawClass(type);
        if (value == null || raw == Object.class) {
            return store(value);
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            // A long outside the int range wraps around here through intValue(), while Firestore's
            // class mapper throws when a stored number does not fit a 32-bit int.
            if (raw == int.class || raw == Integer.class) return number.intValue();
            if (raw == long.class || raw == Long.class) return number.longValue();
            if (raw == double.class || raw == Double.class) return number.doubleValue();
            if (raw == float.class || raw == Float.class) return number.floatValue();
            if (raw == short.class || raw == Short.class) return number.shortValue();
        }
        if (value instanceof Boolean && raw == boolean.class) {
            return value;
        }
        if (raw.isInstance(value) && !(value instanceof Collection || value instanceof Map)) {
            return store(value);
        }
        if (raw.isEnum() && value instanceof String) {
            return Enum.valueOf((Class) raw, (String) value);
        }
        if (value instanceof List && raw.isAssignableFrom(ArrayList.class)) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(read(item, typeArgument(type, 0)));
            }
            return list;
        }
        if (value instanceof Map && raw.isAssignableFrom(HashMap.class)) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), read(entry.getValue(), typeArgument(type, 1)));
            }
            return map;
        }
        if (value instanceof Map) {
            return readBean((Map<String, Object>) value, raw);
        }
        throw new RuntimeException("Could not read a " + value.getClass().getName() + " as " + type.getTypeName());
    }

    private static Object readBean(Map<String, Object> fields, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : fields.entrySet()) {
                Method setter = setter(type, entry.getKey());
                Field field = setter == null ? publicField(type, entry.getKey()) : null;
                Type target = setter != null ? setter.getGenericParameterTypes()[0] : field != null ? field.getGenericType() : null;
                Object value = target == null ? null : read(entry.getValue(), target);
                if (value == null && (target == null || rawClass(target).isPrimitive())) {
                    continue;
                }
                if (setter != null) {
                    setter.invoke(bean, value);
                } else {
                    field.set(bean, value);
                }
            }
            return bean;
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Could not read a " + type.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not read a " + type.getName(), e);
        }
    }

    private static Method setter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1
                    && name.equals(property(method.getName(), "set"))) {
                return method;
            }
        }
        return null;
    }

    private static Field publicField(Class<?> type, String name) {
        for (Field field : type.getFields()) {
            if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                return field;
            }
        }
        return null;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return rawClass(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType) return rawClass(((WildcardType) type).getUpperBounds()[0]);
        if (type instanceof TypeVariable) return rawClass(((TypeVariable<?>) type).getBounds()[0]);
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }

    /** Firestore's order of types: null, booleans, numbers, dates, strings, geo points, lists, maps. */
    static int rank(Object value) {
        // Firestore also ranks bytes and document references, between strings and geo points; this
        // stub has no rank for them, so such values fall into the map rank of 7.
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof Date ? 3
                : value instanceof String ? 4 : value instanceof GeoPoint ? 5 : value instanceof List ? 6 : 7;
    }

    /** Orders stored values by type, then by value; Long and Double numbers compare by their value. */
    static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null) {
            return c;
        }
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Long && b instanceof Long) return ((Long) a).compareTo((Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Date) return ((Date) a).compareTo((Date) b);
        // String.compareTo orders by UTF-16 code units, while Firestore orders strings by their
        // UTF-8 bytes, so strings with characters outside the Basic Multilingual Plane can sort
        // differently here.
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof GeoPoint) {
            c = Double.compare(((GeoPoint) a).getLatitude(), ((GeoPoint) b).getLatitude());
            return c != 0 ? c : Double.compare(((GeoPoint) a).getLongitude(), ((GeoPoint) b).getLongitude());
        }
        List<?> x = a instanceof Map ? entries((Map<?, ?>) a) : (List<?>) a;
        List<?> y = b instanceof Map ? entries((Map<?, ?>) b) : (List<?>) b;
        for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
            c = compare(x.get(i), y.get(i));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(x.size(), y.size());
    }

    /** A map as a list of its keys and values, in key order. */
    private static List<Object> entries(Map<?, ?> map) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<?, ?> entry : new TreeMap<>(map).entrySet()) {
            list.add(entry.getKey());
            list.add(entry.getValue());
        }
        return list;
    }
}
