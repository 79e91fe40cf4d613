/*
 * Lists the tenders of a payment in a table that numbers rows in sequencia. adicionaItem appends
 * one numbered row and scrolls to it. limpaGrid and setListaFinalizadoraValor start numbering
 * again from 1. Keys go straight to the table.
 */
package daldanor.tela.swing.componentes;

import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Tecla;
import daldanor.tela.Componente;
import daldanor.tela.GridFinalizadora;
import daldanor.tela.swing.customizados.TabelaModel;
import daldanor.tela.swing.customizados.componentes.DaldanorTable;

import com.google.gson.JsonObject;

import java.util.List;

import javax.swing.JPanel;

/**
 * Grid das finalizadoras informadas no pagamento. O botão de cancelamento manda
 * CANCELA_FINALIZADORA.
 */
public class SwingGridFinalizadora extends GridFinalizadora {

	private DaldanorTable tabela;
	/**
	 * Number of the last row added; reset to 0 when the grid is cleared.
	 */
	private int sequencia;

	public SwingGridFinalizadora(Componente pai, String json) {
		super(pai, json);
		JsonObject propriedades = SwingTela.propriedades(json);
		SwingTela.leStatusNavegacao(propriedades, statusRegistroNavegacao, PdvStatus.REGISTRANDO_FINALIZADORA);
		tabela = new DaldanorTable(propriedades, true, Operacao.CANCELA_FINALIZADORA);
		adicionaNoPai();
	}

	@Override
	public void adicionaItem(FinalizadoraValor finalizadoraValor) {
		// A null tender adds nothing and uses no number.
		if (finalizadoraValor == null) return;
		TabelaModel model = (TabelaModel) tabela.getModel();
		// Pre-increment: the first row after clearing gets 1.
		model.addRow(model.montaLinhaGridFinalizadora(++sequencia, finalizadoraValor));
		tabela.moveUltimaPosicao();
	}

	@Override
	public void limpaGrid() {
		tabela.limpaLinhas();
		sequencia = 0;
	}

	@Override
	public void setListaFinalizadoraValor(List<FinalizadoraValor> lista) {
		// Clears first, so the list replaces the rows and numbering restarts; a null list leaves
		// the grid empty.
		limpaGrid();
		if (lista == null) return;
		for (FinalizadoraValor fv : lista) {
			adicionaItem(fv);
		}
	}

	@Override
	public void echoTecla(Tecla tecla) {
		tabela.echoTecla(tecla);
	}

	public DaldanorTable getTabela() {
		return tabela;
	}

	@Override
	public JPanel getComponenteVisual() {
		return tabela.getCorpoComponente();
	}
}
