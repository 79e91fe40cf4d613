/*
 * Reflection helpers that read and write bean properties by dotted paths, resolve field types and
 * element types of generic fields, list fields and methods up the class hierarchy, and find
 * classes under the "daldanor" package. getValue and getPropertyType share a static cache of
 * AttributeCache entries, keyed by a hash of the class hash plus the path and created on first
 * use. setValue first tries a plain property write; if that fails, it converts date strings and
 * coded enum values and then writes the field directly. On Android it uses setProperty instead,
 * which calls the setter by name. init() must run before findClass, and getStep builds its Step
 * from the class chosen by montaStep.
 */
package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.persistance.EnumPersistente;

import com.google.common.reflect.ClassPath;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.jodah.typetools.TypeResolver;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.ClassUtils;

/**
 * Classe util para reflex\u00e3o
 */
public class Reflections {

    /**
     * Set only by init(); findClass reads the "daldanor" class set and fails until init() has run.
     */
    public static ClassPath daldanorClassPath;
    /**
     * Scanned by findClass in the set's own iteration order; while it is still null, the resulting
     * NullPointerException is caught there and reported as a class that cannot be found.
     */
    public static Set<ClassPath.ClassInfo> daldanorClassPathInfo;

    /**
     * Scans everything visible to this class's loader; any scan failure is wrapped in an
     * ApplicationException, and neither static field is assigned in that case.
     */
    public static void init() {
        ClassLoader cl = Reflections.class.getClassLoader();

        try {
            daldanorClassPath = ClassPath.from(cl);
            // Only top-level classes under the "daldanor" package are indexed, so nested classes are
            // never found by findClass.
            daldanorClassPathInfo = daldanorClassPath.getTopLevelClassesRecursive("daldanor");
        } catch (Exception e) {
            throw new ApplicationException("Reflections Error", e);
        }
    }

    /**
     * Keyed by wrapper class name and mapping to the primitive type, e.g. "java.lang.Integer"
     * gives int; only getClassTypeWrapper reads it.
     */
    private static final Map<String, Class<?>> SUBST_MAP = new TreeMap<String, Class<?>>() {
        private static final long serialVersionUID = 1L;

        {
            put(Byte.class.getName(), Byte.TYPE);
            put(Short.class.getName(), Short.TYPE);
            put(Integer.class.getName(), Integer.TYPE);
            put(Long.class.getName(), Long.TYPE);
            put(Float.class.getName(), Float.TYPE);
            put(Double.class.getName(), Double.TYPE);
            put(Boolean.class.getName(), Boolean.TYPE);
            put(Character.class.getName(), Character.TYPE);
        }
    };
    /**
     * Shared by getValue and getPropertyType, so an entry built by one is reused by the other for
     * the same class and path.
     */
    private static volatile Map<Integer, AttributeCache> attributesCache = new ConcurrentHashMap<>();

    public static <T> T getValue(Object bean, String propertyPath) {
        Object result = null;
        if (bean == null) {
            throw new ApplicationException("N\u00e3o \u00e9 poss\u00edvel ler atributo " + propertyPath + " de objeto nulo");
        } else {
            // The key hashes the concatenated string, e.g. class hash 12345 with path "a.b" gives
            // the hash of "12345a.b".
            int key = (bean.getClass().hashCode() + propertyPath).hashCode();
            // The AttributeCache for a class and path is built once; later calls reuse it.
            if (!attributesCache.containsKey(key)) {
                AttributeCache attribute = new AttributeCache(bean.getClass(), propertyPath);
                attributesCache.put(key, attribute);
            }
            result = attributesCache.get(key).getBeanValue(bean);
            // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the
            // caller assigns the result.
            return (T) result;
        }
    }

