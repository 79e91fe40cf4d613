/*
 * Stand-in for CliSiTef's Java interface JCliSiTefI (the native CliSiTef library and the SiTef
 * host are not available: their wire protocol is proprietary). It runs the interactive
 * command/field loop of each function itself, playing card holder, pinpad and host:
 * - card (2 debit, 3 credit, 0 menu, 15 gift card): the card is read, the PIN typed, the host
 *   approves and sends network, brand, NSU, authorisation, BIN and the two receipts (121
 *   customer copy, 122 merchant copy);
 * - bank-correspondent operations on a card: gift card top-up (269), gas voucher (625) and DMCard
 *   bill payment or its cancellation (310); the amount is asked (command 34) when none was set;
 * - PIX / wallet (122, 124): a BR Code (with its CRC) is returned for the screen (command 50)
 *   when {DevolveStringQRCode=1} is among the parameters, and the customer pays after
 *   clisitef.pix.segundos seconds (default 5) unless the automation cancels;
 * - customer data on the pinpad (789): the text of clisitef.pinpad.entrada is what the customer
 *   types (no property: the customer cancels on the pinpad, -6);
 * - administrative menu (110), connection test (111), cancellations (123, 129, 210, 211, 213, 257,
 *   628) of a transaction found by its NSU, date and value.
 * Approved transactions stay pending until finalizaTransacaoSiTefInterativo confirms (1) or undoes
 * (0) them, and are kept in the file named by clisitef.dados (default CliSiTef.transacoes in the
 * working directory). With clisitef.offline=true there is no SiTef (-5).
 */
package br.com.softwareexpress.sitef;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

public class JCliSiTefI {

	static final int CONTINUA = 10000;
	static final int OK = 0;
	static final int NAO_CONFIGURADO = -1;
	static final int CANCELADA_OPERADOR = -2;
	static final int MODALIDADE_INVALIDA = -3;
	static final int SEM_SITEF = -5;
	static final int CANCELADA_PINPAD = -6;
	static final int FLUXO_INVALIDO = -9;
	static final int NEGADA = -40;
	static final int DADOS_INVALIDOS = 11;

	/** One pass of the loop: what is shown (command, field, buffer) and, for input, what to do with the answer. */
	private static final class Passo {
		final int comando;
		final int tipoCampo;
		final String buffer;
		final Function<String, Integer> resposta;

		Passo(int comando, int tipoCampo, String buffer, Function<String, Integer> resposta) {
			this.comando = comando;
			this.tipoCampo = tipoCampo;
			this.buffer = buffer;
			this.resposta = resposta;
		}
	}

	/** A transaction as the host keeps it. */
	static final class Transacao {
		String nsu;
		String cupom;
		String data;
		long valorCentavos;
		int modalidade;
		String estado; // PENDENTE, CONFIRMADA, DESFEITA, CANCELADA

		String linha() {
			return String.join(";", nsu, cupom, data, String.valueOf(valorCentavos), String.valueOf(modalidade), estado);
		}

		static Transacao de(String linha) {
			String[] p = linha.split(";", -1);
			Transacao t = new Transacao();
			t.nsu = p[0];
			t.cupom = p[1];
			t.data = p[2];
			t.valorCentavos = Long.parseLong(p[3]);
			t.modalidade = Integer.parseInt(p[4]);
			t.estado = p[5];
			return t;
		}
	}

	private String enderecoSiTef = "";
	private String codigoLoja = "";
	private String numeroTerminal = "";
	private String parametrosAdicionais = "";
	private boolean configurado;

	private int modalidade;
	private String valor = "";
	private String numeroCupomFiscal = "";
	private String dataFiscal = "";
	private String horario = "";
	private String operador = "";
	private String restricoes = "";

	private String buffer = "";
	private int continuaNavegacao;
	private final List<Passo> passos = new ArrayList<>();
	private int atual = -1;
	private boolean emFuncao;
	private int resultadoFinal;
	private long inicioEsperaPix;
	private Transacao aprovada;
	private String mensagemPinpad = "";

	// configuration ------------------------------------------------------------------------------

	public void setEnderecoSiTef(String enderecoSiTef) {
		this.enderecoSiTef = nvl(enderecoSiTef);
	}

