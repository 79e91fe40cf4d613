/*
 * Issues, cancels and voids NFC-e notes for a point-of-sale sale and keeps the sale's fiscal
 * records (VendaSatNfceNF) in step with what SEFAZ reports. Before contacting SEFAZ, enviaNfce,
 * enviaCancelamento and enviaInutilizacao each look for a saved JSON response under the nfresponse
 * folder, and copy it onto the sale when it already settles the operation. Otherwise they build
 * the XML through montaNfce and its helpers, call DaldanorNFeService, and store the result on a
 * fiscal record whose situation drives the later steps. The shared statusSefaz object holds the
 * offline flag that switches emission to contingency, and failures queue records as
 * AGUARDANDO_ENVIO, AGUARDANDO_CANCELAMENTO or AGUARDANDO_CANC_INUT. processaFilaEnvio later
 * drains those queues from a remote server through processaVendaPendente, which handles pending
 * voids first, then pending sends, then pending cancellations.
 */
package daldanor.nfe;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.UtilEnv;
import daldanor.common.utils.Utils;
import daldanor.framework.DaldanorConfig;
import daldanor.framework.DaldanorNFServer;
import daldanor.pdv.TipoEmissao;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.NFDaldanor;
import daldanor.pdv.nf.VendaFinalizadoraNF;
import daldanor.pdv.nf.VendaItemNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSatNfceNF;
import daldanor.pdv.nf.VendaSituacaoNF;
import daldanor.pdv.util.enuns.StatusNFe;
import daldanor.tela.FormPrincipal;

import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.Evento;
import br.com.swconsultoria.nfe.dom.enuns.AmbienteEnum;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.dom.enuns.StatusEnum;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TEnvEvento;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEnvEvento;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEvento;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnderEmi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TInfRespTec;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Dest;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS00;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS20;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS40;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS60;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS61;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMS90;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS.PISAliq;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS.PISNT;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS.PISOutr;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Imposto.PIS.PISQtde;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Prod;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Det.Prod.Comb;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Emit;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Ide;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe.InfNFe.Total.ICMSTot;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TRetEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TUf;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TUfEmi;
import br.com.swconsultoria.nfe.schema_4.inutNFe.TInutNFe;
import br.com.swconsultoria.nfe.schema_4.inutNFe.TRetInutNFe;
import br.com.swconsultoria.nfe.schema_4.retConsReciNFe.TRetConsReciNFe;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TProtNFe;
import br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetConsSitNFe;
import br.com.swconsultoria.nfe.schema_4.retConsStatServ.TRetConsStatServ;
import br.com.swconsultoria.nfe.util.ChaveUtil;
import br.com.swconsultoria.nfe.util.NFCeUtil;
import br.com.swconsultoria.nfe.util.RetornoUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * Classe de emissão, cancelamento e inutilização de NF(C)-e junto à sefaz
 */
public class DaldanorNFe implements NFDaldanor {
	/**
	 * Document model the service calls target: NFCE when the configured type is 0, NFE for any
	 * other non-negative value; it stays null when the configuration holds a negative value.
	 */
	private DocumentoEnum tipoServico;
	/**
	 * Signing certificate; it also supplies ConfiguracoesNfe, the CNPJ/CPF and the UF that
	 * processaFilaEnvio matches sales against, and the isVencido check that the send, cancel, void
	 * and associarXml methods run first.
	 */
	private DaldanorCertificado certificado;
	/**
	 * Library configuration taken from the certificate; its ambiente decides the homologation
	 * texts in items and recipient and the tpAmb written into ide.
	 */
	private ConfiguracoesNfe config;
	/**
	 * Status object passed in by the caller; its offline flag is read to choose contingency and
	 * rewritten after failed calls, so a change made here is visible to anyone else holding the
	 * same object.
	 */
	private DaldanorNFServer.StatusSefaz statusSefaz;

	/**
	 * Wraps a protocol returned either by the send response (enviNFe schema) or by the situation
	 * query (retConsSitNFe schema), so callers read cStat, xMotivo, nProt and receipt time without
	 * knowing which schema produced it.
	 */
	static class ProtNFe {
		/**
		 * The constructor sets at most one of these; every getter reads the first non-null one in
		 * the order protS, protA, protC.
		 */
		private br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe protS;
		private br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe protA;
		private TProtNFe protC;
		/**
		 * Receipt time of the enclosing response rather than of the protocol itself; it is set
		 * separately through setRetDhRecbto and only used by resolveDataRecibo.
		 */
		private Date retDhRecbto;

		/**
		 * Dispatches on the runtime class: an enviNFe-schema protocol is stored in protS, a
		 * retConsSitNFe-schema protocol in protC, and any other class throws ApplicationException
		 * naming that class.
		 */
		public ProtNFe(Object prot) {
			if (prot instanceof br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe) {
				protS = (br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe) prot;
			} else if (prot instanceof br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe) {
				protA = (br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe) prot;
			} else if (prot instanceof TProtNFe) {
				protC = (TProtNFe) prot;
			} else {
				throw new ApplicationException("Classe passada como parâmetro não compatível: " + prot.getClass().getName());
			}
		}

		/**
		 * Retorna objeto conforme instanciado no construtor
		 */
		public Object get() {
			if (protS != null) {
				return protS;
			}
			if (protA != null) {
				return protA;
			}
			if (protC != null) {
				return protC;
			}
			return null;
		}

		/**
		 * Returns the status of the held protocol, or null when it has no infProt; getXMotivo and
		 * getNProt follow the same fallback order.
		 */
		public String getCStat() {
			if (protS != null && protS.getInfProt() != null)
				return protS.getInfProt().getCStat();
			if (protA != null && protA.getInfProt() != null)
				return protA.getInfProt().getCStat();
			if (protC != null && protC.getInfProt() != null)
				return protC.getInfProt().getCStat();
			return null;
		}

		public String getXMotivo() {
			if (protS != null && protS.getInfProt() != null)
				return protS.getInfProt().getXMotivo();
			if (protA != null && protA.getInfProt() != null)
				return protA.getInfProt().getXMotivo();
			if (protC != null && protC.getInfProt() != null)
				return protC.getInfProt().getXMotivo();
			return null;
		}

		/**
		 * Receipt time as text; for the query-schema protocol the value is turned into text with
		 * toString, so all branches hand resolveDataRecibo a string to parse.
		 */
		public String getDhRecbtoIfProt() {
			if (protS != null && protS.getInfProt() != null)
				return protS.getInfProt().getDhRecbto();
			if (protA != null && protA.getInfProt() != null)
				return protA.getInfProt().getDhRecbto();
			if (protC != null && protC.getInfProt() != null)
				return protC.getInfProt().getDhRecbto().toString();
			return null;
		}

		/**
		 * Returns the latest of the sale time, the protocol receipt time and, when set, the
		 * response receipt time. Example: sale at 10:00:00, protocol receipt 10:00:05 and response
		 * receipt 10:00:03 sort to 10:00:00, 10:00:03, 10:00:05, and 10:00:05 is returned.
		 */
		public Date resolveDataRecibo(Date dataVenda) {
			Date dhRecbtoInfProt = DateUtils.parseDateTime(getDhRecbtoIfProt(), DateUtils.FormatsDate.DATE_TIME_Z);
			List<Date> listDatas = new ArrayList<>();
			listDatas.add(dataVenda);
			listDatas.add(dhRecbtoInfProt);
			if (getRetDhRecbto() != null) {
				listDatas.add(getRetDhRecbto());
			}
			Collections.sort(listDatas);
			return listDatas.get(listDatas.size() - 1);
		}

		public String getNProt() {
			if (protS != null && protS.getInfProt() != null)
				return protS.getInfProt().getNProt();
			if (protA != null && protA.getInfProt() != null)
				return protA.getInfProt().getNProt();
			if (protC != null && protC.getInfProt() != null)
				return protC.getInfProt().getNProt();
			return null;
		}

		/**
		 * Only the query-schema protocol exposes this typed infProt; protS and protA are not
		 * consulted here.
		 */
		public TProtNFe.InfProt getInfProt() {
			if (protC.getInfProt() != null)
				return protC.getInfProt();
			return null;
		}

		public Date getRetDhRecbto() {
			return retDhRecbto;
		}

		/**
		 * Parses the response-level dhRecbto with the same zoned date-time format, so
		 * resolveDataRecibo can compare it as a Date with the other two times.
		 */
		public void setRetDhRecbto(String retDhRecbto) {
			this.retDhRecbto = DateUtils.parseDateTime(retDhRecbto, DateUtils.FormatsDate.DATE_TIME_Z);
		}
	}

	/**
	 * Shared service instance that performs the SEFAZ calls and the XML assembly steps used
	 * throughout this class.
	 */
	private DaldanorNFeService nfeService = DaldanorNFeService.getInstance();
	public static final String dirPath = FileUtil.getDirPath();
	/**
	 * Relative folder holding one JSON file per sale and operation, named by getCodigoUnico plus E
	 * (emission), C (cancellation) or I (void) and the .nfe extension; these files let a repeated
	 * call reuse a response already received.
	 */
	private static String folderResponse = "nfresponse";

	/**
	 * Leaves certificado, config, tipoServico and statusSefaz unset, so the SEFAZ methods need the
	 * other constructor.
	 */
	public DaldanorNFe() {}

	/**
	 * Método para instanciar classe com certificado e estado do servidor Daldanor
	 *
	 * @param certificado
	 * @param statusSefaz
	 */
	public DaldanorNFe(DaldanorCertificado certificado, DaldanorNFServer.StatusSefaz statusSefaz) {
		this.certificado = certificado;
		// The configuration is read from the certificate, so the certificate must not be null.
		this.config = this.certificado.getConfiguracoesNfe();
		if (DaldanorConfig.getInstance().getTipoServicoNf() > -1) {
			this.tipoServico = DaldanorConfig.getInstance().getTipoServicoNf() == 0 ? DocumentoEnum.NFCE : DocumentoEnum.NFE;
		}
		this.statusSefaz = statusSefaz;
	}

	public void setContingencia(boolean contingencia) {
		// Writes straight into the shared status object, so enviaNfce and enviaCancelamento pick
		// the contingency mode up on their next call.
		statusSefaz.setSefazOffline(contingencia);
	}

	public boolean isContingencia() {
		return statusSefaz.isSefazOffline();
	}

	/********************************************************************************************
	 * CONSULTA STATUS SERVICO
	 *******************************************************************************************
	 */
	@Override
	public DaldanorNF consultaStatusServico(DaldanorNF daldanorNF) {
		String mensagem = null;
		// Asks SEFAZ for the service status and shows code, motive and time on the main screen.
		// The message carries a trailing flag after a bar, such as "| true", which the catch
		// branch splits off before display.
		try {
			FormPrincipal.getInstace()
			             .geraStatus("Consultando status do serviço NF(C)-e" + tipoServico, DaldanorConfig.getInstance().isGeraLog());
			TRetConsStatServ retorno = nfeService.statusServico(certificado, tipoServico);
			FormPrincipal.getInstace().geraStatus("Status NF(C)-e:" + retorno.getCStat(), DaldanorConfig.getInstance().isGeraLog());
			FormPrincipal.getInstace()
			             .geraStatus("Motivo NF(C)-e:" + retorno.getXMotivo(), DaldanorConfig.getInstance().isGeraLog());
			FormPrincipal.getInstace().geraStatus("Data NF(C)-e:" + retorno.getDhRecbto(), DaldanorConfig.getInstance().isGeraLog());
			// Only cStat 107 counts as online: with 107 the message reads "Sefaz Online | true"
			// and semConexaoSefaz becomes false; any other code gives "| false" and marks the note
			// as having no connection.
			mensagem = "Sefaz Online | " + retorno.getCStat().equals("107");
			daldanorNF.setSemConexaoSefaz(!retorno.getCStat().equals("107"));
			daldanorNF.setMensagem(mensagem);
		} catch (Exception e) {
			// Any failure, including a missing cStat, counts as no connection; only the text
			// before the bar goes to the screen, while the full stack trace goes to the debug log.
			mensagem = "Problema ao consultar o status do serviço " + tipoServico + "\n" + e.getMessage() + " | false";
			FormPrincipal.getInstace().geraStatus(mensagem.split("\\|")[0], true);
			daldanorNF.setSemConexaoSefaz(true);
			StringWriter sw = new StringWriter();
			PrintWriter writer = new PrintWriter(sw);
			e.printStackTrace(writer);
			DaldanorLogger.logDebugger(TagPdv.NF, mensagem + "\n" + sw.toString());
			daldanorNF.setMensagem(mensagem);
		}
		return daldanorNF;
	}

	/********************************************************************************************
	 * ENVIA INUTILIZACAO
	 *******************************************************************************************
	 */
	public void enviaInutilizacao(DaldanorNF daldanorNF) throws Exception {
		// Certificate guard shared by the send methods: when isVencido() returns false, the note
		// is marked PARA_PROCESSO with the expiry message and ApplicationException is thrown
		// before any file or SEFAZ access.
		if (!certificado.isVencido()) {
			daldanorNF.setErro(DaldanorNF.TipoErro.PARA_PROCESSO);
			daldanorNF.setMensagem("Erro na inutilização, certificado está vencido");
			throw new ApplicationException(daldanorNF.getMensagem());
		}
		TRetInutNFe retorno = null;
		try {
			VendaNF vnd = daldanorNF.getVendaNF();
			String fileName = getCodigoUnico(vnd) + "I";
			// The record to void is looked up as pending first, then as an earlier contingency
			// void, then as a denied void, so a repeated call finds the same record.
			VendaSatNfceNF vsn = buscaRegistroFiscal(vnd, VendaSituacaoNF.AGUARDANDO_CANC_INUT);
			if (vsn == null)
				vsn = buscaRegistroFiscal(vnd, VendaSituacaoNF.INUTILIZADA_CONTIGENCIA);
			if (vsn == null)
				vsn = buscaRegistroFiscal(vnd, VendaSituacaoNF.INUTILIZACAO_DENEGADA);
			// A saved void response short-circuits the call: when it holds a record already voided
			// or denied whose id matches one on the sale, all its fields are copied onto that
			// record and the method returns without contacting SEFAZ. Other records in the file
			// are ignored.
			String nfInutilizada = analisaArquivoRequest(fileName);
			if (!StringUtil.nullOrEmpty(nfInutilizada)) {
				VendaSatNfceNF[] nfce = DaldanorGson.getGson().fromJson(nfInutilizada, VendaSatNfceNF[].class);
				for (VendaSatNfceNF itemNfce : nfce) {
					if (itemNfce.getSituacao() == VendaSituacaoNF.INUTILIZADA_CONTIGENCIA ||
							itemNfce.getSituacao() == VendaSituacaoNF.INUTILIZACAO_DENEGADA) {
						for (VendaSatNfceNF item : vnd.getFiscais()) {
							if (itemNfce.getId() == item.getId()) {
								item.setSituacao(itemNfce.getSituacao());
								item.setArqXml(itemNfce.getArqXml());
								item.setChaveAcesso(itemNfce.getChaveAcesso());
								item.setDataHora(itemNfce.getDataHora());
								item.setQrCode(itemNfce.getQrCode());
								item.setStatusSefaz(itemNfce.getStatusSefaz());
								item.setProtocoloSefaz(itemNfce.getProtocoloSefaz());
								item.setMsgSefaz(itemNfce.getMsgSefaz());
								item.setTipoAmbienteSefaz(itemNfce.getTipoAmbienteSefaz());
								item.setNnf(itemNfce.getNnf());
								item.setUrlChave(itemNfce.getUrlChave());
								return;
							}
						}
					}
				}
			}
			// The range covers a single number, the record's nNF, under the series equal to the
			// PDV code, which is the same series montaIde writes at emission. Example: a record
			// with nNF 101 on PDV 3 voids series 3, numbers 101 to 101.
			String cnpj = vnd.getCnpjLoja();
			int serie = vnd.getCodigoPdv();
			int numeroInicial = vsn.getNnf();
			int numeroFinal = vsn.getNnf();
			String justificativa = "Inutilizacao Contigencia";
			TInutNFe inutNFe = nfeService.montaInutilizacao(certificado, tipoServico, cnpj, serie, numeroInicial, numeroFinal,
			                                                justificativa);
			// The SEFAZ answer's cStat is parsed as an integer into the record, so a non-numeric
			// status throws into the catch below.
			retorno = nfeService.inutilizacao(certificado, inutNFe, tipoServico);
			TRetInutNFe.InfInut inf = retorno.getInfInut();
			String cStat = inf.getCStat();
			vsn.setStatusSefaz(Integer.parseInt(cStat));
			vsn.setProtocoloSefaz(inf.getNProt());
			// The receipt time from SEFAZ is used when a status came back; otherwise the current
			// local time is recorded.
			if (!StringUtil.nullOrEmpty(cStat)) {
				vsn.setDataHora(DateUtils.parseDateTime(inf.getDhRecbto(), DateUtils.FormatsDate.DATE_TIME_Z));
			} else {
				vsn.setDataHora(LocalDateTime.now().toDate());
			}
			StatusNFe statusInut = StatusNFe.fromCodigo(cStat);
			String xml = nfeService.criaProcInutilizacao(certificado, inutNFe, retorno);
			DaldanorLogger.logDebugger(TagPdv.NF_XML, "xml inutilizacao - " + (StringUtil.nullOrEmpty(xml) ? "" : xml));
			vsn.setArqXml(UtilEnv.base64Encode(xml).getBytes());
			// The procInut XML is kept base64-encoded in arqXml, and tpAmb is read back from that
			// XML text between <tpAmb> and </tpAmb>, where 7 is the length of the opening tag.
			// Example: "<tpAmb>2</tpAmb>" yields 2.
			String tipoAmbiemte = xml.substring(xml.indexOf("<tpAmb>") + 7, xml.indexOf("</tpAmb>"));
			vsn.setTipoAmbienteSefaz(Integer.parseInt(tipoAmbiemte));
			// Only a successful void writes the response file, so an accepted void is replayed on
			// the next call while a denied one is attempted again.
			if (statusInut.isInutilizado()) {
				vsn.setSituacao(VendaSituacaoNF.INUTILIZADA_CONTIGENCIA);
				vsn.setMsgSefaz(inf.getXMotivo());
				FileUtil.write(folderResponse + File.separator + fileName + ".nfe", DaldanorGson.getGson().toJson(vnd.getFiscais()));
			} else {
				// A denial keeps the record as INUTILIZACAO_DENEGADA, with the SEFAZ status and
				// motive in its message.
				vsn.setSituacao(VendaSituacaoNF.INUTILIZACAO_DENEGADA);
				String msg = "Inutilização em contigência denegada, Status" + cStat + " - Motivo:" + inf.getXMotivo();
				vsn.setMsgSefaz(msg);
			}
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter writer = new PrintWriter(sw);
			e.printStackTrace(writer);
			// On failure the service status is queried again and the shared offline flag is
			// updated from it. After that the pending record gets FILA_PENDENCIA when in
			// contingency, otherwise the cStat of a void answer already received, or
			// FILA_PENDENCIA when none arrived.
			boolean stsSefaz = consultaStatusServico(daldanorNF).isSemConexaoSefaz();
			statusSefaz.setSefazOffline(stsSefaz);
			VendaSatNfceNF vsn = buscaRegistroFiscal(daldanorNF.getVendaNF(), VendaSituacaoNF.AGUARDANDO_CANC_INUT);
			boolean contingencia = daldanorNF.getVendaNF().isContingenciaNfce() || statusSefaz.isSefazOffline();
			if (vsn != null) {
				setStatusSefazVendaSatNfce(vsn, contingencia, retorno == null ? null : retorno.getInfInut());
				vsn.setMsgSefaz("Inutilização de NF:\n" + sw.toString());
			}
			DaldanorLogger.logDebugger(TagPdv.NF, "Inutilização de NF:\n" + sw.toString());
			// The exception is rethrown after the record is updated, so callers such as
			// cancelaOuInutiliza and associarXml see the failure.
			throw e;
		}
	}

