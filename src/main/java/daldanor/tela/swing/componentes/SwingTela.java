/*
 * Builds the Swing screen from the json layout and creates its dialogs. criaComponentes moves the
 * work onto the event dispatch thread and waits for it. doCriaComponentes walks the component
 * list, creates each entry through criaComponente, and recurses into its "filhos" with the new
 * component as parent. Only the outermost call then starts the display, updates the statuses and
 * shows the frames. criaDialogo maps each dialog class to its Swing implementation, and close
 * disposes the frames later on the UI thread.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.log.DaldanorLogger;
import daldanor.entidades.PdvStatus;
import daldanor.tela.Componente;
import daldanor.tela.DlgConfirmacao;
import daldanor.tela.DlgConsultaMercadoria;
import daldanor.tela.DlgCupomVerde;
import daldanor.tela.DlgEntradaDado;
import daldanor.tela.DlgListaSelecao;
import daldanor.tela.DlgMensagem;
import daldanor.tela.DlgMensagemAguardaDado;
import daldanor.tela.DlgMensagemInterativa;
import daldanor.tela.DlgMensagemProcessando;
import daldanor.tela.DlgMultiEntradaDado;
import daldanor.tela.DlgPesquisaDigitacao;
import daldanor.tela.DlgQrCode;
import daldanor.tela.Frame;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.PropriedadeComponenteDefault;
import daldanor.tela.propriedades.PropriedadeGlobal;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.propriedades.dialogo.DialogoQrCode;
import daldanor.tela.swing.customizados.componentes.DaldanorPainelBotoeira;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import javax.swing.SwingUtilities;

/**
 * Tela Swing montada a partir do leiaute json. O leiaute é um objeto com "global" (fonte padrão),
 * "padrao" (estilos padrão de rótulo e cabeçalho de tabela), "dialogo_qrcode" e "componentes": a
 * lista de componentes, cada um com "tipo" e, nos que agrupam, "filhos". Tipos: frame, painel,
 * painel_botoeira, texto, botao, botao_check, entrada_dado, grid_mercadoria, grid_finalizadora,
 * memoria_operacoes, menu_categoria_mercadoria, imagem_mercadoria, imagem e notificacao.
 */
public class SwingTela extends Tela {

	public SwingTela(String leiaute) {
		super(leiaute);
	}

	/**
	 * Json that is not an object (an array or a primitive) gives an empty JsonObject, so callers
	 * can read properties without checking; malformed text makes Gson's parseString throw.
	 */
	public static JsonObject propriedades(String json) {
		JsonElement elemento = JsonParser.parseString(json);
		return elemento.isJsonObject() ? elemento.getAsJsonObject() : new JsonObject();
	}

