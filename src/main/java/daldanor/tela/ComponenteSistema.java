package daldanor.tela;

/**
 * Papel de um componente de tela para o sistema: diz qual informação da venda ele mostra.
 * No leiaute o valor vem na chave "sistema" e é lido sem distinguir maiúsculas; toString()
 * devolve o nome em maiúsculas, que é a chave usada nas colunas dos grids.
 */
public enum ComponenteSistema {
    //Totais e venda
    ACRESCIMO_TOTAL, DESCONTO_TOTAL, TODOS_DESCONTOS, TOTAL_RECEBIDO, TOTAL_RESTANTE, TOTAL_VENDA,
    VALOR_TROCO, VALOR_TAXA_ENTREGA, QUANTIDADE_ITEM_CARRINHO,
    //Mercadoria
    CODIGO_DESCRICAO_PRODUTO, CODIGO_PRODUTO, DESCRICAO_PRODUTO, QUANTIDADE, UNIDADE_MEDIDA,
    VALOR_UNITARIO_PRODUTO, VALOR_UNITARIO_LIQUIDO, VALOR_TOTAL_PRODUTO, VALOR_LIQUIDO_PRODUTO,
    DESCONTO_VALOR_PRODUTO, ACRESCIMO_VALOR_PRODUTO, DESCONTO_PERCENTUAL_PRODUTO, ACRESCIMO_PERCENTUAL_PRODUTO,
    ALIQUOTA_ICMS_PRODUTO, VALOR_ICMS_PRODUTO,
    //Finalizadora
    DESCRICAO_FINALIZADORA, VALOR_FINALIZADORA, VALOR_FINALIZADORA_LIQUIDO,
    DESCONTO_VALOR_FINALIZADORA, ACRESCIMO_VALOR_FINALIZADORA, DESCONTO_PERCENTUAL_FINALIZADORA,
    ACRESCIMO_PERCENTUAL_FINALIZADORA,
    //Internos de grid
    GRID_ITEM_ID, GRID_ITEM_STATUS, SEQ,
    //Pessoas
    OPERADOR, NOME_OPERADOR, CODIGO_OPERADOR, VENDEDOR, NOME_VENDEDOR, CODIGO_VENDEDOR,
    CPF_CNPJ_NOTA, CPF_CNPJ_CLIENTE, NOME_CLIENTE,
    //Sistema
    PDV, STATUS, STATUS_REDE, VERSAO, ULTIMA_CARGA, DATA_HORA, IP_PDV, DISPLAY, MEMORIA_OPERACOES,
    SELF_AJUDA_FISCAL, SELF_DETALHES, OP_UTILIZA_CPF_NOTA, OP_IMPRIME_CUPOM;

    /**
     * Nulo ou vazio, ou nome desconhecido, dá null.
     */
    public static ComponenteSistema fromString(String nome) {
        return fromString(nome, false);
    }

    /**
     * Com maiusculo = true o nome já vem em maiúsculas (chaves de coluna do TabelaModel) e é
     * comparado direto; senão é comparado sem distinguir maiúsculas e espaços das pontas.
     */
    public static ComponenteSistema fromString(String nome, boolean maiusculo) {
        // Null is checked before trim. An empty or blank name matches no constant and gives null.
        if (nome == null) return null;
        // With maiusculo set there is no trim or upper-casing. "total_venda" finds TOTAL_VENDA
        // only when maiusculo is false.
        String busca = maiusculo ? nome : nome.trim().toUpperCase();
        for (ComponenteSistema c : values()) {
            // The comparison uses name(), so overriding toString would not change lookups.
            if (c.name().equals(busca)) {
                return c;
            }
        }
        return null;
    }
}
