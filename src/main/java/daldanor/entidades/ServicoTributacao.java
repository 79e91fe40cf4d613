/*
 * Ties a store and a service product to tax data: list item, rate, municipal taxation code,
 * municipality and an incentive flag. The store and the service are each kept twice, as an int id
 * and as a transient object. The setters keep the id in step with the object, and the getters load
 * the object through its DAO when only the id is known.
 */
package daldanor.entidades;

import daldanor.common.persistance.Dao;
import daldanor.common.persistance.Entity;
import daldanor.daos.LojaDao;
import daldanor.daos.MercadoriaDao;

public class ServicoTributacao extends Entity<Integer>
{
   private static final long serialVersionUID = 3683265065599887097L;

   private int lojaId;
   /**
    * Transient, so only lojaId survives serialization, and getLoja loads the store again
    * afterwards.
    */
   private transient Loja loja;

   private int servicoId;
   private transient Mercadoria servico;

   private String itemListaServico;

   private double aliquota;

   private String servTribMun;

   private int munFG;

   private boolean indIncFisc;

   public void setLojaId(int lojaId)
   {
      this.lojaId = lojaId;
   }

   /**
    * Loads the store when none is cached and lojaId is nonzero, or reloads it when the cached
    * store's id differs. For example, after setLojaId(7) with store 3 cached, the next call
    * fetches 7. If find returns null, setLoja(null) resets lojaId to 0.
    */
   public Loja getLoja()
   {
      if (loja == null && lojaId != 0)
      {
         setLoja(Dao.getDao(LojaDao.class).find(lojaId));
      }
      if (loja != null && lojaId != loja.getId().intValue())
      {
         setLoja(Dao.getDao(LojaDao.class).find(lojaId));
      }
      return loja;
   }

   public void setLoja(Loja loja)
   {
      if (loja != null)
         lojaId = loja.getId().intValue();
      else
         lojaId = 0;
      this.loja = loja;
   }

   public void setServicoId(int servicoId)
   {
      this.servicoId = servicoId;
   }

   /**
    * Same lazy load and reload as getLoja, keyed on servicoId through MercadoriaDao; a null result
    * resets servicoId to 0.
    */
   public Mercadoria getServico()
   {
      if (servico == null && servicoId != 0)
      {
         setServico(Dao.getDao(MercadoriaDao.class).find(servicoId));
      }
      if (servico != null && servicoId != servico.getId().intValue())
      {
         setServico(Dao.getDao(MercadoriaDao.class).find(servicoId));
      }
      return servico;
   }

   public void setServico(Mercadoria servico)
   {
      if (servico != null)
         servicoId = servico.getId().intValue();
      else
         servicoId = 0;
      this.servico = servico;
   }

   public String getItemListaServico()
   {
      return itemListaServico;
   }

   public void setItemListaServico(String itemListaServico)
   {
      this.itemListaServico = itemListaServico;
   }

   public double getAliquota()
   {
      return aliquota;
   }

   public void setAliquota(double aliquota)
   {
      this.aliquota = aliquota;
   }

   public boolean isIndIncFisc()
   {
      return indIncFisc;
   }

   public void setIndIncFisc(boolean indIncFisc)
   {
      this.indIncFisc = indIncFisc;
   }

   public String getServTribMun()
   {
      return servTribMun;
   }

   public void setServTribMun(String servTribMun)
   {
      this.servTribMun = servTribMun;
   }

   public int getMunFG()
   {
      return munFG;
   }

   public void setMunFG(int munFG)
   {
      this.munFG = munFG;
   }

}
