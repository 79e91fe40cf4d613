/*
 * Serializable mutable bean documented in the OpenAPI schema as MercadoriaCodigo.
 */
package daldanor.integracao.vos;

import io.swagger.v3.oas.annotations.media.Schema;
import java.io.Serializable;

/**
 * Additional barcode of a product, with the package quantity it stands for.
 */
@Schema(name = "MercadoriaCodigo")
public class MercadoriaCodigoInt implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Code kept as text so leading zeros of barcodes survive.
	 */
	private String codigo;
	/**
	 * Double so fractional quantities fit; unset reads as 0.
	 */
	private double qtdeEmbalagem;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public double getQtdeEmbalagem() {
		return qtdeEmbalagem;
	}

	public void setQtdeEmbalagem(double qtdeEmbalagem) {
		this.qtdeEmbalagem = qtdeEmbalagem;
	}

}
