/*
 * Holds one printer object per document type and sends each print request to the one that fits the
 * sale and the configured print device. getInstance creates a single instance on first use. On
 * every call it also asks the cart controller which device to use; when that device differs from
 * the one stored on PdvDaldanor, it stores the new one and builds a fresh instance, so the coupon
 * printers match the new model. Every instance print method does nothing while no device is set.
 * The static flags are shared by all instances, so they survive a rebuild.
 */
package daldanor.pdv.impressao;

import daldanor.common.exceptions.UserException;
import daldanor.common.tuples.Tuple2;
import daldanor.common.utils.StringUtil;
import daldanor.controller.BaseController;
import daldanor.entidades.Configs;
import daldanor.entidades.CupomPromocional;
import daldanor.entidades.Finalizadora;
import daldanor.entidades.FinalizadoraValor;
import daldanor.entidades.OutrasOperacoes;
import daldanor.entidades.OutrasOperacoesTipo;
import daldanor.entidades.PdvValor;
import daldanor.entidades.SetorImpressao;
import daldanor.entidades.Usuario;
import daldanor.entidades.Vasilhame;
import daldanor.entidades.Venda;
import daldanor.integracao.crm.CrmConsultaClienteResposta;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.impressao.acessoria.ImpressaoReforco;
import daldanor.pdv.impressao.acessoria.ImpressaoRetirada;
import daldanor.pdv.impressao.caixa.ImpressaoAbertura;
import daldanor.pdv.impressao.caixa.ImpressaoFechamento;
import daldanor.pdv.impressao.caixa.ImpressaoResumoDiario;
import daldanor.pdv.impressao.dispositivo.DispositivoImpressao;
import daldanor.pdv.impressao.epson.ImpressaoCupomSatImpl;
import daldanor.pdv.impressao.outrasoperacoes.ImpressaoOutrasOperacoes;
import daldanor.pdv.impressao.outrasoperacoes.ImpressaoSaquePix;
import daldanor.pdv.impressao.sangria.ImpressaoSangria;
import daldanor.pdv.impressao.venda.ImpressaoCupom;
import daldanor.pdv.impressao.venda.ImpressaoCupomGenericaImp;
import daldanor.pdv.impressao.venda.ImpressaoCupomGenericaNFCe;
import daldanor.pdv.impressao.venda.ImpressaoCupomNFCe;
import daldanor.pdv.impressao.venda.ImpressaoElemento;
import daldanor.pdv.impressao.venda.ImpressaoVasilhame;
import daldanor.service.ConfigService;

import java.util.List;

/**
 * Classe para gerenciar os objetos de impressoes.
 *
 */
public class Impressoes {

	/**
	 * This is replaced, not changed, when resolveDispositivoImpressao sees a new device, so a
	 * caller holding an older reference keeps the older printers.
	 */
	private static Impressoes instance;

	/**
	 * Chosen by device model in the constructor. This field also prints promotional coupons and
	 * TEF reprints, whatever the sale type.
	 */
	private ImpressaoCupom impressaoCupomSat;
	private ImpressaoCupom impressaoCupomNfce;
	private ImpressaoSangria impressaoSangria;
	private ImpressaoAbertura impressaoAbertura;
	private ImpressaoFechamento impressaoFechamento;
	private ImpressaoOutrasOperacoes impressaoOutrasOperacoes;
	private ImpressaoResumoDiario impressaoResumoDiario;
	private ImpressaoSaquePix impressaoSaquePix;
	private ImpressaoReforco impressaoReforco;
	private ImpressaoRetirada impressaoRetirada;
	private ImpressaoVasilhame impressaoVasilhame;
	/**
	 * The PdvDaldanor reference is captured when each instance is built.
	 */
	private PdvDaldanor pdvDaldanor = PdvDaldanor.get();
	/**
	 * These flags are static, unlike the printer fields, so their values outlive a rebuild of the
	 * instance.
	 */
	private static boolean impressaoComErro;
	private static boolean impressaoReduzidaCupomVerde;//Quando true, o cupom é impresso como cupom verde.
	private static boolean enviaCupomDigital;
	private static boolean imprimeViasTef = true;

