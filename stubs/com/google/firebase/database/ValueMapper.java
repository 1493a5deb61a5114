// Stand-in for Firebase Realtime Database (not served by any registry): turns written values and model objects into
// the stored tree, and stored data back into values and model objects (public fields, getters and setters).
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ValueMapper {
    private ValueMapper() {
    }

    // ---- writing ----

    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Enum) return ((Enum<?>) value).name();
        // A Character is stored as a one-letter string here, whereas Firebase rejects Characters
        // and asks for Strings.
        if (value instanceof Character) return value.toString();
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) <= 9.007199254740992E15) return (long) d; // whole numbers read back as Long
            return d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        TreeMap<String, Object> node = MemoryStore.newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Maps with non-string keys are not supported");
                putIfPresent(node, (String) e.getKey(), e.getValue());
            }
        } else if (value instanceof Collection || value.getClass().isArray()) {
            // Arrays and every kind of Collection are stored as index-keyed nodes here, whereas
            // Firebase rejects arrays and non-List collections and only serialises Lists.
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : boxAll(value);
            for (int i = 0; i < items.length; i++) putIfPresent(node, String.valueOf(i), items[i]);
        } else {
            Class<?> type = value.getClass();
            try {
                // No annotations are read, so a property marked @Exclude or renamed with
                // @PropertyName is still written under its getter or field name, unlike Firebase,
                // which honours both.
                for (Method m : type.getMethods()) {
                    String property = getterProperty(m);
                    if (property != null) putIfPresent(node, property, m.invoke(value));
                }
                for (Field f : type.getFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !node.containsKey(f.getName())) {
                        putIfPresent(node, f.getName(), f.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not serialize object of type " + type.getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putIfPresent(Map<String, Object> node, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) node.put(key, stored);
    }

    private static Object[] boxAll(Object array) {
        Object[] items = new Object[Array.getLength(array)];
        for (int i = 0; i < items.length; i++) items[i] = Array.get(array, i);
        return items;
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class) return null;
        String name = m.getName();
        Class<?> r = m.getReturnType();
        if (name.startsWith("get") && name.length() > 3 && r != void.class) return decapitalize(name.substring(3));
        if (name.startsWith("is") && name.length() > 2 && (r == boolean.class || r == Boolean.class)) return decapitalize(name.substring(2));
        return null;
    }

    private static String decapitalize(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    // ---- reading ----

    static Object toPlain(Object data) {
        // A node whose keys are 0, 1, 2 and so on stays a Map here, whereas Firebase's getValue()
        // returns such array-like data as a List.
        if (!(data instanceof Map)) return data;
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) plain.put((String) e.getKey(), toPlain(e.getValue()));
        return plain;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object data, Class<T> type) {
        return (T) convert(data, (Type) type);
    }

    private static Object convert(Object data, Type type) {
        if (data == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return toPlain(data);
        if (raw == String.class) return expect(data, String.class, raw);
        if (raw == Boolean.class || raw == boolean.class) return expect(data, Boolean.class, raw);
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) return toNumber((Number) expect(data, Number.class, raw), raw);
        if (raw.isEnum()) return enumValue(raw, (String) expect(data, String.class, raw));
        Map<?, ?> node = (Map<?, ?>) expect(data, Map.class, raw);
        if (Map.class.isAssignableFrom(raw)) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : node.entrySet()) map.put((String) e.getKey(), convert(e.getValue(), typeArgument(type, 1)));
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            List<Object> list = new ArrayList<>();
            for (Object v : node.values()) list.add(convert(v, typeArgument(type, 0)));
            return list;
        }
        return toObject(node, raw);
    }

    private static Object toObject(Map<?, ?> node, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Map.Entry<?, ?> e : node.entrySet()) {
                String key = (String) e.getKey();
                Method setter = findSetter(type, key);
                if (setter != null) {
                    setter.invoke(object, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = findField(type, key);
                if (field != null) {
                    Object v = convert(e.getValue(), field.getGenericType());
                    if (v != null || !field.getType().isPrimitive()) field.set(object, v);
                }
                // keys the class has no property for are skipped
            }
            return object;
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object of type " + type.getName(), e);
        }
    }

    private static Method findSetter(Class<?> type, String property) {
        String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) return m;
        }
        return null;
    }

    private static Field findField(Class<?> type, String property) {
        for (Field f : type.getFields()) {
            int mod = f.getModifiers();
            if (f.getName().equals(property) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod)) return f;
        }
        return null;
    }

    private static Object expect(Object data, Class<?> stored, Class<?> wanted) {
        if (stored.isInstance(data)) return data;
        throw new DatabaseException("Can't convert object of type " + data.getClass().getName() + " to type " + wanted.getName());
    }

    private static Object toNumber(Number n, Class<?> type) {
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        if (type == Number.class) return n;
        if (!(n instanceof Long)) throw new DatabaseException("Failed to convert a value of type " + n.getClass().getName() + " to " + type.getSimpleName());
        long v = n.longValue();
        if (type == long.class || type == Long.class) return v;
        long min, max;
        if (type == int.class || type == Integer.class) { min = Integer.MIN_VALUE; max = Integer.MAX_VALUE; }
        else if (type == short.class || type == Short.class) { min = Short.MIN_VALUE; max = Short.MAX_VALUE; }
        else if (type == byte.class || type == Byte.class) { min = Byte.MIN_VALUE; max = Byte.MAX_VALUE; }
        else throw new DatabaseException("Can't convert a number to type " + type.getName());
        if (v < min || v > max) throw new DatabaseException("Numeric value out of " + type.getSimpleName() + " range: " + v);
        if (type == int.class || type == Integer.class) return (int) v;
        return type == short.class || type == Short.class ? (Object) (short) v : (Object) (byte) v;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        // An unknown name throws IllegalArgumentException here, whereas Firebase reports a missing
        // enum value as a DatabaseException.
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length) return args[index];
        }
        return Object.class;
    }
}
