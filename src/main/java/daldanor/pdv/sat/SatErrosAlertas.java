/*
 * Maps each numeric SAT rejection or alert code to a kind label, a rule text and a descriptive
 * text, and turns a code into a printable message. Each constant receives its values through the
 * constructor. The static get scans the constants for a matching code, and getMensagem builds a
 * two-line string from that match. Every field can be changed through a fluent setter, so the
 * constants act as shared state: a value set on one constant is seen by every later lookup and
 * message in the running program. Lookups by code rely on the codes being distinct, which holds
 * for the codes as declared.
 */
package daldanor.pdv.sat;

public enum SatErrosAlertas {

	/**
	 * The constants are not in numeric order, and get walks them in this declaration order. If
	 * setCodigo ever makes two codes equal, the one declared first is the one get returns.
	 */
	ERRO1002(1002, "Erro", "Código da UF não confere com a Tabela do IBGE", "Código da UF inválido"),
	ERRO1003(1003, "Erro", "Código da UF não Confere com o registro do SAT", "Código da UF diferente da UF registrada no SAT"),
	ERRO1004(1004, "Erro", "Validação se o leiaute está dentre os aceitos pelo SAT", "Rejeição: Versão do leiaute do arquivo de entrada do SAT não é válida"),
	/**
	 * The only constant whose kind is "Alerta" rather than "Erro". Callers can tell a warning from
	 * a rejection through getTipo, since get returns this entry for 1005 like any other.
	 */
	ALERTA1005(1005, "Alerta", "Validação se o leiaute de entrada está dentre os aceitos pelo SAT, porém não é a atual", "Alerta: Versão do leiaute do arquivo de entrada do SAT não é a mais atual"),
	ERRO1226(1226, "Erro", "Código da UF do Emitente diverge da UF receptora.", "Rejeição: Código da UF do Emitente diverge da UF receptora"),
	ERRO1450(1450, "Erro", "Validação se Código diferente de 59", "Rejeição: Código de modelo de documento fiscal diferente de 59"),
	ERRO1258(1258, "Erro", "Validação se data/hora é anterior à data/hora do último CF-e-SAT emitido ou cancelado", "Rejeição: Data/hora inválida.Problemas com o relógio interno do SAT-CF-e"),
	/**
	 * Its texts are identical to those of ERRO1454, so both give the same message body; only the
	 * code in the first line of getMensagem output tells them apart.
	 */
	ERRO1224(1224, "Erro", "CNPJ com zeros, nulo ou DV inválido", "Rejeição: CNPJ da Software House inválido"),
	ERRO1455(1455, "Erro", "Assinatura do Aplicativo Comercial não é válida", "Rejeição: Assinatura do Aplicativo Comercial não é válida"),
	ERRO1207(1207, "Erro", "CNPJ do emitente:com zeros, nulo ou DV inválido.", "Rejeição: CNPJ do emitente inválido"),
	ERRO1203(1203, "Erro", "CNPJ do emitente não corresponde ao contribuinte autorizado para uso do SAT", "Rejeição: Emitente não autorizado para uso do SAT."),
	ERRO1229(1229, "Erro", "IE Emitente com zeros ou nulo", "Rejeição: IE do emitente não informada"),
	ERRO1230(1230, "Erro", "IE não corresponde ao Contribuinte de uso do SAT", "Rejeição: IE do emitente diferente da IE do contribuinte autorizado para uso do SAT"),
	ERRO1457(1457, "Erro", "Regime Especial de Tributação do ISSQN diferente de 1, 2, 3, 4 e 5", "Rejeição: Código de Natureza da Operação para ISSQN inválido"),
	ERRO1507(1507, "Erro", "Indicador de rateio do Desconto/Acréscimo sobre subtotal entre itens sujeitos à tributação pelo ISSQN.",
			"Rejeição: Indicador de rateio para ISSQN inválido"),
	ERRO1235(1235, "Erro", "CNPJ do destinatário com zeros, dígito de controle inválido ou igual ao do emitente do CF-e-SAT",
			"Rejeição: CNPJ do destinatário inválido"),
	ERRO1237(1237, "Erro", "CPF do destinatário com zeros ou dígito de controle inválido", "Rejeição: CPF do destinatário inválido"),
	ERRO1019(1019, "Erro", "Validação se numeração dos itens é crescente", "Rejeição: numeração dos itens não é sequencial crescente"),
	ERRO1459(1459, "Erro", "Descrição do produto ou serviço em branco", "Rejeição: Código do produto ou serviço em branco"),
	ERRO1460(1460, "Erro", "GTIN não é válido de acordo com o dígito verificador",
			"Rejeição: GTIN do item (N) inválido Validação do dígito verificador."),
	ERRO1461(1461, "Erro", "Descrição do produto ou serviço em branco", "Rejeição: Descrição do produto ou serviço em branco"),
	ERRO1462(1462, "Erro", "CFOP não é válido para CFe-SAT (diferente de 5xxx)", "Rejeição: CFOP não é de Operação de saída prevista para CF-e-SAT"),
	ERRO1463(1463, "Erro", "Unidade Comercial do produto ou serviço em branco", "Rejeição: Unidade Comercia do produto ou serviço em branco"),
	ERRO1464(1464, "Erro", "Quantidade comercial não é maior ou igual a zero", "Rejeição: Quantidade Comercial do item (N) inválido"),
	ERRO1465(1465, "Erro", "Quantidade comercial não é maior ou igual a zero", "Rejeição: Valor Unitário do item (N) inválido."),
	ERRO1467(1467, "Erro", "Regra de cálculo inválida (diferente de \"A\" e \"T\")", "Rejeição: Regra de cálculo do Item (N) inválido (diferente de \"A\" e \"T\")"),
	ERRO1468(1468, "Erro", "Valor do Desconto sobre item não é maior ou igual a zero", "Rejeição: Valor do Desconto do item (N) inválido."),
	ERRO1469(1469, "Erro", "Outras despesas acessórias sobre item não é maior ou igual a zero",
			"Rejeição: Valor de outras despesas acessórias do item (N) inválido."),
	ERRO1535(1535, "Erro", "Código da credenciadora de cartão de débito ou crédito diferente dos previstos no Anexo 3",
			"Rejeição: código da credenciadora de cartão de débito ou crédito inválido"),
	ERRO1220(1220, "Erro", "Valor do rateio do Desconto sobre subtotal não é maior que zero",
			"Rejeição: Valor do rateio do desconto sobre subtotal do item (N) inválido."),
	ERRO1228(1228, "Erro", "Valor do rateio do acréscimo sobre subtotal não é maior que zero",
			"Rejeição: Valor do rateio do acréscimo sobre subtotal do item (N) inválido."),
	ERRO1751(1751, "Erro", "Não informado código do produto com CFOP 5656.", "Rejeição: não informado código do produto."),
	ERRO1752(1752, "Erro", "Código do produto CPOP 5656 fora do padrão ANP.", "Rejeição: código de produto informado fora do padrão ANP."),
	ERRO1534(1534, "Erro", "Valor não é maior ou igual a zero.", "Rejeição: Valor aproximado dos tributos do produto negativo."),
	ERRO1533(1533, "Erro", "Valor não é maior ou igual a zero.", "Rejeição: Valor aproximado dos tributos do CF-e_SAT negativo."),
	ERRO1471(1471, "Erro", "Origem da mercadoria inválida (diferente de 0, 1, 2, 3, 4, 5, 6, 7, 8)",
			"Rejeição:Origem da mercadoria do Item (N) inválido (diferente de 0, 1 , 2, 3, 4, 5, 6, 7, 8)"),
	ERRO1472(1472, "Erro", "Tributação do ICMS inválida (diferente de 00, 20, 90)", "Rejeição:CST do Item (N) inválido (diferente de 00, 20, 90)"),
	ERRO1473(1473, "Erro", "Alíquota efetiva do imposto não é maior ou igual a zero.",
			"Rejeição: Alíquota efetiva do ICMS do item (N) não é maior ou igual a zero."),
	ERRO1475(1475, "Erro", "Tributação do ICMS inválida(diferente de 40 e 41 e 60)", "Rejeição:CST do Item (N) inválido (diferente de 40 e 41 e 60)"),
	ERRO1476(1476, "Erro", "Código de Situação da Operação – Simples Nacional inválido (diferente de 102, 300, 400 e 500)",
			"Rejeição:Código de situação da operação - Simples Nacional - do Item (N) inválido (diferente de 102, 300, 400 e 500)"),
	ERRO1477(1477, "Erro", "Código de Situação da Operação – Simples Nacional inválido (diferente de 900)",
			"Rejeição:Código de situação da operação - Simples Nacional - do Item (N) inválido (diferente de 900)"),
	ERRO1478(1478, "Erro", "Código de Situação Tributária do PIS Inválido (diferente de 01, 02 e 05)",
			"Rejeição: Código de Situação Tributária do PIS Inválido (diferente de 01, 02 e 05)"),
	ERRO1479(1479, "Erro", "Validação de número positivo ou igual a zero.", "Rejeição: Base de cálculo do PIS do item (N) inválido"),
	ERRO1480(1480, "Erro", "Validação de número positivo ou igual a zero.", "Rejeição: Alíquota do PIS do item (N) não é maior ou igual a zero."),
	ERRO1482(1482, "Erro", "Código de Situação Tributária do PIS Inválido (diferente de 03)",
			"Rejeição: Código de Situação Tributária do PIS Inválido (diferente de 03)"),
	ERRO1483(1483, "Erro", "Validação de número positivo ou igual a zero.", "Rejeição: Qtde Vendida do item (N) não é maior ou igual a zero."),
	ERRO1484(1484, "Erro", "Validação de número positivo ou igual a zero.", "Rejeição: Alíquota do PIS em R$ do item (N) não é maior ou igual a zero."),
	ERRO1486(1486, "Erro", "Código de Situação Tributária do PIS Inválido (diferente de 04, 06, 07, 08 e 09)",
			"Rejeição: Código de Situação Tributária do PIS Inválido (diferente de 04, 06, 07, 08 e 09)"),
	ERRO1487(1487, "Erro", "Código de Situação Tributária do PIS inválido (diferente de 49)",
			"Rejeição: Código de Situação Tributária do PIS inválido (diferente de 49)"),
	ERRO1488(1488, "Erro", "Código de Situação Tributária do PIS Inválido (diferente de 99)",
			"Rejeição: Código de SituaçãoTributária do PIS Inválido (diferente de 99)"),
	ERRO1490(1490, "Erro", "Código de Situação Tributária da COFINS Inválido (diferente de 01, 02 e 05)",
			"Rejeição: Código de Situação Tributária da COFINS Inválido (diferente de 01, 02 e 05)"),
	ERRO1491(1491, "Erro", "Validação de número positivo ou igual a zero.", "Rejeição: Base de cálculo do COFINS do item (N) inválido."),
	ERRO1492(1492, "Erro", "Validação de número positivo ou igual a zero.", "Rejeição: Alíquota da COFINS do item (N) não é maior ou igual a zero."),
	ERRO1494(1494, "Erro", "Código de Situação Tributária da COFINS Inválido (diferente de 03)",
			"Rejeição: Código de Situação Tributária da COFINS Inválido (diferente de 03)"),
	ERRO1496(1496, "Erro", "Validação de número positivo ou igual a zero.",
			"Rejeição: Alíquota da COFINS em R$ do item (N) não é maior ou igual a zero."),
	ERRO1498(1498, "Erro", "Código de Situação Tributária da COFINS Inválido (diferente de 04, 06, 07, 08 e 09)",
			"Rejeição: Código de Situação Tributária da COFINS Inválido (diferente de 04, 06, 07, 08 e 09)"),
	ERRO1499(1499, "Erro", "Código de Situação Tributária da COFINS Inválido (diferente de 49)",
			"Rejeição: Código de Situação Tributária da COFINS Inválido (diferente de 49)"),
	ERRO1500(1500, "Erro", "Código de Situação Tributária da COFINS Inválido (diferente de 99)",
			"Rejeição: Código de Situação Tributária da COFINS Inválido(diferente de 99)"),
	ERRO1501(1501, "Erro", "Informado grupo de tributação do ISSQN (id:U01) sem informar a IM (id:C13)",
			"Rejeição: Operação com tributação de ISSQN sem informar a Inscrição Municipal"),
	ERRO1503(1503, "Erro", "Validação de número positivo ou igual a zero.",
			"Rejeição: Valor das deduções para o ISSQN do item (N) não é maior ou igual a zero."),
	ERRO1505(1505, "Erro", "Validação de número maior ou igual a 2,00 (2%) e menorou igual a 5,00 (5%).",
			"Rejeição: Alíquota efetiva do ISSQN do item (N) não é maior ou igual a 2,00 (2%) e menor ou igual a 5,00 (5%)."),
	ERRO1287(1287, "Erro",
			"Validação se Código do Município do FG - ISSQN com dígito inválido. Exceto os códigos descritos no Anexo 2 que apresentam dígito inválido.",
			"Rejeição: Código Município do FG - ISSQN: dígito inválido. Exceto os códigos descritos no Anexo 2 que apresentam dígito inválido."),
	ERRO1509(1509, "Erro", "Se informada TAG, validação de codigo diferente de brancos.",
			"Rejeição:Código municipal de Tributação do ISSQN do Item (N) em branco."),
	ERRO1510(1510, "Erro", "Natureza da Operação de ISSQN diferente de 1, 2, 3, 4, 5, 6, 7 e 8",
			"Rejeição: Código de Natureza da Operação para ISSQN inválido"),
	ERRO1511(1511, "Erro", "Indicador de Incentivo Fiscal do ISSQN diferente de 1 e 2",
			"Rejeição: Indicador de Incentivo Fiscal do ISSQN do item (N) inválido (diferente de 1 e 2)"),
	ERRO1527(1527, "Erro", "Código do Meio de Pagamento empregado para quitação do CF-e-SAT",
			"Rejeição: Código do Meio de Pagamento inválido"),
	ERRO1528(1528, "Erro", "Valor do Meio de Pagamento empregado para quitação do CF-e-SAT, número menor ou igual a zero",
			"Rejeição: Valor do Meio de Pagamento inválido."),
	ERRO1408(1408, "Erro", "Validação se totalizador menor ou igual ao somatório dos valores de Meio de Pagamento (id:VA03)",
			"Rejeição: Valor total do CF-e-SAT maior que o somatório dos valores de Meio de Pagamento empregados em seu pagamento."),
	ERRO1409(1409, "Erro", "Validação se conteúdo menor ou igual ao máximo permitido no arquivo de Parametrização de Uso",
			"Rejeição: Valor total do CF-e-SAT supera o máximo permitido no arquivo de Parametrização de Uso"),
	ERRO1073(1073, "Erro", "Se informada TAG, validação de número positivo ou igual a zero.",
			"Rejeição: Valor de Desconto sobre total não é maior ou igual a zero."),
	ERRO1074(1074, "Erro", "Se informada TAG, validação de número positivo ou igual a zero.",
			"Rejeição: Valor de Acréscimo sobre total não é maior ou igual a zero."),
	ERRO1084(1084, "Erro", "Formato do Certificado Inválido", "Formatação do Certificado não é válido."),
	ERRO1085(1085, "Erro", "Assinatura do Aplicativo Comercial não confere",
			"Assinatura do Aplicativo Comercial não confere com o registro do SAT"),
	ERRO1998(1998, "Erro", "Dados de entrada resultam em valores negativos.",
			"Rejeição: Não é possível gerar o cupom com os dados de entrada informados, pois resultam valores negativos."),
	ERRO1270(1270, "Erro", "Validação se Chave em branco, zeros ou nulo",
			"Rejeição: Chave de acesso do CFe a ser cancelado inválido"),
	ERRO1412(1412, "Erro", "Validar se o CFe Cancelamento refere-se a um CFe emitido nos 30 minutos anteriores ao pedido de cancelamento",
			"Rejeição: CFe de cancelamento não corresponde a um CFe emitido nos 30 minutos anteriores ao pedido de cancelamento"),
	ERRO1210(1210, "Erro",
			"Verificar se o intervalo de tempo entre a emissão do CF-e a ser cancelado e a emissão do respectivo CF-e "
					+ "de cancelamento é não maior que 30 (trinta) minutos.",
			"Rejeição: Intervalo de tempo entre a emissão do CF-e a ser cancelado e a emissão do respectivo CF-e de cancelamento é maior que 30 (trinta) minutos."),
	ERRO1454(1454, "Erro", "CNPJ com zeros, nulo ou DV inválido", "Rejeição: CNPJ da Software House inválido"),
	ERRO1232(1232, "Erro", "Validação se igual ao do CFe a ser cancelado.",
			"Rejeição: CNPJ do destinatário do CF-e de cancelamento diferente daquele do CF-e a ser cancelado."),
	ERRO1233(1233, "Erro", "Validação se igual ao do CFe a ser cancelado.",
			"Rejeição: CPF do destinatário do CF-e de cancelamento diferente daquele do CF-e a ser cancelado."),
	ERRO1218(1218, "Erro", "CF-e-SAT já está cancelado", "Chave de acesso do CF-e-S"),
	ERRO1451(1451, "Erro", "SEFAZ não aceita a vinculação do contribuinte com o desenvolvedor do AC informado",
			"Rejeição: Houve uma quebra de vínculo entre o CNPJ do contribuinte e o CNPJ do desenvolvedor do AC. Esta restrição impede a vinculação com esses dados."),
	ERRO1540(1540, "Erro", "CNPJ da Software House + CNPJ do emitente assinado no campo “signAC” difere do informado no campo “CNPJvalue",
			"Rejeição: CNPJ da Software House + CNPJ do emitente assinado no campo “signAC” difere do informado no campo “CNPJvalue”"),
	ERRO1111(1111, "Erro", "Dados informados no processo de assinatura não são válidos conforme controles da retaguarda",
			"Rejeição: Dados informados no processo de assinatura não são válidos conforme controles da retaguarda"),
	/**
	 * Catch-all entry for an unidentified error. Unknown codes never reach it automatically: get
	 * yields null and getMensagem an empty string for any code not listed, so a caller wanting
	 * this text must ask for 1999 or use the constant directly.
	 */
	ERRO1999(1999, "Erro", "Erro desconhecido", "Rejeição: Erro não identificado");

