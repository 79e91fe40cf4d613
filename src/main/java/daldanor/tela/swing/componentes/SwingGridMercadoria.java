/*
 * Lists the sale items in a table. adicionaItem writes a numbered item row, followed by any
 * discount and surcharge rows, and moves to the end. sequencia counts items only, not those extra
 * rows. setVenda clears the table and rebuilds it from the sale's items. Keys and the
 * cancelled-item position are handled by the table.
 */
package daldanor.tela.swing.componentes;

import daldanor.common.utils.Utl;
import daldanor.entidades.Operacao;
import daldanor.entidades.PdvStatus;
import daldanor.entidades.Tecla;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.tela.Componente;
import daldanor.tela.GridMercadoria;
import daldanor.tela.swing.customizados.TabelaModel;
import daldanor.tela.swing.customizados.componentes.DaldanorTable;

import com.google.gson.JsonObject;

import javax.swing.JPanel;

/**
 * Grid dos itens da venda: uma linha por item (sequência de 3 dígitos) e, abaixo dela, as linhas
 * de desconto e acréscimo do item. O botão de cancelamento manda CANCELA_ITEM.
 */
public class SwingGridMercadoria extends GridMercadoria {

	private DaldanorTable tabela;
	private int sequencia;

	public SwingGridMercadoria(Componente pai, String json) {
		super(pai, json);
		JsonObject propriedades = SwingTela.propriedades(json);
		SwingTela.leStatusNavegacao(propriedades, statusRegistroNavegacao, PdvStatus.REGISTRANDO_ITEM);
		tabela = new DaldanorTable(propriedades, true, Operacao.CANCELA_ITEM);
		adicionaNoPai();
	}

	@Override
	public void adicionaItem(VendaItem item) {
		if (item == null) return;
		TabelaModel model = (TabelaModel) tabela.getModel();
		// Zero-padded to three digits: item 7 shows as "007".
		model.addRow(model.montaInsertMercadoria(Utl.lpad(String.valueOf(++sequencia), '0', 3), item));
		// Only a positive discount adds a row, and that row takes no sequence number.
		if (item.getDesconto() > 0) {
			model.addRow(model.montaLinhaDescAcrescMercadoria(TipoCompVendaItem.DESCONTOITEM, null, item.getDesconto(),
					item.getDescontoPercentual()));
		}
		// The surcharge row is handled like the discount row and comes after it.
		if (item.getAcrescimo() > 0) {
			model.addRow(model.montaLinhaDescAcrescMercadoria(TipoCompVendaItem.ACRESCIMOITEM, null, item.getAcrescimo(),
					item.getAcrescimoPercental()));
		}
		tabela.moveUltimaPosicao();
	}

	@Override
	public void limpaGrid() {
		tabela.limpaLinhas();
		sequencia = 0;
	}

	@Override
	public void setVenda(Venda venda) {
		limpaGrid();
		// A null sale or item list leaves the grid empty after clearing.
		if (venda == null || venda.getItens() == null) return;
		for (VendaItem item : venda.getItens()) {
			adicionaItem(item);
		}
	}

	@Override
	public void atualizaUltimoItemCancelado(long vendaItemId) {
		tabela.movePosicaoItemCancelado(vendaItemId);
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
