// Stand-in for Firebase Realtime Database (not served on Maven Central): turns the app's values
// into the tree the database stores and back. Model objects are written through their public
// getters (getX / isX give property "x") and public fields; they are read back through public
// setters, public fields, or a field of the property's name when a public getter exists, after
// building them with their no-argument constructor (which may be non-public). Lists are stored
// as nodes keyed "0", "1", ...; numbers are stored as Long or Double.
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ObjectMapping {

    private static final int MAX_DEPTH = 500;

    private ObjectMapping() {
    }

    // ---------------- app value -> tree ----------------

    static Object toTree(Object value) {
        return toTree(value, 0);
    }

    private static Object toTree(Object value, int depth) {
        if (depth > MAX_DEPTH) {
            throw new DatabaseException("Exceeded maximum depth of " + MAX_DEPTH + ", which likely indicates there's an object cycle");
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Short and Byte are stored as Long here, where Firebase throws "Numbers of type ... are
        // not supported" for anything but Integer, Long, Double and Float.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0E15) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Number) {
            throw new DatabaseException("Numbers of type " + value.getClass().getSimpleName() + " are not supported, please use an int, long, float or double");
        }
        if (value instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> node = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                putChild(node, (String) entry.getKey(), toTree(entry.getValue(), depth + 1));
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof List) {
            Map<String, Object> node = new HashMap<>();
            int index = 0;
            for (Object element : (List<?>) value) {
                putChild(node, String.valueOf(index++), toTree(element, depth + 1));
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Collection) {
            throw new DatabaseException("Serializing Collections is not supported, please use Lists instead");
        }
        if (value.getClass().isArray()) {
            throw new DatabaseException("Serializing Arrays is not supported, please use Lists instead");
        }
        return beanToTree(value, depth);
    }

    private static void putChild(Map<String, Object> node, String key, Object child) {
        if (child != null) {
            node.put(key, child);
        }
    }

    private static Object beanToTree(Object bean, int depth) {
        Class<?> type = bean.getClass();
        Map<String, Object> node = new HashMap<>();
        boolean hasProperties = false;
        // @Exclude and @PropertyName are not honoured here, unlike Firebase's mapper.
        for (Method getter : type.getMethods()) {
            String property = getterProperty(getter);
            if (property == null) {
                continue;
            }
            hasProperties = true;
            try {
                putChild(node, property, toTree(getter.invoke(bean), depth + 1));
            } catch (DatabaseException e) {
                throw e;
            } catch (Exception e) {
                throw new DatabaseException("Failed to read property " + property + " of " + type.getName(), e);
            }
        }
        for (Field field : type.getFields()) {
            if (isDataField(field) && !node.containsKey(field.getName())) {
                hasProperties = true;
                try {
                    putChild(node, field.getName(), toTree(field.get(bean), depth + 1));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Failed to read field " + field.getName() + " of " + type.getName(), e);
                }
            }
        }
        if (!hasProperties) {
            throw new DatabaseException("No properties to serialize found on class " + type.getName());
        }
        return node.isEmpty() ? null : node;
    }

    /** Property name of a public no-argument getX() or boolean isX(), else null. */
    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.isBridge() || method.isSynthetic() || method.getReturnType() == void.class
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2
                && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static boolean isDataField(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic();
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    // ---------------- tree -> plain values (DataSnapshot.getValue()) ----------------

    /** Deep copy of a tree node. */
    static Object copyTree(Object node) {
        if (node instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), copyTree(entry.getValue()));
            }
            return copy;
        }
        return node;
    }

    /** A node whose keys are the indexes 0..n, with more than half of them present, reads as a List. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int maxIndex = -1;
        boolean indexed = !map.isEmpty();
        for (Object key : map.keySet()) {
            String k = (String) key;
            if (!k.matches("0|[1-9][0-9]{0,8}")) {
                indexed = false;
                break;
            }
            maxIndex = Math.max(maxIndex, Integer.parseInt(k));
        }
        if (indexed && maxIndex < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= maxIndex; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            plain.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    // ---------------- plain values -> app types (DataSnapshot.getValue(Class)) ----------------

    @SuppressWarnings("unchecked")
    static <T> T toObject(Object plain, Class<T> type) {
        return (T) convert(plain, type);
    }

    private static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) type;
            Class<?> raw = (Class<?>) parameterized.getRawType();
            Type[] arguments = parameterized.getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                if (arguments[0] != String.class) {
                    throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type " + arguments[0]);
                }
                return convertMap(value, raw, arguments[1]);
            }
            if (Collection.class.isAssignableFrom(raw)) {
                return convertList(value, raw, arguments[0]);
            }
            return convertBean(value, raw);
        }
        if (type instanceof WildcardType) {
            return convert(value, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return convert(value, ((TypeVariable<?>) type).getBounds()[0]);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Generic Arrays are not supported, please use Lists instead");
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class) {
            return value;
        }
        if (c == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw mismatch(value, "String");
        }
        if (c == Boolean.class || c == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw mismatch(value, "boolean");
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            return convertNumber(value, c);
        }
        if (c.isEnum()) {
            if (value instanceof String) {
                for (Object constant : c.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(value)) {
                        return constant;
                    }
                }
                throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + value + "\"");
            }
            throw mismatch(value, c.getName());
        }
        if (Map.class.isAssignableFrom(c)) {
            return convertMap(value, c, Object.class);
        }
        if (Collection.class.isAssignableFrom(c)) {
            return convertList(value, c, Object.class);
        }
        if (c.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        return convertBean(value, c);
    }

    private static Object convertNumber(Object value, Class<?> c) {
        if (!(value instanceof Number)) {
            throw mismatch(value, c.getSimpleName());
        }
        Number number = (Number) value;
        if (c == Long.class || c == long.class) {
            // A Double is truncated with no range check, so 1e20 gives Long.MAX_VALUE here, where
            // Firebase throws DatabaseException for a value outside the 64-bit range.
            return number.longValue();
        }
        if (c == Integer.class || c == int.class) {
            double d = number.doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + value);
            }
            return number.intValue();
        }
        if (c == Double.class || c == double.class) {
            return number.doubleValue();
        }
        if (c == Float.class || c == float.class) {
            return number.floatValue();
        }
        if (c == Short.class || c == short.class) {
            // Short and byte targets are converted here, where Firebase throws DatabaseException,
            // as it deserializes numbers only to int, long, double and float.
            return number.shortValue();
        }
        if (c == Byte.class || c == byte.class) {
            return number.byteValue();
        }
        if (c == Number.class) {
            return number;
        }
        throw mismatch(value, c.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Object convertMap(Object value, Class<?> raw, Type valueType) {
        if (!(value instanceof Map)) {
            throw mismatch(value, "Map");
        }
        Map<String, Object> result = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                ? new HashMap<String, Object>() : (Map<String, Object>) instantiate(raw);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            result.put((String) entry.getKey(), convert(entry.getValue(), valueType));
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static Object convertList(Object value, Class<?> raw, Type elementType) {
        if (!(value instanceof List)) {
            throw new DatabaseException("Expected a List while deserializing, but got a " + value.getClass());
        }
        Collection<Object> result = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                ? new ArrayList<Object>() : (Collection<Object>) instantiate(raw);
        for (Object element : (List<?>) value) {
            result.add(convert(element, elementType));
        }
        return result;
    }

    private static Object convertBean(Object value, Class<?> type) {
        if (!(value instanceof Map)) {
            throw mismatch(value, type.getName());
        }
        Object bean = instantiate(type);
        Map<String, Method> setters = new HashMap<>();
        Map<String, Field> fields = new HashMap<>();
        for (Method method : type.getMethods()) {
            String name = method.getName();
            if (!Modifier.isStatic(method.getModifiers()) && name.startsWith("set") && name.length() > 3
                    && method.getParameterTypes().length == 1 && !method.isBridge()) {
                String key = decapitalize(name.substring(3)).toLowerCase(Locale.US);
                if (!setters.containsKey(key)) {
                    setters.put(key, method);
                }
            }
        }
        for (Method method : type.getMethods()) {
            String property = getterProperty(method);
            if (property != null) {
                Field field = declaredField(type, property);
                if (field != null) {
                    field.setAccessible(true);
                    fields.put(property.toLowerCase(Locale.US), field);
                }
            }
        }
        for (Field field : type.getFields()) {
            if (isDataField(field)) {
                fields.put(field.getName().toLowerCase(Locale.US), field);
            }
        }
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            String key = ((String) entry.getKey()).toLowerCase(Locale.US);
            try {
                Method setter = setters.get(key);
                Field field = fields.get(key);
                if (setter != null) {
                    Object converted = convert(entry.getValue(), setter.getGenericParameterTypes()[0]);
                    if (converted != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(bean, converted);
                    }
                } else if (field != null) {
                    Object converted = convert(entry.getValue(), field.getGenericType());
                    if (converted != null || !field.getType().isPrimitive()) {
                        field.set(bean, converted);
                    }
                } else if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                    Log.w(FirebaseDatabase.TAG, "No setter/field for " + entry.getKey() + " found on class " + type.getName());
                }
            } catch (DatabaseException e) {
                throw e;
            } catch (Exception e) {
                throw new DatabaseException("Failed to set property " + entry.getKey() + " on class " + type.getName(), e);
            }
        }
        return bean;
    }

    private static Field declaredField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (isDataField(field) && field.getName().equalsIgnoreCase(name)) {
                    return field;
                }
            }
        }
        return null;
    }

    private static Object instantiate(Class<?> type) {
        Constructor<?> constructor;
        try {
            constructor = type.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        }
        try {
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new DatabaseException("Could not create an instance of " + type.getName(), e);
        }
    }

    private static DatabaseException mismatch(Object value, String target) {
        return new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + target);
    }
}
