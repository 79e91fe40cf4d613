/*
 * Part of the Pdv Server stand-in (replaces the back office's IntegradorService, called by the
 * Integrador through nfe.ServidorRemoto): keeps the SAT and NF(C)-e status reports under
 * dataDir/integrador/notificacoes, and the queue of NFC-e left pending at SEFAZ: each note received
 * (atualizaVendaPendente) is kept as dataDir/integrador/pendentes/<id>.ser until it is removed
 * from the queue (removePendenciaVenda). A sale that a till sends (incluirFilaServidor) with a note
 * still pending (issued in contingency, waiting for cancellation or voiding) joins that queue, as
 * the back office does, for the Integrador to transmit.
 */
package stubs.pdvserver;

import daldanor.common.exceptions.UserException;
import daldanor.common.serializer.DaldanorGson;
import daldanor.common.utils.Utils;
import daldanor.entidades.Venda;
import daldanor.entidades.VendaSATNFCe;
import daldanor.entidades.VendaSituacao;
import daldanor.pdv.nf.InformacaoNotificacaoNF;
import daldanor.pdv.nf.VendaNF;
import daldanor.pdv.sat.InformacaoNotificacaoSat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

class ServicosIntegrador {

	private final File dirPendentes;
	private final File dirNotificacoes;

	ServicosIntegrador(File dirDados) {
		this.dirPendentes = new File(dirDados, "integrador/pendentes");
		this.dirNotificacoes = new File(dirDados, "integrador/notificacoes");
	}

	synchronized Object executa(String metodo, Map<String, Object> p) throws Exception {
		switch (metodo) {
			case "atualizarNotificacoesSat": {
				InformacaoNotificacaoSat info = (InformacaoNotificacaoSat) p.get("informacaoSat");
				notificacao("sat-" + info.getSerie(), info);
				return null;
			}
			case "atualizarNotificacoesNf": {
				InformacaoNotificacaoNF info = (InformacaoNotificacaoNF) p.get("informacaoNf");
				notificacao("nf-" + info.getCnpj() + "-" + info.getCodigo(), info);
				return null;
			}
			case "buscaPendenciasSefaz":
				return pendencias((String) p.get("cnpj"));
			case "buscaVendaPendente": {
				File f = pendente((Long) p.get("id"));
				if (!f.exists()) {
					throw new UserException("Venda pendente " + p.get("id") + " não encontrada");
				}
				return PdvServerStub.desserializa(Files.readAllBytes(f.toPath()));
			}
			case "atualizaVendaPendente": {
				VendaNF venda = (VendaNF) p.get("vendaNF");
				dirPendentes.mkdirs();
				Files.write(pendente(venda.getId()).toPath(), PdvServerStub.serializa(venda));
				return null;
			}
			case "removePendenciaVenda":
				Files.deleteIfExists(pendente(((VendaNF) p.get("vendaNF")).getId()).toPath());
				return null;
			default:
				throw new UserException("Método " + metodo + " não existe em IntegradorService");
		}
	}

	/** Called with each sale a till sends; the note goes into the queue under the sale's id. */
	synchronized void recebeVenda(Venda venda) throws IOException {
		for (VendaSATNFCe fiscal : venda.getSatNFCe()) {
			if (Utils.in(fiscal.getSituacao(), VendaSituacao.AGUARDANDO_ENVIO, VendaSituacao.AGUARDANDO_CANCELAMENTO, VendaSituacao.AGUARDANDO_CANC_INUT)) {
				VendaNF nf = new VendaNF();
				venda.decodeToVendaNF(nf);
				dirPendentes.mkdirs();
				Files.write(pendente(nf.getId()).toPath(), PdvServerStub.serializa(nf));
				return;
			}
		}
	}

	private File pendente(Long id) {
		if (id == null) {
			throw new UserException("Venda pendente sem id");
		}
		return new File(dirPendentes, id + ".ser");
	}

	/**
	 * Ids of the pending notes of the company (same 8-digit CNPJ root); the Integrador itself
	 * checks the branch against its certificate.
	 */
	private ArrayList<Long> pendencias(String cnpj) throws Exception {
		ArrayList<Long> ret = new ArrayList<>();
		String raiz = cnpj == null ? "" : cnpj.replaceAll("\\D", "");
		if (raiz.length() < 8) return ret;
		raiz = raiz.substring(0, 8);
		File[] arquivos = dirPendentes.listFiles((d, n) -> n.endsWith(".ser"));
		if (arquivos == null) return ret;
		for (File f : arquivos) {
			VendaNF venda = (VendaNF) PdvServerStub.desserializa(Files.readAllBytes(f.toPath()));
			if (venda.getCnpjLoja() != null && venda.getCnpjLoja().replaceAll("\\D", "").startsWith(raiz)) {
				ret.add(venda.getId());
			}
		}
		ret.sort(null);
		return ret;
	}

	private void notificacao(String nome, Object info) throws IOException {
		dirNotificacoes.mkdirs();
		Files.write(new File(dirNotificacoes, nome + ".json").toPath(), DaldanorGson.getGson().toJson(info).getBytes(StandardCharsets.UTF_8));
	}
}
