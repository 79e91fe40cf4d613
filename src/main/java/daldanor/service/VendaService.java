/*
 * Closes sales with the fiscal device and keeps the sale's fiscal records in step, over two paths:
 * SAT returns go through processaRetornoSAT and NFCe returns through processaRetornoNF. Both paths
 * retry by calling themselves again and write VendaSATNFCe rows through the DAO. They share the
 * tentativa counter, which the public emit and cancel methods reset, and the analiseRetorno text,
 * which getMensagens exposes afterwards. The service also spreads subtotal discounts and
 * surcharges over the sale's items, pushes the serialized sale onto the sync queue, checks which
 * fiscal document the device last issued for a sale, and removes items whose product can no longer
 * be found.
 */
package daldanor.service;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.UtilEnv;
import daldanor.common.utils.Utils;
import daldanor.controller.BaseController;
import daldanor.daos.FinalizadoraValorDao;
import daldanor.daos.LogSincronizacaoDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.PdvLocalDao;
import daldanor.daos.VendaItemCompValorDao;
import daldanor.daos.VendaItemDao;
import daldanor.daos.VendaSATNFCeDao;
import daldanor.dispositivos.nf.NfRemoto;
import daldanor.entidades.AmbienteEnum;
import daldanor.entidades.CodigoGS1;
import daldanor.entidades.Configs;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.LogSincronizacao;
import daldanor.entidades.LogSincronizacaoTipo;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.ModeloSat;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.Sat;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Uf;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.integracao.crm.CrmTipo;
import daldanor.nf.NFCeInfoUrlQrCode;
import daldanor.nf.NFCeUrlQrCode;
import daldanor.nf.Nf;
import daldanor.pdv.ModeloDocSatNfce;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.TipoEmissao;
import daldanor.pdv.nf.DaldanorNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.nf.VendaSatNfceNF;
import daldanor.pdv.nf.VendaSituacaoNF;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.sat.InformacaoNotificacaoSat;
import daldanor.pdv.util.NfeUtil;
import daldanor.pdv.util.enuns.StatusNFe;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tela.Tela;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VendaService {

	/**
	 * Lazily created single instance, returned by getInstance.
	 */
	private static VendaService instance;
	/**
	 * Reads and writes the sale's fiscal document rows, for both SAT and NFCe.
	 */
	private VendaSATNFCeDao vndSatnfCeDao;
	/**
	 * Warnings for the operator from the last processed return. Each processaRetorno call clears
	 * it at the start, and it stays null when there is nothing to report.
	 */
	private StringBuilder analiseRetorno;
	private LogSincronizacaoDao logDao;
	/**
	 * Retry counter shared by the whole recursive chain of processaRetornoSAT or processaRetornoNF
	 * calls. Only the public emit and cancel entry points reset it to zero.
	 */
	private int tentativa = 0;
	/**
	 * First PDV device that has a SAT, or null if there is none. It is read only to skip the
	 * last-session lookup when the device is an emulator.
	 */
	private Sat sat;
	/**
	 * Each of these flags, when true, keeps one kind of already-discounted item out of the
	 * subtotal spread; see podeRatearDescSub.
	 */
	private boolean configNaoRatDescSubtotalPromocao;
	private boolean configNaoRatDescSubtotalOferta;
	private boolean configNaoDescRatSubtotalCrm;
	private boolean configNaoRatDescSubtotalManual;

	/**
	 * Needs PdvDaldanor to already hold a PDV with its devices, because the SAT device is looked
	 * up here on first use.
	 */
	private VendaService() {
		this.vndSatnfCeDao = Dao.getDaoMov(VendaSATNFCeDao.class);
		this.logDao = Dao.getDaoMov(LogSincronizacaoDao.class);
		// The lambda returns the device itself when it has a SAT and null otherwise, so forAndFind
		// yields the first device that has one.
		PdvDispositivo dispositivo = Utils.forAndFind(PdvDaldanor.get().getPdv().getDispositivos(), disp -> disp.getSat() != null ? disp : null);
		if (dispositivo != null) {
			sat = dispositivo.getSat();
		}
		iniciaConfiguracoes();
	}
	
	/**
	 * Public so the discount-spread flags can be reloaded after the configuration changes, since
	 * they are otherwise read only once in the constructor.
	 */
	public void iniciaConfiguracoes(){
		ConfigService configService = ConfigService.getInstance();
		this.configNaoRatDescSubtotalPromocao = configService.asBoolean(Configs.DES_NAO_RATEIA_SUBTOTAL_PROMOCAO);
		this.configNaoRatDescSubtotalOferta = configService.asBoolean(Configs.DES_NAO_RATEIA_SUBTOTAL_OFERTA);
		this.configNaoDescRatSubtotalCrm = configService.asBoolean(Configs.DES_NAO_RATEIA_SUBTOTAL_CRM);
		this.configNaoRatDescSubtotalManual = configService.asBoolean(Configs.DES_NAO_RATEIA_SUBTOTAL_MANUAL);
	}

	/**
	 * Created on first call. Every later call returns the same object along with its tentativa and
	 * analiseRetorno state.
	 */
	public static VendaService getInstance() {
		if (instance == null) {
			instance = new VendaService();
		}

		return instance;
	}

	/**
	 * When cfeEmitido is null the sale is sent to the SAT here; otherwise an already obtained
	 * return is processed. The counter is reset first so the retry loop gets its full number of
	 * attempts.
	 */
	public boolean emitirSAT(Venda vendaAtual, DaldanorSat.RetornoSAT cfeEmitido) {
		this.tentativa = 0;
		return processaRetornoSAT(cfeEmitido == null ? daldanor.sat.Sat.getInstance().enviaVenda(vendaAtual) : cfeEmitido, vendaAtual);
	}

	/**
	 * Mirrors emitirSAT for cancellation: with a null return the cancel is sent to the SAT now.
	 */
	public boolean cancelarSAT(Venda vendaAtual, DaldanorSat.RetornoSAT cfeCancelado) {
		this.tentativa = 0;
		return processaRetornoSAT(cfeCancelado == null ? daldanor.sat.Sat.getInstance().cancelaVenda(vendaAtual) : cfeCancelado, vendaAtual);
	}

	/**
	 * Returns the warnings gathered by the last processed SAT or NF return, or null when there
	 * were none.
	 */
	public String getMensagens() {
		if (this.analiseRetorno == null) {
			return null;
		}

		return this.analiseRetorno.toString();
	}

	/**
	 * The counter is reset before the send, so enviaVenda always receives attempt 0 on this first
	 * call.
	 */
	public boolean emitirNF(Venda vendaAtual, DaldanorNF cfeEmitido) {
		this.tentativa = 0;
		return processaRetornoNF(vendaAtual, cfeEmitido == null ? Nf.getInstance().enviaVenda(vendaAtual, this.tentativa) : cfeEmitido);
	}

	public void enviarVendaServidor(Venda venda, LogSincronizacaoTipo tipo) {
		enviarVendaServidor(venda, tipo, null);
	}

	/**
	 * With a CRM type the log row is keyed by an extra complement of the form type;code. The same
	 * sale can therefore have one queued entry per CRM, plus one entry without a complement.
	 */
	public void enviarVendaServidor(Venda venda, LogSincronizacaoTipo tipo, CrmTipo crmTipo) {
		String complementoFiltro = "";
		String complementoIdentificadorCrm = "";

		// When crmTipo is null the complement stays empty, no filter is added, and the new log row
		// is saved with an empty complement.
		if (crmTipo != null) {
			complementoIdentificadorCrm = crmTipo.toString() + ";" + crmTipo.getCodigo();
			complementoFiltro = " and complemento ='" + complementoIdentificadorCrm + "'";
		}

		// Child collections are reloaded first so the JSON snapshot reflects what is stored, not
		// stale in-memory lists.
		venda.recarregaFilhos();

		// Looks up an existing queue row for this PDV, sale and sync type so that resending
		// replaces its content rather than queuing a duplicate.
		LogSincronizacao log = this.logDao.firstResult("pdvId = " + venda.getPdv().getId() + " and idReferencia = " + venda.getId() + " and tipo = "
				+ tipo.getCodigo() + complementoFiltro);
		String encodeVenda = DaldanorGson.getGson().toJson(venda);
		// New row: it takes the current time as its date. An existing row only gets fresh content
		// and keeps its original date and complement.
		if (log == null) {
			log = new LogSincronizacao();
			log.setPdv(venda.getPdv());
			log.setIdReferencia(venda.getId());
			log.setTipo(tipo);
			log.setConteudo(encodeVenda.getBytes());
			log.setDataHora(new Date());
			log.setComplemento(complementoIdentificadorCrm);
			this.logDao.insert(log);
		} else {
			log.setConteudo(encodeVenda.getBytes());
			this.logDao.update(log);
		}

		// Triggers sending the queue right after the upsert.
		DaldanorSincronizacao.getInstance().enviarFilaServidor();
	}

	/**
	 * Handles one SAT return. 6000 is treated as a successful emission and 7000 as a successful
	 * cancellation, and both persist a fiscal row and return true. Codes 6001-6010 and 7001-7010
	 * that carry a message are thrown to the user. Any other return enters a retry loop that
	 * resends or re-cancels through a recursive call. That call shares tentativa, so nested
	 * attempts count against the same limit.
	 */
	private boolean processaRetornoSAT(DaldanorSat.RetornoSAT retornoSAT, Venda venda) {
		boolean emitido;
		this.analiseRetorno = null;
		DaldanorLogger.logDebugger(TagPdv.RETORNO_SAT, DaldanorGson.getGson().toJson(retornoSAT));
		// Only the two exact success codes reach this block; every other code falls through to the
		// error handling below.
		if (retornoSAT.getEEEEE() == 6000 || retornoSAT.getEEEEE() == 7000) {
			if (retornoSAT.getEEEEE() == 6000) {
				// Reuses the sale's fiscal row whose situation matches the sale's current one. If
				// there is none, a new row is added to the sale's list before it is filled in.
				VendaSATNFCe vendaSATNFCe = Utils.forAndFind(venda.getSatNFCe(), sat -> sat.getSituacao().equals(venda.getSituacao()) ? sat : null);
				if (vendaSATNFCe == null) {
					vendaSATNFCe = new VendaSATNFCe();
					venda.getSatNFCe().add(vendaSATNFCe);
				}

				// Reads the environment type from the decoded SAT XML. Any parse failure becomes a
				// generic user error, and the row is then neither filled in nor saved.
				try {
					vendaSATNFCe.setTipoAmbiente(getTipoAmbiente(UtilEnv.base64Decode(retornoSAT.getArqbase64())));
				} catch (Exception e) {
					throw new UserException("Problema na emissão do cupom sat");
				}

				vendaSATNFCe.setArqCFeSAT(retornoSAT.getArqbase64().getBytes());
				vendaSATNFCe.setAssinaturaQRCODECFe(retornoSAT.getAssinaturaQRCODE().getBytes());
				vendaSATNFCe.setCpfCNPJEmitidoCFe(retornoSAT.getCPFCNPJValue());
				vendaSATNFCe.setVenda(venda);
				vendaSATNFCe.setArqCFeSAT(retornoSAT.getArqbase64().getBytes());
				vendaSATNFCe.setChaveCFe(retornoSAT.getChageAcesso());
				vendaSATNFCe.setDataHoraEmissaoCFe(retornoSAT.getDataHoraEmissao());
				vendaSATNFCe.setValorEmitidoCFe(retornoSAT.getValorTotalCFe());
				vendaSATNFCe.setCpfCNPJEmitidoCFe(retornoSAT.getCPFCNPJValue());
				vendaSATNFCe.setAssinaturaQRCODECFe(retornoSAT.getAssinaturaQRCODE().getBytes());
				// After stripping the prefix, characters 22-30 of the key hold the SAT serial and
				// 31-36 hold the document number. A key shorter than 37 characters makes substring
				// throw.
				String chave = retornaChaveCfePura(vendaSATNFCe.getChaveCFe());
				vendaSATNFCe.setnNf(Integer.valueOf(chave.substring(31, 37)));
				vendaSATNFCe.setnSerieSat(Integer.valueOf(chave.substring(22, 31)));
				vendaSATNFCe.setVendaId(venda.getId());
				vendaSATNFCe.setProtocoloRetornoSefaz(null);
				vendaSATNFCe.setSituacao(VendaSituacao.FECHADA);

				if (vendaSATNFCe.getId() == null) {
					this.vndSatnfCeDao.insert(vendaSATNFCe);
				} else {
					this.vndSatnfCeDao.update(vendaSATNFCe);
				}
				// A positive CCCC code with a non-blank message means the coupon was issued but
				// the SAT reported something. The text goes to the operator warnings while the
				// result still counts as success.
				if (retornoSAT.getCCCC() > 0 && retornoSAT.getMensagem() != null && !retornoSAT.getMensagem().trim().equals("")) {
					this.analiseRetorno = new StringBuilder();
					this.analiseRetorno.append("Cupom emitido com divergências\n" + retornoSAT.getMensagem());
				}
			}

			// The cancellation branch reuses any existing row whose situation is equivalent to
			// CANCELADA, so cancelling twice updates one row.
			if (retornoSAT.getEEEEE() == 7000) {
				VendaSATNFCe vendaSATNFCe = Utils.forAndFind(venda.getSatNFCe(), sat -> {
					if (sat.getSituacao().equivalente(VendaSituacao.CANCELADA)) {
						return sat;
					}
					return null;
				});
				if (vendaSATNFCe == null) {
					vendaSATNFCe = new VendaSATNFCe();
					venda.getSatNFCe().add(vendaSATNFCe);
				}

				vendaSATNFCe.setCpfCNPJEmitidoCFe(retornoSAT.getCPFCNPJValue());
				vendaSATNFCe.setVenda(venda);
				vendaSATNFCe.setSituacao(VendaSituacao.CANCELADA);
				vendaSATNFCe.setArqCFeSAT(retornoSAT.getArqbase64().getBytes());
				// The cancel record keeps the access key with its CFe prefix replaced by Canc.
				// retornaChaveCfePura strips both prefixes again before the numbers are cut out of
				// it.
				vendaSATNFCe.setChaveCFe(retornoSAT.getChageAcesso().replace("CFe", "Canc"));
				vendaSATNFCe.setDataHoraEmissaoCFe(retornoSAT.getDataHoraEmissao());
				vendaSATNFCe.setValorEmitidoCFe(retornoSAT.getValorTotalCFe());
				vendaSATNFCe.setCpfCNPJEmitidoCFe(retornoSAT.getCPFCNPJValue());
				vendaSATNFCe.setAssinaturaQRCODECFe(retornoSAT.getAssinaturaQRCODE().getBytes());
				String chave = retornaChaveCfePura(vendaSATNFCe.getChaveCFe());
				vendaSATNFCe.setnNf(Integer.valueOf(chave.substring(31, 37)));
				vendaSATNFCe.setnSerieSat(Integer.valueOf(chave.substring(22, 31)));
				// The environment comes from the XML of the first fiscal row on the sale, not from
				// this cancel return. The list therefore needs at least one row with SAT content.
				vendaSATNFCe.setTipoAmbiente(getTipoAmbiente(UtilEnv.base64Decode(venda.getSatNFCe().get(0).getArqCFeSAT())));
				vendaSATNFCe.setVendaId(venda.getId());
				vendaSATNFCe.setProtocoloRetornoSefaz(null);
				if (vendaSATNFCe.getId() == null) {
					this.vndSatnfCeDao.insert(vendaSATNFCe);
				} else {
					this.vndSatnfCeDao.update(vendaSATNFCe);
				}
				// A new row was already added at the top of this branch; this adds it again only
				// if the sale still finds no CANCELADA record through its own lookup.
				if (venda.getVendaSATNFCe(VendaSituacao.CANCELADA) == null) {
					venda.getSatNFCe().add(vendaSATNFCe);
				}
			}
			InformacaoNotificacaoSat informacaoSat = null;

			// After any success the device's operational status is queried. The date of its last
			// send to SEFAZ is turned into a day count, for example a last send two days ago gives
			// "2 dias".
			informacaoSat = new InformacaoNotificacaoSat(daldanor.sat.Sat.getInstance().consultarStatusOperacional().getTextoRetorno());
			if (informacaoSat.getUltimoEnvio() != null) {
				int diasSatOff = DateUtils.dateTimeInterval(informacaoSat.getUltimoEnvio(), new Date());
				if (diasSatOff > 0) {
					if (this.analiseRetorno == null) {
						this.analiseRetorno = new StringBuilder();
					}

					this.analiseRetorno.append("O SAT está a  " + diasSatOff + " dia" + (diasSatOff > 1 ? "s" : "") + " sem enviar vendas para o SEFAZ");
				}
			}

			// A successful return resets the stored last SAT session to 0 and saves the local PDV
			// state.
			PdvDaldanor.get().getPdvLocal().setUltimaSessaoSat(0);
			Dao.getDaoMov(PdvLocalDao.class).update(PdvDaldanor.get().getPdvLocal());

			return true;

		}

		// Codes strictly between 6000 and 6011, or between 7000 and 7011, stop at once only when
		// they carry a message. Without a message they go into the retry loop like other failures.
		if ((retornoSAT.getEEEEE() > 6000 && retornoSAT.getEEEEE() < 6011) && !StringUtil.nullOrEmpty(retornoSAT.getMensagem())) {
			throw new UserException(retornoSAT.getMensagem());
		}

		if ((retornoSAT.getEEEEE() > 7000 && retornoSAT.getEEEEE() < 7011) && !StringUtil.nullOrEmpty(retornoSAT.getMensagem())) {
			throw new UserException(retornoSAT.getMensagem());
		}

		// Retry loop. Each pass waits 30 seconds unless the return was a timeout, counts an
		// attempt and shows progress. After more than three attempts it asks the operator whether
		// to repeat.
		emitido = false;
		do {
			try {

				DaldanorLogger.error("Problema na emissão do S@T / " + retornoSAT.getMensagem());
				if (!retornoSAT.isTimeout()) {
					Thread.sleep(30000L);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				DaldanorLogger.error(e);
			}

			// The counter grows across nested calls, since a recursive processaRetornoSAT keeps
			// incrementing the same field.
			this.tentativa += 1;

			String mensagem = "Aguarde, " + (venda.getSituacao().equivalente(VendaSituacao.ABERTA) ? "emitindo" : "cancelando") + " o S@T... " + this.tentativa;
			// The modal processing message is shown only on self-checkout, or on a mobile PDV that
			// is not touch; the cart display is always updated.
			if (PdvDaldanor.get().isSelfCheckout() || PdvDaldanor.get().getPdv().isMobile() && !PdvDaldanor.get().isPdvTouch()) {
				Tela.get().mostraMensagemProcessando(mensagem);
			}

			BaseController.getCarrinhoController().display(mensagem);

			// On the fourth attempt the operator chooses. Option 1 (Repetir) resets the counter
			// and keeps looping; any other answer leaves the loop with emitido still false.
			if (this.tentativa > 3) {

				DaldanorLogger.info("Problema na emissão do S@T, Repetir, Cancelar COO=" + venda.getCoo());
				int retornoPergunta = BaseController.getCarrinhoController().confirma(
						"Problema " + (venda.getSituacao().equivalente(VendaSituacao.ABERTA) ? "na emissão" : "no cancelamento") + " do S@T: "
								+ retornoSAT.getMensagem(), "Repetir", "Cancelar");
				if (retornoPergunta == 1) {
					this.tentativa = 0;
				} else {
					break;
				}
			}

			DaldanorLogger.info("Problema na emissão do S@T, Repetir, Cancelar tentativas=" + this.tentativa);

			// Codes 6097 and 7097 reset the stored SAT session number before the next try.
			if (retornoSAT.getEEEEE() == 6097 || retornoSAT.getEEEEE() == 7097) {
				PdvDaldanor.get().getPdvLocal().setUltimaSessaoSat(0);
				Dao.getDaoMov(PdvLocalDao.class).update(PdvDaldanor.get().getPdvLocal());
			}
			// Code 0 or any 6001-6999 code on a still open sale resends the sale. A true result
			// from the nested call ends the loop.
			if ((retornoSAT.getEEEEE() == 0 || (retornoSAT.getEEEEE() > 6000 && retornoSAT.getEEEEE() < 7000))
					&& venda.getSituacao().equivalente(VendaSituacao.ABERTA)) {

				emitido = processaRetornoSAT(daldanor.sat.Sat.getInstance().enviaVenda(venda), venda);
				if (emitido) {
					break;
				}
			} else {
				// Outside 7001-7999 (code 0 excluded), a sale that is not closed skips the cancel.
				// continue jumps to the while test, so the pass only burns an attempt.
				if ((retornoSAT.getEEEEE() != 0 && (retornoSAT.getEEEEE() <= 7000 || retornoSAT.getEEEEE() >= 8000))
						&& !venda.getSituacao().equivalente(VendaSituacao.FECHADA)) {
					continue;
				}

				// Remaining cases, such as 7001-7999 codes or a closed sale, retry the
				// cancellation through a nested call.
				emitido = processaRetornoSAT(daldanor.sat.Sat.getInstance().cancelaVenda(venda), venda);
				if (emitido) {
					break;
				}
			}
		} while (this.tentativa <= 3);

		// Closes the processing message whether the loop ended by success, exhaustion or the
		// operator choosing Cancelar.
		Tela.get().fechaMensagemProcessando();

		return emitido;
	}

	/**
	 * Removes every CFe and Canc occurrence, so both emission and cancel keys reduce to the same
	 * digits before the substring cuts.
	 */
	private String retornaChaveCfePura(String chaveCFe) {
		return chaveCFe.replaceAll("CFe", "").replaceAll("Canc", "");
	}

	/**
	 * Takes the single character 6 places after the first "tpAmb": for "<tpAmb>2</tpAmb>" it reads
	 * "2" and returns 2. Without tpAmb the indexOf is -1 and characters 5-6 are read instead, and
	 * a non-digit makes parseInt throw.
	 */
	private int getTipoAmbiente(String xml) {
		final String retorno;
		int ret;

		retorno = xml.substring(xml.indexOf("tpAmb") + 6, xml.indexOf("tpAmb") + 7);
		ret = Integer.parseInt(retorno);

		return ret;

	}

	/**
	 * Processes an NFCe return. A TENTAR_NOVAMENTE error first loops through resends or
	 * contingency, and PARA_PROCESSO is thrown to the user. After that, every fiscal record in the
	 * return is copied into the sale's VendaSATNFCe rows and saved, and a certificate expiry
	 * warning may be queued. The method either throws or returns true.
	 */
	private boolean processaRetornoNF(Venda venda, DaldanorNF retornoNF) {
		this.analiseRetorno = null;
		boolean trataVencimento = false;
		VendaSATNFCe vendaSATNFCe = null;
		VendaNF vendaRetorno = retornoNF.getVendaNF();
		// The cast assumes the PDV's NF device is the remote implementation; its isErroRede flag
		// chooses contingency over retrying.
		NfRemoto nf = (NfRemoto) PdvDaldanor.get().getNfDaldanor();
		boolean emissao = false;

		// The loop never reassigns retornoNF. When it ends without an early return, the original
		// return, changed only by a contingency, goes on to the record copy below.
		if (retornoNF.getErro() == DaldanorNF.TipoErro.TENTAR_NOVAMENTE) {
			try {
				boolean emitido = false;

				do {

					emissao = venda.getSituacao().equivalente(VendaSituacao.ABERTA);

					// Em caso de erro de rede, gera as informações de contingência
					if (nf.isErroRede()) {
						// On a network error the contingency key and QR data are built into
						// vendaRetorno. For a cancel the error is cleared so the copy below saves
						// the pending cancellation without throwing.
						gerarInformacaoContigencia(vendaRetorno, emissao, venda);
						if (!emissao) {
							retornoNF.setErro(DaldanorNF.TipoErro.SEM_ERRO);
						}
						break;
					}

					// Shares the counter with nested processaRetornoNF calls, so three failed
					// resends in total lead to contingency.
					this.tentativa += 1;

					String mensagem = "Aguarde, " + (venda.getSituacao().equivalente(VendaSituacao.ABERTA) ? "emitindo" : "cancelando") + " a NFCe..."
							+ this.tentativa;
					if (PdvDaldanor.get().isSelfCheckout() || PdvDaldanor.get().getPdv().isMobile() && !PdvDaldanor.get().isPdvTouch()) {
						Tela.get().mostraMensagemProcessando(mensagem);
					}

					BaseController.getCarrinhoController().display(mensagem);

					// Once attempts pass three, the document is issued or cancelled in contingency
					// instead of retrying again.
					if (this.tentativa > 3) {
						DaldanorLogger.info("Problema da NFCe, " + (emissao ? "na emissão" : "no cancelamento") + " da venda com COO=" + venda.getCoo());
						gerarInformacaoContigencia(vendaRetorno, emissao, venda);
						break;
					}

					DaldanorLogger.info("Problema na emissão da NFCe, Repetir, Cancelar tentativas=" + this.tentativa);

					// Each resend is processed recursively, and the first successful nested call's
					// result is returned at once. The finally block still closes the processing
					// message.
					if (retornoNF.getErro() == DaldanorNF.TipoErro.TENTAR_NOVAMENTE) {
						emitido = processaRetornoNF(venda, Nf.getInstance().enviaVenda(venda, this.tentativa));
						if (emitido) {
							return emitido;
						}
					}
				} while (this.tentativa <= 3);
			} finally {
				Tela.get().fechaMensagemProcessando();
			}
		}

		// A stop-the-process error names the failed operation from the method type: CancelaVenda
		// reads as cancelar, anything else as emitir.
		if (retornoNF.getErro() == DaldanorNF.TipoErro.PARA_PROCESSO) {
			throw new UserException("Falha ao " + (retornoNF.getTipoMetodo() == DaldanorNF.TipoMetodo.CancelaVenda ? "cancelar" : "emitir") + " o cupom\n"
					+ retornoNF.getMensagem());
		}

		// Each fiscal record in the return is matched to the sale's row with the same id; an
		// unmatched one starts as a new row.
		for (VendaSatNfceNF item : vendaRetorno.getFiscais()) {
			vendaSATNFCe = null;
			for (VendaSATNFCe itemVenda : venda.getSatNFCe()) {
				// Ids are compared by value (the returned id is a primitive long); an unmatched
				// record becomes a new VendaSATNFCe.
				if (item.getId() == itemVenda.getId()) {
					vendaSATNFCe = itemVenda;
					break;
				}
			}
			if (vendaSATNFCe == null) {
				vendaSATNFCe = new VendaSATNFCe();
			}
			decodeVendaSatNfceNFToVendaSATNFCE(item, vendaSATNFCe);
			// The PDV's running NF number follows the record after any send, or after a protocol
			// query without error whose record has status 100 or a closed situation and a number
			// below 9000000. Other cases throw when the return carries any error.
			if (retornoNF.getTipoMetodo() == DaldanorNF.TipoMetodo.EnviaDadosVenda || (retornoNF.getTipoMetodo() == DaldanorNF.TipoMetodo.ConsultaProtolo
					&& retornoNF.getErro() == DaldanorNF.TipoErro.SEM_ERRO
					&& vendaSATNFCe != null
					&& ((vendaSATNFCe.getStatusRetornoSefaz() == 100) || vendaSATNFCe.getSituacao().equivalente(VendaSituacao.FECHADA))
					&& vendaSATNFCe.getnNf() < 9000000)) {
				PdvDaldanor.get().setNumeroNF(vendaSATNFCe.getnNf());
			} else {
				if (retornoNF.getErro() != DaldanorNF.TipoErro.SEM_ERRO) {
					throw new UserException("Erro na finalização do cupom!\n" + retornoNF.getMensagem());
				}
			}

			// The value stored is the sale's current net value, not a value taken from the NF
			// return.
			vendaSATNFCe.setValorEmitidoCFe(venda.getValorLiquido());

			// Caso o cupom seja premiado, guarda a informação nos dados complementares da venda
			if (!StringUtil.nullOrEmpty(vendaRetorno.getNFPremiada())) {
				// The prize marker is appended with a semicolon separator, for example "x=1"
				// becomes "x=1;NFPremiada=ABC".
				String dadosComplementar = venda.getDadosComplementar();
				if (StringUtil.nullOrEmpty(dadosComplementar)) {
					venda.setDadosComplementar("NFPremiada=" + vendaRetorno.getNFPremiada());
				} else {
					venda.setDadosComplementar(venda.getDadosComplementar() + ";NFPremiada=" + vendaRetorno.getNFPremiada());
				}
			}

			// New rows are linked to the sale, inserted and added to its list; existing ones are
			// updated in place.
			if (vendaSATNFCe.getId() == null) {
				vendaSATNFCe.setVenda(venda);
				this.vndSatnfCeDao.insert(vendaSATNFCe);
				venda.getSatNFCe().add(vendaSATNFCe);
			} else {
				this.vndSatnfCeDao.update(vendaSATNFCe);
			}

			// Becomes true once any record's number is below 9000000 and then stays true, which
			// enables the certificate check.
			if (!trataVencimento) {
				trataVencimento = vendaSATNFCe.getnNf() < 9000000;
			}
		}

		// Warns when five or fewer days remain: 1 gives "1 dia", 3 gives "3 dias", and 0 or less
		// says the certificate has expired.
		if (trataVencimento && retornoNF.getDiasVencimento() <= 5L) {
			if (this.analiseRetorno == null) {
				this.analiseRetorno = new StringBuilder();
			}
			if (retornoNF.getDiasVencimento() > 0L) {
				this.analiseRetorno.append("O certificado vencerá em " + retornoNF.getDiasVencimento() + " dia"
						+ (retornoNF.getDiasVencimento() == 1L ? "" : "s") + ", contate o responsável");
			} else {
				this.analiseRetorno.append("O certificado está vencido, contate o responsável");
			}
		}

		return true;
	}

	/**
	 * Builds offline contingency data for the sale's NFCe: an access key with contingency emission
	 * type, a QR code and a pending status. For emission the selected fiscal record is overwritten
	 * in place; for cancellation a new record is appended to the return's list.
	 */
	private void gerarInformacaoContigencia(VendaNF vendaRetorno, boolean emissao, Venda venda) {
		// Contingencia para envio e cancelamento
		VendaSatNfceNF vendaSatNfceNF = null;
		VendaSituacaoNF situacao = emissao ? VendaSituacaoNF.ABERTA : VendaSituacaoNF.FECHADA;
		List<VendaSituacaoNF> situacoesAceitas = Arrays.asList(situacao, VendaSituacaoNF.AGUARDANDO_ENVIO);

		// Keeps the last record whose situation is ABERTA for an emission or FECHADA for a cancel,
		// or AGUARDANDO_ENVIO in either case. Later matches replace earlier ones.
		for (VendaSatNfceNF item : vendaRetorno.getFiscais()) {
			if (!situacoesAceitas.contains(item.getSituacao())) {
				continue;
			}
			vendaSatNfceNF = item;
		}

		int nnf = vendaSatNfceNF.getNnf();
		Uf uf = Uf.fromSigla(vendaRetorno.getUf());
		// The numeric code is the COO padded to 8 digits, plus 1 when it equals the NF number. COO
		// 123 with NF number 123 gives 00000124; with NF number 500 it gives 00000123.
		String codigoNf = StringUtils.leftPad(String.valueOf((vendaRetorno.getCoo() + (vendaRetorno.getCoo() == nnf ? 1 : 0))), 8, "0");
		Date dataHora = vendaRetorno.getDataHora();
		// The key is built from the state's SEFAZ code, store CNPJ, NFCe model, PDV code, NF
		// number, offline contingency emission type, numeric code and the year-month of the sale.
		String chave = NfeUtil.chaveUtil(uf.getCodigoUfSefaz(), vendaRetorno.getCnpjLoja(), ModeloDocSatNfce.MODELO_NFCE.getCodigo(),
				vendaRetorno.getCodigoPdv(), nnf, TipoEmissao.CONTINGENCIA_OFFLINE.getCodigo(), codigoNf, DateUtils
						.dateToStr(dataHora, DateUtils.FormatsDate.YEAR_MONTH_NO_MASK));
		final AmbienteEnum tipoAmbiente;

		// An environment of 0 is treated as production; any other value is looked up through its
		// string code.
		tipoAmbiente = vendaSatNfceNF.getTipoAmbienteSefaz() == 0 ? AmbienteEnum.PRODUCAO : AmbienteEnum.getAmiente(String.valueOf(vendaSatNfceNF
				.getTipoAmbienteSefaz()));

		NFCeInfoUrlQrCode info = new NFCeInfoUrlQrCode();

		NFCeUrlQrCode nFCeUrlQrCode = info.getNFCeInfo(uf);

		// The QR URL is taken from the state's URL set, for production or for homologation.
		String url = tipoAmbiente == AmbienteEnum.PRODUCAO ? nFCeUrlQrCode.getUrlQRCodeProducao() : nFCeUrlQrCode.getUrlQRCodeHomolagacao();

		String assinaturaQrCode = null;
		// The digest value is a composed placeholder string built from the key inputs, and it is
		// passed to the QR code builder.
		String digVal = "DigValueFake" + ModeloDocSatNfce.MODELO_NFCE.getCodigo() + TipoEmissao.CONTINGENCIA_OFFLINE.getCodigo() + nnf + codigoNf
				+ dataHora + chave + tipoAmbiente.getCodigo() + url;
		// The hashing step may lack its algorithm; that checked exception is rethrown as an
		// environment error.
		try {
			assinaturaQrCode = NfeUtil.getCodeQRCodeContingencia(chave, tipoAmbiente.getCodigo(), DateUtils.dateDay(dataHora),
					String.valueOf(vendaRetorno.getValorLiquido()), digVal, vendaRetorno.getIdTokenCSC(), vendaRetorno.getCsc(), url);
		} catch (NoSuchAlgorithmException e) {
			throw new EnvironmentException(e);
		}

		// Emission reuses the found record so the caller's return now carries the contingency key;
		// cancellation starts from a fresh record.
		VendaSatNfceNF vndAux = emissao ? vendaSatNfceNF : new VendaSatNfceNF();
		geraVendaSATNFCEContingencia(emissao ? VendaSituacaoNF.AGUARDANDO_ENVIO : VendaSituacaoNF.AGUARDANDO_CANCELAMENTO, chave, dataHora, nnf,
				Integer.parseInt(tipoAmbiente.getCodigo()), assinaturaQrCode, vndAux);

		// Only the new cancellation record has to be added to the list, because the emission
		// record is already in it.
		if (!emissao) {
			vendaRetorno.getFiscais().add(vndAux);
		}

	}

	/**
	 * Copies one NF return record onto a sale fiscal row. Situations outside the five mapped ones,
	 * ABERTA for example, leave the row's current situation unchanged.
	 */
	private void decodeVendaSatNfceNFToVendaSATNFCE(VendaSatNfceNF satNf, VendaSATNFCe sat) {
		switch (satNf.getSituacao()) {
			case AGUARDANDO_CANC_INUT:
				sat.setSituacao(VendaSituacao.AGUARDANDO_CANC_INUT);
				break;
			case AGUARDANDO_CANCELAMENTO:
				sat.setSituacao(VendaSituacao.AGUARDANDO_CANCELAMENTO);
				break;
			case AGUARDANDO_ENVIO:
				sat.setSituacao(VendaSituacao.AGUARDANDO_ENVIO);
				break;
			case FECHADA:
				sat.setSituacao(VendaSituacao.FECHADA);
				break;
			case CANCELADA:
				sat.setSituacao(VendaSituacao.CANCELADA);
				break;
			default:
				break;
		}
		sat.setArqCFeSAT(satNf.getArqXml());
		sat.setChaveCFe(satNf.getChaveAcesso());
		sat.setDataHoraEmissaoCFe(satNf.getDataHora());
		sat.setAssinaturaQRCODECFe(satNf.getQrCode());
		sat.setStatusRetornoSefaz(satNf.getStatusSefaz());
		sat.setProtocoloRetornoSefaz(satNf.getProtocoloSefaz());
		sat.setMensagemRetornoSefaz(satNf.getMsgSefaz());
		sat.setTipoAmbiente(satNf.getTipoAmbienteSefaz());
		sat.setnNf(satNf.getNnf());
		sat.setUrlChave(satNf.getUrlChave());
		// NFCe rows have no SAT serial, so it is always stored as 0.
		sat.setnSerieSat(0);
	}

	/**
	 * Fills a contingency record with pending-queue status. Cancellation gets id 0 and a Canc key
	 * prefix; emission gets an NFe prefix and also moves the PDV's current NF number forward.
	 */
	private void geraVendaSATNFCEContingencia(VendaSituacaoNF situacao, String chave, Date dataHora, int nnf, int tipoAmbienteSefaz,
			String assinaturaQRCODE, VendaSatNfceNF vendaSATNFCe) {

		vendaSATNFCe.setSituacao(situacao);
		if (vendaSATNFCe.getSituacao() == VendaSituacaoNF.AGUARDANDO_CANCELAMENTO) {
			vendaSATNFCe.setId(0L);
			vendaSATNFCe.setChaveAcesso("Canc" + chave);
		} else {
			PdvDaldanor.get().setNumeroNF(nnf);
			vendaSATNFCe.setChaveAcesso("NFe" + chave);
		}
		vendaSATNFCe.setDataHora(dataHora);
		// The XML field holds the QR code string's bytes here, since no signed XML exists offline.
		vendaSATNFCe.setArqXml(assinaturaQRCODE.getBytes());
		vendaSATNFCe.setStatusSefaz(Integer.parseInt(StatusNFe.FILA_PENDENCIA.getCodigo()));
		vendaSATNFCe.setTipoAmbienteSefaz(tipoAmbienteSefaz);
		vendaSATNFCe.setNnf(nnf);
	}

	/**
	 * Checks whether the SAT's last fiscal session belongs to this sale. It returns the return
	 * code and the return only when PDV number, net value and emission date match, and for codes
	 * below 7000 the COO as well. It returns null for emulators, for an empty answer or for one
	 * without a file, and throws on timeout.
	 */
	private Tuple2<Integer, DaldanorSat.RetornoSAT> analisaUltimoFiscalSATEmitido(Venda vendaAtual) {
		if (this.sat != null && this.sat.getModelo() == ModeloSat.EMULADOR) {
			return null;
		}
		DaldanorSat.RetornoSAT ultimoFiscal = daldanor.sat.Sat.getInstance().consultarUltimaSessaoFiscal(vendaAtual);
		if (ultimoFiscal == null) {
			return null;
		}
		if (ultimoFiscal.isTimeout()) {
			throw new ApplicationException(ultimoFiscal.getMensagem());
		}
		if (ultimoFiscal.getArqbase64() == null) {
			return null;
		}
		String xml = UtilEnv.base64Decode(ultimoFiscal.getArqbase64());
		// Reads the cashier number and emission date by taking the text between the XML tags; a
		// missing tag makes substring or parsing throw.
		int numeroPdv = Integer.parseInt(xml.substring(xml.indexOf("<numeroCaixa>") + "<numeroCaixa>".length(), xml.indexOf("</numeroCaixa>")));
		double valorLiquivo = ultimoFiscal.getValorTotalCFe();
		Date dataXml = DateUtils.parseAnyDate(xml.substring(xml.indexOf("<dEmi>") + "<dEmi>".length(), xml.indexOf("</dEmi>")));
		int coo = 0;

		// Codes below 7000 get the COO from the free-text field. It is split on slashes, and the
		// first part containing "COO:" is split on the colon, so "COO: 1234" gives 1234. If no
		// part matches, coo stays 0.
		if (ultimoFiscal.getEEEEE() < 7000) {
			String observacao = xml.substring(xml.indexOf("<infCpl>") + "<infCpl>".length(), xml.indexOf("</infCpl>"));
			for (String item : observacao.split("\\/")) {
				if (item.contains("COO:")) {
					String[] cooTexto = item.split("\\:");
					coo = Integer.parseInt(cooTexto[1].trim());
					break;
				}
			}
		}
		// The net value is compared with exact double equality, and the date after truncating the
		// sale's time. Cancellation returns (7000 and up) match without a COO check.
		if ((numeroPdv == vendaAtual.getPdv().getCodigo()) && (valorLiquivo == vendaAtual.getValorLiquido())
				&& (dataXml.compareTo(DateUtils.trunc(vendaAtual.getDataHora())) == 0)
				&& (((coo == vendaAtual.getCoo()) && (ultimoFiscal.getEEEEE() < 7000)) || (ultimoFiscal.getEEEEE() >= 7000))) {
			return new Tuple2<>(ultimoFiscal.getEEEEE(), ultimoFiscal);
		}
		return null;
	}

	private DaldanorNF analisaUltimoFiscalNFEmitido(Venda vendaAtual) {
		return Nf.getInstance().consultarUltimoFiscal(vendaAtual);
	}

	/**
	 * Tells whether an item may receive a share of a subtotal discount or surcharge. Each enabled
	 * flag excludes its own kind of item: offer items, items with a pack discount, items with a
	 * CRM item or CRM subtotal discount, and items with a manual item discount.
	 */
	private boolean podeRatearDescSub(VendaItem item) {
		if (this.configNaoRatDescSubtotalOferta && item.isMercadoriaOferta()) {
			return false;
		}
		if (this.configNaoRatDescSubtotalPromocao && item.getItemCompValor(TipoCompVendaItem.DESCONTOPACK) != null) {
			return false;
		}
		if (this.configNaoDescRatSubtotalCrm
				&& (item.getItemCompValor(TipoCompVendaItem.DESCONTOCRMITEM) != null
				|| item.getItemCompValor(TipoCompVendaItem.DESCONTOCRMSUBTOTAL) != null)) {
			return false;
		}
		if (this.configNaoRatDescSubtotalManual && item.getItemCompValor(TipoCompVendaItem.DESCONTOITEM) != null) {
			return false;
		}
		return true;
	}

	/**
	 * Sums the total net value of the items that are not cancelled and may take part in the
	 * spread; this is the base when rateioDescAsc validates.
	 */
	public double valorVendaPermitidoRateio(Venda venda) {
		double valor = 0;
		for (VendaItem item : venda.getItens()) {
			if (!item.isCancelado() && podeRatearDescSub(item)) {
				valor += item.getValorLiquidoTotal();
			}
		}

		return valor;
	}

	/**
	 * Spreads one discount or surcharge over the items in proportion to their net values. Each
	 * share is rounded to cents and the rounding leftover is added to the largest item. Every item
	 * is saved, including cancelled ones, which get their discounts and surcharges zeroed.
	 */
	public void rateioDescAsc(Venda venda, double desconto, double acrescimo, TipoCompVendaItem tipo, String complemento, boolean validaRateio,
			double percentual, boolean separaPorTipoComp) {
		double valorLiquidoItens;
		// Validated spreads use only the eligible items' total as the base; otherwise the sale's
		// full net value is used.
		if (validaRateio) {
			valorLiquidoItens = valorVendaPermitidoRateio(venda);
		} else {
			valorLiquidoItens = venda.getValorLiquido();
		}
		double diferencaDesc = 0;
		double diferencaAcres = 0;
		double valorMaior = 0;
		VendaItem vendaItem = null;
		double fatorDesc = 0;
		double fatorAcres = 0;

		// For a discount of 10 over a base of 100 the factor is 1 - 90/100 = 0.1. Each item's
		// share is its value times 0.1, so an item of 33.33 gets 3.33.
		if (desconto > 0) {
			fatorDesc = 1 - ((valorLiquidoItens - desconto) / valorLiquidoItens);
		}
		// A surcharge gives a negative factor, 1 - 105/100 = -0.05 for 5 over 100. The shares are
		// negated back to positive when stored, and only absolute values are summed.
		if (acrescimo > 0) {
			fatorAcres = 1 - ((valorLiquidoItens + acrescimo) / valorLiquidoItens);
		}

		for (VendaItem item : venda.getItens()) {

			if (!item.isCancelado()) {
				if (!validaRateio || podeRatearDescSub(item)) {
					// Pedido subtotal types on items with a pedido use the item's net value rather
					// than its total, and the setter without the separaPorTipoComp flag.
					if ((tipo == TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL || tipo == TipoCompVendaItem.DESCONTOPEDIDOSUBTOTAL)
							&& item.getPedidoComanda() > 0) {
						double valorDesc = MathUtil.round2HalfUp(item.getValorLiquido() * fatorDesc);
						double valorAcres = MathUtil.round2HalfUp(item.getValorLiquido() * fatorAcres);

						// Sums the absolute rounded shares so the leftover can be found after the
						// loop; for example 3 × 3.33 = 9.99 against a discount of 10.
						diferencaDesc += valorDesc < 0 ? valorDesc * -1 : valorDesc;
						diferencaAcres += valorAcres < 0 ? valorAcres * -1 : valorAcres;

						// The tipo decides which side is written: a discount type writes only the
						// discount share, any other type only the surcharge share.
						if (tipo.isDesconto()) {
							item.setDescontoSubTotal(desconto == 0 ? 0 : valorDesc, tipo, complemento, percentual);
						} else {
							item.setAcrescimoSubTotal(acrescimo == 0 ? 0 : valorAcres * -1, tipo, complemento, percentual);
						}

						// Tracks the item with the strictly greatest net value, so the first of
						// several equal items is the one kept.
						if (valorMaior < item.getValorLiquido()) {
							vendaItem = item;
							valorMaior = item.getValorLiquido();
						}

					} else {
						double valorDesc = MathUtil.round2HalfUp(item.getValorLiquidoTotal() * fatorDesc);
						double valorAcres = MathUtil.round2HalfUp(item.getValorLiquidoTotal() * fatorAcres);

						diferencaDesc += valorDesc < 0 ? valorDesc * -1 : valorDesc;
						diferencaAcres += valorAcres < 0 ? valorAcres * -1 : valorAcres;

						if (tipo.isDesconto()) {
							item.setDescontoSubTotal(desconto == 0 ? 0 : valorDesc, tipo, complemento, percentual, separaPorTipoComp);
						} else {
							item.setAcrescimoSubTotal(acrescimo == 0 ? 0 : valorAcres * -1, tipo, complemento, percentual, separaPorTipoComp);
						}
						if (valorMaior < item.getValorLiquido()) {
							vendaItem = item;
							valorMaior = item.getValorLiquido();
						}
					}
				}
			} else {
				// Cancelled items have every discount and surcharge zeroed whatever the type, so a
				// cancelled item never keeps an old share.
				item.setDesconto(0, 0, tipo);
				item.setDescontoSubTotal(0, tipo, null, 0);
				item.setAcrescimo(0, 0);
				item.setAcrescimoSubTotal(0, tipo, null, 0);
			}

			Dao.getDaoMov(VendaItemDao.class).update(item);
		}

		// Ajusta a diferença de arredondamento no item de maior valor
		if ((((diferencaDesc > desconto || diferencaDesc < desconto) && desconto > 0)
				|| ((diferencaAcres > acrescimo || diferencaAcres < acrescimo) && acrescimo > 0)) && vendaItem != null) {
			// Turns the sums into signed leftovers: 9.99 - 10 = -0.01 means the largest item still
			// needs one more cent.
			diferencaDesc -= desconto;
			diferencaAcres -= acrescimo;

			// The item is found again by id and by the net value recorded in the first loop. If
			// that value changed while it was being saved, no adjustment happens.
			for (VendaItem item : venda.getItens()) {
				// Only reached when some item got a share, so vendaItem is set here.
				if (item.getId().equals(vendaItem.getId()) && item.getValorLiquido() == valorMaior && !item.isCancelado()) {
					if (!validaRateio || podeRatearDescSub(vendaItem)) {
						if (desconto > 0) {
							double valorDesconto = 0;
							// The current share is read back for the given type, and the leftover
							// is subtracted. A share of 3.33 minus -0.01 is stored as 3.34, so the
							// shares add up to exactly 10.
							if (tipo == TipoCompVendaItem.DESCONTOSUBTOTAL) {
								valorDesconto = item.getDescontoSubTotal();
							}
							if (tipo == TipoCompVendaItem.DESCONTOFINALIZADORA) {
								valorDesconto = item.getDescontoFinalizadora(complemento);
							}
							if (tipo == TipoCompVendaItem.DESCONTOCRMSUBTOTAL) {
								valorDesconto = item.getDescontoCRMSubtotal();
							}
							if (tipo == TipoCompVendaItem.DESCONTOPEDIDOSUBTOTAL) {
								valorDesconto = item.getDescontoPedidoSubTotal();
							}
							item.setDescontoSubTotal(MathUtil.round2HalfUp(valorDesconto - diferencaDesc), tipo, complemento, percentual,
									separaPorTipoComp);
						}
						if (acrescimo > 0) {
							double valorAcrescimo = 0;
							// Surcharge leftovers work the same way. Three items of 33.33 with a
							// surcharge of 5 get 1.67 each, which is 5.01, so the largest item
							// drops to 1.66.
							if (Utils.in(tipo, TipoCompVendaItem.ACRESCIMOSUBTOTAL, TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL, TipoCompVendaItem.TAXAENTREGA)) {
								valorAcrescimo = item.getAcrescimoSubTotal();
							}
							if (tipo == TipoCompVendaItem.ACRESCIMOFINALIZADORA) {
								valorAcrescimo = item.getAcrescimoFinalizadora(complemento);
							}
							if (tipo == TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL) {
								valorAcrescimo = item.getAcrescimoPedidoSubTotal();
							}
							item.setAcrescimoSubTotal(MathUtil.round2HalfUp(valorAcrescimo - diferencaAcres), tipo, complemento, percentual, separaPorTipoComp);
						}

						Dao.getDaoMov(VendaItemDao.class).update(item);
					}
					break;
				}
			}
		}

		// Runs after every spread, but it only acts for CRM subtotal discounts.
		garantirDescontoSubtotalNaoZeraItem(venda, tipo, complemento, separaPorTipoComp);
	}

	/**
	 * Garante que o desconto crm seja menor que o preço do item.
	 */
	private void garantirDescontoSubtotalNaoZeraItem(Venda venda, TipoCompVendaItem tipo, String complemento, boolean separaPorTipoComp) {
		// When an item's discount equals its rounded net value, the discount is lowered by one
		// cent, so an item of 5.00 with a 5.00 CRM discount ends with 4.99 off.
		if (Utils.in(tipo, TipoCompVendaItem.DESCONTOCRMSUBTOTAL)) {
			for (VendaItem item : venda.getItens()) {
				if (MathUtil.round2(item.getValorLiquido()) == item.getDescontoCRMSubtotal()) {
					VendaItemCompValor vic = item.encontrarCompValor(tipo, complemento, separaPorTipoComp);
					if (vic != null) {
						vic.setValor(vic.getValor() - 0.01);
						Dao.getDaoMov(VendaItemCompValorDao.class).update(vic);
					}
				}
			}
		}
	}

	/**
	 * Same spread without splitting values by component type.
	 */
	public void rateioDescAsc(Venda venda, double desconto, double acrescimo, TipoCompVendaItem tipo, String complemento, boolean validaRateio,
			double percentual) {
		rateioDescAsc(venda, desconto, acrescimo, tipo, complemento, validaRateio, percentual, false);
	}

	/**
	 * Discount-only spread; the surcharge argument is always zero.
	 */
	public void setVendaDesconto(Venda venda, double desconto, double percentual, boolean validaRateio, TipoCompVendaItem tipo, String complemento, boolean separaPorTipoComp) {
		rateioDescAsc(venda, desconto, 0, tipo, complemento, validaRateio, percentual, separaPorTipoComp);
	}

	public void setVendaDesconto(Venda venda, double desconto, double percentual, boolean validaRateio, TipoCompVendaItem tipo) {
		rateioDescAsc(venda, desconto, 0, tipo, null, validaRateio, percentual);
	}

	/**
	 * CRM discounts are spread over every non-cancelled item without the eligibility flags and
	 * without a percentage.
	 */
	public void setVendaDescontoCrm(Venda venda, double desconto, String complemento) {
		rateioDescAsc(venda, desconto, 0, TipoCompVendaItem.DESCONTOCRMSUBTOTAL, complemento, false, 0);
	}

	/**
	 * Pedido discounts skip the eligibility flags, and items that carry a pedido are valued by
	 * their net value.
	 */
	public void setVendaDescontoPedido(Venda venda, double desconto, String complemento) {
		rateioDescAsc(venda, desconto, 0, TipoCompVendaItem.DESCONTOPEDIDOSUBTOTAL, complemento, false, 0);
	}

	public void setVendaAcrescimoPedido(Venda venda, double acrescimo, String complemento) {
		rateioDescAsc(venda, 0, acrescimo, TipoCompVendaItem.ACRESCIMOPEDIDOSUBTOTAL, complemento, false, 0);
	}

	/**
	 * Deletes each item's stored subtotal surcharge rows from the database; the in-memory value
	 * lists are left as they are.
	 */
	private void limpaRateioAcrescimo(List<VendaItem> itens) {
		for (VendaItem item : itens) {
			for (VendaItemCompValor compValor : item.getValores()) {
				if (compValor.getTipoComplemento().equals(TipoCompVendaItem.ACRESCIMOSUBTOTAL)) {
					Dao.getDaoMov(VendaItemCompValorDao.class).delete(compValor);
				}
			}
		}
	}

	public void setVendaAcrescimo(Venda venda, double acrescimo, double percentual, TipoCompVendaItem tipo) {
		setVendaAcrescimo(venda, acrescimo, percentual, tipo, null);
	}

	public void setVendaAcrescimo(Venda venda, double acrescimo, double percentual, TipoCompVendaItem tipo, String complemento) {
		setVendaAcrescimo(venda, acrescimo, percentual, tipo, complemento, false);
	}

	/**
	 * A zero surcharge first deletes the old subtotal surcharge rows and then runs the spread,
	 * which also writes zero shares. The spread is always called with component splitting enabled.
	 */
	public void setVendaAcrescimo(Venda venda, double acrescimo, double percentual, TipoCompVendaItem tipo, String complemento, boolean separaPorTipoComp) {
		if (acrescimo == 0) {
			limpaRateioAcrescimo(venda.getItens());
		}
		rateioDescAsc(venda, 0, acrescimo, tipo, complemento, false, percentual, true);
	}

	/**
	 * Finds whether a fiscal document was already issued for the sale on the cart's fiscal device.
	 * A SAT device fills the first tuple slot, any other device the second, and the other slot
	 * stays null. It returns null when no fiscal device is set up.
	 */
	public Tuple2<DaldanorSat.RetornoSAT, DaldanorNF> verificaFiscalVenda(Venda venda, boolean cancelada) {
		PdvDispositivo dispositivoFiscal = BaseController.getCarrinhoController().getDispositivoFiscal();
		if (dispositivoFiscal == null) {
			return null;
		}
		DaldanorSat.RetornoSAT ultimoFiscal = null;
		DaldanorNF ultimoFiscalNF = null;

		// For SAT, a cancel check accepts only return codes of 7000 or more; otherwise any code of
		// 6000 or more is accepted.
		if (dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
			Tuple2<Integer, DaldanorSat.RetornoSAT> analise = analisaUltimoFiscalSATEmitido(venda);
			if (cancelada) {
				ultimoFiscal = (analise != null ? ((analise.a >= 7000) ? analise.b : null) : null);
			} else {
				ultimoFiscal = (analise != null ? ((analise.a >= 6000) ? analise.b : null) : null);
			}
		} else {
			PdvDaldanor pdvDaldanor = PdvDaldanor.get();

			// Before asking the NF device, the open fiscal row's number is moved to the PDV's last
			// number plus 1 when it is unset (0) or behind. A PDV last number of 41 gives 42.
			VendaSATNFCe vendaSATNFCe = Utils.forAndFind(venda.getSatNFCe(), vndSat -> (vndSat.getSituacao() == VendaSituacao.ABERTA) ? vndSat : null);

			if (vendaSATNFCe != null && (vendaSATNFCe.getnNf() == 0 || pdvDaldanor.getNumeroNF() > venda.getnNF())) {
				DaldanorLogger.logDebugger(TagPdv.NF, "Capturando Número NF = " + pdvDaldanor.getNumeroNF());
				vendaSATNFCe.setnNf(pdvDaldanor.getNumeroNF() + 1);
			}

			// The NF query result is used without a null check. Its record counts only when the
			// situation is cancelled or awaiting cancel for a cancel check, or closed or awaiting
			// send otherwise.
			DaldanorNF analise = analisaUltimoFiscalNFEmitido(venda);

			if (cancelada) {
				ultimoFiscalNF = analise.getVendaNF().getSituacao() != VendaSituacaoNF.CANCELADA
						&& analise.getVendaNF().getSituacao() != VendaSituacaoNF.AGUARDANDO_CANCELAMENTO ? null : analise;
			} else {
				ultimoFiscalNF = analise.getVendaNF().getSituacao() != VendaSituacaoNF.FECHADA
						&& analise.getVendaNF().getSituacao() != VendaSituacaoNF.AGUARDANDO_ENVIO ? null : analise;
			}
		}
		return new Tuple2<>(ultimoFiscal, ultimoFiscalNF);
	}
	

	/**
	 * For an open sale with no closed fiscal row, items without a product are checked again
	 * against the product table. Found products are reattached and saved. Missing ones are removed
	 * and their unpaid payments cancelled, or the whole sale is cancelled when every item is
	 * missing.
	 */
	public void verificaIntegridadeVenda() {
		Venda vendaAtiva = PdvDaldanor.get().getPdvLocal().getVendaAtiva();
		String msgErro = "Mercadoria excluída / fora do mix\n";
		boolean apresentouErro = false;
		if (vendaAtiva != null) {
			ConfigService conf = ConfigService.getInstance();
			int digitos = conf.asInt(Configs.BAL_NUMERO_DIGITOS);
			boolean isEtqBalSemDigitoMercadoria = conf.asBoolean(Configs.BAL_ETQ_MERCADORIA_SEM_DIGITO);
			boolean configVenderCodigoInterno = conf.asBoolean(Configs.PER_VENDA_PLU);
			// A configured digit count of zero or less is passed on as -1 to the GS1 parsing and
			// the product lookup.
			digitos = digitos > 0 ? digitos : -1;
			StringBuilder retorno = new StringBuilder();
			if (vendaAtiva.getSituacao() == VendaSituacao.ABERTA && vendaAtiva.getVendaSATNFCe(VendaSituacao.FECHADA) == null) {
				Map<Long, VendaItem> itensExcluir = new HashMap<>();

				for (VendaItem item : vendaAtiva.getItens()) {
					// Only items that lost their product link are looked up again; all others are
					// left as they are.
					if (item.getMercadoria() == null) {
						MercadoriaDao mercadoriaDao = Dao.getDao(MercadoriaDao.class);
						// The code the operator typed is parsed as a GS1 code, and its extracted
						// code is searched with the PLU and scale label settings.
						CodigoGS1 codigoGS1 = new CodigoGS1(item.getCodigoInformado(), digitos, digitos);
						Mercadoria mercadoria = mercadoriaDao.buscaCodigoPdv(configVenderCodigoInterno, codigoGS1.getCodigo(), digitos,
								isEtqBalSemDigitoMercadoria);
						if (mercadoria == null) {
							apresentouErro = true;
							itensExcluir.put(item.getId(), item);
						} else {
							item.setMercadoria(mercadoria);
							Dao.getDaoMov(VendaItemDao.class).update(item);
						}
					}
				}
				// Cancels the sale when every item is missing. An empty item list also lands here,
				// since both sizes are then zero, but no error message follows because
				// apresentouErro stays false.
				if (itensExcluir.size() == vendaAtiva.getItens().size()) {
					retorno.append("O cupom foi cancelado");
					BaseController.getCarrinhoController().operCancelaVenda(false, "Mercadoria excluída / fora mix");
				} else {
					retorno.append("Abaixo os códigos que foram excluídas\n");
					// Each missing item's typed code is listed for the operator, and the item is
					// removed from the sale's list and deleted from the database.
					Iterator<Map.Entry<Long, VendaItem>> itemEntry = itensExcluir.entrySet().iterator();
					while (itemEntry.hasNext()) {
						Map.Entry<Long, VendaItem> item = itemEntry.next();
						retorno.append(item.getValue().getCodigoInformado() + "\n");
						vendaAtiva.getItens().remove(item.getValue());
						Dao.getDaoMov(VendaItemDao.class).delete(item.getValue());
					}
					// Once any item is removed, every payment that is neither cancelled nor paid
					// is cancelled, because the sale's total has changed.
					for (FinalizadoraValor item : vendaAtiva.getFinalizadoras()) {
						if (!itensExcluir.isEmpty() && !item.isCancelado() && !item.isPago()) {
							item.setCancelado(true);
							Dao.getDaoMov(FinalizadoraValorDao.class).update(item);
						}
					}
				}
			}
			if (apresentouErro) {
				BaseController.getCarrinhoController().msgErro(msgErro + retorno.toString());
			}
		}
	}

}
