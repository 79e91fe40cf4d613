package daldanor.pdv;

import daldanor.dispositivos.DaldanorTEF;
import daldanor.dispositivos.Dispositivo;
import daldanor.entidades.PdvDispositivo;
import daldanor.entidades.servicos.ConfigServico;
import daldanor.pdv.impressao.DaldanorImpressaoImagem;
import daldanor.portas.DaldanorPort;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Fabrica da plataforma onde o pdv roda (desktop): cria portas, dispositivos, TEF e a conexao com
 * o servidor, le a configuracao local e controla os bancos. A instancia e registrada pelo
 * construtor e acessada por getInstance().
 */
public abstract class PdvFabrica {

	/**
	 * Eight digits followed by Mov.db. The digits are read as ddMMyyyy.
	 */
	private static final Pattern NOME_DB_MOV = Pattern.compile("\\d{8}Mov\\.db");

	private static PdvFabrica instance;

	protected PdvFabrica() {
		// The most recently constructed subclass becomes the instance. getInstance() returns null
		// until one is constructed.
		instance = this;
	}

	public static PdvFabrica getInstance() {
		return instance;
	}

	public abstract DaldanorPort criaPorta(PdvDispositivo pdvDispositivo);

	public abstract PdvDaldanor.ConfigLocal.Retorno carregaConfigLocal();

	public abstract Dispositivo criaDispositivo(PdvDispositivo pdvDispositivo);

	public abstract void atualizaConfigLocal(Properties properties);

	public abstract DaldanorTEF criarTEF(ConfigServico config);

	public abstract DaldanorConexao criarConexao();

	public abstract String getConnectionUrl();

	public abstract void shutDownDB();

	public abstract void initializeDB();

	public abstract void reOpenDB();

	public abstract void fechaTelaInicializacao();

	public abstract void criaItemInicializacao(String compName, String texto);

	public abstract void alteraItemInicializacao(String compName, boolean erro);

	public abstract void fimIniciaDispositivos();

	public abstract void solicitaDialogoConfiguracao();

	public abstract DaldanorImpressaoImagem<?> getImpressaoImagem();

	/**
	 * Caminho do banco de movimento em uso: o arquivo ddMMyyyyMov.db de data mais recente na pasta
	 * dos bancos; sem nenhum, o do dia de hoje (criado a partir do template pdvMov.db).
	 */
	public String getArquivoDBMov() {
		SimpleDateFormat formato = new SimpleDateFormat("ddMMyyyy");
		// Strict parsing rejects names such as a day 32 instead of rolling them into the next
		// month.
		formato.setLenient(false);
		String maisRecente = null;
		Date dataMaisRecente = null;
		// getConnectionUrl() is used both as a folder and as a prefix of the file name, so it must
		// end with a separator.
		String[] arquivos = new File(getConnectionUrl()).list();
		// list() returns null when the folder is missing or cannot be read.
		if (arquivos != null) {
			for (String nome : arquivos) {
				if (!NOME_DB_MOV.matcher(nome).matches()) continue;
				try {
					Date data = formato.parse(nome.substring(0, 8));
					// Files are compared by their parsed date, because ddMMyyyy names do not sort
					// by time.
					if (dataMaisRecente == null || data.after(dataMaisRecente)) {
						dataMaisRecente = data;
						maisRecente = nome;
					}
				} catch (ParseException e) {
					// nome com data invalida nao e um banco de movimento
				}
			}
		}
		if (maisRecente == null) {
			// When no file is found, today's name is returned. This method does not create the
			// file.
			maisRecente = formato.format(new Date()) + "Mov.db";
		}
		return getConnectionUrl() + maisRecente;
	}
}
