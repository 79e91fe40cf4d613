/*
 * Converts PDV domain objects into the CRM integration model. A sale with its items, value
 * adjustments and payments becomes a CrmVenda; products become CrmMercadoria; other operations
 * become CrmValeGas. vendaToCrm is the main path. For each item it resolves the code to send,
 * reading the scale-label digit count through getPdvConfig, which queries ConfigPdv from the most
 * specific scope to the least. The private mappers turn each TipoCompVendaItem into its CRM kind
 * and direction and throw ApplicationException for types they do not cover. Every method is static
 * and no state is kept between calls.
 */
package daldanor.integracao.crm;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.CrmUtil;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.TiposUtl;
import daldanor.daos.ConfigPdvDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraDocTipo;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.Pdv;
import daldanor.entidades.TipoCompVendaItem;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaItem;
import daldanor.entidades.VendaItemCompValor;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;

import java.util.ArrayList;
import java.util.List;

public final class CrmUtils {

    /**
     * utilizaPedidoCrm decides whether items from a comanda order (getPedidoComanda() > 0) are
     * sent. crmTipo may be null; in that case promotion codes are taken from complementary data as
     * they are, with no prefix stripped, and no adjustment is tagged with a CRM.
     */
    public static CrmVenda vendaToCrm(Venda venda, boolean utilizaPedidoCrm, CrmTipo crmTipo) {
        CrmVenda crmVenda = new CrmVenda();
        crmVenda.setTipoCRM(crmTipo);
        crmVenda.setCoo(venda.getCoo());
        crmVenda.setDataHora(venda.getDataHora());
        crmVenda.setCodigoLoja(venda.getPdv().getLoja().getCodigo());
        crmVenda.setCnpjLoja(venda.getPdv().getLoja().getCnpj());
        crmVenda.setPdvId(venda.getPdv().getId().intValue());
        crmVenda.setCodigoPdv(venda.getPdv().getCodigo());
        crmVenda.setCodigoOperador(venda.getOperador().getCodigo());
        crmVenda.setCpfCnpj(venda.getCpfCnpjCliente());
        crmVenda.setCanceladoAberto(venda.isCanceladoAberto());
        // The transaction id is read from the sale's complementary data under a tag built from
        // this CRM type, so each CRM keeps its own id inside the same field.
        String transationId = CrmUtil.trataValorDadosComplementares(venda.getDadosComplementar(), CrmUtil.geraTagCrmTipo(crmTipo, "transactionId"));
        crmVenda.setTransacaoId(transationId);
        crmVenda.setVendaCancelada(venda.getSituacao() == VendaSituacao.CANCELADA);
        crmVenda.setValorLiquido(venda.getValorLiquido());
        crmVenda.setValorBruto(venda.getValorBruto());
        crmVenda.setNnf(venda.getnNF());
        crmVenda.setTipoEmissao(venda.isSat() ? "SAT" : "NFCE");
        crmVenda.setNomeOperador(venda.getOperador().getNome());
        // Fiscal document for the sale's current situation; when there is none, the SAT serial is
        // sent as "0" and the access key as an empty string.
        VendaSATNFCe satNfce = venda.getVendaSATNFCe(venda.getSituacao());
        if(satNfce != null) {
            crmVenda.setNrSerieSat(String.valueOf(satNfce.getnSerieSat()));
            crmVenda.setChaveAcesso(satNfce.getChaveCFe());
        } else {
            crmVenda.setNrSerieSat("0");
            crmVenda.setChaveAcesso("");
        }
        crmVenda.setValorTroco(venda.getValorTroco());
        // Starts as the sale's whole discount and is replaced below by the CRM part when a CRM
        // subtotal discount exists.
        crmVenda.setDescontoSubTotal(venda.getDesconto());
        crmVenda.setAcrescimoSubTotal(venda.getAcrescimo());
        crmVenda.setValorAproxTrib(venda.getVrTribAprox());
        crmVenda.setContext(venda.getDadosComplementar());

        // Adjustments created by a CRM carry data prefixed with its name and ";", for example
        // "CRM_PROPZ;ABC". delimitador is that prefix and stays null when crmTipo is null.
        String nameCrmTipo = null;
        String delimitador = null;
        if(crmTipo !=  null) {
            nameCrmTipo = crmTipo.name();
            delimitador = nameCrmTipo + ";";
        }

        // Only the first CRM subtotal-discount entry matching the prefix supplies the promotion
        // code.
        VendaItemCompValor itemCompSub = venda.getPrimeiroCompValor(TipoCompVendaItem.DESCONTOCRMSUBTOTAL,delimitador);
        if(itemCompSub != null){
            if (crmTipo != null){
                // Strips the prefix, so "CRM_PROPZ;ABC" yields "ABC". The discount is then taken
                // only for entries of this CRM.
                String codigoPomocaoSubTotal = itemCompSub.getDadosComplementar().substring(delimitador.length());
                crmVenda.setCodigoPomocaoSubTotal(codigoPomocaoSubTotal);
                crmVenda.setDescontoSubTotal(venda.getDescontoCrm(delimitador));
            } else {
                // Without a CRM type, the whole data string is the promotion code and the discount
                // comes from the unfiltered getDescontoCrm().
                crmVenda.setCodigoPomocaoSubTotal(itemCompSub.getDadosComplementar());
                crmVenda.setDescontoSubTotal(venda.getDescontoCrm());
            }
        }

        List<VendaItem> itens = venda.getItens();

        // Index-based loop so each CrmVendaItem keeps its position in the full item list, skipped
        // items included; if item 1 is cancelled, the next item sent has index 2.
        for (int i=0; i < itens.size(); i++) {
            VendaItem vi = itens.get(i);
            if (vi.isCancelado())
                continue;

            // pedido de comanda
            if (vi.getPedidoComanda() > 0 && !utilizaPedidoCrm)
                continue;

            // CRM item discount carrying this CRM's prefix, or null when the item has none.
            VendaItemCompValor compValor = vi.encontrarCompValorCrm(TipoCompVendaItem.DESCONTOCRMITEM,delimitador);

            CrmVendaItem cvi = new CrmVendaItem();
            cvi.setIndex(i);
            Mercadoria merc = vi.getMercadoria();
            // The integration code wins when present; otherwise the internal product code is used.
            String codigoMercadoria = StringUtil.nullOrEmpty(merc.getCodigoIntegracao()) ? merc.getCodigo() : merc.getCodigoIntegracao();

            Loja loja = null;
            if (venda.getPdv() != null) {
                loja = venda.getPdv().getLoja();
            }
            // Queried again for every item. It returns null when the sale has no PDV or store or
            // when no configuration row exists, and null turns off the scale-label branch below.
            String strDigitosBalanca = getPdvConfig(loja, venda.getPdv(), Configs.BAL_NUMERO_DIGITOS);

            String codigo = vi.getCodigoInformado();

            // For a scale label, the product part is the characters after the first one. With 5
            // configured digits, "2012340005008" gives substring(1, 6) = "01234", and parseInt
            // drops the leading zero to "1234". parseInt throws NumberFormatException if that
            // slice or the setting is not numeric.
            if (TiposUtl.isEtiquetaBalanca(codigo) && strDigitosBalanca != null) {
                int qtdeDigitosBalanca = Integer.parseInt(strDigitosBalanca);
                codigo = codigo.substring(1, qtdeDigitosBalanca+1);
                codigo = String.valueOf(Integer.parseInt(codigo));
            } else if (crmTipo != CrmTipo.CRM_BEM_ESTAR && (codigo.length() < 8 || codigo.length() > 14)) {
                codigo = codigoMercadoria;
            }

            // codigo carries the product code and ean carries the resolved typed or label code.
            cvi.setCodigo(codigoMercadoria);
            cvi.setEan(codigo);
            cvi.setDescricaoMercadoria(merc.getDescricaoReduzida());
            if (crmTipo != null){
                String codigoPromocao = compValor != null ? compValor.getDadosComplementar().substring(delimitador.length()) : null;
                cvi.setCodigoPromocao(codigoPromocao);
            } else {
                cvi.setCodigoPromocao(compValor!=null ? compValor.getDadosComplementar() : null);
            }
            // Quantity is sent in base units: 2 packages of 6 give 12. It is also the divisor of
            // both unit prices below.
            cvi.setQtde(vi.getQtde() * merc.getQtdeEmbalagem());

            cvi.setValorBruto(MathUtil.round2(vi.getValorTotal()));
            cvi.setValorLiquido(	MathUtil.round2(vi.getValorLiquido()));

            // Uses the unrounded item total: 10.00 over 4 units gives 2.50.
            cvi.setValorUnitarioBruto(MathUtil.round2(vi.getValorTotal()/cvi.getQtde()));
            cvi.setSiglaUnidadeMedida(vi.getMercadoria().getUnidadeMedida().getSiglaFiscal());

            // Sums each adjustment by direction. Entries whose type is neither a discount nor an
            // increase are still copied but do not change the sums.
            double acrescimoItens = 0;
            double descontoItens  = 0;
            for (VendaItemCompValor viCompValor: vi.getValores()) {
                double valor = viCompValor.getValor();
                CrmVendaItemCompValor crmCompValor = new CrmVendaItemCompValor();
                TipoCompVendaItem tipo = viCompValor.getTipoComplemento();
                // Both mappers throw ApplicationException for an unmapped type, which aborts the
                // whole sale conversion.
                crmCompValor.setTipo(mapperVendaItemCompValor(tipo));
                crmCompValor.setTipoAlteracao(mapperVendaItemTipoAlteracao(tipo));
                crmCompValor.setDescricao(tipo.getDescricao());
                crmCompValor.setValor(valor);
                // Tags the entry with this CRM only when its data starts with the prefix, so
                // adjustments from other CRMs or from the PDV itself stay untagged.
                if(crmTipo != null && !StringUtil.nullOrEmpty(viCompValor.getDadosComplementar()) && viCompValor.getDadosComplementar().startsWith(delimitador)){
                    crmCompValor.setCrmTipo(crmTipo);
                }
                cvi.getCompValor().add(crmCompValor);
                if (crmCompValor.isDesconto()) {
                    descontoItens += valor;
                } else if (crmCompValor.isAcrescimo()) {
                    acrescimoItens += valor;
                }
            }
            // Net unit price from the rounded gross total: gross 10.00, discount 1.00, increase
            // 0.50 and quantity 4 give (10 - 1 + 0.5) / 4 = 2.375, left unrounded.
            cvi.setValorUnitarioLiquido((cvi.getValorBruto() - descontoItens + acrescimoItens)/cvi.getQtde());

            crmVenda.getItens().add(cvi);
        }

        // Cancelled payments are skipped. The rest start with empty operator and brand strings, so
        // those fields are non-null even without card data.
        for (FinalizadoraValor fv : venda.getFinalizadoras()) {
            // ignora os cancelados
            if (fv.isCancelado())
                continue;

            CrmVendaFinaliz crmFin = new CrmVendaFinaliz();
            Finalizadora finaliz = fv.getFinalizadora();

            crmFin.setCodigo(finaliz.getCodigo());
            // The payment type is translated through the mapping its Finalizadora type provides.
            crmFin.setTipo(finaliz.getTipo().getCrmFinalizTipo());
            crmFin.setValorLiquido(fv.getValorLiquido());
            crmFin.setValorTroco(fv.getValorTroco());
            crmFin.setOperadora("");
            crmFin.setCodigoOperadora("");
            crmFin.setCodigoBandeira("");
            crmFin.setBandeira("");

            // Card details come from the payment's documents. A missing instalment count becomes
            // 1, and a missing network, brand code or brand becomes empty, while NSU and BIN may
            // stay null. Instalments are set only when documents exist.
            if (!fv.getDocumentos().isEmpty()) {
                Integer totalParcela = fv.getDocumentoInteger(FinalizadoraDocTipo.PARCELAS);
                String rede          = fv.getDocumentoString(FinalizadoraDocTipo.TEF_REDE);
                String codBandeira   = fv.getDocumentoString(FinalizadoraDocTipo.TEF_CODIGO_BANDEIRA);
                String bandeira      = fv.getDocumentoString(FinalizadoraDocTipo.TEF_BANDEIRA);
                String nsu           = fv.getDocumentoString(FinalizadoraDocTipo.TEF_NSU);
                String bin           = fv.getDocumentoString(FinalizadoraDocTipo.TEF_BIN);

                crmFin.setTotalParcelas(totalParcela==null ? 1 : totalParcela.intValue());
                crmFin.setCodigoOperadora(rede==null ? "" : rede);
                crmFin.setCodigoBandeira(codBandeira==null ? "" : codBandeira);
                crmFin.setBandeira(bandeira==null ? "" : bandeira);
                crmFin.setNsu(nsu);
                crmFin.setBin(bin);
            }
            crmFin.setDesconsideraDadosCrm(finaliz.isDesconsideraDadosCrm());
            crmVenda.getFinalizadoras().add(crmFin);
        }

        return crmVenda;
    }

