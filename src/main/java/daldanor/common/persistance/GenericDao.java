/*
 * A reflection-driven base DAO that maps one entity class to one database table and runs CRUD,
 * listing, copying and DDL generation against it. The constructor reads the entity and key classes
 * from the subclass's generic parameters, derives the table name, and loads column and index
 * metadata from the MetadataBuilder cache or, failing that, from the connection. Writes go through
 * statements that are built once, kept in fields, bound by matching entity field names to metadata
 * columns ignoring case, and run inside a lock on that statement. Reads build SQL from
 * caller-supplied filter text, create entities with the no-arg constructor and fill them by
 * reflection. close() drops the cached statements and the local key counter so they are rebuilt on
 * next use.
 */
package daldanor.common.persistance;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.Reflections;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Subclasses must extend this class directly with concrete type arguments, such as
 * GenericDao<Cliente, Integer>, because the constructor casts getGenericSuperclass() to
 * ParameterizedType and reads arguments 0 and 1 as Class objects; an intermediate generic subclass
 * would make those casts fail.
 */
public abstract class GenericDao<T extends Entity<K>, K> {
    /**
     * Boolean parameter values for hand-built SQL: 1 and 0 when the app type is PDV, the strings
     * "true" and "false" otherwise. Being static final, they are fixed when the class is first
     * loaded, so Dao's app type must already be set by then.
     */
    protected static final Object paramTrue = Dao.getAppType() == AppType.PDV ? 1 : "true";
    protected static final Object paramFalse = Dao.getAppType() == AppType.PDV ? 0 : "false";
    private Class<T> entityClass;
    private Class<K> keyClass;
    protected DaoManager daoManager;
    /**
     * Cached statements, created lazily by the prepare* methods and reused on later calls. Callers
     * lock on the statement object while binding and executing. close() closes each one and sets
     * it to null so the next prepare call builds it again.
     */
    protected DaldanorPreparedStatement stInsert;
    protected DaldanorPreparedStatement stUpdate;
    protected DaldanorPreparedStatement stDelete;
    protected DaldanorPreparedStatement stFind;
    protected DaldanorPreparedStatement stFindKey;
    protected DaldanorPreparedStatement stLogPdv;
    /**
     * Set in the constructor from getTableName(). An override of that method runs before the
     * subclass's own field initializers, so it must not rely on them.
     */
    protected String tableName;
    /**
     * Assigned only by subclasses. It is concatenated into the where clause built by
     * prepareFindKey, so it must be set before findKey is first called.
     */
    protected String keyName;
    /**
     * Passed unchanged to SeqManager.next whenever a server-side insert or a batch insert draws a
     * new id.
     */
    protected String maxIdFilter;
    /**
     * Stored by geraDadosCargaTabela before getFiltroCargaTabela() runs, so an override of that
     * method can read the filter entity.
     */
    protected Entity<?> entityFiltro;
    /**
     * When true, insert logs the new entity, update reads the stored row first and logs its
     * differences, deleteById reads and logs the row before removing it, and deleteByFilter logs
     * the filter.
     */
    protected boolean genLog;
    /**
     * -1 means the counter has not been loaded yet. getNextSuffix then reads the current maximum
     * id, and close() resets the field to -1 so the next insert loads it again.
     */
    private long localKeySuffix = -1;
    private MetadataBuilder metaDataBuilder;
    /**
     * Column and index metadata for entityClass, shared between instances through
     * metaDataBuilder.getFieldMap(). The two lists below hold this instance's own copies and are
     * what every binding and mapping method iterates.
     */
    private Tuple2<List<MetadataBuilder.FieldMapper>, List<MetadataBuilder.IndexMapper>> mapDbField;
    private List<MetadataBuilder.FieldMapper> fieldsMetaDada = new ArrayList<>();
    private List<MetadataBuilder.IndexMapper> indexesMetaData = new ArrayList<>();
    /**
     * Callbacks run after a successful insert, update or delete, still inside the statement lock.
     * Their return values are ignored.
     */
    private Utils.Supplier<?> onAfterInsert;
    private Utils.Supplier<?> onAfterUpdate;
    private Utils.Supplier<?> onAfterDelete;

    /**
     * Compared in createMetadata, where DDL is emitted only when this value equals the requested
     * type, and in geraDadosCargaTabela, which copies data only for CADASTRO.
     */
    public abstract DbType getDbType();

