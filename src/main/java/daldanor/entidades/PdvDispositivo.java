/*
 * Describes one device attached to a point of sale: its kind (tipo), serial port settings, USB
 * ids, host name, and a single referenciaId whose meaning depends on tipo. For the printer,
 * drawer, scale, signal post, conveyor, biometric and PIN pad kinds, referenciaId holds the code
 * of the matching subtype enum. atualizaReferencia keeps it in step when a subtype is set, and
 * preencheTipoReferencia does so when tipo is set. For TELA, TECLADO and SAT it holds the id of a
 * record loaded lazily through a Dao. preencheCamposReferencia turns this state into the display
 * text descricaoReferencia, and setting referenciaId before tipo lets setTipo rebuild the subtype
 * enum, while the reverse order does not.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.StringUtil;
import daldanor.daos.PdvDao;
import daldanor.daos.PdvTelaDao;
import daldanor.daos.SatDao;
import daldanor.daos.TecladoLeiauteDao;
import daldanor.portas.DaldanorRXTXBitParada;
import daldanor.portas.DaldanorRXTXDados;
import daldanor.portas.DaldanorRXTXParidade;
import daldanor.portas.DaldanorRXTXVelocidade;

public class PdvDispositivo extends Entity<Integer> {

    private static final long serialVersionUID = 2309555243568484545L;
    /**
     * Id of the owning Pdv; the transient pdv below only caches it and is reloaded by getPdv
     * whenever the two disagree.
     */
    private int pdvId;
    /**
     * Transient fields are left out of Java serialization, so after deserialization they are null;
     * pdv, tela, tecladoLeiaute and sat are fetched again by id in their getters, while
     * tecladoDescricao stays null until setTecladoLeiuate runs.
     */
    private transient Pdv pdv;
    private PdvDispositivoTipo tipo;
    private transient TecladoLeiaute tecladoLeiaute;
    private transient String tecladoDescricao;
    private transient PdvTela tela;
    private String porta;
    private DaldanorRXTXVelocidade velocidade;
    private DaldanorRXTXDados dados;
    private DaldanorRXTXBitParada stopBit;
    private DaldanorRXTXParidade paridade;
    private PdvDispositivoImpressao tipoImpressora;
    private PdvDispositivoGaveta tipoGaveta;
    private PdvDispositivoBalanca tipoBalanca;
    private PosteSinalizacaoTipo tipoPosteSinalizacao;
    private PdvDispositivoEsteira tipoEsteira;
    private PdvDispositivoBiometria tipoBiometria;
    private PdvDispositivoPinPad tipoPinpad;
    private String hostname;
    /**
     * Shared slot holding a subtype enum code or the id of a PdvTela, TecladoLeiaute or Sat,
     * depending on tipo; setTela, setTecladoLeiuate, setSat and the subtype setters all overwrite
     * it, so the last one called wins.
     */
    private int referenciaId;
    private transient Sat sat;
    private String descricaoReferencia;
    private PdvDispositivoTipoComunicacao tipoComunicacao;
    private int vendorId;
    private int productId;
    private boolean pendenciaNfServidor;
    private String descricao;
    private boolean ctrlOnOff;
    private String nomeBiblioteca;

    public void setPdvId(int pdvId) {
        this.pdvId = pdvId;
    }

    public Pdv getPdv() {
        // Reloads when nothing is cached or the cached Pdv belongs to another id, e.g. after
        // setPdvId(7) while a Pdv with id 3 is cached.
        if (pdv == null || pdv.getId() != pdvId) {
            setPdv(Dao.getDao(PdvDao.class).find(pdvId));
        }
        return pdv;
    }

    /**
     * Keeps pdvId equal to the given Pdv's id, or 0 for null, so the next getPdv does not look it
     * up again.
     */
    public void setPdv(Pdv pdv) {
        if (pdv != null) {
            pdvId = pdv.getId();
        } else {
            pdvId = 0;
        }
        this.pdv = pdv;
    }

    public void setTipo(PdvDispositivoTipo tipoDispositivo) {
        this.tipo = tipoDispositivo;
        // Re-derives the subtype enum from the current referenciaId; for the enum-backed kinds a
        // value that is not a code of the new kind's enum ends up as 0, e.g. GAVETA with
        // referenciaId 7.
        preencheTipoReferencia();
    }

    public PdvDispositivoTipo getTipo() {
        return tipo;
    }

    public PdvTela getTela() {
        // The lookup uses whatever referenciaId currently holds, so it matches this device's data
        // only when tipo is TELA.
        if (tela == null || this.referenciaId != tela.getId()) {
            this.setTela(Dao.getDao(PdvTelaDao.class).find(referenciaId));
        }
        return tela;
    }

    /**
     * Writes the screen's id into the shared referenciaId, or 0 for null, so getTela reuses this
     * object next time.
     */
    public void setTela(PdvTela pdvTela) {
        if (pdvTela != null) {
            this.referenciaId = pdvTela.getId();
        } else {
            this.referenciaId = 0;
        }
        this.tela = pdvTela;
    }

    public TecladoLeiaute getTecladoLeiaute() {
        if (tecladoLeiaute == null || this.referenciaId != tecladoLeiaute.getId()) {
            // Goes through setTecladoLeiuate so that tecladoDescricao is refreshed together with
            // the id.
            this.setTecladoLeiuate(Dao.getDao(TecladoLeiauteDao.class).find(referenciaId));
        }
        return tecladoLeiaute;
    }

    /**
     * Besides the id, caches the layout's description for getTecladoDescricao; null clears both,
     * setting the description to an empty string rather than null.
     */
    public void setTecladoLeiuate(TecladoLeiaute tecladoLeiuate) {
        if (tecladoLeiuate != null) {
            this.referenciaId = tecladoLeiuate.getId();
            this.tecladoDescricao = tecladoLeiuate.getDescricao();
        } else {
            this.tecladoDescricao = "";
            this.referenciaId = 0;
        }
        this.tecladoLeiaute = tecladoLeiuate;
    }

    /**
     * Not reloaded here, so it is null until setTecladoLeiuate has run, including after
     * deserialization.
     */
    public String getTecladoDescricao() {
        return tecladoDescricao;
    }

    public String getPorta() {
        return porta;
    }

    public void setPorta(String porta) {
        this.porta = porta;
    }

    public DaldanorRXTXVelocidade getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(DaldanorRXTXVelocidade velocidade) {
        this.velocidade = velocidade;
    }

    public DaldanorRXTXDados getDados() {
        return dados;
    }

    public void setDados(DaldanorRXTXDados dados) {
        this.dados = dados;
    }

    public DaldanorRXTXBitParada getStopBit() {
        return stopBit;
    }

    public void setStopBit(DaldanorRXTXBitParada stopBit) {
        this.stopBit = stopBit;
    }

    public DaldanorRXTXParidade getParidade() {
        return paridade;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getReferenciaId() {
        return referenciaId;
    }

    public void setReferenciaId(int referenciaId) {
        this.referenciaId = referenciaId;
    }

    /**
     * Unlike getSat, this overwrites referenciaId whatever tipo is, using the Sat's id or 0.
     */
    public void setSat(Sat sat) {
        this.sat = sat;
        if (this.sat != null) {
            this.referenciaId = this.sat.getId();
        } else {
            this.referenciaId = 0;
        }
    }

    public Sat getSat() {
        // Carrega o SAT sob demanda quando o dispositivo é do tipo SAT
        if (tipo != null && tipo.equals(PdvDispositivoTipo.SAT)) {
        	// For any other tipo the cached sat, possibly null, is returned without a lookup.
        	if (sat == null || sat.getId() != referenciaId) {
        		setSat(Dao.getDao(SatDao.class).find(referenciaId));
        	}
        }
       return sat;
    }

    public void setParidade(DaldanorRXTXParidade paridade) {
        this.paridade = paridade;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public PdvDispositivoImpressao getTipoImpressora() {
        return tipoImpressora;
    }

    public void setTipoImpressora(PdvDispositivoImpressao tipoImpressora) {
        this.tipoImpressora = tipoImpressora;
        // Recomputes referenciaId from the subtype matching tipo; when tipo is not IMPRESSORA the
        // printer value is only stored, and referenciaId comes from the other kind's field or is
        // left alone for kinds without a subtype enum.
        atualizaReferencia();
    }

    public PdvDispositivoGaveta getTipoGaveta() {
        return tipoGaveta;
    }

    public void setTipoGaveta(PdvDispositivoGaveta tipoGaveta) {
        this.tipoGaveta = tipoGaveta;
        // As with the printer, referenciaId takes this drawer's code only when tipo is GAVETA.
        atualizaReferencia();
    }

    public void setDescricaoReferencia(String descricaoReferencia) {
        this.descricaoReferencia = descricaoReferencia;
    }

    public PdvDispositivoBalanca getTipoBalanca() {
        return tipoBalanca;
    }

    public void setTipoBalanca(PdvDispositivoBalanca tipoBalanca) {
        this.tipoBalanca = tipoBalanca;
        // Serves both BALANCA and BALANCASELF, which share one scale enum and one code range.
        atualizaReferencia();
    }

    public PosteSinalizacaoTipo getTipoPosteSinalizacao() {
        return tipoPosteSinalizacao;
    }

    public void setTipoPosteSinalizacao(PosteSinalizacaoTipo tipoPoste) {
        this.tipoPosteSinalizacao = tipoPoste;
        atualizaReferencia();
    }

    public PdvDispositivoEsteira getTipoEsteira() {
        return tipoEsteira;
    }

    public void setTipoEsteira(PdvDispositivoEsteira tipoEsteira) {
        this.tipoEsteira = tipoEsteira;
        atualizaReferencia();
    }

    public String getDescricaoReferencia() {
        return descricaoReferencia;
    }

    public PdvDispositivoTipoComunicacao getTipoComunicacao() {
        return tipoComunicacao;
    }

    public void setTipoComunicacao(PdvDispositivoTipoComunicacao tipoComunicacao) {
        this.tipoComunicacao = tipoComunicacao;
    }
    
    public PdvDispositivoBiometria getTipoBiometria() {
		return tipoBiometria;
	}

	public void setTipoBiometria(PdvDispositivoBiometria tipoBiometria) {
		this.tipoBiometria = tipoBiometria;
		atualizaReferencia();
	}

    public boolean isPendenciaNfServidor() {
        return pendenciaNfServidor;
    }

    public void setPendenciaNfServidor(boolean pendenciaNfServidor) {
        this.pendenciaNfServidor = pendenciaNfServidor;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public boolean isCtrlOnOff() {
        return ctrlOnOff;
    }

    public void setCtrlOnOff(boolean ctrlOnOff) {
        this.ctrlOnOff = ctrlOnOff;
    }

    /**
     * Rebuilds the typed enum field from referenciaId, for instance after loading from storage. It
     * does nothing when referenciaId is 0 or below.
     */
    public void preencheTipoReferencia() {
        if (tipo != null && referenciaId > 0) {
            // Each setter below calls atualizaReferencia, which writes the looked-up code back:
            // GAVETA with referenciaId 2 yields GENERICASEMSENSOR and 2 again, while an unknown
            // code such as 7 yields null and resets referenciaId to 0. Kinds not listed, such as
            // TELA, SAT or LEITOR, leave all fields untouched.
            switch (tipo) {
                case IMPRESSORA:
                    setTipoImpressora(PdvDispositivoImpressao.fromCodigo(referenciaId));
                    break;

                case GAVETA:
                    setTipoGaveta(PdvDispositivoGaveta.fromCodigo(referenciaId));
                    break;

                // BALANCASELF falls through to the same scale enum as BALANCA.
                case BALANCASELF:
                case BALANCA:
                    setTipoBalanca(PdvDispositivoBalanca.fromCodigo(referenciaId));
                    break;

                case POSTE_SINALIZACAO:
                    setTipoPosteSinalizacao(PosteSinalizacaoTipo.fromCodigo(referenciaId));
                    break;

                case ESTEIRA_SELF:
                    setTipoEsteira(PdvDispositivoEsteira.fromCodigo(referenciaId));
                    break;
                    
                case BIOMETRIA:
                    setTipoBiometria(PdvDispositivoBiometria.fromCodigo(referenciaId));
                    break;

                case PIN_PAD:
                    setTipoPinpad(PdvDispositivoPinPad.fromCodigo(referenciaId));
                    break;
            }
        }
    }

    /**
     * Builds descricaoReferencia, the text shown for whatever this device refers to; it reads tipo
     * in both branches.
     */
    public void preencheCamposReferencia() {
        // Taken when nothing points anywhere (no referenciaId, no subtype, no host name) and the
        // connection is not a library; the label is then the kind's own description, e.g.
        // "Gaveta".
        if (this.referenciaId == 0 && this.tipoImpressora == null && this.hostname == null && this.tipoGaveta == null 
        		&& this.tipoBalanca == null && this.tipoEsteira == null && this.tipoBiometria == null
        		&& this.tipoPinpad == null && (this.tipoComunicacao != PdvDispositivoTipoComunicacao.BIBLIOTECA)) {
            descricaoReferencia = tipo.getDescricao();
        } else {
            // Enum-backed cases first re-derive their subtype from referenciaId and then copy its
            // description; TECLADO, SAT and TELA load the referenced record through their lazy
            // getters. Kinds without a case, such as LEITOR, keep the previous
            // descricaoReferencia.
            switch (tipo) {
                case IMPRESSORA:
                    setTipoImpressora(PdvDispositivoImpressao.fromCodigo(getReferenciaId()));
                    setDescricaoReferencia(getTipoImpressora().getDescricao());
                    break;

                case GAVETA:
                    setTipoGaveta(PdvDispositivoGaveta.fromCodigo(getReferenciaId()));
                    setDescricaoReferencia(getTipoGaveta().getDescricao());
                    break;

                case BALANCASELF:
                case BALANCA:
                    setTipoBalanca(PdvDispositivoBalanca.fromCodigo(getReferenciaId()));
                    setDescricaoReferencia(getTipoBalanca().getDescricao());
                    break;

                case POSTE_SINALIZACAO:
                    setTipoPosteSinalizacao(PosteSinalizacaoTipo.fromCodigo(getReferenciaId()));
                    setDescricaoReferencia(getTipoPosteSinalizacao().getDescricao());
                    break;

                case ESTEIRA_SELF:
                    setTipoEsteira(PdvDispositivoEsteira.fromCodigo(getReferenciaId()));
                    setDescricaoReferencia(getTipoEsteira().getDescricao());
                    break;
                    
                case BIOMETRIA:
                    setTipoBiometria(PdvDispositivoBiometria.fromCodigo(getReferenciaId()));
                    setDescricaoReferencia(getTipoBiometria().getDescricao());
                    break;    
                case TECLADO:
                    setDescricaoReferencia(getTecladoLeiaute().getDescricao());
                    break;
                case SAT:
                    // Model name and host name joined by " - ", with the SAT's own description
                    // appended the same way unless StringUtil.nullOrEmpty holds for it, e.g. model
                    // A, host h1 and description d give "A - h1 - d".
                    String descricaoParcialSat = getSat().getModelo().name() + " - " + getSat().getHostname();
                    setDescricaoReferencia(StringUtil.nullOrEmpty(getSat().getDescricao()) ? descricaoParcialSat : descricaoParcialSat + " - " + getSat().getDescricao());
                    break;
                case NF:
                    // For NF the host name itself is the label.
                    setDescricaoReferencia(hostname);
                    break;
                case TELA:
                    setDescricaoReferencia(getTela().getDescricao());
                    break;
                case PIN_PAD:
                    setTipoPinpad(PdvDispositivoPinPad.fromCodigo(getReferenciaId()));
                    setDescricaoReferencia(getTipoPinpad().getDescricao());
            }
            // Runs after the kind-specific label so a library connection appends its name to it,
            // e.g. "Genérica" and nomeBiblioteca "x" give "Genérica - x"; a null or empty name
            // leaves the label as it is.
            if(tipoComunicacao != null){
                switch (tipoComunicacao) {
                    case BIBLIOTECA:
                        setDescricaoReferencia(StringUtil.nullOrEmpty(nomeBiblioteca) ? descricaoReferencia : descricaoReferencia + " - " + nomeBiblioteca);
                }
            }
        }
    }

    /**
     * Stores in referenciaId the code of the subtype field matching tipo, or 0 when that field is
     * null; a null tipo and kinds without a subtype enum leave referenciaId as it was.
     */
    public void atualizaReferencia() {
        if (tipo != null) {
            switch (tipo) {
                case IMPRESSORA:
                    this.setReferenciaId(tipoImpressora != null ? tipoImpressora.getCodigo() : 0);
                    break;

                case GAVETA:
                    this.setReferenciaId(tipoGaveta != null ? tipoGaveta.getCodigo() : 0);
                    break;

                case BALANCASELF:
                case BALANCA:
                    this.setReferenciaId(tipoBalanca != null ? tipoBalanca.getCodigo() : 0);
                    break;

                case POSTE_SINALIZACAO:
                    this.setReferenciaId(tipoPosteSinalizacao != null ? tipoPosteSinalizacao.getCodigo() : 0);
                    break;

                case ESTEIRA_SELF:
                    this.setReferenciaId(tipoEsteira != null ? tipoEsteira.getCodigo() : 0);
                    break;
                    
                case BIOMETRIA:
                    this.setReferenciaId(tipoBiometria != null ? tipoBiometria.getCodigo() : 0);
                    break;    
                case PIN_PAD:
                  this.setReferenciaId(tipoPinpad != null ? tipoPinpad.getCodigo() : 0);
            }
        }
    }

    public String getNomeBiblioteca() {
        return nomeBiblioteca;
    }

    public void setNomeBiblioteca(String nomeBiblioteca) {
        this.nomeBiblioteca = nomeBiblioteca;
    }
    
    public PdvDispositivoPinPad getTipoPinpad() {
        return tipoPinpad;
    }

    public void setTipoPinpad(PdvDispositivoPinPad tipoPinpad) {
        this.tipoPinpad = tipoPinpad;
        // Same rule as the other subtype setters, taking effect on referenciaId when tipo is
        // PIN_PAD.
        atualizaReferencia();
    }
}
