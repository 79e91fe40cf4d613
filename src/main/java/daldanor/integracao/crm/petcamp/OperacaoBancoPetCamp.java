package daldanor.integracao.crm.petcamp;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.utils.Reflections;
import daldanor.common.utils.Utils;
import daldanor.integracao.crm.configs.ConfigServicoCrmPetCamp;
import daldanor.integracao.vos.ClienteInt;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for the PetCamp CRM integration: client lookup by document and voucher lookup, usage
 * counting and usage records, each through a fresh connection built from the service
 * configuration.
 */
public class OperacaoBancoPetCamp {

    // Constantes de nomes de campos
    private static final String CPF_CNPJ = "cpfCnpj";
    private static final String NOME_FANTASIA = "nomeFantasia";
    private static final String TABELA_PRECO = "tabelaPreco";
    private static final String CODIGO_VOUCHER = "codigoVoucher";
    private static final String VALIDADE_INICIAL = "validadeInicial";
    private static final String VALIDADE_FINAL = "validadeFinal";
    private static final String MINIMO_VENDA = "minimoVenda";
    private static final String TIPO_DESCONTO = "tipoDesconto";
    private static final String TIPO_UTILIZACAO = "tipoUtilizacao";
    private static final String TIPO_APLICACAO = "tipoAplicacao";
    private static final String VALOR_APLICACAO = "valorAplicacao";
    private static final String CPF_CLIENTE = "cpfCliente";
    private static final String CODIGO_PRODUTO = "codigoProduto";
    private static final String LIMITE_UTILIZACAO = "limiteUtilizacao";
    private static final String TIPO_COMPORTAMENTO = "tipoComportamento";
    private static final String COD_VOUCHER_ALTERNATIVO = "codVoucherAlternativo";
    private static final String LOJA = "loja";
    private static final String QTD_MAXIMA = "qtdMaxima";
    private static final String LIMITE_CLIENTE_EPECIFICO = "limiteClienteEspecifico";
    private static final String INTEGRADO = "integrado";
    private static final String DATA_INCLUSAO = "dataInclusao";
    private static final String ID_CAMPANHA = "idCampanha";
    private static final String LOGRADOURO = "logradouro";
    private static final String NUMERO = "numero";
    private static final String BAIRRO = "bairro";
    private static final String MUNICIPIO = "municipio";
    private static final String TELEFONE = "telefone";
    private static final String EMAIL = "email";

    private String urlCnx;
    private String usuario;
    private String senha;

    public OperacaoBancoPetCamp(ConfigServicoCrmPetCamp configuracaoServico) {
        this.urlCnx = configuracaoServico.getHostName();
        this.usuario = configuracaoServico.getUsuario();
        this.senha = configuracaoServico.getSenha();
    }

    /**
     * <p>
     * Consulta as informações do cliente por documento <CPF/CNPJ>
     * </p>
     * 
     * @param cpfCnpj <p>
     *                Documento parceiro, CPF ou CNPJ, sem pontos, traço e barras.
     *                </p>
     */
    public ClienteInt consultarClientePorCpfCnpj(String cpfCnpj) {

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT ");
        sql.append(" CodCgcCpf AS " + CPF_CNPJ + " , ");
        sql.append(" Nome AS " + NOME_FANTASIA + " , ");
        // Adding 0 forces plu_padrao to a numeric value so that getInt below can read it as the
        // price table code.
        sql.append(" plu_padrao + 0 AS  " + TABELA_PRECO + ", ");
        sql.append(" Endereco AS " + LOGRADOURO + ", ");
        sql.append(" numero_predio AS " + NUMERO + ", ");
        sql.append(" Bairro AS " + BAIRRO + ", ");
        sql.append(" Cidade AS " + MUNICIPIO + ", ");
        sql.append(" Fone AS " + TELEFONE + ", ");
        sql.append(" email AS " + EMAIL + " ");
        sql.append("FROM retag.clientes ");
        // LIMIT 1 keeps only one client if the same document appears on more than one row.
        sql.append("WHERE CodCgcCpf = ? LIMIT 1");

        ClienteInt clienteInt = null;

        // Each method opens its own connection and closes it at the end of the block, so no state
        // is shared between calls.
        try (Connection connection = DaldanorConexaoPetCamp.createConnection(urlCnx, usuario, senha);
                PreparedStatement st = connection.prepareStatement(sql.toString())) {

            st.setString(1, cpfCnpj);

            ResultSet rs = st.executeQuery();

            // The client object is created before the row check, so a document with no match
            // returns an empty ClienteInt rather than null.
            clienteInt = new ClienteInt();

            if (rs.next()) {

                clienteInt.setCpfCnpj(rs.getString(CPF_CNPJ));
                clienteInt.setNome(rs.getString(NOME_FANTASIA));
                clienteInt.setCodigoTabelaPreco(rs.getInt(TABELA_PRECO));
                clienteInt.setLogradouro(rs.getString(LOGRADOURO));
                clienteInt.setNumero(rs.getString(NUMERO));
                clienteInt.setBairro(rs.getString(BAIRRO));
                clienteInt.setMunicipio(rs.getString(MUNICIPIO));
                clienteInt.setTelefone(rs.getString(TELEFONE));
                clienteInt.setEmail(rs.getString(EMAIL));

            }

        } catch (SQLException e) {

            // SQL failures surface as the unchecked EnvironmentException, so callers get no
            // checked exception from this class.
            throw new EnvironmentException(e);

        }

        return clienteInt;

    }

