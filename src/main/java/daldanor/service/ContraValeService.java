/*
 * Handles contra vale finalizadoras: for a finalizadora with no positive value it attaches
 * CPF/CNPJ, code and expiration documents, and for redemption it asks the operator for a code or
 * CPF/CNPJ, queries the server through DaldanorSincronizacao and returns one usable vale. After a
 * sale, marcaContraValeUtilizado reports each redeemed code to the server and stamps its document,
 * and desmarcaContraValeUtilizado reverses only stamped ones. Three config values, read once when
 * the singleton is built, gate or shape all of this.
 */
package daldanor.service;

import daldanor.common.exceptions.EnvironmentException;
import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.Dao;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.controller.BaseController;
import daldanor.controller.CarrinhoController;
import daldanor.daos.FinalizadoraValorDocDao;
import daldanor.entidades.Configs;
import daldanor.entidades.ContraVale;
import daldanor.entidades.Finalizacao;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.FinalizadoraValorDoc;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.TipoDado;
import daldanor.entidades.Venda;
import daldanor.sincronizacao.DaldanorSincronizacao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContraValeService {

	/**
	 * Built lazily on the first getInstance call, so the configs below are read once and later
	 * config changes are not seen by this instance.
	 */
	private static ContraValeService instance;
	private CarrinhoController controller = BaseController.getCarrinhoController();

	private boolean configContraValeAutenticado;
	private boolean configContraValeCpfCnpj;
	private int configContraValeDiasExp;

	public static ContraValeService getInstance() {
		if (instance == null) {
			instance = new ContraValeService();
		}
		return instance;
	}

	private ContraValeService() {
		ConfigService configService = ConfigService.getInstance();
		this.configContraValeAutenticado = configService
				.asBoolean(Configs.GER_CONTRAVALE_AUTENTICADO);
		this.configContraValeCpfCnpj = configService
				.asBoolean(Configs.GER_CONTRAVALE_CPF_CNPJ);
		this.configContraValeDiasExp = configService
				.asInt(Configs.GER_CONTRAVALE_DIAS_EXP);
	}

	/**
	 * Packs pdv and coo into a 12-digit base and appends TiposUtl.geraDigito's result. For
	 * example, pdvId 3 and coo 42 give 100_003_000_042 before the digit. coo must stay below
	 * 1,000,000 or it overlaps the pdv digits.
	 */
	private long geraCodigo(int pdvId, int coo) {
		long base = 100_000_000_000L + (pdvId * 1_000_000L) + coo;
		String ean = String.valueOf(base);
		ean += TiposUtl.geraDigito(ean);
		return Long.valueOf(ean);
	}

	/**
	 * Gera os documentos de um contra vale autenticado (sem valor) na finalizadora:
	 * CPF/CNPJ (quando configurado), codigo e data de expiracao (quando configurada).
	 */
	public void geraContraValeAutenticado(FinalizadoraValor fin) {
		// Only a contra vale finalizadora with no positive value gets these documents; any other
		// finalizadora is left untouched.
		if (!configContraValeAutenticado
				|| fin.getValor() > 0
				|| fin.getFinalizadora().getTipo() != FinalizadoraTipo.CONTRAVALE) {
			return;
		}
		if (configContraValeCpfCnpj) {
			// A CPF/CNPJ already stored on any finalizadora of the same finalizacao is reused, so
			// the operator is asked only when none exists. The loop exits only through the break
			// after a value passes validation.
			while (true) {
				String cpfCnpj = buscaCpfCnpjValePai(fin);
				if (cpfCnpj == null) {
					cpfCnpj = controller.solicitaCliente("Contra Vale", TipoDado.CPF_CNPJ);
				}
				if (!StringUtil.nullOrEmpty(cpfCnpj)) {
					if (TiposUtl.validaCpfCnpj(cpfCnpj)) {
						FinalizadoraValorDoc doc = new FinalizadoraValorDoc();
						doc.setFinalizadoraValor(fin);
						doc.setDocTipo(FinalizadoraDocTipo.CONTRA_VALE_CPF_CNPJ);
						doc.setValor(cpfCnpj);
						fin.getDocumentos().add(doc);
						break;
					} else {
						controller.alertaDialogo("CPF/CNPJ informado não é válido!");
					}
				} else {
					controller.alertaDialogo("Necessário informar CPF/CNPJ para contra vale autenticado!");
				}
			}
		}
		// The code document is always added once the guard passes, independent of the CPF/CNPJ
		// config.
		long codigo = geraCodigo(fin.getPdv().getId().intValue(), fin.getFinalizacao().getCoo());
		FinalizadoraValorDoc doc = new FinalizadoraValorDoc();
		doc.setFinalizadoraValor(fin);
		doc.setDocTipo(FinalizadoraDocTipo.CONTRA_VALE_CODIGO);
		doc.setValor(String.valueOf(codigo));
		fin.getDocumentos().add(doc);

		// A zero or negative day count means no expiration document is written.
		if (configContraValeDiasExp > 0) {
			Date vencimento = DateUtils.addDays(DateUtils.today(), configContraValeDiasExp);
			doc = new FinalizadoraValorDoc();
			doc.setFinalizadoraValor(fin);
			doc.setDocTipo(FinalizadoraDocTipo.CONTRA_VALE_EXPIRACAO);
			doc.setValor(DateUtils.dateToStr(vencimento, DateUtils.FormatsDate.DATE_NO_MASK));
			fin.getDocumentos().add(doc);
		}
	}

	/**
	 * Solicita o contra vale (codigo ou CPF/CNPJ), consulta o servidor e retorna o contra vale
	 * escolhido. O primeiro elemento indica se a operacao pode prosseguir.
	 */
	public Tuple2<Boolean, ContraVale> registraContraValeAutenticado(Finalizadora finalizadora, Venda venda, OutrasOperacoes outras) {
		// The sale is used when present, otherwise the other operation. Both are checked for vales
		// already applied in this same finalizacao.
		Finalizacao fzc = venda != null ? venda : outras;
		// Every early return below leaves a = false, meaning abort. The only early success is the
		// not-applicable case.
		Tuple2<Boolean, ContraVale> ret = new Tuple2<>(false, null);
		if (!configContraValeAutenticado || finalizadora.getTipo() != FinalizadoraTipo.CONTRAVALE) {
			//nao eh para autenticar, ou nao eh contra vale = OK
			ret.a = true;
			return ret;
		}
		String msg = "Informe o contra vale";
		if (configContraValeCpfCnpj) {
			msg += " ou CPF/CNPJ";
		}
		String cdgCpfCnpj = controller.solicitaTexto(msg, TipoDado.NUMERO, null);
		// Null means the operator cancelled the prompt.
		if (cdgCpfCnpj == null) {
			return ret;
		}

		Tuple2<List<ContraVale>, Boolean> resp = DaldanorSincronizacao.getInstance().buscaContraVale(cdgCpfCnpj);
		if (!resp.b) {
			controller.msgErro("Falha na comunicação com o servidor.");
			return ret;
		}

		// A 13-character entry matches the length of codes made by geraCodigo, so it is treated as
		// a code. If the server's first match is already applied here, a specific message replaces
		// the generic not-found error below.
		if (cdgCpfCnpj.length() == 13 && resp.a.size() > 0) {
			ContraVale c = resp.a.get(0);
			if (isUtilizadoLocal(fzc, String.valueOf(c.getCodigo()))) {
				controller.msgErro("Contra vale informado já foi utilizado localmente.");
				return ret;
			}
		}

		// Drops vales already applied with value in this finalizacao, so the same vale cannot be
		// used twice before the sale is sent.
		List<ContraVale> lista = new ArrayList<>();
		if (resp.a.size() > 0) {
			for (ContraVale c : resp.a) {
				if (!isUtilizadoLocal(fzc, String.valueOf(c.getCodigo()))) {
					lista.add(c);
				}
			}
		}
		if (lista.size() == 0) {
			controller.msgErro("Contra vale " + cdgCpfCnpj +  " não encontrado para utilização.");
			return ret;
		}
		
		ContraVale cv = null;
		// The used and expired checks run on the single vale left, or on the one chosen from the
		// list when several are found.
		if (lista.size() == 1) {
			cv = lista.get(0);
		} else {
			// Options keep lista's order, so the returned index maps straight back into lista.
			List<String> opcoes = new ArrayList<>(lista.size());
			for (ContraVale c : lista) {
				opcoes.add(DateUtils.dateToStr(c.getDataHoraCriacao()) + ": " +
						MathUtil.formataValorMonetario(c.getValor()));
			}
			Integer idx = controller.solicitaOpcaoLista("Selecione um contravale", opcoes);
			if (idx == null) {
				controller.msgErro("Necessário selecionar um contravale, operação abortada.");
				return ret;
			}
			cv = lista.get(idx);
		}
		// A non-null sale id means the server already recorded this vale as used.
		if (cv.getVendaIdUtilizacao() != null) {
			controller.msgErro("Contra vale " + cdgCpfCnpj + " já está utilizado.");
			return ret;
		}
		// The check uses a strict before, so a vale expiring today is still accepted.
		if (cv.getDataExpiracao() != null
					&& cv.getDataExpiracao().before(DateUtils.today())) {
			controller.msgErro("Contra vale " + cdgCpfCnpj + " expirou: " +
					DateUtils.dateToStr(cv.getDataExpiracao()));
			return ret;
		}

		ret.a = true;
		ret.b = cv;
		return ret;
	}

	/**
	 * Only contra vale finalizadoras with a positive value count, matched by their code document.
	 * codigo must not be null, because equals is called on it.
	 */
	public boolean isUtilizadoLocal(Finalizacao fzc, String codigo) {
		for (FinalizadoraValor fin : fzc.getFinalizadoras()) {
			if (fin.getValor() <= 0 || fin.getFinalizadora().getTipo() != FinalizadoraTipo.CONTRAVALE) {
				continue;
			}
			String doc = fin.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CODIGO);
			if (codigo.equals(doc)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finalizadoras are processed in order. A thrown exception leaves earlier ones already marked
	 * on the server and locally.
	 */
	public void marcaContraValeUtilizado(Venda venda) {
		if (!configContraValeAutenticado) {
			return;
		}
		for (FinalizadoraValor fin : venda.getFinalizadoras()) {
			if (fin.getValor() <= 0 || fin.getFinalizadora().getTipo() != FinalizadoraTipo.CONTRAVALE) {
				//finalizadora usada sem valor, nao eh contravale
				continue;
			}
			FinalizadoraValorDoc doc = fin.getFinalizadoraDocValor(FinalizadoraDocTipo.CONTRA_VALE_CODIGO);
			// Returning here also skips every later finalizadora in the sale.
			if (doc == null) {
				//nao tem codigo do contra vale
				return;
			}

			long codigo = Long.parseLong(doc.getValor());
			Tuple2<String, Boolean> resp = DaldanorSincronizacao.getInstance()
					.utilizaContraVale(venda.getId(), codigo);
			// b is the communication flag and a non-null a is a refusal message from the server,
			// shown to the user as a UserException.
			if (!resp.b) {
				throw new EnvironmentException("Falha na comunicação com o servidor.");
			}
			if (resp.a != null) {
				throw new UserException(resp.a);
			}

			// Stamped and persisted only after the server accepts, since
			// desmarcaContraValeUtilizado reverses only documents carrying this marker.
			doc.setNomeCampoIntegracao("contra-vale-codigo");
			Dao.getDaoMov(FinalizadoraValorDocDao.class).update(doc);
		}
	}

	public void desmarcaContraValeUtilizado(Venda venda) {
		if (!configContraValeAutenticado) {
			return;
		}
		for (FinalizadoraValor fin : venda.getFinalizadoras()) {
			// Cancelled finalizadoras are not skipped here, as marcaContraValeUtilizado does not
			// skip them either.
			if (fin.getValor() <= 0 ||
					fin.getFinalizadora().getTipo() != FinalizadoraTipo.CONTRAVALE) {
				//finalizadora usada sem valor, nao eh contravale
				continue;
			}
			FinalizadoraValorDoc doc = fin.getFinalizadoraDocValor(FinalizadoraDocTipo.CONTRA_VALE_CODIGO);
			if (doc == null) {
				//nao tem codigo do contra vale
				return;
			}
			// An unstamped document ends the whole loop, not just this finalizadora.
			if (!"contra-vale-codigo".equals(doc.getNomeCampoIntegracao())) {
				//codigo nao foi marcado como utilizado no servidor, nao proceder com o retorno
				return;
			}
			long codigo = Long.parseLong(doc.getValor());
			// Unlike marking, no local document is changed after a successful reversal.
			boolean ok = DaldanorSincronizacao.getInstance().desUtilizaContraVale(codigo);
			if (!ok) {
				throw new EnvironmentException(
						"Falha na comunicação com o servidor para retornar contra vale.");
			}
		}
	}

	// PRIVATE METHOD

	private String buscaCpfCnpjValePai(FinalizadoraValor fin) {
		// Scans every finalizadora of the finalizacao, including fin itself, and returns the first
		// CPF/CNPJ found, or null when none has one.
		for (FinalizadoraValor fv : fin.getFinalizacao().getFinalizadoras()) {
			String cpfCnpj = fv.getDocumentoString(FinalizadoraDocTipo.CONTRA_VALE_CPF_CNPJ);
			if (cpfCnpj != null) {
				return cpfCnpj;
			}
		}
		return null;
	}

}