	/**
	 * All four fields are non-final and each has a setter, so the values given at construction are
	 * only starting values that any caller can overwrite for the rest of the run.
	 */
	private int codigo;
	private String tipo;
	private String descritivo;
	private String regra;

	/**
	 * The parameter order differs from the field order: the third argument is stored as regra and
	 * the fourth as descritivo, matching the constant list above. Swapping them would swap what
	 * getRegra and getDescritivo return and change getMensagem output.
	 */
	private SatErrosAlertas(int codigo, String tipo, String regra, String descritivo) {
		this.codigo = codigo;
		this.tipo = tipo;
		this.descritivo = descritivo;
		this.regra = regra;
	}

	public int getCodigo() {
		return codigo;
	}

	/**
	 * Changing the code changes how get finds this constant. After ERRO1002.setCodigo(2000),
	 * get(2000) returns ERRO1002, and get(1002) returns null unless another constant now holds
	 * 1002. It returns the same constant so calls can be chained.
	 */
	public SatErrosAlertas setCodigo(int codigo) {
		this.codigo = codigo;
		return this;
	}

	public String getTipo() {
		return tipo;
	}

	/**
	 * Returning this lets calls chain, as in ERRO1999.setTipo(...).setRegra(...). The new kind
	 * appears at the start of the first line that getMensagem builds for this code.
	 */
	public SatErrosAlertas setTipo(String tipo) {
		this.tipo = tipo;
		return this;
	}

