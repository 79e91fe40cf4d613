package daldanor.pdv.impressao;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.DateUtils;
import daldanor.common.utils.Reflections;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe para impressao customizada.
 *
 */
public class ImpressaoCustomizada {

	/**
	 * Metodos aceitos.
	 */
	private enum Metodo {
		LPAD, RPAD, FORMATA_CPF_CNPJ, FORMATA_DATA, FORMATA_DATA_HORA, FORMATA_MOEDA
	}

	private String leiaute;

	private int tamanhoLinha;

	public ImpressaoCustomizada(String leiaute, int tamanhoLinha) {
		this.leiaute = leiaute;
		this.tamanhoLinha = tamanhoLinha;
	}

	/**
	 * Processa o leiaute, substituindo chaves e metodos por valores. Ex: $lpad({Venda.dataVenda}, -, 10) =>
	 * "valorDataVenda" preenchido a esquerda
	 *
	 * @param entidades
	 *            entidades disponiveis para substituicoes das chaves
	 * @return leiaute processado
	 */
	public String processa(Object... entidades) {
		// Keys are replaced before methods run, so method arguments already hold the entity
		// values, e.g. $lpad({Venda.idVenda}, 0, 5) with an idVenda of 42 becomes "00042".
		StringBuilder retorno = new StringBuilder(leiaute.length());
		// Trailing empty lines are dropped by split, and every kept line, including the last, gets
		// a '\n'.
		String[] linhas = leiaute.split("\\r?\\n");

		for (String linha : linhas) {

			StringBuilder chave = new StringBuilder();
			StringBuilder linhaRetorno = new StringBuilder(linha.length());
			boolean pegandoChave = false;

			// A '{' with no '}' on the same line drops the rest of that line, because the partial
			// key is discarded when the line ends. A second '{' inside a key becomes part of the
			// key text.
			for (char c : linha.toCharArray()) {

				// se está pegando a chave, e encontrou o fim, a substitui
				if (pegandoChave) {
					if (c == '}') {
						linhaRetorno.append(substituiChave(chave.toString(), entidades));
						pegandoChave = false;
						chave.setLength(0); // proxima chave
					} else {
						chave.append(c);
					}
				} else if (c == '{') {
					pegandoChave = true;
				} else { // caso nao estiver pegando chave, adiciona o valor
					linhaRetorno.append(c);
				}
			}

			processaMetodos(linhaRetorno);
			// Truncation happens after the methods run, so the width limit applies to the final,
			// padded text.
			retorno.append(StringUtil.substring(linhaRetorno.toString(), 0, tamanhoLinha));
			retorno.append('\n');
		}

		return retorno.toString();
	}

	/**
	 * Processa a linha com os metodos.
	 *
	 * @param linhaRetorno
	 *            linha a ser processada.
	 */
	private void processaMetodos(StringBuilder linhaRetorno) {

		// Matching is case-insensitive because the line is lowercased before startsWith. Only
		// these six prefixes, with the opening parenthesis, are treated as commands.
		Map<String, Metodo> metodosMap = new HashMap<>();

		metodosMap.put("$lpad(", Metodo.LPAD);
		metodosMap.put("$rpad(", Metodo.RPAD);
		metodosMap.put("$formata_cpf_cnpj(", Metodo.FORMATA_CPF_CNPJ);
		metodosMap.put("$formata_data(", Metodo.FORMATA_DATA);
		metodosMap.put("$formata_data_hora(", Metodo.FORMATA_DATA_HORA);
		metodosMap.put("$formata_moeda(", Metodo.FORMATA_MOEDA);

		for (int i = 0; i < linhaRetorno.length(); i++) {
			Character atual = linhaRetorno.charAt(i);

			if (atual == '$') {
				// a Substring vai do dolar em diante para evitar substituicoes de parametros errados, ex: $lorem$lpad(ola, -, 2)
				String substring = linhaRetorno.substring(i).toLowerCase();

				for (Map.Entry<String, Metodo> entry : metodosMap.entrySet()) {
					final String chave = entry.getKey();

					if (substring.startsWith(chave)) {
						int tamanhoAntes = linhaRetorno.length();
						Integer posicaoFinal = extraiPosicaoFinal(linhaRetorno, i);
						this.processaMetodo(linhaRetorno, i, entry.getValue());
						// Scanning resumes after the length of the method name and does not
						// re-read from the start of the inserted value, but never past the end of
						// a shorter value (or of a removed command), so a command right after it
						// is still read.
						i += chave.length() - 1;
						if (posicaoFinal != null) {
							i = Math.min(i, posicaoFinal + linhaRetorno.length() - tamanhoAntes);
						}
						break;
					}
				}
			}

		}
	}

