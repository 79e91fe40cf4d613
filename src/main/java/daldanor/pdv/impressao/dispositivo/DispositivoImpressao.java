/*
 * Represents one printer of the till. The constructor picks the model, using GENERIC when none is
 * given. It pairs the model with a driver: the emulator driver for EMULADOR and the Epson driver
 * for every other model. setDispositivo then applies the configured columns and line spacing to
 * that driver. getTipo classifies the printer as integrated or by its connection, and close shuts
 * the inherited port when open.
 */
package daldanor.pdv.impressao.dispositivo;

import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.Configs;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.PdvDispositivoImpressao;
import daldanor.entidades.PdvDispositivoTipoComunicacao;
import daldanor.pdv.impressao.DaldanorImpressao;
import daldanor.pdv.impressao.DaldanorImpressaoImagem;
import daldanor.pdv.impressao.emulador.DaldanorImpressaoEmulador;
import daldanor.pdv.impressao.epson.DaldanorImpressaoEpson;
import daldanor.service.ConfigService;

/**
 * A printer of the till: its model, the ESC/POS driver of that model and its port.
 */
public class DispositivoImpressao extends DispositivoTipo implements Dispositivo {

	private final PdvDispositivoImpressao pdvDispositivoImpressao;
	private final DaldanorImpressao daldanorImpressao;
	private PdvDispositivo dispositivo;
	private String endereco;
	private String descricao;

	public DispositivoImpressao(PdvDispositivoImpressao pdvDispositivoImpressao) {
		this.pdvDispositivoImpressao = pdvDispositivoImpressao == null ? PdvDispositivoImpressao.GENERIC : pdvDispositivoImpressao;
		this.daldanorImpressao = this.pdvDispositivoImpressao == PdvDispositivoImpressao.EMULADOR ? new DaldanorImpressaoEmulador() : new DaldanorImpressaoEpson();
		// Back-reference from the driver, which this object creates and owns, to its device.
		this.daldanorImpressao.setDispositivoImpressao(this);
	}

	public PdvDispositivoImpressao getPdvDispositivoImpressao() {
		return pdvDispositivoImpressao;
	}

	public DaldanorImpressao getDaldanorImpressao() {
		return daldanorImpressao;
	}

	public boolean isModeloBematech() {
		return pdvDispositivoImpressao == PdvDispositivoImpressao.BEMATECHMP4200 || pdvDispositivoImpressao == PdvDispositivoImpressao.BEMATECHMP4200HS;
	}

	/**
	 * Printers built into the terminal (POS and totem models) have no cutter; the others go by
	 * their connection.
	 */
	@Override
	public Tipo getTipo() {
		// The switch never sees null, because the constructor replaced a null model with GENERIC.
		switch (pdvDispositivoImpressao) {
			case GERTECGPOS700:
			case GERTECGPOS720:
			case GETNET:
			case APOSA8:
			case CIELO:
			case PAXE500:
			case SUNMIK1:
			case SUNMIK2MINI:
			case SUNMIP2:
			case GERTECSK210:
			case GERTECGS300:
			case ELGINM10:
				return Tipo.INTEGRADO;
			default:
				break;
		}
		// For the remaining models, REDE and SERIAL map to themselves, and any other connection
		// type, null included, falls back to USB.
		PdvDispositivoTipoComunicacao tipoComunicacao = getTipoComunicacao();
		if (tipoComunicacao == PdvDispositivoTipoComunicacao.REDE) {
			return Tipo.REDE;
		}
		if (tipoComunicacao == PdvDispositivoTipoComunicacao.SERIAL) {
			return Tipo.SERIAL;
		}
		return Tipo.USB;
	}

	public PdvDispositivo getDispositivo() {
		return dispositivo;
	}

	/** Also applies the line spacing and columns set up for printing. */
	public void setDispositivo(PdvDispositivo dispositivo) {
		this.dispositivo = dispositivo;
		ConfigService configs = ConfigService.getInstance();
		String colunas = configs.asString(Configs.IMP_QTDE_COLUNAS_IMPRESSAO);
		// A missing or blank setting keeps the driver's own column count. Otherwise the value is
		// passed on as text.
		if (colunas != null && !colunas.trim().isEmpty()) {
			daldanorImpressao.setTotalCaracterLinha(colunas);
		}
		String espacamento = configs.asString(Configs.IMP_ESPACAMENTO_LINHA_IMPRESSAO);
		// Only a digits-only value is used, and only the Epson driver takes it. For example, " 3 "
		// sets spacing 3, while "3.5" leaves spacing unchanged.
		if (espacamento != null && espacamento.trim().matches("[0-9]+") && daldanorImpressao instanceof DaldanorImpressaoEpson) {
			((DaldanorImpressaoEpson) daldanorImpressao).setEspacamento(Integer.parseInt(espacamento.trim()));
		}
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setDaldanorImpressaoImagem(DaldanorImpressaoImagem<?> impressaoImagem) {
		daldanorImpressao.setImpressaoImagem(impressaoImagem);
	}

	@Override
	public void close() {
		// Closing does nothing when there is no port or it is already closed, so repeated calls
		// are harmless.
		if (getPorta() != null && getPorta().isPortOpen()) {
			getPorta().closePort();
		}
	}

	@Override
	public String toString() {
		// A null or empty description falls back to the model's own description.
		return descricao == null || descricao.isEmpty() ? pdvDispositivoImpressao.getDescricao() : descricao;
	}
}
