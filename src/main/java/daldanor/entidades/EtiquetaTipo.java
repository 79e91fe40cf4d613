/*
 * Enumerates label kinds, each with a numeric code and a display description.
 */
package daldanor.entidades;

public enum EtiquetaTipo
{
	PRECO(0, "Preço"),
	PESO(1, "Peso");
	
	private int codigo;
	private String descricao;

	EtiquetaTipo(int codigo, String descricao)
	{
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	/**
	 * Linear search over the constants; an unknown code gives null rather than an exception.
	 */
	public static EtiquetaTipo fromCodigo(int codigo)
	{
		for (EtiquetaTipo etiquetaTipo : EtiquetaTipo.values())
		{
			if (etiquetaTipo.getCodigo() == codigo)
				return etiquetaTipo;
		}
		return null;
	}

	public int getCodigo()
	{
		return codigo;
	}

	public String getDescricao()
	{
		return descricao;
	}

	

	
	
	
}
