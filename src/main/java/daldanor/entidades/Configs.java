/*
 * Declares a fixed catalogue of configuration entries as enum constants. Each constant carries the
 * metadata needed to present and store one setting: its group, description, data type, optional
 * size and decimal places, optional map of option codes to labels with a flag, and optional
 * default text. The shape of each constant's argument list picks one of seven private
 * constructors, and the fuller constructors delegate to shorter ones before adding their own
 * fields. Option maps are built by private static helpers while each constant is being
 * constructed, some from the values of other enums. After all constants exist, a static
 * initializer uses defineTipoNivel to assign a GLOBAL or LOJA change level to selected constants,
 * and the getters expose everything as stored.
 */
package daldanor.entidades;

import daldanor.common.persistance.EnumPersistente;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants are constructed in declaration order before the static block further down runs. Every
 * constructor argument, including each helper call that builds an option map, is therefore
 * evaluated while Configs is still initialising. A constant given only group, text and type keeps
 * size 0, decimals 0, a null list, multiLista false and a null default.
 */
public enum Configs implements EnumPersistente {

    // PERMISSAO ;  
    PER_VENDA_PLU(GrupoConfig.PERMISSAO, "Permite vender itens com código interno", TipoDado.LOGICO),
    PER_MULTIPLA_ABERTURA(GrupoConfig.PERMISSAO, "Permite múltiplas aberturas de caixa (múltiplos operadores)", TipoDado.LOGICO),
    PER_CONSULTA_VENDA(GrupoConfig.PERMISSAO, "Permite consultar mercadoria durante a venda", TipoDado.LOGICO),
    PER_VENDER_CONSULTANDO(GrupoConfig.PERMISSAO, "Permite vender item consultado", TipoDado.LOGICO),
    PER_REVENDER_ULTIMO_ITEM(GrupoConfig.PERMISSAO, "Permite revender último item vendido", TipoDado.LOGICO),
    PER_VENDA_PRODUTO_PESO_PLU(GrupoConfig.PERMISSAO, "Permite vender mercadorias a peso com código interno", TipoDado.LOGICO),
    PER_VENDA_MERC_VENCIDA(GrupoConfig.PERMISSAO, "Permite vender mercadorias com validade vencida", TipoDado.LOGICO),
    PER_CANCELA_ITEM_CESTA(GrupoConfig.PERMISSAO, "Permite cancelar itens de uma cesta básica", TipoDado.LOGICO),
    PER_BLOQ_SUB_ITEM_COM_DESC(GrupoConfig.PERMISSAO, "Permite aplicar desconto no subtotal em cupom com desconto em itens", TipoDado.LOGICO),
    PER_PAK_DESCONTO_PRODUTO_OFERTA(GrupoConfig.PERMISSAO, "Permite aplicar desconto em mercadorias de pack promoção", TipoDado.LOGICO),
    PER_DESCONTO_PROMOCAO(GrupoConfig.PERMISSAO, "Permite aplicar desconto no subtotal em venda com pack promoção", TipoDado.LOGICO),
    PER_HABILITA_SUBTOTAL(GrupoConfig.PERMISSAO, "Permite aplicar desconto no subtotal da venda", TipoDado.LOGICO),
    PER_DESCONTO_MERCADORIA_OFERTA(GrupoConfig.PERMISSAO, "Permite aplicar desconto para mercadoria em oferta", TipoDado.LOGICO),
    PER_NAO_ZERAR_ITEM_PACK(GrupoConfig.PERMISSAO, "Não permite zerar valor do item no uso de promoção", TipoDado.LOGICO),
    PER_DESCONTO_VENDA_COM_MERCADORIA_OFERTA(GrupoConfig.PERMISSAO, "Permite aplicar desconto no subtotal da venda com mercadoria em oferta", TipoDado.LOGICO),
    PER_IGNORA_PLU_DIFERENCIADA(GrupoConfig.PERMISSAO, "Permite alterar tabela de preço para mercadoria de pack promoção", TipoDado.LOGICO),
    PER_SALDO_INICIAL_ZERO(GrupoConfig.PERMISSAO, "Permite saldo inicial zero na abertura de caixa", TipoDado.LOGICO),
    PER_SOMENTE_UMA_FIN_VENDA(GrupoConfig.PERMISSAO, "Permite somente uma finalizadora por venda", TipoDado.LOGICO),
    PER_OP_MULT_PDV(GrupoConfig.PERMISSAO, "Permite utilizar o operador em multiplos PDV ", TipoDado.LOGICO),
    PER_RENVIAR_VENDA_SEFAZ(GrupoConfig.PERMISSAO, "Permite reprocessar venda pendente no sefaz", TipoDado.LOGICO),
    PER_EXCLUIR__VENDA_SEFAZ(GrupoConfig.PERMISSAO, "Permite excluir venda pendente no sefaz", TipoDado.LOGICO),
    PER_MULTIPLAS_REDUCOES(GrupoConfig.PERMISSAO, "Permite multiplas reduções Z no mesmo dia", TipoDado.LOGICO),
    //BALANCA ; 
    BAL_PESO_MAXIMO(GrupoConfig.BALANCA, "Peso máximo de mercadoria de balança", TipoDado.NUMERO, 4, 3),
    /**
     * Uses the list constructor: size 1, an option map built fresh by getBalQtdeDig for this
     * constant alone, and multiLista false. No default text is passed, so getValorPadrao returns
     * null.
     */
    BAL_NUMERO_DIGITOS(GrupoConfig.BALANCA, "Número digitos do código na etiqueta", TipoDado.INTEIRO, 1, getBalQtdeDig(), false),
    BAL_CONFIRMA_PESO(GrupoConfig.BALANCA, "Confirma peso para registro com etiqueta", TipoDado.LOGICO),
    BAL_TIPO_ETIQUETA(GrupoConfig.BALANCA, "Tipo etiqueta de balança", TipoDado.INTEIRO, 1, getTipoEtiquetaBalanca(), false),
    BAL_ETQ_MERCADORIA_SEM_DIGITO(GrupoConfig.BALANCA, "Etiqueta de balança com codigo mercadoria sem digito", TipoDado.LOGICO),
    /**
     * A string right after the type selects the default-value constructor, so this LOGICO entry
     * gets default "true" while size and decimals stay 0.
     */
    BAL_BALANCA_AUTOMATICA(GrupoConfig.BALANCA, "Ativar balança automático para mercadoria de balança", TipoDado.LOGICO, "true"),
    //GERAL ;  
    GER_SOLICITAR_RG_BEBIDAS(GrupoConfig.GERAL, "Solicitar RG para mercadorias destinadas a maiores 18 anos", TipoDado.INTEIRO, 1, getGerBebidas(), false),
    /**
     * The code map comes from getGerIdentCodigo, which builds a new map on every call. This
     * constant and GER_IDENTIFICACAO_TECLADO_AUTORIZADOR therefore hold separate map instances
     * with equal contents, both with multiLista true.
     */
    GER_IDENTIFICACAO_TECLADO_OPERADOR(GrupoConfig.GERAL, "Identifica código do operador pelo teclado", TipoDado.INTEIRO, 2, getGerIdentCodigo(), true),
    GER_TIPO_IDENTIFICACAO_OPERADOR(GrupoConfig.GERAL, "Tipo de identificação de senha do operador", TipoDado.INTEIRO, 2, getGerIdentSenha(), true),
    GER_IDENTIFICACAO_TECLADO_AUTORIZADOR(GrupoConfig.GERAL, "Identifica código do autorizador pelo teclado", TipoDado.INTEIRO, 2, getGerIdentCodigo(), true),
    GER_TIPO_IDENTIFICACAO_AUTORIZADOR(GrupoConfig.GERAL, "Tipo de identificação de senha do autorizador", TipoDado.INTEIRO, 2, getGerIdentSenha(), true),
    GER_TOKEN_DIGITOS(GrupoConfig.GERAL, "Número de dígitos de identificação por token", TipoDado.INTEIRO, 2, 6),
    GER_TOKEN_EXPIRACAO(GrupoConfig.GERAL, "Tempo em segundos da expiração do token de identificação", TipoDado.INTEIRO, 4, 60),
    /**
     * Only a default string follows the type, so tamanho stays 0 here even though the default
     * "500" is stored.
     */
    GER_LIMITE_ITENS(GrupoConfig.GERAL, "Limite de itens na venda", TipoDado.INTEIRO, "500"),
    GER_ATUALIZA_TABELA(GrupoConfig.GERAL, "Atualiza tabela automática (carga tabela)", TipoDado.LOGICO),
    GER_EXIBE_FUNCOES(GrupoConfig.GERAL, "Exibe janela com as funções habilitadas", TipoDado.LOGICO),
    /**
     * Size, decimals and default together use the six-argument constructor. It sets the base
     * fields and the default "9999.99" first, then size 5 and 2 decimal places.
     */
    GER_VALOR_MAXIMO_ITEM(GrupoConfig.GERAL, "Valor máximo do item", TipoDado.NUMERO, 5, 2, "9999.99"),
    /**
     * Size and decimals are given without a default, so getValorPadrao returns null for this
     * entry.
     */
    GER_QTD_MAXIMA_MULTIPlICACAO_ITEM(GrupoConfig.GERAL, "Qtd Máxima Item Multiplicação", TipoDado.NUMERO, 5, 2),
    GER_VALOR_MAXIMO_CUPOM(GrupoConfig.GERAL, "Valor máximo no cupom", TipoDado.NUMERO, 5, 2, "9999.99"),
    GER_VALOR_MINIMO_CUPOM(GrupoConfig.GERAL, "Valor minimo no cupom", TipoDado.NUMERO, 5, 2, "0.00"),
    GER_DESCRICAO_REDUZIDA(GrupoConfig.GERAL, "Utiliza descrição reduzida dos itens no PDV", TipoDado.LOGICO),
    GER_PESQ_ETQ_PESO_PROD_UNITARIO(GrupoConfig.GERAL, "Pesquisa produto com etiqueta de balança, retornando valor unitário", TipoDado.LOGICO),
    GER_IMP_REL_CONFERENCIA(GrupoConfig.GERAL, "Emite relatório de conferência", TipoDado.LOGICO),
    GER_MODO_SANGRIA_FECHAMENTO(GrupoConfig.GERAL, "Modo de sangria no fechamento do caixa", TipoDado.INTEIRO, 1, getTipoSangria(), false),
    GER_IDENTIFICA_VENDEDOR(GrupoConfig.GERAL, "Solicita identificação do vendedor no inicio da venda", TipoDado.INTEIRO, 1, getTipoSolicitaVendedor(), false),
    GER_COMPORTAMENTO_TABELA_PRECO(GrupoConfig.GERAL, "Comportamento da Tabela de Preço no PDV", TipoDado.INTEIRO, 1, getTipoComportamentoTabelaPreco(), false),
    GER_ARMAZENA_XML_PDV(GrupoConfig.GERAL, "Armazena arquivo XML no pdv", TipoDado.LOGICO),
    GER_REMOVE_ITEM_CANCELAMENTO(GrupoConfig.GERAL, "Remove o item ao fazer o cancelamento", TipoDado.LOGICO),
    GER_REMOVE_FINALIZ_CANCELAMENTO(GrupoConfig.GERAL, "Remove a finalizadora ao fazer o cancelamento", TipoDado.LOGICO),
    GER_REMOVE_VENDA_CANCELAMENTO(GrupoConfig.GERAL, "Remove o cupom ao fazer o cancelamento", TipoDado.LOGICO),
    GER_SOLICITA_DADOS_CANC_CUPOM(GrupoConfig.GERAL, "Solicita dados ao cancelar cupom anterior", TipoDado.LOGICO),
    GER_MERCADORIA_GORJETA(GrupoConfig.GERAL, "Mercadoria utilizada como gorjeta na venda", TipoDado.INTEIRO),
    GER_DIALOGO_FUNCOES(GrupoConfig.GERAL, "Utiliza diálogo de funções", TipoDado.LOGICO),
    GER_EXIBE_SEMPRE_DIALOGOS(GrupoConfig.GERAL, "Exibe sempre diálogo para entrada de dados/confirmação", TipoDado.LOGICO),
    GER_DIALOGO_FINALIZADORA(GrupoConfig.GERAL, "Utiliza diálogo de finalizadoras", TipoDado.LOGICO),
    GER_NAO_SOLICITA_AUTORIZADOR(GrupoConfig.GERAL, "Não solicita autorizador se o operador possui permissão", TipoDado.LOGICO),
    /**
     * An int followed by a string selects the size-plus-default constructor: tamanho 40,
     * casasDecimais 0, and the message text stored as the default.
     */
    GER_MSG_AVISO_SANGRIA(GrupoConfig.GERAL, "Mensagem para quando atingir o limite de aviso de sangria", TipoDado.TEXTO, 40, "Efetuar sangria"),
    GER_MSG_BLOQUEIO_SANGRIA(GrupoConfig.GERAL, "Mensagem que será exibida quando atingir o limite de bloqueio de sangria", TipoDado.TEXTO, 40, "Bloqueio de venda por falta de sangria"),
    GER_TEMPO_ESPERA_AGUARD_RETORNO(GrupoConfig.GERAL, "Tempo de espera aguardando retorno (segundos)", TipoDado.INTEIRO),
    GER_TEMPO_INATIVIDADE(GrupoConfig.GERAL, "Tempo para entrada da tela de bloqueio (segundos)", TipoDado.INTEIRO),
    GER_VALIDAR_CAVETA_COM_SENSOR(GrupoConfig.GERAL, "Validar o status da gaveta com sensor", TipoDado.LOGICO),
    GER_UTL_PACK_PEDIDO_PDV(GrupoConfig.GERAL, "Utiliza pack promoção em pedidos no PDV", TipoDado.LOGICO),
    GER_UTL_CRM_PEDIDO_PDV(GrupoConfig.GERAL, "Utiliza CRM em pedidos no PDV", TipoDado.LOGICO),
    GER_UTL_DESCONTO_REC_TITULO(GrupoConfig.GERAL, "Utiliza desconto no recebimento de titulo", TipoDado.LOGICO),
    GER_UTL_ACRESCIMO_REC_TITULO(GrupoConfig.GERAL, "Utiliza acréscimo no recebimento de titulo", TipoDado.LOGICO),
    GER_CONFIRMA_CANCEL_ITEM_COM_CODIGO(GrupoConfig.GERAL, "Confirma cancelamento do item com código de barras", TipoDado.LOGICO),
    GER_SOLICITA_CLIENTE_LOJA(GrupoConfig.GERAL, "Solicita identificação de cliente Loja/Convênio no início da compra", TipoDado.LOGICO, "false"),
    GER_DESABILITA_OPCOES_DOC_CLIENTE(GrupoConfig.GERAL, "Desabilita diálogo de opções ao solicitar documento de cliente", TipoDado.LOGICO),
    GER_REGISTRA_CAIXA_EM_UNIDADE(GrupoConfig.GERAL, "Faz o registro da caixa em unidades", TipoDado.LOGICO, "false"),
    GER_CONTRAVALE_AUTENTICADO(GrupoConfig.GERAL, "Faz a autenticação do contra vale no PDV", TipoDado.LOGICO, "false"),
    GER_CONTRAVALE_CPF_CNPJ(GrupoConfig.GERAL, "Faz o controle do contra vale também por CPF/CNPJ", TipoDado.LOGICO, "false"),
    GER_CONTRAVALE_DIAS_EXP(GrupoConfig.GERAL, "Dias para expiração do contravale", TipoDado.INTEIRO),
    GER_CONSULTA_COMPLETA(GrupoConfig.GERAL, "Utiliza descrição completa na pesquisa de mercadorias", TipoDado.LOGICO),
    GER_UTL_DIALOGO_OP_FINALIZACAO_PDV(GrupoConfig.GERAL, "Utiliza diálogo de opções quando falhar a finalização do cupom", TipoDado.LOGICO),
    GER_SOLICITA_CONFIRMACAO_PESQUISA_PEDIDO(GrupoConfig.GERAL, "Solicita confirmação de pesquisa de pedido / comanda", TipoDado.LOGICO),
    GER_PAK_APLICA_TOTALIZACAO(GrupoConfig.GERAL, "Aplicar desconto de pack de promoção na totalização", TipoDado.LOGICO),
    GER_CADA_X_LEVE_Y_SEM_QTDE_DESC(GrupoConfig.GERAL, "Em promoções do tipo 'A cada X reais leve Y por' o desconto será aplicado sem a necessidade de atingir a quantidade de desconto", TipoDado.LOGICO),
    GER_SOLICITA_DATA_MERCADORIA_MAIOR_IDADE(GrupoConfig.GERAL, "Solicita data em mercadoria maior de 18 anos", TipoDado.LOGICO, "true"),
    /**
     * Same size-plus-default form: tamanho 2 and default "5" are stored, and casasDecimais stays
     * 0.
     */
    GER_PERC_MAXIMO_EXCLUI_MERCADORIA(GrupoConfig.GERAL, "Percentual máximo permitido para exclusão de mercadorias na importação de cadastros", TipoDado.INTEIRO, 2, "5"),
    /**
     * A TEXTO entry can also carry an option map; here the map is built from every
     * TipoCodigoEtiqueta value and multiLista is true.
     */
    GER_CODIGOS_ETIQUETA(GrupoConfig.GERAL, "Tipos de códigos aceitos para leitura de etiqueta (Leitor SK210)", TipoDado.TEXTO, 2, getGerTipoEtiquetaAceitos(), true),
    GER_DIAS_VALE_PRESENTE(GrupoConfig.GERAL, "Dias corridos para troca de vale presente", TipoDado.INTEIRO, "30"),
    GER_MENSAGEM_EXCLUSAO_DESCONTO_VALOR_PARCIAL(GrupoConfig.GERAL, "Mensagem de exclusão do desconto aplicado no meio de pagamento devido ao pagamento parcial.", TipoDado.TEXTO, 40),

