/*
 * Fills the tax fields of one sale item from its product's state (ICMS) and federal (PIS/COFINS)
 * taxation records for the store's fiscal groups, plus approximate tax amounts. setTributosItem is
 * the entry point. It computes approximate taxes, then picks the ICMS base, rate and CFOP by the
 * store's tax regime and the CSOSN or CST code. It then derives the PIS and COFINS bases and
 * values through calculaPisCofins. The constructor fixes per-instance state: the point of sale's
 * SAT or NF device, which changes how a CST 20 base reduction is recorded, and a config flag read
 * once.
 */
package daldanor.service;

import daldanor.common.exceptions.ApplicationException;
import daldanor.common.exceptions.UserException;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.MathUtil;
import daldanor.common.utils.Utils;
import daldanor.daos.ConfigPdvDao;
import daldanor.entidades.ConfigPdv;
import daldanor.entidades.Configs;
import daldanor.entidades.CstIcms;
import daldanor.entidades.CstPisCofins;
import daldanor.entidades.GrupoFiscal;
import daldanor.entidades.Loja;
import daldanor.entidades.Mercadoria;
import daldanor.entidades.MercadoriaTribIcms;
import daldanor.entidades.MercadoriaTribPc;
import daldanor.entidades.Pdv;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoTipo;
import daldanor.entidades.RegimeTributarioTipo;
import daldanor.entidades.VendaItem;

public class TributoItemService {
    /**
     * Point of sale whose store and out-of-establishment flag drive the CFOP choice and whose id
     * scopes the config lookup.
     */
    private Pdv pdv;
    private PdvDispositivo dispositivoFiscal;
    /**
     * When true, the item's ICMS value is subtracted from the PIS and COFINS bases.
     */
    private boolean deduzirIcmsBasePisConfis;

    public TributoItemService(Pdv pdv) {
        this.pdv = pdv;
        // Keeps the first device of type SAT or NF. If there is none, dispositivoFiscal may be
        // empty, and the SAT checks further down treat it as not SAT.
        this.dispositivoFiscal = Utils.forAndFind(pdv.getDispositivos(),
                                                  disp -> !disp.getTipo().equals(PdvDispositivoTipo.SAT)  && !disp.getTipo().equals(PdvDispositivoTipo.NF) ? null : disp);
        // Read once, so a config change made after construction is not seen by this instance.
        this.deduzirIcmsBasePisConfis = getConfigBoolean(Configs.FIS_DEDUZIR_ICMS_BASE_PISCONFINS);
    }

