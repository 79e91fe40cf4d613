package daldanor.common.utils;

import daldanor.common.exceptions.ApplicationException;

/**
 * Builder para construção de queries SQL com os mais diversos padrões e cláusulas.
 * Suporta SELECT, FROM, WHERE, GROUP BY, ORDER BY, JOIN e UNION ALL.
 */
public class SQLBuilder {

    /**
     * The text is appended in call order; nothing reorders clauses, so callers must call select,
     * from, join, where, group and order in SQL order.
     */
    private StringBuilder query;
    /**
     * Set by the first where, so later conditions get AND; reset and unionAll clear it so each
     * branch of a union opens its own WHERE.
     */
    private boolean hasWhere;
    /**
     * Only build checks this flag; reset clears it, while unionAll keeps it even when the second
     * branch has no SELECT yet.
     */
    private boolean hasSelect;

    /**
     * Construtor padrão
     */
    public SQLBuilder() {
        this.query = new StringBuilder();
        this.hasWhere = false;
        this.hasSelect = false;
    }

    /**
     * Reseta o objeto query para iniciar uma nova query.
     *
     * @return SQLBuilder A própria instância
     */
    public SQLBuilder reset() {
        query.setLength(0);
        hasWhere = false;
        hasSelect = false;
        return this;
    }

    /**
     * Adiciona a cláusula SELECT à query com colunas a serem escolhidas.
     *
     * @param columns Lista de colunas a serem selecionadas (varargs).
     * @return SQLBuilder A própria instância
     * @throws ApplicationException Se não for passada nenhuma coluna.
     */
    public SQLBuilder select(String... columns) {
        // Fails on no columns at all; the empty check is delegated to StringUtil.nullOrEmpty.
        if (StringUtil.nullOrEmpty(columns))
            throw new ApplicationException("É necessário ao menos uma coluna para o SELECT.");
        query.append("SELECT ").append(formatColumns(columns)).append(" ");
        hasSelect = true;
        return this;
    }

    /**
     * Define a cláusula FROM da query, indicando a tabela de origem.
     *
     * @param table Nome da tabela de origem.
     * @return SQLBuilder A própria instância
     * @throws ApplicationException se o nome da tabela estiver vazio.
     */
    public SQLBuilder from(String table) {
        if (StringUtil.nullOrEmpty(table))
            throw new ApplicationException("A tabela do FROM não pode estar vazia.");
        // The table name is inserted as given, with no quoting.
        query.append("FROM ").append(table).append(" ");
        return this;
    }

    /**
     * Adiciona uma condição à cláusula WHERE.
     * Utiliza AND automaticamente após a primeira condição.
     *
     * @param condition Condição para a cláusula WHERE.
     * @return SQLBuilder A própria instância.
     * @throws ApplicationException Se a condição estiver vazia.
     */
    public SQLBuilder where(String condition) {
        if (StringUtil.nullOrEmpty(condition))
            throw new ApplicationException("A condição do WHERE não pode estar vazia.");
        // The leading space keeps the text valid after the trailing space of the clause before it;
        // build trims the outer spaces.
        query.append(hasWhere ? " AND " : " WHERE ").append(condition).append(" ");
        hasWhere = true;
        return this;
    }

    /**
     * Adiciona uma condição adicional ao WHERE usando AND.
     *
     * @param condition Condição adicional para a cláusula WHERE.
     * @return SQLBuilder A própria instância.
     * @throws ApplicationException Se a condição estiver vazia.
     */
    public SQLBuilder and(String condition) {
        // Same as where, so calling and() before any where() opens the WHERE clause.
        return where(condition);
    }

    /**
     * Adiciona uma condição usando OR à cláusula WHERE existente.
     *
     * @param condition Condição OR adicional para a cláusula WHERE.
     * @return SQLBuilder A própria instância.
     * @throws ApplicationException Se a condição estiver vazia.
     */
    public SQLBuilder or(String condition) {
        // OR is appended as is, with no parentheses, so "a AND b OR c" follows SQL precedence,
        // i.e. (a AND b) OR c; calling it before any where() gives a bare OR.
        if (StringUtil.nullOrEmpty(condition))
            throw new ApplicationException("A condição do OR não pode estar vazia.");
        query.append(" OR ").append(condition).append(" ");
        return this;
    }

