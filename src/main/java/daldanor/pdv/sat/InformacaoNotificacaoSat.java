/*
 * Parses a pipe-separated status response into a serializable holder of device network, memory,
 * version, queue and certificate data. The text constructor passes non-empty input to
 * trataRetorno. That method either stores raw text in logErro or copies fields by fixed position,
 * reformatting the dates and deriving cuponsPendentes from the queue keys. Fields outside that
 * mapping, such as statusConexaoSefaz, hostName or dispositivoOffLine, are filled only through
 * their setters.
 */
package daldanor.pdv.sat;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.utils.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InformacaoNotificacaoSat implements Serializable {

  private static final long serialVersionUID = 184150112961364242L;
  private String serie;
  private String tipoConexao;
  private String ip;
  private String macAddress;
  private String gateway;
  private String dns1;
  private String dns2;
  private String statusLan;
  private String bateria;
  private String memoriaTotal;
  private String memoriaUsada;
  /**
   * Kept as text in dd/MM/yyyy HH:mm:ss form, not as a Date, unlike ultimoEnvio.
   */
  private String dataHoraSat;
  private String versaoSoftwareBase;
  private String versaoLayout;
  private String ultimoCfe;
  private String primeiroCupomFila;
  private String ultimoCupomFila;
  /**
   * Not read from the response: it is set from calculaCuponsPendentes after the key fields are
   * copied.
   */
  private int cuponsPendentes;
  private Date ultimoEnvio;
  private String emissaoCert;
  private String vencimentoCert;
  /**
   * Holds either the single element of a response with no pipe, or the full response when the
   * second field is not 10000. In both cases every other field keeps its previous value.
   */
  private String logErro;
  /**
   * Never touched by trataRetorno; like the fields below it, it stays false or null unless its
   * setter is called.
   */
  private boolean statusConexaoSefaz;
  private String hostAdress;
  private String hostName;
  private boolean erroBiblioteca;
  private Date dataUltimoEnvioServidor;
  private boolean dispositivoOffLine;

  /**
   * Leaves every field at its default of null, zero or false, so getters return those until
   * setters or trataRetorno run.
   */
  public InformacaoNotificacaoSat() {
    super ();
  }

  /**
   * Mapeador do retorno
   * 
   * @param informacoes
   */
  public InformacaoNotificacaoSat(String informacoes) {
    // Null or empty input skips parsing, leaving the object as the no-arg constructor would.
    if (!StringUtil.nullOrEmpty (informacoes))
      trataRetorno (informacoes);
  }

  /**
   * Fills this instance in place, so calling it again overwrites only the fields the new response
   * reaches. A null argument throws NullPointerException from split, since only the constructor
   * checks for it.
   */
  public void trataRetorno (String retorno) {
    // String.split drops trailing empty strings, so a response ending in empty fields yields a
    // shorter array, and the indexed reads below can run past its end.
    String info[] = retorno.split ("\\|");
    // Both formatters are lenient by default, so out-of-range parts such as month 13 roll over
    // instead of failing.
    SimpleDateFormat formatDiaMesAno = new SimpleDateFormat ("yyyyMMdd");
    SimpleDateFormat formatDiaMesAnoHoraMinSeg = new SimpleDateFormat ("yyyyMMddHHmmss");
    // With no pipe at all, split returns the whole text as one element; for example "timeout"
    // gives info.length 1.
    if (info.length == 1) {
      logErro = info[0];
      return;
    }
    // Only the exact text 10000 leads on to field mapping; "010000" or a blank second field sends
    // the whole response to logErro.
    if (!info[1].equals ("10000")) {
      logErro = retorno;
      return;
    } else
      try {
        serie = info[5];
        tipoConexao = info[6];
        ip = info[7];
        macAddress = info[8];
        gateway = info[9];
        dns1 = info[11];
        dns2 = info[12];
        statusLan = info[13];
        bateria = info[14];
        memoriaTotal = info[15];
        memoriaUsada = info[16];
        // The field is read as yyyyMMddHHmmss, so the formatted value keeps the device time.
        dataHoraSat = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss").format (formatDiaMesAnoHoraMinSeg.parse (info[17]));
        versaoSoftwareBase = info[18];
        versaoLayout = info[19];
        ultimoCfe = info[20];
        primeiroCupomFila = info[21];
        ultimoCupomFila = info[22];
        // Must stay after the three key assignments above, since the calculation reads ultimoCfe,
        // primeiroCupomFila and ultimoCupomFila from the fields. Example: key digits 000150 and
        // 000142 give 8.
        cuponsPendentes = calculaCuponsPendentes ();
        // Like dataHoraSat, this one keeps hours, minutes and seconds, but it is stored as a
        // Date.
        ultimoEnvio = formatDiaMesAnoHoraMinSeg.parse (info[24]);
        // Certificate dates are read as yyyyMMdd and stored as dd/MM/yyyy text, so no time part is
        // kept.
        emissaoCert = new SimpleDateFormat ("dd/MM/yyyy").format (formatDiaMesAno.parse (info[25]));
        vencimentoCert = new SimpleDateFormat ("dd/MM/yyyy").format (formatDiaMesAno.parse (info[26]));
      } catch (ParseException e) {
        // Any unparsable date, for example letters in position 25, is rethrown wrapped, so the
        // caller sees ApplicationException rather than ParseException.
        throw new ApplicationException (e);
      }
  }

  /**
   * Takes a six-digit number from characters length-13 to length-7 of a key. For a 44-character
   * key that is substring(31, 37). Each length comes from the key whose digits are read, ultimoCfe
   * and primeiroCupomFila. An empty queue field gives 0. The result is the ultimoCfe number minus the
   * primeiroCupomFila number. A key shorter than 13 characters throws
   * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException; neither is caught
   * by trataRetorno.
   */
  private int calculaCuponsPendentes () {
    if (StringUtil.nullOrEmpty (primeiroCupomFila) || StringUtil.nullOrEmpty (ultimoCupomFila))
      return 0;
    int lengthUltimoCfe = getUltimoCfe ().length ();
    int lengthPrimeiroCupomFila = getPrimeiroCupomFila ().length ();
    int numeroUltimoCfe = Integer.parseInt (getUltimoCfe ().substring (lengthUltimoCfe - 13,
        lengthUltimoCfe - 7));
    int numeroPrimeiroCupomFila = Integer.parseInt (getPrimeiroCupomFila ().substring (lengthPrimeiroCupomFila - 13,
        lengthPrimeiroCupomFila - 7));
    return numeroUltimoCfe - numeroPrimeiroCupomFila;
  }

  public String getTipoConexao () {
    return tipoConexao;
  }

  public void setTipoConexao (String tipoConexao) {
    this.tipoConexao = tipoConexao;
  }

  public String getIp () {
    return ip;
  }

  public void setIp (String ip) {
    this.ip = ip;
  }

  public String getMacAddress () {
    return macAddress;
  }

  public void setMacAddress (String macAddress) {
    this.macAddress = macAddress;
  }

  public String getDns1 () {
    return dns1;
  }

  public void setDns1 (String dns1) {
    this.dns1 = dns1;
  }

  public String getDns2 () {
    return dns2;
  }

  public void setDns2 (String dns2) {
    this.dns2 = dns2;
  }

  public String getStatusLan () {
    return statusLan;
  }

  public void setStatusLan (String statusLan) {
    this.statusLan = statusLan;
  }

  public String getBateria () {
    return bateria;
  }

  public void setBateria (String bateria) {
    this.bateria = bateria;
  }

  public String getMemoriaTotal () {
    return memoriaTotal;
  }

  public void setMemoriaTotal (String memoriaTotal) {
    this.memoriaTotal = memoriaTotal;
  }

  public String getMemoriaUsada () {
    return memoriaUsada;
  }

  public void setMemoriaUsada (String memoriaUsada) {
    this.memoriaUsada = memoriaUsada;
  }

  public String getVersaoSoftwareBase () {
    return versaoSoftwareBase;
  }

  public void setVersaoSoftwareBase (String versaoSoftwareBase) {
    this.versaoSoftwareBase = versaoSoftwareBase;
  }

  public String getVersaoLayout () {
    return versaoLayout;
  }

  public void setVersaoLayout (String versaoLayout) {
    this.versaoLayout = versaoLayout;
  }

  public String getUltimoCfe () {
    return ultimoCfe;
  }

  public void setUltimoCfe (String ultimoCfe) {
    this.ultimoCfe = ultimoCfe;
  }

  public int getCuponsPendentes () {
    return cuponsPendentes;
  }

  public void setCuponsPendentes (int cuponsPendentes) {
    this.cuponsPendentes = cuponsPendentes;
  }

  public String getDataHoraSat () {
    return dataHoraSat;
  }

  public void setDataHoraSat (String dataHoraSat) {
    this.dataHoraSat = dataHoraSat;
  }

  public String getPrimeiroCupomFila () {
    return primeiroCupomFila;
  }

  public void setPrimeiroCupomFila (String primeiroCupomFila) {
    this.primeiroCupomFila = primeiroCupomFila;
  }

  public Date getUltimoEnvio () {
    return ultimoEnvio;
  }

  public void setUltimoEnvio (Date ultimoEnvio) {
    this.ultimoEnvio = ultimoEnvio;
  }

  public String getEmissaoCert () {
    return emissaoCert;
  }

  public void setEmissaoCert (String emissaoCert) {
    this.emissaoCert = emissaoCert;
  }

  public String getVencimentoCert () {
    return vencimentoCert;
  }

  public void setVencimentoCert (String vencimentoCert) {
    this.vencimentoCert = vencimentoCert;
  }

  public String getGateway () {
    return gateway;
  }

  public void setGateway (String gateway) {
    this.gateway = gateway;
  }

  public String getUltimoCupomFila () {
    return ultimoCupomFila;
  }

  public void setUltimoCupomFila (String ultimoCupomFila) {
    this.ultimoCupomFila = ultimoCupomFila;
  }

  public String getSerie () {
    return this.serie;
  }

  public void setSerie (String serie) {
    this.serie = serie;
  }

  public String getLogErro () {
    return logErro;
  }

  public void setLogErro (String logErro) {
    this.logErro = logErro;
  }

  public boolean isStatusConexaoSefaz () {
    return statusConexaoSefaz;
  }

  public void setStatusConexaoSefaz (boolean statusConexaoSefaz) {
    this.statusConexaoSefaz = statusConexaoSefaz;
  }

  public String getHostAdress () {
    return hostAdress;
  }

  public void setHostAdress (String hostAdress) {
    this.hostAdress = hostAdress;
  }

  public String getHostName () {
    return hostName;
  }

  public void setHostName (String hostName) {
    this.hostName = hostName;
  }

  public boolean isErroBiblioteca () {
    return erroBiblioteca;
  }

  public void setErroBiblioteca (boolean erroBiblioteca) {
    this.erroBiblioteca = erroBiblioteca;
  }

  /**
   * Separate from ultimoEnvio: this one is set only through its setter, never from the response.
   */
  public Date getDataUltimoEnvioServidor () {
    return this.dataUltimoEnvioServidor;
  }

  public void setDataUltimoEnvioServidor (Date dataUltimoEnvioServidor) {
    this.dataUltimoEnvioServidor = dataUltimoEnvioServidor;
  }

  public boolean isDispositivoOffLine () {
    return this.dispositivoOffLine;
  }

  public void setDispositivoOffLine (boolean dispositivoOffLine) {
    this.dispositivoOffLine = dispositivoOffLine;
  }
}
