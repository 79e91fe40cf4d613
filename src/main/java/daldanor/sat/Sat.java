/*
 * Wraps the SAT fiscal device obtained from PdvDaldanor: each public method picks a session
 * number, passes the device's activation code, calls one device operation and logs the return
 * text. Most methods first call validaSat, which re-reads the device and stops with a
 * UserException when none is present. Sales and cancellations reuse a session number kept in
 * PdvLocal instead of a random one. They also prefix the CFe XML from CFeUtil with a unique code
 * built from store, PDV, COO and the sale timestamp.
 */
package daldanor.sat;

import daldanor.cfe.CFeUtil;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.DateUtils;
import daldanor.daos.PdvLocalDao;
import daldanor.entidades.PdvLocal;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.sat.DaldanorSat.RetornoSAT;
import daldanor.pdv.sat.SATDaldanor;

import java.util.Random;

public class Sat {

    private static Sat instance;
    /**
     * Set once from PdvDaldanor when the instance is built, then overwritten by validaSat and
     * extrairLogs, so each device call uses the device PdvDaldanor currently holds.
     */
    private SATDaldanor satDaldanor = PdvDaldanor.get().getSatDaldanor();

    private Sat() {
    }

    /**
     * Lazy singleton with no synchronization; satDaldanor is read again from PdvDaldanor before each
     * device call.
     */
    public static Sat getInstance() {
        if (Sat.instance == null) {
            Sat.instance = new Sat();
        }
        return Sat.instance;
    }

    /**
     * Called first by most public methods so that the later calls on satDaldanor never run against
     * a null device.
     */
    private void validaSat() {
        satDaldanor = PdvDaldanor.get().getSatDaldanor();
        if (satDaldanor == null) {
            throw new UserException("O S@T não foi encontrado para emissão do cupom");
        }
    }

    public RetornoSAT consultarStatusOperacional() {
        validaSat();

        // Each query draws a fresh session number in 0 to 999998, since nextInt excludes its
        // bound.
        int numeroSessao = new Random().nextInt(999999);
        String codigoAtivacao = satDaldanor.getCodigoAtivacao();

        RetornoSAT retornoSat = satDaldanor.ConsultarStatusOperacional(numeroSessao, codigoAtivacao);
        DaldanorLogger.logDebugger(TagPdv.SAT, "Retorno consulta status operacional: " + retornoSat.getTextoRetorno());

        return retornoSat;
    }

    public RetornoSAT enviaVenda(Venda venda) {
        validaSat();

        // Unlike the queries, a sale uses the stored session from getUltimaSessaoSat, so the same
        // number is sent again for as long as PdvLocal keeps it.
        int numeroSessao = getUltimaSessaoSat();
        String codigoAtivacao = satDaldanor.getCodigoAtivacao();
        String dadosVenda = CFeUtil.get().xmlToString(venda, false, satDaldanor.versaoLeiaute());
        DaldanorLogger.logDebugger(TagPdv.SAT, "Número de sessão: " + numeroSessao + " / Envio: " + dadosVenda);
        // The payload is the unique code followed by the XML; the log line above records only the
        // XML.
        RetornoSAT retornoSat = satDaldanor.EnviarDadosVenda(numeroSessao, codigoAtivacao, getCodigoUnico(venda) + dadosVenda);
        DaldanorLogger.logDebugger(TagPdv.SAT, "Retorno: " + retornoSat.getTextoRetorno());

        // When the device reports a session query error and answers with a session other than the
        // one sent, the EEEEE and CCCC codes of the return are set to 0, so callers reading them
        // see 0 instead of the device's codes.
        if (retornoSat.isErroConsultaSessao() && retornoSat.getNumeroSessao() != numeroSessao) {
            DaldanorLogger.logDebugger(TagPdv.SAT, "Envio anterior errado, numero sessão gerada = " + numeroSessao + " numero sessão recebida = " + retornoSat.getNumeroSessao() + " Envio : " + dadosVenda);
            DaldanorLogger.logDebugger(TagPdv.SAT, "Retorno: " + retornoSat.getTextoRetorno());
            retornoSat.setEEEEE(0);
            retornoSat.setCCCC(0);
        }
        return retornoSat;
    }

    public RetornoSAT cancelaVenda(Venda venda) {
        validaSat();

        int numeroSessao = getUltimaSessaoSat();
        String codigoAtivacao = satDaldanor.getCodigoAtivacao();
        String chaveAcesso;
        // The access key comes from the sale's VendaSATNFCe for its current situation, or from the
        // FECHADA record when there is none, so one of the two must exist.
        if (venda.getVendaSATNFCe(venda.getSituacao()) == null) {
            chaveAcesso = venda.getVendaSATNFCe(VendaSituacao.FECHADA).getChaveCFe();
        } else {
            chaveAcesso = venda.getVendaSATNFCe(venda.getSituacao()).getChaveCFe();
        }
        // The true flag asks CFeUtil for the cancellation XML instead of the sale XML.
        String dadosCancelamento = CFeUtil.get().xmlToString(venda, true, satDaldanor.versaoLeiaute());
        DaldanorLogger.logDebugger(TagPdv.SAT, "Numero sessão: " + numeroSessao + " / Envio cancelamento: " + dadosCancelamento);
        RetornoSAT retornoSat = satDaldanor.CancelarUltimaVenda(numeroSessao, codigoAtivacao, chaveAcesso, getCodigoUnico(venda) + dadosCancelamento);
        DaldanorLogger.logDebugger(TagPdv.SAT, "Retorno cancelamento: " + retornoSat.getTextoRetorno());

        // Here the mismatch is only logged; the return codes are left as the device sent them.
        if (retornoSat.isErroConsultaSessao() && retornoSat.getNumeroSessao() != numeroSessao) {
            DaldanorLogger.logDebugger(TagPdv.SAT, "Envio cancelamento anterior errado, numero sessão gerada = " + numeroSessao + " numero sessão recebida = " + retornoSat.getNumeroSessao() + "Envio cancelamento: " + dadosCancelamento);
            DaldanorLogger.logDebugger(TagPdv.SAT, "Retorno cancelamento: " + retornoSat.getTextoRetorno());
        }
        return retornoSat;
    }

