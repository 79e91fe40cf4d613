package br.com.alvonia.gpinpad;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implementa o comando <b>GIX</b>. Obtém informações do pinpad com base na lista de parâmetros.
 */
public final class GIX extends Command {
	/** Identificador do comando <b>ABECS</b>. */
	private static final String ID = "GIX";

	/** Contém a resposta e seus dados, se houver. */
	public static final class Response extends br.com.alvonia.gpinpad.Response.AbecsResponse
			implements Iterable<Parameter> {
		/**
		 * Inicializa a resposta do comando <b>GIX</b>.
		 *
		 * @param rawResponse Dados da resposta.
		 */
		Response(br.com.alvonia.gpinpad.Response rawResponse) {
			// The true flag is passed to the AbecsResponse base. The parameters can be iterated
			// and looked up by id.
			super(rawResponse, true);
		}

		/**
		 * Recupera o parâmetro na primeira ocorrência no payload da resposta pelo seu identificador.
		 *
		 * @param id O identificador do parâmetro procurado.
		 * @param <P> O tipo de parâmetro procurado.
		 * @return O parâmetro procurado ou nulo se não for encontrado.
		 */
		public <P extends Parameter> P getParameter(int id) {
			List<Parameter> parameterList = getParameters(id);
			// Only the first match is returned, and the cast to P is unchecked; asking for the
			// wrong type fails at the caller's assignment.
			return parameterList.isEmpty() ? null : (P)parameterList.get(0);
		}

		// docs omitido (o mesmo da classe).
		@Override
		public GIX getCommand() {
			return (GIX)super.getCommand();
		}

		// docs omitido (o mesmo da classe).
		@Override
		public String toString() {
			// Identificação e status da resposta...
			StringBuilder sb = new StringBuilder(super.toString());
			boolean hasParameter = false;
			int counter = 0;

			// Lista de parâmetros retornada...
			for (Parameter parameter : this) {
				if (!hasParameter) {
					// Primeiro parâmetro...
					hasParameter = true;
					sb.append(" { ");
				}

				// Avalia se deve separar por vírgula...
				if (counter > 0) {
					sb.append(", ");
				}

				// Identificadores...
				sb.append(String.format("0x%04x", parameter.getId()));
				// Only classes named with the PP_ prefix have their class name added next to the
				// hex id.
				if (parameter.getClass().getSimpleName().startsWith("PP_")) {
					sb.append(String.format(" (%s)", parameter.getClass().getSimpleName()));
				}
				sb.append(": ");

				// Valor...
				if (parameter instanceof Parameter.StringParameter) {
					sb.append("\"").append(parameter).append("\"");
				} else {
					sb.append("{ ").append(parameter).append(" }");
				}
				counter++;
			}

			// Fim da lista encontrada...
			if (hasParameter) {
				sb.append(" }");
			}
			return sb.toString();
		}

		// docs omitido (o mesmo da classe).
		@Override
		public Iterator<Parameter> iterator() {
			return getIterator();
		}
	}

	/** Tags ABECS solicitadas. */
	private final SPE_IDLIST speIdList;

	/** Corpo do comando (CLRDATA). */
	private final AbecsBuffer clrdata;

	/**
	 * Constrõi o comando.
	 *
	 * @param idList Identificadores dos parâmetros solicitados.
	 */
	public GIX(int... idList) {
		// The id list is validated by SPE_IDLIST, and the body is built once here and reused on
		// every send.
		super(ID, false);

		// Valida...
		speIdList = new SPE_IDLIST(idList);

		// Constrõi...
		clrdata = new AbecsBuilder(ID).addParameter(speIdList).build();
	}

	/**
	 * @return Os identificadores dos parâmetros a serem recuperados.
	 */
	public Set<Integer> getIdList() {
		return speIdList.getIdSet();
	}

	// docs omitido (o mesmo da classe).
	@Override
	public Response send(Connection connection) throws IOException {
		return (Response)super.send(connection);
	}

	// docs omitido (o mesmo da classe).
	@Override
	protected Response readResponse(Connection connection) throws IOException {
		return new Response(super.readResponse(connection));
	}

	// docs omitido (o mesmo da classe).
	@Override
	protected AbecsBuffer getCLRDATA() {
		// Sem restrições: repassa o buffer...
		return clrdata;
	}

	// docs omitido (o mesmo da classe).
	@Override
	public String toString() {
		// Acrescenta os identificadores...
		return String.format("%s { SPE_IDLIST: [%s] }", super.toString(), speIdList);
	}
}
