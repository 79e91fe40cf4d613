-- pdvCad.db: the cadastro (master data) tables of the till.
-- One table per entity read or written through a DAO: table = entity class name in lower case,
-- one column per persisted field (GenericDao binds the columns that table and entity share).

CREATE TABLE bandeira (
    id integer primary key,
    codigo integer,
    descricao varchar,
    bins varchar
);

CREATE TABLE categoriamercadoria (
    id integer primary key,
    paiId integer,
    descricao varchar,
    imagem blob,
    combo boolean,
    temFilho boolean,
    mercadoriaId integer,
    elementoId integer,
    lojasId varchar,
    pdvsId varchar,
    mercadoriaCodigo varchar
);

CREATE TABLE cliente (
    id integer primary key,
    codigo varchar,
    nome varchar,
    nomeFantasia varchar,
    cpfCnpj varchar,
    nroCartao varchar,
    dependente1 varchar,
    dependente2 varchar,
    dependente3 varchar,
    logradouro varchar,
    numero varchar,
    complemento varchar,
    bairro varchar,
    municipio varchar,
    telefone varchar,
    tabelaPrecoId integer
);

CREATE TABLE configpdv (
    id integer primary key,
    lojaId integer,
    pdvId integer,
    config varchar,
    valor varchar,
    nivelGlobal boolean,
    nivelLoja boolean,
    nivelPdv boolean
);

CREATE TABLE configservico (
    id integer primary key,
    tipoServico integer,
    descricao varchar,
    lojaId integer,
    ativo boolean,
    ordenacao integer,
    classeConfig varchar,
    configuracao varchar
);

CREATE TABLE configservicopdv (
    id integer primary key,
    configServicoId integer,
    pdvId integer,
    pdvCodigo integer,
    pdvGuidDispositivo varchar
);

CREATE TABLE credenciadoratef (
    id integer primary key,
    descricao varchar,
    cnpj varchar,
    codigoSat varchar
);

CREATE TABLE credenciadoratefitem (
    id integer primary key,
    credenciadoraTEFId integer,
    tipoTef integer,
    rede integer,
    bandeira integer
);

CREATE TABLE cupompromocional (
    id integer primary key,
    codigo integer,
    descricao varchar,
    textoCupom varchar,
    mensagemPossuiCupom varchar,
    quantidadeImpressao integer,
    permiteDoacao boolean,
    institucoesDoacao varchar
);

CREATE TABLE elemento (
    id integer primary key,
    descricao varchar,
    detalhes varchar,
    imagem blob,
    tipo integer,
    ingredienteTipo integer,
    mercadoriaId integer,
    setorImpressaoId integer,
    qtdeMinimaTotal integer,
    qtdeMaximaTotal integer,
    qtdeMaximaFilhos integer,
    filhosId varchar,
    mercadoriaCodigo varchar,
    paiId integer
);

CREATE TABLE elementopreco (
    id integer primary key,
    elementoId integer,
    lojaId integer,
    tabelaPrecoId integer,
    valor real,
    lojaNomeFantasia varchar,
    lojaCodigo integer
);

CREATE TABLE finalizadora (
    id integer primary key,
    codigo integer,
    descricao varchar,
    tipo integer,
    tipoTEF integer,
    utilizaTEF boolean,
    abreGaveta boolean,
    permiteTroca boolean,
    cartao boolean,
    cashback boolean,
    finalizadoraTrocoId integer,
    bandeiraId integer,
    configServicoId integer,
    finalizadoraComprovante integer,
    viasComprovante integer,
    textoAdicional varchar,
    imprimeSaldo boolean,
    modoSangria integer,
    sangriaDetalhada boolean,
    porcentagemLimiteSangria real,
    valorAvisoSangria real,
    valorBloqueioSangria real,
    valorMaximoTrocoSemLiberacao real,
    valorMinimo real,
    moduloAutorizador integer,
    proibeParaTabelasPrecos varchar,
    tipoDesconto integer,
    tipoDescontoValue varchar,
    bloqueiaEmCupomDesconto boolean,
    perPagParcialDescTabelaPreco boolean,
    sugereValor boolean,
    exibeQrCodeTela boolean,
    desconsideraDadosCrm boolean,
    liberadaEmOperacoesVenda boolean,
    liberadaEmOperacoesRec boolean
);

CREATE TABLE finalizadoradoc (
    id integer primary key,
    finalizadoraId integer,
    descricao varchar,
    tipo integer,
    tamanho integer,
    obrigatorio boolean,
    imprimeCupom boolean,
    identificadorCliente boolean,
    valorPadrao varchar,
    valorMinimo varchar,
    valorMaximo varchar,
    opcoes varchar,
    nomeCampoIntegracao varchar,
    dispositivosEntrada varchar
);

CREATE TABLE grupofiscal (
    id integer primary key,
    codigo integer,
    descricao varchar
);

CREATE TABLE grupopromocao (
    id integer primary key,
    codigo integer,
    descricao varchar,
    tipo integer
);

