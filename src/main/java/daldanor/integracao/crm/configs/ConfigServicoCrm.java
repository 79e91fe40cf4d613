/*
 * Abstract base for the settings of every CRM integration: connection data, feature switches,
 * cashback limits, question and message texts, and mass-promotion options. Each field carries a
 * MetadataField annotation giving its description, data type and length, and where needed a lookup
 * entity, an enum type, text-area rows or a password flag. Subclasses add provider-specific
 * fields, must name their provider through getCrmTipo, and may override the hook methods whose
 * results here are fixed values rather than fields. setIntervaloPromocaoMassiva is the only
 * setter, so every other field keeps its initializer or Java default (false, 0, null) unless it is
 * assigned by other means.
 */
package daldanor.integracao.crm.configs;

import daldanor.common.persistance.MetadataField;
import daldanor.common.persistance.MetadataField.DataType;
import daldanor.common.persistance.MetadataFieldDetails;
import daldanor.integracao.crm.CrmTipo;

import java.util.ArrayList;
import java.util.List;

/**
 * Every annotated field here is inherited by each provider configuration, so adding a field here
 * adds it to all of them.
 */
public abstract class ConfigServicoCrm {

	@MetadataField(description = "Hostname webservice", dataType = DataType.STRING, length = 100)
	private String hostName;

	@MetadataField(description = "Usuário webservice", dataType = DataType.STRING, length = 255)
	private String usuario;

	/**
	 * rows = 4 makes this the only field in the base class declared as multi-line text.
	 */
	@MetadataField(description = "Mensagem webservice", dataType = DataType.STRING, length = 255, details = @MetadataFieldDetails(rows = 4))
	private String mensagem;

	@MetadataField(description = "Utiliza serviço no PDV", dataType = DataType.BOOLEAN)
	private boolean utilizaServicoPdv;

	@MetadataField(description = "Utiliza serviço consulta consumidor", dataType = DataType.BOOLEAN)
	private boolean utilizaServicoConsulta;

	@MetadataField(description = "Utiliza serviço envio de venda e estorno", dataType = DataType.BOOLEAN)
	private boolean utilizaServicoVendaEstorno;

	@MetadataField(description = "Utiliza serviço consulta oferta", dataType = DataType.BOOLEAN)
	private boolean utilizaServicoConsultaOferta;

	/**
	 * This is the only field here with an initializer, so the PDV question stays on unless it is
	 * switched off.
	 */
	@MetadataField(description = "Utiliza pergunta PDV?", dataType = DataType.BOOLEAN)
	private boolean utilizaPerguntaPDV = true;

	@MetadataField(description = "Não exibe mensagem de CRM offline", dataType = DataType.BOOLEAN)
	private boolean naoExibeMensagemOffline;

	@MetadataField(description = "Utiliza formulário de cadastro", dataType = DataType.BOOLEAN)
	private boolean utilizaFormularioCadastro;

	@MetadataField(description = "Imprimi vias do TEF para cupom digital", dataType = DataType.BOOLEAN)
	private boolean imprimeTef;

	@MetadataField(description = "Exibe saldo zerado na identificação do cliente", dataType = DataType.BOOLEAN)
	private boolean exibeSaldoZeradoCliente;

	@MetadataField(description = "Não exibe mensagem de retorno do CRM", dataType = DataType.BOOLEAN)
	private boolean naoExibeMensagemRetorno;

	@MetadataField(description = "Utiliza cashback por senha", dataType = DataType.BOOLEAN)
	private boolean utilizaSenhaCashback;

	@MetadataField(description = "Utiliza cashback parcial", dataType = DataType.BOOLEAN)
	private boolean utilizaCashbackParcial;

	@MetadataField(description = "Confirma operações pelo Pin Pad", dataType = DataType.BOOLEAN)
	private boolean utilizaPinPad;

	/**
	 * These are three independent switches for sending the CPF with the sale: when the customer is
	 * incomplete, when the customer is not registered, and when the customer lookup fails.
	 */
	@MetadataField(description = "Envia o CPF na venda para consulta de cliente incompleto", dataType = DataType.BOOLEAN)
	private boolean enviaCpfClienteIncompleto;

	@MetadataField(description = "Envia o CPF na venda para consulta de cliente não cadastrado", dataType = DataType.BOOLEAN)
	private boolean enviaCpfClienteNaoCadastrado;

	@MetadataField(description = "Envia o CPF na venda mesmo se ocorrer um erro na consulta do cliente", dataType = DataType.BOOLEAN)
	private boolean enviaCpfComErroNaConsulta;

	@MetadataField(description = "Fideliza Vale Gás", dataType = DataType.BOOLEAN)
	private boolean fidelizaValeGas;