    /**
     * <p>
     * Consulta o voucher e todos os detalhes associados
     * </p>
     * 
     * @param codigoVoucher <p>
     *                      Código do voucher, pode ser numerico ou alfanumerico.
     *                      </p>
     */
    public CuponVoucher consultaVouncher(String codigoVoucher) {

        CuponVoucher cuponVouncher = null;

        // Only digit strings are tried first against cod_voucher, which is bound as a long; any
        // other text, or a digit string with no match there, is looked up in
        // cod_voucher_alternativo.
        if (isNumeric(codigoVoucher)) {

            cuponVouncher = retornaVoucher(codigoVoucher, false);

            // retornaVoucher returns an empty object (code 0) when no row matches, so a code of 0
            // sends the lookup to the alternative code.
            if (cuponVouncher.getCodigoVoucher() == 0) {
                cuponVouncher = retornaVoucher(codigoVoucher, true);
            }

        } else {
            cuponVouncher = retornaVoucher(codigoVoucher, true);
        }

        return cuponVouncher;

    }

    /**
     * <p>
     * Consulta o voucher e as informações do produto, de acordo com o parâmetro
     * passado, o código deve ser consultado no campo <code>cod_voucher</code> ou em
     * <code>cod_voucher_alternativo</code> .
     * </p>
     * 
     * @param codigoVoucher   <p>
     *                        Código do voucher, pode ser numerico ou alfanumerico.
     *                        </p>
     * @param codigoAlfaNumro <p>
     *                        Indicador se o mesmo é alfanumerico.
     *                        </p>
     */
    private CuponVoucher retornaVoucher(String codigoVoucher, boolean codigoAlfaNumro) {

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT ");
        sql.append("cod_voucher AS " + CODIGO_VOUCHER + ", ");
        sql.append("validade_inicial AS " + VALIDADE_INICIAL + ", ");
        sql.append("validade_final AS " + VALIDADE_FINAL + ", ");
        sql.append("minimo_venda AS " + MINIMO_VENDA + ", ");
        sql.append("tipo_desconto AS " + TIPO_DESCONTO + ", ");
        sql.append("tipo_utilizacao AS " + TIPO_UTILIZACAO + ", ");
        sql.append("tipo_aplicacao AS " + TIPO_APLICACAO + ", ");
        sql.append("valor_aplicacao AS " + VALOR_APLICACAO + ", ");
        // A zero or null limite_utilizacao is read as "no limit" and returned as 999999999, so
        // callers can compare usage counts against it without a null or zero check; for example a
        // stored 0 yields 999999999 while a stored 5 yields 5.
        sql.append(
                "CASE WHEN COALESCE(limite_utilizacao, 0) = 0 THEN 999999999 ELSE limite_utilizacao END"
                        + " AS " + LIMITE_UTILIZACAO + ", ");
        sql.append("tipo_comportamento AS " + TIPO_COMPORTAMENTO + ", ");
        sql.append("cod_voucher_alternativo AS " + COD_VOUCHER_ALTERNATIVO + ", ");
        sql.append("loja AS " + LOJA + ", ");
        sql.append("cpfCliente AS " + CPF_CLIENTE + ", ");
        sql.append("codigoProduto AS " + CODIGO_PRODUTO + ", ");
        sql.append("integrado AS " + INTEGRADO + ", ");
        sql.append("DataInclusao AS " + DATA_INCLUSAO + ", ");
        sql.append("idCampanha AS " + ID_CAMPANHA + " ");
        sql.append("FROM cuponsVoucher ");
        sql.append("WHERE ");

        sql.append(!codigoAlfaNumro ? "cod_voucher = ?" : "cod_voucher_alternativo = ?");

        try (Connection connection = DaldanorConexaoPetCamp.createConnection(urlCnx, usuario, senha);
                PreparedStatement st = connection.prepareStatement(sql.toString())) {

            if (!codigoAlfaNumro) {
                // Safe to parse only because consultaVouncher sends digit-only codes on this path;
                // a digit string longer than the long range still throws NumberFormatException,
                // which is not wrapped.
                long codVouncher = Long.parseLong(codigoVoucher);
                st.setLong(1, codVouncher);
            } else {
                st.setString(1, codigoVoucher);
            }

            ResultSet rs = st.executeQuery();
            // An empty CuponVoucher, not null, is returned when no row matches, so callers must
            // check its fields to know whether the voucher exists.
            CuponVoucher cuponVouncher = new CuponVoucher();

            if (rs.next()) {
                mapperCupomVouncher(cuponVouncher, rs, CuponVoucher.class);
            }

            return cuponVouncher;

        } catch (SQLException e) {

            throw new EnvironmentException(e);

        }
    }