	private Impressoes() {

		final DispositivoImpressao dispositivoImpressao = PdvDaldanor.get().getDispositivoImpressao();

		// With no device the constructor returns at once and leaves every printer field null; the
		// device check in each print method keeps those fields from being used.
		if (dispositivoImpressao == null) {
			return;
		}

		// The listed models get the SAT and NFC-e implementations, and any other model gets the
		// generic pair; the printers built below do not depend on the model.
		switch (dispositivoImpressao.getPdvDispositivoImpressao()) {
            case EPSONTMP80:
            case ELGINI9:
            case EPSONTMT20X:
            case EPSONTMT20:
            case EPSONTMT88:
            case TANCATP_650:
            case BEMATECHMP4200:
            case BEMATECHMP4200HS:
            case POSTECH_POSK210A:
            case SWEDASI300SIX:
                impressaoCupomSat = new ImpressaoCupomSatImpl();
                impressaoCupomNfce = new ImpressaoCupomNFCe();
                break;
            default:
                impressaoCupomSat = new ImpressaoCupomGenericaImp();
                impressaoCupomNfce = new ImpressaoCupomGenericaNFCe();
                break;
        }

		impressaoSangria = new ImpressaoSangria();
		impressaoReforco = new ImpressaoReforco();
		impressaoRetirada = new ImpressaoRetirada();
		impressaoFechamento = new ImpressaoFechamento();
		impressaoAbertura = new ImpressaoAbertura();
		impressaoOutrasOperacoes = new ImpressaoOutrasOperacoes();
		impressaoResumoDiario = new ImpressaoResumoDiario();
		impressaoVasilhame = new ImpressaoVasilhame();
		impressaoSaquePix = new ImpressaoSaquePix();
	}

	/**
	 * The device check after the first build may replace the new instance at once, so the object
	 * returned is always the one left after that check.
	 */
	public static Impressoes getInstance() {
		if (instance == null) {
			instance = new Impressoes();
		}

		resolveDispositivoImpressao();

		return instance;
	}

	/**
	 * This dereferences instance, so it relies on getInstance having created one. It keeps the
	 * current objects when the controller offers no device, or offers one whose underlying device
	 * is shallowEquals to the stored one. A device offered while none is stored always causes a
	 * rebuild.
	 */
	public static void resolveDispositivoImpressao() {

		DispositivoImpressao disp = BaseController.getCarrinhoController().selecionaDispositivoImpressao();

		if (disp == null || (instance.pdvDaldanor.getDispositivoImpressao() != null && disp.getDispositivo().shallowEquals(instance.pdvDaldanor.getDispositivoImpressao().getDispositivo()))) {
			return;
		}

		// The device is stored on PdvDaldanor before the rebuild because the constructor reads it
		// from there.
		instance.pdvDaldanor.setDispositivoImpressao(disp);

		// recria as impressoes para o novo dispositivo
		instance = new Impressoes();
	}

	/**
	 * The sale goes to the SAT printer when PdvDaldanor has a SAT and the sale is SAT or has no
	 * CF-e key; otherwise it goes to the NFC-e printer. For example, with a SAT present, a non-SAT
	 * sale with a key goes to NFC-e, and the same sale with an empty key goes to SAT. The
	 * green-coupon flag takes priority over the reduced-print setting. A null sale throws only
	 * when a device is set.
	 */
	public void imprimirCupom(Venda venda) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			if (venda == null) {
				throw new UserException("Não foi informado um cupom fiscal para impressão.");
			}

			boolean impressaoReduzida = ConfigService.getInstance().asBoolean(Configs.GER_UTILIZA_IMP_REDUZIDA_CUPOM);

