package daldanor.pdv.sat;

import daldanor.common.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Implementação do mecanismo para tratar a string de retorno da SAT
 */
public interface DaldanorSat {

  /**
   * Trata a string de retorno da SAT
   * 
   * @param retorno
   *          - respondido pela sat na forma de está string em pipes
   * @return objeto mapeado atráves dos campos de retorno da SAT
   */
  RetornoSAT trataRetorno (String retorno);

  /**
   * Factory for the parser; the flag picks which field layout trataRetorno expects.
   */
  public static DaldanorSat get (boolean utilRetCCCC) {
    return new DaldanorSatImpl (utilRetCCCC);
  }

  /**
   * Classe PDV. Implementação da regra de negócio da SAT
   */
  public class DaldanorSatImpl implements DaldanorSat, Serializable {

    private static final long serialVersionUID = 1709808386853116353L;
    private boolean utilizaRetCCCC = false;

    /**
     * @param utilRetCCCC
     *          indica se o retorno traz o campo CCCC
     */
    public DaldanorSatImpl (boolean utilRetCCCC) {
      this.utilizaRetCCCC = utilRetCCCC;
    }

    @Override
    public RetornoSAT trataRetorno (String retorno) {
      // A null reply yields an empty result with every field at its default (numbers 0, strings
      // null, flags false).
      if (retorno == null)
        return new RetornoSAT ();
      RetornoSAT retornoSAT = new RetornoSAT ();
      // The pipe is escaped because split takes a regex. split also drops trailing empty fields,
      // so a reply ending in pipes has a shorter array than its field count.
      String arrayRetorno[] = retorno.split ("\\|");
      retornoSAT.setTextoRetorno (retorno);
      retornoSAT.setTimeout (false);
      // With no pipe at all (or only trailing ones), the whole text is taken as a device
      // communication message and nothing else is set.
      if (arrayRetorno.length == 1) {
        retornoSAT.setMensagem ("Problema de comunicação com o dispositivo S@T.\n" + arrayRetorno[0]);
        return retornoSAT;
      }
      // Session and EEEEE must be numeric. A NumberFormatException here is not caught and reaches
      // the caller.
      retornoSAT.setNumeroSessao (Integer.valueOf (arrayRetorno[0]));
      retornoSAT.setEEEEE (Integer.valueOf (arrayRetorno[1]));
      // With CCCC the layout is sessao|EEEEE|CCCC|mensagem|cod; without it,
      // sessao|EEEEE|mensagem|cod. Both read index 2, so a reply with exactly two fields throws
      // ArrayIndexOutOfBoundsException.
      if (utilizaRetCCCC) {
        // An empty CCCC leaves it at 0. Non-numeric CCCC text is kept as the message, but field 3
        // replaces it when present.
        if (!arrayRetorno[2].equals ("")) {
          try {
            retornoSAT.setCCCC (Integer.parseInt (arrayRetorno[2]));
          } catch (Exception e) {
            retornoSAT.setMensagem (arrayRetorno[2]);
          }
        }
        if (arrayRetorno.length > 3) {
          retornoSAT.setMensagem (arrayRetorno[3]);
          if (arrayRetorno.length > 4) {
            if (!arrayRetorno[4].equals (""))
              try {
                // A non-numeric cod is ignored and cod stays 0.
                retornoSAT.setCod (Integer.valueOf (arrayRetorno[4]));
              } catch (Exception e) {}
          }
        }
      } else {
        retornoSAT.setMensagem (arrayRetorno[2]);
        if (arrayRetorno.length > 3) {
          if (!arrayRetorno[3].equals (""))
            retornoSAT.setCod (Integer.valueOf (arrayRetorno[3]));
        }
      }

      // EEEEE 10000 is read as a status reply: only field 13 is used, and the sale fields below
      // are skipped. Conectado stays false unless field 13 is exactly "CONECTADO".
      if (retornoSAT.getEEEEE () == 10000) {
        if (arrayRetorno.length > 13)
          retornoSAT.setConectado (arrayRetorno[13].equals ("CONECTADO"));
        return retornoSAT;
      }

      // Indices 5 to 11 are fixed whatever the CCCC flag is, so in the layout without CCCC, field
      // 4 is never read. Each field is set only when the array reaches it; missing ones keep their
      // defaults.
      if (arrayRetorno.length > 5) {
        retornoSAT.setMensagemSEFAZ (arrayRetorno[5]);
      }
      if (arrayRetorno.length > 6) {
        retornoSAT.setArqbase64 (arrayRetorno[6]);
      }
      if (arrayRetorno.length > 7) {
        retornoSAT.setDataHoraEmissao (DateUtils.parseDateTime (arrayRetorno[7],
            DateUtils.FormatsDate.DATE_TIME_ENGLISH_NO_MASK));
      }
      if (arrayRetorno.length > 8) {
        retornoSAT.setChageAcesso (arrayRetorno[8]);
      }
      if (arrayRetorno.length > 9) {
        // Double.valueOf needs a dot decimal separator, e.g. "12.50" gives 12.5. A comma or empty
        // value throws NumberFormatException.
        retornoSAT.setValorTotalCFe (Double.valueOf (arrayRetorno[9]));
      }
      if (arrayRetorno.length > 10) {
        retornoSAT.setCPFCNPJValue (arrayRetorno[10]);
      }
      if (arrayRetorno.length > 11) {
        retornoSAT.setAssinaturaQRCODE (arrayRetorno[11]);
      }
      return retornoSAT;
    }

  }

  /**
   * Retorno estruturado do mecanismo SAT
   */
  public class RetornoSAT implements Serializable {

