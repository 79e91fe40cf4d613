/*
 * Holds the data of a CF-e cancellation under an infCFe tag. This covers the key of the CF-e being
 * cancelled, its issue date and time, and the identification, issuer, recipient, totals and
 * extra-info groups. Field initializers run before the constructor body, so after construction all
 * seven child objects are non-null. id, chCanc, dEmi and hEmi stay null until set.
 */
package daldanor.cfe;

import java.sql.Time;
import java.util.Date;

@AnotacoesCFe(tagXML = "infCFe", ordenacao = 1, obrigatorio = true)
public class DadosCFeCancelamento {

    @AnotacoesCFe(tagXML = "Id", ordenacao = 1, obrigatorio = false,gerarXML = false, atributo = true, tamanhoCampo = 47, noPai = "infCFe", descricao = "Identificador da TAG a ser assinada")
    private String id;

    /**
     * chCanc is obrigatorio and an attribute of infCFe. id, dEmi and hEmi are also tied to infCFe
     * but have gerarXML = false.
     */
    @AnotacoesCFe(tagXML = "chCanc", ordenacao = 2, obrigatorio = true, atributo = true, tamanhoCampo = 47, noPai = "infCFe", descricao = "Chave de acesso do CF-e a ser cancelado")
    private String chCanc;

    @AnotacoesCFe(tagXML = "dEmi", ordenacao = 3, tamanhoCampo = 8, gerarXML = false, preecherZero = true, descricao = "Data de emissão do CF-e a ser cancelado",noPai = "infCFe")
    private Date dEmi;

    @AnotacoesCFe(tagXML = "hEmi", ordenacao = 6, tamanhoCampo = 6, gerarXML = false, preecherZero = true, descricao = "Hora de emissão do CF-e a ser cancelado",noPai = "infCFe")
    private Time hEmi;

    @AnotacoesCFe(tagXML = "ide", ordenacao = 7, obrigatorio = true, descricao = "Informações de identificação do CF-e")
    private CFe cFE = new CFe();

    /**
     * Two fields use the emit tag and ordenacao 8. This one is an empty EmitenteCFeCancelamento
     * with no getter or setter. emitenteCFe below has gerarXML = false and only a getter, so its
     * contents can be filled in but the object cannot be replaced.
     */
    @AnotacoesCFe(tagXML = "emit", ordenacao = 8, obrigatorio = true, descricao = "Identificação do emitente do CF-e")
    private EmitenteCFeCancelamento emitenteCFeCancelamento ;

    @AnotacoesCFe(tagXML = "emit", ordenacao = 8, noPai = "infCFe", gerarXML = false, descricao = "Identificação do emitente do CF-e")
    private EmitenteCFe emitenteCFe = new EmitenteCFe();

    @AnotacoesCFe(tagXML = "dest", obrigatorio = true, ordenacao = 9, descricao = "Identificação do Destinatário do CF-e")
    private DestinatarioCFe destinatarioCFe ;

    @AnotacoesCFe(tagXML = "total", ordenacao = 10, obrigatorio = true, descricao = "Valores Totais do CF-e")
    private ValoresTotaisCFe valoresTotaisCFe ;

    @AnotacoesCFe(tagXML = "infAdic", ordenacao = 11)
    private AdicionaisCFe adicionaisCFe  ;

    /**
     * Creates the four children that are not initialized at declaration. Removing a line here
     * leaves that field null, and nothing else can set emitenteCFeCancelamento because it has no
     * setter.
     */
    public DadosCFeCancelamento(){

       this.emitenteCFeCancelamento = new EmitenteCFeCancelamento();
       this.destinatarioCFe = new DestinatarioCFe();
       this.valoresTotaisCFe = new ValoresTotaisCFe();
       this.adicionaisCFe = new AdicionaisCFe();

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getdEmi() {
        return dEmi;
    }

    public void setdEmi(Date dEmi) {
        this.dEmi = dEmi;
    }

    public Time gethEmi() {
        return hEmi;
    }

    public void sethEmi(Time hEmi) {
        this.hEmi = hEmi;
    }

    public String getChCanc() {
        return chCanc;
    }

    public void setChCanc(String chCanc) {
        this.chCanc = chCanc;
    }

    public CFe getcFE() {
        return cFE;
    }

    public EmitenteCFe getEmitenteCFe() {
        return emitenteCFe;
    }

    public void setcFE(CFe cFE) {
        this.cFE = cFE;
    }

    public DestinatarioCFe getDestinatarioCFe() {
        return destinatarioCFe;
    }

    public void setDestinatarioCFe(DestinatarioCFe destinatarioCFe) {
        this.destinatarioCFe = destinatarioCFe;
    }

    public ValoresTotaisCFe getValoresTotaisCFe() {
        return valoresTotaisCFe;
    }

    public void setValoresTotaisCFe(ValoresTotaisCFe valoresTotaisCFe) {
        this.valoresTotaisCFe = valoresTotaisCFe;
    }

    public AdicionaisCFe getAdicionaisCFe() {
        return adicionaisCFe;
    }

    public void setAdicionaisCFe(AdicionaisCFe adicionaisCFe) {
        this.adicionaisCFe = adicionaisCFe;
    }


}