	public void setCodigoLoja(String codigoLoja) {
		this.codigoLoja = nvl(codigoLoja);
	}

	public void setNumeroTerminal(String numeroTerminal) {
		this.numeroTerminal = nvl(numeroTerminal);
	}

	public void setParametrosAdicionais(String parametrosAdicionais) {
		this.parametrosAdicionais = nvl(parametrosAdicionais);
	}

	/** 0 when address, store and terminal are given; 11 (invalid data) otherwise. */
	public int configuraIntSiTefInterativoEx() {
		configurado = !enderecoSiTef.isEmpty() && !codigoLoja.isEmpty() && !numeroTerminal.isEmpty();
		return configurado ? OK : DADOS_INVALIDOS;
	}

	// pinpad -------------------------------------------------------------------------------------

	/** 1 when a pinpad answers (clisitef.pinpad is not false). */
	public int verificaPresencaPinPad() {
		return "false".equalsIgnoreCase(System.getProperty("clisitef.pinpad")) ? 0 : 1;
	}

	public int escreveMensagemPermanentePinPad(String mensagem) {
		mensagemPinpad = nvl(mensagem);
		return verificaPresencaPinPad() == 1 ? OK : -43;
	}

	public String getMensagemPermanentePinPad() {
		return mensagemPinpad;
	}

	/** The customer's yes (1) or no (0) on the pinpad: clisitef.pinpad.simnao, yes when unset. */
	public int leSimNaoPinPad(String mensagem) {
		if (verificaPresencaPinPad() != 1) {
			return -43;
		}
		return "0".equals(System.getProperty("clisitef.pinpad.simnao")) ? 0 : 1;
	}

	public int abrePinPad() {
		return verificaPresencaPinPad() == 1 ? OK : -43;
	}

	public int fechaPinPad() {
		return verificaPresencaPinPad() == 1 ? OK : -43;
	}

	// transaction data ---------------------------------------------------------------------------

	public void setModalidade(int modalidade) {
		this.modalidade = modalidade;
	}

	/** Amount in cents, digits only. */
	public void setValor(String valor) {
		this.valor = nvl(valor);
	}

	public void setNumeroCuponFiscal(String numeroCupomFiscal) {
		this.numeroCupomFiscal = nvl(numeroCupomFiscal);
	}

	public void setDataFiscal(String dataFiscal) {
		this.dataFiscal = nvl(dataFiscal);
	}

	public void setHorario(String horario) {
		this.horario = nvl(horario);
	}

	public void setOperador(String operador) {
		this.operador = nvl(operador);
	}

	public void setRestricoes(String restricoes) {
		this.restricoes = nvl(restricoes);
	}

	// loop ---------------------------------------------------------------------------------------

	public String getBuffer() {
		return buffer;
	}

	public void setBuffer(String buffer) {
		this.buffer = nvl(buffer);
	}

	public void setContinuaNavegacao(int continuaNavegacao) {
		this.continuaNavegacao = continuaNavegacao;
	}

	public int getProximoComando() {
		return emFuncao && atual >= 0 && atual < passos.size() ? passos.get(atual).comando : 0;
	}

	public int getTipoCampo() {
		return emFuncao && atual >= 0 && atual < passos.size() ? passos.get(atual).tipoCampo : -1;
	}

	public int iniciaFuncaoSiTefInterativo() {
		if (!configurado) {
			return NAO_CONFIGURADO;
		}
		if (Boolean.getBoolean("clisitef.offline")) {
			return SEM_SITEF;
		}
		passos.clear();
		atual = -1;
		aprovada = null;
		resultadoFinal = OK;
		continuaNavegacao = 0;
		if (!montaFuncao()) {
			return MODALIDADE_INVALIDA;
		}
		emFuncao = true;
		return avanca();
	}

	/**
	 * Takes the answer to the current pass (the buffer, or the navigation code) and goes on. A
	 * navigation code of -1 cancels the function.
	 */
	public int continuaFuncaoSiTefInterativo() {
		if (!emFuncao) {
			return FLUXO_INVALIDO;
		}
		if (continuaNavegacao == -1) {
			continuaNavegacao = 0;
			return encerra(CANCELADA_OPERADOR);
		}
		Passo passo = passos.get(atual);
		if (passo.resposta != null) {
			Integer r = passo.resposta.apply(buffer);
			buffer = "";
			if (r != null) {
				return encerra(r);
			}
		}
		return avanca();
	}