    /**
     * Checks discount first, then increase, then the no-op kind; a type that answers false to all
     * three raises ApplicationException.
     */
    private static CrmVendaItemTipoAlteracaoMapper mapperVendaItemTipoAlteracao(TipoCompVendaItem tipo) {
        if (tipo.isDesconto()) {
            return CrmVendaItemTipoAlteracaoMapper.DESCONTO;
        } else if (tipo.isAcrescimo()) {
            return CrmVendaItemTipoAlteracaoMapper.ACRESCIMO;
        } else if (tipo.isNaoFazerNada()) {
            return CrmVendaItemTipoAlteracaoMapper.NAO_FAZ_NADA;
        }
        throw new ApplicationException("Não encontrado o tipo: " + tipo);
    }

    /**
     * One-to-one mapping by constant name; any TipoCompVendaItem constant not listed here falls
     * through to the exception.
     */
    private static CrmVendaItemTipoCompValorMapper mapperVendaItemCompValor(TipoCompVendaItem tipo) {
        switch (tipo) {
            case DESCONTOITEM: return CrmVendaItemTipoCompValorMapper.DESCONTOITEM;
            case DESCONTOSUBTOTAL: return CrmVendaItemTipoCompValorMapper.DESCONTOSUBTOTAL;
            case ACRESCIMOITEM: return CrmVendaItemTipoCompValorMapper.ACRESCIMOITEM;
            case ACRESCIMOSUBTOTAL: return CrmVendaItemTipoCompValorMapper.ACRESCIMOSUBTOTAL;
            case DESCONTOPACK: return CrmVendaItemTipoCompValorMapper.DESCONTOPACK;
            case DESCONTOCRMITEM: return CrmVendaItemTipoCompValorMapper.DESCONTOCRMITEM;
            case DESCONTOCRMSUBTOTAL: return CrmVendaItemTipoCompValorMapper.DESCONTOCRMSUBTOTAL;
            case GORJETA: return CrmVendaItemTipoCompValorMapper.GORJETA;
            case DESCONTOPEDIDOSUBTOTAL: return CrmVendaItemTipoCompValorMapper.DESCONTOPEDIDOSUBTOTAL;
            case ACRESCIMOPEDIDOSUBTOTAL: return CrmVendaItemTipoCompValorMapper.ACRESCIMOPEDIDOSUBTOTAL;
            case COMISSAOVENDEDOR: return CrmVendaItemTipoCompValorMapper.COMISSAOVENDEDOR;
            case DESCONTOPEDIDOSITEM: return CrmVendaItemTipoCompValorMapper.DESCONTOPEDIDOSITEM;
            case ACRESCIMOPEDIDOSITEM: return CrmVendaItemTipoCompValorMapper.ACRESCIMOPEDIDOSITEM;
            case DESCONTOFINALIZADORA: return CrmVendaItemTipoCompValorMapper.DESCONTOFINALIZADORA;
            case ACRESCIMOFINALIZADORA: return CrmVendaItemTipoCompValorMapper.ACRESCIMOFINALIZADORA;
            case DESCONTOTABELAFINALIZADORA: return CrmVendaItemTipoCompValorMapper.DESCONTOTABELAFINALIZADORA;
            case DESCONTOITEMOUTROS: return CrmVendaItemTipoCompValorMapper.DESCONTOITEMOUTROS;
            case DESCONTOOUTROSSUBTOTAL: return CrmVendaItemTipoCompValorMapper.DESCONTOOUTROSSUBTOTAL;
            case DESCONTOTABELAPRECOITEM: return CrmVendaItemTipoCompValorMapper.DESCONTOTABELAPRECOITEM;
            case TAXAENTREGA: return CrmVendaItemTipoCompValorMapper.TAXAENTREGA;
            case DESCONTOPROMOCAOMASSIVA: return CrmVendaItemTipoCompValorMapper.DESCONTOPROMOCAOMASSIVA;
        }
        throw new ApplicationException("Não encontrado o tipo: " + tipo);
    }

