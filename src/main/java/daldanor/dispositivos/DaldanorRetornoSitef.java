/*
 * Maps the numeric return codes of the CliSiTef library to constants that carry a Portuguese
 * description for the operator. Each constant stores its code and text. getRetornoSitef scans the
 * constants in declaration order and returns the first one whose code matches. Codes with no
 * constant fall back by sign: positive values become NEGADO_OPERADORA and negative ones become
 * ERRO_NAO_DOCUMENTADO.
 */
package daldanor.dispositivos;

import java.util.ArrayList;
import java.util.EnumSet;

public enum DaldanorRetornoSitef
{
// @formatter:off
	SUCESSO (0, "Sucesso"),
	/**
	 * Positive codes from 2 to 13 report configuration and startup errors, while the generic
	 * positive refusal uses 1, and getRetornoSitef routes unknown positive codes to it.
	 */
	LOJA_INVALIDA (2, "Código da loja inválido"),
	TERMINAL_INVALIDO (3, "Código de terminal inválido"),
	ERRO_IP (6, "Erro na inicialização do Tcp/Ip"),
	EROO_MEMORIA (7, "Falta de memória"),
	ERRO_DLL (8, "Não encontrou a CliSiTef ou ela está com problemas"),
	ERRO_CONFIG_SITEF (9, "Configuração de servidores SiTef foi excedida."),
	ERRO_ACESSO_SITEF (10, "Erro de acesso na pasta CliSiTef (possível falta de permissão para escrita)"),
	ERRO_INVALIDO_AUTOMACAO (11, "Dados inválidos passados pela automação."),
	ERRO_MODO_SEGURO (12, "Modo seguro não ativo (possível falta de configuração no servidor SiTef do arquivo .cha)."),
	ERRO_CAMINHO_DLL (13, "Caminho DLL inválido (o caminho completo das bibliotecas está muito grande)."),
	
	NEGADO_OPERADORA (1, "Negado pela Operadora."),
	/**
	 * Its description is empty, so a caller that shows getDescricao displays nothing for this
	 * code.
	 */
	CONTINUAR (10000, ""),
	FALHAINICIALIZAR (-1, "Módulo não inicializado. O PDV tentou chamar alguma rotina sem antes executar a função configura."),
	CANCELADA_OPERADOR (-2, "Operação cancelada pelo operador."),
	FUNCAO_MODALIDADE_INVALIDA (-3, "O parâmetro função / modalidade é inexistente/inválido."),
	FALTA_MEMORIA (-4, "Falta de memória no PDV"),
	SEM_COM_SITEF (-5, "Sem comunicação com o SiTef."),
	CANCELADA_USUARIO (-6, "Operação cancelada pelo usuário (no pinpad)."),
	SITEFSEMFUNCAO (-8, "A CliSiTef não possui a implementação da função necessária, provavelmente está desatualizada (a CliSiTefI é mais recente)."),
	ERRO_FLUXO (-9, "A automação chamou a rotina ContinuaFuncaoSiTefInterativo sem antes iniciar uma\r\n" +
	                "função iterativa."),
	FALTA_PARAMETROS (-10, "Algum parâmetro obrigatório não foi passado pela automação comercial"),
	ERRO_ITERACAO (-12, ""),
	ERRO_CANCELAPENDENCIA (-13, "Documento fiscal não encontrado nos registros da CliSiTef. Retornado em funções de consulta tais como ObtemQuantidadeTransaçõesPendentes."),
	CANCELADA_AUTOMACAO (-15, "Operação cancelada pela automação comercial."),
	PARAMETRO_INVALIDO (-20, "Parâmetro inválido passado para a função."),
	ERRO_LEXICO (-21, " Utilizada uma palavra proibida, por exemplo SENHA, para coletar dados em aberto no"
	             + " pinpad. Por exemplo na função ObtemDadoPinpadDiretoEx"),
	CORRESPONDENTE_BANCARIO (-25, "Erro no Correspondente Bancário: Deve realizar sangria."),
	ACESSO_ARQUIVO (-30, "Erro de acesso ao arquivo. Certifique-se que o usuário que roda a aplicação tem direitos de leitura/escrita"),
	NEGADA_SITEF (-40, "Transação negada pelo servidor SiTef"),
	DADOS_INVALIDOS (-41, "Dados inválidos"),
	ERRO_PINPAD_42 (42, "Erro Pinpad"),
	ERRO_PINPAD (-43, "Problema na execução de alguma das rotinas no pinpad"),
	
	SEGURANCA (-50, "Transação não segura."),
	INTERNO (-100, " Erro interno do módulo."),
	
	EXISTE_PENDENTE(9998, "Existe transações pendentes para o pdv"),
	/**
	 * Fallback for negative codes that have no constant; its own code 99999 also resolves to it
	 * through the lookup loop.
	 */
	ERRO_NAO_DOCUMENTADO (99999, "");
// @formatter:on

	int opCode;
	String descricao;

	private DaldanorRetornoSitef(int opCode, String descricao)
	{
		this.opCode = opCode;
		this.descricao = descricao;
	}

	public int getOpCode()
	{
		return opCode;
	}

	public String getDescricao()
	{
		return descricao;
	}

	/**
	 * Linear lookup: -5 returns SEM_COM_SITEF, 5 has no constant and returns NEGADO_OPERADORA, and
	 * -7 returns ERRO_NAO_DOCUMENTADO. All codes are distinct, so declaration order never changes
	 * the result.
	 */
	public static DaldanorRetornoSitef getRetornoSitef(int opCode)
	{
		// The EnumSet is copied into a list only to be iterated; the set itself already iterates
		// in declaration order.
		for (DaldanorRetornoSitef iteracao : new ArrayList<DaldanorRetornoSitef>(EnumSet.allOf(DaldanorRetornoSitef.class)))
		{
			if (opCode == iteracao.opCode)
			{
				return iteracao;
			}
		}
		if (opCode > 0)
		{
			return NEGADO_OPERADORA;
		}
		return ERRO_NAO_DOCUMENTADO;
	}
}