	/**
	 * Extrai os argumentos, separados por virgula, entre o primeiro parentesis aberto apos a posicao inicial e a
	 * posicao final.
	 *
	 * @param sb
	 *            string onde o metodo esta
	 * @param posicaoInicial
	 *            incio da leitura
	 * @param posicaoFinal
	 *            fim da leitura
	 * @return argumentos
	 */
	private String[] extraiArgumento(StringBuilder sb, int posicaoInicial, int posicaoFinal) {

		// Arguments run from the first '(' after the '$' up to the first ')'. A value containing
		// ')' or ',' therefore breaks the argument list.
		int inicioArgumento = sb.indexOf("(", posicaoInicial) + 1;
		// The pattern ",\\s*" drops spaces after each comma, so "$lpad(x, -, 10)" gives the
		// arguments "x", "-" and "10". The fill argument cannot be a comma or start with
		// whitespace.
		return sb.substring(inicioArgumento, posicaoFinal).split(",\\s*");
	}

	/**
	 * Extrai a posicao do primeiro parentesis fechando a partir da posicao inicial.
	 *
	 * @param sb
	 *            string onde o metodo esta
	 * @param posicaoInicial
	 *            incio da leitura
	 */
	private Integer extraiPosicaoFinal(StringBuilder sb, int posicaoInicial) {

		// Returns the first ')' at or after the '$'. Nesting is not counted.
		for (int i = posicaoInicial; i < sb.length(); i++) {
			if (sb.charAt(i) == ')') {
				return i;
			}
		}

		return null;
	}

	/**
	 * Processa o metodo passado, ex: $lpad(valor, -, 10)
	 *
	 * @param sb
	 *            a string contendo o metodo
	 * @param posicaoInicial
	 *            posicao inicial do metodo
	 * @param metodoChamado
	 *            tipo do metodo
	 */
	private void processaMetodo(StringBuilder sb, int posicaoInicial, Metodo metodoChamado) {
		Integer posicaoFinal = extraiPosicaoFinal(sb, posicaoInicial);

		if (posicaoFinal == null) {
			// An unclosed command is left in the line exactly as written.
			return; // nao contem fim, logo o parentesis fechando nao foi encontrado, portanto inválido
		}

		String[] valores = extraiArgumento(sb, posicaoInicial, posicaoFinal);
		String valorRet = "";

		// primeiro argumento vazio (ex: chave sem valor) remove o comando da linha
		if (StringUtil.nullOrEmpty(valores[0])) {
			sb.replace(posicaoInicial, posicaoFinal + 1, "");
			return;
		}

		try {

			// completando o faltante baseado no tipo do metodo
			switch (metodoChamado) {
			case LPAD:
				valorRet = lpad(valores[0], valores[1], Integer.parseInt(valores[2].trim()));
				break;

			case RPAD:
				valorRet = rpad(valores[0], valores[1], Integer.parseInt(valores[2].trim()));
				break;

			case FORMATA_CPF_CNPJ:
				valorRet = formataCpfCnpj(valores[0]);
				break;
			case FORMATA_DATA:
				valorRet = formataData(valores[0]);
				break;
			case FORMATA_DATA_HORA:
				valorRet = formataDataHora(valores[0]);
				break;
			case FORMATA_MOEDA:
				valorRet = formataMoeda(valores[0]);
				break;
			default:
				break;
			}

			// caso um valor invalido seja passado, ele nao substituira em nada, logo nao deletando o comando para utilizador ver onde
			// corrigir
			if (!StringUtil.nullOrEmpty(valorRet)) {
				sb.replace(posicaoInicial, posicaoFinal + 1, valorRet);
			}
		} catch (Exception e) {
			DaldanorLogger.error(e);
		}
	}


