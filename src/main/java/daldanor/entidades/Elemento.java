/*
 * Models one node of an element tree that is persisted by ids. Children are kept as a
 * comma-separated id string in filhosId and loaded on demand through ElementoDao. The linked
 * Mercadoria and SetorImpressao are cached objects that are reloaded by id whenever the cache is
 * empty or its id no longer matches. adicionaFilho, removeFilho and setFilhos rewrite filhosId and
 * drop the cached list, so the next getFilhos reloads and reorders it. getValorSugerido walks the
 * tree to build suggested values per store and price table, and preencheHierarquiaElementos finds
 * the path down to a given element.
 */
package daldanor.entidades;

import daldanor.common.persistance.DaldanorMidia;
import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ElementoDao;
import daldanor.daos.ElementoPrecoDao;
import daldanor.daos.LojaDao;
import daldanor.daos.MercadoriaDao;
import daldanor.daos.MercadoriaPrecoDao;
import daldanor.daos.SetorImpressaoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Elemento extends Entity<Integer>
{
	private static final long serialVersionUID = 2715385666874412041L;
	private String descricao;
	private String detalhes;
	private DaldanorMidia imagem;
	private ElementoTipo tipo;
	private IngredienteTipo ingredienteTipo;
	/**
	 * Transient cache for mercadoriaId; after Java deserialization it is null and getMercadoria
	 * reloads it by id.
	 */
	private transient Mercadoria mercadoria;
	private int mercadoriaId;
	private transient SetorImpressao setorImpressao;
	private int setorImpressaoId;
	private int qtdeMinimaTotal;
	private int qtdeMaximaTotal;
	private int qtdeMaximaFilhos;
	/**
	 * Comma-separated child ids; its order is the order reordenaFilhos gives to filhos, and
	 * setting it clears the cached list.
	 */
	private String filhosId;
	/**
	 * Children built from filhosId; null means they are not loaded yet.
	 */
	private List<Elemento> filhos;
	private List<ElementoPreco> precos;
	/**
	 * Last list built by getValorSugerido(); because it is transient, the lookup by store and
	 * table recomputes it after deserialization.
	 */
	private transient List<ValorSugerido> valoresSugeridos;
	private String mercadoriaCodigo;
	private Integer paiId;

	public Elemento()
	{
	}

	public String getDescricao()
	{
		return descricao;
	}

	public void setDescricao(String descricao)
	{
		this.descricao = descricao;
	}

	public String getDetalhes()
	{
		return detalhes;
	}

	public void setDetalhes(String detalhes)
	{
		this.detalhes = detalhes;
	}

	public DaldanorMidia getImagem()
	{
		return imagem;
	}

	public void setImagem(DaldanorMidia imagem)
	{
		this.imagem = imagem;
	}

	public ElementoTipo getTipo()
	{
		return tipo;
	}

	public void setTipo(ElementoTipo tipo)
	{
		this.tipo = tipo;
	}

	public IngredienteTipo getIngredienteTipo()
	{
		return ingredienteTipo;
	}

	public void setIngredienteTipo(IngredienteTipo ingredienteTipo)
	{
		this.ingredienteTipo = ingredienteTipo;
	}

	public String getMercadoriaCodigo()
	{
		// May query MercadoriaDao through getMercadoria; when a Mercadoria is found, the stored
		// code is brought in line with its code, otherwise the last stored code is returned
		// unchanged.
		boolean temMercadoria = getMercadoria() != null;

		if (temMercadoria && (StringUtil.nullOrEmpty(mercadoriaCodigo)
				|| mercadoriaCodigo != String.valueOf(getMercadoria().getCodigo())))
		{
			mercadoriaCodigo = getMercadoria().getCodigo();
		}

		return mercadoriaCodigo;
	}

	public Mercadoria getMercadoria()
	{
		// Reloads when nothing is cached or when setMercadoriaId has changed the id; if find
		// returns null, the field stays null and every later call queries again.
		if (mercadoria == null || mercadoriaId != mercadoria.getId())
		{
			setMercadoria(Dao.getDao(MercadoriaDao.class).find(mercadoriaId));
		}

		return mercadoria;
	}

	public void setMercadoria(Mercadoria mercadoria)
	{
		// Keeps the id and the cached object in step; a null Mercadoria resets the id to 0.
		this.mercadoriaId = mercadoria == null ? 0 : mercadoria.getId();
		this.mercadoria = mercadoria;
	}

	public int getMercadoriaId()
	{
		return mercadoriaId;
	}

	public void setMercadoriaId(int mercadoriaId)
	{
		// Only the id changes; the mismatch with the cached object makes the next getMercadoria
		// reload.
		this.mercadoriaId = mercadoriaId;
	}

	public SetorImpressao getSetorImpressao()
	{
		// Same lazy reload rule as getMercadoria, keyed on setorImpressaoId.
		if (setorImpressao == null || setorImpressaoId != setorImpressao.getId())
		{
			setSetorImpressao(Dao.getDao(SetorImpressaoDao.class).find(setorImpressaoId));
		}
		
		return setorImpressao;
	}

	public void setSetorImpressao(SetorImpressao setorImpressao)
	{
		this.setorImpressaoId = setorImpressao == null ? 0 : setorImpressao.getId();
		this.setorImpressao = setorImpressao;
	}

	public void setSetorImpressaoId(int setorImpressaoId)
	{
		this.setorImpressaoId = setorImpressaoId;
	}

	public int getQtdeMinimaTotal()
	{
		return qtdeMinimaTotal;
	}

	public void setQtdeMinimaTotal(int qtdeMinimaTotal)
	{
		this.qtdeMinimaTotal = qtdeMinimaTotal;
	}

	public int getQtdeMaximaTotal()
	{
		return qtdeMaximaTotal;
	}

	public void setQtdeMaximaTotal(int qtdeMaximaTotal)
	{
		this.qtdeMaximaTotal = qtdeMaximaTotal;
	}

	public int getQtdeMaximaFilhos()
	{
		return qtdeMaximaFilhos;
	}

	public void setQtdeMaximaFilhos(int qtdeMaximaFilhos)
	{
		this.qtdeMaximaFilhos = qtdeMaximaFilhos;
	}

	public void adicionaFilho(Elemento filho)
	{
		getFilhos().add(filho);
		// Setting the ids drops the cached list, so the next getFilhos reloads from ElementoDao
		// and the added element appears only if listByIds returns it.
		setFilhosId(idsFromList(getFilhos()));
	}

	public void removeFilho(Elemento filho)
	{
		// Children are matched by id passed through Utils.ubx, so every child with that id is
		// removed, not just the given instance.
		getFilhos().removeIf(f -> Utils.ubx(filho.getId()) == Utils.ubx(f.getId()));
		setFilhosId(idsFromList(getFilhos()));
	}

	public String getFilhosId()
	{
		return filhosId;
	}

	public void setFilhosId(String filhosId)
	{
		this.filhosId = filhosId;
		// Clearing the cache keeps filhos consistent with the new ids; getFilhos rebuilds it on
		// the next call.
		this.filhos = null;
	}

	public List<Elemento> getFilhos()
	{
		if (filhos == null)
		{
			// Loads the children named in filhosId and puts them in that order; an empty filhosId
			// gives an empty list.
			filhos = reordenaFilhos(Dao.getDao(ElementoDao.class).listByIds(filhosId));
		}

		return filhos;
	}

	public void setFilhos(List<Elemento> filhos)
	{
		this.filhos = filhos;
		// getFilhos returns the list just set and its ids go into filhosId, but setFilhosId then
		// clears the field, so later reads reload from ElementoDao instead of returning this list.
		setFilhosId(idsFromList(getFilhos()));
	}

	public ElementoTipo getTipoFilhos()
	{
		// The first child's type stands for all children, and null means there are none;
		// getValorSugerido picks its branch from this.
		Elemento primeiroFilho = null;
		if (!getFilhos().isEmpty())
			primeiroFilho = getFilhos().get(0);

		return primeiroFilho == null ? null : primeiroFilho.getTipo();
	}

	public List<ElementoPreco> getPrecos()
	{
		// Never returns null: a null or empty list is replaced by a new empty list that is stored
		// in the field.
		if (Utils.nullOrEmpty(precos))
		{
			precos = new ArrayList<>();
		}

		return precos;
	}

	public void setPrecos(List<ElementoPreco> precos)
	{
		this.precos = precos;
	}

	/**
	 * Suggested value for one store and price table; it is an inner non-static class, so each
	 * instance is bound to an Elemento.
	 */
	public class ValorSugerido
	{
		private Integer lojaId;
		private Integer lojaCodigo;
		private String lojaNomeFantasia;
		private Integer tabelaPrecoId;
		private Integer tabelaPrecoCodigo;
		private Double valor;

		public Integer getLojaId()
		{
			return lojaId;
		}

		public void setLojaId(Integer lojaId)
		{
			this.lojaId = lojaId;
		}

		public Integer getLojaCodigo()
		{
			return lojaCodigo;
		}

		public void setLojaCodigo(Integer lojaCodigo)
		{
			this.lojaCodigo = lojaCodigo;
		}

		public String getLojaNomeFantasia()
		{
			return lojaNomeFantasia;
		}

		public void setLojaNomeFantasia(String lojaNomeFantasia)
		{
			this.lojaNomeFantasia = lojaNomeFantasia;
		}

		public Integer getTabelaPrecoId()
		{
			return tabelaPrecoId;
		}

		public void setTabelaPrecoId(Integer tabelaPrecoId)
		{
			this.tabelaPrecoId = tabelaPrecoId;
		}

		public Integer getTabelaPrecoCodigo()
		{
			return tabelaPrecoCodigo;
		}

		public void setTabelaPrecoCodigo(Integer tabelaPrecoCodigo)
		{
			this.tabelaPrecoCodigo = tabelaPrecoCodigo;
		}

		public Double getValor()
		{
			// A null value reads as 0.0 and is stored, so the sums in getValorSugerido never meet
			// null.
			if (valor == null)
				valor = 0.0;
			return valor;
		}

		public void setValor(Double valor)
		{
			this.valor = valor;
		}

		public ValorSugerido(Integer lojaId, Integer lojaCodigo, String lojaNomeFantasia,
				Integer tabelaPrecoId, Integer tabelaPrecoCodigo, Double valor)
		{
			super();
			this.lojaId = lojaId;
			this.lojaCodigo = lojaCodigo;
			this.lojaNomeFantasia = lojaNomeFantasia;
			this.tabelaPrecoId = tabelaPrecoId;
			this.tabelaPrecoCodigo = tabelaPrecoCodigo;
			this.valor = valor;
		}

	}

	public List<ValorSugerido> getValorSugerido()
	{
		// Always rebuilds the list and stores it. With LISTA children the values are summed
		// recursively; with other children on an obligatory element, one entry per store comes
		// from the price DAOs; otherwise the list stays empty.
		valoresSugeridos = new ArrayList<>();
		// Nivel superior a 1 (tem filho(s))
		if (getTipoFilhos() == ElementoTipo.LISTA) // Não chega a ser pai de mercadoria
		{
			for (Elemento filho : getFilhos())
			{
				List<ValorSugerido> valoresSugeridosFilho = filho.getValorSugerido();
				// The first child's values are copied, and the copies get the later children's
				// values added to them; pairs that only later children have are not added.
				if (valoresSugeridos.isEmpty())
				{
					for (ValorSugerido v : valoresSugeridosFilho)
						valoresSugeridos.add(new ValorSugerido(v.getLojaId(), v.getLojaCodigo(), v.getLojaNomeFantasia(), v.getTabelaPrecoId(), v.getTabelaPrecoCodigo(), v.getValor()));
				} else
				{
					for (ValorSugerido valorFilho : valoresSugeridosFilho)
					{
						for (ValorSugerido valorSalvo : valoresSugeridos)
						{
							if (Objects.equals(valorSalvo.getLojaId(), valorFilho.getLojaId()) && Objects.equals(valorSalvo.getTabelaPrecoId(), valorFilho.getTabelaPrecoId()))
							{
								// Sums per store and table pair: if the first child has store 1,
								// table 1 = 5.0 and the second child has the same pair = 3.0, the
								// result is 8.0.
								valorSalvo.setValor(valorSalvo.getValor() + valorFilho.getValor());
							}

						}
					}
				}
			}
		}

		// Pega valor todos os filhos que tiver definição para todas as lojas
		else if (!Utils.nullOrEmpty(getFilhos()) && isObrigatorio())
		{
			// One entry per store returned by LojaDao; the table id and code are fixed at 1.
			for (Loja loja : Dao.getDao(LojaDao.class).list())
			{
				ElementoPreco menorPrecoFilho = Dao.getDao(ElementoPrecoDao.class).getFilhoMenorValor(this, loja);
				// Starts from the cheapest child price for this store, or 0.0 when there is none.
				Double valor = menorPrecoFilho == null ? 0.0 : menorPrecoFilho.getValor();
				// Todos os filhos são de mercadoria(s)
				if (getTipoFilhos() == ElementoTipo.MERCADORIA)
				{
					List<MercadoriaPreco> mercPrecos = Dao.getDao(MercadoriaPrecoDao.class).retornaMenorPrecoElemento(this, loja);
					// Takes the first price in the returned order that qualifies. With no child
					// price, the first one wins outright; otherwise it must belong to another
					// Mercadoria and be lower. For example, child price 10.0 for mercadoria 5 with
					// prices (5, 9.0), (6, 8.0) gives 8.0, and an empty list keeps the starting
					// value.
					for (MercadoriaPreco mercPreco : mercPrecos)
					{
						if (menorPrecoFilho == null)
						{
							valor = mercPreco.getPrecoAtual();
							break;
						}
						if (mercPreco.getMercadoriaId() != menorPrecoFilho.getElemento().getMercadoriaId() && mercPreco.getPrecoAtual() < valor)
						{
							valor = mercPreco.getPrecoAtual();
							break;
						}
					}
				} else if (menorPrecoFilho != null)
				{
					// One child with no price for this store zeroes the suggestion, even when
					// other children have prices.
					boolean existeElementoSemPreco = Dao.getDao(ElementoPrecoDao.class).existeElementoSemPreco(this, loja);
					if (existeElementoSemPreco)
					{
						valor = 0.0;
					}
				}
				valoresSugeridos.add(new ValorSugerido(loja.getId(), loja.getCodigo(), loja.getNomeFantasia(), 1, 1, valor));
			}
		}

		return valoresSugeridos;
	}

	public Double getValorSugerido(Integer lojaId, Integer tabelaPrecoId)
	{
		// Computes only when nothing is cached; a later getValorSugerido() call refreshes the
		// cache that this lookup reads.
		if (valoresSugeridos == null)
			valoresSugeridos = getValorSugerido();

		for (ValorSugerido vs : valoresSugeridos)
		{
			if (Objects.equals(vs.getLojaId(), lojaId) && Objects.equals(vs.getTabelaPrecoId(), tabelaPrecoId))
				return vs.getValor();
		}

		// No matching store and table pair gives 0.0, the same as a zero value.
		return 0.0;
	}

	public Integer getPaiId()
	{
		return paiId;
	}

	public void setPaiId(Integer paiId)
	{
		this.paiId = paiId;
	}

	public boolean isObrigatorio()
	{
		// Only LISTA elements with a positive minimum count are obligatory, and this gates the
		// store-by-store branch of getValorSugerido.
		return getTipo() == ElementoTipo.LISTA && getQtdeMinimaTotal() > 0;
	}

	public List<Elemento> reordenaFilhos(List<Elemento> filhos)
	{
		// Returns empty whenever filhosId is null or empty, ignoring the list passed in.
		if (StringUtil.nullOrEmpty(filhosId))
			return new ArrayList<>();
		String[] ordem = filhosId.split(",");
		Map<Integer, Elemento> referencia = new HashMap<>();
		for (Elemento filho : filhos)
		{
			// Indexes the loaded children by id; with duplicate ids the last one is kept.
			referencia.put(filho.id, filho);
		}

		List<Elemento> filhosReordenados = new ArrayList<>();
		for (int i = 0; i < ordem.length; i++)
		{
			// Each token must be a plain integer or parseInt throws NumberFormatException, so "3,
			// 9" fails on " 9". For example, filhosId "7,3,9" with loaded ids 3 and 9 gives [3,
			// 9], and a repeated id appears twice.
			int posicao = Integer.parseInt(ordem[i]);
			Elemento elemento = referencia.get(posicao);
			if (elemento != null)
			{
				// Appending keeps filhosId order; ids that did not load are skipped.
				filhosReordenados.add(elemento);
			}
		}

		return filhosReordenados;
	}

	public static boolean preencheHierarquiaElementos(Elemento destino, Elemento elemento, List<Elemento> hierarquia)
	{
		// Depth-first search from elemento for destino by id. On success the path is appended
		// bottom-up, with destino first and the start last: root R, child A and target D give [D,
		// A, R]. Nothing is added when an argument is null or destino is not below elemento.
		if (elemento == null || destino == null)
			return false;

		if (hierarquia == null)
			hierarquia = new ArrayList<>();

		if (Objects.equals(elemento.getId(), destino.getId()))
		{
			hierarquia.add(elemento);
			return true;
		}

		// Each getFilhos call may load children from ElementoDao, so one search can query the
		// whole subtree.
		if (!Utils.nullOrEmpty(elemento.getFilhos()))
		{
			for (Elemento filho : elemento.getFilhos())
			{
				boolean encontrouDestino = Elemento.preencheHierarquiaElementos(destino, filho, hierarquia);

				if (encontrouDestino)
				{
					hierarquia.add(elemento);
					return true;
				}
			}
		}

		return false;
	}

}
