package daldanor.pdv;

import daldanor.common.exceptions.AbortTimeoutException;
import daldanor.common.log.DaldanorLogger;
import daldanor.controller.BaseIO;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.Operacao;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoDado;
import daldanor.tela.Tela;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Fila unica de entrada do pdv: teclado, leitor, balanca, TEF, biometria e botoes da tela inserem
 * Dados aqui e o fluxo principal le pacotes completos com lePacote. As teclas de caractere se
 * acumulam no buffer (com eco na tela e nos displays) ate uma tecla que fecha o pacote (ENTRA,
 * ESC, VEZES, BALANCA) ou uma operacao.
 */
public class EntradaDado {

	/**
	 * Um pacote de entrada: o dispositivo de origem, a operacao e o valor (texto digitado, Tecla ou
	 * objeto do dispositivo). completo indica que o valor ja vem pronto, sem o buffer digitado.
	 */
	public static class Dado {
		public DispositivoEntrada dispositivo;
		public Operacao operacao;
		public Object valor;
		public boolean completo;

		public boolean isEsc() {
			return operacao == Operacao.ESC;
		}

		public boolean isEntra() {
			return operacao == Operacao.ENTRA;
		}

		public String asString() {
			return valor == null ? null : String.valueOf(valor);
		}

		private String asNumero() {
			String str = asString();
			return str == null || str.trim().isEmpty() ? null : str.trim();
		}

		public Integer asInt() {
			String str = asNumero();
			// Text that is not an integer throws NumberFormatException.
			return str == null ? null : Integer.valueOf(str);
		}

		public Long asLong() {
			String str = asNumero();
			// Unlike asInt, empty input gives 0 instead of null.
			return str == null ? 0L : Long.valueOf(str);
		}

		public Double asDouble() {
			String str = asNumero();
			// A comma is accepted as the decimal separator: "1,5" gives 1.5.
			return str == null ? null : Double.valueOf(str.replace(",", "."));
		}

		/**
		 * Valor monetario digitado em centavos: "12345" vale 123,45.
		 */
		public Double asMoney() {
			String str = asNumero();
			if (str == null) return null;
			// Everything except digits and the minus sign is dropped: "12,34" gives 12.34 and
			// "-500" gives -5.0; text without digits throws NumberFormatException.
			return Double.valueOf(str.replaceAll("[^0-9-]", "")) / 100;
		}

		/**
		 * Data digitada como ddMMyyyy (com ou sem barras); null se nao for uma data valida.
		 */
		public Date asDate() {
			String str = asNumero();
			if (str == null) return null;
			str = str.replace("/", "");
			SimpleDateFormat formato = new SimpleDateFormat("ddMMyyyy");
			// A strict format rejects day 32 or month 13 instead of rolling them over.
			formato.setLenient(false);
			try {
				// Without exactly 8 digits after removing the slashes, single-digit days or months
				// give null.
				return str.length() == 8 ? formato.parse(str) : null;
			} catch (ParseException e) {
				return null;
			}
		}

		@Override
		public String toString() {
			return dispositivo + "/" + operacao + "/" + valor;
		}
	}

	/**
	 * O que a leitura aceita: o tipo do dado, os dispositivos (null aceita todos) e o tempo maximo
	 * de espera em segundos (0 espera sem limite; ao esgotar devolve ESC).
	 */
	public static class EntradaParam {
		public TipoDado tipoDado;
		public List<DispositivoEntrada> dispositivos;
		public int tempoEspera;

		public EntradaParam(TipoDado tipoDado, List<DispositivoEntrada> dispositivos) {
			this.tipoDado = tipoDado;
			this.dispositivos = dispositivos;
		}
	}

	private final LinkedBlockingDeque<Dado> fila = new LinkedBlockingDeque<>();
	// Quem esperou por ultimo recebe o dado: uma acao de botao (num job) que le a entrada tem a vez
	// sobre o laco principal, que tambem espera na fila.
	private final Deque<Thread> leitores = new ConcurrentLinkedDeque<>();
	private final StringBuilder bufferEntrada = new StringBuilder();
	private volatile boolean emErro;
	private volatile long tempoUltimaEntrada = System.currentTimeMillis();
	private int tempoInatividade;
	private int tempoMaxInatividadeSelf;

	/**
	 * Entrega um dado na fila. Em erro so entram ESC e acoes do fluxo principal.
	 */
	public void insereDado(Dado dado) {
		if (dado == null) return;
		if (emErro && !aceitoEmErro(dado)) {
			DaldanorLogger.info("Entrada ignorada, pdv em erro: " + dado);
			return;
		}
		// The deque has no capacity limit, so offer never refuses a value.
		fila.offer(dado);
	}

