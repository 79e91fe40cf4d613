package daldanor.common.persistance;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Objects;

import daldanor.common.utils.Reflections;
import net.jodah.typetools.TypeResolver;

/**
 * Base of the persisted entities: the key "id" (column id) of type K.
 */
public abstract class Entity<K> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected K id;

	public K getId() {
		return id;
	}

	/**
	 * Sets the key, converting a number to the entity's key type (Integer or Long), since the
	 * DAO builds keys as long.
	 */
	@SuppressWarnings("unchecked")
	public void setId(Object id) {
		if (id instanceof Number) {
			// K is resolved from the concrete subclass: setId(5L) on an Entity<Integer> stores 5
			// as Integer. For any other K the number is stored as given.
			Class<?> tipo = TypeResolver.resolveRawArgument(Entity.class, getClass());
			if (tipo == Integer.class) {
				id = ((Number) id).intValue();
			} else if (tipo == Long.class) {
				id = ((Number) id).longValue();
			}
		}
		// Anything else is cast unchecked; a wrong type fails only where id is later read as K.
		this.id = (K) id;
	}

	/** The ids of the entities separated by commas, for an "id in (...)" filter. */
	public static String idsFromList(List<? extends Entity<?>> entidades) {
		// An empty list gives an empty string; ids 3 and 7 give "3,7".
		StringBuilder sb = new StringBuilder();
		for (Entity<?> entidade : entidades) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(entidade.getId());
		}
		return sb.toString();
	}

	/** True when no simple field (see shallowDiffs) differs in the other instance. */
	public <T extends Entity<K>> boolean shallowEquals(T outro) {
		// A null instance is never equal.
		return outro != null && shallowDiffs(outro).isEmpty();
	}

	/**
	 * The fields (the key and simple values, not related entities or lists) whose value differs in the
	 * other instance, as "field: before -> after" separated by "; "; empty when none differ.
	 */
	public <T extends Entity<K>> String shallowDiffs(T outro) {
		StringBuilder sb = new StringBuilder();
		for (Field field : Reflections.getAllFields(getClass())) {
			// The key declared in Entity counts as simple whatever K is; related entities and
			// lists are skipped.
			boolean simples = Reflections.isPrimitive(field.getType()) || field.getType().isEnum() || field.getDeclaringClass() == Entity.class;
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || !simples) {
				continue;
			}
			try {
				field.setAccessible(true);
				Object antes = field.get(this);
				// outro must be of this class or a subclass, or field.get throws
				// IllegalArgumentException.
				Object depois = field.get(outro);
				if (!Objects.equals(antes, depois)) {
					if (sb.length() > 0) {
						sb.append("; ");
					}
					sb.append(field.getName()).append(": ").append(antes).append(" -> ").append(depois);
				}
			} catch (IllegalAccessException e) {
				// field not readable: not compared
			}
		}
		return sb.toString();
	}
}