    public static void setValue(Object bean, String propertyPath, Object value) {
        // A null bean is ignored without error, unlike getValue, which throws.
        if (bean != null) {
            Object baseObject = null;
            String propertyTemp = null;
            // For "a.b.c" the parent "a.b" is read with getValue and only the last segment "c" is
            // written on it.
            if (propertyPath.contains(".")) {
                String propertyAux = propertyPath.substring(0, propertyPath.lastIndexOf('.'));

                try {
                    baseObject = getValue(bean, propertyAux);
                } catch (Exception e) {
                    throw new ApplicationException(e);
                }

                propertyTemp = propertyPath.substring(propertyPath.lastIndexOf('.') + 1);
            } else {
                baseObject = bean;
                propertyTemp = propertyPath;
            }

            // When an intermediate object on the path is null, nothing is written.
            if (baseObject != null) {
                try {
                    // Both null and the string "undefined" are stored as null.
                    value = value != null ? (!value.equals("undefined") ? value : null) : null;
                    if (isAndroid()) {
                        // The Android branch passes the original bean and the full path, because
                        // setProperty resolves the parent object itself.
                        setProperty(bean, propertyPath, value);
                    } else {
                        // PropertyUtils does no type conversion, so a mismatched value type throws
                        // and control moves to the fallback below.
                        PropertyUtils.setProperty(baseObject, propertyTemp, value);
                    }
                } catch (Throwable e) {
                    // Fallback: log the failure, convert the value to the property's type where
                    // possible, then write the field directly.
                    try {

                        DaldanorLogger.log("CORE_ANALYSE", e);
                        Class<?> propertyType = getPropertyType(baseObject.getClass(), propertyTemp);
                        // A non-null value for a Date property is parsed from its string form,
                        // e.g. a text date becomes a Date before the write.
                        if (Date.class.isAssignableFrom(propertyType) && value != null && value != null) {
                            Date date = DateUtils.parseAnyDate(value.toString());
                            value = date;
                        }

                        // Enum properties are matched by each constant's "codigo" field rather
                        // than by name; a String value is parsed as an int when codigo is an
                        // Integer, so "2" selects the constant whose codigo is 2.
                        if (propertyType.isEnum()) {
                            Object valueAux = value;
                            Object[] constants = propertyType.getEnumConstants();
                            int constantCount = constants.length;

                            for (int i = 0; i < constantCount; ++i) {
                                Object constant = constants[i];

                                try {
                                    Field codeField = constant.getClass().getDeclaredField("codigo");
                                    codeField.setAccessible(true);
                                    Object codeValue = codeField.get(constant);
                                    // A non-numeric string against an Integer codigo makes
                                    // parseInt throw NumberFormatException, which none of the
                                    // catches here handle, so it leaves setValue.
                                    if (codeValue.equals(codeValue instanceof Integer && value instanceof String ? Integer.parseInt((String) value) : value)) {
                                        value = constant;
                                        break;
                                    }
                                } catch (SecurityException | NoSuchFieldException e1) {
                                    // Every constant of the target enum must declare a "codigo"
                                    // field, or the write fails here.
                                    throw new ApplicationException("O enum criado precisa ter atributo c\u00f3digo como chave", e1);
                                }
                            }

                            // If the value was null or matched no constant, an enum that directly
                            // implements EnumPersistente receives null instead of the raw value.
                            if (valueAux == null || valueAux.equals(value)) {
                                Class[] interfaces = propertyType.getInterfaces();
                                int interfaceCount = interfaces.length;

                                for (int i = 0; i < interfaceCount; ++i) {
                                    Class<?> inteface = interfaces[i];
                                    if (inteface == EnumPersistente.class) {
                                        value = null;
                                        break;
                                    }
                                }
                            }
                        }

                        // getField matches the name case-insensitively and searches superclasses;
                        // if the direct write fails, BeanUtils.setProperty is the last attempt and
                        // does its own type conversion.
                        try {
                            Field fieldTarget = getField(baseObject.getClass(), propertyTemp);
                            fieldTarget.setAccessible(true);
                            fieldTarget.set(baseObject, value);
                        } catch (Exception e2) {
                            BeanUtils.setProperty(baseObject, propertyTemp, value);
                        }
                    } catch (IllegalAccessException | InvocationTargetException e1) {
                        // Only IllegalAccessException and InvocationTargetException are wrapped
                        // here; other failures in the fallback propagate unchanged.
                        String message = "Erro n\u00e3o esperado ao atribuir valor para propriedade " + propertyTemp + " para " + baseObject.getClass().getSimpleName();
                        throw new ApplicationException(message, e1);
                    }
                }
            }
        }

    }

