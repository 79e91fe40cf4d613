package daldanor.dispositivos.teclados;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.TecladoLeiautePersistente;
import daldanor.daos.MapeamentoTeclaDao;
import daldanor.dispositivos.Dispositivo;
import daldanor.dispositivos.Display;
import daldanor.entidades.DispositivoEntrada;
import daldanor.entidades.MapeamentoTecla;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.Tecla;
import daldanor.entidades.TecladoLeiaute;
import daldanor.entidades.Teclados;
import daldanor.pdv.EntradaDado;
import daldanor.pdv.PdvDaldanor;

/**
 * A keyboard of the till. Each key code received goes through the keyboard's layout: a key mapped
 * to an operation sends that operation, any other key is sent as the key it stands for.
 */
public abstract class DaldanorTeclado implements Dispositivo {

	protected final PdvDispositivo pdvDispositivo;
	/**
	 * Keys start enabled. While this is false, enviaDados drops every key without queueing it.
	 */
	protected boolean tecladoHabilitado = true;
	private boolean pesquisaTexto;

	public DaldanorTeclado(PdvDispositivo pdvDispositivo) {
		this.pdvDispositivo = pdvDispositivo;
	}

	public abstract void habilitarTeclas();

	public abstract void desabilitarTeclas();

	public abstract Teclados getModeloTeclado();

	/**
	 * With valor null: the layout key of the code. With the layout key: the Tecla it stands for.
	 * Keyboards whose layout has no such key answer null.
	 */
	protected abstract Object getDecodeTecla(int tecla, Object valor);

	/** Whether the keys arrive as AWT key events of the window. */
	public abstract boolean isEntradaPadrao();

	@Override
	public abstract void close();

	public Display getDisplay() {
		return null;
	}

	public boolean isTecladoHabilitado() {
		return tecladoHabilitado;
	}

	/** While a text is asked for, letter and digit keys type their character, not their mapping. */
	public void setPesquisaTexto(boolean pesquisaTexto) {
		this.pesquisaTexto = pesquisaTexto;
	}

	public void enviaDados(int tecla) {
		enviaDados(tecla, false);
	}

	/** The window's key dispatcher sends this form; a keyboard that shifts its codes overrides the one below. */
	public void enviaDados(int tecla, boolean shift, char caractere) {
		enviaDados(tecla, shift);
	}

	public void enviaDados(int tecla, boolean shift) {
		if (!tecladoHabilitado) {
			return;
		}
		EntradaDado.Dado dado = decodifica(tecla);
		if (dado != null) {
			PdvDaldanor.get().getEntradaDado().insereDado(dado);
		}
	}

	/** The input that a key code stands for, or null when it stands for nothing. */
	EntradaDado.Dado decodifica(int tecla) {
		// The layout key is a fallback when getDecodeTecla gives no Tecla, and it also lets
		// mappings match by codigo.
		TecladoLeiautePersistente chave = chaveLeiaute(tecla);
		Tecla teclaDecodificada = null;
		// Decoding takes two steps: first the layout value, then the Tecla for that value. An
		// answer that is not a Tecla counts as none.
		Object valor = getDecodeTecla(tecla, null);
		if (valor != null) {
			Object t = getDecodeTecla(tecla, valor);
			teclaDecodificada = t instanceof Tecla ? (Tecla) t : null;
		}
		if (teclaDecodificada == null && chave != null) {
			// Fallback order is by description first, then by the key's text.
			teclaDecodificada = Tecla.fromDescricao(chave.getDescricao());
			if (teclaDecodificada == null) {
				teclaDecodificada = Tecla.fromTexto(chave.toString());
			}
		}

		MapeamentoTecla mapeamento = mapeamento(tecla, chave);
		// During a text search, a key that has a character skips its mapping. That way typing a
		// letter does not fire an operation.
		boolean digita = pesquisaTexto && teclaDecodificada != null && teclaDecodificada.toChar() != 0;

		EntradaDado.Dado dado = new EntradaDado.Dado();
		dado.dispositivo = DispositivoEntrada.TECLADO;
		if (mapeamento != null && mapeamento.getOperacao() != null && !digita) {
			dado.operacao = mapeamento.getOperacao();
			// For a TECLA operation the complement names the key to send. For any other operation
			// the complement is passed as it is.
			dado.valor = dado.operacao == Operacao.TECLA ? Tecla.fromTexto(mapeamento.getComplemento()) : mapeamento.getComplemento();
			// A TECLA mapping whose complement names no key sends nothing, not even the raw key.
			if (dado.operacao == Operacao.TECLA && dado.valor == null) {
				return null;
			}
			return dado;
		}
		if (teclaDecodificada == null) {
			return null;
		}
		dado.operacao = Operacao.TECLA;
		dado.valor = teclaDecodificada;
		return dado;
	}

	private TecladoLeiautePersistente chaveLeiaute(int tecla) {
		Teclados modelo = getModeloTeclado();
		if (modelo == null || modelo.getLeiaute() == null || modelo.getLeiaute().getEnumConstants() == null) {
			return null;
		}
		// The first constant with the code wins, so a duplicated key code resolves to the earlier
		// one.
		for (TecladoLeiautePersistente chave : modelo.getLeiaute().getEnumConstants()) {
			if (chave.getKeyCode() == tecla) {
				return chave;
			}
		}
		return null;
	}

	private MapeamentoTecla mapeamento(int tecla, TecladoLeiautePersistente chave) {
		TecladoLeiaute leiaute = pdvDispositivo == null ? null : pdvDispositivo.getTecladoLeiaute();
		if (leiaute == null || leiaute.getMapeamentoTeclas() == null) {
			return null;
		}
		// If the table holds no mapping for this layout, the list stays empty and the query runs
		// again on every key.
		if (leiaute.getMapeamentoTeclas().isEmpty()) {
			// The layout's mappings are kept in their own table: loaded once, at the first key.
			for (MapeamentoTecla m : Dao.getDao(MapeamentoTeclaDao.class).list()) {
				if (m.getTecladoLeiaute() != null && leiaute.getId().equals(m.getTecladoLeiaute().getId())) {
					leiaute.getMapeamentoTeclas().add(m);
				}
			}
		}
		for (MapeamentoTecla m : leiaute.getMapeamentoTeclas()) {
			// A mapping with a keyCode matches the raw code. One without a keyCode matches the
			// layout key's codigo, and only when the code has a layout key. The first match wins.
			if (m.getKeyCode() != null ? m.getKeyCode() == tecla : (chave != null && m.getCodigoTecla() == chave.getCodigo())) {
				return m;
			}
		}
		return null;
	}
}
