package daldanor.pdv.nf;

import java.io.ByteArrayOutputStream;

/**
 * Each call takes an DaldanorNF and returns one that carries the result and error state.
 */
public interface NFDaldanor 
{	
	public DaldanorNF enviaNfce(DaldanorNF daldanorNF);

	public DaldanorNF enviaCancelamento(DaldanorNF daldanorNF);

	public DaldanorNF consultarUltimoFiscal(DaldanorNF daldanorNF);

	public DaldanorNF consultaStatusServico(DaldanorNF daldanorNF);
	
	/**
	 * Renders the coupon into the given stream.
	 */
	public String ImpressaoCupom(ByteArrayOutputStream output);
	
}
