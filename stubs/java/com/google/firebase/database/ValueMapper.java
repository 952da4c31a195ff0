// Part of the Firebase Realtime Database stand-in: converts between app objects and the stored tree.
package com.google.firebase.database;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tree holds String, Number and Boolean leaves and nodes, which are sorted maps of
 * non-empty children. Beans map to nodes through their public getters and setters: getX / isX
 * and setX stand for property x; members annotated @Exclude are skipped.
 */
final class ValueMapper {

    // Keys that are non-negative 32-bit integers come first in numeric order, then the others as strings.
    private static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean aIndex = isIndex(a);
        boolean bIndex = isIndex(b);
        if (aIndex && bIndex) {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        }
        if (aIndex != bIndex) {
            return aIndex ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private ValueMapper() {
    }

    static Map<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /** The value under path inside tree, or null. */
    static Object at(Object tree, List<String> path) {
        Object node = tree;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    static Object copy(Object tree) {
        if (!(tree instanceof Map)) {
            return tree;
        }
        Map<String, Object> node = newNode();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) tree).entrySet()) {
            node.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return node;
    }

    /** A fresh tree for value; null for null and for anything that holds no data. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        Map<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof List) {
            // A list is stored as a node keyed by index.
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(node, String.valueOf(i), list.get(i));
            }
        } else {
            // Only getters are read; the real mapper also reads public fields.
            for (Method method : value.getClass().getMethods()) {
                String property = propertyName(method, method.getName().startsWith("is") ? "is" : "get");
                if (property == null || method.getParameterCount() != 0) {
                    continue;
                }
                Class<?> type = method.getReturnType();
                if (type == void.class || method.getName().startsWith("is") && type != boolean.class && type != Boolean.class) {
                    continue;
                }
                putChild(node, property, invoke(method, value));
            }
        }
        return node.isEmpty() ? null : node;
    }

    /** tree converted to type; null when tree is null. */
    static Object convert(Object tree, Class<?> type) {
        if (tree == null) {
            return null;
        }
        if (type == Object.class || Map.class.isAssignableFrom(type)) {
            return copy(tree);
        }
        if (type == String.class) {
            // Any leaf becomes text here; the real mapper throws unless the value is a String.
            return tree instanceof String ? tree : String.valueOf(tree);
        }
        if (type == boolean.class || type == Boolean.class) {
            return (Boolean) tree;
        }
        if (type == int.class || type == Integer.class) {
            // Truncates silently; the real mapper throws when the number is outside int range.
            return ((Number) tree).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) tree).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) tree).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) tree).floatValue();
        }
        if (type == Date.class) {
            return new Date(((Number) tree).longValue());
        }
        if (!(tree instanceof Map)) {
            throw new IllegalArgumentException("Can't convert " + tree.getClass().getName() + " to " + type.getName());
        }
        Map<?, ?> node = (Map<?, ?>) tree;
        Object bean;
        try {
            bean = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " has no public no-argument constructor", e);
        }
        for (Method method : type.getMethods()) {
            String property = propertyName(method, "set");
            if (property != null && method.getParameterCount() == 1 && node.containsKey(property)) {
                invoke(method, bean, convert(node.get(property), method.getParameterTypes()[0]));
            }
        }
        return bean;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            node.put(key, child);
        }
    }

    // The property a public instance accessor stands for, e.g. "lastEdited" for getLastEdited; null for
    // anything else, for getClass and for @Exclude.
    private static String propertyName(Method method, String prefix) {
        String name = method.getName();
        int modifiers = method.getModifiers();
        if (!name.startsWith(prefix) || name.length() == prefix.length() || Modifier.isStatic(modifiers)
                || method.isSynthetic() || method.isBridge() || method.getDeclaringClass() == Object.class
                || method.isAnnotationPresent(Exclude.class)) {
            return null;
        }
        String rest = name.substring(prefix.length());
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private static boolean isIndex(String key) {
        return key.matches("0|[1-9][0-9]{0,8}");
    }
}
