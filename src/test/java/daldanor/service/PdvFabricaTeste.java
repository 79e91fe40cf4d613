package daldanor.service;

import daldanor.dispositivos.DaldanorTEF;
import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.pdv.DaldanorConexao;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.pdv.impressao.DaldanorImpressaoImagem;
import daldanor.portas.DaldanorPort;

import java.util.Properties;

/**
 * Plataforma vazia para os testes: sem portas, dispositivos, TEF, servidor nem tela de
 * inicialização.
 */
public class PdvFabricaTeste extends PdvFabrica {

	@Override
	public DaldanorPort criaPorta(PdvDispositivo pdvDispositivo) {
		return null;
	}

	@Override
	public PdvDaldanor.ConfigLocal.Retorno carregaConfigLocal() {
		return null;
	}

	@Override
	public Dispositivo criaDispositivo(PdvDispositivo pdvDispositivo) {
		return null;
	}

	@Override
	public void atualizaConfigLocal(Properties properties) {
	}

	@Override
	public DaldanorTEF criarTEF(ConfigServico config) {
		return null;
	}

	@Override
	public DaldanorConexao criarConexao() {
		return null;
	}

	@Override
	public String getConnectionUrl() {
		return null;
	}

	@Override
	public void shutDownDB() {
	}

	@Override
	public void initializeDB() {
	}

	@Override
	public void reOpenDB() {
	}

	@Override
	public void fechaTelaInicializacao() {
	}

	@Override
	public void criaItemInicializacao(String compName, String texto) {
	}

	@Override
	public void alteraItemInicializacao(String compName, boolean erro) {
	}

	@Override
	public void fimIniciaDispositivos() {
	}

	@Override
	public void solicitaDialogoConfiguracao() {
	}

	@Override
	public DaldanorImpressaoImagem<?> getImpressaoImagem() {
		return null;
	}
}
