package daldanor.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;

import daldanor.common.exceptions.ApplicationException;
import net.jodah.typetools.TypeResolver;

/**
 * The fields along a property path ("a.b.c") of a class, resolved once: each name is the field
 * of that name, or of the same name in another case (column names), in the class or its
 * superclasses.
 */
public class AttributeCache {

	/**
	 * One field per path step, in order, each made accessible once in the constructor.
	 */
	private final List<Field> caminho = new ArrayList<>();
	private Class<?> propertyType;

	public AttributeCache(Class<?> beanClass, String propertyPath) {
		Class<?> atual = beanClass;
		for (String nome : propertyPath.split("\\.")) {
			Field field = busca(atual, nome);
			if (field == null) {
				// An unknown name, or an empty step such as "a..b", fails here when the cache is
				// built, not when a value is read.
				throw new ApplicationException("Atributo " + nome + " não encontrado em " + atual.getSimpleName());
			}
			field.setAccessible(true);
			caminho.add(field);
			// A field of a type variable (the id of Entity<K>) takes the type bound in the class.
			atual = field.getGenericType() instanceof TypeVariable ? TypeResolver.resolveRawClass(field.getGenericType(), atual) : field.getType();
		}
		propertyType = atual;
	}

	private static Field busca(Class<?> classe, String nome) {
		Field semCaixa = null;
		// An exact name anywhere in the hierarchy wins over a match in another case; among matches
		// in another case, the nearest class wins. Object is not searched.
		for (Class<?> c = classe; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(nome)) {
					return f;
				}
				if (semCaixa == null && f.getName().equalsIgnoreCase(nome)) {
					semCaixa = f;
				}
			}
		}
		return semCaixa;
	}

	/** The value at the end of the path; null when a step on the way is null. */
	public Object getBeanValue(Object bean) {
		Object valor = bean;
		try {
			for (Field field : caminho) {
				if (valor == null) {
					return null;
				}
				valor = field.get(valor);
			}
		} catch (IllegalAccessException e) {
			throw new ApplicationException(e);
		}
		return valor;
	}

	/** The type of the last field of the path. */
	public Class<?> getPropertyType() {
		return propertyType;
	}
}