    /**
     * Mutates item in place and returns null on success, or a message when the product has no
     * state or federal taxation record or no CSOSN/CST. A missing product throws UserException,
     * and an unsupported CSOSN or CST code throws ApplicationException. An early return leaves the
     * fields set so far on the item.
     */
    public String setTributosItem(VendaItem item) {
        Mercadoria mercadoria = item.getMercadoria();

        if(mercadoria == null)
            throw new UserException("Mercadoria excluída ou não encontrada no mix de produtos.");

        // The store comes from the item's own sale, not from the pdv field, so fiscal groups and
        // regime follow the item.
        Loja loja = item.getVenda().getPdv().getLoja();
        GrupoFiscal gpFiscalIcms = loja.getGrupoFiscalIcms();
        GrupoFiscal gpFiscalPC = loja.getGrupoFiscalPC();

        // The liquid total is the base for every amount below. Approximate taxes are percentages
        // of it: a total of 50.00 with a 10% federal rate gives 5.00.
        double valorLiquido = item.getValorLiquidoTotal();

        // <editor-fold defaultstate="collapsed" desc="impostos aproximados item">
        item.setVrTribAproxNacionalFederal(MathUtil.roundAbnt(valorLiquido * (mercadoria.getVrTribAproxNacionalFederal(item.getVenda().getPdv().getLoja()) / 100)));
        item.setVrTribAproxEstadual(MathUtil.roundAbnt(valorLiquido * (mercadoria.getVrTribAproxEstadual(item.getVenda().getPdv().getLoja()) / 100)));
        item.setVrTribAproxMunicipal(MathUtil.roundAbnt(valorLiquido * (mercadoria.getVrTribAproxMunicipal(item.getVenda().getPdv().getLoja()) / 100)));

        // Only these four origins carry the imported federal approximation; any other origin has
        // it set to zero so an earlier value does not remain.
        switch(item.getMercadoria().getOrigem()) {
            case ORIGEM1:
            case ORIGEM2:
            case ORIGEM6:
            case ORIGEM7:
                item.setVrTribAproxImportadosFederal(MathUtil.roundAbnt(valorLiquido * (mercadoria.getVrTribAproxImportadosFederal(item.getVenda().getPdv().getLoja()) / 100)));
                break;
            default:
                item.setVrTribAproxImportadosFederal(0.0);
        }
        // </editor-fold>

        MercadoriaTribIcms tribEstadual = mercadoria.getTribEstadual(gpFiscalIcms);

        if(tribEstadual == null)
            return "Tributação da mercadoria não encontrada.";

        item.setNcm(mercadoria.getNcm());
        item.setExtIpi(mercadoria.getExtipi());
        item.setOrigem(item.getMercadoria().getOrigem().getCodigo());

        // Base de calculo do ICMS e FCP somente para os CSTs tributados
        CstIcms csticms = tribEstadual.getCstIcms();
        // Only CST 00, 20, and 90 with a positive rate get the liquid total as ICMS base and an
        // FCP rate. For other CSTs, bcIcms and aliqFCP keep whatever the item already held.
        if (Utils.in(csticms, CstIcms.CST_ICMS_00, CstIcms.CST_ICMS_20)
                || (Utils.in(csticms, CstIcms.CST_ICMS_90) && Utils.ubx(tribEstadual.getAliqIcms()) > 0)) {
            item.setBcIcms(valorLiquido);
            item.setAliqFCP(Utils.ubx(tribEstadual.getAliqFCP()));
        }
        item.setCest(tribEstadual.getCest());

        // Valor do ICMS vai ser zero para o SimplesNacional (à priori)
        item.setAliqIcms(0.0);

        // Under Simples the rate stays zero and vrIcms is not set here; only the CSOSN and CFOP
        // are filled.
        if(loja.getRegimeTributario() == RegimeTributarioTipo.SIMPLES) {
            if(tribEstadual.getCsosn() == null)
                return "Tributação não encontrada para a mercadoria.";

            item.setCsosn(tribEstadual.getCsosn().getCodigoAsString());

            // CSOSN 500 takes the substitution CFOP; 102, 300, 400 and 900 take the normal one.
            switch(item.getCsosn()) {
                case "102":
                case "300":
                case "400":
                case "900":
                    item.setCfop(resolveCfopMercadoria(mercadoria));
                    break;
                case "500":
                    item.setCfop(resolveCfopMercadoria(mercadoria, true));
                    break;
                default:
                    throw new ApplicationException("CSOSN <" + item.getCsosn() + "> não suportada para a venda.");
            }
        } else {
            // Incluo o percentual de FCP no valor da aliquota
            double aliqFinal = Utils.ubx(tribEstadual.getAliqIcms()) + item.getAliqFCP();
            // Example: ICMS 18 plus FCP 2 gives 20, so a liquid total of 100.00 yields vrIcms
            // 20.00 before any reduction.
            item.setAliqIcms(aliqFinal);
            item.setAliqIcmsOriginal(tribEstadual.getAliqIcmsOriginal());

            item.setVrIcms(MathUtil.roundAbnt(valorLiquido * aliqFinal / 100));

            if(tribEstadual.getCstIcms() == null)
                return "Tributação não encontrada para a mercadoria.";

            item.setCstIcms(tribEstadual.getCstIcms().getCodigoAsString());
            item.setRedBaseIcms(Utils.ubx(tribEstadual.getRedBaseIcms()));

            switch(item.getCstIcms()) {
                case "00":
                case "20":
                case "40":
                case "41":
                case "50":
                case "90":

                    double redBaseIcms = Utils.ubx(tribEstadual.getRedBaseIcms());

                    // A base reduction applies only to CST 20. On a SAT device it is folded into
                    // the rate, otherwise into the base. With rate 20, reduction 40 and total
                    // 100.00, SAT gives rate 12 and value 12.00 over base 100.00. Other devices
                    // keep rate 20 and give base 60.00 and value 12.00.
                    if (item.getCstIcms().equals("20") && redBaseIcms > 0) {

                        if (dispositivoFiscal != null && dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
                            aliqFinal = MathUtil.round2((aliqFinal) * (1 - (redBaseIcms / 100)));
                            item.setAliqIcms(aliqFinal);
                            item.setVrIcms(MathUtil.roundAbnt(valorLiquido * aliqFinal / 100));
                        } else {
                            item.setBcIcms(MathUtil.round2(valorLiquido * (1 - (redBaseIcms / 100))));
                            item.setVrIcms(MathUtil.roundAbnt(item.getBcIcms() * aliqFinal / 100));
                        }
                    }

                    item.setCfop(resolveCfopMercadoria(mercadoria));

                    break;
                case "60":
                    item.setCfop(resolveCfopMercadoria(mercadoria, true));
                    break;
                // CST 61 gets the fixed CFOP 5656 and, on a SAT device, is reported as CST 90. No
                // ICMS base is set for it.
                case "61":
                    item.setCfop("5656");
                    if(dispositivoFiscal != null && dispositivoFiscal.getTipo() == PdvDispositivoTipo.SAT) {
                        item.setCstIcms("90");
                    }
                    break;
                default:
                    throw new ApplicationException("CST ICMS <" + item.getCstIcms() + "> não suportada para a venda.");
            }
        }

        MercadoriaTribPc tribFederal = mercadoria.getTribFederal(gpFiscalPC);

        if(tribFederal == null)
            return "Tributação da mercadoria não encontrada.";

        if(tribFederal != null) {
            // CST 03 takes a per-unit value and the others a percentage. CST 99 with a zero
            // percentage falls back to the per-unit value, which matches how calculaPisCofins
            // picks its formula.
            if(tribFederal.getCstPis() == CstPisCofins.CST_PIS_COFINS_03) {
                item.setAliqPisValor(Utils.ubx(tribFederal.getAliqPisValor()));
            } else {
                item.setAliqPis(Utils.ubx(tribFederal.getAliqPisPerc()));

                if(tribFederal.getCstPis() == CstPisCofins.CST_PIS_COFINS_99 && item.getAliqPis() == 0) {
                    item.setAliqPisValor(Utils.ubx(tribFederal.getAliqPisValor()));
                }
            }

            // With the deduction flag on, a total of 100.00 and vrIcms 18.00 give a base of 82.00.
            // Under Simples the subtracted vrIcms is whatever the item already held.
            item.setBcPis(MathUtil.roundAbnt(valorLiquido - (deduzirIcmsBasePisConfis ? item.getVrIcms() : 0)));
            item.setCstPis(tribFederal.getCstPis().getCodigoAsString());
            double valorPis = calculaPisCofins(tribFederal.getCstPis(), item.getBcPis(), item.getQtde(), item.getAliqPis(), item.getAliqPisValor());
            item.setVrPis(valorPis);

            if(tribFederal.getCstCofins() == CstPisCofins.CST_PIS_COFINS_03) {
                item.setAliqCofinsValor(Utils.ubx(tribFederal.getAliqCofinsValor()));
            } else {
                item.setAliqCofins(Utils.ubx(tribFederal.getAliqCofinsPerc()));

                if(tribFederal.getCstCofins() == CstPisCofins.CST_PIS_COFINS_99 && item.getAliqCofins() == 0) {
                    item.setAliqCofinsValor(Utils.ubx(tribFederal.getAliqCofinsValor()));
                }
            }

            // Same base rule and formula as PIS, applied to the COFINS fields.
            item.setBcCofins(MathUtil.roundAbnt(valorLiquido - (deduzirIcmsBasePisConfis ? item.getVrIcms() : 0)));
            item.setCstCofins(tribFederal.getCstCofins().getCodigoAsString());
            double valorCofins = calculaPisCofins(tribFederal.getCstCofins(), item.getBcCofins(), item.getQtde(), item.getAliqCofins(), item.getAliqCofinsValor());
            item.setVrCofins(valorCofins);
        }

        return null;
    }

