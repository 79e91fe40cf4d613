/*
 * Builds one layout button in Swing. It reads the text, the operation and its complement, the
 * remote action and the client-status settings into the inherited Botao fields. It then creates a
 * DaldanorButton styled from the same properties. On each click it hands itself to
 * Tela.botaoPressionado, which acts on those fields. All the fields are set before the listener is
 * attached, and adicionaNoPai comes last, after sizing.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.utils.StringUtil;
import daldanor.entidades.Operacao;
import daldanor.tela.Botao;
import daldanor.tela.Componente;
import daldanor.tela.Tela;
import daldanor.tela.propriedades.TipoPropriedades;
import daldanor.tela.swing.customizados.componentes.DaldanorButton;
import daldanor.tela.swing.helper.SwingEstiloHelper;
import daldanor.util.PdvJsonUtil;

import com.google.gson.JsonObject;

import javax.swing.AbstractButton;

/**
 * Botão do leiaute: "operacao" (nome de Operacao) com "complemento" e "completo", ou
 * "acao_remota" ("servico.acao") com "parametro" e "acao_sincrona"; "status_cliente",
 * "status_cliente_tempo" e "status_cliente_retorno" trocam o status de cliente no clique.
 */
public class SwingBotao extends Botao {

	private DaldanorButton botao;

	public SwingBotao(Componente pai, String json) {
		super(pai, json);
		JsonObject propriedades = SwingTela.propriedades(json);
		texto = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.TEXTO, "");
		String nomeOperacao = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.OPERACAO);
		// A blank or missing name leaves operacao null. Otherwise the name is trimmed before
		// Operacao.fromString, so " REGISTRA_ITEM " is looked up as "REGISTRA_ITEM".
		operacao = StringUtil.nullOrEmpty(nomeOperacao) ? null : Operacao.fromString(nomeOperacao.trim());
		// Sem complemento vai vazio: um dado sem valor não entra na fila (Tela.botaoPressionado).
		complemento = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.COMPLEMENTO, "");
		completo = PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.COMPLETO);
		acaoRemota = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.ACAO_REMOTA);
		parametro = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.PARAMETRO);
		acaoSincrona = PdvJsonUtil.getJsonBooleanString(propriedades, TipoPropriedades.ACAO_SINCRONA);
		statusCliente = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.STATUS_CLIENTE);
		statusClienteTempo = PdvJsonUtil.getJsonInt(propriedades, TipoPropriedades.STATUS_CLIENTE_TEMPO);
		statusClienteRetorno = PdvJsonUtil.getJsonString(propriedades, TipoPropriedades.STATUS_CLIENTE_RETORNO);

		// The same properties object that supplied the fields also styles the visual button.
		botao = new DaldanorButton(propriedades);
		botao.setText(texto);
		SwingEstiloHelper.aplicaDimensoes(botao, propriedades);
		// The listener passes this SwingBotao rather than the Swing event, so Tela reads the
		// fields read above at click time.
		botao.addActionListener(e -> Tela.botaoPressionado(this));
		adicionaNoPai();
	}

	@Override
	public AbstractButton getComponenteVisual() {
		return botao;
	}
}