	public String getDescritivo() {
		return descritivo;
	}

	/**
	 * getMensagem does not use the descriptive text, so changing it only affects callers of
	 * getDescritivo.
	 */
	public SatErrosAlertas setDescritivo(String descritivo) {
		this.descritivo = descritivo;
		return this;
	}

	public String getRegra() {
		return regra;
	}

	/**
	 * The rule text is the second line of getMensagem output, so replacing it changes every later
	 * message built for this code.
	 */
	public SatErrosAlertas setRegra(String regra) {
		this.regra = regra;
		return this;
	}

	/**
	 * Linear scan over a fresh values() array in declaration order, comparing each constant's
	 * current code, including any value set through setCodigo, and returning the first match.
	 */
	public static SatErrosAlertas get(int codigo) {
		for (SatErrosAlertas itens : SatErrosAlertas.values()) {
			if (itens.getCodigo() == codigo) {
				return itens;
			}
		}
		// Reached for any code no constant holds, such as 0, a negative number or 42. The result
		// is null, not ERRO1999, so callers must check it before calling a getter on it.
		return null;
	}

	/**
	 * Builds the message from the kind, the code and the rule text; the descriptive text is not
	 * used. For 1005 the result is "Alerta : 1005", a newline, then the rule text of ALERTA1005.
	 * For an unlisted code the empty string initialised here is returned, never null.
	 */
	public static String getMensagem(int codigo) {
		String retorno = "";
		SatErrosAlertas satErrosAlertas = SatErrosAlertas.get(codigo);
		if (satErrosAlertas != null) {
			// The code is written in plain decimal with no padding. A space-colon-space joins the
			// kind and the code, and a single newline separates that header from the rule text.
			retorno = satErrosAlertas.getTipo() + " : " + Integer.valueOf(satErrosAlertas.getCodigo()).toString() + "\n"
					+ satErrosAlertas.getRegra();
		}
		return retorno;
	}
}