    /**
     * Adiciona a cláusula GROUP BY à query com as colunas especificadas.
     *
     * @param columns Colunas para o GROUP BY (varargs).
     * @return SQLBuilder A própria instância.
     * @throws ApplicationException se nenhuma coluna for fornecida.
     */
    public SQLBuilder groupBy(String... columns) {
        if (StringUtil.nullOrEmpty(columns))
            throw new ApplicationException("GROUP BY requer ao menos uma coluna.");
        query.append("GROUP BY ").append(formatColumns(columns)).append(" ");
        return this;
    }

    /**
     * Adiciona a cláusula ORDER BY à query com as colunas especificadas.
     *
     * @param columns Colunas para o ORDER BY (varargs).
     * @return SQLBuilder A própria instância.
     * @throws ApplicationException se nenhuma coluna for fornecida.
     */
    public SQLBuilder orderBy(String... columns) {
        if (StringUtil.nullOrEmpty(columns))
            throw new ApplicationException("ORDER BY requer ao menos uma coluna.");
        query.append("ORDER BY ").append(formatColumns(columns)).append(" ");
        return this;
    }

    /**
     * Adiciona a cláusula UNION ALL para unir duas queries.
     *
     * @return SQLBuilder A própria instância.
     */
    public SQLBuilder unionAll() {
        query.append("UNION ALL ");
        // Only the WHERE state is cleared; the text so far is kept, so the next branch continues
        // in the same buffer.
        hasWhere = false;
        return this;
    }

    /**
     * Adiciona um JOIN à query utilizando tipos de JOIN definidos no enum.
     *
     * @param joinType  Tipo do JOIN (INNER, LEFT, RIGHT, FULL).
     * @param table     Nome da tabela usada no JOIN.
     * @param condition Condição de JOIN (ex.: "tabela1.id = tabela2.id").
     * @return SQLBuilder A própria instância.
     * @throws ApplicationException Se a tabela ou condição estiverem vazias.
     */
    public SQLBuilder join(JoinType joinType, String table, String condition) {
        // Both the table and the condition must be non-empty for the join to be added.
        if (StringUtil.nullOrEmpty(table, condition))
            throw new ApplicationException("A tabela e a condição do JOIN não podem estar vazias.");
        // Example: LEFT, "b", "a.id = b.id" gives "LEFT JOIN b ON a.id = b.id ".
        query.append(joinType.getJoinPrefix())
                .append(" JOIN ")
                .append(table)
                .append(" ON ")
                .append(condition)
                .append(" ");
        return this;
    }

    /**
     * Constrói a query final e retorna o SQL como uma string.
     *
     * @return A query SQL completa.
     * @throws ApplicationException Se o SELECT não for especificado.
     */
    public String build() {
        // Only the presence of SELECT is checked; a query without FROM is still built.
        if (!hasSelect)
            throw new ApplicationException("A query precisa ter um SELECT antes de ser construída.");
        return query.toString().trim();
    }

    /**
     * Formata a lista de colunas para a query, separando-as por vírgula.
     *
     * @param columns Array de colunas.
     * @return String formatada com colunas separadas por vírgula.
     */
    private String formatColumns(String... columns) {
        // Example: "id", "nome" gives "id, nome".
        return String.join(", ", columns);
    }

    /**
     * Enum para os tipos de JOIN permitidos.
     */
    public enum JoinType {
        /**
         * Each prefix is the word placed before JOIN in the generated SQL.
         */
        INNER("INNER"), LEFT("LEFT"), RIGHT("RIGHT"), FULL("FULL");

        private final String joinPrefix;

        JoinType(String joinPrefix) {
            this.joinPrefix = joinPrefix;
        }

        public String getJoinPrefix() {
            return joinPrefix;
        }
    }
}