	private int avanca() {
		atual++;
		if (atual >= passos.size()) {
			return encerra(resultadoFinal);
		}
		Passo p = passos.get(atual);
		buffer = p.buffer == null ? "" : p.buffer;
		return CONTINUA;
	}

	private int encerra(int resultado) {
		emFuncao = false;
		passos.clear();
		atual = -1;
		if (resultado == OK && aprovada != null) {
			grava(aprovada);
		}
		return resultado;
	}

	private void passo(int comando, int tipoCampo, String texto) {
		passos.add(new Passo(comando, tipoCampo, texto, null));
	}

	private void pergunta(int comando, int tipoCampo, String texto, Function<String, Integer> resposta) {
		passos.add(new Passo(comando, tipoCampo, texto, resposta));
	}

	/** Appends after the current pass (used when an answer decides what comes next). */
	private void insere(List<Passo> novos) {
		passos.addAll(atual + 1, novos);
	}

	private boolean montaFuncao() {
		switch (modalidade) {
			case 0:
				passo(4, -1, "Forma de pagamento");
				pergunta(21, -1, "1:Debito;2:Credito;", r -> {
					if (!"1".equals(r.trim()) && !"2".equals(r.trim())) {
						return DADOS_INVALIDOS;
					}
					List<Passo> antes = new ArrayList<>(passos);
					passos.clear();
					passos.addAll(antes.subList(0, atual + 1));
					modalidade = "1".equals(r.trim()) ? 2 : 3;
					montaCartao();
					return null;
				});
				return true;
			case 2:
			case 3:
			case 15:
				return montaCartao();
			case 269:
			case 625:
				return montaCorrespondente();
			case 310:
				return montaDmCard();
			case 122:
			case 124:
				return montaPix();
			case 789:
				return montaColetaPinpad();
			case 110:
				return montaMenuGerencial();
			case 111:
				passo(1, -1, "Comunicacao com o SiTef OK");
				return true;
			case 123:
			case 129:
			case 210:
			case 211:
			case 213:
			case 257:
			case 628:
				return montaCancelamento();
			default:
				return false;
		}
	}

	private long centavos() {
		String v = valor.replaceAll("[^0-9]", "");
		return v.isEmpty() ? 0 : Long.parseLong(v);
	}

	private boolean montaCartao() {
		if (centavos() <= 0) {
			return false;
		}
		final boolean credito = modalidade == 3;
		passo(1, -1, "Insira ou passe o cartao");
		if (credito) {
			passo(4, -1, "Forma de pagamento");
			pergunta(21, -1, "1:A Vista;2:Parcelado pelo Estabelecimento;", r -> {
				String op = r.trim();
				if ("2".equals(op)) {
					List<Passo> p = new ArrayList<>();
					p.add(new Passo(30, 505, "Numero de parcelas", parc -> {
						try {
							return Integer.parseInt(parc.trim()) >= 2 ? null : DADOS_INVALIDOS;
						} catch (NumberFormatException e) {
							return DADOS_INVALIDOS;
						}
					}));
					insere(p);
					return null;
				}
				return "1".equals(op) ? null : DADOS_INVALIDOS;
			});
		}
		passo(3, -1, "Digite a senha");
		passo(11, -1, "");
		String bandeira = credito ? "VISA" : "MAESTRO";
		aprova(bandeira, credito ? "00001" : "00002", "411111");
		return true;
	}

	/**
	 * Bank-correspondent sales on a card: gift card top-up (269) and gas voucher (625). The amount
	 * is the one set by the automation or, when none was set, asked with command 34; the host
	 * returns the amount (2018 top-up, 609 paid) with the approval.
	 */
	private boolean montaCorrespondente() {
		passo(1, -1, "Insira ou passe o cartao");
		if (modalidade == 625) {
			passo(0, 702, "01");
			passo(0, 1025, "BOTIJAO GLP 13KG");
			passo(0, 738, "110,00");
		}
		if (centavos() > 0) {
			passos.addAll(aprovacaoCorrespondente(0));
			return true;
		}
		pergunta(34, -1, modalidade == 269 ? "Valor da recarga" : "Valor do vale gas", r -> {
			String v = r.replaceAll("[^0-9]", "");
			if (v.isEmpty() || Long.parseLong(v) <= 0) {
				return DADOS_INVALIDOS;
			}
			valor = v;
			insere(aprovacaoCorrespondente(0));
			return null;
		});
		return true;
	}