    /**
     * Android path: converts coded enum values, then calls the setter, and falls back to writing
     * the field, each first on the class and then on its direct superclass.
     */
    private static void setProperty(Object bean, String propertyPath, Object value) {
        Object baseObject = null;
        String propertyTemp = null;
        String name = propertyPath;
        if (propertyPath.contains(".")) {
            String propertyAux = propertyPath.substring(0, propertyPath.lastIndexOf('.'));

            try {
                // The parent object is resolved exactly as in setValue; a null parent makes the
                // getClass() call below throw.
                baseObject = getValue(bean, propertyAux);
            } catch (Exception e) {
                throw new ApplicationException(e);
            }

            propertyTemp = propertyPath.substring(propertyPath.lastIndexOf('.') + 1);
        } else {
            baseObject = bean;
            propertyTemp = propertyPath;
        }

        Class<?> propertyType = getPropertyType(baseObject.getClass(), propertyTemp);
        // The setter name is built from the last segment of the path, e.g. "name"
        // gives "setName".
        name = "set" + Character.toUpperCase(propertyTemp.charAt(0)) + propertyTemp.substring(1);
        // Same codigo matching as in setValue, but only for non-null values, and every reflection
        // failure during matching is wrapped.
        if (propertyType.isEnum() && value != null) {
            Object valueAux = value;
            Object[] constants = propertyType.getEnumConstants();
            int constantCount = constants.length;

            for (int i = 0; i < constantCount; ++i) {
                Object constant = constants[i];

                try {
                    Field codeField = constant.getClass().getDeclaredField("codigo");
                    codeField.setAccessible(true);
                    Object codeValue = codeField.get(constant);
                    if (codeValue.equals(codeValue instanceof Integer && value instanceof String ? Integer.parseInt((String) value) : value)) {
                        value = constant;
                        break;
                    }
                } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e1) {
                    throw new ApplicationException("O enum criado precisa ter atributo c\u00f3digo como chave", e1);
                }
            }

            // A value that matched no constant becomes null when the enum directly implements
            // EnumPersistente.
            if (valueAux.equals(value)) {
                Class[] interfaces = propertyType.getInterfaces();
                int interfaceCount = interfaces.length;

                for (int i = 0; i < interfaceCount; ++i) {
                    Class<?> inteface = interfaces[i];
                    if (inteface == EnumPersistente.class) {
                        value = null;
                        break;
                    }
                }
            }
        }