    @SuppressWarnings("unchecked")
    protected GenericDao(DaoManager daoManager) {
        // The same generic superclass is read twice: argument 0 is the entity class and argument 1
        // is the key class, which insertObjectKey and SeqManager.next depend on.
        this.entityClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        this.keyClass = (Class<K>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[1];
        this.daoManager = daoManager;
        // The table name must be set before the metadata lookup, because criaFields passes it to
        // MetadataBuilder.listFields.
        this.tableName = getTableName();

        this.metaDataBuilder = conn().getMetadataBuilder();
        mapDbField = metaDataBuilder.getFieldMap().get(entityClass);
        // The shared cache is used only when its entry has at least one index. An entry with
        // columns but no indexes sends every new instance back to criaFields to read the metadata
        // again.
        if (mapDbField != null && mapDbField.b.size() != 0) {
            fieldsMetaDada.addAll(mapDbField.a);
            indexesMetaData.addAll(mapDbField.b);
        } else {
            criaFields();
        }
    }

    /**
     * Returns the column name spelled as the metadata stores it, for a case-insensitive match. For
     * example "NomeCliente" returns "nomecliente" if that is the stored column. It throws
     * UserException when no column matches.
     */
    public String getFieldNameMetadata(String fieldName) {
        for (MetadataBuilder.FieldMapper field : fieldsMetaDada) {
            if (fieldName.equalsIgnoreCase(field.getFieldName()))
                return field.getFieldName();
        }

        throw new UserException("Campo não encontrado: " + fieldName);
    }

    private void criaFields() {
        try {
            // Hands the entity's fields to MetadataBuilder together with the table name, so the
            // reply describes this table's columns and indexes. Any failure, checked or not, is
            // rethrown as ApplicationException.
            Tuple2<List<MetadataBuilder.FieldMapper>, List<MetadataBuilder.IndexMapper>> retorno = metaDataBuilder.listFields(conn(), this.tableName, Reflections.getAllFields(entityClass));
            if (retorno != null) {
                List<MetadataBuilder.FieldMapper> fields = retorno.a;
                List<MetadataBuilder.IndexMapper> indexes = retorno.b;

                // Only a non-empty column list is copied and placed in the shared cache. An empty
                // result leaves both lists empty, and later prepares and bindings then find no
                // columns.
                if (fields.size() > 0) {
                    fieldsMetaDada.addAll(fields);
                    indexesMetaData.addAll(indexes);

                    mapDbField = new Tuple2<>(fields, indexes);
                    metaDataBuilder.getFieldMap().put(entityClass, mapDbField);
                }
            }
        } catch (Exception e) {
            throw new ApplicationException(e);
        }
    }

    public void setOnAfterInsert(Utils.Supplier<?> onAfterInsert) {
        this.onAfterInsert = onAfterInsert;
    }

    public void setOnAfterUpdate(Utils.Supplier<?> onAfterUpdate) {
        this.onAfterUpdate = onAfterUpdate;
    }

    public void setOnAfterDelete(Utils.Supplier<?> onAfterDelete) {
        this.onAfterDelete = onAfterDelete;
    }

    /**
     * Empty hook that subclasses may override; nothing in this class calls it.
     */
    public void initialize() {
    }

    @SuppressWarnings("PMD.EmptyCatchBlock")
    public void close() {
        try {
            if (stInsert != null) {
                stInsert.close();
                stInsert = null;
            }

            if (stUpdate != null) {
                stUpdate.close();
                stUpdate = null;
            }

            if (stDelete != null) {
                stDelete.close();
                stDelete = null;
            }

            if (stFind != null) {
                stFind.close();
                stFind = null;
            }

            if (stFindKey != null) {
                stFindKey.close();
                stFindKey = null;
            }

            if (stLogPdv != null) {
                stLogPdv.close();
                stLogPdv = null;
            }

            localKeySuffix = -1;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected DaldanorConnection conn() {
        return daoManager.getConnection();
    }

    /**
     * Sets the id from the "id" column first, then copies every other mapped column. Subclasses
     * can override this for custom row mapping; find(int), findKey, findByAttribute,
     * findByAttributes, getNotInIdList and scan go through it.
     */
    protected void doResultSetToEntity(DaldanorResultSet resultSet, T entity) throws SQLException {
        insertObjectKey(resultSet, entity);
        resultSetToEntityReflection(resultSet, entity);
    }

    /**
     * Default that always throws. A DAO whose entity holds file content must override it.
     */
    public byte[] downloadFile(K id) {
        throw new ApplicationException("O método precisa ser implmentado no dao da entidade quem contém o arquivo");
    }

    /**
     * Binds each non-static, non-transient entity field to the metadata column with the same name,
     * ignoring case, as a named parameter. The Java property type picks the setter, and for String
     * and List the column's database type decides further. After the first matching column the
     * inner loop stops. If binding fails, the error is logged and the search goes on with the
     * remaining columns.
     */
    private void bindFieldsReflection(DaldanorPreparedStatement stInsertUpdate, T entity) throws SQLException {
        for (Field field : Reflections.getAllFields(entityClass)) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                continue;
            }
            // The property type is read from the runtime class of the entity, which may be a
            // subclass of entityClass.
            Class<?> propertyType = Reflections.getPropertyType(entity.getClass(), field.getName());

            for (MetadataBuilder.FieldMapper fieldBanco : fieldsMetaDada) {
                String fieldName = fieldBanco.getFieldName();
                if (fieldName.equalsIgnoreCase(field.getName())) {
                    try {
                        field.setAccessible(true);
                        if (propertyType == Integer.TYPE || propertyType == Integer.class) {
                            // Parameters are bound by the metadata spelling of the column name.
                            // montaFieldsPreparat uses the same spelling for the names given to
                            // setParametersIndexes, so the two stay in step.
                            stInsertUpdate.setInt(fieldName, Reflections.getValue(entity, fieldName));
                            break;
                        }

                        String fieldDataType = fieldBanco.getDataType();
                        if (propertyType == String.class) {
                            if (fieldDataType.equalsIgnoreCase("bytea")) {
                                // A String field stored in a bytea column holds base64 text. It is
                                // decoded to raw bytes here, and resultSetToEntityReflection
                                // encodes it back when reading.
                                stInsertUpdate.setBytes(fieldName, StringUtil.base64toByte(Reflections.getValue(entity, fieldName)));
                                break;
                            }

                            if (fieldDataType.equalsIgnoreCase("jsonb")) {
                                stInsertUpdate.setJson(fieldName, Reflections.getValue(entity, fieldName));
                                break;
                            }

                            stInsertUpdate.setString(fieldName, Reflections.getValue(entity, fieldName));
                            break;
                        }

                        if (propertyType == Double.TYPE || propertyType == Double.class) {
                            stInsertUpdate.setDouble(fieldName, Reflections.getValue(entity, fieldName));
                            break;
                        }

                        if (propertyType == Boolean.TYPE || propertyType == Boolean.class) {
                            stInsertUpdate.setBoolean(fieldName, Reflections.getValue(entity, fieldName));
                            break;
                        }

                        if (propertyType == Long.TYPE || propertyType == Long.class) {
                            stInsertUpdate.setLong(fieldName, Reflections.getValue(entity, fieldName));
                            break;
                        }

                        // Enums are stored as the int held in the constant class's declared field
                        // "codigo". That value must be an Integer for the (int) cast to work, and
                        // a missing field is reported as ApplicationException. A null constant
                        // binds SQL null.
                        if (propertyType.isEnum()) {
                            try {
                                Object constant = Reflections.getValue(entity, fieldName);
                                if(constant != null) {
                                    Field codeField = constant.getClass().getDeclaredField("codigo");
                                    codeField.setAccessible(true);
                                    Object codeValue = codeField.get(constant);

                                    stInsertUpdate.setInt(fieldName, (int) codeValue);
                                }else{
                                    stInsertUpdate.setObject(fieldName, null);
                                }

                                break;
                            } catch (NoSuchFieldException | SecurityException e1) {
                                throw new ApplicationException("O enum criado precisa ter atributo código como chave", e1);
                            }
                        }

                        if (propertyType == Date.class || propertyType == java.sql.Date.class) {
                            Date dataHora = Reflections.getValue(entity, fieldName);
                            // Dates are written as timestamps built from getTime(), so the time of
                            // day and milliseconds are kept. A null date binds null.
                            stInsertUpdate.setTimestamp(fieldName, dataHora != null ? new java.sql.Timestamp(dataHora.getTime()) : null);
                            break;
                        }

                        if (propertyType == byte[].class || propertyType == Byte[].class) {
                            stInsertUpdate.setBytes(fieldName, Reflections.getValue(entity, fieldName));
                            break;
                        }

                        // A List is written only into varchar or text columns, joined by
                        // StringUtil.arrayListToString. Any other column type falls through to the
                        // final break and nothing is bound for it.
                        if (propertyType == List.class) {
                            //Todos os compos de lista manter varchar
                            if (fieldDataType.equalsIgnoreCase("varchar") || fieldDataType.equalsIgnoreCase("text")) {
                                stInsertUpdate.setString(fieldName, StringUtil.arrayListToString(Reflections.getValue(entity, fieldName)));
                                break;
                            }
                        }

                        if (propertyType == DaldanorMidia.class) {
                            DaldanorMidia midia = Reflections.getValue(entity, fieldName);

                            // A media value whose content was reduced and has no content to
                            // persist first reloads the stored bytes of its row by entity id, so
                            // writing it back does not replace them with null. When no row exists
                            // yet, nothing is loaded and null is bound.
                            if (midia != null && midia.isConteudoReduzido() && midia.getConteudoPersiste() == null) {
                                try (DaldanorPreparedStatement pp = conn().prepareStatement("Select " + fieldName + " from " + tableName + " where id = " + entity.getId())) {
                                    try (DaldanorResultSet rs = pp.executeQuery()) {
                                        if (rs.next()) {
                                            midia.setConteudoPersiste(rs.getBytes(fieldName));
                                        }
                                    }
                                }
                            }

                            if (midia != null && midia.getConteudoPersiste() != null) {
                                stInsertUpdate.setBytes(fieldName, midia.getConteudoPersiste());
                            } else {
                                stInsertUpdate.setObject(fieldName, null);
                            }

                            break;
                        }

                        // Types not handled above, such as float or BigDecimal, reach here and no
                        // parameter is bound for them.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        DaldanorLogger.error(e);
                    }
                }
            }
        }
    }

    protected void doBindFields(DaldanorPreparedStatement stInsertUpdate, T entity) throws SQLException {
        bindFieldsReflection(stInsertUpdate, entity);
    }

    /**
     * Loads every row matching the filter and returns the first one, or null when none match. The
     * filter must include an order by if a particular row is wanted.
     */
    public T firstResult(String filter) {
        List<T> lst = list(filter);
        if (lst.size() == 0)
            return null;
        else
            return lst.get(0);
    }

    /**
     * Lists, in entity-field order, the metadata spelling of every entity field that has a
     * matching column. For example, fields id, nome, ativo and columns ID, NOME give
     * {"ID","NOME"}. The array grows by one slot for each match.
     */
    private String[] montaFieldsPreparat() {
        String[] retorno = {};
        for (Field fieldClass : Reflections.getAllFields(entityClass)) {
            for (MetadataBuilder.FieldMapper item : fieldsMetaDada) {
                if (fieldClass.getName().equalsIgnoreCase(item.getFieldName())) {
                    retorno = Arrays.copyOf(retorno, retorno.length + 1);
                    retorno[retorno.length - 1] = item.getFieldName();
                    break;
                }
            }
        }

        return retorno;
    }

    /**
     * Builds "insert into t (a,b,c) values (?,?,?)" from montaFieldsPreparat and registers the
     * column names as parameter positions, which lets bindFieldsReflection bind by name. It runs
     * only when stInsert is null.
     */
    private void prepareInsert() throws SQLException {
        if (stInsert == null) {
            String fieldsComma = "", params = "";
            String[] fields = montaFieldsPreparat();
            for (int i = 0; i < fields.length; i++) {
                if (i > 0 && !fieldsComma.equals("")) {
                    fieldsComma += ",";
                    params += ",";
                }

                fieldsComma += fields[i];
                params += "?";
            }

            String sql = "insert into " + tableName + " (" + fieldsComma + ") values (" + params + ")";
            stInsert = conn().prepareStatement(sql);
            stInsert.setInsert(true);
            stInsert.setParametersIndexes(fields);
        }
    }

    public boolean exists(String filter) {
        // The filter text is inserted as written. The query stops at the first row and only checks
        // whether one exists.
        String sql = "select 0 as dummy from " + tableName + " where " + filter + " limit 1";
        DaldanorLogger.logDebuggerDao(tableName, "list = " + sql);

        try (DaldanorPreparedStatement stList = conn().prepareStatement(sql);
             DaldanorResultSet rs = stList.executeQuery()) {
            if (rs.next()) return true;
        } catch (SQLException e) {
            throw new ApplicationException(e);
        }

        return false;
    }

    /**
     * A null filter counts the whole table. The count is read back through the "ct" alias.
     */
    public int count(String filter) {
        String sql = "select count(*) as ct from " + tableName;
        if (filter != null) {
            sql += " where " + filter;
        }

        DaldanorLogger.logDebuggerDao(tableName, "count = " + sql);

        try (DaldanorPreparedStatement stCount = conn().prepareStatement(sql);
             DaldanorResultSet rs = stCount.executeQuery()) {
            rs.next();
            return rs.getInt("ct");
        } catch (SQLException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Builds the set clause from every mapped column except the one spelled exactly "id", and puts
     * id last in the parameter names to match "where id = ?". For example, fields {id, nome,
     * valor} give "set nome=?, valor=? where id = ?" and parameters {nome, valor, id}. The copy
     * handles id in the first or the last position.
     */
    protected void prepareUpdate() throws SQLException {
        if (stUpdate == null) {
            String set = null;
            String[] fields = montaFieldsPreparat();
            for (String f : fields) {
                if (!f.equals("id")) {
                    if (set == null) {
                        set = f + "=?";
                    } else {
                        set += ", " + f + "=?";
                    }
                }
            }

            String sql = "update " + tableName + " set " + set + " where id = ?";
            stUpdate = conn().prepareStatement(sql);
            stUpdate.setInsert(false);
            String[] parameters = new String[fields.length];

            if(fields[0].equals("id"))
            	System.arraycopy(fields, 1, parameters, 0, fields.length-1);

            if(fields[fields.length-1].equals("id"))
            	System.arraycopy(fields, 0, parameters, 0, fields.length-1);

            parameters[parameters.length-1] = "id";
            stUpdate.setParametersIndexes(parameters);
        }
    }

    protected void prepareDelete() throws SQLException {
        if (stDelete == null) {
            // The single id parameter is bound by position in deleteById, not by name.
            String sql = "delete from " + tableName + " where id = ?";
            stDelete = conn().prepareStatement(sql);
        }
    }

    private void prepareFind() throws SQLException {
        if (stFind == null) {
            String sql = "select * from " + tableName + " where id = ?";
            stFind = conn().prepareStatement(sql);
        }
    }

    private void prepareFindKey() throws SQLException {
        if (stFindKey == null) {
            // Selects on whatever column keyName names, so findKey can look rows up by a natural
            // key instead of id.
            String sql = "select * from " + tableName + " where " + keyName + " = ?";
            stFindKey = conn().prepareStatement(sql);
        }
    }

    @SuppressWarnings("PMD")
    protected String getSqlLastId() {
        return "select max(id) last_id from " + tableName + " order by id desc limit 1";
    }

    /**
     * On first use, loads the highest id and keeps its last six digits, then increments it and
     * wraps 999999 back to 1. For example, a maximum id of 12000345 gives a counter of 345, and
     * the first call returns 346. insert calls this while holding the stInsert lock.
     */
    private long getNextSuffix() {
        if (localKeySuffix == -1) {
            String sql = getSqlLastId();
            try (DaldanorPreparedStatement st = conn().prepareStatement(sql);
                 DaldanorResultSet rs = st.executeQuery()) {
                long lastId = 0L;
                if (rs.next())
                    lastId = rs.getLong("last_id");
                this.localKeySuffix = lastId % 1000000L;
            } catch (SQLException e) {
                throw new ApplicationException(e);
            }
        }

        if (localKeySuffix == ((int) 999999L)) {
            localKeySuffix = 1L;
        } else {
            localKeySuffix++;
        }

        return localKeySuffix;
    }

    public void insert(T entity) {
        try {
            prepareInsert();

            // The lock keeps binding and executing atomic when threads share this DAO, since all
            // of them use the single cached insert statement.
            synchronized (stInsert) {
                // On SERVER, an entity without an id gets the next value from SeqManager unless
                // the database is SQLITE. An id that is already set is kept. Entity logging
                // happens only on this branch.
                if (Dao.getAppType() == AppType.SERVER) {
                    if (!daoManager.getBanco().equals(Banco.SQLITE)) {
                        if (entity.getId() == null) {
                            entity.setId(SeqManager.next(keyClass, tableName, maxIdFilter, conn()));
                        }
                    }

                    doBindFields(stInsert, entity);
                    stInsert.executeInsert();

                    if (genLog) {
                        DaldanorLogger.logEntity(tableName, "INSERT", entity);
                    }
                } else {
                    if (entity.getId() == null) {
                        // Outside SERVER, a missing id is built from Dao.getKeyPreffix() combined
                        // with the local six-digit counter, without reading any sequence.
                        Object key = Dao.getKeyPreffix() + getNextSuffix();
                        entity.setId(key);
                    }

                    doBindFields(stInsert, entity);
                    stInsert.executeInsert();
                }

                if (onAfterInsert != null) {
                    onAfterInsert.get();
                }

                DaldanorLogger.logDebuggerDao(tableName, stInsert.commandSql);
            }
        } catch (SQLException e) {
            if (Dao.getAppType() == AppType.PDV) {
                DaldanorLogger.error(e);
            }

            // An overflow error from the driver becomes a user-facing message about precision or
            // scale. Every other SQL error is rethrown as UserException.
            if (e.getMessage().contains("numeric field overflow"))
                throw new UserException("Não foi possível inserir o registro devido o mesmo possuir precisão ou escala errada", e);
            else
                throw new UserException(e);
        }
    }

    public void update(T entity) {
        try {
            prepareUpdate();
            // With logging on, the stored row is read before the lock is taken and before the
            // update runs, so the diff compares the old values against the entity being written.
            T before = genLog ? find(entity.id) : null;

            synchronized (stUpdate) {
                doBindFields(stUpdate, entity);
                stUpdate.executeUpdate();
                if (before != null) {
                    DaldanorLogger.logEntity(tableName, before.shallowDiffs(entity));
                }

                if (onAfterUpdate != null) {
                    onAfterUpdate.get();
                }

                DaldanorLogger.logDebuggerDao(tableName, stUpdate.commandSql);
            }
        } catch (SQLException e) {
            if (Dao.getAppType() == AppType.PDV) {
                DaldanorLogger.error(e);
            }

            throw new UserException(e);
        }
    }

    public void deleteById(K id) {
        try {
            prepareDelete();
            T before = genLog ? find(id) : null;

            synchronized (stDelete) {
                stDelete.setObject(1, id);
                stDelete.executeDelete();
                if (before != null) {
                    DaldanorLogger.logEntity(tableName, "DELETE", before);
                }

                if (onAfterDelete != null) {
                    onAfterDelete.get();
                }

                DaldanorLogger.logDebuggerDao(tableName, stDelete.commandSql);
            }
        } catch (SQLException e) {
            if (Dao.getAppType() == AppType.PDV) {
                DaldanorLogger.error(e);
            }

            // A foreign-key violation is reported to the user as a record that still has
            // dependents. Any other SQL error becomes ApplicationException.
            if (e.getMessage().contains("violates foreign key"))
                throw new UserException("Não foi possível deletar o registro devido o mesmo possuir dependências", e);
            else
                throw new ApplicationException(e);
        }
    }

    public void delete(T entity) {
        deleteById(entity.getId());
    }

    /**
     * Runs a new, uncached statement with the raw filter text. The per-row callbacks and the
     * before-image logging of deleteById do not run here.
     */
    public void deleteByFilter(String filter) {
        String sql = "delete from " + tableName + " where " + filter;

        try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
            st.executeUpdate();
            if (genLog) {
                DaldanorLogger.logEntityDeleteByFilter(tableName, filter);
            }
        } catch (SQLException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * An id of 0 is treated as no id and returns null without a query. It also returns null when
     * no row matches.
     */
    public T find(int id) {
        if (id == 0)
            return null;

        try {
            prepareFind();
            synchronized (stFind) {
                stFind.setInt(1, id);

                try (DaldanorResultSet rs = stFind.executeQuery()) {
                    DaldanorLogger.logDebuggerDao(tableName, stFind.commandSql);
                    T ret = null;
                    if (rs.next()) {
                        ret = entityClass.newInstance();
                        doResultSetToEntity(rs, ret);
                    }

                    return ret;
                }
            }
        } catch (SQLException | InstantiationException | IllegalAccessException e) {
            throw new ApplicationException(e);
        }
    }

    public T find(K id) {
        if (id == null)
            return null;

        // Null and Integer 0 return null. A Long 0 is still sent to the database.
        if (id instanceof Integer && ((Integer) id) == 0)
            return null;

        try {
            prepareFind();
            synchronized (stFind) {
                stFind.setObject(1, id);

                try (DaldanorResultSet rs = stFind.executeQuery()) {
                    DaldanorLogger.logDebuggerDao(tableName, stFind.commandSql);
                    T ret = null;
                    if (rs.next()) {
                        ret = entityClass.newInstance();
                        // This calls the reflection mapper directly, so an override of
                        // doResultSetToEntity does not apply here, and the id reaches the entity
                        // only through its reflected field.
                        resultSetToEntityReflection(rs, ret);
                    }

                    return ret;
                }
            }
        } catch (SQLException | InstantiationException | IllegalAccessException e) {
            throw new ApplicationException(e);
        }
    }

    public T findKey(Object key) {
        if (key == null)
            return null;

        try {
            prepareFindKey();
            synchronized (stFindKey) {
                // java.util.Date keys use setDate. Everything else goes through setObject.
                if (key instanceof java.util.Date) {
                    stFindKey.setDate(1, (java.util.Date) key);
                } else {
                    stFindKey.setObject(1, key);
                }

                try (DaldanorResultSet rs = stFindKey.executeQuery()) {
                    DaldanorLogger.logDebuggerDao(tableName, stFindKey.commandSql);
                    T ret = null;
                    if (rs.next()) {
                        ret = entityClass.newInstance();
                        doResultSetToEntity(rs, ret);
                    }

                    return ret;
                }
            }
        } catch (SQLException | InstantiationException | IllegalAccessException e) {
            throw new ApplicationException(e);
        }
    }

    public T findByAttribute(String attr, Object key) {
        if (key == null)
            return null;

        // The column name is concatenated into the SQL and only the value is a parameter. A new
        // statement is prepared on every call, and only the first row is returned.
        String sql = "select * from " + tableName + " where " + attr + " = ?";
        try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
            st.setObject(1, key);
            try (DaldanorResultSet rs = st.executeQuery()) {
                DaldanorLogger.logDebuggerDao(tableName, st.commandSql);
                T ret = null;
                if (rs.next()) {
                    ret = entityClass.newInstance();
                    doResultSetToEntity(rs, ret);
                }
                return ret;
            }
        } catch (SQLException | InstantiationException | IllegalAccessException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Takes alternating column names and values. For example ("nome","Ana","ativo",true) builds
     * "where nome = ? and ativo = ? " and binds index (i/2)+1: i=0 gives 1 and i=2 gives 2. There
     * must be at least one pair and an even number of arguments, otherwise the SQL is incomplete
     * or the value read at i + 1 runs past the array.
     */
    public T findByAttributes(Object... attributesValues) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("select * from " + tableName + " where ");

            for (int i = 0; i < attributesValues.length; i += 2) {
                String attr = attributesValues[i].toString();

                if (i > 0) {
                    sb.append("and ");
                }

                sb.append(attr + " = ? ");
            }

            try (DaldanorPreparedStatement stFindByAttributes = conn().prepareStatement(sb.toString())) {
                for (int i = 0; i < attributesValues.length; i += 2) {
                    Object object = attributesValues[i + 1];
                    int indexField = (i / 2) + 1;

                    if (object instanceof Date) {
                        stFindByAttributes.setDate(indexField, (Date) object);
                    } else {
                        stFindByAttributes.setObject(indexField, object);
                    }
                }

                try (DaldanorResultSet rs = stFindByAttributes.executeQuery()) {
                    DaldanorLogger.logDebuggerDao(tableName, stFindByAttributes.commandSql);
                    T ret = null;
                    if (rs.next()) {
                        ret = entityClass.newInstance();
                        doResultSetToEntity(rs, ret);
                    }

                    return ret;
                }
            }
        } catch (SQLException | InstantiationException | IllegalAccessException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Builds the same SQL as prepareInsert and shares stInsert with it, so whichever of the two
     * runs first creates the statement the other reuses.
     */
    private void prepareBatchInsert() throws SQLException {
        if (stInsert == null) {
            String fieldsComma = "", params = "";
            String[] fields = montaFieldsPreparat();
            for (int i = 0; i < fields.length; i++) {
                if (i > 0 && !fieldsComma.equals("")) {
                    fieldsComma += ",";
                    params += ",";
                }

                fieldsComma += fields[i];
                params += "?";
            }

            String sql = "insert into " + tableName + " (" + fieldsComma + ") values (" + params + ")";
            stInsert = conn().prepareStatement(sql);
            stInsert.setInsert(true);
            stInsert.setParametersIndexes(fields);
        }
    }

    public void batchInsert(List<T> entities) {
        try {
            prepareBatchInsert();

            synchronized (stInsert) {
                int currentBatch = 0;
                // Unless the database is SQLITE, every entity is given a new SeqManager id,
                // including one that already has an id. Batches run every 100 rows and once more
                // at the last one. For example, 250 entities execute at 100, 200 and 250, and an
                // empty list executes nothing.
                for (T entity : entities) {
                    if (!daoManager.getBanco().equals(Banco.SQLITE)) {
                        entity.setId(SeqManager.next(keyClass, tableName, maxIdFilter, conn()));
                    }

                    doBindFields(stInsert, entity);
                    stInsert.addBatch();
                    currentBatch++;

                    if (currentBatch % 100 == 0 || currentBatch == entities.size()) {
                        stInsert.executeBatch();
                    }
                }
            }
        } catch (SQLException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Copies each row of a source result set into this table. For every metadata column it reads
     * the value by name using the entity's Java type for that column. Batches of 500 run with the
     * counter reset to 0 after each, and any remainder runs at the end. For example, 1203 rows run
     * as 500, 500 and 203.
     */
    public void batchInsert(DaldanorResultSet resultset) throws SQLException, InstantiationException, IllegalAccessException {
        prepareInsert();

        synchronized (stInsert) {
            stInsert.setInsert(true);

            int currentBatch = 0;

            while (resultset.next()) {
                for (MetadataBuilder.FieldMapper item : fieldsMetaDada) {
                    Class<?> propertyType = Reflections.getPropertyType(entityClass, item.getFieldName());
                    setParameterForField(resultset, item.getFieldName(), propertyType);
                }

                stInsert.addBatch();
                currentBatch++;

                if (currentBatch % 500 == 0) {
                    stInsert.executeBatch();
                    currentBatch = 0;
                }
            }

            if (currentBatch > 0) {
                stInsert.executeBatch();
            }
        }
    }

    @SuppressWarnings("PMD.TooFewBranchesForASwitchStatement")
    private void setParameterForField(DaldanorResultSet resultset, String field, Class<?> propertyType) throws SQLException {
        try {
            if (propertyType == int.class) {
                stInsert.setObject(field, resultset.getInt(field));
            } else if (propertyType == Integer.class) {
                stInsert.setObject(field, resultset.getIntObj(field));
            } else if (propertyType == String.class) {
                stInsert.setObject(field, resultset.getString(field));
            } else if (propertyType == double.class) {
                stInsert.setObject(field, resultset.getDouble(field));
            } else if (propertyType == Double.class) {
                stInsert.setObject(field, resultset.getDoubleObj(field));
            } else if (propertyType == boolean.class) {
                stInsert.setObject(field, resultset.getBoolean(field));
            } else if (propertyType == Boolean.class) {
                stInsert.setObject(field, resultset.getBooleanObj(field));
            } else if (propertyType == long.class) {
                stInsert.setObject(field, resultset.getLong(field));
            } else if (propertyType == Long.class) {
                stInsert.setObject(field, resultset.getLongObj(field));
            } else if (propertyType.isEnum()) {
                stInsert.setObject(field, resultset.getString(field));
            } else if (propertyType == java.util.Date.class || propertyType == java.sql.Date.class) {
                stInsert.setObject(field, resultset.getTimestamp(field));
            } else if (propertyType == byte[].class || propertyType == Byte[].class) {
                stInsert.setObject(field, resultset.getBytes(field));
            } else if (propertyType == List.class) {
                stInsert.setObject(field, resultset.getString(field));
            } else if (propertyType == DaldanorMidia.class) {
                stInsert.setObject(field, resultset.getBytes(field));
            }
        } catch (Exception e) {
            DaldanorLogger.error("Erro ao processar campo: " + field + " - " + e.getMessage(), e);
            throw new ApplicationException(e);
        }
    }

    public List<T> list() {
        return list(null);
    }

    /**
     * The filter is placed after "where" as written, so it may end with an order by. The result is
     * an empty list when no rows match.
     */
    public List<T> list(String filter) {
        String sql = "select * from " + tableName + (filter != null ? " where " + filter : "");
        DaldanorLogger.logDebuggerDao(tableName, "list = " + sql);

        try (DaldanorPreparedStatement stList = conn().prepareStatement(sql);
             DaldanorResultSet rs = stList.executeQuery()) {
            List<T> ret = new ArrayList<>();
            while (rs.next()) {
                T entity = entityClass.newInstance();
                resultSetToEntityReflection(rs, entity);
                ret.add(entity);
            }

            return ret;
        } catch (SQLException | InstantiationException | IllegalAccessException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Selects only the requested columns, whitespace-stripped and split on commas, and adds id
     * when it is not listed. For example, "nome, valor" queries "id, nome, valor" and fills nome
     * and valor, with the id set through insertObjectKey. Names with no metadata column are left
     * unset on the entity, and a null or empty list falls back to select * with full mapping.
     */
    public List<T> list(String filter, String returnfields) {
        List<String> listFields = null;
        String fieldsReturnQuery = "*";
        if (!StringUtil.nullOrEmpty(returnfields)) {
            String[] fieldsRetornoSplit = returnfields.replaceAll("\\s", "").split(",");
            listFields = Arrays.asList(fieldsRetornoSplit);

            if (listFields.contains("id")) {
                fieldsReturnQuery = returnfields;
            } else {
                fieldsReturnQuery = "id, " + returnfields;
            }
        }

        String sql = "select " + fieldsReturnQuery + " from " + tableName + (filter != null ? " where " + filter : "");
        DaldanorLogger.logDebuggerDao(tableName, "list = " + sql);

        try (DaldanorPreparedStatement stList = conn().prepareStatement(sql);
             DaldanorResultSet rs = stList.executeQuery()) {
            List<T> ret = new ArrayList<>();

            while (rs.next()) {
                T entity = entityClass.newInstance();
                if (listFields == null || listFields.isEmpty()) {
                    resultSetToEntityReflection(rs, entity);
                } else {
                    insertObjectKey(rs, entity);
                    for (String loop : listFields) {
                        for (MetadataBuilder.FieldMapper mapper : fieldsMetaDada) {
                            if (loop.equalsIgnoreCase(mapper.getFieldName())) {
                                Class<?> propertyType = Reflections.getPropertyType(entity.getClass(), loop);
                                setValue(entity, loop, loop, propertyType, rs);
                                break;
                            }
                        }
                    }
                }
                ret.add(entity);
            }

            return ret;
        } catch (SQLException | InstantiationException | IllegalAccessException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Reads the "id" column as int or long according to keyClass and stores it on the entity. Any
     * other key type throws ApplicationException.
     */
    private Object insertObjectKey(DaldanorResultSet rs, T entity) throws SQLException {
        Object key;
        if (keyClass == Integer.class) {
            key = rs.getInt("id");
        } else if (keyClass == Long.class) {
            key = rs.getLong("id");
        } else {
            throw new ApplicationException("Tipo de chave não mapeado: " + keyClass.getName());
        }
        entity.setId(key);
        return key;
    }

    /**
     * The callback receives the open result set, which try-with-resources closes as soon as the
     * callback returns, so it must finish reading before then.
     */
    public <R> R list(String filter, Utils.Function<DaldanorResultSet, R> overResultset) {
        String sql = "select * from " + tableName + (filter != null ? " where " + filter : "");
        DaldanorLogger.logDebuggerDao(tableName, "list(filter + resultSet) = " + sql);

        try (DaldanorPreparedStatement stList = conn().prepareStatement(sql);
             DaldanorResultSet rs = stList.executeQuery()) {
            return overResultset.apply(rs);
        } catch (SQLException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * The ids must be a comma-separated list that can be inserted into "in (...)", such as
     * "3,1,2", which returns rows 1, 2 and 3 in that order. Null or empty returns an empty list
     * without a query.
     */
    public List<T> listByIds(String ids) {
        if (StringUtil.nullOrEmpty(ids))
            return new ArrayList<>(0);

        return list("id in (" + ids + ") order by id");
    }

    public List<T> listByIds(String ids, String returnFields) {
        if (StringUtil.nullOrEmpty(ids))
            return new ArrayList<>(0);

        return list("id in (" + ids + ") order by id", returnFields);
    }

    //O Campo precisa sempre ser preenchido com , para receber 1,2,3
    public List<T> getInIdList(String columnName, Integer id) {
        return getInIdList(columnName, id, null);
    }

    /**
     * Returns rows whose columnName text, a comma-separated list, contains id as one of its
     * pieces. A null id returns an empty list. The extra where text follows "id in (...)"
     * directly, so it must start with a connective, such as "and ativo = true".
     */
    public List<T> getInIdList(String columnName, Integer id, String where) {
        StringBuilder subQuery = new StringBuilder();

        if (id == null)
            return new ArrayList<>();

        subQuery.append(getIdListSplitTable(columnName));
        subQuery.append("select id from split where param = '" + id + "'");

        return list("id in (" + subQuery.toString() + ") " + Utils.nvl(where, "") + " order by id");
    }

    /**
     * Returns every row whose id, cast to text, appears in no piece of any row's columnName list.
     */
    public List<T> getNotInIdList(String columnName) {
        StringBuilder sql = new StringBuilder();
        sql.append(getIdListSplitTable(columnName));
        sql.append("select * from " + tableName + " where cast(id as text) not in (select param from split)");

        try (DaldanorPreparedStatement stList = conn().prepareStatement(sql.toString());
             DaldanorResultSet rs = stList.executeQuery()) {
            List<T> ret = new ArrayList<>();
            while (rs.next()) {
                T entity = entityClass.newInstance();
                doResultSetToEntity(rs, entity);
                ret.add(entity);
            }
            return ret;
        } catch (SQLException | InstantiationException | IllegalAccessException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Builds a recursive CTE named split that yields one (id, param) row per comma-separated piece
     * of columnName across the whole table. The seed row appends a comma, so for "1,2" csv starts
     * as "1,2," with param ''. Each step then takes the text before the first comma as param ("1",
     * then "2") and keeps the rest until csv is empty. PDV uses instr for the comma position and
     * other app types use position(',' in csv).
     */
    private String getIdListSplitTable(String columnName) {
        StringBuilder subQuery = new StringBuilder();

        String position = Dao.getAppType() == AppType.PDV ? "instr(csv, ',')" : "position(',' in csv)";

        subQuery.append("with recursive split(id, param, csv) as (");
        subQuery.append("select id, '', " + columnName + "||',' from " + tableName + " ");
        subQuery.append("union all ");
        subQuery.append("select id, substr(csv, 0, " + position + "), substr(csv, " + position + " + 1) from split ");
        subQuery.append("where csv != ''");
        subQuery.append(") ");

        return subQuery.toString();
    }

    //O retorno Boolean define se continua ou não o fluxo no scan
    public void scan(String filterOrQuery, Utils.Function<T, Boolean> processRow) {
        String sql;
        // Text starting with lowercase "select" is run as a complete query. Anything else,
        // including "SELECT ...", is treated as a filter on this table.
        if (filterOrQuery != null && filterOrQuery.startsWith("select")) {
            sql = filterOrQuery;
        } else {
            sql = "select * from " + tableName + (filterOrQuery != null ? " where " + filterOrQuery : "");
        }

        DaldanorLogger.logDebuggerDao(tableName, "scan(filter) = " + sql);

        try (DaldanorPreparedStatement stList = conn().prepareStatement(sql);
             DaldanorResultSet rs = stList.executeQuery()) {
            boolean continuar = true;
            // Rows are mapped one at a time. When processRow returns false, the loop stops after
            // that row without reading further.
            while (continuar && rs.next()) {
                T entity = entityClass.newInstance();
                doResultSetToEntity(rs, entity);
                continuar = processRow.apply(entity);
            }
        } catch (SQLException | InstantiationException | IllegalAccessException e) {
            throw new ApplicationException(e);
        }
    }

    /**
     * Ids are read as int whatever keyClass is, and a SQL failure becomes EnvironmentException
     * instead of ApplicationException.
     */
    public Set<Integer> listAllIds() {
        String sql = "select id from " + tableName;
        Set<Integer> ret = new HashSet<>();

        try (DaldanorPreparedStatement st = conn().prepareStatement(sql);
             DaldanorResultSet rs = st.executeQuery()) {
            while (rs.next()) {
                ret.add(rs.getInt("id"));
            }
        } catch (SQLException e) {
            throw new EnvironmentException(e);
        }

        return ret;
    }

    /**
     * Deletes one id at a time through deleteById, so each gets its own logging and callback. A
     * failure stops the loop, and this method does not undo the deletes already done.
     */
    public void deleteByIds(Set<K> ids) {
        for (K id : ids) {
            deleteById(id);
        }
    }

    /**
     * Runs a statement that returns no rows for subclasses, wrapping any SQL error in
     * EnvironmentException.
     */
    protected void execUpdate(String sql) {
        try (DaldanorPreparedStatement st = conn().prepareStatement(sql)) {
            st.executeUpdate();
        } catch (SQLException e) {
            throw new EnvironmentException(e);
        }
    }

    public String getTableName() {
        // For example, a class named ItemVenda maps to table "itemvenda".
        return entityClass.getSimpleName().toLowerCase();
    }

    @SuppressWarnings("unchecked")
    private void resultSetToEntityReflection(DaldanorResultSet resultSet, T entity) throws SQLException {
        for (Field field : Reflections.getAllFields(entityClass)) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                continue;
            }

            for (MetadataBuilder.FieldMapper fieldBanco : fieldsMetaDada) {
                if (fieldBanco.getFieldName().equalsIgnoreCase(field.getName())) {
                    Class<?> propertyType = Reflections.getPropertyType(entity.getClass(), field.getName());
                    try {
                        if (propertyType == List.class) {
                            Type genericType = field.getGenericType();
                            if (genericType instanceof ParameterizedType) {
                                ParameterizedType pt = (ParameterizedType) genericType;
                                Type[] actualTypes = pt.getActualTypeArguments();

                                // Verifica se o ParameterizedType é List<String>
                                if (actualTypes.length == 1) {
                                    Type actualType = actualTypes[0];
                                    Class compare = String.class;
                                    if (actualType instanceof Class && actualType.equals(compare)) {
                                        String retornoTexto = resultSet.getString(fieldBanco.getFieldName());
                                        // The whole text is trimmed and then split on commas, so
                                        // spaces after commas stay in the pieces. For example
                                        // "a,b,c" gives [a, b, c], and null or empty text sets the
                                        // field to null.
                                        String[] listDecode = !StringUtil.nullOrEmpty(retornoTexto) ? retornoTexto.trim().split(",") : null;
                                        Reflections.setValue(entity, field.getName(), listDecode != null ? Arrays.asList(listDecode) : null);
                                        break;
                                    }
                                }
                            }
                        }

                        // String fields over bytea or blob columns get base64 text. A null byte
                        // value falls through to setValue.
                        if (propertyType == String.class && (fieldBanco.getDataType().equalsIgnoreCase("bytea") || fieldBanco.getDataType().equalsIgnoreCase("blob"))) {
                            Object valueDescode = resultSet.getBytes(fieldBanco.getFieldName());
                            if (valueDescode != null) {
                                String value = StringUtil.byteToBase64((byte[]) valueDescode);
                                Reflections.setValue(entity, field.getName(), value);
                                break;
                            }
                        }

                        // A media field gets a new DaldanorMidia holding the stored bytes. With
                        // null bytes it falls through to setValue.
                        if (propertyType == DaldanorMidia.class && (fieldBanco.getDataType().equalsIgnoreCase("bytea") || fieldBanco.getDataType().equalsIgnoreCase("blob"))) {
                            DaldanorMidia midia = new DaldanorMidia();

                            byte[] valueDescode = resultSet.getBytes(fieldBanco.getFieldName());
                            if (valueDescode != null) {
                                midia.setConteudoPersiste(valueDescode);
                                Reflections.setValue(entity, field.getName(), midia);
                                break;
                            }
                        }

                        setValue(entity, field.getName(), fieldBanco.getFieldName(), propertyType, resultSet);

                    } catch (Exception e) {
                        DaldanorLogger.error(e);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Picks the result-set getter from the Java type. The *Obj getters serve wrapper types and the
     * plain getters serve primitives. Any type not listed here is set from getString, leaving
     * conversion to Reflections.setValue.
     */
    private void setValue(Object entity, String fieldName, String fieldNameDb, Class<?> propertyType, DaldanorResultSet resultSet) throws SQLException {
        if (propertyType == Date.class) {
            Reflections.setValue(entity, fieldName, resultSet.getTimestamp(fieldNameDb));
            return;
        }

        if (propertyType == Boolean.class || propertyType == Boolean.TYPE) {
            if (propertyType == Boolean.class) {
                Reflections.setValue(entity, fieldName, resultSet.getBooleanObj(fieldNameDb));
            } else {
                Reflections.setValue(entity, fieldName, resultSet.getBoolean(fieldNameDb));
            }
            return;
        }

        if (propertyType == Integer.class || propertyType == Integer.TYPE) {
            if (propertyType == Integer.class) {
                Reflections.setValue(entity, fieldName, resultSet.getIntObj(fieldNameDb));
            } else {
                Reflections.setValue(entity, fieldName, resultSet.getInt(fieldNameDb));
            }
            return;
        }

        if (propertyType == Double.class || propertyType == Double.TYPE) {
            if (propertyType == Double.class) {
                Reflections.setValue(entity, fieldName, resultSet.getDoubleObj(fieldNameDb));
            } else {
                Reflections.setValue(entity, fieldName, resultSet.getDouble(fieldNameDb));
            }
            return;
        }

        if (propertyType == Long.class || propertyType == Long.TYPE) {
            if (propertyType == Long.class) {
                Reflections.setValue(entity, fieldName, resultSet.getLongObj(fieldNameDb));
            } else {
                Reflections.setValue(entity, fieldName, resultSet.getLong(fieldNameDb));
            }
            return;
        }

        if (propertyType == byte[].class || propertyType == Byte[].class) {
            Reflections.setValue(entity, fieldName, resultSet.getBytes(fieldNameDb));
            return;
        }

        Reflections.setValue(entity, fieldName, resultSet.getString(fieldNameDb));
    }

    @SuppressWarnings("PMD.CollapsibleIfStatements")
    public void createMetadata(DaldanorConnection connectionDestino, DbType dbType) {
        try {
            StringBuilder createTable = new StringBuilder();
            createTable.append("Create table " + tableName + " (");

            if (fieldsMetaDada.size() == 0) {
                return;
            }

            Iterator<MetadataBuilder.FieldMapper> fields = fieldsMetaDada.iterator();
            boolean criarDataBase = false;
            while (fields.hasNext()) {
                MetadataBuilder.FieldMapper field = fields.next();
                // The same comparison gives the same result on every pass. When it is false, the
                // loop exits on the first column and the check after the loop skips all DDL.
                criarDataBase = getDbType() == dbType;

                if (!criarDataBase) {
                    break;
                }

                String dataType = field.getDataType();
                int columnSize = field.getTamanho();
                int precision = field.getPrecisao();

                createTable.append(field.getFieldName());
                switch (dataType) {
                    case "varchar":
                        createTable.append(" ").append(dataType);
                        createTable.append("(").append(columnSize).append(")");
                        break;
                    case "int4":
                        createTable.append(" ").append("integer");
                        break;
                    case "int8":
                        createTable.append(" ").append("bigint");
                        break;
                    case "bytea":
                        createTable.append(" ").append("blob");
                        break;
                    case "timestamp":
                        createTable.append(" ").append("datetime");
                        break;
                    case "jsonb":
                        createTable.append(" ").append("text");
                        break;
                    case "bool":
                        createTable.append(" ").append("boolean");
                        break;
                    case "numeric":
                        createTable.append(" ").append(dataType);
                        createTable.append("(").append(columnSize).append(",");
                        createTable.append(precision).append(")");
                        break;
                    default:
                        createTable.append(" ").append(dataType);
                        break;
                }

                // A column named in any primary-key index gets an inline PRIMARY KEY, appended
                // once even if several indexes list it.
                pkLoop:
                for (MetadataBuilder.IndexMapper index : indexesMetaData) {
                    if (!index.isPk())
                        continue;

                    for (String fieldIndex : index.getFields()) {
                        if (fieldIndex.equalsIgnoreCase(field.getFieldName())) {
                            createTable.append(" PRIMARY KEY");
                            break pkLoop;
                        }
                    }
                }

                createTable.append((field.isNotNull() ? " NOT NULL" : ""));
                if (fields.hasNext()) {
                    createTable.append(", ");
                }
            }

            if (criarDataBase) {
                for (MetadataBuilder.IndexMapper index : indexesMetaData) {
                    // Foreign keys go after the column list as table constraints that reference
                    // getTableFk() and its columns.
                    if (index.isFk()) {
                        createTable.append(", FOREIGN KEY (");
                        for (String fieldIndex : index.getFields()) {
                            createTable.append(fieldIndex);
                        }

                        createTable.append(") REFERENCES ");
                        createTable.append(index.getTableFk()).append("(");

                        for (String fieldIndex : index.getFieldsFk()) {
                            createTable.append(fieldIndex);
                        }

                        createTable.append(") ");
                    }
                }

                createTable.append(");");
                connectionDestino.getConnection().prepareStatement(createTable.toString()).execute();

                Iterator<MetadataBuilder.IndexMapper> indexes = indexesMetaData.iterator();
                indexLoop:
                while (indexes.hasNext()) {
                    MetadataBuilder.IndexMapper index = indexes.next();
                    createTable = new StringBuilder();
                    // Every stored index, whatever its kind, becomes a CREATE INDEX here, with
                    // UNIQUE added when isUk() is set.
                    createTable.append("CREATE " + ((index.isUk() ? "UNIQUE " : "")) + "INDEX " + index.getNome() + " ON " + tableName + " (");
                    for (int i = 0; i < index.getFields().size(); i++) {
                        String replace = index.getFields().get(i);
                        // Índices com expressões não são recriados
                        if (replace.toLowerCase().contains("case when") ||
                                replace.toLowerCase().contains("date_trunc") ||
                                replace.toLowerCase().contains("::") ||
                                replace.toLowerCase().contains("(")) {
                            // An index that has any expression-like part is dropped completely:
                            // the outer loop moves on and the statement built so far is discarded.
                            continue indexLoop;
                        }

                        if (replace.toLowerCase().contains("lower") || replace.toLowerCase().contains("upper")) {
                            replace = replace.replaceAll("\\(.*?\\)", "");
                            replace = replace.toLowerCase().replace("lower", "").replace("upper", "");
                            replace += " COLLATE NOCASE";
                        }
                        createTable.append(replace);

                        if(i < index.getFields().size() - 1){
                            createTable.append(", ");
                        }
                    }

                    createTable.append(");");
                    connectionDestino.getConnection().prepareStatement(createTable.toString()).execute();
                }
            }
        } catch (Exception e) {
            System.out.println("Erro criando metadata da tabela: " + tableName);
            e.printStackTrace();
        }
    }

    /**
     * Runs only for CADASTRO DAOs. It reads this DAO's rows matching getFiltroCargaTabela() and
     * passes the open result set to the DAO of the same class taken from the given DaoManager,
     * which batch-inserts every row. The filter entity is stored before the filter method is
     * evaluated, so overrides can use it.
     */
    public void geraDadosCargaTabela(DaoManager daoManager, Entity<?> filtro) {
        if (getDbType() == DbType.CADASTRO) {
            this.entityFiltro = filtro;
            list(getFiltroCargaTabela(), resultSet -> {
                try {
                    daoManager.getDao(this.getClass()).batchInsert(resultSet);
                } catch (InstantiationException | IllegalAccessException | SQLException e) {
                    e.printStackTrace();
                    throw new ApplicationException(e);
                }

                return true;
            });
        }
    }

    protected String getFiltroCargaTabela() {
        // The default copy filter takes only rows with a positive id.
        return "id > 0";
    }

    public List<Field> getAllFieldEntity(){
        return Reflections.getAllFields(entityClass);
    }
}