	/** DMCard (310): bill payment (3379, amount asked when none was set) or its cancellation (3515). */
	private boolean montaDmCard() {
		passo(4, -1, "DMCard");
		pergunta(21, -1, "1:Pagamento de fatura;2:Cancelamento de pagamento;", r -> {
			switch (r.trim()) {
				case "1":
					List<Passo> p = new ArrayList<>();
					p.add(new Passo(1, -1, "Insira ou passe o cartao", null));
					if (centavos() > 0) {
						p.addAll(aprovacaoCorrespondente(3379));
					} else {
						p.add(new Passo(34, -1, "Valor do pagamento", v -> {
							String d = v.replaceAll("[^0-9]", "");
							if (d.isEmpty() || Long.parseLong(d) <= 0) {
								return DADOS_INVALIDOS;
							}
							valor = d;
							insere(aprovacaoCorrespondente(3379));
							return null;
						}));
					}
					insere(p);
					return null;
				case "2":
					List<Passo> c = new ArrayList<>();
					c.add(new Passo(0, 3515, "CANCELAMENTO DMCARD", null));
					c.addAll(passosCancelamento());
					insere(c);
					return null;
				default:
					return DADOS_INVALIDOS;
			}
		});
		return true;
	}

	/** The approval of a correspondent operation, with its operation field (when given) and amount. */
	private List<Passo> aprovacaoCorrespondente(int operacao) {
		List<Passo> p = new ArrayList<>();
		if (operacao > 0) {
			p.add(new Passo(0, operacao, "", null));
		}
		p.addAll(aprovacao(modalidade == 269 ? "GIFT CARD" : modalidade == 310 ? "DMCARD" : "VALE GAS", "00071", ""));
		p.add(new Passo(0, modalidade == 269 ? 2018 : 609, String.valueOf(centavos()), null));
		return p;
	}

	private boolean montaPix() {
		if (centavos() <= 0) {
			return false;
		}
		String brCode = stubs.dispositivos.tef.BrCode.gera("sitef@loja.teste", centavos(), numeroTerminal + numeroCupomFiscal);
		passo(1, -1, "Gerando QR Code PIX");
		if (parametrosAdicionais.contains("{DevolveStringQRCode=1}")) {
			passo(50, -1, brCode);
		} else {
			passo(3, -1, "Leia o QR Code no pinpad");
		}
		inicioEsperaPix = 0;
		pergunta(52, -1, "Aguardando pagamento PIX", r -> {
			if (inicioEsperaPix == 0) {
				inicioEsperaPix = System.currentTimeMillis();
			}
			long espera = Long.getLong("clisitef.pix.segundos", 5L) * 1000L;
			if (System.currentTimeMillis() - inicioEsperaPix < espera) {
				dorme(500);
				atual--; // same pass again: still waiting
			}
			return null;
		});
		passo(51, -1, "");
		passo(0, 106, "PIX");
		passo(0, 107, "PIX");
		aprova("PIX", "00099", "");
		return true;
	}

	private boolean montaColetaPinpad() {
		if (verificaPresencaPinPad() != 1) {
			return false;
		}
		final int[] tamanhos = { 1, 32 };
		pergunta(29, 2967, "", r -> null);
		pergunta(29, 2968, "", r -> {
			tamanhos[0] = inteiro(r, 1);
			return null;
		});
		pergunta(29, 2969, "", r -> {
			tamanhos[1] = inteiro(r, 32);
			return null;
		});
		pergunta(29, 2970, "", r -> {
			String digitado = System.getProperty("clisitef.pinpad.entrada");
			if (digitado == null) {
				return CANCELADA_PINPAD;
			}
			if (digitado.length() < tamanhos[0] || digitado.length() > tamanhos[1]) {
				return DADOS_INVALIDOS;
			}
			List<Passo> p = new ArrayList<>();
			p.add(new Passo(0, 2971, digitado, null));
			insere(p);
			return null;
		});
		return true;
	}

