/*
 * Gson target for the Cresce Venda customer lookup reply: a wrapper holding a return code plus the
 * customer's name, point total and balance, mapped from the JSON keys code, user, total_points and
 * total_balance.
 */
package daldanor.integracao.crm.crescevenda;

import com.google.gson.annotations.SerializedName;

public class CresceVendaClienteConsultaResponse extends CresceVendaResponse {

	private ConsultaRet response;

	public ConsultaRet getResponse() {
		return response;
	}

	public class ConsultaRet {

		/**
		 * consultaCliente treats the value 200 as a registered customer and anything else as not
		 * registered.
		 */
		@SerializedName("code")
		private int codigoRetorno;

		private ConsultaRetCliente user;

		public int getCodigoRetorno() {
			return codigoRetorno;
		}

		public ConsultaRetCliente getUser() {
			return user;
		}
	}

	public class ConsultaRetCliente {
		private String name;
		@SerializedName("total_points")
		private int pontos;
		@SerializedName("total_balance")
		private double saldo;

		public String getName() {
			return name;
		}

		public int getPontos() {
			return pontos;
		}

		public double getSaldo() {
			return saldo;
		}
	}
}
