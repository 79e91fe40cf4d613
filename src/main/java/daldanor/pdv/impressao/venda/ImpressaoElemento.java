/*
 * Prints, for one sale, a separate ticket on each print sector's printer, listing only the item
 * elements assigned to that sector. imprimir points the inherited print fields and the PdvDaldanor
 * current device at each sector's device in turn, prints and sends the ticket, then restores the
 * earlier device in finally. Failures are logged per sector and recorded in the service, and any
 * recorded failure sets the global print-error flag.
 */
package daldanor.pdv.impressao.venda;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.Utils;
import daldanor.controller.TipoWorkCookie;
import daldanor.daos.VendaItemDao;
import daldanor.entidades.Configs;
import daldanor.entidades.Loja;
import daldanor.entidades.SetorImpressao;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemElemento;
import daldanor.entidades.VendaPedido;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.Impressao;
import daldanor.pdv.impressao.Impressoes;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.service.ConfigService;
import daldanor.service.SetorImpressaoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Esta classe implementa a impressão de Elementos nas impressoras de cada setor de impressão.
 */
public class ImpressaoElemento extends Impressao 
{

    /**
     * A null or empty list means every sector of the sale; if that lookup also finds none, only a
     * debug line is logged and the method carries on.
     */
    public void imprimir(Venda venda, List<SetorImpressao> setoresImpressoes) 
    {
        SetorImpressaoService service = SetorImpressaoService.getInstance();
        PdvDaldanor pdvDaldanor = PdvDaldanor.get();
        Loja loja = pdvDaldanor.getPdv().getLoja();

        if (Utils.nullOrEmpty(setoresImpressoes))
        {
            setoresImpressoes = SetorImpressaoService.getSetoresImpressoes(venda);
            if (Utils.nullOrEmpty(setoresImpressoes))
                DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Não foi encontrado nenhum setor de impressão para realizar a impressão de Elementos");
        }

        setoresImpressoes = service.iniciaDispositivosImpressao(setoresImpressoes);
        
        // Saved once so finally can put it back after each sector, whether that sector printed or
        // failed.
        DispositivoImpressao dispositivoAnterior = pdvDaldanor.getDispositivoImpressao();

        for (SetorImpressao setorImpressao : setoresImpressoes)
        {
            // These must be set before the print steps, because imprimeCorpo and imprimeDestaque
            // write through daldanorImpressao and size their lines from qtdeCaracterFonte2.
            dispositivoImpressao = service.getDispositivo(setorImpressao);
            daldanorImpressao = dispositivoImpressao.getDaldanorImpressao();
            qtdeCaracterFonte1 = daldanorImpressao.getCaracterFonte1();
            qtdeCaracterFonte2 = daldanorImpressao.getCaracterFonte2();
            pdvDaldanor.setDispositivoImpressao(dispositivoImpressao);

            // An empty list still prints the header, the highlight and the footer for this sector.
            List<VendaItemElemento> elementos = SetorImpressaoService.getVendaItemElementosPorSetor(venda, setorImpressao);

            try
            {
                // An exception in any of these steps drops only this sector's ticket, and the loop
                // goes on with the next one.
                imprimeCabecalho(loja);
                imprimeCorpo(venda, elementos);        
                daldanorImpressao.imprimeSeparadorFonte1();
                imprimeRodaPe(venda);
                daldanorImpressao.ativaCorte();
                daldanorImpressao.avancaLinha();      
                daldanorImpressao.imprimir();
                // Only a sector that printed loses the error mark of an earlier pass; a failed one
                // keeps it, so getSetoresComErro is non-empty after the loop.
                service.removeSetorComErro(setorImpressao);
            }
            catch (Exception e)
            {
                DaldanorLogger.logDebugger(TagPdv.IMPRESSORA, "Problema ao imprimir Elementos na venda + " + venda.getCoo() + " Setor de Impressão: " + setorImpressao.getDescricao());
                DaldanorLogger.error(e);
                service.adicionaSetorComErro(setorImpressao);
            }
            finally 
            {
                dispositivoImpressao = null;
                daldanorImpressao = null;
                qtdeCaracterFonte1 = 0;
                qtdeCaracterFonte2 = 0;
                pdvDaldanor.setDispositivoImpressao(dispositivoAnterior);
            }
        }
        service.encerraDispositivosImpressao();

        // One failed sector is enough to set the flag; nothing here ever clears it.
        if (!Utils.nullOrEmpty(service.getSetoresComErro()))
            Impressoes.setImpressaoComErro(true);
    }
       