	private boolean aceitoEmErro(Dado dado) {
		return dado.operacao == Operacao.ESC || dado.operacao == Operacao.EXECUTA_ACAO
				|| (dado.operacao == Operacao.TECLA && dado.valor == Tecla.ESC);
	}

	public void montaEnviaDado(DispositivoEntrada dispositivo, Operacao operacao, Object valor) {
		Dado dado = new Dado();
		dado.dispositivo = dispositivo;
		dado.operacao = operacao;
		dado.valor = valor;
		insereDado(dado);
	}

	/**
	 * Le o proximo pacote completo aceito pelos parametros. Acoes EXECUTA_ACAO sao executadas aqui,
	 * no fluxo de quem le. Com a verificacao de inatividade do self ligada, o tempo maximo sem
	 * entrada lanca AbortTimeoutException.
	 */
	public Dado lePacote(EntradaParam params) {
		// The newest reader goes to the front; a nested read by the same thread removes only its
		// own entry.
		leitores.push(Thread.currentThread());
		try {
			return doLePacote(params);
		} finally {
			leitores.removeFirstOccurrence(Thread.currentThread());
		}
	}

	private Dado doLePacote(EntradaParam params) {
		// tempoEspera is in seconds; 0 or no params means no limit.
		long limite = params != null && params.tempoEspera > 0 ? System.currentTimeMillis() + params.tempoEspera * 1000L : 0;
		// Each read starts from an empty buffer; entries still waiting in the queue are kept.
		bufferEntrada.setLength(0);
		while (true) {
			Dado dado;
			try {
				// The 200 ms poll lets the time limit and inactivity be checked about five times
				// per second.
				dado = fila.poll(200, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				// An interrupt ends the read as ESC and restores the interrupt flag.
				return pacote(null, Operacao.ESC, null);
			}
			if (dado == null) {
				if (limite > 0 && System.currentTimeMillis() >= limite) {
					return pacote(null, Operacao.ESC, null);
				}
				verificaInatividade();
				continue;
			}
			// An entry meant for a newer reader goes back to the queue and is read again after a
			// 50 ms wait.
			if (devolveAoUltimoLeitor(dado)) {
				continue;
			}
			// This is set before the device filter, so input from a device that is not accepted
			// still resets inactivity.
			tempoUltimaEntrada = System.currentTimeMillis();
			if (dado.operacao == Operacao.EXECUTA_ACAO) {
				// The action runs in this reader's thread, and reading continues afterwards; a
				// value that is not a Runnable is dropped.
				if (dado.valor instanceof Runnable) {
					((Runnable) dado.valor).run();
				}
				continue;
			}
			// An entry with no device always passes the filter.
			if (params != null && params.dispositivos != null && dado.dispositivo != null
					&& !params.dispositivos.contains(dado.dispositivo)) {
				continue;
			}
			Dado ret = trataDado(dado);
			if (ret != null) {
				return ret;
			}
		}
	}

	private void verificaInatividade() {
		// A maximum of 0 turns the check off. The clock is reset before throwing, so the next read
		// gets a full period.
		if (tempoMaxInatividadeSelf > 0 && PdvDaldanor.get().isVerificaTempoInatividade()
				&& System.currentTimeMillis() - tempoUltimaEntrada > tempoMaxInatividadeSelf * 1000L) {
			tempoUltimaEntrada = System.currentTimeMillis();
			throw new AbortTimeoutException("Tempo máximo de inatividade atingido");
		}
	}

	/**
	 * Acumula teclas de caractere no buffer; devolve o pacote quando o dado fecha um.
	 */
	private Dado trataDado(Dado dado) {
		// An entry with no operation is handled like a key.
		if (dado.operacao == null || dado.operacao == Operacao.TECLA) {
			Tecla tecla = dado.valor instanceof Tecla ? (Tecla) dado.valor : null;
			if (tecla == null) {
				// leitor, balanca e outros dispositivos entregam o valor pronto
				return pacote(dado.dispositivo, dado.operacao == null ? Operacao.ENTRA : dado.operacao, dado.valor);
			}
			switch (tecla) {
				case ENTRA:
					return pacote(dado.dispositivo, Operacao.ENTRA, bufferEntrada.toString());
				case ESC:
					return pacote(dado.dispositivo, Operacao.ESC, bufferEntrada.toString());
				case VEZES:
					return pacote(dado.dispositivo, Operacao.VEZES, bufferEntrada.toString());
				case BALANCA:
					return pacote(dado.dispositivo, Operacao.BALANCA, bufferEntrada.toString());
				case LIMPA:
					bufferEntrada.setLength(0);
					limpaEco();
					return null;
				case BACKSPACE:
					if (bufferEntrada.length() > 0) {
						// BACKSPACE on an empty buffer is still echoed.
						bufferEntrada.setLength(bufferEntrada.length() - 1);
					}
					eco(tecla);
					return null;
				case DOUBLEZERO:
					bufferEntrada.append("00");
					eco(tecla);
					return null;
				default:
					// Keys with no character are only echoed.
					if (tecla.toChar() != 0) {
						bufferEntrada.append(tecla.toChar());
					}
					eco(tecla);
					return null;
			}
		}
		// Other operations with a ready value return it unchanged; otherwise they take the typed
		// text, or null if nothing was typed.
		if (dado.completo || dado.valor != null) {
			return pacote(dado.dispositivo, dado.operacao, dado.valor);
		}
		return pacote(dado.dispositivo, dado.operacao, bufferEntrada.length() > 0 ? bufferEntrada.toString() : null);
	}

	private Dado pacote(DispositivoEntrada dispositivo, Operacao operacao, Object valor) {
		Dado ret = new Dado();
		ret.dispositivo = dispositivo;
		ret.operacao = operacao;
		ret.valor = valor;
		// Every packet clears the buffer, including packets with a ready value.
		bufferEntrada.setLength(0);
		return ret;
	}

	private void eco(Tecla tecla) {
		BaseIO baseIO = PdvDaldanor.get().getBaseIO();
		if (baseIO != null) {
			baseIO.echoTecla(tecla);
		}
		if (Tela.get() != null) {
			Tela.get().echoTecla(tecla);
		}
	}

	private void limpaEco() {
		BaseIO baseIO = PdvDaldanor.get().getBaseIO();
		if (baseIO != null) {
			baseIO.limpaDados();
		}
	}

	/**
	 * Espera a proxima tecla (confirmacoes); ENTRA e ESC vindos como operacao viram as teclas.
	 */
	public Tecla aguardaTecla() {
		leitores.push(Thread.currentThread());
		try {
			return doAguardaTecla();
		} finally {
			leitores.removeFirstOccurrence(Thread.currentThread());
		}
	}

	private boolean devolveAoUltimoLeitor(Dado dado) {
		// An action is never handed over; whichever thread takes it runs it.
		if (dado.operacao == Operacao.EXECUTA_ACAO || leitores.peek() == Thread.currentThread()) {
			return false;
		}
		// Putting it back at the head keeps the order of entries.
		fila.offerFirst(dado);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return true;
	}

	private Tecla doAguardaTecla() {
		while (true) {
			Dado dado;
			try {
				// This waits with no limit and no inactivity check.
				dado = fila.take();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return Tecla.ESC;
			}
			if (devolveAoUltimoLeitor(dado)) {
				continue;
			}
			tempoUltimaEntrada = System.currentTimeMillis();
			if (dado.operacao == Operacao.EXECUTA_ACAO) {
				if (dado.valor instanceof Runnable) {
					((Runnable) dado.valor).run();
				}
				continue;
			}
			if (dado.valor instanceof Tecla) {
				return (Tecla) dado.valor;
			}
			if (dado.operacao == Operacao.ENTRA) return Tecla.ENTRA;
			// Other entries that are neither a key, ENTRA nor ESC are discarded.
			if (dado.operacao == Operacao.ESC) return Tecla.ESC;
		}
	}

	/**
	 * This is the live buffer, so changes here affect the packet being typed.
	 */
	public StringBuilder getBufferEntrada() {
		return bufferEntrada;
	}

	public boolean isEmErro() {
		return emErro;
	}

	public void setEmErro(boolean emErro) {
		this.emErro = emErro;
	}

	public void iniciaTempoUltimaEntrada() {
		tempoUltimaEntrada = System.currentTimeMillis();
	}

	public long getTempoUltimaEntrada() {
		return tempoUltimaEntrada;
	}

	public int getTempoInatividade() {
		return tempoInatividade;
	}

	public void setTempoInatividade(int tempoInatividade) {
		this.tempoInatividade = tempoInatividade;
	}

	public int getTempoMaxInatividadeSelf() {
		return tempoMaxInatividadeSelf;
	}

	public void setTempoMaxInatividadeSelf(int tempoMaxInatividadeSelf) {
		this.tempoMaxInatividadeSelf = tempoMaxInatividadeSelf;
	}
}
