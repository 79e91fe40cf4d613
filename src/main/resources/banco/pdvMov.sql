-- pdvMov.db: the movement tables of the till (template of the day's ddMMyyyyMov.db).
-- One table per entity read or written through a DAO: table = entity class name in lower case,
-- one column per persisted field (GenericDao binds the columns that table and entity share).

CREATE TABLE cupompromocionaldoacao (
    id integer primary key,
    vendaId integer,
    cupomPromocionalId integer,
    instituicao varchar
);

CREATE TABLE finalizadoravalor (
    id integer primary key,
    vendaId integer,
    outrasOperacoesId integer,
    cancelado boolean,
    finalizadoraId integer,
    valor real,
    desconto real,
    juro real,
    descontoPercentual real,
    juroPercentual real,
    trocado boolean,
    valorTroco real,
    numItem integer,
    saldo real
);

CREATE TABLE finalizadoravalordoc (
    id integer primary key,
    finalizadoraValorId integer,
    docTipo integer,
    identificadorCliente boolean,
    valor varchar,
    nomeCampoIntegracao varchar
);

CREATE TABLE finalizadoravalorparcela (
    id integer primary key,
    finalizadoraValorId integer,
    parcela integer,
    dataVencimento datetime,
    valor real,
    juros real
);

CREATE TABLE liberacao (
    id integer primary key,
    pdvId integer,
    referenciaId integer,
    tipo integer,
    dataHora datetime,
    liberadorId integer,
    operadorId integer,
    historicoId integer,
    complemento varchar
);

CREATE TABLE logsincronizacao (
    id integer primary key,
    pdvId integer,
    idReferencia integer,
    tipo integer,
    dataHora datetime,
    conteudo blob,
    compactado boolean,
    complemento varchar,
    logTexto varchar
);

CREATE TABLE outrasoperacoes (
    id integer primary key,
    pdvId integer,
    operadorId integer,
    tipo integer,
    situacao integer,
    dataHora datetime,
    coo integer,
    cooCancelado integer,
    cpfCnpj varchar,
    nome varchar,
    cliente varchar,
    desconto real,
    acrescimo real
);

CREATE TABLE outrasoperacoesitem (
    id integer primary key,
    outrasOperacoesId integer,
    valor real,
    documento varchar
);

CREATE TABLE pdvlocal (
    id integer primary key,
    status integer,
    pdvId integer,
    vendaAtivaId integer,
    dataFiscal datetime,
    dataFinanceira datetime,
    operadorAtivoId integer,
    ultimaCarga datetime,
    sec blob,
    workCookie varchar,
    ctxCpfCnpjCliente varchar,
    ctxRgCliente varchar,
    ctxNomeCliente varchar,
    ctxDataNascimentoCliente datetime,
    ctxConsultaCRM boolean,
    ctxImprimeCupom boolean,
    ctxUtilizaCpfCnpjNota integer,
    ultimoPesoSelf real,
    taraPesoSelf real,
    ctxCpfCnpj varchar,
    ctxTabelaPrecoId integer,
    ctxTransacaoId varchar,
    ultimaSessaoSat integer,
    cnpjLojaValidacao varchar,
    ctxEmailCliente varchar
);

CREATE TABLE pdvvalor (
    id integer primary key,
    pdvId integer,
    tipo integer,
    dataHora datetime,
    coo integer,
    valor real,
    finalizadoraId integer,
    historicoId integer,
    operadorId integer,
    autorizadorId integer
);

CREATE TABLE registrodiario (
    id integer primary key,
    pdvId integer,
    data datetime,
    vrTotalVendaBruta real,
    vrTotalVendaLiquida real,
    vrTotalVendaDesconto real,
    vrTotalVendaAcrescimo real,
    vrTotalVendaCancelada real,
    vrTotalVendaCanceladaAberto real,
    vrTotalItemCancVendaEncerrada real,
    vrTotalItemCancVendaCancelada real,
    vrTotalItemDesconto real,
    vrTotalItemAcrescimo real,
    qtdeVenda integer,
    qtdeItem integer,
    qtdeVendaCancelada integer,
    qtdeVendaCanceladaAberto integer,
    qtdeVendaDesconto integer,
    qtdeVendaAcrescimo integer,
    qtdeItemCancelado integer,
    qtdeItemDesconto integer,
    qtdeItemAcrescimo integer,
    gtVenda real,
    gtDesconto real,
    gtAcrescimo real,
    gtCancelada real,
    totalTroco real,
    vrItemCanceladoAberto real
);

CREATE TABLE registrodiariofinalizadora (
    id integer primary key,
    registroDiarioId integer,
    finalizadoraId integer,
    valor real,
    valorTroco real,
    qtdeFinalizadora integer
);

CREATE TABLE registrodiarioitem (
    id integer primary key,
    registroDiarioId integer,
    tipoTributacao varchar,
    tributacao varchar,
    vrBaseCalculo real,
    aliquota real,
    vrTributacao real,
    aliqFCP real,
    vrFCP real,
    vrOperacao real
);

CREATE TABLE venda (
    id integer primary key,
    pdvId integer,
    operadorId integer,
    situacao integer,
    dataHora datetime,
    cpfCnpj varchar,
    nome varchar,
    vendedorId integer,
    tabelaPrecoId integer,
    dataNascimentoCliente datetime,
    rgCliente varchar,
    cpfCnpjCliente varchar,
    coo integer,
    cooCancelado integer,
    enviadoDaldanor boolean,
    dadosComplementar varchar,
    mensagemMercadoriaExcluida varchar,
    comportamentoDescontoTabelaPrecoNoItem boolean
);

CREATE TABLE vendaitem (
    id integer primary key,
    numItem integer,
    vendaId integer,
    mercadoriaId integer,
    codigoInformado varchar,
    qtde real,
    valorTotal real,
    cancelado boolean,
    vendedorId integer,
    csosn varchar,
    cstIcms varchar,
    bcIcms real,
    aliqIcms real,
    vrIcms real,
    aliqIcmsOriginal real,
    cstPis varchar,
    bcPis real,
    aliqPis real,
    vrPis real,
    cstCofins varchar,
    bcCofins real,
    aliqCofins real,
    vrCofins real,
    cfop varchar,
    mercadoriaOferta boolean,
    cest varchar,
    aliqFCP real,
    vrTribAproxNacionalFederal real,
    vrTribAproxImportadosFederal real,
    vrTribAproxEstadual real,
    vrTribAproxMunicipal real,
    ncm varchar,
    extIpi varchar,
    origem integer,
    redBaseIcms real,
    compostoInformado varchar,
    tabelaPrecoId integer,
    pedidoComanda integer,
    aliqPisValor real,
    aliqCofinsValor real,
    pesoMercadoriaSelf real,
    bcIss real,
    aliqIss real,
    vrIss real,
    qtdeComposicao real,
    dispositivoEntrada integer,
    elementoPrincipalId integer,
    vendaItemAssociadoId integer,
    presente boolean
);

CREATE TABLE vendaitemcompvalor (
    id integer primary key,
    vendaItemId integer,
    tipoComplemento integer,
    valor real,
    percentual real,
    qtde real,
    dadosComplementar varchar
);

CREATE TABLE vendaitemelemento (
    id integer primary key,
    vendaItemId integer,
    elementoId integer,
    qtde integer,
    valorUnitario real,
    valorTotal real
);

CREATE TABLE vendaitemvasilhame (
    id integer primary key,
    vendaItemId integer,
    vasilhameItemId integer,
    qtdeUtilizada integer
);

CREATE TABLE vendapedido (
    id integer primary key,
    vendaId integer,
    pedidoId integer,
    pedidoComanda integer
);

CREATE TABLE vendapendenciasefaz (
    id integer primary key,
    vendaId integer,
    chave varchar,
    situacao integer,
    dataHora datetime
);

CREATE TABLE vendasatnfce (
    id integer primary key,
    vendaId integer,
    situacao integer,
    tipoAmbiente integer,
    chaveCFe varchar,
    nNf integer,
    nSerieSat integer,
    dataHoraEmissaoCFe datetime,
    valorEmitidoCFe real,
    cpfCNPJEmitidoCFe varchar,
    arqCFeSAT blob,
    assinaturaQRCODECFe blob,
    urlChave varchar,
    protocoloRetornoSefaz varchar,
    statusRetornoSefaz integer,
    mensagemRetornoSefaz varchar
);