	@MetadataField(description = "Aplica promoção (pack) de CRM mesmo estando offline", dataType = DataType.BOOLEAN)
	private boolean aplicaPackOffLine;
	
	/**
	 * This field is capped at 30 characters, like the other question and message texts below.
	 */
	@MetadataField(description = "Pergunta PDV", dataType = DataType.STRING, length = 30)
	private String perguntaPdv;

	/**
	 * Holds the numeric id of a TabelaPreco record; the details list id, descricao and codigo as
	 * search fields and codigo as the prefix field. The value is 0 until it is set.
	 */
	@MetadataField(description = "Tabela preço para consulta, pré-cadastro e incompleto", dataType = DataType.INTEGER, details = 
			@MetadataFieldDetails(entityName = "TabelaPreco", fieldsForSearch = "id;descricao;codigo;", prefixField = "codigo"))
	private int tabelaPrecoId;

	@MetadataField(description = "Utiliza tabela de preço quando CRM offline", dataType = DataType.BOOLEAN)
	private boolean utilizaTabelaOffline;

	/**
	 * The interval is in hours, and the declared length of 2 leaves room for values up to 99.
	 */
	@MetadataField(description = "Intervalo envio do cadastro(horas)", dataType = DataType.INTEGER, length = 2)
	private int intervalorEnvioCadastro;

	/**
	 * The minimum receipt total in reais, declared with 15 digits and 2 decimals, works together
	 * with the percentage cap below.
	 */
	@MetadataField(description = "Valor mínimo do cupom para resgate de saldo(R$)", dataType = DataType.NUMERIC, length = 15, precision = 2)
	private double valorMinResgateCashBack;

	/**
	 * The percentage is declared with 4 digits and 2 decimals. Its own description says it must be
	 * configured whenever the minimum value above is used.
	 */
	@MetadataField(description = "Percentual máximo para resgate de saldo(%) (Obrigatório configurar quando utilizado o valor mínimo)", dataType = DataType.NUMERIC, length = 4, precision = 2)
	private double percRegateCashBack;

	@MetadataField(description = "Mensagem do cupom digital", dataType = DataType.STRING, length = 30)
	private String mensagemDispCupomDigital;
	
	/**
	 * Holds the code of a Finalizadora record, looked up by descricao or codigo. PetCamp overrides
	 * the getter so that it returns 0.
	 */
	@MetadataField(description = "Código da finalizadora para utilizar o cashback", dataType = DataType.INTEGER, details = 
			@MetadataFieldDetails(entityName = "Finalizadora", fieldsForSearch = "descricao;codigo;", prefixField = "codigo"))
	private int codFinCashback;		
	
	@MetadataField(description = "Mensagem para saldo de cashback", dataType = DataType.STRING, length = 30)
	private String msgSaldoCashback;

	@MetadataField(description = "Pergunta de cadastro de cliente incompleto", dataType = DataType.STRING, length = 30)
	private String perguntaCadastroClienteIncompleto;
	
	@MetadataField(description = "Pergunta de cliente não cadastrado", dataType = DataType.STRING, length = 30)
	private String perguntaClienteNaoCadastrado;

	@MetadataField(description = "Utiliza Promoção Massiva", dataType = DataType.BOOLEAN)
	private boolean ativaPromocaoMassiva;
	
	/**
	 * The interval is in minutes, declared with up to 4 digits. It is the only field with a setter
	 * in this class.
	 */
	@MetadataField(description = "Intervalo em minutos para importação automática de Promoção Massiva", dataType = DataType.INTEGER, length = 4)
	private int intervaloPromocaoMassiva;
	
	/**
	 * This enum field and the next one stay null until they are assigned, so callers of their
	 * getters must handle null.
	 */
	@MetadataField(description = "Tipo Desconto da Promocão Massiva", dataType = DataType.ENUM, details =
		@MetadataFieldDetails(enumType = "TipoDescontoPromocaoMassiva"))
	private TipoDescontoPromocaoMassiva tipoDescontoPromocaoMassiva;
	
	@MetadataField(description = "Quando aplicar a Promocão Massiva", dataType = DataType.ENUM, details =
		@MetadataFieldDetails(enumType = "TipoQuandoAplicarPromocaoMassiva"))
	private TipoQuandoAplicarPromocaoMassiva tipoQuandoAplicarPromocaoMassiva;
	
	/**
	 * Each subclass returns its own fixed CrmTipo constant; the provider type is never stored in a
	 * field.
	 */
	public abstract CrmTipo getCrmTipo();

	public String getHostName() {
		return hostName;
	}

	public String getUsuario() {
		return usuario;
	}