    /**
     * Copies codes, description, fiscal unit symbol, active flag and the price from
     * getPrecoAtual(1) into a new CrmMercadoria. The integration code may be null here, because
     * only mercadoriasToCrm filters on it.
     */
    public static CrmMercadoria mercadoriaToCrm(Mercadoria mercadoria) {
        CrmMercadoria mcrm = new CrmMercadoria();
        mcrm.setCodigo(mercadoria.getCodigo());
        mcrm.setCodigoIntegracao(mercadoria.getCodigoIntegracao());
        mcrm.setDescricao(mercadoria.getDescricao());
        mcrm.setSiglaUnidade(mercadoria.getUnidadeMedida().getSiglaFiscal());
        mcrm.setAtivo(mercadoria.isAtivo());
        mcrm.setPreco(mercadoria.getPrecoAtual(1));
        return mcrm;
    }

    public static List<CrmMercadoria> mercadoriasToCrm(List<Mercadoria> mercadorias) {
        // Products without an integration code or a description are dropped, so the result can be
        // shorter than the input; an empty input gives an empty list.
        List<CrmMercadoria> ret = new ArrayList<>(mercadorias.size());
        for (Mercadoria m : mercadorias) {

            if(StringUtil.nullOrEmpty(m.getCodigoIntegracao()) || StringUtil.nullOrEmpty(m.getDescricao()))
                continue;

            ret.add(mercadoriaToCrm(m));
        }
        return ret;
    }