    /**
     * ****************** IMPRESSAO ************************
     */
    IMP_ESPACAMENTO_LINHA_IMPRESSAO(GrupoConfig.IMPRESSAO, "Espaçamento entre linhas na impressão do PDV (0-32).", TipoDado.INTEIRO, "4"),
    /**
     * The default is kept as one string, "48,64"; any splitting of it is left to whoever reads
     * getValorPadrao.
     */
    IMP_QTDE_COLUNAS_IMPRESSAO(GrupoConfig.IMPRESSAO, "Quantidade de caracteres para Fonte 1 e 2 na impressão do Cupom.", TipoDado.TEXTO, 7, "48,64"),
    GER_IMPRIMIR_TEXTO_OFERTA_ITEM(GrupoConfig.IMPRESSAO, "Imprimir texto de oferta por item", TipoDado.LOGICO, "false"),
    GER_IMP_COMPROVANTE_PACOTE(GrupoConfig.IMPRESSAO, "Impressão Comprovante de Retirada de Pacote", TipoDado.LOGICO, "false"),
    GER_IMP_TEFVIA_FECHAMENTO(GrupoConfig.IMPRESSAO, "Impressão dos comprovantes de TEF no fechamento de caixa", TipoDado.LOGICO, "true"),
    GER_APENAS_VIA_CLIENTE(GrupoConfig.IMPRESSAO, "Imprimir apenas via cliente TEF", TipoDado.LOGICO, "false"),
    GER_IMP_OBRIGATORIO(GrupoConfig.IMPRESSAO, "Impressão obrigatória", TipoDado.LOGICO),
    GER_UTILIZA_IMP_REDUZIDA_CUPOM(GrupoConfig.IMPRESSAO, "Utiliza impressão reduzida no cupom", TipoDado.LOGICO),
    GER_IMP_CODIGO_INTERNO_CUPOM(GrupoConfig.IMPRESSAO, "Imprime código interno do item no cupom", TipoDado.LOGICO),
    GER_IMP_ABERTURA(GrupoConfig.IMPRESSAO, "Imprime abertura de caixa", TipoDado.LOGICO),
    GER_IMP_FECHAMENTO(GrupoConfig.IMPRESSAO, "Imprime fechamento de caixa", TipoDado.LOGICO),
    GER_IMP_TEF_CUPOM(GrupoConfig.IMPRESSAO, "Imprime comprovante TEF junto com cupom fiscal", TipoDado.LOGICO),
    /**
     * Size 0 is passed explicitly together with an option map. Every other list-backed entry
     * passes 1 or 2 here, so this is the only list entry whose getTamanho returns 0.
     */
    GER_IMP_ITENS_CANC_DESC(GrupoConfig.IMPRESSAO, "Imprime itens cancelados e com descontos", TipoDado.INTEIRO, 0, getTipoImpressaoCancelamentoDesconto(), false),
    /**
     * AREADETEXTO with size 254 and no default, through the size-only constructor.
     */
    GER_MSG_RODAPE_CUPOM(GrupoConfig.IMPRESSAO, "Mensagem a ser impressa no rodapé do cupom", TipoDado.AREADETEXTO, 254),
    SELF_IMPRESSAO_DESTAQUE_CUPOM(GrupoConfig.IMPRESSAO, "Exibe número da venda / pedido em destaque na impressão do cupom", TipoDado.LOGICO),
    SELF_IMPRESSAO_DESTAQUE_CUPOM_PREFIXO(GrupoConfig.IMPRESSAO, "Prefixo do número da venda / pedido em destaque na impressão", TipoDado.TEXTO, 30),
    GER_IMPRESSAO_TRIB_ITENS(GrupoConfig.IMPRESSAO, "Imprimir valor dos tributos nos itens", TipoDado.LOGICO, "true"),
    IMP_QUEBRA_CAIXA(GrupoConfig.IMPRESSAO, "Imprimir comprovante de quebra de caixa no fechamento de caixa", TipoDado.LOGICO),