        try {
            // getDeclaredMethod does not see inherited methods and needs the exact parameter type,
            // hence the superclass attempts below.
            Method metodo = baseObject.getClass().getDeclaredMethod(name, propertyType);
            metodo.setAccessible(true);
            metodo.invoke(baseObject, value);
        } catch (Exception e) {
            // Only a missing setter leads to the superclass setters; any other failure, such as a
            // setter that throws, goes straight to the field write.
            if (e instanceof NoSuchMethodException) {
                try {
                    // Only the direct superclass is tried, first with the property's type and then
                    // with an Object parameter.
                    Method metodo = baseObject.getClass().getSuperclass().getDeclaredMethod(name, propertyType);
                    metodo.setAccessible(true);
                    metodo.invoke(baseObject, value);
                    return;
                } catch (Exception e1) {
                    try {
                        Method metodo = baseObject.getClass().getSuperclass().getDeclaredMethod(name, Object.class);
                        metodo.setAccessible(true);
                        metodo.invoke(baseObject, value);
                        return;
                    } catch (Exception e2) {
                    }
                }
            }

            // Last resort when no setter could be called.
            try {
                // The field is looked up by the last segment of the path on baseObject.
                Field campo = baseObject.getClass().getDeclaredField(propertyTemp);
                campo.setAccessible(true);
                campo.set(baseObject, value);
            } catch (Exception e2) {
                // The superclass field is only tried when the class itself lacks the field.
                if (e2 instanceof NoSuchFieldException) {
                    try {
                        // Failures here are swallowed, so the value may stay unwritten with no
                        // error reported.
                        Field campo = baseObject.getClass().getSuperclass().getDeclaredField(propertyTemp);
                        campo.setAccessible(true);
                        campo.set(baseObject, value);
                    } catch (Exception e3) {
                    }
                }
            }
        }

    }

    /**
     * True when either the java.vendor.url or the java.vendor system property contains "android",
     * ignoring case; both are read again on every call.
     */
    private static boolean isAndroid() {
        String vendorUrl = System.getProperty("java.vendor.url");
        String vendor = System.getProperty("java.vendor");
        return vendorUrl != null && vendorUrl.toLowerCase().contains("android") || vendor != null && vendor.toLowerCase().contains("android");
    }

    /**
     * Uses the same key formula as getValue, so both methods share one cache entry for a given
     * class and path.
     */
    public static Class<?> getPropertyType(Class<?> beanClass, String propertyPath) {
        Class<?> result = null;
        int key = (beanClass.hashCode() + propertyPath).hashCode();
        if (!attributesCache.containsKey(key)) {
            AttributeCache attribute = new AttributeCache(beanClass, propertyPath);
            attributesCache.put(key, attribute);
        }

        result = attributesCache.get(key).getPropertyType();
        return result;
    }

    /**
     * Collects declared fields, private and static ones included, from the class and each
     * superclass below Object, with subclass fields first.
     */
    public static List<Field> getAllFields(Class<?> clazz) {
        List<Field> listFields = new ArrayList<>();
        addClassFields(clazz, listFields);
        return listFields;
    }

    public static Field getField(Class<?> beanClass, String propertyPath) {
        if (beanClass == null) {
            throw new IllegalArgumentException("beanClass n\u00e3o pode ser null");
        } else {
            // The '[' and '.' characters are passed as char codes to indexOf.
            int index = propertyPath.indexOf(91);
            if (index != -1) {
                // Every index segment is removed and the rest of the path is kept.
                propertyPath = propertyPath.replaceAll("\\[[^\\]]*\\]", "");
            }

            // "items[0].name" becomes "items.name" here and is resolved one segment at a time.
            index = propertyPath.indexOf(46);
            if (index == -1) {
                try {
                    return getPropertyField(beanClass, propertyPath);
                } catch (NoSuchFieldException e) {
                    // A missing field is wrapped in an ApplicationException, which isFieldDeclared
                    // turns into false.
                    throw new ApplicationException(e);
                }
            } else {
                String propertyName = propertyPath.substring(0, index);
                // The first segment's field is resolved, and the rest of the path is looked up on
                // its target type; for a List<Item> field that type is Item, so "items.name" finds
                // name on Item.
                Field field = getField(beanClass, propertyName);
                return getField(getTargetType(beanClass, field), propertyPath.substring(index + 1));
            }
        }
    }

    /**
     * Returns the element type for a field with one concrete type argument, otherwise the field's
     * declared type.
     */
    public static Class<?> getFieldClass(Class<?> classObject, String propertyPath) {
        Field field = getField(classObject, propertyPath);
        return getTargetType(classObject, field);
    }

    /**
     * Because the lookup searches superclasses, the result may be an ancestor of obj's class.
     */
    public static Class<?> getClassOwnerOfField(Object obj, String propertyPath) {
        return getField(obj.getClass(), propertyPath).getDeclaringClass();
    }

    /**
     * The wrapper classes map to primitives first, so Integer.class counts as primitive; String,
     * Double, Date and byte[] are also accepted.
     */
    public static boolean isPrimitive(Class<?> fieldClass) {
        boolean result = false;
        Class<?> clazz = getClassTypeWrapper(fieldClass);
        if (clazz.isPrimitive() || clazz == String.class || clazz == Double.class || clazz == Date.class || clazz == byte[].class) {
            result = true;
        }

        return result;
    }

    /**
     * Any failure while resolving the path yields false instead of an exception.
     */
    public static boolean isPropertyDeclared(Class<?> beanClass, String propertyPath) {
        try {
            Class<?> clazz = getPropertyType(beanClass, propertyPath);
            return clazz != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFieldDeclared(Class<?> beanClass, String propertyPath) {
        try {
            return getField(beanClass, propertyPath) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the first match in getAllFields order, so the subclass's own fields win over
     * inherited ones; null when none match.
     */
    public static Field getAnnotatedField(Class<?> clazz, Class<?> annotation) {
        List<Field> listFields = getAllAnnotatedFields(clazz, annotation);
        return !listFields.isEmpty() ? listFields.get(0) : null;
    }

    /**
     * The inner loop skips fields lacking the annotation, checking both the direct annotation and
     * repeated ones; the method returns once the iterator is exhausted.
     */
    public static List<Field> getAllAnnotatedFields(Class<?> clazz, Class annotation) {
        List<Field> listFields = new ArrayList<>();
        Iterator iterator = getAllFields(clazz).iterator();

        while (true) {
            while (true) {
                Field f;
                do {
                    if (!iterator.hasNext()) {
                        return listFields;
                    }

                    f = (Field) iterator.next();
                } while (f.getAnnotation(annotation) == null && f.getAnnotationsByType(annotation).length <= 0);

                listFields.add(f);
            }
        }
    }

    /**
     * A wrapper class is replaced by its primitive, e.g. Integer.class gives int; any other class
     * and null are returned unchanged.
     */
    public static Class<?> getClassTypeWrapper(Class<?> clazz) {
        String className = null;
        Class<?> substClass = null;
        if (clazz != null) {
            className = clazz.getName();
            substClass = SUBST_MAP.get(className);
            if (substClass != null) {
                clazz = substClass;
            }
        }

        return clazz;
    }

    public static Class<?> getWrapperType(Class<?> maybePrimitiveclazz) {
        // Commons Lang maps int to Integer and returns non-primitive classes unchanged.
        return ClassUtils.primitiveToWrapper(maybePrimitiveclazz);
    }

    /**
     * Walks from the class up to and including Object, collecting public and protected declared
     * methods with subclass methods first; an overridden method appears once for each class that
     * declares it.
     */
    public static Method[] getAccessibleMethods(Class<?> clazz) {
        List<Method> result = new ArrayList<>();

        while (clazz != null) {
            Method[] methods = clazz.getDeclaredMethods();
            int methodCount = methods.length;

            for (int i = 0; i < methodCount; ++i) {
                Method method = methods[i];
                int modifiers = method.getModifiers();
                if (Modifier.isPublic(modifiers) || Modifier.isProtected(modifiers)) {
                    result.add(method);
                }
            }

            clazz = clazz.getSuperclass();
        }

        return result.toArray(new Method[result.size()]);
    }

    public static Method getAccessibleMethod(Class<?> clazz, String methodName) {
        Method[] methods = getAccessibleMethods(clazz);
        Method result = null;

        // The first name match wins, so a subclass method beats its superclass; among overloads in
        // one class, the choice follows getDeclaredMethods order, which the JDK does not specify.
        for (int i = 0; i < methods.length; ++i) {
            if (methodName.equals(methods[i].getName())) {
                result = methods[i];
                break;
            }
        }

        return result;
    }

    public static Class<?> findClass(String className) throws Exception {
        Class<?> clazz = null;

        try {
            Iterator iterator = daldanorClassPathInfo.iterator();

            while (iterator.hasNext()) {
                ClassPath.ClassInfo info = (ClassPath.ClassInfo) iterator.next();
                // Both the simple name and the fully qualified name are accepted; if two indexed
                // classes share a simple name, whichever the set yields first is loaded.
                if (info.getSimpleName().equals(className)) {
                    clazz = info.load();
                    break;
                }

                if (info.getName().equals(className)) {
                    clazz = info.load();
                    break;
                }
            }
        } catch (Exception e) {
            // Load errors and a missing index are only logged; the not-found exception below is
            // thrown in both cases.
            DaldanorLogger.log("CORE_ANALYSE", "Exce\u00e7\u00e3o n\u00e3o esperada.", e);
        }

        if (clazz == null) {
            throw new Exception("N\u00e3o foi poss\u00edvel encontrar a classe: " + className);
        }
        return clazz;
    }

    private static void addClassFields(Class<?> clazz, List<Field> listFields) {
        Field[] fields = clazz.getDeclaredFields();

        int i;
        for (i = 0; i < fields.length; ++i) {
            listFields.add(fields[i]);
        }

        Class<?> clazzSuper = clazz.getSuperclass();
        // The recursion stops at Object or where there is no superclass, so Object's fields are
        // never included.
        if (clazzSuper != null && clazzSuper != Object.class) {
            addClassFields(clazzSuper, listFields);
        }

    }

    private static Field getPropertyField(Class<?> beanClass, String property) throws NoSuchFieldException {
        if (beanClass == null) {
            throw new IllegalArgumentException("beanClass n\u00e3o pode ser null");
        } else {
            Field field = null;

            try {
                Field[] declaredFields = beanClass.getDeclaredFields();
                int fieldCount = declaredFields.length;

                for (int i = 0; i < fieldCount; ++i) {
                    Field item = declaredFields[i];
                    // The name is matched ignoring case, so "Nome" finds a field declared as
                    // "nome".
                    if (item.getName().equalsIgnoreCase(property)) {
                        field = beanClass.getDeclaredField(item.getName());
                        break;
                    }
                }

                if (field == null) {
                    // Throws NoSuchFieldException when no field matches, which sends the search to
                    // the superclass below.
                    field = beanClass.getDeclaredField(property);
                }

                return field;
            } catch (NoSuchFieldException e) {
                // The search climbs one superclass per call; the exception is rethrown only at the
                // top of the hierarchy.
                if (beanClass.getSuperclass() == null) {
                    throw e;
                } else {
                    field = getPropertyField(beanClass.getSuperclass(), property);
                    return field;
                }
            }
        }
    }

    public static Class<?> getTargetType(Class<?> beanClass, Field field) {
        ParameterizedType type;
        // A field such as List<Item> yields Item; a Map<K, V> field, or a type argument that is
        // itself a wildcard or generic, yields the raw declared type.
        if (field.getGenericType() instanceof ParameterizedType) {
            type = (ParameterizedType) field.getGenericType();
            if (type.getActualTypeArguments().length == 1 && type.getActualTypeArguments()[0] instanceof Class) {
                return (Class) type.getActualTypeArguments()[0];
            }
        } else if (isGenericColection(field.getGenericType())) {
            // A field declared as a type variable T is resolved against beanClass, e.g. Item for a
            // subclass that binds T to Item.
            Class<?> result = TypeResolver.resolveRawClass(field.getGenericType(), beanClass);
            return result;
        }

        return field.getType();
    }

    public static boolean isGenericColection(Type type) {
        // True for any type variable, whether or not it stands for a collection.
        return type instanceof TypeVariable;
    }

    public static boolean isCollection(Object object) {
        // A null object makes the getClass() call throw.
        return isCollection(object.getClass());
    }

    public static boolean isCollection(Class<?> clazz) {
        if (clazz != null) {
            // Only the interfaces that each class declares directly are checked; ArrayList, for
            // instance, declares List, which is assignable to Collection.
            Class[] interfaces = clazz.getInterfaces();
            int interfaceCount = interfaces.length;

            for (int i = 0; i < interfaceCount; ++i) {
                Class<?> interfaceType = interfaces[i];
                // Each interface is checked with all of its super-interfaces; superclasses are
                // checked afterwards.
                if (interfaceType.getInterfaces() == null) {
                    return false;
                }

                if (Collection.class.isAssignableFrom(interfaceType)) {
                    return true;
                }
            }
            return isCollection(clazz.getSuperclass());
        }

        return false;
    }

    public static final boolean isList(Object obj) {
        // A null argument gives false.
        return obj instanceof List;
    }

    /**
     * Replaces the Step class for every later getStep call in the process; the class must have a
     * public constructor taking (Class, String).
     */
    public static final void montaStep(Class<?> step) {
        Reflections.step = step;
    }

    private static Class<?> step = StepImp.class;

    /**
     * A reflection failure is printed and null is returned instead of throwing, so callers must
     * handle a null Step.
     */
    public static final Step getStep(Class<?> beanClass, String propertyPath) {
        Step retorno = null;
        Constructor<?> constructor;
        try {
            constructor = step.getConstructor(new Class[]{Class.class, String.class});
            retorno = (Step) constructor.newInstance(beanClass, propertyPath);
        } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e1) {
            e1.printStackTrace();
            return retorno;
        }
        return retorno;
    }

}