	/**
	 * Status em que o grid navega com as setas ("status_navegacao", nomes de PdvStatus separados
	 * por vírgula); sem a chave, o status padrão.
	 */
	static void leStatusNavegacao(JsonObject propriedades, Collection<PdvStatus> destino, PdvStatus padrao) {
		String lista = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.STATUS_NAVEGACAO);
		// A missing or blank key adds only the default status.
		if (lista == null || lista.trim().isEmpty()) {
			destino.add(padrao);
			return;
		}
		// Names are trimmed and upper-cased before lookup: "a, b" looks up "A" and "B". Names for
		// which fromStr gives null are skipped, so a list of only unknown names adds nothing, not
		// even the default.
		for (String nome : lista.split(",")) {
			PdvStatus st = PdvStatus.fromStr(nome.trim().toUpperCase());
			if (st != null) destino.add(st);
		}
	}

	@Override
	protected Componente criaComponente(String tipo, Componente pai, String atributos) {
		// Matching trims and ignores case, so " Painel " picks "painel". A null type becomes "",
		// which falls to the default branch and throws.
		switch (tipo == null ? "" : tipo.trim().toLowerCase()) {
			case "frame":
				return new SwingFrame(pai, atributos);
			case "painel":
				return new SwingPainel(pai, atributos);
			case "painel_botoeira":
				// This branch passes the parsed JsonObject, while every other branch passes the
				// raw json string.
				return new DaldanorPainelBotoeira(pai, propriedades(atributos));
			case "texto":
				return new SwingTexto(pai, atributos);
			case "botao":
				return new SwingBotao(pai, atributos);
			case "botao_check":
				return new SwingBotaoCheck(pai, atributos);
			case "entrada_dado":
				return new SwingEntradaDado(pai, atributos);
			case "grid_mercadoria":
				return new SwingGridMercadoria(pai, atributos);
			case "grid_finalizadora":
				return new SwingGridFinalizadora(pai, atributos);
			case "memoria_operacoes":
				return new SwingMemoriaOperacoes(pai, atributos);
			case "menu_categoria_mercadoria":
				return new SwingMenuCategoriaMercadoria(pai, atributos);
			case "imagem_mercadoria":
				return new SwingImagemMercadoria(pai, atributos);
			case "imagem":
				return new SwingImagem(pai, atributos);
			case "notificacao":
				return new SwingNotificacao(pai, atributos);
			default:
				throw new ApplicationException("Tipo de componente desconhecido no leiaute de tela: " + tipo);
		}
	}

	/**
	 * Com pai null, leiaute é o leiaute inteiro: lê as propriedades gerais, cria os componentes,
	 * registra o display e mostra as janelas. Com pai, leiaute é a lista json dos filhos dele.
	 * A montagem roda na thread da interface.
	 */
	@Override
	protected void criaComponentes(Componente pai, String leiaute) {
		// When already on the event dispatch thread, the method runs directly; calling
		// invokeAndWait from that thread would throw an Error.
		if (SwingUtilities.isEventDispatchThread()) {
			doCriaComponentes(pai, leiaute);
			return;
		}
		// The one-slot array carries a RuntimeException out of the lambda, so the caller gets it
		// rethrown as is, not wrapped.
		RuntimeException[] erro = new RuntimeException[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					doCriaComponentes(pai, leiaute);
				} catch (RuntimeException e) {
					erro[0] = e;
				}
			});
		} catch (InterruptedException e) {
			// Restores the interrupt flag that the catch cleared before the exception is wrapped.
			Thread.currentThread().interrupt();
			throw new ApplicationException(e);
		} catch (InvocationTargetException e) {
			// Only throwables the lambda did not catch, such as Errors, arrive here; they are
			// wrapped by their cause.
			throw new ApplicationException(e.getCause());
		}
		if (erro[0] != null) {
			throw erro[0];
		}
	}

	private void doCriaComponentes(Componente pai, String leiaute) {
		// A parentless object is a whole layout; an array is a list of children. An object given
		// with a parent, or a primitive, is rejected.
		JsonElement raiz = JsonParser.parseString(leiaute);
		JsonArray componentes;
		if (pai == null && raiz.isJsonObject()) {
			JsonObject obj = raiz.getAsJsonObject();
			// The global, default and QR code settings are read before the loop, so they are in
			// place before any component is created.
			PropriedadeGlobal.inicializa(PdvJsonUtil.getJsonObject(obj, TipoPropriedades.GLOBAL));
			propriedadesComponentesDefault = PropriedadeComponenteDefault
					.inicializa(PdvJsonUtil.getJsonObject(obj, TipoPropriedades.PADRAO));
			DialogoQrCode.inicializa(PdvJsonUtil.getJsonObject(obj, TipoPropriedades.DIALOGO_QRCODE));
			componentes = PdvJsonUtil.getJsonArray(obj, TipoPropriedades.COMPONENTES);
		} else if (raiz.isJsonArray()) {
			// A parentless bare array has no "padrao" section, so the defaults are set up from
			// null.
			if (pai == null) {
				propriedadesComponentesDefault = PropriedadeComponenteDefault.inicializa(null);
			}
			componentes = raiz.getAsJsonArray();
		} else {
			throw new ApplicationException("Leiaute de tela inválido: esperada uma lista de componentes");
		}
		// A whole layout without a "componentes" key ends up here.
		if (componentes == null) {
			throw new ApplicationException("Leiaute de tela sem \"componentes\"");
		}

		for (JsonElement elemento : componentes) {
			// Each entry must be a json object; Gson's getAsJsonObject throws for anything else.
			JsonObject propriedades = elemento.getAsJsonObject();
			String tipo = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TIPO);
			// Each component receives its whole json as a string, including its own "filhos".
			Componente componente = criaComponente(tipo, pai, propriedades.toString());
			JsonArray filhos = PdvJsonUtil.getJsonArray(propriedades, TipoPropriedades.FILHOS);
			if (filhos != null && filhos.size() > 0) {
				// The children are passed as an array string with the new component as parent, so
				// the recursive call takes the array branch and skips the finishing steps.
				doCriaComponentes(componente, filhos.toString());
			}
		}

		// Only the outermost call finishes. It starts the display, updates the statuses, and then
		// shows every frame created.
		if (pai == null) {
			iniciaDisplay();
			atualizaStatusComponentes();
			for (Frame frame : getTelasCriadas()) {
				((SwingFrame) frame).getComponenteVisual().setVisible(true);
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected <T> T criaDialogo(Class<T> classe) {
		Object dlg;
		// The checks compare classes by identity, so only the exact dialog class matches. Passing
		// a subclass falls through to the exception.
		if (classe == DlgMensagem.class) {
			dlg = new SwingDlgMensagem();
		} else if (classe == DlgMensagemAguardaDado.class) {
			dlg = new SwingDlgMensagemProcessando.AguardaDado();
		} else if (classe == DlgMensagemProcessando.class) {
			dlg = new SwingDlgMensagemProcessando();
		} else if (classe == DlgCupomVerde.class) {
			dlg = new SwingDlgConfirmacao.CupomVerde();
		} else if (classe == DlgConfirmacao.class) {
			dlg = new SwingDlgConfirmacao();
		} else if (classe == DlgMultiEntradaDado.class) {
			dlg = new SwingDlgEntradaDado.Multi();
		} else if (classe == DlgEntradaDado.class) {
			dlg = new SwingDlgEntradaDado();
		} else if (classe == DlgPesquisaDigitacao.class) {
			dlg = new SwingDlgPesquisaDigitacao();
		} else if (classe == DlgConsultaMercadoria.class) {
			dlg = new SwingDlgConsultaMercadoria();
		} else if (classe == DlgQrCode.class) {
			dlg = new SwingDialogoQrCode();
		} else if (classe == DlgMensagemInterativa.class) {
			dlg = new SwingDlgMensagemInterativa();
		} else if (classe == DlgListaSelecao.class) {
			// Through criaDialogo the selection list is always single-selection;
			// criaDialogoSelecao is where multi-selection can be chosen.
			dlg = new SwingDlgListaSelecao(false);
		} else {
			throw new ApplicationException("Diálogo sem implementação na tela Swing: " + classe.getSimpleName());
		}
		return (T) dlg;
	}

	@Override
	protected DlgListaSelecao criaDialogoSelecao(boolean multiSelecao) {
		return new SwingDlgListaSelecao(multiSelecao);
	}

	@Override
	protected void executaThreadUI(Runnable acao) {
		// invokeLater only queues the action and returns at once, even when called on the event
		// dispatch thread.
		SwingUtilities.invokeLater(acao);
	}

	@Override
	public void close() {
		// close returns before the frames are disposed.
		executaThreadUI(() -> {
			for (Frame frame : getTelasCriadas()) {
				try {
					((SwingFrame) frame).getComponenteVisual().dispose();
				} catch (Exception e) {
					// A failure on one frame is logged and the loop goes on to dispose the rest.
					DaldanorLogger.error(e);
				}
			}
		});
	}
}
