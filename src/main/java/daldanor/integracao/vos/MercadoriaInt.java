/*
 * Holds one product record exchanged by the integration layer as a plain Serializable bean. Every
 * field is private and is read or written only through a matching getter and setter, with no
 * validation, conversion or shared state. The Swagger @Schema annotations carry the documented
 * lengths, numeric formats and examples into the generated OpenAPI model, where the nested enums
 * appear as fixed value sets. Two lists link the product to its extra barcodes and, for composite
 * products, to its component items; both start empty on a new instance.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The schema name publishes this type as Mercadoria in the OpenAPI model, so the Int suffix of the
 * class name does not appear to API consumers.
 */
@Schema(name = "Mercadoria")
public class MercadoriaInt implements Serializable {

    /**
     * Fixed serialization version; changing it makes Java serialization reject instances written
     * with the old value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The T(n) title repeats the maxLength of 60. Both only describe the field in the generated
     * schema, and setCodigo stores any string, including a longer one or null, unchanged.
     */
    @Schema(description = "Código de registro da mercadoria, geralmente o GTIN, se a mercadoria não tiver GTIN, mandar o código da mercadoria dentro do ERP",
            title = "T(60)", maxLength = 60)
    private String codigo;

    @Schema(description = "Código interno da mercadoria dentro do ERP",
            title = "T(60)", maxLength = 60)
    private String codigoIntegracao;

    /**
     * Holds null until setTipo is called, because no default constant is assigned.
     */
    @Schema(description = "Se é mercadoria, serviço, etc.")
    private TipoMercadoriaInt tipo;

    @Schema(description = "Descrição completa da mercadoria",
            title = "T(120)", maxLength = 120)
    private String descricaoCompleta;

    @Schema(description = "Descrição resumida da mercadoria, esta será utilizada na impressão do cupom fiscal",
            title = "T(50)", maxLength = 50)
    private String descricaoReduzida;

    /**
     * Primitive boolean, so a new instance, or one whose setter is never called, reads as inactive
     * (false) rather than unknown.
     */
    @Schema(description = "Indica se a mercadoria está ativa, se não será bloqueada a venda da mesma",
            title = "L")
    private boolean ativa;

    @Schema(description = "Sigla fiscal da unidade de medida",
            title = "T(10)", maxLength = 10)
    private String unidadeMedida;

    /**
     * The minimum of 1 is only declared in the schema. As a primitive int the field starts at 0,
     * which lies outside that range until setOrigem is called.
     */
    @Schema(description = "Origem da mercadoria conforme regulamento do ICMS",
            title = "N(1)", example = "2", minimum = "1")
    private int origem;

    @Schema(description = "Nomenclatura comum do mercosul",
            title = "T(8)", maxLength = 8)
    private String ncm;

    @Schema(description = "Exceção do IPI da tabela TIPI",
            title = "T(3)", maxLength = 3)
    private String extipi;

    @Schema(description = "Não implementado",
            title = "T(512)", maxLength = 512)
    private String imagem;

    @Schema(description = "Mercadoria que será registrada junto com esta mercadoria, geralmente utilizada para vasilhame",
            title = "T(60)", maxLength = 60)
    private String codigoMercadoriaAssociada;

    @Schema(description = "Indicador de mercadoria destinada a maiores de 18 anos, quando esta mercadoria for registrada no PDV será solicitada data de nascimento e RG",
            title = "L")
    private boolean destinadoConsumidorMaior;

    @Schema(description = "Indica que é uma mercadoria que pode ser registrada utilizando a balança ligada ao PDV",
            title = "L")
    private boolean deBalanca;

    @Schema(description = "Indica que a mercadoria pode ser registrada com quantidade fracionada",
            title = "L")
    private boolean fracionada;

    /**
     * Kept as the wrapper Double so the three documented cases stay distinct: null, 0.0, and a
     * positive value such as 2.356. A primitive double would start at 0.0 and could not represent
     * the null case.
     */
    @Schema(description = "Quantidade máxima permitida em todo cupom para a mercadoria, se atributo não informado (null) não ocorrerá o bloqueio, se informar zero será utilizada a quantidade configurada no PDV para todas mercadorias",
            title = "N(12,3)", example = "2.356")
    private Double qtdeMaximaNaVenda;

    /**
     * Null until set; otherwise it holds one of the three constants of TipoMultiplicacaoInt.
     */
    @Schema(description = "Comportamento da multiplicação")
    private TipoMultiplicacaoInt permissaoMultiplicacao;