	/**
	 * @param chave
	 *            chave na forma Venda.IdVenda
	 * @param entidades
	 *            entidades a serem usadas
	 * @return propriedade substituida
	 */
	private String substituiChave(String chave, Object... entidades) {

		// The key must contain a '.'; the text before the first dot is compared with the entity's
		// simple class name. A key without a '.' prints as an empty string, as an unknown entity.
		int fimClass = chave.indexOf('.');
		if (fimClass < 0) {
			DaldanorLogger.error("Entidade " + chave + " com declaração errada ou inexistente");
			return "";
		}
		String className = chave.substring(0, fimClass);
		String property = chave.substring(fimClass + 1);

		// The first entity whose simple class name matches is used, and null entries are skipped.
		// A null property value prints as an empty string.
		for (Object ent : entidades) {

			if (ent != null && ent.getClass().getSimpleName().equals(className)) {
				try {
					Object value = Reflections.getValue(ent, property);

					return value == null ? "" : value.toString();
				} catch (Exception e) {
					DaldanorLogger.error("Propriedade " + property + " não pertence a entidade " + ent.getClass().getSimpleName());
					return "";
				}

			}

		}

		DaldanorLogger.error("Entidade " + className + " com declaração errada ou inexistente");
		return "";
	}

	/**
	 * Preenche o valor com o preenchimento à esquerda até o tamanho passado.
	 *
	 * @param texto
	 *            texto que será preenchido
	 * @param preenchimento
	 *            valor do preenchimento
	 * @param tamanho
	 *            tamanho final
	 * @return texto preenchido a esquerda
	 */
	private String lpad(String texto, String preenchimento, int tamanho) {
		return StringUtils.leftPad(texto, tamanho, preenchimento);
	}

	/**
	 * Preenche o valor com o preenchimento à direita até o tamanho passado.
	 *
	 * @param texto
	 *            texto que será preenchido
	 * @param preenchimento
	 *            valor do preenchimento
	 * @param tamanho
	 *            tamanho final
	 * @return texto preenchido a direita
	 */
	private String rpad(String texto, String preenchimento, int tamanho) {
		return StringUtils.rightPad(texto, tamanho, preenchimento);
	}

	/**
	 * Formata a string para CPF ou CNPJ.
	 *
	 * @param texto
	 *            texto que será formatado
	 * @return CPF ou CNPJ formatado
	 */
	private String formataCpfCnpj(String texto) {
		// Only lengths of exactly 11 (CPF) or 14 (CNPJ) are formatted. Any other length returns
		// "", which keeps the command in place.
		if (texto.length() == 11) {
			return Utl.formataCPF(texto);
		} else if (texto.length() == 14) {
			return Utl.formataCNPJ(texto);
		}

		return "";
	}

	/**
	 * Formata a data.
	 *
	 * @param argumento
	 *            texto que será formatado
	 * @return data formatada
	 */
	private String formataData(String argumento) {
    Date data = DateUtils.parseAnyDate(argumento);
    return DateUtils.dateToStr(data, DateUtils.FormatsDate.DATE);
	}

	/**
	 * Formata a data com hora.
	 *
	 * @param argumento
	 *            texto que será formatado
	 * @return data formatada
	 */
	private String formataDataHora(String argumento) {
		Date data = DateUtils.parseAnyDate(argumento);
		return DateUtils.dateToStr(data, DateUtils.FormatsDate.DATE_TIME);
	}

	/**
	 * Converte o texto em valor monetario.
	 *
	 * @param texto
	 *            texto que será formatado
	 * @return valor convertido
	 */
	private String formataMoeda(String texto) {
		Double valor = Utl.formataMoeda(texto);
		// The result is Double.toString output, e.g. 10.5 prints as "10.5", not as a currency
		// string.
		return valor.toString();
	}

}