	public String getMensagem() {
		return mensagem;
	}

	public boolean isUtilizaServicoPdv() {
		return utilizaServicoPdv;
	}

	public boolean isUtilizaServicoConsulta() {
		return utilizaServicoConsulta;
	}

	public boolean isUtilizaServicoVendaEstorno() {
		return utilizaServicoVendaEstorno;
	}

	public boolean isUtilizaServicoConsultaOferta() {
		return utilizaServicoConsultaOferta;
	}

	public boolean isUtilizaPerguntaPDV() {
		return utilizaPerguntaPDV;
	}

	public boolean isNaoExibeMensagemOffline() {
		return naoExibeMensagemOffline;
	}

	public boolean isUtilizaFormularioCadastro() {
		return utilizaFormularioCadastro;
	}
	
	public boolean isExibeSaldoZeradoCliente() {
		return exibeSaldoZeradoCliente;
	}

	public boolean isNaoExibeMensagemRetorno() {
		return naoExibeMensagemRetorno;
	}

	public String getPerguntaPdv() {
		return perguntaPdv;
	}

	public int getTabelaPrecoId() {
		return tabelaPrecoId;
	}

	public boolean isUtilizaTabelaOffline() {
		return utilizaTabelaOffline;
	}

	public int getIntervalorEnvioCadastro() {
		return intervalorEnvioCadastro;
	}

	public double getValorMinResgateCashBack() {
		return valorMinResgateCashBack;
	}

	public double getPercRegateCashBack() {
		return percRegateCashBack;
	}

	/**
	 * This hook is fixed to false; Bnex and Intellisys override it to return true.
	 */
	public boolean isEnviaVendaEncerramento() {
		return false;
	}

	/**
	 * A new empty list is created on every call, so a caller that modifies it does not affect
	 * later calls. Bnex overrides this to supply a phone field.
	 */
	public List<ConfigCrmCampoCadastroAtualiza> getCadastro() {
		return new ArrayList<>();
	}

	public boolean isImprimeTef() {
		return imprimeTef;
	}

	public String getMensagemDispCupomDigital() {
		return mensagemDispCupomDigital;
	}

	/**
	 * This hook is fixed to false. Aberto and MercaFacil return true, and PetCamp restates false.
	 */
	public boolean isConsultaSemCpfInformado() {
		return false;
	}

	public boolean isUtilizaSenhaCashback() {
		return utilizaSenhaCashback;
	}

	public boolean isUtilizaCashbackParcial() {
		return utilizaCashbackParcial;
	}

	public int getCodFinCashback() {
		return codFinCashback;
	}
	
	public String getPerguntaCadastroClienteIncompleto() {
		return perguntaCadastroClienteIncompleto;
	}
	


	public String getPerguntaClienteNaoCadastrado() {
		return perguntaClienteNaoCadastrado;
	}

	public boolean isUtilizaPinPad() {
		return utilizaPinPad;
	}

	public boolean isEnviaCpfClienteIncompleto() {
		return enviaCpfClienteIncompleto;
	}

	public boolean isEnviaCpfClienteNaoCadastrado() {
		return enviaCpfClienteNaoCadastrado;
	}

	public boolean isEnviaCpfComErroNaConsulta() {
		return enviaCpfComErroNaConsulta;
	}

	public String getMsgSaldoCashback() {
		return msgSaldoCashback;
	}

	public boolean isFidelizaValeGas() {
		return fidelizaValeGas;
	}

	/**
	 * This hook is fixed to false; only PetCamp overrides it, returning true.
	 */
	public boolean isConsultaCupomDescontoSemCpfInformado() {
		return false;
	}

	/**
	 * Null means there is no custom workflow class name. MercaFacil returns a fully qualified
	 * class name unless its version is V_2.
	 */
	public String getCustomClasseWorkFlow() {
		return null;
	}

	public boolean isAplicaPackOffLine() {
		return aplicaPackOffLine;
	}

	public boolean isAtivaPromocaoMassiva() {
		return ativaPromocaoMassiva;
	}
	
	public TipoDescontoPromocaoMassiva getTipoDescontoPromocaoMassiva() {
		return tipoDescontoPromocaoMassiva;
	}

	public TipoQuandoAplicarPromocaoMassiva getTipoQuandoAplicarPromocaoMassiva() {
		return tipoQuandoAplicarPromocaoMassiva;
	}

	public int getIntervaloPromocaoMassiva() {
		return intervaloPromocaoMassiva;
	}
	
	public void setIntervaloPromocaoMassiva(int intervaloPromocaoMassiva) {
		this.intervaloPromocaoMassiva = intervaloPromocaoMassiva;
	}

}