CREATE TABLE grupopromocaoitem (
    id integer primary key,
    grupoPromocaoId integer,
    mercadoriaId integer
);

CREATE TABLE grupousuario (
    id integer primary key,
    codigo integer,
    descricao varchar,
    limiteDesconto real
);

CREATE TABLE grupousuariooperacao (
    id integer primary key,
    grupoUsuarioId integer,
    operacao integer
);

CREATE TABLE historico (
    id integer primary key,
    codigo integer,
    descricao varchar,
    tipo integer
);

CREATE TABLE loja (
    id integer primary key,
    codigo integer,
    sigla varchar,
    razaoSocial varchar,
    nomeFantasia varchar,
    cnpj varchar,
    ie varchar,
    im varchar,
    logradouro varchar,
    numero varchar,
    complemento varchar,
    bairro varchar,
    municipio varchar,
    codigoMunicipio integer,
    cep varchar,
    uf integer,
    regimeTributario integer,
    grupoFiscalIcmsId integer,
    grupoFiscalPCId integer,
    cnpjSoftwareHouse varchar,
    idTokenCSC varchar,
    cSC varchar,
    contingenciaNfce boolean,
    certificadoNfce blob,
    cadeiaCertificado blob,
    senhaCertificadoNfce varchar,
    regimeTributarioIssqn integer,
    vendeMercadoriaIndustrializada boolean,
    logotipo blob
);

CREATE TABLE mapeamentotecla (
    id integer primary key,
    tecladoLeiauteId integer,
    codigoTecla integer,
    operacao integer,
    complemento varchar,
    excluido varchar,
    keyCode integer
);

CREATE TABLE mercadoria (
    id integer primary key,
    tipo integer,
    codigoIntegracao varchar,
    codigo varchar,
    descricao varchar,
    descricaoReduzida varchar,
    ativo boolean,
    unidadeMedidaId integer,
    origem integer,
    ncm varchar,
    extipi varchar,
    favorito boolean,
    imagem blob,
    mercadoriaAssociadaId integer,
    destinadoConsumidorMaior boolean,
    peso real,
    margemPeso real,
    balanca boolean,
    fracionada boolean,
    maximoItemCupom real,
    multiplicacao integer,
    qtdeMaxMultiplicacao real,
    qtdeEmbalagem real,
    controlePesoSelf integer,
    tara real,
    taraMaxima real,
    secaoCodigo integer,
    grupoCodigo integer,
    subgrupoCodigo integer,
    eanGtinValido boolean,
    producao boolean,
    etqVendeEmUnidade boolean
);

CREATE TABLE mercadoriacodigo (
    id integer primary key,
    mercadoriaId integer,
    codigo varchar,
    qtdeEmbalagem real,
    eanGtinValido boolean
);

CREATE TABLE mercadoriacomposicao (
    id integer primary key,
    mercadoriaPaiId integer,
    mercadoriaId integer,
    mercadoriaCodigo varchar,
    mercadoriaDescricaoReduzida varchar
);

CREATE TABLE mercadoriacomposicaopreco (
    id integer primary key,
    mercadoriaComposicaoId integer,
    lojaId integer,
    tabelaPrecoId integer,
    qtde real,
    valor real,
    lojaCodigo varchar
);

CREATE TABLE mercadoriapreco (
    id integer primary key,
    mercadoriaId integer,
    tabelaPrecoId integer,
    lojaId integer,
    precoVenda real,
    precoOferta real
);

CREATE TABLE mercadoriasecaogruposubgrupo (
    id integer primary key,
    codigoSecao integer,
    codigoGrupo integer,
    codigoSubgrupo integer,
    descricao varchar
);

CREATE TABLE mercadoriatribicms (
    id integer primary key,
    mercadoriaId integer,
    grupoFiscalId integer,
    cstIcms integer,
    csosn integer,
    aliqIcms real,
    aliqIcmsOriginal real,
    redBaseIcms real,
    aliqFCP real,
    cest varchar,
    codigoBeneficio varchar
);

CREATE TABLE mercadoriatribpc (
    id integer primary key,
    mercadoriaId integer,
    grupoFiscalId integer,
    cstPis integer,
    aliqPisPerc real,
    aliqPisValor real,
    cstCofins integer,
    aliqCofinsPerc real,
    aliqCofinsValor real
);

CREATE TABLE pdv (
    id integer primary key,
    lojaId integer,
    codigo integer,
    descricao varchar,
    guidDispositivo varchar,
    tipo integer,
    comportamento integer,
    opcoesFinalizacaoVenda integer,
    operadorFixoId integer,
    mobile boolean,
    satLocal boolean,
    nfLocal boolean,
    vendaForaEstabelecimento boolean,
    historicosId varchar
);