    /**
     * <p>
     * Retorna quantidade de voucher já utilizados no banco de dados
     * </p>
     * 
     * @param codigoVoucher <p>
     *                      Código do voucher.
     *                      </p>
     */
    public int retornaQtdeCuponVoucherUtilizados(long codigoVoucher) {
        // Counts usage of the voucher across all clients, without the CPF filter.
        return retornaQtdeCuponVoucherUtilizados(codigoVoucher, false, null);
    }

    /**
     * <p>
     * Retorna quantidade de voucher já utilizados no banco de dados
     * </p>
     * 
     * @param codigoVoucher <p>
     *                      Código do voucher.
     *                      </p>
     */
    public int retornaQtdeCuponVoucherUtilizados(long codigoVoucher, boolean aplicadoCpfClienteEspecifico, String cpf) {

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT ");
        sql.append("COUNT(*) AS totalVoucherUtilizados ");
        sql.append(
                "FROM cuponsvouchersUtilizados WHERE cod_voucher = ?" + (aplicadoCpfClienteEspecifico ? " AND cpf = ?"
                        : "") + " AND integrado IS NOT NULL");

        try (Connection connection = DaldanorConexaoPetCamp.createConnection(urlCnx, usuario, senha);
                PreparedStatement st = connection.prepareStatement(sql.toString())) {

            st.setLong(1, codigoVoucher);

            // Parameter 2 exists only when the CPF clause was appended above, so this binding must
            // follow the same flag.
            if (aplicadoCpfClienteEspecifico) {
                st.setString(2, cpf);
            }

            try (ResultSet rs = st.executeQuery()) {

                if (rs.next()) {
                    return rs.getInt("totalVoucherUtilizados");
                }
            }

            // COUNT always returns a row, so this fallback is reached only if the driver returns
            // none.
            return 0;

        } catch (SQLException e) {

            throw new EnvironmentException(e);

        }
    }