    // Loja (3) + PDV (3) + COO (6) + data/hora sem separadores + "E" ou "C", terminado por "|\n\r"
    private String getCodigoUnico(Venda venda) {

        // Widths are minimums: store 1, PDV 2 and COO 345 give "001002000345", but a store code of
        // 1234 prints four digits and shifts every later field.
        String infoVenda = String.format("%03d%03d%06d", venda.getPdv().getLoja().getCodigo(), venda.getPdv().getCodigo(), venda.getCoo());
        VendaSATNFCe vSat = venda.getVendaSATNFCe(VendaSituacao.FECHADA);
        // The formatted date has "/", ":" and spaces removed; the suffix is "C" when a FECHADA
        // SATNFCe record exists and "E" otherwise.
        infoVenda += DateUtils.dateTimeCompleteToStr(venda.getDataHora()).replace("/", "").replace(":", "").replace(" ", "").trim() + (vSat == null ? "E" : "C") + "|\n\r";
        return infoVenda;
    }

    public RetornoSAT extrairLogs() {
        satDaldanor = PdvDaldanor.get().getSatDaldanor();

        int numeroSessao = new Random().nextInt(999999);
        String codigoAtivacao = satDaldanor.getCodigoAtivacao();

        RetornoSAT retorno = satDaldanor.ExtrairLogs(numeroSessao, codigoAtivacao);
        // Only the log text depends on EEEEE being 15000; the return is handed back in either
        // case.
        DaldanorLogger.logDebugger(TagPdv.SAT, retorno.getEEEEE() == 15000 ? "Extração de log realizada com sucesso" : ("Retorno consulta sat:" + retorno.getTextoRetorno()));

        return retorno;
    }

    public RetornoSAT consultarSat() {
        validaSat();

        int numeroSessao = new Random().nextInt(999999);

        // This query takes only the session number, with no activation code.
        RetornoSAT retornoSat = satDaldanor.ConsultarSAT(numeroSessao);
        DaldanorLogger.logDebugger(TagPdv.SAT, "Retorno consulta sat: " + retornoSat.getTextoRetorno());

        return retornoSat;
    }

    public RetornoSAT consultaSessao(int numeroSessaoConsulta) {
        validaSat();

        int numeroSessao = new Random().nextInt(999999);
        String codigoAtivacao = satDaldanor.getCodigoAtivacao();
        // numeroSessaoConsulta is the session being looked up, while numeroSessao identifies this
        // query itself.
        RetornoSAT retornoSat = satDaldanor.ConsultarNumeroSessao(numeroSessao, codigoAtivacao, numeroSessaoConsulta);
        DaldanorLogger.logDebugger(TagPdv.SAT, "Retorno consulta sat: " + retornoSat.getTextoRetorno());

        return retornoSat;
    }

    public RetornoSAT consultarUltimaSessaoFiscal(Venda venda) {
        validaSat();

        int numeroSessao = new Random().nextInt(999999);
        String codigoAtivacao = satDaldanor.getCodigoAtivacao();

        String dadosVenda = CFeUtil.get().xmlToString(venda, false, satDaldanor.versaoLeiaute());

        // Sends the same code-plus-XML payload as enviaVenda; the return is null-checked before
        // logging and handed back even when null.
        RetornoSAT retornoSat = satDaldanor.ConsultarUltimaSessaoFiscal(numeroSessao, codigoAtivacao, getCodigoUnico(venda) + dadosVenda);
        if (retornoSat != null) {
            DaldanorLogger.logDebugger(TagPdv.SAT, "Retorno consulta sat: " + retornoSat.getTextoRetorno());
        }

        return retornoSat;
    }

    /**
     * Returns the stored session when it is positive; otherwise draws one, saves it through
     * PdvLocalDao and returns it. A draw of 0 is saved as 0 and a new number is drawn on the next
     * call.
     */
    private int getUltimaSessaoSat() {
        PdvLocal pdvLocal = PdvDaldanor.get().getPdvLocal();

        if (pdvLocal.getUltimaSessaoSat() > 0) {
            return pdvLocal.getUltimaSessaoSat();
        }

        pdvLocal.setUltimaSessaoSat(new Random().nextInt(999999));
        Dao.getDaoMov(PdvLocalDao.class).update(pdvLocal);

        return pdvLocal.getUltimaSessaoSat();
    }

    public RetornoSAT AssociarAssinatura(String cnpjSoftwareHouse, String cnpjContribuinte, String assinatura) {
        validaSat();
        int numeroSessao = new Random().nextInt(999999);
        String codigoAtivacao = satDaldanor.getCodigoAtivacao();
        // The two CNPJs are joined with no separator, the software house first.
        String cnpjSoftwareHouseContribuinte = cnpjSoftwareHouse + cnpjContribuinte;

        RetornoSAT retornoSat = satDaldanor.AssociarAssinatura(numeroSessao, codigoAtivacao, cnpjSoftwareHouseContribuinte, assinatura);
        DaldanorLogger.logDebugger(TagPdv.SAT, "Retorno associar assinatura: " + retornoSat.getTextoRetorno());

        return retornoSat;
    }
}