    /**
     * Groups the elements by sale item id and prints, per item, its quantity and main element, its
     * other elements indented below, and a separator. HashMap iteration has no fixed order, so
     * items may print in a different order than they arrived.
     */
    private void imprimeCorpo(Venda venda, List<VendaItemElemento> vendaItemElementos) 
    {
        Map<Long, List<VendaItemElemento>> itens = new HashMap<>();
        VendaItemDao vendaItemDao = Dao.getDaoMov(VendaItemDao.class);
        for (VendaItemElemento vie : vendaItemElementos)
        {
            Long vendaItemId = vie.getVendaItem().getId();
            // An item's first element starts a new list; later elements of the same item are
            // appended to the list already stored.
            List<VendaItemElemento> elementos = itens.getOrDefault(vendaItemId, new ArrayList<>());            
            elementos.add(vie);
            if (itens.containsKey(vendaItemId))
                itens.replace(vendaItemId, elementos);
            else
                itens.put(vendaItemId, elementos);
        }

        for (Map.Entry<Long, List<VendaItemElemento>> entry : itens.entrySet()) 
        {
            VendaItem vendaItem = vendaItemDao.find(entry.getKey());

            // The int cast drops any fractional part of the item quantity.
            String vi = (int) vendaItem.getQtde() + " x " + vendaItem.getElementoPrincipal().getDescricao();
            daldanorImpressao.imprimeTexto(vi, fonte2DobraTamanhoEsquerda);

            for (VendaItemElemento vendaItemElemento : entry.getValue()) 
            {
                if (vendaItemElemento.getElementoId() == vendaItem.getElementoPrincipalId())
                    continue;
                String ve = " " + vendaItemElemento.getQtde() + " x " + vendaItemElemento.getElemento().getDescricao();
                daldanorImpressao.imprimeTexto(ve, fonte2DobraTamanhoEsquerda);
            }

            daldanorImpressao.imprimeSeparadorFonte1();
        }

        // A value of 1 prints "Comer no local", any other value prints "Levar para viagem", and a
        // missing value prints no consumption line.
        Integer opcaoInformada = PdvDaldanor.get().getWorkCookieValorInt(TipoWorkCookie.LANCHONETE_PERGUNTA_CONSUMO);

        if (opcaoInformada != null)
            daldanorImpressao.imprimeTexto("Consumo: " + (opcaoInformada == 1 ? "Comer no local" : "Levar para viagem"), fonte2DobraTamanhoEsquerda);
        
        imprimeDestaque(venda);
    }

    private void imprimeDestaque(Venda venda)
    {
        String prefixo = ConfigService.getInstance().asString(Configs.SELF_IMPRESSAO_DESTAQUE_CUPOM_PREFIXO);
        if (prefixo == null)
            prefixo = Utils.nullOrEmpty(venda.getPedidos()) ? "Número da venda" : "Pedido(s) / Comanda(s)";
        prefixo += ": "; 

        if (Utils.nullOrEmpty(venda.getPedidos()))
        {        
            String msgVenda = prefixo + venda.getCoo();
            // The limit is qtdeCaracterFonte2 / 2: with 48 it is 24, so "Número da venda: 123456"
            // (23 characters) fits on one line, while a COO of 12345678 makes 25 and the prefix
            // and number print on separate lines.
            if (msgVenda.length() > ((qtdeCaracterFonte2/2)))
            {
                daldanorImpressao.imprimeTexto(prefixo, fonte2NegDobraTamanhoCentro);
                msgVenda = String.valueOf(venda.getCoo());
            }
            daldanorImpressao.imprimeTexto(msgVenda, fonte2NegDobraTamanhoCentro);
        }
        else
        {
            String msgPedido = prefixo;
            int aux = 0;
            for (VendaPedido pedido : venda.getPedidos()) 
            {
                aux++;            
                // Example with limit 24: the default prefix "Pedido(s) / Comanda(s): " is already
                // 24 characters, so order 5 gives 25, the prefix prints alone, and 5 starts the
                // next line, with aux reset so no comma leads it.
                if ((msgPedido.length() + String.valueOf(pedido.getPedidoComanda()).length()) > ((qtdeCaracterFonte2/2)))
                {
                    daldanorImpressao.imprimeTexto(msgPedido, fonte2NegDobraTamanhoCentro);
                    msgPedido = "";
                    aux = 1;
                }

                msgPedido += (aux > 1 ? ", " : "") + pedido.getPedidoComanda(); 
            }
            daldanorImpressao.imprimeTexto(msgPedido, fonte2NegDobraTamanhoCentro);
        }
    }
}