	/********************************************************************************************
	 * ENVIA CANCELAMENTO
	 *******************************************************************************************
	 */
	public DaldanorNF enviaCancelamento(DaldanorNF daldanorNF, VendaSatNfceNF regFisCanc) {
		if (!certificado.isVencido()) {
			daldanorNF.setErro(DaldanorNF.TipoErro.PARA_PROCESSO);
			daldanorNF.setMensagem("Erro no cancelamento, certificado está vencido");
			throw new ApplicationException(daldanorNF.getMensagem());
		}
		// CancelaVenda is the default method; it lets buscaRegistroFiscalVenda accept a sale
		// record still AGUARDANDO_ENVIO, so a contingency note not yet sent can be cancelled.
		if (daldanorNF.getTipoMetodo() == null) {
			daldanorNF.setTipoMetodo(DaldanorNF.TipoMetodo.CancelaVenda);
		}
		VendaNF vendaNF = daldanorNF.getVendaNF();
		// The C suffix selects this sale's cancellation response file.
		String fileName = getCodigoUnico(vendaNF) + "C";
		// Finds the sale note to cancel; buscaRegistroFiscalVenda decides which situations qualify
		// and throws ApplicationException when none does.
		VendaSatNfceNF regFisVenda = buscaRegistroFiscalVenda(daldanorNF, VendaSituacaoNF.FECHADA);
		if (regFisVenda == null) {
			// Cancela em contingencia
			regFisVenda = buscaRegistroFiscalVenda(daldanorNF, VendaSituacaoNF.AGUARDANDO_ENVIO);
		}
		if (regFisVenda == null) {
			regFisVenda = buscaRegistroFiscalVenda(daldanorNF, VendaSituacaoNF.AGUARDANDO_CANC_INUT);
		}
		// A saved cancellation short-circuits the call when it is cancelled, cancelled in
		// contingency or awaiting cancellation. It also needs either no queued record passed in,
		// or a passed record with the same id but a different situation.
		String nfEmitida = analisaArquivoRequest(fileName);
		if (!StringUtil.nullOrEmpty(nfEmitida)) {
			VendaSatNfceNF nfce = DaldanorGson.getGson().fromJson(nfEmitida, VendaSatNfceNF.class);
			if (nfce.getSituacao() == VendaSituacaoNF.CANCELADA || nfce.getSituacao() == VendaSituacaoNF.CANCELADA_CONTIGENCIA ||
					nfce.getSituacao() == VendaSituacaoNF.AGUARDANDO_CANCELAMENTO) {
				if (regFisCanc == null ||
						(regFisCanc.getId() == nfce.getId() && regFisCanc.getSituacao() != nfce.getSituacao())) {
					boolean encontro = false;
					// The saved record overwrites the sale record with the same id, or is added as
					// a new record when none matches. The call then reports SEM_ERRO without
					// contacting SEFAZ.
					for (VendaSatNfceNF item : vendaNF.getFiscais()) {
						if (nfce.getId() == item.getId()) {
							item.setSituacao(nfce.getSituacao());
							item.setArqXml(nfce.getArqXml());
							item.setChaveAcesso(nfce.getChaveAcesso());
							item.setDataHora(nfce.getDataHora());
							item.setQrCode(nfce.getQrCode());
							item.setStatusSefaz(nfce.getStatusSefaz());
							item.setProtocoloSefaz(nfce.getProtocoloSefaz());
							item.setMsgSefaz(nfce.getMsgSefaz());
							item.setTipoAmbienteSefaz(nfce.getTipoAmbienteSefaz());
							item.setNnf(nfce.getNnf());
							item.setUrlChave(nfce.getUrlChave());
							encontro = true;
						}
					}
					if (!encontro) {
						regFisCanc = new VendaSatNfceNF();
						regFisCanc.setId(nfce.getId());
						regFisCanc.setSituacao(nfce.getSituacao());
						regFisCanc.setArqXml(nfce.getArqXml());
						regFisCanc.setChaveAcesso(nfce.getChaveAcesso());
						regFisCanc.setDataHora(nfce.getDataHora());
						regFisCanc.setQrCode(nfce.getQrCode());
						regFisCanc.setStatusSefaz(nfce.getStatusSefaz());
						regFisCanc.setProtocoloSefaz(nfce.getProtocoloSefaz());
						regFisCanc.setMsgSefaz(nfce.getMsgSefaz());
						regFisCanc.setTipoAmbienteSefaz(nfce.getTipoAmbienteSefaz());
						regFisCanc.setNnf(nfce.getNnf());
						regFisCanc.setUrlChave(nfce.getUrlChave());
						vendaNF.getFiscais().add(regFisCanc);
					}
					daldanorNF.setErro(DaldanorNF.TipoErro.SEM_ERRO);
					daldanorNF.setMensagem(null);
					return daldanorNF;
				}
			}
		}
		TEnvEvento enviEvento;
		TRetEvento resultado;
		// Contingency applies when the sale itself was issued in contingency or when the shared
		// status says SEFAZ is offline.
		boolean contingencia = vendaNF.isContingenciaNfce() || statusSefaz.isSefazOffline();
		// The online path runs only when SEFAZ is reachable and the sale note was actually sent. A
		// note still AGUARDANDO_ENVIO has no authorisation to cancel, so it goes to the queue
		// branch below.
		if (!contingencia && regFisVenda.getSituacao() != VendaSituacaoNF.AGUARDANDO_ENVIO) {
			try {
				// Building the event can itself query SEFAZ for a missing protocol; any failure
				// here stops the process with PARA_PROCESSO and the stack trace as message.
				enviEvento = montaEnvioCancelamento(vendaNF.getCnpjLoja(), regFisVenda);
				resultado = null;
			} catch (Exception e) {
				StringWriter sw = new StringWriter();
				PrintWriter writer = new PrintWriter(sw);
				e.printStackTrace(writer);
				DaldanorLogger.error(e);
				return erroPararProcesso(daldanorNF, regFisCanc, "Erro Cancelamento NF: " + sw.toString());
			}
			try {
				// The cancellation is sent as NFCE whatever tipoServico holds, and only the first
				// event result of the response is used.
				TRetEnvEvento retorno = nfeService.cancelarNfe(certificado, enviEvento, DocumentoEnum.NFCE);
				if (retorno != null) {
					resultado = retorno.getRetEvento().get(0);
				}
				// validaCancelamento runs after resultado is taken, so that if it throws, the
				// catch below can still record the event status on the queued record.
				RetornoUtil.validaCancelamento(retorno);
				String cStat = resultado.getInfEvento().getCStat();
				StatusNFe statusCanc = StatusNFe.fromCodigo(cStat);
				// An event answer whose status is not a cancellation stops the process; the
				// message is also kept on the queued record when there is one.
				if (!statusCanc.isCancelado()) {
					daldanorNF.setErro(DaldanorNF.TipoErro.PARA_PROCESSO);
					daldanorNF.setMensagem("Status:" + cStat + " - Motivo:" + resultado.getInfEvento().getXMotivo());
					// The message is also stored on regFisCanc when the method was called with a
					// record.
					if (regFisCanc != null)
						regFisCanc.setMsgSefaz(daldanorNF.getMensagem());
					return daldanorNF;
				}
				// A queued record passed in by processaVendaPendente is reused; a direct cancel
				// adds a fresh record to the sale.
				VendaSatNfceNF vsn = null;
				if (regFisCanc != null) {
					vsn = regFisCanc;
				} else {
					vsn = new VendaSatNfceNF();
					vendaNF.getFiscais().add(vsn);
				}
				// The Canc prefix tells the cancellation record's key apart from the sale record's
				// NFe-prefixed key; lookups strip both prefixes before querying SEFAZ.
				vsn.setChaveAcesso("Canc" + resultado.getInfEvento().getChNFe());
				vsn.setQrCode(regFisVenda.getQrCode());
				vsn.setDataHora(DateUtils.parseDateTime(resultado.getInfEvento().getDhRegEvento(), DateUtils.FormatsDate.DATE_TIME_Z));
				vsn.setProtocoloSefaz(resultado.getInfEvento().getNProt());
				vsn.setStatusSefaz(Integer.parseInt(cStat));
				vsn.setNnf(regFisVenda.getNnf());
				String xml = nfeService.criaProcEventoCancelamento(certificado, enviEvento, resultado);
				vsn.setArqXml(UtilEnv.base64Encode(xml).getBytes());
				String tipoAmbiemte = xml.substring(xml.indexOf("<tpAmb>") + 7, xml.indexOf("</tpAmb>"));
				vsn.setTipoAmbienteSefaz(Integer.parseInt(tipoAmbiemte));
				vsn.setMsgSefaz(resultado.getInfEvento().getXMotivo());
				// CANCELADA marks a direct cancel, and CANCELADA_CONTIGENCIA one that had been
				// queued while offline.
				if (regFisCanc == null)
					vsn.setSituacao(VendaSituacaoNF.CANCELADA);
				else
					vsn.setSituacao(VendaSituacaoNF.CANCELADA_CONTIGENCIA);
				regFisCanc = vsn;
				// The saved file lets a repeated cancel of the same sale replay this result
				// instead of sending a second event.
				FileUtil.write(folderResponse + File.separator + fileName + ".nfe", DaldanorGson.getGson().toJson(regFisCanc));
			} catch (Exception e) {
				// On failure the service status is refreshed first, so the branches below see
				// whether SEFAZ is now offline.
				boolean stsSefaz = consultaStatusServico(daldanorNF).isSemConexaoSefaz();
				statusSefaz.setSefazOffline(stsSefaz);
				StringWriter sw = new StringWriter();
				PrintWriter writer = new PrintWriter(sw);
				e.printStackTrace(writer);
				DaldanorLogger.logDebugger(TagPdv.NF, "Cancelamento de NF:\n" + sw.toString());
				// The record to update is the queued cancellation, or failing that a CANCELADA
				// record.
				VendaSatNfceNF vsn = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_CANCELAMENTO);
				if (vsn == null)
					vsn = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.CANCELADA);
				contingencia = vendaNF.isContingenciaNfce() || statusSefaz.isSefazOffline();
				if (vsn != null) {
					setStatusSefazVendaSatNfce(vsn, contingencia, resultado == null ? null : resultado.getInfEvento());
				}
				if (!statusSefaz.isSefazOffline()) {
					// Trata o cancelamento fora do prazo (chave - 501 na mensagem de erro)
					if (!StringUtil.nullOrEmpty(e.getMessage())) {
						// The message is split on hyphens: part 0, trimmed, must equal the sale
						// key without its NFe and Canc prefixes, and part 1 must be 501. Example:
						// "<sale key> - 501 - text" triggers voltaVendaSatNfceEmitido.
						String[] decodeCancForaPrazo = e.getMessage().split("\\-");
						String chaveCFe = regFisVenda.getChaveAcesso().replaceAll("NFe", "").replaceAll("Canc", "");
						boolean cancForaPrazo = decodeCancForaPrazo[0].trim().equals(chaveCFe) &&
								decodeCancForaPrazo[1].trim().equals("501");
						if (cancForaPrazo) {
							voltaVendaSatNfceEmitido(regFisVenda, daldanorNF);
						}
					}
					// While online and with no note waiting to be sent, the failure stops the
					// process with the SEFAZ text, or with the stack trace when the exception has
					// no message.
					VendaSatNfceNF vsnAux = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_ENVIO);
					if (vsnAux == null) {
						String msgSefaz = (e.getMessage() == null) ? sw.toString() : e.getMessage();
						return erroPararProcesso(daldanorNF, vsn, msgSefaz);
					}
				}
				// Otherwise, when there is a cancellation record or the sale note is not FECHADA,
				// the call ends here. Without a cancellation record it stops; with one, a
				// CANCELADA record goes back to AGUARDANDO_CANCELAMENTO and the caller is told to
				// retry.
				if (regFisVenda.getSituacao() != VendaSituacaoNF.FECHADA || vsn != null) {
					String msg = (e.getMessage() == null) ? vsn.getMsgSefaz() : e.getMessage();
					if (vsn == null)
						return erroPararProcesso(daldanorNF, regFisVenda, msg);
					else {
						if (vsn.getSituacao() == VendaSituacaoNF.CANCELADA)
							vsn.setSituacao(VendaSituacaoNF.AGUARDANDO_CANCELAMENTO);
						return erroTentarNovamente(daldanorNF, vsn, msg);
					}
				}
				// Reached only for a FECHADA sale note with no cancellation record yet: a new
				// AGUARDANDO_CANCELAMENTO record is queued with FILA_PENDENCIA status and the
				// trace as message, and the call still ends with SEM_ERRO.
				vsn = new VendaSatNfceNF();
				vendaNF.getFiscais().add(vsn);
				vsn.setSituacao(VendaSituacaoNF.AGUARDANDO_CANCELAMENTO);
				vsn.setChaveAcesso(regFisVenda.getChaveAcesso());
				vsn.setQrCode(regFisVenda.getQrCode());
				vsn.setDataHora(vendaNF.getDataHora());
				vsn.setMsgSefaz(sw.toString());
				vsn.setStatusSefaz(Integer.parseInt(StatusNFe.FILA_PENDENCIA.getCodigo()));
				regFisCanc = vsn;
			}
		} else {
			// In contingency, or for a note not yet sent, the cancel is only queued: a new
			// AGUARDANDO_CANCELAMENTO record copies the sale key and QR code and gets
			// FILA_PENDENCIA. For a sale note in any other situation, the call returns without
			// changing the error state.
			if (regFisVenda.getSituacao() == VendaSituacaoNF.FECHADA ||
					regFisVenda.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO) {
				VendaSatNfceNF vsn = new VendaSatNfceNF();
				vendaNF.getFiscais().add(vsn);
				vsn.setSituacao(VendaSituacaoNF.AGUARDANDO_CANCELAMENTO);
				vsn.setChaveAcesso(regFisVenda.getChaveAcesso());
				vsn.setQrCode(regFisVenda.getQrCode());
				vsn.setDataHora(vendaNF.getDataHora());

				setStatusSefazVendaSatNfce(vsn, contingencia, null);
				regFisCanc = vsn;
			} else {
				return daldanorNF;
			}
		}
		daldanorNF.setErro(DaldanorNF.TipoErro.SEM_ERRO);
		daldanorNF.setMensagem(null);
		return daldanorNF;
	}

	/********************************************************************************************
	 * ENVIA NFCE
	 *******************************************************************************************
	 */
	@Override
	public DaldanorNF enviaNfce(DaldanorNF daldanorNF) {
		if (!certificado.isVencido()) {
			daldanorNF.setErro(DaldanorNF.TipoErro.PARA_PROCESSO);
			daldanorNF.setMensagem("Erro na emissão, certificado está vencido");
			throw new ApplicationException(daldanorNF.getMensagem());
		}
		TEnviNFe enviNFe;
		VendaNF vnd = daldanorNF.getVendaNF();
		// The E suffix selects this sale's emission response file.
		String fileName = getCodigoUnico(vnd) + "E";
		// The record to emit is the first one awaiting a contingency send, then an open one, then
		// a closed one; the log line below reads its nNF, so one of them must exist.
		VendaSatNfceNF reg = buscaRegistroFiscal(vnd, VendaSituacaoNF.AGUARDANDO_ENVIO);
		if (reg == null) {
			reg = buscaRegistroFiscal(vnd, VendaSituacaoNF.ABERTA);
		}
		if (reg == null) {
			reg = buscaRegistroFiscal(vnd, VendaSituacaoNF.FECHADA);
		}
		String nfEmitida = analisaArquivoRequest(fileName);
		DaldanorLogger.logDebugger(TagPdv.NF, "Enviando venda coo = " + vnd.getCoo() + " pdv = " + vnd.getCodigoPdv() +
				" data/hora = " + DateUtils.dateHourMinuteToStr(vnd.getDataHora()) + " nf = " + reg.getNnf());
		// A saved emission response is replayed only when verificaSaldoContingencia finds no
		// contingency work still pending; otherwise the call falls through and emits again.
		if (!StringUtil.nullOrEmpty(nfEmitida)) {
			VendaSatNfceNF nfce[] = DaldanorGson.getGson().fromJson(nfEmitida, VendaSatNfceNF[].class);
			if (verificaSaldoContingencia(vnd, nfce)) {
				// Deve enviar em contingencia
			} else {
				// Saved records overwrite the sale records with the same id, and unknown ones are
				// appended; the sale takes the situation of the last record that matched.
				for (VendaSatNfceNF itemDecode : nfce) {
					boolean encontro = false;
					for (VendaSatNfceNF item : vnd.getFiscais()) {
						if (itemDecode.getId() == item.getId()) {
							item.setSituacao(itemDecode.getSituacao());
							item.setArqXml(itemDecode.getArqXml());
							item.setChaveAcesso(itemDecode.getChaveAcesso());
							item.setDataHora(itemDecode.getDataHora());
							item.setQrCode(itemDecode.getQrCode());
							item.setStatusSefaz(itemDecode.getStatusSefaz());
							item.setProtocoloSefaz(itemDecode.getProtocoloSefaz());
							item.setMsgSefaz(itemDecode.getMsgSefaz());
							item.setTipoAmbienteSefaz(itemDecode.getTipoAmbienteSefaz());
							item.setNnf(itemDecode.getNnf());
							item.setUrlChave(itemDecode.getUrlChave());
							encontro = true;
							vnd.setSituacao(item.getSituacao());
						}
					}
					if (!encontro) {
						vnd.getFiscais().add(itemDecode);
					}
				}
				daldanorNF.setErro(DaldanorNF.TipoErro.SEM_ERRO);
				daldanorNF.setMensagem(null);
				DaldanorLogger.logDebugger(TagPdv.NF, "Retornou arquivo " + fileName);
				return daldanorNF;
			}
		}
		boolean contingencia = vnd.isContingenciaNfce() || statusSefaz.isSefazOffline();
		TRetEnviNFe retorno = null;
		try {
			// A record already AGUARDANDO_ENVIO was numbered and keyed for contingency, so its XML
			// is rebuilt in contingency form even when SEFAZ is back online; tpEmis is part of the
			// key, so this keeps the access key unchanged.
			if (contingencia || reg.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO) {
				enviNFe = montaEnvioContingencia(vnd, null);
			} else {
				enviNFe = montaEnvioNormal(vnd, null);
			}
		} catch (NfeException e) {
			// A build failure, such as missing CSC data in montaNfce, stops the process before
			// anything is sent.
			DaldanorLogger.error(e);
			return erroPararProcesso(daldanorNF, reg, "Erro na emissão: " + e.getMessage());
		}
		try {
			// Offline: nothing is sent. The record becomes AGUARDANDO_ENVIO with the sale time and
			// FILA_PENDENCIA status, ready for processaFilaEnvio.
			if (contingencia) {
				criaRegistroFiscal(daldanorNF, enviNFe, VendaSituacaoNF.AGUARDANDO_ENVIO, null, reg, contingencia);
				reg.setDataHora(vnd.getDataHora());
				setStatusSefazVendaSatNfce(reg, contingencia, null);
			} else {
				// The XML is handed to the logger as a supplier; a serialisation failure only
				// changes the logged text, not the emission.
				TEnviNFe enviLog = enviNFe;
				DaldanorLogger.logDebugger(TagPdv.NF_XML, () -> {
					try {
						return XmlNfeUtil.objectToXml(enviLog);
					} catch (Exception ex) {
						return "Falha gerando log XML";
					}
				});

				ProtNFe prot = null;
				StatusNFe statusLote = null;
				Tuple2<TEnviNFe, br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TProtNFe> consulta = null;
				// For a pending contingency note or a retry, SEFAZ is asked first whether the note
				// already exists. When it does, the rebuilt XML replaces the local one and no
				// second send is made.
				if (reg.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO || daldanorNF.getTentativa() > 0) {
					consulta = consultaCupomEmitido(vnd, reg);
					if (consulta.a != null)
						enviNFe = consulta.a;
				}
				if (consulta == null || consulta.b == null || consulta.b.getInfProt() == null) {
					// Sent with the configured document model; the protocol's xMsg, when present,
					// is stored on the sale as NFPremiada, or blank when SEFAZ sent none.
					retorno = nfeService.enviarNfe(certificado, enviNFe, tipoServico);
					DaldanorLogger.logDebugger(TagPdv.NF_XML, "Retorno: " + XmlNfeUtil.objectToXml(retorno));
					if (retorno.getProtNFe() != null && retorno.getProtNFe().getInfProt() != null) {
						String nFPremiada = retorno.getProtNFe().getInfProt().getXMsg();
						vnd.setNFPremiada((nFPremiada != null) ? nFPremiada : "");
					}
					daldanorNF.setVendaNF(vnd);
					// statusLote comes from the batch answer for a fresh send, or from the found
					// protocol's cStat when the note already existed.
					statusLote = StatusNFe.fromCodigo(retorno.getCStat());
				} else if (consulta.b != null && consulta.b.getInfProt() != null) {
					statusLote = StatusNFe.fromCodigo(consulta.b.getInfProt().getCStat());
				}
				try {
					// A non-denied status is handled by kind. An authorised status takes the
					// protocol directly, and an asynchronous batch is polled through
					// validaRerotnoAssuncrono. A processed synchronous batch is validated and its
					// protocol taken, and anything else stops the process with the batch status. A
					// denied status keeps the protocol, so the denial can be recorded below.
					if (!statusLote.isDenegado()) {
						DaldanorLogger.logDebugger(TagPdv.NF, "Verificando retorno síncrono ou assíncrono");
						// Verifica se é ou não assíncrono
						if (Utils.in(statusLote, StatusNFe.AUTORIZADO, StatusNFe.AUTORIZADO_FORA_PRAZO)) {
							prot = new ProtNFe((consulta == null || consulta.b == null) ? retorno.getProtNFe() : consulta.b);
						} else if (RetornoUtil.isRetornoAssincrono(retorno)) {
							prot = validaRerotnoAssuncrono(retorno);
						} else if (statusLote == StatusNFe.LOTE_PROCESSADO) {
							DaldanorLogger.logDebugger(TagPdv.NF, "Retorno síncrono");
							RetornoUtil.validaSincrono(retorno);
							prot = new ProtNFe(retorno.getProtNFe());
						} else {
							return erroPararProcesso(daldanorNF, reg, "Status: " + retorno.getCStat() +
									" - Motivo: " + retorno.getXMotivo());
						}
					} else {
						prot = new ProtNFe((consulta == null || consulta.b == null) ? retorno.getProtNFe() : consulta.b);
					}
					// The note's own status comes from the protocol when there is one, otherwise
					// from the batch.
					StatusNFe statusNFe = StatusNFe.fromCodigo((prot == null) ? retorno.getCStat() : prot.getCStat());
					if (!statusNFe.isAutorizado()) {
						// A denied note is recorded as DENEGADA, or as DENEGADA_CONTIGENCIA on the
						// AGUARDANDO_ENVIO record while offline, together with the protocol; any
						// other non-authorised status asks the caller to retry.
						if (statusNFe.isDenegado()) {
							if (statusSefaz.isSefazOffline())
								reg = buscaRegistroFiscal(vnd, VendaSituacaoNF.AGUARDANDO_ENVIO);
							criaRegistroFiscal(daldanorNF, enviNFe,
							                   statusSefaz.isSefazOffline() ? VendaSituacaoNF.DENEGADA_CONTIGENCIA : VendaSituacaoNF.DENEGADA,
							                   prot, reg, statusSefaz.isSefazOffline());
							// criaRegistroFiscal set the record message to the protocol motive; it
							// is replaced here with the note's current message.
							reg.setMsgSefaz(daldanorNF.getMensagem());
							return daldanorNF;
						}
						return erroTentarNovamente(daldanorNF, reg, "Status: " + prot.getCStat() + " - Motivo: " + prot.getXMotivo());
					}
					// Processar o sucesso "AUTORIZADO"
					if (retorno != null && !StringUtil.nullOrEmpty(retorno.getDhRecbto()))
						prot.setRetDhRecbto(retorno.getDhRecbto());
					// Authorised: the record becomes ENVIADA_CONTINGENCIA when it was waiting as a
					// contingency note, FECHADA otherwise. It gets the nfeProc XML, the protocol
					// and the latest receipt time worked out by ProtNFe.
					criaRegistroFiscal(daldanorNF, enviNFe,
					                   reg.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO ? VendaSituacaoNF.ENVIADA_CONTINGENCIA :
							                   VendaSituacaoNF.FECHADA,
					                   prot, reg,
					                   (reg.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO) ? true : contingencia);
					DaldanorLogger.logDebugger(TagPdv.NF, "Confirmando NFe");
				} catch (NfeException e) {
					// Validation failures go through blackListRetornoSefaz, using the protocol's
					// cStat when present and the batch cStat otherwise. Listed final rejections
					// are recorded here with PARA_PROCESSO, while others are rethrown to the outer
					// catch and its contingency handling.
					if (retorno != null && retorno.getProtNFe() != null && retorno.getProtNFe().getInfProt() != null)
						blackListRetornoSefaz(e, retorno.getProtNFe().getInfProt().getCStat());
					else {
						blackListRetornoSefaz(e, retorno.getCStat());
					}

					setStatusSefazVendaSatNfce(reg, contingencia, (retorno != null) ?
							((retorno.getProtNFe() != null) ? retorno.getProtNFe() : retorno) : null);
					return erroPararProcesso(daldanorNF, reg, "Erro na emissão: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			VendaSatNfceNF vsn;
			StringWriter sw = new StringWriter();
			PrintWriter writer = new PrintWriter(sw);
			e.printStackTrace(writer);
			DaldanorLogger.logDebugger(TagPdv.NF, "Emissão de NF:\n" + sw.toString());
			// When the call started online, the failure decides between retrying, switching to
			// contingency and setting the number aside to be voided.
			if (!contingencia) {
				// The offline flag becomes true only when the cause is an Axis2 AxisFault from the
				// web service call; any other exception leaves SEFAZ counted as online.
				statusSefaz.setSefazOffline(e.getCause() != null && e.getCause() instanceof AxisFault);
				// For an open note the contingency choice is recomputed with the refreshed flag
				// before deciding how to keep the sale going.
				if (reg.getSituacao() == VendaSituacaoNF.ABERTA) {
					vsn = null;
					contingencia = vnd.isContingenciaNfce() || statusSefaz.isSefazOffline();
					boolean processadoMT = false;
					if (!contingencia) {
						// For MT sales SEFAZ gets a second chance: after a pause the key is
						// queried, and an authorised answer closes the note without contingency.
						if ((vnd.getUf().equals("MT")) && trataMatoGrosso(daldanorNF, enviNFe, reg)) {
							processadoMT = true;
						}
						if (!processadoMT) {
							// Otherwise, while still online, the open record itself becomes
							// AGUARDANDO_ENVIO and keeps its number.
							vsn = criaRegistroFiscal(daldanorNF, enviNFe, VendaSituacaoNF.AGUARDANDO_ENVIO, null,
							                         buscaRegistroFiscal(daldanorNF.getVendaNF(), VendaSituacaoNF.ABERTA), contingencia);
						}
					} else {
						// migrar para emissao em contingencia, então criar uma registro fiscal cancelamento anterior
						criaRegistroFiscal(daldanorNF, enviNFe, VendaSituacaoNF.AGUARDANDO_CANC_INUT, null, reg, contingencia);
						setStatusSefazVendaSatNfce(reg, contingencia, (retorno != null) ?
								((retorno.getProtNFe() != null) ? retorno.getProtNFe() : retorno) : null);
						// Offline: the abandoned number stays on the open record as
						// AGUARDANDO_CANC_INUT, and a new contingency record takes the next
						// number. Example: an open record with nNF 100 leaves 100 to be voided,
						// and the contingency note is issued as 101.
						vsn = criaRegistroFiscal(daldanorNF, enviNFe, VendaSituacaoNF.AGUARDANDO_ENVIO, null, null, true);
						vsn.setNnf(reg.getNnf() + 1);
						vnd.getFiscais().add(vsn);
					}
					if (!processadoMT) {
						setStatusSefazVendaSatNfce(vsn, contingencia, (retorno != null) ?
								((retorno.getProtNFe() != null) ? retorno.getProtNFe() : retorno) : null);
						// A certificate-chain error (see forcaTentativa) returns a retry instead
						// of emitting in contingency.
						if (forcaTentativa(String.valueOf(vsn.getStatusSefaz()))) {
							return erroTentarNovamente(daldanorNF, reg, (e.getMessage() == null) ? reg.getMsgSefaz() : e.getMessage());
						}
						// The XML is rebuilt in contingency form for the chosen record, whose key,
						// QR code and consult URL are then stored; a build failure stops the
						// process with the accumulated trace.
						try {
							enviNFe = montaEnvioContingencia(vnd, vsn);
						} catch (NfeException ex) {
							DaldanorLogger.error(ex);
							ex.printStackTrace(writer);
							return erroPararProcesso(daldanorNF, vsn, "Erro na emissão: " + sw.toString());
						}
						vsn.setChaveAcesso(getChaveAcesso(enviNFe));
						vsn.setQrCode(getQrCode(enviNFe, vnd, contingencia, vsn).getBytes());
						vsn.setUrlChave(enviNFe.getNFe().get(0).getInfNFeSupl().getUrlChave());
						vsn.setMsgSefaz(sw.toString());
					}
				} else {
					// For a record that was not open, a pending contingency note only gets its
					// status and a retry; anything else gets a new AGUARDANDO_CANC_INUT record
					// carrying the trace.
					contingencia = statusSefaz.isSefazOffline();
					if (reg.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO) {
						setStatusSefazVendaSatNfce(reg, contingencia, (retorno != null) ?
								((retorno.getProtNFe() != null) ? retorno.getProtNFe() : retorno) : null);
						return erroTentarNovamente(daldanorNF, reg, sw.toString());
					}
					vsn = criaRegistroFiscal(daldanorNF, enviNFe, VendaSituacaoNF.AGUARDANDO_CANC_INUT, null, null, contingencia);
					vsn.setMsgSefaz(sw.toString());
					setStatusSefazVendaSatNfce(vsn, contingencia, (retorno != null) ?
							((retorno.getProtNFe() != null) ? retorno.getProtNFe() : retorno) : null);
				}
			} else {
				// Started in contingency: the record is queued AGUARDANDO_ENVIO with the sale
				// time, and the message keeps the connection notice plus at most 254 characters of
				// the trace.
				criaRegistroFiscal(daldanorNF, enviNFe, VendaSituacaoNF.AGUARDANDO_ENVIO, null, reg, contingencia);
				reg.setDataHora(vnd.getDataHora());
				reg.setMsgSefaz("Falha na conexão com o sefaz, cupom emitido em contingência.\n" +
						((sw.toString().length() > 255) ? sw.toString().substring(1, 255) : sw.toString()));
				setStatusSefazVendaSatNfce(reg, contingencia, null);
			}
		}
		// Every path that reaches this point saves the sale's records to the emission file so a
		// repeated call replays them; the note counts as handled even when it was only queued.
		FileUtil.write(folderResponse + File.separator + fileName + ".nfe", DaldanorGson.getGson().toJson(vnd.getFiscais()));
		daldanorNF.setErro(DaldanorNF.TipoErro.SEM_ERRO);
		daldanorNF.setMensagem(null);
		DaldanorLogger.logDebugger(TagPdv.NF, "NFe emitida com sucesso");
		return daldanorNF;
	}

	/**
	 * Checks whether an MT note whose send failed was still authorised. It waits 2 seconds, makes
	 * sure the record carries the key of the XML that was built, and queries SEFAZ for the first
	 * keyed record in that record's situation. The note is recorded and true returned only when
	 * the query gives cStat 100, 150 or 110 with an authorised protocol; any other outcome returns
	 * false so the caller queues the note.
	 */
	private boolean trataMatoGrosso(DaldanorNF daldanorNF, TEnviNFe enviNFe,
									VendaSatNfceNF reg) {
		Utils.sleep(2000);
		if (StringUtil.nullOrEmpty(reg.getChaveAcesso())) {
			reg.setChaveAcesso(getChaveAcesso(enviNFe));
		}
		TRetConsSitNFe sitNfe = consultaSituacaoNfe(daldanorNF, reg.getSituacao());
		if (sitNfe == null) {
			DaldanorLogger.logDebugger(TagPdv.NF, "Falha na consulta de status da NFC-e na sefaz.");
			return false;
		}
		if (!(sitNfe.getCStat().equals("100") || sitNfe.getCStat().equals("150") || sitNfe.getCStat().equals("110"))) {
			return false;
		}
		TProtNFe prot = sitNfe.getProtNFe();
		if (prot == null) {
			return false;
		}
		TProtNFe.InfProt infProt = prot.getInfProt();
		String cStat = infProt.getCStat();
		StatusNFe statusNFe = StatusNFe.fromCodigo(cStat);
		if (!statusNFe.isAutorizado()) {
			return false;
		}
		// The query's receipt time is also stored, so resolveDataRecibo can pick the latest of the
		// known times.
		ProtNFe protDaldanor = new ProtNFe(prot);
		protDaldanor.setRetDhRecbto(sitNfe.getDhRecbto());
		criaRegistroFiscal(daldanorNF, enviNFe,
		                   reg.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO ? VendaSituacaoNF.ENVIADA_CONTINGENCIA : VendaSituacaoNF.FECHADA,
		                   protDaldanor, reg,
		                   (reg.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO));
		DaldanorLogger.logDebugger(TagPdv.NF, "Confirmando NFe");
		return true;
	}

	/**
	 * Rethrows e unless cStat maps to one of the listed final rejections: duplicates, already
	 * voided, denials, emitter or series not enabled, CSC problems, improper CSOSN and excessive
	 * change. For those it returns normally, and the caller records the rejection instead of
	 * retrying.
	 */
	private void blackListRetornoSefaz(Exception e, String cStat) throws Exception {
		StatusNFe trataCstat = StatusNFe.fromCodigo(cStat);
		if (!Utils.in(trataCstat, StatusNFe.DUPLICIDADE, StatusNFe.NF_JA_INUTILIZADA, StatusNFe.DUPLICIDADE_CHAVE_DIFERENTE,
		        StatusNFe.USO_DENEGADO, StatusNFe.USO_DENEGADO_A, StatusNFe.USO_DENEGADO_B, StatusNFe.USO_DENEGADO_C,
		        StatusNFe.NF_DENEGADA_BASE_SEFAZ, StatusNFe.CHAVE_GRUPO_EXPORTACAO_INDIRETA_CANCELADA_DENEGADA,
		        StatusNFe.EMISSOR_NAO_HABILITADO, StatusNFe.CNPJ_EMIT_COM_SERIE_INCOMPATIVEL, StatusNFe.ITEM_CSOSN_INDEVIDO,
		        StatusNFe.CSC_NAO_CADASTRADO_SEFAZ, StatusNFe.CSC_REVOGADO_EMPRESA, StatusNFe.CSC_DIFERE_CALCULADO,
		        StatusNFe.TROCO_ACIMA_DO_PERMITIDO))
			throw e;
	}

	/**
	 * Returns true when saved records still hold contingency work, so the saved response must not
	 * be replayed. For a FECHADA or CANCELADA sale, any saved ENVIADA_CONTINGENCIA record returns
	 * false at once. Otherwise, for a sale that is not ABERTA, a saved AGUARDANDO_ENVIO or
	 * AGUARDANDO_CANCELAMENTO record returns true. An ABERTA sale or an empty array gives false.
	 */
	private boolean verificaSaldoContingencia(VendaNF vendaNF, VendaSatNfceNF[] salvos) {
		if (vendaNF.getSituacao() == VendaSituacaoNF.CANCELADA || vendaNF.getSituacao() == VendaSituacaoNF.FECHADA) {
			for (VendaSatNfceNF item : salvos) {
				if (item.getSituacao() == VendaSituacaoNF.ENVIADA_CONTINGENCIA) {
					return false;
				}
			}
		}
		if (vendaNF.getSituacao() != VendaSituacaoNF.ABERTA) {
			for (VendaSatNfceNF item : salvos) {
				if (item.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO ||
						item.getSituacao() == VendaSituacaoNF.AGUARDANDO_CANCELAMENTO) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Direct situation query by the bare 44-digit key; callers remove the NFe and Canc prefixes or
	 * the first three characters before calling.
	 */
	public TRetConsSitNFe consultaSituacaoNfe(String chaveAcesso) throws NfeException {
		return nfeService.consultaXml(certificado, chaveAcesso, tipoServico);
	}

	/**
	 * Queries the first record that has an access key and the given situation. Returns null when
	 * no record matches, or when the query fails; on failure daldanorNF is marked to stop.
	 */
	private TRetConsSitNFe consultaSituacaoNfe(DaldanorNF daldanorNF, VendaSituacaoNF situacao) {
		try {
			// procurar o registro fiscal, pegar o cupom emitido e validar no sefaz o status de emissão.
			for (VendaSatNfceNF item : daldanorNF.getVendaNF().getFiscais()) {
				// Prefixes are removed before the query; the first matching record decides, and
				// later records are not queried.
				if (!StringUtil.nullOrEmpty(item.getChaveAcesso()) && item.getSituacao() == situacao) {
					TRetConsSitNFe retorno = consultaSituacaoNfe(item.getChaveAcesso().replaceAll("NFe", "").replaceAll("Canc", ""));
					DaldanorLogger.logDebugger(TagPdv.NF_XML, "consulta chave acesso =" + item.getChaveAcesso() + " / " + retorno.getCStat() +
							" = " + retorno.getXMotivo());
					return retorno;
				}
			}
			DaldanorLogger.logDebugger(TagPdv.NF, "Registro fiscal de consulta não encontrado em [DaldanorNFe.consultaSituacaoNfe]");
		} catch (Exception e) {
			DaldanorLogger.error("Erro executando consulta da NFC-e", e);
			daldanorNF.setMensagem(e.getMessage());
			daldanorNF.setErro(DaldanorNF.TipoErro.PARA_PROCESSO);
		}
		return null;
	}

	@Override
	public DaldanorNF consultarUltimoFiscal(DaldanorNF daldanorNF) {
		VendaNF vnd = daldanorNF.getVendaNF();
		// An open sale reads its emission file (E), and a sale in any other situation reads its
		// cancellation file (C).
		String fileName = getCodigoUnico(vnd) + (vnd.getSituacao() == VendaSituacaoNF.ABERTA ? "E" : "C");
		String nfEmitida = analisaArquivoRequest(fileName);
		// Taken once at the start, so a rebuilt cancellation event and its record share one
		// timestamp.
		LocalDateTime dataHoraCancelamento = LocalDateTime.now(DateTimeZone.getDefault());
		if (!StringUtil.nullOrEmpty(nfEmitida)) {
			if (vnd.getSituacao() == VendaSituacaoNF.ABERTA) {
				VendaSatNfceNF nfce[] = DaldanorGson.getGson().fromJson(nfEmitida, VendaSatNfceNF[].class);
				// Same replay rule as in enviaNfce: pending contingency work makes the call go on
				// to SEFAZ instead of using the file.
				if (verificaSaldoContingencia(vnd, nfce)) {
					// Deve enviar em contingencia
				} else {
					for (VendaSatNfceNF itemDecode : nfce) {
						boolean encontro = false;
						for (VendaSatNfceNF item : vnd.getFiscais()) {
							if (itemDecode.getId() == item.getId()) {
								item.setSituacao(itemDecode.getSituacao());
								item.setArqXml(itemDecode.getArqXml());
								item.setChaveAcesso(itemDecode.getChaveAcesso());
								item.setDataHora(itemDecode.getDataHora());
								item.setQrCode(itemDecode.getQrCode());
								item.setStatusSefaz(itemDecode.getStatusSefaz());
								item.setProtocoloSefaz(itemDecode.getProtocoloSefaz());
								item.setMsgSefaz(itemDecode.getMsgSefaz());
								item.setTipoAmbienteSefaz(itemDecode.getTipoAmbienteSefaz());
								item.setNnf(itemDecode.getNnf());
								item.setUrlChave(itemDecode.getUrlChave());
								encontro = true;
								vnd.setSituacao(item.getSituacao());
							}
						}
						if (!encontro) {
							vnd.getFiscais().add(itemDecode);
							vnd.setSituacao(itemDecode.getSituacao());
						}
					}
					daldanorNF.setErro(DaldanorNF.TipoErro.SEM_ERRO);
					daldanorNF.setMensagem(null);
					DaldanorLogger.logDebugger(TagPdv.NF, "Retornou arquivo " + fileName);
					return daldanorNF;
				}
			}

			// For a closed sale the cancellation file holds a single record. A cancelled or
			// cancellation-pending record is copied onto the matching sale record or appended, and
			// the sale adopts its situation.
			if (vnd.getSituacao() == VendaSituacaoNF.FECHADA) {
				VendaSatNfceNF nfce = DaldanorGson.getGson().fromJson(nfEmitida, VendaSatNfceNF.class);
				if (nfce.getSituacao() == VendaSituacaoNF.CANCELADA || nfce.getSituacao() == VendaSituacaoNF.CANCELADA_CONTIGENCIA ||
						nfce.getSituacao() == VendaSituacaoNF.AGUARDANDO_CANCELAMENTO) {
					boolean encontro = false;
					for (VendaSatNfceNF item : vnd.getFiscais()) {
						if (nfce.getId() == item.getId()) {
							item.setSituacao(nfce.getSituacao());
							item.setArqXml(nfce.getArqXml());
							item.setChaveAcesso(nfce.getChaveAcesso());
							item.setDataHora(nfce.getDataHora());
							item.setQrCode(nfce.getQrCode());
							item.setStatusSefaz(nfce.getStatusSefaz());
							item.setProtocoloSefaz(nfce.getProtocoloSefaz());
							item.setMsgSefaz(nfce.getMsgSefaz());
							item.setTipoAmbienteSefaz(nfce.getTipoAmbienteSefaz());
							item.setNnf(nfce.getNnf());
							item.setUrlChave(nfce.getUrlChave());
							encontro = true;
							vnd.setSituacao(item.getSituacao());
						}
					}
					if (!encontro) {
						VendaSatNfceNF regFisCanc = new VendaSatNfceNF();
						regFisCanc.setId(nfce.getId());
						regFisCanc.setSituacao(nfce.getSituacao());
						regFisCanc.setArqXml(nfce.getArqXml());
						regFisCanc.setChaveAcesso(nfce.getChaveAcesso());
						regFisCanc.setDataHora(nfce.getDataHora());
						regFisCanc.setQrCode(nfce.getQrCode());
						regFisCanc.setStatusSefaz(nfce.getStatusSefaz());
						regFisCanc.setProtocoloSefaz(nfce.getProtocoloSefaz());
						regFisCanc.setMsgSefaz(nfce.getMsgSefaz());
						regFisCanc.setTipoAmbienteSefaz(nfce.getTipoAmbienteSefaz());
						regFisCanc.setNnf(nfce.getNnf());
						regFisCanc.setUrlChave(nfce.getUrlChave());
						vnd.getFiscais().add(regFisCanc);
						vnd.setSituacao(regFisCanc.getSituacao());
					}
					daldanorNF.setErro(DaldanorNF.TipoErro.SEM_ERRO);
					daldanorNF.setMensagem(null);
					return daldanorNF;
				}
			}
		}
		// No SEFAZ query is made for a contingency sale; SEM_ERRO lets the caller go on to emit
		// it.
		if (vnd.isContingenciaNfce()) {
			// Estava em contingencia, então deve emitir.
			daldanorNF.setErro(DaldanorNF.TipoErro.SEM_ERRO);
			daldanorNF.setMensagem(null);
			return daldanorNF;
		}
		// The record to check is the open one, or otherwise the closed one.
		VendaSatNfceNF reg = buscaRegistroFiscal(vnd, VendaSituacaoNF.ABERTA);
		boolean contingencia = vnd.isContingenciaNfce() || statusSefaz.isSefazOffline();
		if (reg == null) {
			reg = buscaRegistroFiscal(vnd, VendaSituacaoNF.FECHADA);
		}
		TEnviNFe enviNFe = null;
		try {
			String chaveAcesso = "";
			// Without a stored key, the XML is built only to learn the key it would carry.
			// Contingency form is used when the record awaits a contingency send or SEFAZ is
			// offline, because tpEmis is part of the key.
			if (StringUtil.nullOrEmpty(reg.getChaveAcesso())) {
				enviNFe = montaNfce(vnd, (reg.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO) ? true : contingencia, reg);
				TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
				infNFeSupl.setQrCode(
						getQrCode(enviNFe, vnd, (reg.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO) ? true : contingencia, null));
				infNFeSupl.setUrlChave(nfeService.getUrl(certificado, tipoServico, ServicosEnum.URL_CONSULTANFCE));
				enviNFe.getNFe().get(0).setInfNFeSupl(infNFeSupl);
				chaveAcesso = enviNFe.getNFe().get(0).getInfNFe().getId().replace("NFe", "");
			} else {
				// A stored key is stripped of its NFe and Canc prefixes before the query.
				chaveAcesso = reg.getChaveAcesso().replace("NFe", "").replaceAll("Canc", "");
			}
			TRetConsSitNFe retorno = consultaSituacaoNfe(chaveAcesso);
			if (retorno != null) {
				StatusNFe statusLote = StatusNFe.fromCodigo(retorno.getCStat());
				// When SEFAZ does not know the note, the error state stays as it came in.
				if (statusLote != StatusNFe.NF_NAO_ENCONTRADA) {
					// With a 44-character key this takes characters 35 to 42, the cNF that
					// montaIde fills with the zero-padded COO, and compares it with the sale COO
					// so the found note is tied to this sale. Example: cNF "00000123" matches COO
					// 123.
					boolean validaCoo = Integer.parseInt(chaveAcesso.substring(chaveAcesso.length() - 9, 43)) == vnd.getCoo();
					// An authorised note still open locally is closed. The XML is rebuilt when it
					// was not built above: in normal form when key character 35 (tpEmis) is 1, in
					// contingency form otherwise. The record and the emission file are then
					// updated.
					if (statusLote.isAutorizado() && reg.getSituacao() == VendaSituacaoNF.ABERTA && validaCoo) {
						// Processar o sucesso "AUTORIZADO"
						if (enviNFe == null)
							enviNFe = chaveAcesso.substring(34, 35).equals("1") ? montaEnvioNormal(vnd, reg) : montaEnvioContingencia(vnd, reg);
						ProtNFe protDaldanor = new ProtNFe(retorno.getProtNFe());
						protDaldanor.setRetDhRecbto(retorno.getDhRecbto());
						criaRegistroFiscal(daldanorNF, enviNFe,
						                   reg.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO ? VendaSituacaoNF.ENVIADA_CONTINGENCIA :
								                   VendaSituacaoNF.FECHADA,
						                   protDaldanor, reg,
						                   (reg.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO));
						DaldanorLogger.logDebugger(TagPdv.NF, "Confirmando NFe");
						daldanorNF.getVendaNF().setSituacao(reg.getSituacao());
						FileUtil.write(folderResponse + File.separator + fileName + ".nfe", DaldanorGson.getGson().toJson(vnd.getFiscais()));
					}
					// A note cancelled at SEFAZ but closed locally gets a cancellation record
					// rebuilt from the query. The event is assembled locally, and the query's
					// first event answer is copied field by field into the cancellation-schema
					// TRetEvento that criaProcEventoCancelamento takes.
					if (statusLote.isCancelado() && reg.getSituacao() == VendaSituacaoNF.FECHADA && validaCoo) {
						// se o status está cancelado então temos que verificar o status desse cupom
						Evento cancela = new br.com.swconsultoria.nfe.dom.Evento();
						cancela.setChave(reg.getChaveAcesso().replaceAll("NFe", "").replaceAll("Canc", ""));
						cancela.setProtocolo(reg.getProtocoloSefaz());
						cancela.setCnpj(daldanorNF.getVendaNF().getCnpjLoja());
						cancela.setMotivo("Cancelamento de NFC-e");
						cancela.setDataEvento(java.time.LocalDateTime.ofInstant(dataHoraCancelamento.toDate().toInstant(),
						                                                        ZoneId.systemDefault()));
						TEnvEvento enviEvento = nfeService.montaCancelamento(certificado, cancela);
						VendaSatNfceNF vsn = null;
						// verificar se já existe o registro de cancelamento, se tiver vamos apenas ajustar seu status
						vsn = buscaRegistroFiscal(vnd, VendaSituacaoNF.CANCELADA);
						// An existing CANCELADA record is updated instead of adding a second one.
						if (vsn == null) {
							vsn = new VendaSatNfceNF();
							daldanorNF.getVendaNF().getFiscais().add(vsn);
						}
						br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetEvento retornoEnvCons = retorno.getProcEventoNFe().get(0).getRetEvento();
						TRetEvento retornoEnv_Canc = new TRetEvento();
						TRetEvento.InfEvento infEnvCanc = new TRetEvento.InfEvento();
						infEnvCanc.setChNFe(retornoEnvCons.getInfEvento().getChNFe());
						infEnvCanc.setCNPJDest(retornoEnvCons.getInfEvento().getCNPJDest());
						infEnvCanc.setCOrgao(retornoEnvCons.getInfEvento().getCOrgao());
						infEnvCanc.setCPFDest(retornoEnvCons.getInfEvento().getCPFDest());
						infEnvCanc.setCStat(retornoEnvCons.getInfEvento().getCStat());
						infEnvCanc.setDhRegEvento(retornoEnvCons.getInfEvento().getDhRegEvento());
						infEnvCanc.setEmailDest(retornoEnvCons.getInfEvento().getEmailDest());
						infEnvCanc.setId(retornoEnvCons.getInfEvento().getId());
						infEnvCanc.setNProt(retornoEnvCons.getInfEvento().getNProt());
						infEnvCanc.setNSeqEvento(retornoEnvCons.getInfEvento().getNSeqEvento());
						infEnvCanc.setTpAmb(retornoEnvCons.getInfEvento().getTpAmb());
						infEnvCanc.setTpEvento(retornoEnvCons.getInfEvento().getTpEvento());
						infEnvCanc.setVerAplic(retornoEnvCons.getInfEvento().getVerAplic());
						infEnvCanc.setXEvento(retornoEnvCons.getInfEvento().getXEvento());
						infEnvCanc.setXMotivo(retornoEnvCons.getInfEvento().getXMotivo());
						retornoEnv_Canc.setInfEvento(infEnvCanc);
						vsn.setChaveAcesso("Canc" + retornoEnv_Canc.getInfEvento().getChNFe());
						// statusSefaz takes the situation query's cStat, not the event's.
						vsn.setStatusSefaz(Integer.parseInt(retorno.getCStat()));
						vsn.setQrCode(reg.getQrCode());
						vsn.setDataHora(dataHoraCancelamento.toDate());
						vsn.setProtocoloSefaz(retornoEnv_Canc.getInfEvento().getNProt());
						vsn.setNnf(reg.getNnf());
						// A failure building the proc XML is printed and leaves arqXml and tpAmb
						// unset, but the record is still marked CANCELADA and saved.
						try {
							String xml = nfeService.criaProcEventoCancelamento(certificado, enviEvento, retornoEnv_Canc);
							vsn.setArqXml(UtilEnv.base64Encode(xml).getBytes());
							String tipoAmbiemte = xml.substring(xml.indexOf("<tpAmb>") + 7, xml.indexOf("</tpAmb>"));
							vsn.setTipoAmbienteSefaz(Integer.parseInt(tipoAmbiemte));
						} catch (Exception e) {
							e.printStackTrace();
						}
						vsn.setMsgSefaz(retornoEnv_Canc.getInfEvento().getXMotivo());
						vsn.setSituacao(VendaSituacaoNF.CANCELADA);
						daldanorNF.getVendaNF().setSituacao(vsn.getSituacao());
						// The cancellation file holds just this record, in the single-object form
						// the C-file readers parse.
						FileUtil.write(folderResponse + File.separator + fileName + ".nfe", DaldanorGson.getGson().toJson(vsn));
					}
					// Final state: statuses flagged isSalvoSefaz clear the error, the duplicate
					// statuses stop the process, and any other status asks for a retry with the
					// SEFAZ motive.
					if (statusLote.isSalvoSefaz()) {
						daldanorNF.setErro(DaldanorNF.TipoErro.SEM_ERRO);
						daldanorNF.setMensagem(null);
					} else {
						daldanorNF.setErro(Utils.in(statusLote, StatusNFe.DUPLICIDADE, StatusNFe.DUPLICIDADE_CHAVE_DIFERENTE)
								? DaldanorNF.TipoErro.PARA_PROCESSO : DaldanorNF.TipoErro.TENTAR_NOVAMENTE);
						daldanorNF.setMensagem(retorno.getXMotivo());
					}
				}
			}
		} catch (NfeException e) {
			DaldanorLogger.error("DaldanorNFe - consultaSituacaoNfe", e);
			daldanorNF.setErro(DaldanorNF.TipoErro.TENTAR_NOVAMENTE);
			daldanorNF.setMensagem(e.getMessage());
		}
		return daldanorNF;
	}

	/**
	 * Resolves a number set aside as AGUARDANDO_CANC_INUT by asking SEFAZ what happened to it.
	 * When the status is not 100, 101, 150 or 110 the number is voided; otherwise the record
	 * follows the protocol status. Returns false when the void fails or the note must stop, and
	 * true when the record was handled.
	 */
	private boolean cancelaOuInutiliza(DaldanorNF daldanorNF) {
		TRetConsSitNFe sitNfe = consultaSituacaoNfe(daldanorNF, VendaSituacaoNF.AGUARDANDO_CANC_INUT);
		StatusNFe statusNFe = StatusNFe.fromCodigo(sitNfe.getCStat());
		// A batch still in processing throws UserException, so the decision waits for a final
		// SEFAZ answer.
		if (statusNFe == StatusNFe.LOTE_EM_PROCESSAMENTO) {
			throw new UserException(statusNFe.getDescricao() + ", aguardando o retorno do sefaz");
		}
		ProtNFe prot = (sitNfe != null && sitNfe.getProtNFe() != null) ? new ProtNFe(sitNfe.getProtNFe()) : null;
		if (!(sitNfe.getCStat().equals("100") || sitNfe.getCStat().equals("101") ||
				sitNfe.getCStat().equals("150") || sitNfe.getCStat().equals("110"))) {
			try {
				enviaInutilizacao(daldanorNF);
			} catch (Exception e) {
				return false;
			}
		} else {
			// A status from the list that comes with no protocol stops the process with
			// PARA_PROCESSO and stores the message on the pending record.
			if (prot == null) {
				VendaSatNfceNF pendCancInut = buscaRegistroFiscal(daldanorNF.getVendaNF(), VendaSituacaoNF.AGUARDANDO_CANC_INUT);
				daldanorNF.setErro(DaldanorNF.TipoErro.PARA_PROCESSO);
				String msg = "Erro no envio da consulta, Status: " + sitNfe.getCStat() + " - " + sitNfe.getXMotivo();
				daldanorNF.setMensagem(msg);
				pendCancInut.setMsgSefaz(msg);
				return false;
			}
			prot = new ProtNFe(sitNfe.getProtNFe());
			statusNFe = StatusNFe.fromCodigo(sitNfe.getCStat());
			// verificar se está cancelado
			VendaSatNfceNF vsn = buscaRegistroFiscal(daldanorNF.getVendaNF(), VendaSituacaoNF.AGUARDANDO_CANC_INUT);
			String msg = "";
			// An authorised note makes this record the sale's emitted note again through
			// voltaVendaSatNfceEmitido. A cancelled one is marked CANCELADA_CONTIGENCIA, a denied
			// one DENEGADA_CONTIGENCIA, and any other status only records a message.
			if (statusNFe.isAutorizado()) {
				DaldanorNF retCanc = voltaVendaSatNfceEmitido(vsn, daldanorNF);
				if (retCanc.getErro() != DaldanorNF.TipoErro.SEM_ERRO)
					return false;
			} else if (statusNFe.isCancelado()) {
				vsn.setSituacao(VendaSituacaoNF.CANCELADA_CONTIGENCIA);
				msg = "Nota marcada para cancelamento já está cancelada, Status " + sitNfe.getCStat() + " - Motivo:" + sitNfe.getXMotivo();
				vsn.setMsgSefaz(msg);
			} else if (statusNFe.isDenegado()) {
				vsn.setSituacao(VendaSituacaoNF.DENEGADA_CONTIGENCIA);
				msg = "Nota marcada como denegada, Status" + prot.getCStat() + " - Motivo:" + prot.getXMotivo();
				vsn.setMsgSefaz(msg);
			} else {
				msg = "Nota marcada para cancelamento não foi cancelada, Status:" + prot.getCStat() + " - Motivo:" + prot.getXMotivo();
				vsn.setMsgSefaz(msg);
			}
			DaldanorLogger.logDebugger(TagPdv.NF, "Cancelamento de NF:\n" + msg);
		}
		return true;
	}

	/**
	 * Linear scan that returns the first record whose situation matches, or null; when several
	 * records share a situation, the earliest in the list wins.
	 */
	private VendaSatNfceNF buscaRegistroFiscal(VendaNF vendaNF, VendaSituacaoNF situacao) {
		for (VendaSatNfceNF vsn : vendaNF.getFiscais()) {
			if (vsn.getSituacao() == situacao) {
				return vsn;
			}
		}
		return null;
	}

	/**
	 * Returns the sale note record for cancellation. Only ENVIADA_CONTINGENCIA_CANC is an exact
	 * lookup; for any other argument the scan returns the first record that is FECHADA or
	 * ENVIADA_CONTINGENCIA, or AGUARDANDO_ENVIO when the method is CancelaVenda. No match throws
	 * ApplicationException naming the store and PDV.
	 */
	private VendaSatNfceNF buscaRegistroFiscalVenda(DaldanorNF daldanorNF, VendaSituacaoNF situacao) {
		VendaNF vendaNF = daldanorNF.getVendaNF();
		if (situacao == VendaSituacaoNF.ENVIADA_CONTINGENCIA_CANC) {
			return buscaRegistroFiscal(vendaNF, situacao);
		}
		for (VendaSatNfceNF vsn : vendaNF.getFiscais()) {
			if (vsn.getSituacao() == VendaSituacaoNF.AGUARDANDO_ENVIO &&
					daldanorNF.getTipoMetodo() == DaldanorNF.TipoMetodo.CancelaVenda)
				return vsn;
			if (vsn.getSituacao() == VendaSituacaoNF.FECHADA || vsn.getSituacao() == VendaSituacaoNF.ENVIADA_CONTINGENCIA) {
				return vsn;
			}
		}
		throw new ApplicationException("Não foi encontrado o registro fiscal de venda para a NFCe," +
				" Loja: " + vendaNF.getCodigoLoja() + " PDV: " + vendaNF.getCodigoPdv());
	}

	/**
	 * Works one queued sale through SEFAZ in a fixed order: pending cancel-or-void, then pending
	 * send, then pending cancellation. Each step runs only when the record's stored status is one
	 * forcaProcessamento accepts, and a failed step returns false at once. The result tells
	 * processaFilaEnvio whether the sale may leave the queue.
	 */
	private boolean processaVendaPendente(VendaNF vendaNF) {
		DaldanorLogger.logDebugger(TagPdv.NF, "Processando a pendencia da nf emitida em contingencia");
		// A fresh DaldanorNF wraps the sale, so enviaCancelamento finds no tipoMetodo and uses
		// CancelaVenda.
		DaldanorNF daldanorNF = new DaldanorNF();
		daldanorNF.setVendaNF(vendaNF);
		boolean retorno = false;

		VendaSatNfceNF pendCancInut = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_CANC_INUT);
		if (pendCancInut != null) {
			if (forcaProcessamento(String.valueOf(pendCancInut.getStatusSefaz())))
				if (!cancelaOuInutiliza(daldanorNF))
					return false;
			retorno = retornoSefazSucesso(pendCancInut.getStatusSefaz());
			pendCancInut = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_CANC_INUT);
			// This step counts as settled only when no AGUARDANDO_CANC_INUT record remains after
			// it.
			retorno = (pendCancInut == null);
		}
		VendaSatNfceNF pendEnvio = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_ENVIO);
		if (pendEnvio != null) {
			if (forcaProcessamento(String.valueOf(pendEnvio.getStatusSefaz())))
				if (enviaNfce(daldanorNF).getErro() != DaldanorNF.TipoErro.SEM_ERRO) {
					DaldanorLogger.logDebugger(TagPdv.NF, "Retorno " + daldanorNF.getMensagem());
					return false;
				}
			// When enviaNfce worked on this same first AGUARDANDO_ENVIO record, it updated the
			// record in place, so this reads the status SEFAZ just returned.
			retorno = retornoSefazSucesso(pendEnvio.getStatusSefaz());
		}
		VendaSatNfceNF pendCanc = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_CANCELAMENTO);
		if (pendCanc != null) {
			if (forcaProcessamento(String.valueOf(pendCanc.getStatusSefaz())))
				if (enviaCancelamento(daldanorNF, pendCanc).getErro() != DaldanorNF.TipoErro.SEM_ERRO) {
					DaldanorLogger.logDebugger(TagPdv.NF, "Retorno " + daldanorNF.getMensagem());
					return false;
				}
			retorno = retornoSefazSucesso(pendCanc.getStatusSefaz());
		}
		// With no success flag set, the sale still counts as done when it had no pending record at
		// all. Example: a sale whose records are all FECHADA returns true.
		if (!retorno) {
			retorno = (pendCancInut == null && pendEnvio == null && pendCanc == null);
		}
		DaldanorLogger.logDebugger(TagPdv.NF, "Retorno " + daldanorNF.getMensagem());
		return retorno;
	}

	/**
	 * True for the authorised, voided, cancelled (including the late variants) and linked-event
	 * statuses; the int is turned back into the code string that StatusNFe.fromCodigo expects.
	 */
	private boolean retornoSefazSucesso(int status) {
		return StatusNFe.fromCodigo(String.valueOf(status)) == StatusNFe.AUTORIZADO ||
				StatusNFe.fromCodigo(String.valueOf(status)) == StatusNFe.AUTORIZADO_FORA_PRAZO ||
				StatusNFe.fromCodigo(String.valueOf(status)) == StatusNFe.INUTILIZADO ||
				StatusNFe.fromCodigo(String.valueOf(status)) == StatusNFe.CANCELADO ||
				StatusNFe.fromCodigo(String.valueOf(status)) == StatusNFe.CANCELADO_FORA_PRAZO ||
				StatusNFe.fromCodigo(String.valueOf(status)) == StatusNFe.CANC_HOMOLOGADO_FORA_PRAZO ||
				StatusNFe.fromCodigo(String.valueOf(status)) == StatusNFe.EVENTO_VINCULADO;
	}

	//******************************************************************************************
	public void processaFilaEnvio(String hostName) {
		// Fetches from the remote server the ids of sales queued for this CNPJ and processes each
		// one; a failure on one sale is logged and the loop moves on to the next.
		ServidorRemoto sr = new ServidorRemoto(hostName);
		List<Long> vendas = sr.buscaPendenciasSefaz(statusSefaz.getCnpj());
		if (vendas != null) {
			for (Long vp : vendas) {
				try {
					VendaNF vendaNF = sr.buscaVendaPendente(vp);
					// A sale is handled when its CNPJ equals the certificate's, or when the first
					// 8 digits (the company root) match and the UF is the certificate's. Example:
					// a certificate for root 12345678 also handles a branch with the same root in
					// the same UF.
					if (certificado.getCnpjCpf().equals(vendaNF.getCnpjLoja()) ||
							(certificado.getCnpjCpf().subSequence(0, 8).equals(vendaNF.getCnpjLoja().subSequence(0, 8))
									&& certificado.getEstado().equalsIgnoreCase(vendaNF.getUf()))) {
						DaldanorLogger.logDebugger(TagPdv.NF, "Pendencia encontrada e processa os dados no sefaz");
						boolean trataRetornoLimpaFila = processaVendaPendente(vendaNF);
						DaldanorLogger.logDebugger(TagPdv.NF, "Pendencia encontrada e atualizado na servidor");
						// The server copy is updated after every attempt, settled or not; the
						// queue entry is removed only when processaVendaPendente reports the sale
						// as settled.
						sr.atualizaVendaPendente(vendaNF);
						if (trataRetornoLimpaFila) {
							DaldanorLogger.logDebugger(TagPdv.NF, "Executando rotina de removendo pendência venda");
							sr.removePendenciaVenda(vendaNF);
						}
					}
				} catch (Exception e) {
					DaldanorLogger.error(e);
				}
			}
		}
	}

	/**
	 * Adds two decimal strings that may use a comma or a dot and formats the sum with two
	 * decimals; the NF-e totals are kept as strings and grown with this. Example: "10,50" and
	 * "2.25" give 12.75 before formatting. Non-numeric text makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	public static String imcrementarValor(String valorAtual, String valorNovo) {
		double atual = Double.parseDouble(valorAtual.replaceAll(",", "."));
		double novo = Double.parseDouble(valorNovo.replaceAll(",", "."));
		return StringUtil.formatDecimal(2, atual + novo);
	}

	//*********************************************************
	private String getChaveAcesso(TEnviNFe envNfe) {
		// Returns the infNFe Id with its NFe prefix, the form stored in chaveAcesso; only the
		// first note of the batch is read.
		TNFe nfe = envNfe.getNFe().get(0);
		return nfe.getInfNFe().getId();
	}

	/**
	 * Builds one NFC-e inside a batch. The parts are identification, emitter, access key, optional
	 * recipient, items with taxes and running totals, transport, payments and the technical
	 * contact, after which the service does the final assembly. The CSC and its token must both be
	 * present, otherwise NfeException is thrown and nothing is built.
	 */
	private TEnviNFe montaNfce(VendaNF vendaNF, boolean contigencia, VendaSatNfceNF vsn) throws NfeException {
		if (vendaNF.getCsc() != null && vendaNF.getIdTokenCSC() != null) {
			TNFe nfe = new TNFe();
			TNFe.InfNFe infNFe = new TNFe.InfNFe();
			infNFe.setVersao("4.00");
			//IDE - Informaçoes da nota fiscal
			TNFe.InfNFe.Ide ide = montaIde(vendaNF, contigencia, vsn);
			infNFe.setIde(ide);
			//EMITENTE
			TNFe.InfNFe.Emit emit = montaEmitente(vendaNF, infNFe);
			infNFe.setEmit(emit);
			// The key is generated from ide and emit, so both must be complete first; the check
			// digit is written back into ide so key and identification agree.
			ChaveUtil chaveUtil = nfeService.gerarChaveAcesso(certificado, ide, emit);
			String chave = chaveUtil.getChaveNF();
			infNFe.setId(chave);
			ide.setCDV(chaveUtil.getDigitoVerificador());

			//DESTINATÁRIO - informado somente quando a venda tem CPF/CNPJ
			if (!StringUtil.nullOrEmpty(vendaNF.getCpfCnpj()) && vendaNF.getCpfCnpj().length() >= 11) {
				// A recipient is added only when a CPF or CNPJ of at least 11 characters is
				// present; shorter values are left out rather than rejected.
				TNFe.InfNFe.Dest dest = montaDestinatario(vendaNF);
				infNFe.setDest(dest);
			}

			//PRODUTOS/ITENS
			int numItem = 1;
			// Totals start as "0" strings, and each item adds its values through imcrementarValor.
			TNFe.InfNFe.Total total = new TNFe.InfNFe.Total();
			TNFe.InfNFe.Total.ICMSTot icmstot = iniciaICMSTotal();
			for (VendaItemNF itens : vendaNF.getItens()) {
				TNFe.InfNFe.Det det = new TNFe.InfNFe.Det();
				// nItem numbers the items from 1 in sale order.
				det.setNItem(String.valueOf(numItem));
				TNFe.InfNFe.Det.Prod prod = new TNFe.InfNFe.Det.Prod();
				prod.setCProd(itens.getCodigoInformado());
				prod.setCEAN(itens.getEanGtin());
				// In homologation every item description is replaced by the fixed test text.
				prod.setXProd(config.getAmbiente().equals(AmbienteEnum.HOMOLOGACAO)
						? "NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL"
						: StringUtil.removeCaracteresEspeciais(itens.getDescricaoMercadoria().trim()));
				prod.setNCM(itens.getNcm());
				prod.setCEST(!StringUtil.nullOrEmpty(itens.getCest()) ? itens.getCest() : null);
				double vDesc = itens.getDesconto();
				// Discount and surcharge are written, and added to the totals, only when non-zero;
				// zero leaves the optional tag absent.
				if (vDesc != 0) {
					prod.setVDesc(StringUtil.formatDecimal(2, vDesc));
				}
				double vAcres = itens.getAcrescimo();
				if (vAcres != 0) {
					prod.setVOutro(StringUtil.formatDecimal(2, vAcres));
				}
				prod.setUCom(itens.getSiglaUnidadeMedida());
				if (!StringUtil.nullOrEmpty(itens.getExtIpi())) {
					prod.setEXTIPI(itens.getExtIpi());
				}
				String codigoBeneficio = itens.getCodigoBeneficio();
				if (!StringUtil.nullOrEmpty(codigoBeneficio)) {
					prod.setCBenef(codigoBeneficio);
				}
				prod.setCFOP(itens.getCfop());
				// Commercial and taxable quantities use 4 decimals and prices use 2; the taxable
				// unit, quantity and price simply repeat the commercial ones.
				prod.setQCom(StringUtil.formatDecimal(4, itens.getQtde()));
				prod.setVUnCom(StringUtil.formatDecimal(2, itens.getValorUnitario()));
				prod.setVProd(StringUtil.formatDecimal(2, itens.getValorTotal()));
				prod.setCEANTrib(itens.getEanGtinTrib());
				prod.setUTrib(itens.getSiglaUnidadeMedida());
				prod.setQTrib(StringUtil.formatDecimal(4, itens.getQtde()));
				prod.setVUnTrib(StringUtil.formatDecimal(2, itens.getValorUnitario()));
				prod.setIndTot("1");
				// Incremento nos totais
				icmstot.setVProd(imcrementarValor(icmstot.getVProd(), prod.getVProd()));
				if (vDesc != 0) {
					icmstot.setVDesc(imcrementarValor(icmstot.getVDesc(), prod.getVDesc()));
				}
				if (vAcres != 0) {
					icmstot.setVOutro(imcrementarValor(icmstot.getVOutro(), prod.getVOutro()));
				}

				//Imposto
				TNFe.InfNFe.Det.Imposto imposto = new TNFe.InfNFe.Det.Imposto();
				//ICMS
				TNFe.InfNFe.Det.Imposto.ICMS icms = montaICMS(icmstot, vendaNF, itens, prod);
				det.setProd(prod);
				//PIS
				TNFe.InfNFe.Det.Imposto.PIS pis = montaPIS(icmstot, itens);

				//COFINS
				TNFe.InfNFe.Det.Imposto.COFINS cofins = montaCOFINS(icmstot, itens);

                // Imposto holds its groups as a mixed content list, so each group is wrapped in a
                // JAXBElement named after its tag; ICMS, PIS and COFINS are written in the order
                // they are added.
                JAXBElement<TNFe.InfNFe.Det.Imposto.ICMS> icmsElement =
                        new JAXBElement<>
                                (new QName("ICMS"), TNFe.InfNFe.Det.Imposto.ICMS.class, icms);

                imposto.getContent().add(icmsElement);

				JAXBElement<TNFe.InfNFe.Det.Imposto.PIS> pisElement =
						new JAXBElement<>
								(new QName("PIS"), TNFe.InfNFe.Det.Imposto.PIS.class, pis);

				imposto.getContent().add(pisElement);

				JAXBElement<TNFe.InfNFe.Det.Imposto.COFINS> cofinsElement =
						new JAXBElement<>
								(new QName("COFINS"), TNFe.InfNFe.Det.Imposto.COFINS.class, cofins);
				imposto.getContent().add(cofinsElement);

				det.setImposto(imposto);

				infNFe.getDet().add(det);
				numItem++;
			}
			// vNF is the sale's net value, not a sum of the item totals built above.
			icmstot.setVNF(StringUtil.formatDecimal(2, vendaNF.getValorLiquido()));
			total.setICMSTot(icmstot);
			infNFe.setTotal(total);
			//Informaçoes do Transportador/Transporte
			TNFe.InfNFe.Transp transp = new TNFe.InfNFe.Transp();
			transp.setModFrete("9");
			infNFe.setTransp(transp);
			//Informações Adicionais da Nota
			TNFe.InfNFe.InfAdic infAdic = new TNFe.InfNFe.InfAdic();
			// The COO goes into the additional information as "COO:" followed by the number.
			infAdic.setInfCpl("COO:" + vendaNF.getCoo());
			infNFe.setInfAdic(infAdic);
			//DETALHE DO PAGAMENTO
			TNFe.InfNFe.Pag pag = new TNFe.InfNFe.Pag();
			// One detPag per finalizer with its net paid value; a card group is added only when
			// the finalizer carries an integration type.
			for (VendaFinalizadoraNF itens : vendaNF.getFinalizadoras()) {
				TNFe.InfNFe.Pag.DetPag detPag = new TNFe.InfNFe.Pag.DetPag();
				detPag.setTPag(itens.getPagamento());
				detPag.setVPag(StringUtil.formatDecimal(2, itens.getValorLiquido()));
				// CNPJPag, UFPag and dPag (and the card's CNPJReceb and idTermPag) are not in the
				// java-nfe 4.00.29 schema, so they are not sent.
				if (!StringUtil.nullOrEmpty(itens.getPagamentoDescricao())) {
					detPag.setXPag(StringUtil.removeCaracteresEspeciais(itens.getPagamentoDescricao()));
				}
				if (!StringUtil.nullOrEmpty(itens.getPagamentoTipo())) {
					TNFe.InfNFe.Pag.DetPag.Card card = new TNFe.InfNFe.Pag.DetPag.Card();
					card.setTpIntegra(itens.getPagamentoTipo());
					card.setTBand(itens.getBandeira());
					card.setCAut(itens.getAutorizacao());
					card.setCNPJ(itens.getCnpjCredenciadora());
					detPag.setCard(card);
				}
				pag.getDetPag().add(detPag);
			}
			// The technical contact takes the sale's software-house CNPJ and fixed contact fields.
			TInfRespTec responsavel = new TInfRespTec();
			responsavel.setCNPJ(vendaNF.getCnpjSoftwareHouse());
			responsavel.setXContato("CONTATO RESPONSAVEL TECNICO");
			responsavel.setEmail("suporte@softwarehouse.example");
			responsavel.setFone("1100000000");
			infNFe.setInfRespTec(responsavel);
			// vTroco is the sale's change value with 2 decimals.
			pag.setVTroco(StringUtil.formatDecimal(2, vendaNF.getVrTroco()));
			infNFe.setPag(pag);
			nfe.setInfNFe(infNFe);
			// Montagem do EnviNfe
			TEnviNFe enviNFe = montaEnviNFe();
			enviNFe.getNFe().add(nfe);
			// From here on the service's returned batch is used; getQrCode reads the signature
			// digest from it for contingency, so QR codes are built only after this call.
			enviNFe = nfeService.montaNfe(certificado, enviNFe);
			return enviNFe;
		}
		throw new NfeException("Verificar os campos de Identificador do CSC e Código de Segurança do Contribuinte");
	}

	/**
	 * Builds the QR code text from the key without its NFe prefix. Online mode uses key,
	 * environment, CSC token and CSC. Contingency mode adds the emission time, the net value with
	 * 2 decimals and the base64 signature digest. A library error is printed and null is returned.
	 */
	private String getQrCode(TEnviNFe enviNFe, VendaNF vendaNF, boolean contigencia, VendaSatNfceNF vsn) {
		try {
			String chave = enviNFe.getNFe().get(0).getInfNFe().getId().substring(3);
			if (!contigencia) {
				return NFCeUtil.getCodeQRCode(chave, config.getAmbiente().getCodigo(), vendaNF.getIdTokenCSC(), vendaNF.getCsc(),
				                              nfeService.getUrl(certificado, tipoServico, ServicosEnum.URL_QRCODE));
			} else {
				String digestString = DatatypeConverter
						.printBase64Binary(enviNFe.getNFe().get(0).getSignature().getSignedInfo().getReference().getDigestValue());
				// Contingency emission time comes from the record when it has one, otherwise from
				// the sale.
				LocalDateTime dataEmissao = vsn == null || vsn.getDataHora() == null ? new LocalDateTime(vendaNF.getDataHora()) :
						new LocalDateTime(vsn.getDataHora());
				return NFCeUtil.getCodeQRCodeContingencia(chave, config.getAmbiente().getCodigo(), dateToStringNfce(dataEmissao),
				                                          StringUtil.formatDecimal(2, vendaNF.getValorLiquido()), digestString,
				                                          vendaNF.getIdTokenCSC(), vendaNF.getCsc(),
				                                          nfeService.getUrl(certificado, tipoServico, ServicosEnum.URL_QRCODE));
			}
		} catch (NfeException | NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fills a fiscal record from the batch and, when given, the SEFAZ protocol. Situation,
	 * NFe-prefixed key, QR code bytes and consult URL are always set. With a protocol it also sets
	 * the proc XML, tpAmb, receipt time, protocol number and cStat; without one, the configured
	 * environment and the current time. The batch must already carry infNFeSupl.
	 */
	private VendaSatNfceNF criaRegistroFiscal(DaldanorNF daldanorNF, TEnviNFe enviNFe,
											  VendaSituacaoNF situacao, ProtNFe prot, VendaSatNfceNF vsn, boolean contigencia) {
		VendaNF vnd = daldanorNF.getVendaNF();
		// Without a record a new one is made, and it joins the sale only for CANCELADA, so callers
		// passing null must add the returned record themselves for other situations.
		if (vsn == null)
			vsn = new VendaSatNfceNF();
		vsn.setSituacao(situacao);
		vsn.setChaveAcesso(getChaveAcesso(enviNFe));
		vsn.setQrCode(getQrCode(enviNFe, vnd, contigencia, vsn).getBytes());
		vsn.setUrlChave(enviNFe.getNFe().get(0).getInfNFeSupl().getUrlChave());
		if (prot != null) {
			try {
				// The nfeProc joins the sent batch and the protocol. A failure is printed and
				// leaves arqXml and tpAmb as they were, while date, protocol and status are still
				// set.
				String xml = XmlNfeUtil.criaNfeProc(enviNFe, prot.get());
				String tipoAmbiemte = xml.substring(xml.indexOf("<tpAmb>") + 7, xml.indexOf("</tpAmb>"));
				vsn.setArqXml(UtilEnv.base64Encode(xml).getBytes());
				vsn.setTipoAmbienteSefaz(Integer.parseInt(tipoAmbiemte));
			} catch (JAXBException | NfeException e) {
				e.printStackTrace();
			}
			vsn.setDataHora(prot.resolveDataRecibo(vnd.getDataHora()));
			vsn.setProtocoloSefaz(prot.getNProt());
			vsn.setStatusSefaz(Integer.parseInt(prot.getCStat()));
		} else {
			// Configured environment 1 maps to production, and any other value to homologation.
			int ambienteXml = Integer.valueOf(DaldanorConfig.getInstance().getAmbienteNf() == 1 ? AmbienteEnum.PRODUCAO.getCodigo() :
					AmbienteEnum.HOMOLOGACAO.getCodigo());
			vsn.setTipoAmbienteSefaz(ambienteXml);
			vsn.setDataHora(LocalDateTime.now().toDate());
		}
		if (situacao == VendaSituacaoNF.CANCELADA) {
			vnd.getFiscais().add(vsn);
		}
		// The message is reset to the protocol motive, or to null, so callers that need their own
		// text set it afterwards.
		vsn.setMsgSefaz((prot != null) ? prot.getXMotivo() : null);
		return vsn;
	}

	/**
	 * Builds the CST group first and then the CSOSN group into the same ICMS object, so an item
	 * carrying both codes ends up with both groups set.
	 */
	private ICMS montaICMS(ICMSTot icmstot, VendaNF vendaNF, VendaItemNF itens, Prod prod) {
		ICMS icms = montaICMSCST(icmstot, vendaNF, itens, prod);
        montaICMSCSOSN(icmstot, itens, icms, prod);
		return icms;
	}

	/**
	 * Maps the item's ICMS CST to its group and adds its values to the totals. CST 00, 20 and 90
	 * add base and ICMS, plus FCP when the FCP rate is positive; 20 and 40/41/50 may add an
	 * exemption amount; 60 and 61 add nothing. An empty or unlisted CST leaves the ICMS empty.
	 */
	private ICMS montaICMSCST(ICMSTot icmstot, VendaNF vendaNF, VendaItemNF itens, Prod prod) {
		ICMS icms = new ICMS();
		if (StringUtil.nullOrEmpty(itens.getCstIcms())) return icms;
		String cstIcms = itens.getCstIcms();
		if (cstIcms.equals("00")) {
			ICMS00 icms00 = new ICMS00();
			icms00.setOrig(String.valueOf(itens.getOrigem()));
			icms00.setCST(cstIcms);
			icms00.setModBC("0");
			icms00.setVBC(StringUtil.formatDecimal(2, itens.getBcIcms()));
			icms00.setPICMS(StringUtil.formatDecimal(2, itens.getAliquotaIcms()));
			icms00.setVICMS(StringUtil.formatDecimal(2, itens.getVrIcms()));
			// Totais
			icmstot.setVBC(imcrementarValor(icmstot.getVBC(), icms00.getVBC()));
			icmstot.setVICMS(imcrementarValor(icmstot.getVICMS(), icms00.getVICMS()));
			// Fundo Pobreza
			if(itens.getAliqFcp() > 0) {
				icms00.setPFCP(StringUtil.formatDecimal(2, itens.getAliqFcp()));
				icms00.setVFCP(StringUtil.formatDecimal(2, itens.getVrFcp()));
				icmstot.setVFCP(imcrementarValor(icmstot.getVFCP(), icms00.getVFCP()));
			}

			icms.setICMS00(icms00);
		} else if (cstIcms.equals("20")) {
			ICMS20 icms20 = new ICMS20();
			icms20.setOrig(String.valueOf((itens.getOrigem())));
			icms20.setCST(cstIcms);
			icms20.setModBC("0");
			icms20.setVBC(StringUtil.formatDecimal(2, itens.getBcIcms()));
			icms20.setPICMS(StringUtil.formatDecimal(2, itens.getAliquotaIcms()));
			icms20.setVICMS(StringUtil.formatDecimal(2, itens.getVrIcms()));
			icms20.setPRedBC(StringUtil.formatDecimal(2, itens.getRedBaseIcms()));
			// Totais
			icmstot.setVBC(imcrementarValor(icmstot.getVBC(), icms20.getVBC()));
			icmstot.setVICMS(imcrementarValor(icmstot.getVICMS(), icms20.getVICMS()));
			// Fundo Pobreza
			if(itens.getAliqFcp() > 0) {
				icms20.setVBCFCP(StringUtil.formatDecimal(2, itens.getBcIcms()));
				icms20.setPFCP(StringUtil.formatDecimal(2, itens.getAliqFcp()));
				icms20.setVFCP(StringUtil.formatDecimal(2, itens.getVrFcp()));
				icmstot.setVFCP(imcrementarValor(icmstot.getVFCP(), icms20.getVFCP()));
			}
			// ICMS Desoneração
			double valorDesoneracao = MathUtil.round2((itens.getValorLiquido() - itens.getBcIcms())* itens.getAliquotaIcms()/100);
			if(valorDesoneracao > 0) {
				icms20.setVICMSDeson(StringUtil.formatDecimal(2, valorDesoneracao));
				icms20.setMotDesICMS("9");
				icmstot.setVICMSDeson(imcrementarValor(icmstot.getVICMSDeson(), icms20.getVICMSDeson()));
			}
			icms.setICMS20(icms20);
		} else if (cstIcms.equals("40") || cstIcms.equals("41") || cstIcms.equals("50")) {
			ICMS40 icms40 = new ICMS40();
			icms40.setOrig(String.valueOf(itens.getOrigem()));
			icms40.setCST(cstIcms);
			// ICMS Desoneração
			if(itens.getAliqIcmsOriginal() > 0.0) {
				// For CST 40, 41 and 50 the exemption is the item value times the original rate,
				// ABNT-rounded, and an empty vProd counts as 0. Example: vProd "50.00" with
				// original rate 12 gives 6.00.
				double valorDesoneracao = MathUtil.roundAbnt(StringUtil.nullOrEmpty(prod.getVProd()) ? 0 :
						Double.parseDouble(prod.getVProd()) * itens.getAliqIcmsOriginal()/100);
				icms40.setVICMSDeson(StringUtil.formatDecimal(2, valorDesoneracao));
				icms40.setMotDesICMS("9");
				icmstot.setVICMSDeson(imcrementarValor(icmstot.getVICMSDeson(), icms40.getVICMSDeson()));
			}
			icms.setICMS40(icms40);
		} else if (cstIcms.equals("60")) {
			ICMS60 icms60 = new ICMS60();
			icms60.setOrig(String.valueOf((itens.getOrigem())));
			icms60.setCST(cstIcms);
			icms.setICMS60(icms60);
		} else if (cstIcms.equals("61")) {  //PARA O GAS (GLP)
			ICMS61 icms61 = new ICMS61();
			icms61.setOrig(String.valueOf((itens.getOrigem())));
			icms61.setCST(cstIcms);
			// Sends zero single-phase values, fixed ANP product data and fixed gas percentages,
			// with the consumption UF taken from the sale.
			icms61.setAdRemICMSRet("0.0000");
			icms61.setQBCMonoRet("0.0000");
			icms61.setVICMSMonoRet("0.00");
			icms.setICMS61(icms61);
			Comb comb = new Comb();
			comb.setCProdANP("210203001");
			comb.setDescANP("GASES LIQUEFEITO DE PETROLEO - GLP");
			comb.setPGLP("20.0000");
			comb.setPGNn("20.0000");
			comb.setPGNi("60.0000");
			comb.setVPart("0.00");
			// TUf.valueOf throws IllegalArgumentException when the sale UF is not a valid enum
			// name.
			comb.setUFCons(TUf.valueOf(vendaNF.getUf()));
			prod.setComb(comb);
		} else if (cstIcms.equals("90")) {
			ICMS90 icms90 = new ICMS90();
			icms90.setOrig(String.valueOf((itens.getOrigem())));
			icms90.setCST(cstIcms);
			icms90.setModBC("0");
			icms90.setVBC(StringUtil.formatDecimal(2, itens.getBcIcms()));
			icms90.setPICMS(StringUtil.formatDecimal(2, itens.getAliquotaIcms()));
			icms90.setVICMS(StringUtil.formatDecimal(2, itens.getVrIcms()));
			icms90.setPRedBC(StringUtil.formatDecimal(2, itens.getRedBaseIcms()));
			// Totais
			icmstot.setVBC(imcrementarValor(icmstot.getVBC(), icms90.getVBC()));
			icmstot.setVICMS(imcrementarValor(icmstot.getVICMS(), icms90.getVICMS()));
			// Fundo Pobreza
			if(itens.getAliqFcp() > 0) {
				icms90.setPFCP(StringUtil.formatDecimal(2, itens.getAliqFcp()));
				icms90.setVFCP(StringUtil.formatDecimal(2, itens.getVrFcp()));
				icmstot.setVFCP(imcrementarValor(icmstot.getVFCP(), icms90.getVFCP()));
			}
			icms.setICMS90(icms90);
		}
		return icms;
	}

	/**
	 * Adds the Simples Nacional group for the item's CSOSN. 102, 300 and 400 share the ICMSSN102
	 * group and 500 has its own; 900 also carries rate, base and value and adds base and ICMS to
	 * the totals. An empty or other CSOSN adds nothing.
	 */
	private void montaICMSCSOSN(ICMSTot icmstot, VendaItemNF itens, ICMS icms, Prod prod) {
		if (StringUtil.nullOrEmpty(itens.getCsosn())) return;
		String csosn = itens.getCsosn();
		if (csosn.equals("102") || csosn.equals("300") || csosn.equals("400")) {
			ICMSSN102 icmssn102 = new ICMSSN102();
			icmssn102.setOrig(String.valueOf(itens.getOrigem()));
			icmssn102.setCSOSN(csosn);
			icms.setICMSSN102(icmssn102);
		} else if (csosn.equals("500")) {
			ICMSSN500 icmssn500 = new ICMSSN500();
			icmssn500.setOrig(String.valueOf(itens.getOrigem()));
			icmssn500.setCSOSN(csosn);
			icms.setICMSSN500(icmssn500);
		} else if (csosn.equals("900")) {
			ICMSSN900 icmssn900 = new ICMSSN900();
			icmssn900.setOrig(String.valueOf(itens.getOrigem()));
			icmssn900.setCSOSN(csosn);
			icmssn900.setPICMS(StringUtil.formatDecimal(2, itens.getAliquotaIcms()));
			icmssn900.setModBC("0");
			icmssn900.setVBC(StringUtil.formatDecimal(2, itens.getBcIcms()));
			icmssn900.setVICMS(StringUtil.formatDecimal(2, itens.getVrIcms()));
			// Totais
			icmstot.setVBC(imcrementarValor(icmstot.getVBC(), icmssn900.getVBC()));
			icmstot.setVICMS(imcrementarValor(icmstot.getVICMS(), icmssn900.getVICMS()));
			icms.setICMSSN900(icmssn900);
		}
	}

	/**
	 * Builds the PIS group from the item's CST: 01/02 by percentage with the total updated, 03 by
	 * quantity, 04 to 09 as not taxed, and 49/99 as other. An empty or unlisted CST gives an empty
	 * PIS.
	 */
	private PIS montaPIS(ICMSTot icmstot, VendaItemNF itens) {
		PIS pis = new PIS();
		if (!StringUtil.nullOrEmpty(itens.getCstPis())) {
			String cstPis = itens.getCstPis();
			if (cstPis.equals("01") || cstPis.equals("02")) {
				PISAliq pisAliq = new PISAliq();
				pisAliq.setCST(cstPis);
				pisAliq.setVBC(StringUtil.formatDecimal(2, itens.getBcPis()));
				pisAliq.setPPIS(StringUtil.formatDecimal(4, itens.getAliquotaPis()));
				pisAliq.setVPIS(StringUtil.formatDecimal(2, itens.getVrPis()));
				icmstot.setVPIS(imcrementarValor(icmstot.getVPIS(), pisAliq.getVPIS()));
				pis.setPISAliq(pisAliq);
			}
			if (cstPis.equals("03")) {
				PISQtde pisQtde = new PISQtde();
				pisQtde.setCST(cstPis);
				pisQtde.setQBCProd(StringUtil.formatDecimal(4, itens.getQtde()));
				pisQtde.setVAliqProd(StringUtil.formatDecimal(4, itens.getAliquotaPis()));
				pis.setPISQtde(pisQtde);
			}
			if (cstPis.equals("04") || cstPis.equals("05") || cstPis.equals("06") ||
					cstPis.equals("07") || cstPis.equals("08") || cstPis.equals("09")) {
				PISNT pisnt = new PISNT();
				pisnt.setCST(cstPis);
				pis.setPISNT(pisnt);
			}
			if (cstPis.equals("49") || cstPis.equals("99")) {
				PISOutr pisOutr = new PISOutr();
				pisOutr.setCST(cstPis);
				// For 49/99 with both the per-unit and the percentage rate at zero, base, rate and
				// value are written as given and the value joins the total.
				if (Utils.ubx(itens.getAliquotaPisValor()) == 0 &&
						Utils.ubx(itens.getAliquotaPis()) == 0) {
					pisOutr.setVBC(StringUtil.formatDecimal(2, itens.getBcPis()));
					pisOutr.setPPIS(StringUtil.formatDecimal(4, itens.getAliquotaPis()));
					pisOutr.setVPIS(StringUtil.formatDecimal(2, itens.getVrPis()));
					icmstot.setVPIS(imcrementarValor(icmstot.getVPIS(), pisOutr.getVPIS()));
				}
				// When there is a value, or always for CST 49, the per-unit part is filled if that
				// rate is positive and the percentage part if that rate is positive; the value is
				// then written and added to the total.
				if (Utils.ubx(itens.getVrPis()) > 0 || cstPis.equals("49")) {
					if (Utils.ubx(itens.getAliquotaPisValor()) > 0) {
						pisOutr.setQBCProd(StringUtil.formatDecimal(4, itens.getQtde()));
						pisOutr.setVAliqProd(StringUtil.formatDecimal(4, itens.getAliquotaPisValor()));
					}
					if (Utils.ubx(itens.getAliquotaPis()) > 0) {
						pisOutr.setVBC(StringUtil.formatDecimal(2, itens.getBcPis()));
						pisOutr.setPPIS(StringUtil.formatDecimal(4, itens.getAliquotaPis()));
					}
					pisOutr.setVPIS(StringUtil.formatDecimal(2, itens.getVrPis()));
					icmstot.setVPIS(imcrementarValor(icmstot.getVPIS(), pisOutr.getVPIS()));
				}
				pis.setPISOutr(pisOutr);
			}
		}
		return pis;
	}

	/**
	 * Follows montaPIS for COFINS with the same CST groups; in the quantity group the rate is
	 * written with String.valueOf instead of formatDecimal.
	 */
	private COFINS montaCOFINS(ICMSTot icmstot, VendaItemNF itens) {
		COFINS cofins = new COFINS();
		if (!StringUtil.nullOrEmpty(itens.getCstCofins())) {
			String cstCofins = itens.getCstCofins();
			if (cstCofins.equals("01") || cstCofins.equals("02")) {
				COFINSAliq cofinsAliq = new COFINSAliq();
				cofinsAliq.setCST(cstCofins);
				cofinsAliq.setVBC(StringUtil.formatDecimal(2, itens.getBcCofins()));
				cofinsAliq.setPCOFINS(StringUtil.formatDecimal(4, itens.getAliquotaCofins()));
				cofinsAliq.setVCOFINS(StringUtil.formatDecimal(2, itens.getVrCofins()));
				icmstot.setVCOFINS(imcrementarValor(icmstot.getVCOFINS(), cofinsAliq.getVCOFINS()));
				cofins.setCOFINSAliq(cofinsAliq);
			}
			if (cstCofins.equals("03")) {
				COFINSQtde cofinsQtde = new COFINSQtde();
				cofinsQtde.setCST(cstCofins);
				cofinsQtde.setQBCProd(StringUtil.formatDecimal(4, itens.getQtde()));
				cofinsQtde.setVAliqProd(String.valueOf(itens.getAliquotaCofins()));
				cofins.setCOFINSQtde(cofinsQtde);
			}
			if (cstCofins.equals("04") || cstCofins.equals("05") || cstCofins.equals("06") ||
					cstCofins.equals("07") || cstCofins.equals("08") || cstCofins.equals("09")) {
				COFINSNT cofinsnt = new COFINSNT();
				cofinsnt.setCST(cstCofins);
				cofins.setCOFINSNT(cofinsnt);
			}
			if (cstCofins.equals("49") || cstCofins.equals("99")) {
				COFINSOutr cofinsOutr = new COFINSOutr();
				cofinsOutr.setCST(cstCofins);
				// Same 49/99 rules as in montaPIS, using the COFINS base, rates and value.
				if (Utils.ubx(itens.getAliquotaCofinsValor()) == 0 && Utils.ubx(itens.getAliquotaCofins()) == 0) {
					cofinsOutr.setVBC(StringUtil.formatDecimal(2, itens.getBcCofins()));
					cofinsOutr.setPCOFINS(StringUtil.formatDecimal(4, itens.getAliquotaCofins()));
					cofinsOutr.setVCOFINS(StringUtil.formatDecimal(2, itens.getVrCofins()));
					icmstot.setVCOFINS(imcrementarValor(icmstot.getVCOFINS(), cofinsOutr.getVCOFINS()));
				}
				if (Utils.ubx(itens.getVrCofins()) > 0 || cstCofins.equals("49")) {
					if (Utils.ubx(itens.getAliquotaCofinsValor()) > 0) {
						cofinsOutr.setQBCProd(String.valueOf(itens.getQtde()));
						cofinsOutr.setVAliqProd(StringUtil.formatDecimal(4, itens.getAliquotaCofinsValor()));
					}
					if (Utils.ubx(itens.getAliquotaCofins()) > 0) {
						cofinsOutr.setVBC(StringUtil.formatDecimal(2, itens.getBcCofins()));
						cofinsOutr.setPCOFINS(StringUtil.formatDecimal(4, itens.getAliquotaCofins()));
					}
					cofinsOutr.setVCOFINS(StringUtil.formatDecimal(2, itens.getVrCofins()));
					icmstot.setVCOFINS(imcrementarValor(icmstot.getVCOFINS(), cofinsOutr.getVCOFINS()));
				}
				cofins.setCOFINSOutr(cofinsOutr);
			}
		}
		return cofins;
	}

	/**
	 * Batch header with layout 4.00, lot id 1 and indSinc 1, which asks SEFAZ for a synchronous
	 * answer; enviaNfce still handles an asynchronous reply.
	 */
	private TEnviNFe montaEnviNFe() {
		TEnviNFe enviNFe = new TEnviNFe();
		enviNFe.setVersao("4.00");
		enviNFe.setIdLote("1");
		enviNFe.setIndSinc("1");
		return enviNFe;
	}

	/**
	 * Every total starts as the string "0" so imcrementarValor can parse it; totals that no item
	 * touches are sent as "0".
	 */
	private ICMSTot iniciaICMSTotal() {
		TNFe.InfNFe.Total.ICMSTot icmstot = new TNFe.InfNFe.Total.ICMSTot();
		icmstot.setVBC("0");
		icmstot.setVICMS("0");
		icmstot.setVICMSDeson("0");
		icmstot.setVFCP("0");
		icmstot.setVFCPST("0");
		icmstot.setVFCPSTRet("0");
		icmstot.setVBCST("0");
		icmstot.setVST("0");
		icmstot.setVProd("0");
		icmstot.setVFrete("0");
		icmstot.setVSeg("0");
		icmstot.setVDesc("0");
		icmstot.setVII("0");
		icmstot.setVIPI("0");
		icmstot.setVIPIDevol("0");
		icmstot.setVPIS("0");
		icmstot.setVCOFINS("0");
		icmstot.setVOutro("0");
		return icmstot;
	}

	private Dest montaDestinatario(VendaNF vendaNF) {
		Dest dest = new Dest();
		String cpfCnpj = vendaNF.getCpfCnpj();
		// More than 11 characters is treated as a CNPJ, otherwise as a CPF. Example: 11 digits
		// give a CPF, 14 a CNPJ.
		if (cpfCnpj.length() > 11) {
			dest.setCNPJ(cpfCnpj);
		} else {
			dest.setCPF(cpfCnpj);
		}
		// The name is trimmed and dropped when it has at most one character or more than 60;
		// homologation replaces it with the fixed test text.
		String nome = Optional.ofNullable(vendaNF.getNome()).map(String::trim).orElse(null);
		nome = nome != null && (nome.length() <= 1 || nome.length() > 60) ? null : nome;
		dest.setXNome(config.getAmbiente().equals(AmbienteEnum.HOMOLOGACAO)
				? "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL"
				: nome);
		dest.setIndIEDest("9");
		return dest;
	}

	/**
	 * Builds the identification block: UF code, model, series equal to the PDV code, emission time
	 * from the sale, emission type, and note numbers taken from a fiscal record. In contingency it
	 * adds dhCont and a justification.
	 */
	private Ide montaIde(VendaNF vendaNF, boolean contigencia, VendaSatNfceNF vsn) {
		Ide ide = new Ide();
		ide.setCUF(EstadosEnum.valueOf(vendaNF.getUf()).getCodigoUF());
		ide.setNatOp("Venda");
		ide.setMod(DocumentoEnum.NFCE.getModelo());
		ide.setSerie(String.valueOf(vendaNF.getCodigoPdv()));
		ide.setDhEmi(XmlNfeUtil.dataNfe(vendaNF.getDataHora().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()));
		ide.setTpNF("1"); //0= entrada / 1=saida
		ide.setIdDest("1");
		ide.setCMunFG(String.valueOf(vendaNF.getCodigoMunicipio()));
		ide.setTpImp("4");
		// tpEmis is part of the access key, so the same sale gets a different key in normal and in
		// contingency emission.
		ide.setTpEmis(contigencia ? TipoEmissao.CONTINGENCIA_OFFLINE.getCodigo() : TipoEmissao.EMISSAO_NORMAL.getCodigo());
		if (contigencia) {
			LocalDateTime dataHoraEmissao = null;
			// dhCont uses the sale time; only when that is missing does it fall back to a pending,
			// then awaiting-send, then open record's time.
			if (vendaNF.getDataHora() != null) {
				dataHoraEmissao = new LocalDateTime(vendaNF.getDataHora());
			} else {
				if (vsn == null)
					vsn = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_CANC_INUT);
				if (vsn == null)
					vsn = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_ENVIO);
				if (vsn == null)
					vsn = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.ABERTA);
				dataHoraEmissao = new LocalDateTime(vsn.getDataHora());
			}
			ide.setDhCont(dateToStringNfce(dataHoraEmissao));
			ide.setXJust("Servidor offline");
		}
		// When no record is given, the note number comes from the first record found in the order
		// pending cancel-or-void, awaiting send, open, closed, sent in contingency; one of these
		// must exist.
		if (vsn == null)
			vsn = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_CANC_INUT);
		if (vsn == null)
			vsn = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_ENVIO);
		if (vsn == null)
			vsn = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.ABERTA);
		if (vsn == null)
			vsn = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.FECHADA);
		if (vsn == null)
			vsn = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.ENVIADA_CONTINGENCIA);
		// o código numérico não pode ser igual ao número da nota
		ide.setCNF(StringUtils.leftPad(String.valueOf(vendaNF.getCoo() + ((vendaNF.getCoo() == vsn.getNnf()) ? 1 : 0)), 8, "0"));

		// The cNF set just above is the COO left-padded to 8 digits, plus one when COO equals nNF.
		// Example: COO 123 with nNF 50 gives "00000123", and COO 123 with nNF 123 gives
		// "00000124".
		ide.setNNF(String.valueOf(vsn.getNnf()));
		ide.setTpAmb(config.getAmbiente().getCodigo());
		ide.setFinNFe("1");  //1=Normal 2=Complementar 3=Ajuste 4=Devolução
		ide.setIndFinal("1"); //0= não consumidor final / 1=consumidor final
		ide.setIndPres("1"); //1=operação presencial
		ide.setProcEmi("0");
		ide.setVerProc("1.0");
		return ide;
	}

	/**
	 * Emitter data comes straight from the sale's store fields; the country is fixed to
	 * 1058/Brasil, CRT is the sale's tax regime, and TUfEmi.valueOf throws on an invalid UF.
	 */
	private Emit montaEmitente(VendaNF vendaNF, TNFe.InfNFe infNFe) {
		Emit emit = new Emit();
		emit.setCNPJ(String.valueOf(vendaNF.getCnpjLoja()));
		emit.setXNome(vendaNF.getRazaoSocial());
		TEnderEmi enderEmit = new TEnderEmi();
		enderEmit.setXLgr(vendaNF.getLogradouro());
		enderEmit.setNro(vendaNF.getNumero());
		enderEmit.setXCpl(vendaNF.getComplemento());
		enderEmit.setUF(TUfEmi.valueOf(vendaNF.getUf()));
		enderEmit.setXBairro(vendaNF.getBairro());
		enderEmit.setCMun(String.valueOf(vendaNF.getCodigoMunicipio()));
		enderEmit.setXMun(vendaNF.getMunicipio());
		enderEmit.setCEP(vendaNF.getCep());
		enderEmit.setCPais("1058");
		enderEmit.setXPais("Brasil");
		emit.setEnderEmit(enderEmit);
		emit.setIE(vendaNF.getIe());
		emit.setCRT(String.valueOf(vendaNF.getRegimeTributario()));
		return emit;
	}

	/**
	 * True only for the library's authorised and late-authorised codes; a null cStat gives false.
	 */
	public static boolean statusAutorizado(String cStat) {
		return StatusEnum.AUTORIZADO.getCodigo().equals(cStat) ||
				StatusEnum.AUTORIZADO_FORA_PRAZO.getCodigo().equals(cStat);
	}

	public static boolean statusDenegada(String cStat) {
		return true;
	}

	//*********************************************************
	private String dateToStringNfce(LocalDateTime date) {
		if (date != null) {
			return XmlNfeUtil.dataNfe(date.toDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
		}
		return "";
	}

	/**
	 * Public entry with no queued record, so a successful cancel adds a new CANCELADA record to
	 * the sale.
	 */
	@Override
	public DaldanorNF enviaCancelamento(DaldanorNF daldanorNF) {
		return enviaCancelamento(daldanorNF, null);
	}

	/*********************************************************************************************
	 * FUNÇÕES AUXILIARES
	 *******************************************************************************************
	 */
	private String analisaArquivoRequest(String fileName) {
		// Creates the response folder on first use, then returns the file text when the file
		// exists or null otherwise; callers treat null or empty as no saved response.
		if (!FileUtil.exists(folderResponse)) {
			FileUtil.createDir(folderResponse);
		}
		if (FileUtil.exists(folderResponse + File.separator + fileName + ".nfe")) {
			return FileUtil.read(folderResponse + File.separator + fileName + ".nfe");
		}
		return null;
	}

	private String getCodigoUnico(VendaNF vendaNF) {
		// Key for the response files: store and PDV in at least 3 digits and COO in at least 6,
		// followed by the sale timestamp with slashes, colons and spaces removed. Example: store
		// 1, PDV 2 and COO 345 start with "001002000345".
		String infoVenda = String.format("%03d%03d%06d", vendaNF.getCodigoLoja(), vendaNF.getCodigoPdv(),
		                                 vendaNF.getCoo());
		infoVenda += DateUtils.dateTimeCompleteToStr(vendaNF.getDataHora()).replace("/", "").replace(":", "").replace(" ", "").trim();
		return infoVenda;
	}

	/**
	 * Stores a status code on the record. In contingency it is always FILA_PENDENCIA; otherwise it
	 * is the cStat of the given answer (batch, protocol, protocol info, void info or event info),
	 * or FILA_PENDENCIA when the answer is null or of another type.
	 */
	private void setStatusSefazVendaSatNfce(VendaSatNfceNF vsn, boolean contingencia, Object retornoSefaz) {
		String cStat = StatusNFe.FILA_PENDENCIA.getCodigo();
		if (retornoSefaz != null) {
			if (retornoSefaz instanceof TRetEnviNFe) {
				cStat = ((TRetEnviNFe) retornoSefaz).getCStat();
			}
			if (retornoSefaz instanceof br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe.InfProt) {
				cStat = ((br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe.InfProt) retornoSefaz).getCStat();
			}
			if (retornoSefaz instanceof br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe) {
				cStat = ((br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe) retornoSefaz).getInfProt().getCStat();
			}
			if (retornoSefaz instanceof TRetInutNFe.InfInut) {
				cStat = ((TRetInutNFe.InfInut) retornoSefaz).getCStat();
			}
			if (retornoSefaz instanceof TRetEvento.InfEvento) {
				cStat = ((TRetEvento.InfEvento) retornoSefaz).getCStat();
			}
		}
		vsn.setStatusSefaz(contingencia ? Integer.parseInt(StatusNFe.FILA_PENDENCIA.getCodigo()) : Integer.parseInt(cStat));
	}

	/**
	 * Normal-emission batch with QR code and consult URL filled in; certificado.reiniciaCacert()
	 * is called once the batch is complete.
	 */
	private TEnviNFe montaEnvioNormal(VendaNF vendaNF, VendaSatNfceNF vsn) throws NfeException {
		TEnviNFe enviNFe = montaNfce(vendaNF, false, vsn);
		TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
		infNFeSupl.setQrCode(getQrCode(enviNFe, vendaNF, false, null));
		infNFeSupl.setUrlChave(nfeService.getUrl(certificado, tipoServico, ServicosEnum.URL_CONSULTANFCE));
		enviNFe.getNFe().get(0).setInfNFeSupl(infNFeSupl);
		certificado.reiniciaCacert();
		return enviNFe;
	}

	/**
	 * Same as montaEnvioNormal, but with contingency emission and QR code and without the
	 * reiniciaCacert call.
	 */
	private TEnviNFe montaEnvioContingencia(VendaNF vendaNF, VendaSatNfceNF vsn) throws NfeException {
		TEnviNFe enviNFe = montaNfce(vendaNF, true, vsn);
		TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
		infNFeSupl.setQrCode(getQrCode(enviNFe, vendaNF, true, null));
		infNFeSupl.setUrlChave(nfeService.getUrl(certificado, tipoServico, ServicosEnum.URL_CONSULTANFCE));
		enviNFe.getNFe().get(0).setInfNFeSupl(infNFeSupl);
		return enviNFe;
	}

	private TEnvEvento montaEnvioCancelamento(String cnpjLoja, VendaSatNfceNF vsn) throws Exception {
		try {
			LocalDateTime dataHoraCancelamento = LocalDateTime.now(DateTimeZone.getDefault());
			Evento cancela = new br.com.swconsultoria.nfe.dom.Evento();
			// Builds the cancellation event for the record's key without prefixes, dated now in
			// the default zone and with a fixed motive. A missing protocol number is fetched by
			// querying the key at SEFAZ, which then must return a protocol.
			cancela.setChave(vsn.getChaveAcesso().replaceAll("NFe", "").replaceAll("Canc", ""));
			String procotolo = vsn.getProtocoloSefaz();
			if (StringUtil.nullOrEmpty(procotolo)) {
				TRetConsSitNFe consulta = consultaSituacaoNfe(cancela.getChave());
				procotolo = consulta.getProtNFe().getInfProt().getNProt();
			}
			cancela.setProtocolo(procotolo);
			cancela.setCnpj(cnpjLoja);
			cancela.setMotivo("Cancelamento de NFC-e");
			cancela.setDataEvento(java.time.LocalDateTime.ofInstant(dataHoraCancelamento.toDate().toInstant(), ZoneId.systemDefault()));
			return nfeService.montaCancelamento(certificado, cancela);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Makes vsn the sale's emitted note again once SEFAZ holds it as authorised; this runs after
	 * an out-of-deadline cancel and when a note set aside for cancel-or-void turns out authorised.
	 * The note is rebuilt and queried through consultaCupomEmitido and recorded as FECHADA or
	 * ENVIADA_CONTINGENCIA. Any failure stops the process with the deadline message.
	 */
	private DaldanorNF voltaVendaSatNfceEmitido(VendaSatNfceNF vsn, DaldanorNF daldanorNF) {
		try {
			VendaNF vendaNF = daldanorNF.getVendaNF();
			TEnviNFe enviNFe = null;
			// With a pending send record the two swap roles: the pending one waits for
			// cancel-or-void and vsn waits to be sent. With only a set-aside record, vsn just
			// waits to be sent. With neither, a FECHADA record must exist, or the note returns
			// unchanged.
			VendaSatNfceNF vsnPendente = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_ENVIO);
			if (vsnPendente != null) {
				vsnPendente.setSituacao(VendaSituacaoNF.AGUARDANDO_CANC_INUT); // Deve ser tratado inutilização dessa nota
				vsn.setSituacao(VendaSituacaoNF.AGUARDANDO_ENVIO);
			} else {
				vsnPendente = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.AGUARDANDO_CANC_INUT);
				if (vsnPendente != null) {
					vsn.setSituacao(VendaSituacaoNF.AGUARDANDO_ENVIO); // Marca ela para enviar no sefaz
				} else {
					vsnPendente = buscaRegistroFiscal(vendaNF, VendaSituacaoNF.FECHADA);
				}
				if (vsnPendente == null) {
					return daldanorNF;
				}
			}
			Tuple2<TEnviNFe, br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TProtNFe> consulta = null;
			consulta = consultaCupomEmitido(vendaNF, vsn);
			if (consulta.a != null)
				enviNFe = consulta.a;
			// Both the rebuilt XML and a SEFAZ protocol are needed; the UserException text says
			// which one was missing and ends in the catch below.
			if (enviNFe == null || consulta.b == null) {
				throw new UserException("Problema na consulta fora do prazo\n" +
						((enviNFe == null) ? "não conseguiu montar o xml" : "montou o xml") + " / " +
						((consulta.b == null) ? "não teve retorno na conulta" : "retornou a conulta"));
			}
			ProtNFe prot = new ProtNFe(consulta.b);
			TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
			// tpEmis 9 in the rebuilt XML marks contingency emission and picks the matching QR
			// code.
			boolean emitidoConti = enviNFe.getNFe().get(0).getInfNFe().getIde().getTpEmis().equals("9");
			vsn.setSituacao(emitidoConti ? VendaSituacaoNF.ENVIADA_CONTINGENCIA : VendaSituacaoNF.FECHADA);
			infNFeSupl.setQrCode(getQrCode(enviNFe, vendaNF, vsn.getSituacao() == VendaSituacaoNF.ENVIADA_CONTINGENCIA, null));
			infNFeSupl.setUrlChave(nfeService.getUrl(certificado, tipoServico, ServicosEnum.URL_CONSULTANFCE));
			enviNFe.getNFe().get(0).setInfNFeSupl(infNFeSupl);
			criaRegistroFiscal(daldanorNF, enviNFe, emitidoConti ? VendaSituacaoNF.ENVIADA_CONTINGENCIA : VendaSituacaoNF.FECHADA, prot, vsn, false);
			VendaSatNfceNF vsnMudar = buscaRegistroFiscal(daldanorNF.getVendaNF(), VendaSituacaoNF.AGUARDANDO_ENVIO);
			// A record still awaiting send at this point is moved to cancel-or-void, so it is not
			// sent on top of the note just confirmed.
			if (vsnMudar != null)
				vsnMudar.setSituacao(VendaSituacaoNF.AGUARDANDO_CANC_INUT); // Nota pendente de envio passa a aguardar cancelamento/inutilização
			return daldanorNF;
		} catch (Exception e1) {
			DaldanorLogger.error(e1);
			return erroPararProcesso(daldanorNF, vsn, "Prazo de cancelamento superior ao previsto na legislação");
		}
	}

	/**
	 * Stores msg on the record and marks the note for retry; unlike erroPararProcesso, the record
	 * must not be null here.
	 */
	private DaldanorNF erroTentarNovamente(DaldanorNF daldanorNF, VendaSatNfceNF vndSat, String msg) {
		vndSat.setMsgSefaz(msg);
		daldanorNF.setErro(DaldanorNF.TipoErro.TENTAR_NOVAMENTE);
		daldanorNF.setMensagem(msg);
		return daldanorNF;
	}

	private DaldanorNF erroPararProcesso(DaldanorNF daldanorNF, VendaSatNfceNF vndSat, String msg) {
		if (vndSat != null)
			vndSat.setMsgSefaz(msg);
		daldanorNF.setMensagem(msg);
		daldanorNF.setErro(DaldanorNF.TipoErro.PARA_PROCESSO);
		return daldanorNF;
	}

	private ProtNFe validaRerotnoAssuncrono(TRetEnviNFe retorno) throws NfeException, InterruptedException, JAXBException {
		DaldanorLogger.logDebugger(TagPdv.NF, "Retorno assíncrono");
		int tentativas = 0;
		String recibo = retorno.getInfRec().getNRec();
		TRetConsReciNFe retornoRecibo = null;
		// Polls the receipt up to 15 times and sleeps 1 second after each answer still in
		// processing; 15 such answers, about 15 seconds, throw EnvironmentException. Any other
		// answer is validated, and its first protocol is returned.
		for (; tentativas < 15; tentativas++) {
			retornoRecibo = nfeService.consultaRecibo(certificado, recibo, tipoServico);
			if (!retornoRecibo.getCStat().equals(StatusEnum.LOTE_EM_PROCESSAMENTO.getCodigo())) {
				break;
			}
			Thread.sleep(1000);
		}
		if (tentativas == 15) {
			throw new EnvironmentException("Número máximo de tentativas atingido na espera do lote.");
		}
		DaldanorLogger.logDebugger(TagPdv.NF_XML, "Retorno assíncrono: " + XmlNfeUtil.objectToXml(retornoRecibo));
		RetornoUtil.validaAssincrono(retornoRecibo);
		return new ProtNFe(retornoRecibo.getProtNFe().get(0));
	}

	/**
	 * Finds out whether SEFAZ already holds this sale's note. It builds the normal-emission XML
	 * for the record and queries that key; with no protocol it rebuilds in contingency form and
	 * queries that key too, because tpEmis changes the key. XML and protocol are returned together
	 * when a protocol was found; otherwise both stay unset.
	 */
	private Tuple2<TEnviNFe, br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TProtNFe> consultaCupomEmitido(VendaNF vnd, VendaSatNfceNF vsn) throws NfeException {
		Tuple2<TEnviNFe, br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TProtNFe> retorno = new Tuple2<>();
		TEnviNFe enviNFe;
		enviNFe = montaEnvioNormal(vnd, vsn);
		String chave = enviNFe.getNFe().get(0).getInfNFe().getId().substring(3);
		TRetConsSitNFe sitNfe = consultaSituacaoNfe(chave);
		// When the note has no events, the caller's record is updated in place: FECHADA when a
		// protocol came back, AGUARDANDO_ENVIO otherwise.
		if (sitNfe != null && sitNfe.getProcEventoNFe().size() == 0) {
			vsn.setSituacao((sitNfe != null && sitNfe.getProtNFe() != null) ? VendaSituacaoNF.FECHADA : VendaSituacaoNF.AGUARDANDO_ENVIO);
		}
		if (sitNfe != null && sitNfe.getProtNFe() == null) {
			enviNFe = montaEnvioContingencia(vnd, vsn);
			chave = enviNFe.getNFe().get(0).getInfNFe().getId().substring(3);
			sitNfe = consultaSituacaoNfe(chave);
		} else {
			TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
			infNFeSupl.setQrCode(getQrCode(enviNFe, vnd, false, null));
			infNFeSupl.setUrlChave(nfeService.getUrl(certificado, tipoServico, ServicosEnum.URL_CONSULTANFCE));
			enviNFe.getNFe().get(0).setInfNFeSupl(infNFeSupl);
		}
		if (sitNfe != null && sitNfe.getProtNFe() != null) {
			retorno.b = sitNfe.getProtNFe();
			retorno.a = enviNFe;
		}
		return retorno;
	}

	@Override
	public String ImpressaoCupom(ByteArrayOutputStream byteArrayOutputStream) {
		return null;
	}

	/**
	 * Associa o xml aos registros fiscais da venda que estão sem arquivo, conforme a situação consultada na sefaz
	 */
	public void associarXml(DaldanorNF daldanorNF) throws Exception {
		if (!certificado.isVencido()) {
			daldanorNF.setErro(DaldanorNF.TipoErro.PARA_PROCESSO);
			daldanorNF.setMensagem("Erro na emissão, certificado está vencido");
			throw new ApplicationException(daldanorNF.getMensagem());
		}
		for (VendaSatNfceNF item : daldanorNF.getVendaNF().getFiscais()) {
			// Every record's key is queried with prefixes removed, even for records that already
			// carry XML; only records without arqXml are rebuilt.
			String chave = item.getChaveAcesso().replace("NFe", "").replace("Canc", "");
			TRetConsSitNFe sitNfe = consultaSituacaoNfe(chave);
			if (item.getArqXml() == null) {
				// consultar o arquivo, verificar se está cancelado ou vamos cancelar então gerar o xml cancelado
				try {
					// A cancelled record with a cancellation event at SEFAZ gets its event XML
					// rebuilt. The event is built from the sale note (FECHADA, else
					// ENVIADA_CONTINGENCIA), and the SEFAZ event answer is converted by
					// decodeRetornoCancelamento.
					if ((item.getSituacao() == VendaSituacaoNF.CANCELADA ||
							item.getSituacao() == VendaSituacaoNF.CANCELADA_CONTIGENCIA) &&
							(sitNfe != null && sitNfe.getProcEventoNFe().size() > 0)) {
						br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetEvento retEvento = sitNfe.getProcEventoNFe().get(0).getRetEvento();
						br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetEvento.InfEvento infEvento = retEvento.getInfEvento();
						StatusNFe statusCanc = StatusNFe.fromCodigo(infEvento.getCStat());
						if (statusCanc.isCancelado()) {
							// Vamos montar o xml para emular o cancelamento feito aqui no pdv
							VendaSatNfceNF vsnEnv = buscaRegistroFiscal(daldanorNF.getVendaNF(), VendaSituacaoNF.FECHADA);
							if (vsnEnv == null)
								vsnEnv = buscaRegistroFiscal(daldanorNF.getVendaNF(), VendaSituacaoNF.ENVIADA_CONTINGENCIA);
							TEnvEvento enviEvento = montaEnvioCancelamento(daldanorNF.getVendaNF().getCnpjLoja(), vsnEnv);
							item.setChaveAcesso("Canc" + infEvento.getChNFe());
							item.setStatusSefaz(Integer.parseInt(infEvento.getCStat()));
							item.setDataHora(DateUtils.parseDateTime(infEvento.getDhRegEvento(), DateUtils.FormatsDate.DATE_TIME_Z));
							item.setProtocoloSefaz(infEvento.getNProt());
							TRetEvento retCanc = decodeRetornoCancelamento(sitNfe.getProcEventoNFe().get(0).getRetEvento());
							String xml = nfeService.criaProcEventoCancelamento(certificado, enviEvento, retCanc);
							item.setArqXml(UtilEnv.base64Encode(xml).getBytes());
							String tipoAmbiemte = xml.substring(xml.indexOf("<tpAmb>") + 7, xml.indexOf("</tpAmb>"));
							item.setTipoAmbienteSefaz(Integer.parseInt(tipoAmbiemte));
							item.setMsgSefaz(infEvento.getXMotivo());
						}
					} else if ((item.getSituacao() == VendaSituacaoNF.FECHADA ||
							item.getSituacao() == VendaSituacaoNF.ENVIADA_CONTINGENCIA) && sitNfe.getProtNFe() != null) {
						// Remonta o xml da nota autorizada na sefaz
						int emitidoNormal = Integer.parseInt(chave.substring(34, 35));
						// Key character 35 is tpEmis: 1 rebuilds the normal XML and any other
						// value the contingency XML, and the QR code follows the same choice.
						TEnviNFe enviNFe = null;
						if (emitidoNormal == 1)
							enviNFe = montaEnvioNormal(daldanorNF.getVendaNF(), null);
						else
							enviNFe = montaEnvioContingencia(daldanorNF.getVendaNF(), null);
						TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
						infNFeSupl.setQrCode(getQrCode(enviNFe, daldanorNF.getVendaNF(), emitidoNormal != 1, null));
						infNFeSupl.setUrlChave(nfeService.getUrl(certificado, tipoServico, ServicosEnum.URL_CONSULTANFCE));
						enviNFe.getNFe().get(0).setInfNFeSupl(infNFeSupl);
						ProtNFe prot = new ProtNFe(sitNfe.getProtNFe());
						StatusNFe statusEmi = StatusNFe.fromCodigo(prot.getCStat());
						// An authorised protocol sets the situation from tpEmis in the rebuilt
						// XML, and criaRegistroFiscal then refills the record.
						if (statusEmi.isAutorizado()) {
							item.setSituacao(enviNFe.getNFe().get(0).getInfNFe().getIde().getTpEmis().equals("9") ?
									VendaSituacaoNF.ENVIADA_CONTINGENCIA :
									VendaSituacaoNF.FECHADA);
						}
						criaRegistroFiscal(daldanorNF, enviNFe, item.getSituacao(), prot, item, false);
					} else if (item.getSituacao() == VendaSituacaoNF.INUTILIZADA_CONTIGENCIA ||
							item.getSituacao() == VendaSituacaoNF.INUTILIZACAO_DENEGADA) {
						// Voided records go back through enviaInutilizacao, which replays the
						// saved void file when one exists.
						enviaInutilizacao(daldanorNF);
					} else {
						// Any other record without XML throws with the SEFAZ motive; the catch
						// prints and rethrows it, which ends the loop.
						throw new UserException(sitNfe.getXMotivo());
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	/**
	 * Copies the event answer from the situation-query schema into the cancellation-event schema
	 * type that criaProcEventoCancelamento takes; the two classes share field names but not a
	 * type.
	 */
	private br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEvento decodeRetornoCancelamento(br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetEvento retEvento) {
		br.com.swconsultoria.nfe.schema_4.retConsSitNFe.TRetEvento.InfEvento infEvento = retEvento.getInfEvento();
		br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEvento retCanc = new br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEvento();
		br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEvento.InfEvento infCanc = new br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEvento.InfEvento();
		retCanc.setInfEvento(infCanc);
		retCanc.setVersao(retEvento.getVersao());
		infCanc.setChNFe(infEvento.getChNFe());
		infCanc.setCNPJDest(infEvento.getCNPJDest());
		infCanc.setCOrgao(infEvento.getCOrgao());
		infCanc.setCPFDest(infEvento.getCPFDest());
		infCanc.setCStat(infEvento.getCStat());
		infCanc.setDhRegEvento(infEvento.getDhRegEvento());
		infCanc.setEmailDest(infEvento.getEmailDest());
		infCanc.setId(infEvento.getId());
		infCanc.setNProt(infEvento.getNProt());
		infCanc.setNSeqEvento(infEvento.getNSeqEvento());
		infCanc.setTpAmb(infEvento.getTpAmb());
		infCanc.setTpEvento(infEvento.getTpEvento());
		infCanc.setVerAplic(infEvento.getVerAplic());
		infCanc.setXEvento(infEvento.getXEvento());
		infCanc.setXMotivo(infEvento.getXMotivo());
		return retCanc;
	}

	public long diasRestantesCertificado() {
		return certificado.getDiasRestante();
	}

	public String getCnpjCpf() {
		return certificado.getCnpjCpf();
	}

	/**
	 * Queued records are processed only when their stored status is FILA_PENDENCIA, a certificate
	 * chain error or a temporary service stop; records with other stored statuses are left as they
	 * are.
	 */
	private boolean forcaProcessamento(String cStat) {
		StatusNFe validaStatus = StatusNFe.fromCodigo(cStat);
		if (Utils.in(validaStatus, StatusNFe.FILA_PENDENCIA, StatusNFe.ERRO_CADEIA_CERTIFICADO,
		        StatusNFe.SERV_PARALIZADO_MOMENTANEO))
			return true;
		return false;
	}

	/**
	 * Only a certificate chain error makes enviaNfce return a retry instead of moving the open
	 * note to contingency.
	 */
	private boolean forcaTentativa(String cStat) {
		StatusNFe validaStatus = StatusNFe.fromCodigo(cStat);
		if (Utils.in(validaStatus, StatusNFe.ERRO_CADEIA_CERTIFICADO))
			return true;
		return false;
	}
}