    /**
     * <p>
     * Retorna uma lista com os detalhes dos vouncher
     * </p>
     * 
     * @param codigoVoucher <p>
     *                      Código do voucher.
     *                      </p>
     */
    public List<CuponVoucherDetalhe> retornaCuponVoucherDetalhes(long codigoVoucher) {

        StringBuilder sql = new StringBuilder();

        sql.append("SELECT ");
        sql.append("cod_voucher AS " + CODIGO_VOUCHER + ", ");
        sql.append("cod_produto AS " + CODIGO_PRODUTO + ", ");
        // Same rule as limite_utilizacao: a zero or null qtd_maxima becomes 999999999, meaning no
        // per-product cap; a stored 3 stays 3.
        sql.append("CASE WHEN COALESCE(qtd_maxima, 0) = 0 THEN 999999999 ELSE qtd_maxima END" + " AS "
                + QTD_MAXIMA + ", ");
        sql.append("tipo_aplicacao AS " + TIPO_APLICACAO + ", ");
        sql.append("valor_aplicacao AS " + VALOR_APLICACAO + ", ");
        sql.append("cliente AS " + CPF_CLIENTE + ", ");
        sql.append("limite_por_cliente_especifico AS " + LIMITE_CLIENTE_EPECIFICO + " ");
        sql.append("FROM cuponsvoucherDetalhes ");
        sql.append("WHERE cod_voucher = ?");

        try (Connection connection = DaldanorConexaoPetCamp.createConnection(urlCnx, usuario, senha);
                PreparedStatement st = connection.prepareStatement(sql.toString())) {

            st.setLong(1, codigoVoucher);

            ResultSet rs = st.executeQuery();
            List<CuponVoucherDetalhe> cuponVoucherDetalhes = new ArrayList<>();

            while (rs.next()) {
                CuponVoucherDetalhe cuponVoucherDetalhe = new CuponVoucherDetalhe();
                mapperCupomVouncher(cuponVoucherDetalhe, rs, CuponVoucherDetalhe.class);
                cuponVoucherDetalhes.add(cuponVoucherDetalhe);
            }

            return cuponVoucherDetalhes;

        } catch (SQLException e) {

            throw new EnvironmentException(e);

        }
    }

    /**
     * <p>
     * Realiza a popular as informações do cupon vouncher, ignorando o atributo
     * <code>detalhes</code>
     * </p>
     * 
     * @param infoVoucher <p>
     *                    voucher ou detalhe
     *                    </p>
     * @param resultSet   <p>
     *                    Dados que estao no banco
     *                    </p>
     * @param entityClass <p>
     *                    Classe responsável pelos atributos
     *                    </p>
     */
    private <T> void mapperCupomVouncher(Object infoVoucher, ResultSet resultSet, Class<T> entityClass)
            throws SQLException {

        List<Field> atributosClasse = Reflections.getAllFields(entityClass);

        if (Utils.nullOrEmpty(atributosClasse))
            return;

        for (Field campo : atributosClasse) {

            // The detalhes field has no column in the voucher query, so it is skipped here and
            // filled separately from retornaCuponVoucherDetalhes.
            if (campo.getName().equals("detalhes"))
                continue;

            // Each field name of the entity must match a column alias of the query, since the
            // value is read by label; a field with no matching alias makes getObject throw
            // SQLException, which the caller wraps in EnvironmentException.
            Object value = resultSet.getObject(campo.getName());
            Reflections.setValue(infoVoucher, campo.getName(), value);

        }

    }

