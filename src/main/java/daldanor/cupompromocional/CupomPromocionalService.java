package daldanor.cupompromocional;

import daldanor.common.persistance.Dao;
import daldanor.common.utils.CrmUtil;
import daldanor.daos.CupomPromocionalDoacaoDao;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.CupomPromocionalDoacao;
import daldanor.entidades.Venda;
import daldanor.pdv.PdvDaldanor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Cupons promocionais impressos no fim da venda e a doação deles a uma instituição.
 * A carga traz os cupons em vigor para a loja; os códigos usados numa venda ficam nos dados
 * complementares dela (CUPOM_PROMOCIONAL_USADOS).
 */
public class CupomPromocionalService {

    /**
     * Key, in the sale's complementary data, of the comma-separated codes of the coupons the sale
     * used.
     */
    public static final String TAG_CUPONS_USADOS = "CUPOM_PROMOCIONAL_USADOS";

    private static CupomPromocionalService instance;

    public static CupomPromocionalService getInstance() {
        if (instance == null) {
            instance = new CupomPromocionalService();
        }
        return instance;
    }

    /**
     * Venda que já registrou cupons: os cupons dela (reimpressão). Venda ativa ainda sem cupons:
     * todos os cupons em vigor. Outra venda: nenhum.
     */
    public List<CupomPromocional> buscaImpresssao(Venda venda) {
        List<CupomPromocional> ret = new ArrayList<>();
        // A null value means the sale has recorded no coupons yet.
        String usados = CrmUtil.trataValorDadosComplementares(venda.getDadosComplementar(), TAG_CUPONS_USADOS);
        if (usados != null) {
            List<String> codigos = Arrays.asList(usados.split(","));
            for (CupomPromocional cupom : Dao.getDao(CupomPromocionalDao.class).list()) {
                // Codes are matched exactly as text, without trimming; e.g. "12,15" selects the
                // coupons with codigo 12 and 15.
                if (codigos.contains(String.valueOf(cupom.getCodigo()))) {
                    ret.add(cupom);
                }
            }
            return ret;
        }
        Venda ativa = PdvDaldanor.get().getPdvLocal().getVendaAtiva();
        // Only the sale in progress gets every coupon in force. A finished sale that recorded no
        // coupons gets an empty list.
        if (ativa != null && Objects.equals(ativa.getId(), venda.getId())) {
            ret.addAll(Dao.getDao(CupomPromocionalDao.class).list());
        }
        return ret;
    }

    /**
     * Saves the donation in the movement database, then adds it to the sale in memory. If the
     * insert throws, the sale's list is left unchanged.
     */
    public void doaCupomPromocional(int cupomPromocionalId, Venda venda, int codigoInstituicao) {
        CupomPromocionalDoacao doacao = new CupomPromocionalDoacao();
        doacao.setVendaId(venda.getId());
        doacao.setVenda(venda);
        doacao.setCupomPromocionalId(cupomPromocionalId);
        // The institution code is stored as text.
        doacao.setInstituicao(String.valueOf(codigoInstituicao));
        Dao.getDaoMov(CupomPromocionalDoacaoDao.class).insert(doacao);
        venda.getCuponsPromocionalDoacao().add(doacao);
    }
}