			if (PdvDaldanor.get().getSatDaldanor() != null && (venda.isSat() || StringUtil.nullOrEmpty(venda.getChaveCFe()))) {
				if(isImpressaoReduzidaCupomVerde()) {
					impressaoCupomSat.imprimeCupomVerde(venda);
				} else {
					impressaoCupomSat.imprimir(venda, impressaoReduzida);
				}
			} else {
				if(isImpressaoReduzidaCupomVerde()) {
					impressaoCupomNfce.imprimeCupomVerde(venda);
				} else {
					impressaoCupomNfce.imprimir(venda, impressaoReduzida);
				}
			}
			// This line runs only when the print call returns normally; an exception leaves the
			// error flag as it was.
			setImpressaoComErro(false);
		}
	}

	public void imprimeCupomPromocional(CupomPromocional cupomPromocional, Venda venda, CrmConsultaClienteResposta cliente) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			impressaoCupomSat.imprimeCupomPromocional(cupomPromocional, venda, cliente);
		}
	}

	/**
	 * Unlike imprimirCupom, this does not check whether a SAT is present. Only a non-SAT sale with
	 * a CF-e key goes to the NFC-e printer, and every other sale goes to the SAT printer.
	 */
	public void imprimirComprovanteRetirada(Venda venda) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			if (!venda.isSat() && !StringUtil.nullOrEmpty(venda.getChaveCFe())) {
				impressaoCupomNfce.imprimeComprovanteRetirada(venda, false);
			} else {
				impressaoCupomSat.imprimeComprovanteRetirada(venda, false);
			}
		}
	}

	public void reimpressaoTEF(Venda venda) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			impressaoCupomSat.imprimeTEFVias(venda);
		}
	}

	/**
	 * This overload prints a receipt passed as text instead of taking it from a sale, and it also
	 * always uses the SAT coupon printer.
	 */
	public void reimpressaoTEF(String comprovante) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			impressaoCupomSat.imprimeTEFVias(comprovante);
		}
	}

	public void imprimirSangria(List<Tuple2<Finalizadora, Double>> valores) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			impressaoSangria.imprimir(valores);
		}
	}

	public void imprimirFechamento(String textoTituloFechamento, boolean imprimeComprovTef, boolean imprimeQuebra) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			impressaoFechamento.imprimir(textoTituloFechamento, imprimeComprovTef, imprimeQuebra);
		}
	}

	/**
	 * Imprime a abertura de caixa.
	 *
	 * @param fiscal
	 *            Fiscal do caixa presente.
	 */
	public void imprimirAbertura(Usuario fiscal) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			impressaoAbertura.imprimir(fiscal);
		}
	}

	public void imprimirReforco(PdvValor pdvValor) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			impressaoReforco.imprimir(pdvValor);
		}
	}

	public void imprimirRetirada(PdvValor pdvValor) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			impressaoRetirada.imprimir(pdvValor);
		}
	}

	public void imprimirOutrasOperacoes(OutrasOperacoes outrasOperacoes, OutrasOperacoesTipo tipo, Object campoGenerico) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			impressaoOutrasOperacoes.imprimir(outrasOperacoes, tipo, campoGenerico);
		}
	}

	public void imprimirResumoDiario() {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			impressaoResumoDiario.imprimir();
		}
	}

	public void imprimirVasilhame(Vasilhame vasilhame) {
		// A null vasilhame is skipped here, while the other methods pass their arguments on
		// without checking them.
		if (pdvDaldanor.getDispositivoImpressao() != null && vasilhame != null) {
			impressaoVasilhame.imprimir(vasilhame);
		}
	}

	public void imprimirSacPix(FinalizadoraValor finalizadoraValor) {
		if (pdvDaldanor.getDispositivoImpressao() != null) {
			impressaoSaquePix.imprimir(finalizadoraValor);
		}
	}

    /**
     * This is static and builds a new ImpressaoElemento on each call, so it runs without the
     * device check and without the shared instance.
     */
    public static void imprimirElementos(Venda venda, List<SetorImpressao> setoresImpressao) {
        new ImpressaoElemento().imprimir(venda, setoresImpressao);
    }

	public static boolean isImpressaoComErro() {
		return impressaoComErro;
	}

	public static void setImpressaoComErro(boolean erro) {
		Impressoes.impressaoComErro = erro;
	}

	public static boolean isImpressaoReduzidaCupomVerde() {
		return impressaoReduzidaCupomVerde;
	}

	public static void setImpressaoReduzidaCupomVerde(boolean impressaoReduzidaCupomVerde) {
		Impressoes.impressaoReduzidaCupomVerde = impressaoReduzidaCupomVerde;
	}

	public static boolean isEnviaCupomDigital() {
		return enviaCupomDigital;
	}

	public static void setEnviaCupomDigital(boolean enviaCupomDigital) {
		Impressoes.enviaCupomDigital = enviaCupomDigital;
	}

	public static boolean isImprimeViasTef() {
		return imprimeViasTef;
	}

	public static void setImprimeViasTef(boolean imprimeViasTef) {
		Impressoes.imprimeViasTef = imprimeViasTef;
	}

	/**
	 * Puts the four shared flags back to their declared starting values; imprimeViasTef is the
	 * only one that goes back to true.
	 */
	public static void retornaDefaultVariaviesEstaticas() {
		imprimeViasTef = true;
		impressaoComErro = false;
		impressaoReduzidaCupomVerde = false;
		enviaCupomDigital = false;
	}
}