    /**
     * Returns the PIS or COFINS value by CST. 01 and 02 apply the percentage to the base, 03
     * multiplies quantity by the per-unit value, and 99 uses the percentage when positive and
     * otherwise the per-unit value. Any other CST gives zero. Example: CST 03 with quantity 3 and
     * value 0.50 gives 1.50.
     */
    private double calculaPisCofins(CstPisCofins cst, double baseCalculo, double qtde, Double aliqPerc, Double aliqValor) {
        switch(cst) {
            case CST_PIS_COFINS_01:
            case CST_PIS_COFINS_02:
                return MathUtil.roundAbnt(baseCalculo * aliqPerc / 100);

            case CST_PIS_COFINS_03:
                return MathUtil.roundAbnt(qtde * aliqValor);

            case CST_PIS_COFINS_99:
                if(Utils.ubx(aliqPerc) > 0)
                    return MathUtil.roundAbnt(baseCalculo * aliqPerc / 100);
                else
                    return MathUtil.roundAbnt(qtde * Utils.ubx(aliqValor));

            default:
                return 0d;
        }
    }

    private String resolveCfopMercadoria(Mercadoria mercadoria) {
        return resolveCfopMercadoria(mercadoria, false);
    }

    /**
     * With substitution the CFOP is 5104 outside the establishment and 5405 otherwise. Without it,
     * an isProducao product at a store that sells industrialised goods gets 5103 outside or 5101
     * inside, and other products get 5104 outside or 5102 inside.
     */
    private String resolveCfopMercadoria(Mercadoria mercadoria, boolean isSubstituto) {
        boolean vendeIndustrializado = mercadoria.isProducao() && pdv.getLoja().isVendeMercadoriaIndustrializada();
        boolean vendeForaEstabelecimento = pdv.isVendaForaEstabelecimento();

        if(isSubstituto)
            return vendeForaEstabelecimento ? "5104" : "5405";

        if(vendeIndustrializado && vendeForaEstabelecimento) {
            return "5103";
        } else if(vendeIndustrializado) {
            return "5101";
        } else if(vendeForaEstabelecimento) {
            return "5104";
        }

        return "5102";
    }

