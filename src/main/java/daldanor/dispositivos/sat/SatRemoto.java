/*
 * Sends each SAT operation as a numbered request to a remote server and turns every outcome into a
 * RetornoSAT, so only getClientesConectados throws. envia fills the request and chama makes one
 * socket round trip. The public methods only choose the function number and whether an argument
 * goes into chaveAcesso or mensagem. Each request built by envia carries the activation code given
 * to the constructor, and the codigoAtivacao arguments of the public methods are never used.
 */
package daldanor.dispositivos.sat;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.pdv.sat.DaldanorSat;
import daldanor.pdv.sat.SATDaldanor;
import daldanor.pdv.sat.SATServerRequest;
import daldanor.pdv.sat.SATServerResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * PDV client of the Integrador's SAT server (DaldanorSATServer): each call is one connection that
 * sends an Object[] with one SATServerRequest (Java serialization) and reads back the
 * SATServerResponse[]. The function codes are those of SATComunicate.
 */
public class SatRemoto extends SATDaldanor {

	/**
	 * 5 seconds to connect, and up to 60 seconds of silence on a read before
	 * SocketTimeoutException.
	 */
	private static final int TIMEOUT_CONEXAO = 5000;
	private static final int TIMEOUT_LEITURA = 60000;

	private final String host;
	private final int porta;
	private final String codigoAtivacao;
	private final Double versaoLeiaute;

	public SatRemoto(String host, int porta, String codigoAtivacao, Double versaoLeiaute) {
		super(false);
		this.host = host;
		this.porta = porta;
		this.codigoAtivacao = codigoAtivacao;
		this.versaoLeiaute = versaoLeiaute;
	}

	/**
	 * Sends one request. A timeout gives a reply marked timeout, any other failure a reply with
	 * code 0 and the reason in the message, so the sale flow retries.
	 */
	private DaldanorSat.RetornoSAT envia(int funcao, int numeroSessao, String chaveAcesso, String mensagem, Object impressao) {
		SATServerRequest request = new SATServerRequest();
		request.setFuncao(funcao);
		request.setNumerSessao(numeroSessao);
		request.setCodigoAtivacao(codigoAtivacao);
		request.setChaveAcesso(chaveAcesso);
		request.setMensagem(mensagem);
		request.setImpressao(impressao);
		// Starts empty. It is replaced by the server's RetornoSAT only when the reply has no error
		// and carries one.
		DaldanorSat.RetornoSAT retorno = new DaldanorSat.RetornoSAT();
		try {
			SATServerResponse response = chama(request);
			// A null reply means the server sent a null or empty array.
			if (response == null) {
				retorno.setMensagem("Sem resposta do S@T no Integrador");
			} else if (response.isErro()) {
				retorno.setMensagem(response.getMsgErro());
				retorno.setTextoRetorno(response.getMsgErro());
			} else if (response.getRetornoSat() != null) {
				retorno = response.getRetornoSat();
			}
		} catch (SocketTimeoutException e) {
			retorno.setTimeout(true);
			retorno.setMensagem("Tempo esgotado na comunicação com o S@T em " + host + ":" + porta);
		} catch (IOException | ClassNotFoundException e) {
			DaldanorLogger.logDebugger(TagPdv.SAT, "Erro de comunicação com o Integrador S@T: " + e.getMessage());
			retorno.setMensagem("Sem comunicação com o S@T em " + host + ":" + porta + "\n" + e.getMessage());
		}
		// Fills textoRetorno from the message when nothing set it, so callers reading either field
		// see the reason. This also covers a server RetornoSAT without text.
		if (retorno.getTextoRetorno() == null) {
			retorno.setTextoRetorno(retorno.getMensagem());
		}
		return retorno;
	}