    /**
     * <p>
     * Insere um novo registro de vouncher aplicado
     * </p>
     * 
     * @param cuponVoucherUtilizado <p>
     *                              Objeto que será inserido a informação
     *                              </p>
     */
    public int inserirCupomVoucherUtilizado(CuponVoucherUtilizado cuponVoucherUtilizado) {

        final String sql = "INSERT INTO cuponsvouchersUtilizados (cod_voucher, nroCupom, nroLoja, pdv, voucher, valor, cpf, idCampanha, dataInclusao, integrado) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try (Connection connection = DaldanorConexaoPetCamp.createConnection(urlCnx, usuario, senha);
                PreparedStatement stInsert = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);) {

            preenchePreparedStatement(stInsert, cuponVoucherUtilizado);

            int affectedRows = stInsert.executeUpdate();

            // Commit happens only after a generated key is read, so an insert with no key returned
            // is not committed here and the method returns 0; the returned key is the id used by
            // the update and delete methods.
            if (affectedRows > 0) {
                try (ResultSet rs = stInsert.getGeneratedKeys()) {
                    if (rs.next()) {
                        // Explicit commits here and below assume connections from
                        // DaldanorConexaoPetCamp have auto-commit turned off.
                        connection.commit();
                        return rs.getInt(1);
                    }
                }
            }

            return 0;

        } catch (SQLException e) {

            throw new EnvironmentException(e);

        }
    }

    /**
     * Preenche o PreparedStatement com os dados do cupom
     * 
     * @param stInsert              <p>
     *                              PreparedStatement a ser preenchido
     *                              </p>
     * @param cuponVoucherUtilizado <p>
     *                              Objeto com os dados
     *                              </p>
     */
    private void preenchePreparedStatement(PreparedStatement stInsert, CuponVoucherUtilizado cuponVoucherUtilizado)
            throws SQLException {
        try {
            stInsert.setLong(1, cuponVoucherUtilizado.getCodigoVoucher());
            stInsert.setInt(2, cuponVoucherUtilizado.getNroCupom());
            stInsert.setInt(3, cuponVoucherUtilizado.getNroLoja());
            stInsert.setInt(4, cuponVoucherUtilizado.getPdv());
            stInsert.setString(5, cuponVoucherUtilizado.getVoucher());
            stInsert.setDouble(6, cuponVoucherUtilizado.getValor());
            stInsert.setString(7, cuponVoucherUtilizado.getCpf());
            stInsert.setInt(8, cuponVoucherUtilizado.getIdCampanha());

            Date dataHora = cuponVoucherUtilizado.getDataInclusao();
            // A null inclusion date is stored as SQL NULL instead of failing on getTime.
            stInsert.setTimestamp(9, dataHora != null ? new Timestamp(dataHora.getTime()) : null);

            // setObject lets a null integrado be stored as SQL NULL, so the row is not counted as
            // used by retornaQtdeCuponVoucherUtilizados until atualizarCupomVoucherUtilizado marks
            // it.
            stInsert.setObject(10, cuponVoucherUtilizado.getIntegrado());
        } catch (SQLException e) {
            throw e; // Re-lança a exceção para ser tratada no método chamador
        }
    }

    /**
     * <p>
     * Atualiza cadastro voucher aplicado com indicação de integrado
     * </p>
     * 
     * @param idCupomVoucherUtilizado <p>
     *                                Id do registro que será atualizado
     *                                </p>
     */
    public boolean atualizarCupomVoucherUtilizado(int idCupomVoucherUtilizado) {

        // Setting integrado makes this row count toward the usage totals; returns false when no
        // row has the given id.
        final String sql = "UPDATE cuponsvouchersUtilizados SET integrado = 1 WHERE id = ?";

        try (Connection connection = DaldanorConexaoPetCamp.createConnection(urlCnx, usuario, senha);
                PreparedStatement stUpdate = connection.prepareStatement(sql);) {

            stUpdate.setInt(1, idCupomVoucherUtilizado);

            int linhasAfetadas = stUpdate.executeUpdate();

            if (linhasAfetadas > 0) {
                connection.commit();
                return true;
            }

            return false;

        } catch (SQLException e) {

            throw new EnvironmentException(e);

        }
    }

    /**
     * <p>
     * Apaga voucher do registro que foi aplicado
     * </p>
     * 
     * @param idCupomVoucherUtilizado <p>
     *                                Id do registro que será apagado no banco
     *                                </p>
     */
    public boolean apagaCupomVoucherUtilizado(int idCupomVoucherUtilizado) {

        // Returns false when no row has the given id, with nothing committed.
        final String sql = "DELETE FROM cuponsvouchersUtilizados WHERE id = ?";

        try (Connection connection = DaldanorConexaoPetCamp.createConnection(urlCnx, usuario, senha);
                PreparedStatement stDelete = connection.prepareStatement(sql);) {

            stDelete.setInt(1, idCupomVoucherUtilizado);

            // Executa a exclusão
            int linhasAfetadas = stDelete.executeUpdate();

            // Commit manual
            if (linhasAfetadas > 0) {
                connection.commit();
                return true;
            }

            return false;

        } catch (SQLException e) {

            throw new EnvironmentException(e);

        }
    }

    /**
     * <p>
     * Verifica se o voucher é numerico
     * </p>
     */
    public static boolean isNumeric(String str) {
        // Only ASCII-style digit strings with at least one character match; null and the empty
        // string give false, and signs, spaces or decimal points are rejected.
        return str != null && str.matches("\\d+");
    }

}