    /**
     * Nullable Double with three decimal places in the N(12,3) format, as in the example 2.356. It
     * is independent of permissaoMultiplicacao, so each can be set without the other.
     */
    @Schema(description = "Quantidade máxima permitida na multiplicação para o registro do item, sendo 1 significa que não pode ser utilizada a função de multiplicação de item",
            title = "N(12,3)", example = "2.356")
    private Double qtdeMaximaMultiplicacao;

    /**
     * Nullable like the other quantity limits. N(7,3) declares a narrower format than the N(12,3)
     * quantities above, while keeping three decimals.
     */
    @Schema(description = "Atributo só é utilizado quando a configuração do PDV “Faz o registro da caixa em unidades” estiver ativa, neste caso quando ocorrer o registro da caixa será feita a conversão automática para unidade, tanto da quantidade como do preço",
            title = "N(7,3)", example = "2.356")
    private Double qtdeEmbalagem;

    /**
     * The bean property is tipoControlaPesoSelf, taken from the getter and setter names, whose
     * spelling differs from the enum type TipoControlePesoSelfInt.
     */
    @Schema(description = "Somente para Sef Checkout")
    private TipoControlePesoSelfInt tipoControlaPesoSelf;

    /**
     * Nullable Double. The N(15,3) format carries the expected weight with three decimals.
     */
    @Schema(description = "Somente para Self Checkout, peso bruto esperado da mercadoria",
            title = "N(15,3)", example = "2.356")
    private Double pesoConferencia;

    /**
     * Percentage with two decimals, as in the example 2.35; it stays null when not sent.
     */
    @Schema(description = "Somente para Self Checkout, margem de erro do peso em percentual permitido para a mercadoria",
            title = "N(4,2)", example = "2.35")
    private Double margemPesoConferencia;

    /**
     * Pairs with taraMaximaConferencia. The two are stored independently, so any ordering between
     * them has to be kept by whoever fills this object.
     */
    @Schema(description = "Somente para Self Checkout, valor da tara mínima da mercadoria, é utilizado para mercadoria de balança quando a mesma é embalada dentro da loja",
            title = "N(5,3)", example = "2.356")
    private Double taraMinimaConferencia;

    @Schema(description = "Somente para Self Checkout, valor da tara máxima da mercadoria, é utilizado para mercadoria de balança quando a mesma é embalada dentro da loja",
            title = "N(5,3)", example = "2.356")
    private Double taraMaximaConferencia;

    /**
     * Starts as an empty ArrayList, so getCodigosAdicionais on a new instance returns an empty
     * list instead of null. setCodigosAdicionais can still replace it with null or with any other
     * list.
     */
    @Schema(description = "Códigos de barras adicionais da mercadoria")
    private List<MercadoriaCodigoInt> codigosAdicionais = new ArrayList<>();

    /**
     * Also starts empty. The schema expects entries when tipo is COMPOSICAO, but the field accepts
     * items whatever tipo holds.
     */
    @Schema(description = "Itens da composição se o tipo = COMPOSICAO")
    private List<MercadoriaComposicaoInt> itensComposicao = new ArrayList<>();

    /**
     * Primitive boolean, so it reads false unless setEanGtinValido(true) is called.
     */
    @Schema(description = "Indica que o GTIN da mercadoria é considerado válido",
            title = "L")
    private boolean eanGtinValido;

    @Schema(description = "Indicador de mercadoria do tipo producao (cliente quem produz), é utilizado para definir o CFOP que será utilizado na venda",
            title = "L")
    private boolean producao;

    /**
     * The section, group and subgroup codes are primitive ints that default to 0, below their
     * declared minimum of 1, until set.
     */
    @Schema(description = "Código da seção",
            title = "N(1)", example = "2", minimum = "1")
    private int codigoSecao;

    @Schema(description = "Código do grupo",
            title = "N(1)", example = "2", minimum = "1")
    private int codigoGrupo;

    @Schema(description = "Código do subgrupo",
            title = "N(1)", example = "2", minimum = "1")
    private int codigoSubgrupo;

    /**
     * Primitive boolean that reads false unless set.
     */
    @Schema(description = "Indica que a etiqueta de balança desta mercadoria terá informada a quantidade em unidade",
            title = "L")
    private boolean etiquetaEmUnidade;
    