	private boolean montaMenuGerencial() {
		passo(4, -1, "Menu gerencial");
		pergunta(21, -1, "1:Teste de comunicacao;2:Reimpressao do ultimo comprovante;3:Cancelamento de transacao;", r -> {
			List<Passo> p = new ArrayList<>();
			switch (r.trim()) {
				case "1":
					p.add(new Passo(1, -1, "Comunicacao com o SiTef OK", null));
					break;
				case "2":
					Transacao ultima = ultima();
					if (ultima == null) {
						return NEGADA;
					}
					p.add(new Passo(0, 121, comprovante(ultima, "VIA CLIENTE", "REIMPRESSAO"), null));
					p.add(new Passo(0, 122, comprovante(ultima, "VIA ESTABELECIMENTO", "REIMPRESSAO"), null));
					break;
				case "3":
					insere(passosCancelamento());
					return null;
				default:
					return DADOS_INVALIDOS;
			}
			insere(p);
			return null;
		});
		return true;
	}

	private boolean montaCancelamento() {
		passos.addAll(passosCancelamento());
		return true;
	}

	/** Date, NSU and value of the original transaction; the host then undoes it. */
	private List<Passo> passosCancelamento() {
		final String[] dados = new String[3];
		List<Passo> p = new ArrayList<>();
		p.add(new Passo(0, 111, "CANCELAMENTO", null));
		p.add(new Passo(30, 515, "Data da transacao (DDMMAAAA)", r -> {
			dados[0] = r.trim();
			return dados[0].matches("[0-9]{8}") ? null : DADOS_INVALIDOS;
		}));
		p.add(new Passo(30, 516, "NSU da transacao", r -> {
			dados[1] = r.trim();
			return dados[1].isEmpty() ? DADOS_INVALIDOS : null;
		}));
		p.add(new Passo(34, 146, "Valor da transacao", r -> {
			dados[2] = r.trim();
			Transacao t = buscaNsu(dados[1]);
			long v = dados[2].replaceAll("[^0-9]", "").isEmpty() ? -1 : Long.parseLong(dados[2].replaceAll("[^0-9]", ""));
			String data = dados[0].substring(4, 8) + dados[0].substring(2, 4) + dados[0].substring(0, 2);
			if (t == null || !"CONFIRMADA".equals(t.estado) || t.valorCentavos != v || !data.equals(t.data)) {
				return NEGADA;
			}
			t.estado = "CANCELADA";
			grava(t);
			List<Passo> fim = new ArrayList<>();
			fim.add(new Passo(0, 121, comprovante(t, "VIA CLIENTE", "CANCELAMENTO"), null));
			fim.add(new Passo(0, 122, comprovante(t, "VIA ESTABELECIMENTO", "CANCELAMENTO"), null));
			fim.add(new Passo(1, -1, "Cancelamento efetuado", null));
			insere(fim);
			return null;
		}));
		return p;
	}

	/** The host's approval: the fields and the two receipts, and a pending transaction. */
	private void aprova(String bandeira, String codigoBandeira, String bin) {
		passos.addAll(aprovacao(bandeira, codigoBandeira, bin));
	}