	private SATServerResponse chama(SATServerRequest request) throws IOException, ClassNotFoundException {
		// One connection per call, closed by try-with-resources even when reading fails.
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, porta), TIMEOUT_CONEXAO);
			socket.setSoTimeout(TIMEOUT_LEITURA);
			// The output stream is created and flushed before the input stream, because
			// ObjectInputStream's constructor blocks until it reads the peer's stream header.
			ObjectOutputStream saida = new ObjectOutputStream(socket.getOutputStream());
			saida.writeObject(new Object[] { request });
			saida.flush();
			ObjectInputStream entrada = new ObjectInputStream(socket.getInputStream());
			SATServerResponse[] respostas = (SATServerResponse[]) entrada.readObject();
			// Only the first element of the reply is used.
			return respostas == null || respostas.length == 0 ? null : respostas[0];
		}
	}

	@Override
	public Object getInfoSat() {
		// Returns no device info for the remote SAT.
		return null;
	}

	@Override
	public Double versaoLeiaute() {
		return versaoLeiaute;
	}

	/**
	 * Does nothing, as no local library is loaded.
	 */
	@Override
	public void recarregaBiblioteca() {
	}

	@Override
	public String getCodigoAtivacao() {
		return codigoAtivacao;
	}

	/**
	 * Prints the text to the Integrador's printer emulator (function 9); returns the error, or null.
	 */
	@Override
	public String ImpressaoCupom(ByteArrayOutputStream cupom) {
		// Sends the text in the impressao field with session 0 and returns the reply's message,
		// whatever the outcome.
		DaldanorSat.RetornoSAT retorno = envia(9, 0, null, null, cupom.toString());
		return retorno.getMensagem();
	}

	/**
	 * Function 99 only proves the server answers; it reports no count, so a reachable server gives
	 * 0. An unreachable one throws.
	 */
	@Override
	public int getClientesConectados() {
		// Only the function is set; the session, activation code and payload stay at the request's
		// defaults.
		SATServerRequest request = new SATServerRequest();
		request.setFuncao(99);
		try {
			chama(request);
			// The reply itself is discarded.
			return 0;
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("S@T inacessível em " + host + ":" + porta, e);
		}
	}

	@Override
	public DaldanorSat.RetornoSAT ConsultarSAT(int numeroSessao) {
		return envia(1, numeroSessao, null, null, null);
	}

	@Override
	public DaldanorSat.RetornoSAT ConsultarStatusOperacional(int numeroSessao, String codigoAtivacao) {
		// Function 2 uses the constructor's activation code.
		return envia(2, numeroSessao, null, null, null);
	}

	@Override
	public DaldanorSat.RetornoSAT ConsultarNumeroSessao(int numeroSessao, String codigoAtivacao, int numeroSessaoConsulta) {
		// The session to look up travels as text in mensagem, so 123 becomes "123".
		return envia(4, numeroSessao, null, String.valueOf(numeroSessaoConsulta), null);
	}

	@Override
	public DaldanorSat.RetornoSAT ExtrairLogs(int numeroSessao, String codigoAtivacao) {
		// Function 3: the codes follow the server's numbering, not the order of the methods here.
		return envia(3, numeroSessao, null, null, null);
	}

	/**
	 * The Integrador has no function for it.
	 */
	@Override
	public DaldanorSat.RetornoSAT TrocarCodigoDeAtivacao(int numeroSessao, String codigoAtivacao, int opcao, String novoCodigo,
			String confirmacaoCodigo) {
		// Built locally with no call to the server. The message and the text are the same.
		DaldanorSat.RetornoSAT retorno = new DaldanorSat.RetornoSAT();
		retorno.setMensagem("Troca do código de ativação não disponível pelo Integrador");
		retorno.setTextoRetorno(retorno.getMensagem());
		return retorno;
	}

	@Override
	public DaldanorSat.RetornoSAT EnviarDadosVenda(int numeroSessao, String codigoAtivacao, String dadosVenda) {
		// Function 5, with dadosVenda sent in mensagem.
		return envia(5, numeroSessao, null, dadosVenda, null);
	}

	@Override
	public DaldanorSat.RetornoSAT CancelarUltimaVenda(int numeroSessao, String codigoAtivacao, String chaveCancelamento, String dadosCancelamento) {
		// Function 6, with the cancel key in chaveAcesso and the cancel data in mensagem.
		return envia(6, numeroSessao, chaveCancelamento, dadosCancelamento, null);
	}

	@Override
	public DaldanorSat.RetornoSAT TesteFimAFim(int numeroSessao, String codigoAtivacao, String dadosVenda) {
		// Function 7 takes the same arguments as a sale.
		return envia(7, numeroSessao, null, dadosVenda, null);
	}

	@Override
	public DaldanorSat.RetornoSAT ConsultarUltimaSessaoFiscal(int numeroSessao, String codigoAtivacao, String nomeArquivo) {
		// Function 8, with nomeArquivo sent in mensagem.
		return envia(8, numeroSessao, null, nomeArquivo, null);
	}

	@Override
	protected DaldanorSat.RetornoSAT consultarUltimaSessaoFiscal(int numeroSessao, String codigoAtivacao, String nomeArquivo) {
		// The protected variant delegates to the public one, so both use function 8.
		return ConsultarUltimaSessaoFiscal(numeroSessao, codigoAtivacao, nomeArquivo);
	}

	/**
	 * cnpj is the software house CNPJ followed by the taxpayer's.
	 */
	@Override
	public DaldanorSat.RetornoSAT AssociarAssinatura(int numeroSessao, String codigoAtivacao, String cnpj, String assinatura) {
		// Function 10 joins the two values with "|", so "A" and "B" become "A|B".
		return envia(10, numeroSessao, null, cnpj + "|" + assinatura, null);
	}
}
