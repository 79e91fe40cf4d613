/*
 * Holds one price of an Elemento for a store and a price table. Each link is kept both as a
 * serialized int id and as a transient cached object, which is loaded from its DAO on first access
 * or when the id no longer matches the cache. The object setters keep the two in step and set the
 * id to 0 for null. The store name and code are copied from the loaded Loja when they are read.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.ElementoDao;
import daldanor.daos.LojaDao;
import daldanor.daos.TabelaPrecoDao;

public class ElementoPreco extends Entity<Integer>
{	
	private static final long serialVersionUID = -7694820564296905514L;
	private int elementoId;
	private transient Elemento elemento;
	private int lojaId;
	private transient Loja loja;
	private int tabelaPrecoId;
	private transient TabelaPreco tabelaPreco;
	private double valor;
	private String lojaNomeFantasia;
	private Integer lojaCodigo;
	
	
	public ElementoPreco()
	{
		
	}


	public int getElementoId()
	{
		return elementoId;
	}


	public void setElementoId(int elementoId)
	{
		this.elementoId = elementoId;
	}


	public Elemento getElemento()
	{
		// Reloads when nothing is cached or when setElementoId changed the id; a failed find
		// leaves null, so the next call queries again.
		if (elemento == null || elementoId != elemento.getId())
		{
			setElemento(Dao.getDao(ElementoDao.class).find(elementoId));
		}
		
		return elemento;
	}


	public void setElemento(Elemento elemento)
	{
		this.elementoId = elemento != null ? elemento.getId() : 0;
		this.elemento = elemento;
	}


	public int getLojaId()
	{
		return lojaId;
	}


	public void setLojaId(int lojaId)
	{
		this.lojaId = lojaId;
	}


	public Loja getLoja()
	{
		if (loja == null || lojaId != loja.getId())
		{
			setLoja(Dao.getDao(LojaDao.class).find(lojaId));
		}
		
		return loja;
	}


	public void setLoja(Loja loja)
	{
		this.lojaId = loja != null ? loja.getId() : 0;
		this.loja = loja;
	}


	public int getTabelaPrecoId()
	{
		return tabelaPrecoId;
	}


	public void setTabelaPrecoId(int tabelaPrecoId)
	{
		this.tabelaPrecoId = tabelaPrecoId;
	}


	public TabelaPreco getTabelaPreco()
	{
		if (tabelaPreco == null || tabelaPrecoId != tabelaPreco.getId())
		{
			setTabelaPreco(Dao.getDao(TabelaPrecoDao.class).find(tabelaPrecoId));
		}
		
		return tabelaPreco;
	}


	public void setTabelaPreco(TabelaPreco tabelaPreco)
	{
		this.tabelaPrecoId = tabelaPreco != null ? tabelaPreco.getId() : 0;
		this.tabelaPreco = tabelaPreco;
	}


	public double getValor()
	{
		return valor;
	}


	public void setValor(double valor)
	{
		this.valor = valor;
	}	
	
	public String getNomeFantasiaLoja()
	{
		// Refreshed from the Loja on every read; when no Loja is found, the last stored name is
		// returned.
		if (getLoja() != null)
			lojaNomeFantasia = getLoja().getNomeFantasia();

		return lojaNomeFantasia;
	}
	
	public Integer getLojaCodigo()
	{
		// Same rule as the store name: the stored code is kept only when the Loja cannot be
		// loaded.
		if (getLoja() != null)
			lojaCodigo = getLoja().getCodigo();

		return lojaCodigo;
	}
}
