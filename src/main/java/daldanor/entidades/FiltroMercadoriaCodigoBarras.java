/*
 * Carries a description text and a boolean flag as plain get/set properties; nothing here checks
 * or interprets either value.
 */
package daldanor.entidades;

public class FiltroMercadoriaCodigoBarras
{
	private String descricao;
	
	private boolean descricaoContem;

	public String getDescricao()
	{
		return descricao;
	}

	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}

	public boolean isDescricaoContem()
	{
		return descricaoContem;
	}

	public void setDescricaoContem(boolean descricaoContem)
	{
		this.descricaoContem = descricaoContem;
	}	
	
	
}
