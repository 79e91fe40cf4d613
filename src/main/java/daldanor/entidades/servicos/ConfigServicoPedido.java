/*
 * Holds order integration settings: a PedidoIntegracaoTipo enum, a file path to import from, an
 * import interval in seconds, and two booleans for grouping orders and hiding used ones from
 * search. Every field has a plain getter and setter with no validation.
 */
package daldanor.entidades.servicos;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataFieldDetails;

public class ConfigServicoPedido {

	/**
	 * tipo is null until setTipo runs. The details string names the enum class by text, so it does
	 * not follow a rename.
	 */
	@MetadataField(description = "Tipo Integração", dataType = MetadataField.DataType.ENUM, details = @MetadataFieldDetails(enumType = "PedidoIntegracaoTipo"))
	private PedidoIntegracaoTipo tipo;

	/**
	 * The path is stored as given, and nothing here checks that the file exists or that the path
	 * fits the 255 length.
	 */
	@MetadataField(description = "Caminho do arquivo para importação", dataType = MetadataField.DataType.STRING, length = 255)
	private String caminhoArquivo;

	/**
	 * The annotation's length of 3 allows up to 999 seconds. The int default of 0 is kept until
	 * setInterlavoImportacao runs.
	 */
	@MetadataField(description = "Intervalor em segundos para a importação", dataType = MetadataField.DataType.INTEGER, length = 3)
	private int interlavoImportacao;

	@MetadataField(description = "Agrupar pedidos/comandas com mesmo número", dataType = MetadataField.DataType.BOOLEAN)
	private boolean agruparComandas;

	@MetadataField(description = "Esconder da pesquisa os pedidos/comandas já utilizados", dataType = MetadataField.DataType.BOOLEAN)
	private boolean esconderComandasUtilizadas;

	public ConfigServicoPedido() {
	}

	public PedidoIntegracaoTipo getTipo() {
		return tipo;
	}

	public void setTipo(PedidoIntegracaoTipo tipo) {
		this.tipo = tipo;
	}

	public String getCaminhoArquivo() {
		return caminhoArquivo;
	}

	public void setCaminhoArquivo(String caminhoArquivo) {
		this.caminhoArquivo = caminhoArquivo;
	}

	public int getInterlavoImportacao() {
		return interlavoImportacao;
	}

	public void setInterlavoImportacao(int interlavoImportacao) {
		this.interlavoImportacao = interlavoImportacao;
	}

	public boolean isAgruparComandas() {
		return agruparComandas;
	}

	public void setAgruparComandas(boolean agruparComandas) {
		this.agruparComandas = agruparComandas;
	}

	public boolean isEsconderComandasUtilizadas() {
		return esconderComandasUtilizadas;
	}

	public void setEsconderComandasUtilizadas(boolean esconderComandasUtilizadas) {
		this.esconderComandasUtilizadas = esconderComandasUtilizadas;
	}
}