    //CAT 60 ;  
    NFP_SOLICITAR_AUTO_CLIENTE(GrupoConfig.CAT60, "Solicita identificação do cliente para nota do estado", TipoDado.INTEIRO, 1, getNFPSolAutoCliente(), false),
    NFP_PERGUNTA_NOTA_ESTADO(GrupoConfig.CAT60, "Pergunta da nota de estado", TipoDado.TEXTO, 40),
    NFP_PERGUNTA_NOTA_PINPAD(GrupoConfig.CAT60, "Realiza a pergunta da nota de estado pelo Pinpad", TipoDado.LOGICO),
    NFP_INFORMAR_NOME(GrupoConfig.CAT60, "Informar nome", TipoDado.LOGICO),
    NFP_APROVEITAR_CPF(GrupoConfig.CAT60, "Utiliza o CPF da nota / CRM em outras operações", TipoDado.LOGICO),
    NFP_ENTRADA_DADOS(GrupoConfig.CAT60, "Tipo entrada de dados", TipoDado.TEXTO, 2, getNFPEntradaDados(), true),
    NFP_VALOR_OBRIGA_IDENTIFICACAO(GrupoConfig.CAT60, "Valor que obriga a identificação do cliente na nota", TipoDado.NUMERO, 10, 2),
    // TROCO ; 
    TRC_VALOR_FIXO(GrupoConfig.TROCO, "Valor fixo abertura(Troco Inicial)(R$ 0,00 permitir alterar)", TipoDado.NUMERO, 5, 2),
    TRC_VALOR_MAXIMO(GrupoConfig.TROCO, "Valor máximo abertura(Troco Inicial)", TipoDado.NUMERO, 5, 2),
    // DESCONTO ; 
    DES_PERCENTUAL_MAXIMO(GrupoConfig.DESCONTO, "Percentual máximo de desconto", TipoDado.NUMERO, 2, 2),
    DES_CRM_PROMOCAO(GrupoConfig.DESCONTO, "Aplica desconto de CRM em mercadorias com pack promoção", TipoDado.LOGICO, "true"),
    DES_NAO_RATEIA_SUBTOTAL_PROMOCAO(GrupoConfig.DESCONTO, "Não rateia desconto no subtotal em mercadorias com promoção", TipoDado.LOGICO),
    DES_NAO_RATEIA_SUBTOTAL_OFERTA(GrupoConfig.DESCONTO, "Não rateia desconto no subtotal em mercadorias em oferta", TipoDado.LOGICO),
    DES_NAO_RATEIA_SUBTOTAL_CRM(GrupoConfig.DESCONTO, "Não rateia desconto no subtotal em mercadorias com desconto de CRM", TipoDado.LOGICO),
    DES_NAO_RATEIA_SUBTOTAL_MANUAL(GrupoConfig.DESCONTO, "Não rateia desconto no subtotal em mercadorias com desconto no item", TipoDado.LOGICO),
    DES_PROIBE_DESC_VALOR_SUBTOTAL(GrupoConfig.DESCONTO, "Proíbe desconto em valor no subtotal", TipoDado.LOGICO),
    //DIRETORIO ;  
    DIR_IMPORTACAO(GrupoConfig.DIRETORIO, "Importação", TipoDado.TEXTO, 50),
    DIR_EXPORTACAO(GrupoConfig.DIRETORIO, "Exportação", TipoDado.TEXTO, 50),
    DIR_IMPRESSAO(GrupoConfig.DIRETORIO, "Impressão", TipoDado.TEXTO, 50),
    DIR_ETIQUETA(GrupoConfig.DIRETORIO, "Etiqueta", TipoDado.TEXTO, 50),
    DIR_IMPORTACAO2(GrupoConfig.DIRETORIO, "Importacão 2", TipoDado.TEXTO, 50),
    DIR_EXPORTACAO2(GrupoConfig.DIRETORIO, "Exportação 2", TipoDado.TEXTO, 50),
    //QUESTIONARIOS ;  
    QST_CODIGO(GrupoConfig.QUESTIONARIO, "Código", TipoDado.NUMERO, 6),
    QST_PERGUNTA(GrupoConfig.QUESTIONARIO, "Pergunta", TipoDado.TEXTO, 100),
    QST_TIPO(GrupoConfig.QUESTIONARIO, "Tipo", TipoDado.INTEIRO, 1, getQSTTipo(), false),
    QST_LIMITE(GrupoConfig.QUESTIONARIO, "Limite/Tamanho", TipoDado.TEXTO, 150),
    SEG_ENDERECO_LICSERVER(GrupoConfig.GERAL, "Servidor de Licenças", TipoDado.TEXTO, 120),
    // Configuração do Envio de e-mail
    EMAIL_MODO_SEGURANCA(GrupoConfig.EMAIL, "Modo de Segurança", TipoDado.INTEIRO, 1, getSeguracaoEnvio(), false),
    EMAIL_PORTASSH(GrupoConfig.EMAIL, "Porta", TipoDado.INTEIRO, 4),
    EMAIL_USUARIOSMTP(GrupoConfig.EMAIL, "Usuário SMTP", TipoDado.TEXTO, 120),
    EMAIL_ENDERECOSMTP(GrupoConfig.EMAIL, "Endereço servidor SMTP", TipoDado.TEXTO, 120),
    /**
     * Like every constant, this SENHA entry holds only metadata and no default. The setting's
     * actual value is not kept anywhere in this enum.
     */
    EMAIL_SENHASMTP(GrupoConfig.EMAIL, "Senha SMTP", TipoDado.SENHA, 120),
    EMAIL_DESTINATARIOS(GrupoConfig.EMAIL, "Destinatário em Cópia", TipoDado.TEXTO, 999),
    EMAIL_ENVIO_DESTINATARIO(GrupoConfig.EMAIL, "Realizar envio de email ao finalizar a venda para o destinatário em cópia", TipoDado.LOGICO),
    //VASILHAME ;  
    VAS_STATUS_SERVICO(GrupoConfig.VASILHAME, "Utilizar controle de Vasilhame", TipoDado.LOGICO),
    VAS_NRO_VIAS_IMPRESSAO(GrupoConfig.VASILHAME, "Número de vias para impressão", TipoDado.INTEIRO, 2, "1"),
    VAS_FLUXO_VASILHAME(GrupoConfig.VASILHAME, "Solicita Vasilhame", TipoDado.INTEIRO, 1, getSolicitaVasilhame(), false),
    //LIMPEZA ;  
    LIMP_HORA_EXECUCAO(GrupoConfig.LIMPEZA, "Horário em que executa a limpeza no servidor Servidor", TipoDado.INTEIRO, 2, "3"),
    LIMP_DIAS_VENDAS_SERVIDOR(GrupoConfig.LIMPEZA, "Número de dias de vendas armazenadas no Servidor", TipoDado.INTEIRO, 4, "180"),
    LIMP_DIAS_PEDIDOS_ABERTO_SERVIDOR(GrupoConfig.LIMPEZA, "Número de dias de pedidos abertos armazenadas no Servidor", TipoDado.INTEIRO, 4, "180"),
    LIMP_DIAS_PEDIDOS_SERVIDOR(GrupoConfig.LIMPEZA, "Número de dias de pedidos(cancelados e finalizados) armazenadas no Servidor", TipoDado.INTEIRO, 4, "180"),
    LIMP_DIAS_VENDAS_PDV(GrupoConfig.LIMPEZA, "Número de dias de vendas armazenadas no PDV", TipoDado.INTEIRO, 4, "180"),
    //SELF ;  
    SELF_TEMPO_ESPERA_AJUDA_FISCAL(GrupoConfig.SELF, "Tempo de espera para chamar o fiscal (Segundos)", TipoDado.INTEIRO),
    SELF_TEMPO_ATIVO_MENSAGEM_MERCADORIA_CLIENTE(GrupoConfig.SELF, "Tempo em que o painel/diálogo para PDV self sem balança e sem controle peso (Segundos)", TipoDado.INTEIRO),
    SELF_MARGEM_PESO_BALANCA(GrupoConfig.SELF, "Margem de erro (KG) para balança", TipoDado.NUMERO, 4, 3),
    SELF_TEMPO_MAXIMO_INATIVIDADE(GrupoConfig.SELF, "Tempo de inatividade de cupom aberto, após este tempo o cupom será cancelado automaticamente (Minutos)", TipoDado.INTEIRO),
    SELF_SOLICITA_LIBERACAO_MERC_DESTINADA_MAIOR(GrupoConfig.SELF, "Solicita autorizador se mercadoria for destinada a maiores de 18 anos", TipoDado.LOGICO),
    SELF_TEMPO_EXIBICAO_MERC_CONSULTADA(GrupoConfig.SELF, "Tempo de exibição para mercadorias consultadas em Modo Terminal de Consulta (Segundos)", TipoDado.INTEIRO, 3, "10"),
    SELF_BLOUEIA_ERRO_CONEXAO_TEF(GrupoConfig.SELF, "Bloqueia PDV self quando ocorre erro de conexão do TEF", TipoDado.LOGICO, "false"),
    //FISCAL ;  
    FIS_DEDUZIR_ICMS_BASE_PISCONFINS(GrupoConfig.FISCAL, "Deduzir Valor do ICMS da Base do Pis/Cofins", TipoDado.LOGICO, "false"),
    FIS_TEMPO_LIMITE_CANCELAMENTO(GrupoConfig.FISCAL, "Tempo limite para cancelamento de venda(Minutos)", TipoDado.INTEIRO),
    LEITURA_DIGITACAO_PEDIDO_COMANDA(GrupoConfig.GERAL, "Leitura / Digitação dos pedidos / Comandas", TipoDado.INTEIRO, 1, getUsarDigitoVerificador(), false),
    MS_CODIGO_MERC_SUGERIDA(GrupoConfig.MERCADORIA_SUGERIDA, "Código da mercadoria a ser sugerida", TipoDado.TEXTO, 13),
    MS_SUGERE_MERCADORIA(GrupoConfig.MERCADORIA_SUGERIDA, "Solicita mercadoria sugerida ", TipoDado.INTEIRO, 1, getMercadoriaSugerida(), false),
    MS_PERGUNTA_MERC_SUGERIDA(GrupoConfig.MERCADORIA_SUGERIDA, "Pergunta mercadoria sugerida ", TipoDado.TEXTO, 40),
    MS_OBRIGATORIO_INFORMAR_MERC_SUGERIDA(GrupoConfig.MERCADORIA_SUGERIDA, "Obrigatório informar mercadoria sugerida ", TipoDado.LOGICO, "false"),
    MS_QTDE_FIXA_MERC_SUGERIDA(GrupoConfig.MERCADORIA_SUGERIDA, "Utiliza qtde fixa mercadoria sugerida ", TipoDado.INTEIRO),
    FIS_REDUCAO_BC_ICMS(GrupoConfig.FISCAL, "Aplicar redução de base de cálculo de ICMS no PDV (CST 20)", TipoDado.LOGICO, "false"),
    /**
     * The semicolon closes the constant list; everything below is shared by all constants. This
     * entry's option map offers three codes, 1 to 3.
     */
    DES_CRM_FLUXO_PROCESSAMENTO(GrupoConfig.DESCONTO, "Aplicar desconto em cascata (todos os CRM), o primeiro ou melhor preço", TipoDado.INTEIRO, 1, getFluxoAplicacaoDescontoCRM(), false);

