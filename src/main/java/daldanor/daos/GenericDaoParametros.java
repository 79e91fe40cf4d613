/*
 * Adds to the generic DAO a finder that appends the caller's filter to "select * from <table>
 * where". It binds the values to the ? marks by position and maps each row to a new entity. A
 * first-row variant adds limit 1 and returns null when nothing matches.
 */
package daldanor.daos;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.DaldanorPreparedStatement;
import daldanor.common.persistance.DaldanorResultSet;
import daldanor.common.persistance.DaoManager;
import daldanor.common.persistance.Entity;
import daldanor.common.persistance.GenericDao;

import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * GenericDao with finders whose filter takes its values as ? parameters.
 */
public abstract class GenericDaoParametros<T extends Entity<K>, K> extends GenericDao<T, K> {

    protected GenericDaoParametros(DaoManager daoManager) {
        super(daoManager);
    }

    /**
     * Rows of the table matching the filter (with "order by" etc. if wanted), binding the values
     * to its ? in order.
     */
    @SuppressWarnings("unchecked")
    protected List<T> listaParametros(String filtro, Object... valores) {
        // Reads T from the generic superclass of the concrete DAO, so the cast holds only when
        // that DAO extends this class naming a concrete entity type directly, as every subclass
        // shown does.
        Class<T> classe = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        String sql = "select * from " + tableName + " where " + filtro;
        try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                // Dates are bound as timestamps, and Booleans as the paramTrue and paramFalse
                // values inherited from the generic DAO. Anything else goes to setObject
                // unchanged.
                if (valores[i] instanceof Date) {
                    st.setTimestamp(i + 1, (Date) valores[i]);
                } else if (valores[i] instanceof Boolean) {
                    st.setObject(i + 1, ((Boolean) valores[i]) ? paramTrue : paramFalse);
                } else {
                    st.setObject(i + 1, valores[i]);
                }
            }
            List<T> ret = new ArrayList<>();
            try (DaldanorResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    // Each entity needs a no-argument constructor. Reflection failures are wrapped
                    // in ApplicationException, like SQL errors.
                    T entidade = classe.getDeclaredConstructor().newInstance();
                    doResultSetToEntity(rs, entidade);
                    ret.add(entidade);
                }
            }
            return ret;
        } catch (SQLException | ReflectiveOperationException e) {
            throw new ApplicationException(e);
        }
    }

    protected T primeiroParametros(String filtro, Object... valores) {
        // The filter may end with order by but must not hold its own limit, since " limit 1" is
        // appended to it.
        List<T> lista = listaParametros(filtro + " limit 1", valores);
        return lista.isEmpty() ? null : lista.get(0);
    }
}