    /**
     * Looks up a config value from most to least specific: this store and point of sale, then the
     * store, then any row with that key. The first match wins, and null means no level has it.
     */
    private String getConfig(Configs config) {
        Loja loja = pdv.getLoja();
        ConfigPdvDao cfgDao = Dao.getDao(ConfigPdvDao.class);

        String filter = "config = '" + config.toString() + "' and lojaid = " + loja.getId() + " and pdvId = " + pdv.getId();
        ConfigPdv cfg = cfgDao.firstResult(filter);
        if(cfg != null)
            return cfg.getValor();

        filter = "config = '" + config.toString() + "' and lojaid = " + loja.getId();
        cfg = cfgDao.firstResult(filter);
        if(cfg != null)
            return cfg.getValor();

        // The last level filters by key alone, across all stores and points of sale.
        filter = "config = '" + config.toString() + "' ";
        cfg = cfgDao.firstResult(filter);
        if(cfg != null)
            return cfg.getValor();

        return null;
    }

    /**
     * A missing config reads as false; otherwise Boolean.valueOf gives true only for "true" in any
     * letter case.
     */
    private boolean getConfigBoolean(Configs config) {
        String valor = getConfig(config);

        if(valor == null)
            return false;

        return Boolean.valueOf(valor);
    }
}