    /**
     * Base constructor for group, description and type. The size-based and size-and-decimals
     * constructors reach it through delegation.
     */
    private Configs(GrupoConfig grupo, String descricao, TipoDado tipoDado) {
        this.grupo = grupo;
        this.descricao = descricao;
        this.tipoDado = tipoDado;
    }

    /**
     * Runs while MS_SUGERE_MERCADORIA is being constructed, before the static block. It reads no
     * static fields of Configs, only literals, so it does not depend on initialisation order. Keys
     * 1 and 2 are stored as boxed Integers.
     */
    private static Map<Object, Object> getMercadoriaSugerida() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(1, "No Início");
        retorno.put(2, "Na Totalização");
        return retorno;
    }

    /**
     * Sets the three base fields itself instead of delegating, then the default. Size and decimals
     * stay 0 unless a caller such as the six-argument constructor fills them afterwards.
     */
    private Configs(GrupoConfig grupo, String descricao, TipoDado tipoDado, String valorPadrao) {
        this.grupo = grupo;
        this.descricao = descricao;
        this.tipoDado = tipoDado;
        this.valorPadrao = valorPadrao;
    }

    /**
     * Delegates to the base constructor, then stores size and decimals; the default stays null.
     */
    private Configs(GrupoConfig grupo, String descricao, TipoDado tipoDado, int tamanho, int casasDecimais) {
        this(grupo, descricao, tipoDado);
        this.tamanho = tamanho;
        this.casasDecimais = casasDecimais;
    }

    /**
     * Delegates to the default-text constructor first, so group, description, type and default are
     * set before size and decimals.
     */
    private Configs(GrupoConfig grupo, String descricao, TipoDado tipoDado, int tamanho, int casasDecimais,
            String valorPadrao) {
        this(grupo, descricao, tipoDado, valorPadrao);
        this.tamanho = tamanho;
        this.casasDecimais = casasDecimais;
    }

    /**
     * Goes through the size-only constructor, then stores the given map reference and the flag.
     * casasDecimais stays 0 and the default stays null for every list-backed entry.
     */
    private Configs(GrupoConfig grupo, String descricao, TipoDado tipoDado, int tamanho, Map<Object, Object> lista,
            boolean multiLista) {
        this(grupo, descricao, tipoDado, tamanho);
        this.lista = lista;
        this.multiLista = multiLista;
    }

    /**
     * Size-only form; the list constructor and the size-plus-default constructor both pass through
     * it.
     */
    private Configs(GrupoConfig grupo, String descricao, TipoDado tipoDado, int tamanho) {
        this(grupo, descricao, tipoDado);
        this.tamanho = tamanho;
    }

    /**
     * Chains through the size-only constructor and then stores the default. For example,
     * VAS_NRO_VIAS_IMPRESSAO ends with tamanho 2, casasDecimais 0 and default "1".
     */
    private Configs(GrupoConfig grupo, String descricao, TipoDado tipoDado, int tamanho, String valorPadrao) {
        this(grupo, descricao, tipoDado, tamanho);
        this.valorPadrao = valorPadrao;
    }

    /**
     * Tag chosen per constant for the kind of value the setting holds; the enum itself carries no
     * behaviour.
     */
    public enum TipoDado {
        LOGICO, DATA, NUMERO, TEXTO, INTEIRO, SENHA, AREADETEXTO;
    }

    /**
     * Change level, assigned only to the constants named in the static initializer.
     */
    public enum TipoNivelLiberaAlteracao {

        GLOBAL, LOJA;
    }
    private GrupoConfig grupo;
    private String descricao;
    private TipoDado tipoDado;
    /**
     * Zero whenever the chosen constructor takes no size.
     */
    private int tamanho;
    /**
     * Zero unless one of the two constructors that take decimal places was used.
     */
    private int casasDecimais;
    /**
     * Null for every constant built without the list constructor; keys are the option codes and
     * values their labels.
     */
    private Map<Object, Object> lista;
    private boolean multiLista;
    /**
     * Not set by any constructor. Only defineTipoNivel writes it, which is why it is not final;
     * constants it never names keep null.
     */
    private TipoNivelLiberaAlteracao tipoNivelLiberaAlteracao;
    /**
     * Null unless a default string was passed; booleans and numbers are kept as text, such as
     * "true" or "9999.99".
     */
    private String valorPadrao;
    static {

        // This static initializer runs once, after every constant has been constructed, so all the
        // references passed here are already set. It marks fifteen constants GLOBAL.
        // LIMP_DIAS_VENDAS_PDV is not among them and keeps a null level.
        defineTipoNivel(TipoNivelLiberaAlteracao.GLOBAL, LIMP_DIAS_VENDAS_SERVIDOR,
                LIMP_DIAS_PEDIDOS_ABERTO_SERVIDOR, LIMP_DIAS_PEDIDOS_SERVIDOR, LIMP_HORA_EXECUCAO, // LIMPEZA ; 
                GER_REMOVE_ITEM_CANCELAMENTO, GER_REMOVE_FINALIZ_CANCELAMENTO,
                GER_REMOVE_VENDA_CANCELAMENTO, GER_MERCADORIA_GORJETA, // GERAL ; 
                GER_TEMPO_ESPERA_AGUARD_RETORNO, // GER ; 
                QST_CODIGO, QST_PERGUNTA, QST_TIPO, QST_LIMITE, // QUESTIONARIOS ; 
                SEG_ENDERECO_LICSERVER, FIS_DEDUZIR_ICMS_BASE_PISCONFINS// Fiscal
        ); // DIRETORIO ;
        // Marks nine constants LOJA. No constant appears in both calls; if one did, this later
        // call would overwrite the GLOBAL value.
        defineTipoNivel(TipoNivelLiberaAlteracao.LOJA, DIR_IMPORTACAO, DIR_EXPORTACAO, DIR_IMPRESSAO, DIR_ETIQUETA,
                DIR_IMPORTACAO2, DIR_EXPORTACAO2, NFP_PERGUNTA_NOTA_ESTADO, // CAT 60
                NFP_VALOR_OBRIGA_IDENTIFICACAO, FIS_REDUCAO_BC_ICMS // Fiscal
        );
    }

    /**
     * Each Integer key maps to the same digit as a String, for example key 5 to "5".
     */
    private static Map<Object, Object> getBalQtdeDig() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(4, "4");
        retorno.put(5, "5");
        retorno.put(6, "6");
        return retorno;
    }

    /**
     * Adds one entry per TipoSolicitacaoRG constant, keyed by its code. Calling values() here
     * triggers that enum's own initialisation while Configs is still being built. A repeated code
     * would keep only the later label.
     */
    private static Map<Object, Object> getGerBebidas() {
        Map<Object, Object> retorno = new HashMap<>();
        for (TipoSolicitacaoRG item : TipoSolicitacaoRG.values()) {
            retorno.put(item.getCodigo(), item.getDescricao());
        }
        return retorno;
    }

    /**
     * Builds a new four-entry map on every call, with keyboard, biometric, reader and token codes.
     * getGerIdentCodigo relies on getting a fresh copy it can trim.
     */
    private static Map<Object, Object> getGerIdentSenha() {
        Map<Object, Object> retorno = new HashMap<>();
        DispositivoEntrada teclado = DispositivoEntrada.TECLADO;
        retorno.put(teclado.getCodigo(), teclado.getDescricao());
        DispositivoEntrada biometria = DispositivoEntrada.BIOMETRIA;
        retorno.put(biometria.getCodigo(), biometria.getDescricao());
        DispositivoEntrada cartao = DispositivoEntrada.LEITOR;
        // Only the reader entry gets a suffix added to its description.
        retorno.put(cartao.getCodigo(), cartao.getDescricao() + "(Cartão)");
        DispositivoEntrada token = DispositivoEntrada.TOKEN;
        retorno.put(token.getCodigo(), token.getDescricao());
        return retorno;
    }

    /**
     * Starts from a fresh map from getGerIdentSenha and removes the biometric and token codes,
     * leaving the keyboard and reader entries. Because the source map is new on each call, these
     * removals never affect the maps stored on the password-type constants.
     */
    private static Map<Object, Object> getGerIdentCodigo() {
        Map<Object, Object> retorno = getGerIdentSenha();
        retorno.remove(Integer.valueOf(DispositivoEntrada.BIOMETRIA.getCodigo()));
        retorno.remove(Integer.valueOf(DispositivoEntrada.TOKEN.getCodigo()));
        return retorno;
    }

    /**
     * Three positions, keyed 1 to 3.
     */
    private static Map<Object, Object> getNFPSolAutoCliente() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(1, "Na totalização");
        retorno.put(2, "No Item");
        retorno.put(3, "Na Finalização");
        return retorno;
    }

    /**
     * The same 1 and 2 labels as the first two entries of getNFPSolAutoCliente, without code 3.
     */
    private static Map<Object, Object> getSolicitaVasilhame() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(1, "Na totalização");
        retorno.put(2, "No Item");
        return retorno;
    }

    private static Map<Object, Object> getNFPEntradaDados() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(1, "Teclado");
        retorno.put(2, "PinPad");
        return retorno;
    }

    /**
     * Keys start at 0 here, as they also do in the label, security, salesperson and price-table
     * maps; the other literal maps start at 1.
     */
    private static Map<Object, Object> getQSTTipo() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(0, "Predefinida (Sim/Não)");
        retorno.put(1, "Personalizada");
        return retorno;
    }

    /**
     * Two options, keyed 0 and 1.
     */
    private static Map<Object, Object> getTipoEtiquetaBalanca() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(0, "Preço");
        retorno.put(1, "Peso");
        return retorno;
    }

    /**
     * Three options, keyed 1 to 3.
     */
    private static Map<Object, Object> getTipoSangria() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(1, "Não faz Sangria");
        retorno.put(2, "Sangria obrigatória");
        retorno.put(3, "Sangria automática");
        return retorno;
    }

    /**
     * Three options, keyed 0 to 2.
     */
    private static Map<Object, Object> getSeguracaoEnvio() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(0, "Sem segurança");
        retorno.put(1, "SSL");
        retorno.put(2, "TLS");
        return retorno;
    }

    /**
     * Three options, keyed 0 to 2.
     */
    private static Map<Object, Object> getTipoSolicitaVendedor() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(0, "Não solicita");
        retorno.put(1, "Solicita e não obrigatório");
        retorno.put(2, "Solicita e obrigatório");
        return retorno;
    }

    /**
     * Three options, keyed 0 to 2.
     */
    private static Map<Object, Object> getTipoComportamentoTabelaPreco() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(0, "Padrão");
        retorno.put(1, "Desconto visual");
        retorno.put(2, "Desconto no item");
        return retorno;
    }

    /**
     * Code 3 combines the choices of codes 1 and 2 as a single option.
     */
    private static Map<Object, Object> getTipoImpressaoCancelamentoDesconto() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(1, "Imprimir cancelamento");
        retorno.put(2, "Imprimir desconto");
        retorno.put(3, "Imprimir cancelamento e desconto");
        return retorno;
    }

    /**
     * Two options, keyed 1 and 2.
     */
    private static Map<Object, Object> getUsarDigitoVerificador() {
        Map<Object, Object> retorno = new HashMap<>();
        retorno.put(1, "Ignora dígito");
        retorno.put(2, "Valida dígito");

        return retorno;
    }

    /**
     * Built the same way as getGerBebidas, one entry per TipoCodigoEtiqueta value keyed by its
     * code.
     */
    private static Map<Object, Object> getGerTipoEtiquetaAceitos() {
        Map<Object, Object> retorno = new HashMap<>();
        for (TipoCodigoEtiqueta item : TipoCodigoEtiqueta.values()) {
            retorno.put(item.getCodigo(), item.getDescricao());
        }
        return retorno;
    }

    /**
     * Three options, keyed 1 to 3.
     */
    private static Map<Object, Object> getFluxoAplicacaoDescontoCRM() {
        Map<Object, Object> retorno = new HashMap<>();

        retorno.put(1, "Em Cascata (Todos)");
        retorno.put(2, "O Primeiro");
        retorno.put(3, "Melhor Preço");
        return retorno;
    }

    /**
     * Returns 0 for every constant; this enum stores no per-constant code.
     */
    @Override
    public int getCodigo() {
        return 0;
    }

    /**
     * Returns the description text passed to the constructor, unchanged.
     */
    @Override
    public String getDescricao() {
        return descricao;
    }

    public GrupoConfig getGrupo() {
        return grupo;
    }

    public TipoDado getTipoDado() {
        return tipoDado;
    }

    public int getTamanho() {
        return tamanho;
    }

    public int getCasasDecimais() {
        return casasDecimais;
    }

    /**
     * Returns the map instance held by the constant rather than a copy, so changes made through it
     * are seen by every later caller. Returns null for entries without options. Because the maps
     * are HashMaps, any display order has to come from the consumer.
     */
    public Map<Object, Object> getLista() {
        return lista;
    }

    /**
     * False for every constant not built with the list constructor.
     */
    public boolean isMultiLista() {
        return multiLista;
    }

    /**
     * Returns null for every constant not named in the static initializer.
     */
    public TipoNivelLiberaAlteracao getTipoNivelLiberaAlteracao() {
        return tipoNivelLiberaAlteracao;
    }

    /**
     * Returns null when the constant was declared without a default string.
     */
    public String getValorPadrao() {
        return valorPadrao;
    }

    /**
     * Writes the given level onto each listed constant, called by the static initializer. An empty
     * argument list does nothing, and a constant passed again in a later call takes the later
     * level.
     */
    private static void defineTipoNivel(TipoNivelLiberaAlteracao tipo, Configs... configs) {
        for (Configs c : configs) {
            c.tipoNivelLiberaAlteracao = tipo;
        }
    }
}