    /**
     * Resolves a configuration value from the most specific scope to the least: store plus PDV,
     * then store only, then the config name alone. It returns the first match's value, or null if
     * nothing matches. Without a store it returns null before any query.
     */
    public static String getPdvConfig(Loja loja, Pdv pdv, Configs config) {
        ConfigPdvDao cfgDao = Dao.getDao(ConfigPdvDao.class);

        if (loja == null)
            return null;

        // first try loja + pdv
        String filter = "config = '"+config.toString()+"' and lojaid = "+loja.getId()+" and pdvId = "+pdv.getId();
        ConfigPdv cfg = cfgDao.firstResult(filter);
        if (cfg != null)
            return cfg.getValor();

        // now try loja
        filter = "config = '"+config.toString()+"' and lojaid = "+loja.getId();
        // Store-level row, reached only when no row exists for this PDV; a setting defined only
        // for the store is found here on the second query.
        cfg = cfgDao.firstResult(filter);
        if (cfg != null)
            return cfg.getValor();

        // now try config raiz
        filter = "config = '"+config.toString()+"' ";
        // Last attempt, filtered by the config name alone, with no store or PDV restriction.
        cfg = cfgDao.firstResult(filter);
        if (cfg != null)
            return cfg.getValor();

        return null;
    }

    /**
     * Builds a CrmValeGas from the operation's store code, PDV code, customer document and
     * date/time. The operation's PDV and that PDV's store are dereferenced directly, so both must
     * be set.
     */
    public static CrmValeGas outrasOperacoesToCrmValeGas(OutrasOperacoes outrasOperacoes) {
        CrmValeGas crmValeGas = new CrmValeGas();
        Pdv pdv = outrasOperacoes.getPdv();
        Loja loja = pdv.getLoja();

        crmValeGas.setCodigoLoja(loja.getCodigo());
        crmValeGas.setCodigoPdv(pdv.getCodigo());
        crmValeGas.setCpfCnpj(outrasOperacoes.getCpfCnpj());
        crmValeGas.setDataTransacao(outrasOperacoes.getDataHora());

        return crmValeGas;
    }

}
