/*
 * Declares read-only accessors for a settled amount: the date, net, discount, surcharge, paid,
 * remaining and change values, the FinalizadoraValor entries, the Pdv, counters and the operator;
 * no behaviour is defined here.
 */
package daldanor.entidades;

import java.util.Date;
import java.util.List;

public interface Finalizacao
{
	Date getDataHora();

	double getValorLiquido();

	double getDesconto();

	double getAcrescimo();

	double getValorPago();

	double getValorRestante();

	double getValorTroco();

	double getTodosDescontos();

	List<FinalizadoraValor> getFinalizadoras();

	boolean temContravale();

	Pdv getPdv();

	int getCoo();

	int getCooCancelado();

	Usuario getOperador();
}