    /**
     * Plain holder for a parsed reply. trataRetorno never sets erroConsultaSessao, so it stays
     * false unless a caller sets it.
     */
    private static final long serialVersionUID = -2706824521654242883L;
    private int numeroSessao;
    private int EEEEE;
    private int CCCC;
    private String mensagem;
    private int cod;
    private String mensagemSEFAZ;
    private String arqbase64;
    private Date dataHoraEmissao;
    private String chageAcesso;
    private double valorTotalCFe;
    private String CPFCNPJValue;
    private String assinaturaQRCODE;
    private String textoRetorno;
    private boolean timeout;
    private boolean conectado;
    private boolean erroConsultaSessao;

    /**
     * @return the numeroSessao
     */
    public int getNumeroSessao () {
      return numeroSessao;
    }

    /**
     * @param numeroSessao
     *          the numeroSessao to set
     */
    public void setNumeroSessao (int numeroSessao) {
      this.numeroSessao = numeroSessao;
    }

    /**
     * @return the eEEEE
     */
    public int getEEEEE () {
      return EEEEE;
    }

    /**
     * @param eEEEE
     *          the eEEEE to set
     */
    public void setEEEEE (int eEEEE) {
      EEEEE = eEEEE;
    }

    /**
     * @return the cCCC
     */
    public int getCCCC () {
      return CCCC;
    }

    /**
     * @param cCCC
     *          the cCCC to set
     */
    public void setCCCC (int cCCC) {
      CCCC = cCCC;
    }

    /**
     * @return the mensagem
     */
    public String getMensagem () {
      return mensagem;
    }

    /**
     * @param mensagem
     *          the mensagem to set
     */
    public void setMensagem (String mensagem) {
      this.mensagem = mensagem;
    }

    /**
     * @return the cod
     */
    public int getCod () {
      return cod;
    }

    /**
     * @param cod
     *          the cod to set
     */
    public void setCod (int cod) {
      this.cod = cod;
    }

    /**
     * @return the mensagemSEFAZ
     */
    public String getMensagemSEFAZ () {
      return mensagemSEFAZ;
    }

    /**
     * @param mensagemSEFAZ
     *          the mensagemSEFAZ to set
     */
    public void setMensagemSEFAZ (String mensagemSEFAZ) {
      this.mensagemSEFAZ = mensagemSEFAZ;
    }

    /**
     * @return the arqbase64
     */
    public String getArqbase64 () {
      return arqbase64;
    }

    /**
     * @param arqbase64
     *          the arqbase64 to set
     */
    public void setArqbase64 (String arqbase64) {
      this.arqbase64 = arqbase64;
    }

    /**
     * @return the dataHoraEmissao
     */
    public Date getDataHoraEmissao () {
      return dataHoraEmissao;
    }

    /**
     * @param dataHoraEmissao
     *          the dataHoraEmissao to set
     */
    public void setDataHoraEmissao (Date dataHoraEmissao) {
      this.dataHoraEmissao = dataHoraEmissao;
    }

    /**
     * @return the chageAcesso
     */
    public String getChageAcesso () {
      return chageAcesso;
    }

    /**
     * @param chageAcesso
     *          the chageAcesso to set
     */
    public void setChageAcesso (String chageAcesso) {
      this.chageAcesso = chageAcesso;
    }

    /**
     * @return the valorTotalCFe
     */
    public double getValorTotalCFe () {
      return valorTotalCFe;
    }

    /**
     * @param valorTotalCFe
     *          the valorTotalCFe to set
     */
    public void setValorTotalCFe (double valorTotalCFe) {
      this.valorTotalCFe = valorTotalCFe;
    }

    /**
     * @return the cPFCNPJValue
     */
    public String getCPFCNPJValue () {
      return CPFCNPJValue;
    }

    /**
     * @param cPFCNPJValue
     *          the cPFCNPJValue to set
     */
    public void setCPFCNPJValue (String cPFCNPJValue) {
      CPFCNPJValue = cPFCNPJValue;
    }

    /**
     * @return the assinaturaQRCODE
     */
    public String getAssinaturaQRCODE () {
      return assinaturaQRCODE;
    }

    /**
     * @param assinaturaQRCODE
     *          the assinaturaQRCODE to set
     */
    public void setAssinaturaQRCODE (String assinaturaQRCODE) {
      this.assinaturaQRCODE = assinaturaQRCODE;
    }

    /**
     * @return the textoRetorno
     */
    public String getTextoRetorno () {
      return textoRetorno;
    }

    /**
     * @param textoRetorno
     *          the textoRetorno to set
     */
    public void setTextoRetorno (String textoRetorno) {
      this.textoRetorno = textoRetorno;
    }

    /**
     * @return the timeout
     */
    public boolean isTimeout () {
      return timeout;
    }

    /**
     * @param timeout
     *          the timeout to set
     */
    public void setTimeout (boolean timeout) {
      this.timeout = timeout;
    }

    /**
     * @return the conectado
     */
    public boolean isConectado () {
      return conectado;
    }

    /**
     * @param conectado
     *          the conectado to set
     */
    public void setConectado (boolean conectado) {
      this.conectado = conectado;
    }

    /**
     * Sets the erroConsultaSessao
     * 
     * @param erroConsultaSessao
     *          the erroConsultaSessao to set
     */
    public void setErroConsultaSessao (boolean erroConsultaSessao) {
      this.erroConsultaSessao = erroConsultaSessao;
    }

    /**
     * Returns the erroConsultaSessao
     * 
     * @return the erroConsultaSessao
     */
    public boolean isErroConsultaSessao () {
      return erroConsultaSessao;
    }

  }
}