	private List<Passo> aprovacao(String bandeira, String codigoBandeira, String bin) {
		List<Passo> p = new ArrayList<>();
		Transacao t = new Transacao();
		t.nsu = proximoNsu();
		t.cupom = numeroCupomFiscal;
		t.data = dataFiscal.isEmpty() ? new SimpleDateFormat("yyyyMMdd").format(new Date()) : dataFiscal;
		t.valorCentavos = centavos();
		t.modalidade = modalidade;
		t.estado = "PENDENTE";
		aprovada = t;
		String autorizacao = String.format("%06d", Math.abs((t.nsu + t.valorCentavos).hashCode()) % 1000000);
		p.add(new Passo(3, -1, "TRANSACAO APROVADA", null));
		p.add(new Passo(0, 131, "00005", null));
		p.add(new Passo(0, 158, "REDE", null));
		p.add(new Passo(0, 132, codigoBandeira, null));
		p.add(new Passo(0, 156, bandeira, null));
		p.add(new Passo(0, 133, t.nsu, null));
		p.add(new Passo(0, 134, "9" + t.nsu.substring(1) + "01", null));
		p.add(new Passo(0, 135, autorizacao, null));
		if (!bin.isEmpty()) {
			p.add(new Passo(0, 136, bin, null));
		}
		p.add(new Passo(0, 105, new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), null));
		p.add(new Passo(0, 121, comprovante(t, "VIA CLIENTE", bandeira + " " + autorizacao), null));
		p.add(new Passo(0, 122, comprovante(t, "VIA ESTABELECIMENTO", bandeira + " " + autorizacao), null));
		return p;
	}

	private String comprovante(Transacao t, String via, String titulo) {
		return String.format(Locale.ROOT, "%s\nLOJA %s TERMINAL %s\n%s\nVALOR: %d,%02d\nNSU: %s\nDATA: %s\n",
				titulo, codigoLoja, numeroTerminal, via, t.valorCentavos / 100, t.valorCentavos % 100, t.nsu, t.data);
	}

	// pending transactions -----------------------------------------------------------------------

	/** Number of pending transactions of the fiscal document (coupon and date). */
	public int obtemQuantidadeTransacoesPendentes(String data, String cupom) {
		int n = 0;
		for (Transacao t : le()) {
			if ("PENDENTE".equals(t.estado) && nvl(cupom).equals(t.cupom) && (data == null || data.isEmpty() || data.equals(t.data))) {
				n++;
			}
		}
		return n;
	}

	/** confirma 1: the pending transactions of the coupon are confirmed; 0: they are undone. */
	public int finalizaTransacaoSiTefInterativo(short confirma, String cupom, String data, String hora) {
		if (!configurado) {
			return NAO_CONFIGURADO;
		}
		for (Transacao t : le()) {
			if ("PENDENTE".equals(t.estado) && nvl(cupom).equals(t.cupom)) {
				t.estado = confirma == 1 ? "CONFIRMADA" : "DESFEITA";
				grava(t);
			}
		}
		return OK;
	}

	private static File arquivo() {
		return new File(System.getProperty("clisitef.dados", "CliSiTef.transacoes"));
	}

	static synchronized List<Transacao> le() {
		List<Transacao> lista = new ArrayList<>();
		File f = arquivo();
		if (!f.isFile()) {
			return lista;
		}
		try {
			for (String linha : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				if (!linha.trim().isEmpty()) {
					lista.add(Transacao.de(linha));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Falha ao ler " + f, e);
		}
		return lista;
	}

	static synchronized void grava(Transacao nova) {
		List<Transacao> lista = le();
		List<String> linhas = new ArrayList<>();
		boolean achou = false;
		for (Transacao t : lista) {
			if (t.nsu.equals(nova.nsu)) {
				linhas.add(nova.linha());
				achou = true;
			} else {
				linhas.add(t.linha());
			}
		}
		if (!achou) {
			linhas.add(nova.linha());
		}
		try {
			Files.write(arquivo().toPath(), linhas, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("Falha ao gravar " + arquivo(), e);
		}
	}

	private static String proximoNsu() {
		int maior = 0;
		for (Transacao t : le()) {
			maior = Math.max(maior, Integer.parseInt(t.nsu));
		}
		return String.format("%06d", maior + 1);
	}

	private static Transacao buscaNsu(String nsu) {
		for (Transacao t : le()) {
			if (t.nsu.equals(nsu) || t.nsu.equals(String.format("%6s", nsu).replace(' ', '0')) || ("9" + t.nsu.substring(1) + "01").equals(nsu)) {
				return t;
			}
		}
		return null;
	}

	private static Transacao ultima() {
		List<Transacao> lista = le();
		for (int i = lista.size() - 1; i >= 0; i--) {
			if (!"DESFEITA".equals(lista.get(i).estado)) {
				return lista.get(i);
			}
		}
		return null;
	}

	// helpers ------------------------------------------------------------------------------------

	private static int inteiro(String s, int padrao) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return padrao;
		}
	}

	private static void dorme(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static String nvl(String s) {
		return s == null ? "" : s;
	}
}
