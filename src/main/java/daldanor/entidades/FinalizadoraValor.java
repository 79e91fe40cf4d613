/*
 * Models one payment line of a sale or of another operation: the amount with its interest and
 * discount, the payment method, cancel and change flags, and lists of typed documents,
 * installments and releases attached to it. The parent venda, outras operações and finalizadora
 * are each held as an id plus a transient cached object. Each getter reloads its object from the
 * DAO by id when the cache is empty or out of step, and each setter keeps the id in step with the
 * object. The document, installment and release lists are loaded on first access by this payment's
 * id and then kept in memory. Lookups such as getDocumentoString, the TEF receipt helpers and
 * setCredenciadoraTEF all read and write that same document list, which
 * decodeToVendaFinalizadoraNF also uses to build the fiscal-note payment record.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.CredenciadoraTEFItemDao;
import daldanor.daos.FinalizadoraDao;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.daos.FinalizadoraValorParcelaDao;
import daldanor.daos.LiberacaoDao;
import daldanor.daos.OutrasOperacoesDao;
import daldanor.daos.VendaDao;
import daldanor.pdv.nf.VendaFinalizadoraNF;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FinalizadoraValor extends Entity<Long> {
    private static final long serialVersionUID = 3882221132294998101L;
    // FK Id de Venda 
    private Long vendaId;
    // Entidade Venda
    private transient Venda venda;
    
    // FK Outras operações
    private Long outrasOperacoesId;
    
    // Entidade Outras Operações
    private transient OutrasOperacoes outrasOperacoes;
    
    // Indicador de cancelado
    private boolean cancelado;
    // Código da Finalizadora
    private int finalizadoraId;
    // Entidade Finalizadora
    private transient Finalizadora finalizadora;
    // Valor
    private double valor;
    // Valor do Desconto
    private double desconto;
    // Valor do Acréscimo (juros)
    private double juro;
    // Percentual do Desconto
    private double descontoPercentual;
    // Percentual do Juro
    private double juroPercentual;
    // Indicador que este pagamento foi trocado
    private boolean trocado;
    // Valor do troco para pagamentos em espécie
    private double valorTroco;
    // Item de finalizadoras
    private int numItem;
    
    
    /**
     * Child lists loaded lazily by this payment's id while null; newFinalizadoraValor starts them
     * empty, so a payment built there never queries for them.
     */
    private List<FinalizadoraValorDoc> documentos;
    private List<FinalizadoraValorParcela> parcelas;
    
    // saldo para cheque para troco
    private double saldo;
    
    /**
     * Release records for this payment; getLiberacoes fills it on first use, filtered by pdv, this
     * id and the finalizadora history operation types.
     */
    private List<Liberacao> liberacoes;
    /**
     * Transient, so Java serialization drops it; it is only set and read through its accessors in
     * this class.
     */
    private transient List<String> binsPermitidos;  
    /**
     * Transient like binsPermitidos; it is kept apart from juro and is not part of
     * getValorLiquido.
     */
    private transient double jurosAtrasado;
    
    /**
     * Factory for a new payment. Starting with empty lists means the lazy getters see a non-null
     * list and never query the database by id.
     */
    public static FinalizadoraValor newFinalizadoraValor(){
        FinalizadoraValor fv = new FinalizadoraValor();
        fv.documentos = new ArrayList<FinalizadoraValorDoc>();
        fv.liberacoes = new ArrayList<Liberacao>();
        fv.parcelas = new ArrayList<FinalizadoraValorParcela>();
        return fv;
    }

    /**
     * Venda
     * @return - Venda
     */
    public Venda getVenda() {
        // Reloads by vendaId when nothing is cached or the id check against the cached venda
        // fails. The reload goes through setVenda, so loading a venda also clears any cached
        // outras operações.
        if(venda == null || vendaId != venda.getId())
            setVenda(Dao.getDaoMov(VendaDao.class).findByAttributes("id", vendaId));
        return venda;
    }

    /**
     * A payment points to either a venda or an outras operações: setting a non-null venda clears
     * the other link and its id. Passing null clears vendaId and the cache but leaves the other
     * link alone.
     */
    public void setVenda(Venda venda) {
        if (venda != null) {
            vendaId = venda.getId();
        } else {
            vendaId = null;
        }
        this.venda = venda;
        
        if(outrasOperacoes != null && venda != null)
            setOutrasOperacoes(null);
    }

    
    /**
     * Changes only the id; the cached venda is left as is, and getVenda reloads when it no longer
     * matches. Unlike setVenda, this does not clear outrasOperacoesId.
     */
    public void setVendaId(Long vendaId) {
        this.vendaId = vendaId;
    }
    
    public void setOutrasOperacoesId(Long outrasOperacoesId) {
        this.outrasOperacoesId = outrasOperacoesId;
    }

    public OutrasOperacoes getOutrasOperacoes() {
        // Same lazy reload as getVenda, using find by id through setOutrasOperacoes, which clears
        // the venda link when a non-null result is loaded.
        if (outrasOperacoes == null || outrasOperacoesId != outrasOperacoes.getId())
            setOutrasOperacoes(Dao.getDaoMov(OutrasOperacoesDao.class).find(outrasOperacoesId));
        return outrasOperacoes;
    }

    public void setOutrasOperacoes(OutrasOperacoes outrasOperacoes) {
        if (outrasOperacoes != null) {
            outrasOperacoesId = outrasOperacoes.getId();
        } else {
            outrasOperacoesId = null;
        }
        this.outrasOperacoes = outrasOperacoes;
        
        if(venda != null && outrasOperacoes != null)
            setVenda(null);
    }
    
    
    /**
     * Finalizadora
     * @return - Finalizadora
     */
    public Finalizadora getFinalizadora() {
        // setFinalizadora(null) stores 0 as the id; the comparison narrows the cached entity's
        // Long id to int before checking it against finalizadoraId.
        if (finalizadora == null || finalizadoraId != finalizadora.getId().intValue())
            setFinalizadora(Dao.getDao(FinalizadoraDao.class).find(finalizadoraId));
        return finalizadora;
    }

    
    /**
     * Changing only the id makes the next getFinalizadora reload, since the cached entity's id no
     * longer equals it.
     */
    public void setFinalizadoraId(int finalizadoraId) {
        this.finalizadoraId = finalizadoraId;
    }

    public void setFinalizadora(Finalizadora finalizadora) {
        if (finalizadora != null) {
            finalizadoraId = finalizadora.getId().intValue();
        } else {
            finalizadoraId = 0;
        }
        this.finalizadora = finalizadora;
    }
    
    

    public boolean isCancelado() {
        return cancelado;
    }
    
    /**
     * True only for cancelled payments that were not exchanged, that is cancelado true and trocado
     * false.
     */
    public boolean isCanceladoSemTroca() {
        return cancelado && !trocado;
    }

    public void setCancelado(boolean cancelado) {
        this.cancelado = cancelado;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public double getDesconto() {
        return desconto;
    }

    public void setDesconto(double desconto) {
        this.desconto = desconto;
    }

    public double getJuro() {
        return juro;
    }

    public void setJuro(double juro) {
        this.juro = juro;
    }

    /**
     * Net amount is valor plus juro minus desconto; for example, valor 100, juro 5 and desconto 10
     * give 95. The percentage fields and jurosAtrasado are not used here.
     */
    public double getValorLiquido() {
        return valor + (juro - desconto);
    }
    
    
    /**
     * Loaded once and cached; a later change of parent does not reload it. With no parent, an
     * empty list is cached instead of querying. The query calls getPdv().getId(), so the parent
     * must have a pdv.
     */
    public List<Liberacao> getLiberacoes() {
        if (liberacoes == null) {
            if(getVenda() != null || getOutrasOperacoes() != null){
                String opers = Operacao.filtroOperacoes( Operacao.operacoesHistoricoFinalizadora() );
                liberacoes = Dao.getDaoMov(LiberacaoDao.class).list("pdvId = "+getPdv().getId()+" and referenciaId = " + this.id + " and tipo in ("+opers+") order by id");       
            } else {
                liberacoes = new ArrayList<Liberacao>();
            }
        }
        return liberacoes;
    }

    /**
     * Returns the first release whose tipo is the given operation, compared with ==, or null when
     * none matches.
     */
    public Liberacao getLiberacao(Operacao operacao) {
        for (Liberacao l : getLiberacoes()) {
            if (l.getTipo() == operacao) 
                return l;
        }
        return null;
    } 
    
    
    /**
     * Documents are queried by this payment's id only when exactly one of venda and outras
     * operações is present; with both or neither the list stays empty. In every case the same list
     * object is then cached and returned, so callers that add to it, as setCredenciadoraTEF does,
     * change what later lookups see.
     */
    public List<FinalizadoraValorDoc> getDocumentos() {       
        if(documentos == null){
            documentos = new ArrayList<FinalizadoraValorDoc>();
            if(getVenda() != null && getOutrasOperacoes() == null)
                documentos.addAll( Dao.getDaoMov(FinalizadoraValorDocDao.class).list("finalizadoraValorId = " + this.id));
            if(getVenda() == null && getOutrasOperacoes() != null)
                documentos.addAll( Dao.getDaoMov(FinalizadoraValorDocDao.class).list("finalizadoraValorId = " + this.id));            
        }
        return documentos;
    }
    
    
    public void setDocumentos(List<FinalizadoraValorDoc> documentos){
        this.documentos = documentos;
    }
    
    /**
     * Cached after the first query; unlike getDocumentos, it queries no matter which parent is
     * set.
     */
    public List<FinalizadoraValorParcela> getParcelas() {       
        if(parcelas == null)
           parcelas = Dao.getDaoMov(FinalizadoraValorParcelaDao.class).list("finalizadoraValorId = " + this.id);
        return parcelas;
    }
    
    public void setParcelas(List<FinalizadoraValorParcela> parcelas){
        this.parcelas = parcelas;
    }    
    

    /**
     * A missing document gives null, while a non-numeric value makes Integer.valueOf throw
     * NumberFormatException; the Long and Double variants below behave the same way.
     */
    public Integer getDocumentoInteger(FinalizadoraDocTipo tipoDoc){
        String documento = getDocumentoString(tipoDoc);
        if(documento == null) return null;
        return Integer.valueOf(documento);
    }

    public Long getDocumentoLong(FinalizadoraDocTipo tipoDoc){
        String documento = getDocumentoString(tipoDoc);
        if(documento == null) return null;
        return Long.valueOf(documento);
    }

    public Double getDocumentoDouble(FinalizadoraDocTipo tipoDoc){
        String documento = getDocumentoString(tipoDoc);
        if(documento == null) return null;
        return Double.valueOf(documento);
    }

    public Date getDocumentoDate(FinalizadoraDocTipo tipoDoc){
        String documento = getDocumentoString(tipoDoc);
        if(documento == null) return null;
        return DateUtils.parseDate(documento, DateUtils.FormatsDate.DATE_NO_MASK);
    }

    /**
     * Linear scan of getDocumentos; when several documents share a type, the first in list order
     * wins. equals is called on each document's docTipo, so no document in the list may have a
     * null docTipo.
     */
    public String getDocumentoString(FinalizadoraDocTipo tipoDoc){
        for (FinalizadoraValorDoc dv : getDocumentos()) {
            if(dv.getDocTipo().equals(tipoDoc))
                return dv.getValor();
        }
        return null;
    }
    
    public FinalizadoraValorDoc getFinalizadoraDocValor(FinalizadoraDocTipo tipoDoc){
        for (FinalizadoraValorDoc dv : getDocumentos()) {
            if(dv.getDocTipo().equals(tipoDoc))
                return dv;
        }
        return null;
    }
    
    /**
     * Returns the first document flagged as a client identifier, or null when none is flagged.
     */
    public FinalizadoraValorDoc getDocCliente(){
        for (FinalizadoraValorDoc dv : getDocumentos()) {
            if(dv.isIdentificadorCliente())
                return dv;
        }
        return null;
    }
    
    public String getIdentificadorCliente(){
        FinalizadoraValorDoc dv = getDocCliente();
        if (dv != null) {
            return dv.getValor();
            
        }
        
        return null;
    }
    
    /**
     * Prefers a CPF or CNPJ document over a client identifier. Within each kind the last match in
     * the list wins, because the loop keeps overwriting; one document can fill both slots.
     */
    public String getCpfOuCnpjOuIdentCliente(){
        FinalizadoraValorDoc cpfCnpj= null;
        FinalizadoraValorDoc ident= null;
        for (FinalizadoraValorDoc dv : getDocumentos()) {
            if(dv.isIdentificadorCliente()){
                ident = dv;                
            }    
            if(dv.getDocTipo().isCpfOuCnpj()){
                cpfCnpj = dv;
            }
        }
        if(cpfCnpj != null)
            return cpfCnpj.getValor();
        if(ident != null)
            return ident.getValor();
        return null;        
    }
    
    /**
     * Unlike getDocumentoDate, an empty value gives null here instead of being passed to the date
     * parser.
     */
    public Date getVencimento() {
        String str  = getDocumentoString(FinalizadoraDocTipo.VENCIMENTO);
        
        if(!StringUtil.nullOrEmpty(str))        
            return DateUtils.parseDate(str, DateUtils.FormatsDate.DATE_NO_MASK);
        return null;
    }
    
    /**
     * Takes the pdv from the venda first, then from outras operações, and returns null when the
     * payment has neither; each branch may trigger the lazy parent load.
     */
    public Pdv getPdv() {
        if (getVenda() != null) {
            return getVenda().getPdv();
        } else if (getOutrasOperacoes() != null) {
            return getOutrasOperacoes().getPdv();
        } else {
            return null;
        }
    }
    
    /**
     * Servido para identificar se foi uma transação paga ou á recebida.
     * Pagas possuem comproventes de tef ou dados de tef como NSU HOST, AUTENTICACAO...
     */
    public boolean isPago(){
        String nsu = getDocumentoString(FinalizadoraDocTipo.TEF_NSU_HOST);
        String comprovante1 = getDocumentoString(FinalizadoraDocTipo.TEF_VIA1);
        String comprovante2 = getDocumentoString(FinalizadoraDocTipo.TEF_VIA2);
        return !StringUtil.nullOrEmpty(nsu, comprovante1, comprovante2); //se alguma não vazia é pago.
    }
    
    public boolean isTef() {
        // Goes through getFinalizadora, so the finalizadora is loaded lazily when not cached.
        return getFinalizadora().isUtilizaTEF();
    }

    /**
     * Fills the NFC-e card fields only when no accreditor CNPJ document exists yet, so a call made
     * after a CNPJ was stored does nothing.
     */
    public void setCredenciadoraTEF(FinalizadoraTipo tipo) {
        String cnpjCredenciadoraNFCE = getDocumentoString(FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE);
        
        if (StringUtil.nullOrEmpty(cnpjCredenciadoraNFCE)) {
            // Brand and network codes come from their documents and default to 0 when absent; a
            // non-numeric value makes Integer.parseInt throw.
            int codigoBandeira = getDocumentoString(FinalizadoraDocTipo.TEF_BANDEIRA_NFCE) != null ? Integer.parseInt(getDocumentoString(FinalizadoraDocTipo.TEF_BANDEIRA_NFCE)) : 0;
            int codigoRede = getDocumentoString(FinalizadoraDocTipo.TEF_REDE) != null ? Integer.parseInt(getDocumentoString(FinalizadoraDocTipo.TEF_REDE)) : 0;
            
            // Lookup falls back in four steps, with 0 acting as a wildcard. For network 5 and
            // brand 2 the queries try (5,2), (5,0), (0,2) and (0,0), and the method returns
            // without changes if all four are empty.
            List<CredenciadoraTEFItem> litens = Dao.getDao(CredenciadoraTEFItemDao.class).list("tipoTef = " + tipo.getCodigo() + " and rede = " + codigoRede + " and bandeira = " + codigoBandeira);
            
            // nenhuma encontrada
            if (litens.size() == 0) {
                // procura pelo tipo e rede em qualquer bandeira
                litens = Dao.getDao(CredenciadoraTEFItemDao.class).list("tipoTef = " + tipo.getCodigo() + " and rede = " + codigoRede + " and bandeira = " + 0);
                
                // nenhuma encontrada
                if (litens.size() == 0) {
                    // procura pela bandeira e tipo por qualquer rede
                    litens = Dao.getDao(CredenciadoraTEFItemDao.class).list("tipoTef = " + tipo.getCodigo() + " and rede = " + 0 + " and bandeira = " + codigoBandeira);
                    
                    // nenhuma encontrada
                    if (litens.size() == 0) {
                        // procura pelo tipo em qualquer rede e bandeira
                        litens = Dao.getDao(CredenciadoraTEFItemDao.class).list("tipoTef = " + tipo.getCodigo() + " and rede = " + 0 + " and bandeira = " + 0);
                        
                        if (litens.size() == 0) {
                            return;
                        }
                    }
                }
            }
            
            // salva o CNPJ
            if (StringUtil.nullOrEmpty(cnpjCredenciadoraNFCE)) {
                FinalizadoraValorDoc valor = null;
                
                // Uses the first found item's accreditor CNPJ, reusing an existing CNPJ document
                // or appending a new one to the cached list.
                if (litens.get(0) != null) {                
                    for (FinalizadoraValorDoc docValor : getDocumentos()) {
                        if (docValor.getDocTipo().equals(FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE)) {
                            valor = docValor;
                            break;
                        }
                    }
                    
                    if (valor == null) {
                        valor = new FinalizadoraValorDoc();
                        valor.setDocTipo(FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE);
                        getDocumentos().add(valor);
                    }
                    
                    valor.setValor(litens.get(0).getCredenciadoraTEF().getCnpj());
                }
            }
            
            // After the CNPJ, the brand and authorizing-network documents are added only when
            // missing; existing ones keep their values.
            FinalizadoraValorDoc valorBandeira = null;
            FinalizadoraValorDoc valorAutorizacao = null;
            
            for (FinalizadoraValorDoc docValor : getDocumentos()) {
                if (docValor.getDocTipo().equals(FinalizadoraDocTipo.TEF_BANDEIRA_NFCE))
                    valorBandeira = docValor;
                
                if (docValor.getDocTipo().equals(FinalizadoraDocTipo.TEF_COD_REDE_AUTORIZADORA_NFCE))
                    valorAutorizacao = docValor;
            }
            
            if (valorBandeira == null) {
                valorBandeira = new FinalizadoraValorDoc();
                valorBandeira.setDocTipo(FinalizadoraDocTipo.TEF_BANDEIRA_NFCE);
                getDocumentos().add(valorBandeira);
                // Reached only when no brand document existed, so codigoBandeira is 0 here and the
                // brand is mapped from code 0.
                valorBandeira.setValor(SoftwareExpress.Bandeira.fromBandeiraNfce(codigoBandeira).getBandNFCe());
            }
            
            if (valorAutorizacao == null) {
                valorAutorizacao = new FinalizadoraValorDoc();
                valorAutorizacao.setDocTipo(FinalizadoraDocTipo.TEF_COD_REDE_AUTORIZADORA_NFCE);
                getDocumentos().add(valorAutorizacao);
                // Copies the TEF authorization-code document into the authorizing-network slot;
                // the value is null when that document is missing.
                valorAutorizacao.setValor(getDocumentoString(FinalizadoraDocTipo.TEF_COD_AUT));
            }
        }
    }
    
    public double getDescontoPercentual() {
        return descontoPercentual;
    }

    public void setDescontoPercentual(double descontoPercentual) {
        this.descontoPercentual = descontoPercentual;
    }

    public double getJuroPercentual() {
        return juroPercentual;
    }

    public void setJuroPercentual(double juroPercentual) {
        this.juroPercentual = juroPercentual;
    }

    public boolean isTrocado() {
        return trocado;
    }

    public void setTrocado(boolean trocado) {
        this.trocado = trocado;
    }

    public double getValorTroco() {
        return valorTroco;
    }

    public void setValorTroco(double valorTroco) {
        this.valorTroco = valorTroco;
    }

    public int getNumItem() {
        return numItem;
    }

    public void setNumItem(int numItem) {
        this.numItem = numItem;
    }
    
    /**
     * Returns the venda when present, otherwise the outras operações, which may also be null.
     */
    public Finalizacao getFinalizacao(){
        Venda vnd = getVenda();
        if(vnd != null)
            return vnd;
        return getOutrasOperacoes();
    }

    /**
     * Customer copy first, then store copy; null or empty copies are skipped, so the list holds 0
     * to 2 entries.
     */
    public List<String> getViasTef(){
        List<String> vias = new ArrayList<>();
        String via1 = getViaTefCliente();
        String via2 = getViaTefLoja();
        if(!StringUtil.nullOrEmpty(via1)) vias.add(via1);
        if(!StringUtil.nullOrEmpty(via2)) vias.add(via2);
        return vias;
    }

    /**
     * Same rule for the two cancellation receipt copies: first copy, then second, skipping null or
     * empty ones.
     */
    public List<String> getViasCancTef(){
        List<String> vias = new ArrayList<>();
        String via1 = getViaCancelamento1();
        String via2 = getViaCancelamento2();
        if(!StringUtil.nullOrEmpty(via1)) vias.add(via1);
        if(!StringUtil.nullOrEmpty(via2)) vias.add(via2);
        return vias;
    }

    
    public String getViaTefCliente(){
        return getDocumentoString(FinalizadoraDocTipo.TEF_VIA1);
    }
    
    public String getViaTefLoja(){
        return getDocumentoString(FinalizadoraDocTipo.TEF_VIA2);
    }
    
    public String getViaCancelamento1(){
        return getDocumentoString(FinalizadoraDocTipo.TEF_VIA1_CANC);
    }

    public String getViaCancelamento2(){
        return getDocumentoString(FinalizadoraDocTipo.TEF_VIA2_CANC);
    }
    
    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }    

    public double getJurosAtrasado() {
        return jurosAtrasado;
    }

    public void setJurosAtrasado(double jurosAtrasado) {
        this.jurosAtrasado = jurosAtrasado;
    }
    /**
     * Works on the argument, not on this object, and reads its finalizadora's tipo unguarded, so
     * that finalizadora must exist.
     */
    public VendaFinalizadoraNF decodeToVendaFinalizadoraNF(FinalizadoraValor vendaFinalizadora) {
        VendaFinalizadoraNF vendaFinalizadoraNF = new VendaFinalizadoraNF();
        
        Finalizadora fin = vendaFinalizadora.getFinalizadora();
        
        FinalizadoraTipo tipo = fin.getTipo();
        
        // The SEFAZ code is capped at 99 and left-padded to two digits: code 3 becomes "03" and
        // code 120 becomes "99".
        int codigoSefaz = (tipo.getCodigoSefaz()> 99) 
                            ? 99
                            : tipo.getCodigoSefaz();
        
        vendaFinalizadoraNF.setPagamento( StringUtil.lpad(codigoSefaz+"", '0', 2));
        
        vendaFinalizadoraNF.setValorLiquido(vendaFinalizadora.getValorLiquido());
        
        // Card, digital wallet and PIX payments get the integration type, "1" when the
        // finalizadora uses TEF and "2" otherwise, plus brand, authorization and CNPJ from the
        // documents. If a type occurs more than once, the last one wins.
        if (tipo == FinalizadoraTipo.CARTAO_CREDITO || 
            tipo == FinalizadoraTipo.CARTAO_DEBITO || 
            tipo == FinalizadoraTipo.CARTEIRA_DIGITAL||
            tipo == FinalizadoraTipo.PIX) 
        {
            vendaFinalizadoraNF.setPagamentoTipo( (fin.isUtilizaTEF()) ? "1" : "2");
            
            for (FinalizadoraValorDoc item : vendaFinalizadora.getDocumentos()) {
                if (item.getDocTipo().equals(FinalizadoraDocTipo.TEF_BANDEIRA_NFCE)) {
                    vendaFinalizadoraNF.setBandeira(item.getValor());
                }
                if (item.getDocTipo().equals(FinalizadoraDocTipo.TEF_COD_REDE_AUTORIZADORA_NFCE) 
                        && item.getValor() != null) {
                    // The authorization is cut to its first 20 characters after trimming, so a
                    // 25-character code keeps characters 0 to 19. A value of 20 or fewer trimmed
                    // characters is passed on untrimmed.
                    String codAut = item.getValor().trim().length() > 20 ? item.getValor().trim().substring(0, 20) : item.getValor();
                    vendaFinalizadoraNF.setAutorizacao(codAut);
                }
                if (item.getDocTipo().equals(FinalizadoraDocTipo.TEF_CNPJ_CREDENCIADORA_NFCE)) {
                    vendaFinalizadoraNF.setCnpjCredenciadora(item.getValor());
                }
            }
        }
        
        // Checks the uncapped code, so any code of 99 or above also sends the finalizadora
        // description.
        if(tipo.getCodigoSefaz() >= 99){
        
            vendaFinalizadoraNF.setPagamentoDescricao(fin.getDescricao());
            
        }
        
        return vendaFinalizadoraNF;
    }

    public Long getVendaId() {
        return vendaId;
    }

    public Long getOutrasOperacoesId() {
        return outrasOperacoesId;
    }    
    
    /**
     * Matches on the integration field name and returns the first matching document's value, or
     * null. campoIntegracao must be non-null, since equals is called on it.
     */
    public String getDocumentoPorCampoIntegracao(String campoIntegracao) {
        List<FinalizadoraValorDoc> docs = getDocumentos();
        if(!Utils.nullOrEmpty(docs)) {
            for (FinalizadoraValorDoc doc : docs) {
                if(campoIntegracao.equals(doc.getNomeCampoIntegracao()))
                    return doc.getValor();
            }
        }
        return null;
    }

    public List<String> getBinsPermitidos() {
        return binsPermitidos;
    }

    public void setBinsPermitidos(List<String> binsPermitidos) {
        this.binsPermitidos = binsPermitidos;
    }
}