    public String getCodigo() {
        return this.codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getCodigoIntegracao() {
        return this.codigoIntegracao;
    }

    public void setCodigoIntegracao(String codigoIntegracao) {
        this.codigoIntegracao = codigoIntegracao;
    }

    public TipoMercadoriaInt getTipo() {
        return this.tipo;
    }

    public void setTipo(TipoMercadoriaInt tipo) {
        this.tipo = tipo;
    }

    public String getDescricaoCompleta() {
        return this.descricaoCompleta;
    }

    public void setDescricaoCompleta(String descricaoCompleta) {
        this.descricaoCompleta = descricaoCompleta;
    }

    public String getDescricaoReduzida() {
        return this.descricaoReduzida;
    }

    public void setDescricaoReduzida(String descricaoReduzida) {
        this.descricaoReduzida = descricaoReduzida;
    }

    public boolean isAtiva() {
        return this.ativa;
    }

    public void setAtiva(boolean ativa) {
        this.ativa = ativa;
    }

    public String getUnidadeMedida() {
        return this.unidadeMedida;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        this.unidadeMedida = unidadeMedida;
    }

    public int getOrigem() {
        return this.origem;
    }

    public void setOrigem(int origem) {
        this.origem = origem;
    }

    public String getNcm() {
        return this.ncm;
    }

    public void setNcm(String ncm) {
        this.ncm = ncm;
    }

    public String getExtipi() {
        return this.extipi;
    }

    public void setExtipi(String extipi) {
        this.extipi = extipi;
    }

    public String getImagem() {
        return this.imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public String getCodigoMercadoriaAssociada() {
        return this.codigoMercadoriaAssociada;
    }

    public void setCodigoMercadoriaAssociada(String codigoMercadoriaAssociada) {
        this.codigoMercadoriaAssociada = codigoMercadoriaAssociada;
    }

    public boolean isDestinadoConsumidorMaior() {
        return this.destinadoConsumidorMaior;
    }

    public void setDestinadoConsumidorMaior(boolean destinadoConsumidorMaior) {
        this.destinadoConsumidorMaior = destinadoConsumidorMaior;
    }

    public boolean isDeBalanca() {
        return this.deBalanca;
    }

    public void setDeBalanca(boolean deBalanca) {
        this.deBalanca = deBalanca;
    }

    public boolean isFracionada() {
        return this.fracionada;
    }

    public void setFracionada(boolean fracionada) {
        this.fracionada = fracionada;
    }

    public Double getQtdeMaximaNaVenda() {
        return this.qtdeMaximaNaVenda;
    }

    public void setQtdeMaximaNaVenda(Double qtdeMaximaNaVenda) {
        this.qtdeMaximaNaVenda = qtdeMaximaNaVenda;
    }

    public TipoMultiplicacaoInt getPermissaoMultiplicacao() {
        return this.permissaoMultiplicacao;
    }

    public void setPermissaoMultiplicacao(TipoMultiplicacaoInt permissaoMultiplicacao) {
        this.permissaoMultiplicacao = permissaoMultiplicacao;
    }

    public Double getQtdeMaximaMultiplicacao() {
        return this.qtdeMaximaMultiplicacao;
    }

    public void setQtdeMaximaMultiplicacao(Double qtdeMaximaMultiplicacao) {
        this.qtdeMaximaMultiplicacao = qtdeMaximaMultiplicacao;
    }

    public Double getQtdeEmbalagem() {
        return this.qtdeEmbalagem;
    }

    public void setQtdeEmbalagem(Double qtdeEmbalagem) {
        this.qtdeEmbalagem = qtdeEmbalagem;
    }

    public TipoControlePesoSelfInt getTipoControlaPesoSelf() {
        return this.tipoControlaPesoSelf;
    }

    public void setTipoControlaPesoSelf(TipoControlePesoSelfInt tipoControlaPesoSelf) {
        this.tipoControlaPesoSelf = tipoControlaPesoSelf;
    }

    public Double getPesoConferencia() {
        return this.pesoConferencia;
    }

    public void setPesoConferencia(Double pesoConferencia) {
        this.pesoConferencia = pesoConferencia;
    }

    public Double getMargemPesoConferencia() {
        return this.margemPesoConferencia;
    }

    public void setMargemPesoConferencia(Double margemPesoConferencia) {
        this.margemPesoConferencia = margemPesoConferencia;
    }

    public Double getTaraMinimaConferencia() {
        return this.taraMinimaConferencia;
    }

    public void setTaraMinimaConferencia(Double taraMinimaConferencia) {
        this.taraMinimaConferencia = taraMinimaConferencia;
    }

    public Double getTaraMaximaConferencia() {
        return this.taraMaximaConferencia;
    }

    public void setTaraMaximaConferencia(Double taraMaximaConferencia) {
        this.taraMaximaConferencia = taraMaximaConferencia;
    }

    /**
     * Returns the list held by this object, not a copy, so items added through the returned list
     * become part of this product.
     */
    public List<MercadoriaCodigoInt> getCodigosAdicionais() {
        return this.codigosAdicionais;
    }

    /**
     * Stores the given reference as is. Later changes to the caller's list show through this
     * object, and passing null makes the getter return null.
     */
    public void setCodigosAdicionais(List<MercadoriaCodigoInt> codigosAdicionais) {
        this.codigosAdicionais = codigosAdicionais;
    }

    /**
     * Same sharing as getCodigosAdicionais: the component list is returned directly.
     */
    public List<MercadoriaComposicaoInt> getItensComposicao() {
        return this.itensComposicao;
    }

    public void setItensComposicao(List<MercadoriaComposicaoInt> itensComposicao) {
        this.itensComposicao = itensComposicao;
    }

    public boolean isEanGtinValido() {
        return this.eanGtinValido;
    }

    public void setEanGtinValido(boolean eanGtinValido) {
        this.eanGtinValido = eanGtinValido;
    }

    public boolean isProducao() {
        return producao;
    }

    public void setProducao(boolean producao) {
        this.producao = producao;
    }

    public int getCodigoSecao() {
        return codigoSecao;
    }

    public void setCodigoSecao(int codigoSecao) {
        this.codigoSecao = codigoSecao;
    }

    public int getCodigoGrupo() {
        return codigoGrupo;
    }

    public void setCodigoGrupo(int codigoGrupo) {
        this.codigoGrupo = codigoGrupo;
    }

    public int getCodigoSubgrupo() {
        return codigoSubgrupo;
    }

    public void setCodigoSubgrupo(int codigoSubgrupo) {
        this.codigoSubgrupo = codigoSubgrupo;
    }

    public boolean isEtiquetaEmUnidade() {
        return etiquetaEmUnidade;
    }

    public void setEtiquetaEmUnidade(boolean etiquetaEmUnidade) {
        this.etiquetaEmUnidade = etiquetaEmUnidade;
    }

    /**
     * Product kinds. As with the other nested enums, ordinal() and compareTo follow declaration
     * order, so inserting or reordering constants changes them while name() stays the same.
     */
    public static enum TipoMercadoriaInt {
        @Schema(description = "Mercadoria padrão")
        MERCADORIA,
        @Schema(description = "Indica que o item é um serviço")
        SERVICO,
        @Schema(description = "Quando marcada como composição deverá ser enviado também os itens que a compõe")
        COMPOSICAO,
        @Schema(description = "Indica que esta mercadoria é um vasilhame")
        VASILHAME;
        /**
         * Explicit private constructor, equivalent to the one Java supplies for any enum; the
         * constants take no arguments.
         */
        private TipoMercadoriaInt() {
        }
    }

    /**
     * Three multiplication policies. The numeric limit qtdeMaximaMultiplicacao is stored
     * separately alongside the chosen policy.
     */
    public static enum TipoMultiplicacaoInt {
        @Schema(description = "Não permite multiplicação no registro da mercadoria")
        NAO_PERMITE,
        @Schema(description = "Permite multiplicação no registro da mercadoria")
        PERMITE,
        @Schema(description = "Permite multiplicação no registro da mercadoria mas será solicitada autorização")
        PERMITE_COM_AUTORIZACAO;
        private TipoMultiplicacaoInt() {
        }
    }

    /**
     * Weight-control modes for self checkout. The chosen value lives in tipoControlaPesoSelf and,
     * like the other enum fields, is null until set.
     */
    public static enum TipoControlePesoSelfInt {
        //campo tipoControlaPesoSelf de mercadorias
        @Schema(description = "É necessário colocar a mercadoria na balança")
        CONTROLA,
        @Schema(description = "Não é necessário colocar a mercadoria")
        NAO_CONTROLA_NAO_COLOCA_BALANCA,
        @Schema(description = "Não há o controle de peso, mas solicita que a mercadoria seja colocada na balança")
        NAO_CONTROLA_COLOCA_BALANCA,
        @Schema(description = "Não é necessário colocar a mercadoria na balança mas solicita autorização")
        NAO_CONTROLA_NAO_BALANCA_SOLICITA_LIBERACAO;
        private TipoControlePesoSelfInt() {
        }
    }

}