CREATE TABLE pdvdispositivo (
    id integer primary key,
    pdvId integer,
    tipo integer,
    porta varchar,
    velocidade integer,
    dados integer,
    stopBit integer,
    paridade integer,
    tipoImpressora integer,
    tipoGaveta integer,
    tipoBalanca integer,
    tipoPosteSinalizacao integer,
    tipoEsteira integer,
    tipoBiometria integer,
    tipoPinpad integer,
    hostname varchar,
    referenciaId integer,
    descricaoReferencia varchar,
    tipoComunicacao integer,
    vendorId integer,
    productId integer,
    pendenciaNfServidor boolean,
    descricao varchar,
    ctrlOnOff boolean,
    nomeBiblioteca varchar
);

CREATE TABLE pdvfinalizadora (
    id integer primary key,
    pdvId integer,
    finalizadoraId integer
);

CREATE TABLE pdvtela (
    id integer primary key,
    descricao varchar,
    tela varchar
);

CREATE TABLE planocrediario (
    id integer primary key,
    codigo integer,
    descricao varchar,
    tipoJuros integer,
    tipoAmortizacao integer,
    dataInicio datetime,
    dataFim datetime,
    taxa real,
    valorEntrada real,
    percentualEntrada real,
    calculaJurosEntrada boolean,
    tipoVencimento integer,
    diaVencimento integer,
    dataPrimeiraParcela datetime,
    diasAtePrimeiraParcela integer,
    diasEntreParcelas integer,
    diaFixo boolean,
    proRata boolean,
    diasAntesMesSubsequente integer,
    parcelasMin integer,
    parcelasMax integer,
    valorMin real,
    valorMax real,
    parcelasIds varchar,
    finalizadorasIds varchar,
    finalizadorasEntradaIds varchar,
    bandeirasIds varchar,
    lojasIds varchar,
    secoesIds varchar
);

CREATE TABLE planocrediarioparcela (
    id integer primary key,
    planoCrediarioId integer,
    parcela integer,
    taxa real,
    dataVencimento datetime,
    diasAteParcela integer
);

CREATE TABLE promocao (
    id integer primary key,
    codigo integer,
    descricao varchar,
    inicio datetime,
    fim datetime,
    tipo integer,
    grupoGatilho integer,
    grupoDesconto integer,
    qtdeMin real,
    qtdeDesconto real,
    qtdeMax real,
    percentual real,
    valorDesconto real,
    valorUnitario real,
    mensagemNotificacaoPdv varchar,
    promoPorFaixa boolean,
    bandeiraId integer,
    bandeira integer,
    exclusivoClienteCrm boolean
);

CREATE TABLE promocaofaixavalor (
    id integer primary key,
    promocaoId integer,
    qtde real,
    qtdeMax real,
    percentual real,
    valorDesconto real,
    valorUnitario real
);

CREATE TABLE promocaoloja (
    id integer primary key,
    promocaoId integer,
    lojaId integer
);

CREATE TABLE promocaomassiva (
    id integer primary key,
    descricao varchar,
    dataInicio datetime,
    dataFim datetime,
    tipoDesconto integer,
    quandoAplicar integer,
    lojasAtivasId varchar
);

CREATE TABLE promocaomassivaitem (
    id integer primary key,
    promocaoMassivaId integer,
    mercadoriaId integer,
    preco real,
    qtde real
);

CREATE TABLE recebimento (
    id integer primary key,
    codigo varchar,
    descricao varchar,
    tipo integer
);

CREATE TABLE sat (
    id integer primary key,
    ativo boolean,
    codigoAtivacao varchar,
    compartilhado boolean,
    hostname varchar,
    numeroSerie varchar,
    modelo integer,
    versaoLeiaute real,
    assinaturaAppComercial varchar,
    descricao varchar,
    descricaoModeloSat varchar
);

CREATE TABLE setorimpressao (
    id integer primary key,
    descricao varchar,
    hostname varchar,
    porta integer
);

CREATE TABLE tabelapreco (
    id integer primary key,
    codigo integer,
    descricao varchar
);

CREATE TABLE tecladoleiaute (
    id integer primary key,
    descricao varchar,
    tipo integer,
    tipoDescricao varchar
);

CREATE TABLE tributoibpt (
    id integer primary key,
    uf integer,
    ncm varchar,
    extipi varchar,
    nacionalFederal real,
    importadosFederal real,
    estadual real,
    municipal real
);

CREATE TABLE unidademedida (
    id integer primary key,
    sigla varchar,
    siglaFiscal varchar,
    descricao varchar,
    fracionada boolean
);

CREATE TABLE usuario (
    id integer primary key,
    codigo integer,
    nome varchar,
    senha varchar,
    tipo integer,
    ativo boolean,
    utilizaPdv boolean,
    dataExpiracaoAcesso datetime,
    comissao real,
    biometria blob
);

CREATE TABLE usuariogrupo (
    id integer primary key,
    usuarioId integer,
    grupoUsuarioId integer
);

CREATE TABLE usuarioloja (
    id integer primary key,
    usuarioId integer,
    lojaId integer
);
