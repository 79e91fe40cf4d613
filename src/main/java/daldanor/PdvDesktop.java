/*
 * Boots the desktop point-of-sale client. main refuses to run beside another local instance, sets
 * the JNA library folder, builds the PdvFabricaImpl factory, and then either opens a full-screen
 * configuration form or starts the sale screen. The start path shows a splash frame and may
 * download and swap in a new jar, exiting with status 9 when it did. It then checks the GUID,
 * looks for the same PDV elsewhere on the network and builds SwingTela from a JSON layout. Static
 * fields hold the splash, which criaItemInicializacao and alteraItemInicializacao extend with
 * status rows. Startup errors are shown in a modal dialog.
 */
package daldanor;

import daldanor.common.exceptions.AbortException;
import daldanor.common.exceptions.UserException;
import daldanor.common.log.DaldanorLogger;
import daldanor.common.log.TagPdv;
import daldanor.common.persistance.Dao;
import daldanor.common.utils.DaldanorMD5;
import daldanor.common.utils.FileUtil;
import daldanor.common.utils.StringUtil;
import daldanor.daos.PdvLocalDao;
import daldanor.entidades.PdvLocal;
import daldanor.job.Jobs;
import daldanor.pdv.PdvDaldanor;
import daldanor.pdv.PdvFabrica;
import daldanor.service.EmailService;
import daldanor.sincronizacao.DaldanorSincronizacao;
import daldanor.tela.Tela;
import daldanor.tela.swing.componentes.SwingTela;
import daldanor.tela.swing.helper.SwingEstiloHelper;

import com.google.gson.JsonObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import sun.jvmstat.monitor.MonitorException;
import sun.jvmstat.monitor.MonitoredHost;
import sun.jvmstat.monitor.MonitoredVm;
import sun.jvmstat.monitor.MonitoredVmUtil;
import sun.jvmstat.monitor.VmIdentifier;

/**
 * Holds only static state and methods; all windows are built with null layouts and absolute bounds
 * computed from the screen size.
 */
public class PdvDesktop {

    /**
     * Splash frame created by iniciaTelaInicializacao; content and labelWait stay null until then,
     * and the status-row methods test content for that reason.
     */
    public static JFrame telaInicial;
    static JPanel content;
    static JLabel labelWait;

    public static void main(String[] args) { 

        // Runs before anything else so a second copy on the same machine exits before touching
        // devices or config.
        verificaAppAberto();

        // Only printed; it does not change any later behaviour.
        boolean isDebug = ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("-agentlib:jdwp") > 0;
        System.out.println("In debug : " + isDebug);

        // Must precede the factory construction so the JNA property is already set when native
        // libraries are first loaded.
        defineSharedLibsPath();

        try {
            // The instance is not kept; a failure here is reported and main returns without
            // calling init.
            new PdvFabricaImpl();
        } catch (Exception e) {

            exibiMsgErro(e);
            return;
        }
        init(false);
    }

    /**
     * Points jna.library.path at the win32 or lin32 subfolder when ./shared_libs exists; on other
     * systems, or without the folder, the property is left untouched.
     */
    private static void defineSharedLibsPath() {
        if (FileUtil.exists("./shared_libs")) {
            String osName = System.getProperty("os.name").toLowerCase();
            if (osName.contains("windows")) {
                System.setProperty("jna.library.path", "./shared_libs/win32");
            } else if (osName.contains("linux")) {
                System.setProperty("jna.library.path", "./shared_libs/lin32");
            }
        }
    }

    /**
     * Requires a configured PDV; every failure is thrown as an exception for init to show and then
     * exit.
     */
    private static void iniciaApp() {

        // The splash must exist first, because atualizaPdv and baixaVersao add and update the
        // "atualiza" status row on it.
        iniciaTelaInicializacao();

        // A successful jar swap ends the process with status 9 so the new jar is never mixed with
        // the classes already loaded.
        if (atualizaPdv()) {
            System.exit(9);
        }

        PdvDaldanor.ConfigLocal.Retorno configLocal = PdvFabrica.getInstance().carregaConfigLocal();
        // The same 36-character minimum is enforced when the form saves, so a shorter GUID can
        // only come from outside that form.
        if( configLocal.getGuidPdv().length() < 36)
            throw  new AbortException("Tamanho minimo do GUID invalido");

        PdvDaldanor.get().verificaPdvAbertoNaRede();

        try {
            // Waits seven seconds after the network check is started and before
            // isOutroPdvAbertoRede is read below; an interrupt only prints the trace and startup
            // continues.
            Thread.sleep(7000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String arquivoJson = "";
        try {
            // A layout file named in the local config takes precedence; otherwise the layout text
            // comes from the PdvTela record, if one exists.
            String nomeLeiaute = configLocal.getNomeLeiaute();
            if (!StringUtil.nullOrEmpty(nomeLeiaute)) {
                arquivoJson = StringUtil.readFile(nomeLeiaute);
            } else {
                if(PdvDaldanor.get().getPdvTela() != null)
                    arquivoJson = PdvDaldanor.get().getPdvTela().getTela();
            }
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Covers both an empty file and the case where neither source supplied a layout.
        if (StringUtil.nullOrEmpty(arquivoJson)) {
            throw new UserException("Pdv sem configuração de tela");
        }

        if (PdvDaldanor.get().isOutroPdvAbertoRede()) {
            String msg = "Já existe uma aplicação executando configurada com o mesmo Pdv na rede";
            DaldanorLogger.logDebugger(TagPdv.COMUNICACAO_BROADCAST, msg);

            throw new AbortException(msg);
        }

        // Building the main screen from the JSON layout is the last step of a normal start.
        new SwingTela(arquivoJson);
    }

    /**
     * recarregaApp false marks the first start, which alone starts the job loop and applies the
     * Swing style; the shown code calls it only with false.
     */
    private static void init(boolean recarregaApp) {

        try {
            if (!recarregaApp) {
                Jobs.initMainLoop();
                new SwingEstiloHelper();
            }

            if (!PdvFabricaImpl.isConfigurado()) {
                telaConfiguracao();
            } else {
                iniciaApp();
            }
        } catch (Exception e) {
            // The dialog offers only "OK", so it returns 0 (OK_OPTION) or -1 (CLOSED_OPTION) when
            // dismissed, and either one exits the process.
            int retMsg = exibiMsgErro(e);

            if (retMsg == JOptionPane.OK_OPTION || retMsg == JOptionPane.CLOSED_OPTION)
                System.exit(0);
        }
    }

    /**
     * Counts local JVMs whose main class name contains either application name. The running JVM
     * counts itself, so a count of 2 or more means another copy is up.
     */
    private static void verificaAppAberto() {
        int totalMemoria = 0;
        try {
            MonitoredHost local = MonitoredHost.getMonitoredHost("localhost");
            // activeVms is copied into a HashSet before iterating, so each VM id is visited once.
            Set<?> vmlist = new HashSet<>(local.activeVms());
            for (Object id : vmlist) {
                MonitoredVm vm = local.getMonitoredVm(new VmIdentifier("//" + id));
                if ((MonitoredVmUtil.mainClass(vm, true).contains("PdvDesktop") || MonitoredVmUtil.mainClass(vm, true).contains("DaldanorPdv"))) {
                    totalMemoria++;
                }
            }
        } catch (MonitorException ex) {
            System.err.println("Erro na monitoração da JVM. \nErro: " + ex.getMessage());
        } catch (URISyntaxException ex) {
            System.err.println("Erro na busca do host para monitoração da JVM. \nErro: " + ex.getMessage());
        }
        if (totalMemoria > 1) {
            String str = "Já existe uma aplicação rodando no computador local";
            DaldanorLogger.logDebugger(TagPdv.COMPATIBILIDADE, str);
            System.out.println(str);
            System.exit(0);
        }
    }

    /**
     * Full-screen form to edit store code, PDV code, GUID and server address, and to run a test
     * e-mail or a data load. It is used both before first configuration and over a running sale
     * screen.
     */
    protected static void telaConfiguracao() {

        final JButton btnTesteEmail = new JButton();
        final JButton btnGravar = new JButton();
        final JButton btnCancelar = new JButton();
        final JButton btnCarga = new JButton();

        // Spinner shown on the test e-mail and load buttons while their background thread runs.
        ImageIcon loading = new ImageIcon(
                new ImageIcon(ClassLoader.getSystemResource("load2.gif"))
                        .getImage()
                        .getScaledInstance(33, 33, Image.SCALE_DEFAULT));

        // When a configured PDV is already on screen, its operator frame stops taking focus so
        // keystrokes reach this form; Cancel gives the focus back.
        if (PdvFabricaImpl.pdvIniciadoConfigurado()) {
            JFrame telaPdv = (JFrame) Tela.get().getFrameOperador().getComponenteVisual();
            telaPdv.setFocusableWindowState(false);
        }

        final JFrame configuracaoInicial = new JFrame();
        configuracaoInicial.setFocusableWindowState(true);
        int height = Toolkit.getDefaultToolkit().getScreenSize().height;
        int width = Toolkit.getDefaultToolkit().getScreenSize().width;
        configuracaoInicial.setBounds(0, 0, width, height);
        configuracaoInicial.setExtendedState(configuracaoInicial.MAXIMIZED_BOTH);
        configuracaoInicial.setUndecorated(true);
        configuracaoInicial.setVisible(true);
        configuracaoInicial.setLocationRelativeTo(null);
        configuracaoInicial.setResizable(false);
        // Value 3 is JFrame.EXIT_ON_CLOSE, so closing this window ends the whole process.
        configuracaoInicial.setDefaultCloseOperation(3);

        JPanel panel = new JPanel(new BorderLayout(0, 0));
        panel.setLayout(null);

        JLabel lbCodigoLoja = new JLabel("Codigo da Loja:", JLabel.RIGHT);
        // Fields are laid out from the screen centre; on a 1920x1080 screen this label sits at
        // x=750, y=449, and the text box at x=930, y=448, with each following row 32 px lower.
        lbCodigoLoja.setBounds(
                (configuracaoInicial.getWidth() / 2) - 210, (configuracaoInicial.getHeight() / 2) - 91, 170, 20);

        final JTextField edtCodigoLoja = new JTextField();
        int codigoLoja = PdvFabrica.getInstance().carregaConfigLocal().getCodigoLoja();

        // A stored code of 0 or less leaves the box empty instead of showing 0.
        if (codigoLoja > 0)
            edtCodigoLoja.setText(String.valueOf(codigoLoja));
        edtCodigoLoja.setBounds(lbCodigoLoja.getX() + 180, lbCodigoLoja.getY() - 1, 100, 24);

        JLabel lbCodigoPdv = new JLabel("Codigo do Pdv:", JLabel.RIGHT);
        lbCodigoPdv.setBounds(lbCodigoLoja.getX(), lbCodigoLoja.getY() + 32, 170, 20);

        final JTextField edtCodigoPdv = new JTextField();
        int codigoPdv = PdvFabrica.getInstance().carregaConfigLocal().getCodigoPdv();

        if (codigoPdv > 0)
            edtCodigoPdv.setText(String.valueOf(codigoPdv));
        edtCodigoPdv.setBounds(edtCodigoLoja.getX(), edtCodigoLoja.getY() + 32, 100, 24);

        JLabel lbGuid = new JLabel("Identificação Dispositivo(GUID):", JLabel.RIGHT);
        lbGuid.setBounds(lbCodigoPdv.getX() - 60, lbCodigoPdv.getY() + 32, 230, 20);

        final JTextField edtGuid = new JTextField();
        edtGuid.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                // Typed characters are dropped once the text reaches 38 characters; with the
                // 36-character minimum checked on save, the accepted GUID length is 36 to 38 when
                // typed.
                if (edtGuid.getText().length() >= 38)
                    e.consume(); // Ignora o evento
            }
        });
        edtGuid.setText(PdvFabrica.getInstance().carregaConfigLocal().getGuidPdv());
        edtGuid.setBounds(edtCodigoPdv.getX(), edtCodigoPdv.getY() + 32, 300, 24);

        JLabel lbServidor = new JLabel("Endereço Daldanor Pdv Server:", JLabel.RIGHT);
        lbServidor.setBounds(lbGuid.getX() + 10, lbGuid.getY() + 32, 220, 20);

        final JTextField edtServidor = new JTextField();
        String servidor = PdvFabrica.getInstance().carregaConfigLocal().getServidor();
        if (servidor.trim().isEmpty()) {
            edtServidor.setText("http://");
        } else {
            edtServidor.setText(servidor);
        }
        edtServidor.setBounds(edtGuid.getX(), edtGuid.getY() + 32, 300, 24);

        btnCancelar.setText("Cancelar");
        btnCancelar.setBounds((configuracaoInicial.getWidth() / 2) + 4, edtServidor.getY() + 32, 100, 33);
        btnCancelar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                configuracaoInicial.dispose();

                // Without a running configured PDV there is nothing to return to, so cancelling
                // quits the application.
                if (PdvFabricaImpl.pdvIniciadoConfigurado()) {
                    Tela.get().setTelaConfiguracaoAberta(false);
                    JFrame telaPdv = (JFrame) Tela.get().getFrameOperador().getComponenteVisual();
                    telaPdv.setFocusableWindowState(true);
                } else {
                    System.exit(0);
                }
            }
        });

        btnGravar.setText("Gravar");
        btnGravar.setBounds((configuracaoInicial.getWidth() / 2) - 104, edtServidor.getY() + 32, 100, 33);
        btnGravar.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {
                PdvDaldanor.ConfigLocal.Retorno configLocal = PdvFabrica.getInstance().carregaConfigLocal();
                // Fields are compared as text with the saved values, so a stored code of 0 against
                // an empty box ("0" vs "") already counts as a change.
                boolean campoCfgAlterado = !String.valueOf(configLocal.getCodigoPdv()).equals(edtCodigoPdv.getText().toString()) ||
                        !String.valueOf(configLocal.getCodigoLoja()).equals(edtCodigoLoja.getText().toString()) ||
                        !configLocal.getGuidPdv().equals(edtGuid.getText().toString()) ||
                        !configLocal.getServidor().equals(edtServidor.getText().toString());

                // Saving needs both a change and the "Sim" button, which exibiMsgGravacao returns
                // as 0; "Não" (1) or closing (-1) leaves the config untouched.
                if (campoCfgAlterado && exibiMsgGravacao() == 0) {
                    Properties cfg = new Properties();
                    String aux = edtCodigoLoja.getText().toString();
                    // Blank codes are stored as "0", the value that later makes the boxes load
                    // empty.
                    if (aux.trim().isEmpty())
                        aux = "0";
                    cfg.setProperty("codigo_loja", aux);

                    aux = edtCodigoPdv.getText().toString();
                    if (aux.trim().isEmpty())
                        aux = "0";
                    cfg.setProperty("codigo_pdv", aux);

                    // A short GUID stops the save with a message; nothing is written and the form
                    // stays open.
                    if( edtGuid.getText().length() < 36) {
                        exibiMsgErro(new UserException("GUID deve possuir no minimo 36 caracteres"));
                        return;
                    }

                    cfg.setProperty("guid_pdv", edtGuid.getText().toString());
                    aux = edtServidor.getText().toString().replace("http://", "");
                    if (!aux.trim().isEmpty())
                        cfg.setProperty("servidor", edtServidor.getText().toString());

                    PdvFabrica.getInstance().atualizaConfigLocal(cfg);

                    // The process always ends after a save, matching the dialog text that the
                    // application must be reopened.
                    System.exit(0);
                }
            }

        });

        btnTesteEmail.setText("Enviar Email de Teste");
        btnTesteEmail.setBounds((configuracaoInicial.getWidth() / 2) - 104, btnGravar.getY() + 41, 208, 33);
        btnTesteEmail.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent arg0) {

                // The other three buttons are disabled while the worker thread runs, so a save,
                // cancel or load cannot overlap the send; they are re-enabled after success or
                // failure.
                btnTesteEmail.setIcon(loading);
                btnGravar.setEnabled(false);
                btnCancelar.setEnabled(false);
                btnCarga.setEnabled(false);
                new Thread(() -> {

                    EmailService emailService = EmailService.getInstance();
                    try {
                        emailService.envioEmailTeste();
                        // The service reports failure through isErroEnvio instead of an exception,
                        // so both paths are checked; the address shown comes from getEmailEmCopia.
                        if (emailService.isErroEnvio()) {
                            exibiMsgErro(new UserException(
                                    "Houve um erro ao tentar fazer o envio para o email: "
                                            + emailService.getEmailEmCopia()));
                        } else {
                            exibiMsg("Foi realizado o envio com sucesso para o email: " + emailService.getEmailEmCopia());
                        }
                    } catch (Exception e) {
                        exibiMsgErro(e);
                    }

                    btnTesteEmail.setIcon(null);
                    btnGravar.setEnabled(true);
                    btnCancelar.setEnabled(true);
                    btnCarga.setEnabled(true);

                }).start();
            }
        });

        // On a running PDV the load button goes under the test e-mail button; otherwise it takes
        // the row 41 px below Save.
        int espacamentoBtnCarga = PdvFabricaImpl.pdvIniciadoConfigurado() ? btnTesteEmail.getY() : btnGravar.getY();
        btnCarga.setText("Efetuar Cargar");
        btnCarga.setBounds((configuracaoInicial.getWidth() / 2) - 104, espacamentoBtnCarga + 41, 208, 33);
        btnCarga.addActionListener(arg0 -> {

            btnCarga.setIcon(loading);
            btnGravar.setEnabled(false);
            btnCancelar.setEnabled(false);
            btnTesteEmail.setEnabled(false);
            new Thread(() -> {
                if (!edtServidor.getText().toString().trim().replace("http://", "").isEmpty()) {
                    String aux = edtServidor.getText().toString().replace("http://", "");
                    if (!aux.trim().isEmpty()) {
                        Properties cfg = new Properties();
                        // The typed address is saved before the load, so the synchronisation call
                        // reads the server just entered.
                        cfg.setProperty("servidor", edtServidor.getText().toString());
                        PdvFabrica.getInstance().atualizaConfigLocal(cfg);
                    }

                    try {
                        // The load is requested for the GUID currently in the text box, even if it
                        // has not been saved.
                        DaldanorSincronizacao.getInstance().sincCargaTabela(edtGuid.getText().toString(), null);
                    } catch (Exception e) {

                        exibiMsgErro(e);
                    }
                } else {
                    exibiMsgErro(new UserException("Endereço do servidor não informado"));
                }

                btnCarga.setIcon(null);
                btnGravar.setEnabled(true);
                btnCancelar.setEnabled(true);
                btnTesteEmail.setEnabled(true);

            }).start();
        });

        // The load button is added to the frame itself, not to the panel with the other controls.
        configuracaoInicial.add(btnCarga);

        panel.add(lbCodigoLoja);
        panel.add(edtCodigoLoja);
        panel.add(lbCodigoPdv);
        panel.add(edtCodigoPdv);
        panel.add(lbGuid);
        panel.add(edtGuid);
        panel.add(lbServidor);
        panel.add(edtServidor);
        panel.add(btnCancelar);
        panel.add(btnGravar);
        panel.add(btnTesteEmail);

        configuracaoInicial.add(panel);

        // Components were added after the frame became visible, so it is validated and repainted
        // to show them.
        configuracaoInicial.repaint();
        configuracaoInicial.validate();
        btnCarga.validate();
        btnCarga.repaint();
    }

    /**
     * Prints and logs the exception, then shows its message in a 400x200 read-only, word-wrapped
     * text area with a single "OK" button; returns the dialog's choice index.
     */
    private static int exibiMsgErro(Exception erro) {

        erro.printStackTrace();

        DaldanorLogger.error("Erro na inicialização da aplicação", erro);
        JTextArea detail = new JTextArea(
                "Erro na inicialização da aplicação: \n" + erro.getMessage());
        JScrollPane scroll = new JScrollPane(detail);
        scroll.setPreferredSize(new Dimension(400, 200));
        detail.setLineWrap(true);
        detail.setWrapStyleWord(true);
        detail.setEditable(false);
        return JOptionPane.showOptionDialog(null, scroll, "Daldanor Pdv - Erro",
                JOptionPane.OK_OPTION, JOptionPane.ERROR_MESSAGE, null, new String[]{"OK"}, 0);
    }

    /**
     * Same dialog layout as exibiMsgErro with a plain icon and no logging; used for the test
     * e-mail success message.
     */
    private static int exibiMsg(String msg) {

        JTextArea detail = new JTextArea(msg);
        JScrollPane scroll = new JScrollPane(detail);
        scroll.setPreferredSize(new Dimension(400, 200));
        detail.setLineWrap(true);
        detail.setWrapStyleWord(true);
        detail.setEditable(false);
        return JOptionPane.showOptionDialog(null, scroll, "Daldanor Pdv", JOptionPane.OK_OPTION, JOptionPane.PLAIN_MESSAGE,
                null, new String[]{"OK"}, 0);
    }

    /**
     * Returns 0 for "Sim", 1 for "Não" and -1 if closed; "Não" is the initial choice, so Enter
     * does not confirm by default.
     */
    private static int exibiMsgGravacao() {

        JTextArea detail = new JTextArea(
                "Dados importantes alterados como Loja, PDV, GUID, Servidor, NF ou Último COO. O aplicativo será fechado e deverá ser aberto novamente para uso. Deseja confirmar os dados?");
        JScrollPane scroll = new JScrollPane(detail);
        scroll.setPreferredSize(new Dimension(400, 200));
        detail.setLineWrap(true);
        detail.setWrapStyleWord(true);
        detail.setEditable(false);

        int option = JOptionPane.showOptionDialog(null, scroll, "Daldanor PDV", JOptionPane.YES_NO_OPTION, 0,
                null, new String[]{"Sim", "Não"}, "Não");

        return option;
    }

    /**
     * Builds the full-screen splash and stores it in the static fields; a later call replaces them
     * with a new frame.
     */
    private static void iniciaTelaInicializacao() {

        telaInicial = new JFrame(); // creating instance of JFrame
        int height = Toolkit.getDefaultToolkit().getScreenSize().height;
        int width = Toolkit.getDefaultToolkit().getScreenSize().width;
        telaInicial.setBounds(0, 0, width, height);
        telaInicial.setExtendedState(telaInicial.MAXIMIZED_BOTH);
        telaInicial.setUndecorated(true);
        telaInicial.setVisible(true);
        telaInicial.setLocationRelativeTo(null);
        telaInicial.setResizable(false);
        telaInicial.setDefaultCloseOperation(3);

        content = new JPanel(new BorderLayout(0, 0));
        content.setLayout(null);

        Icon iconWait = new ImageIcon(
                new ImageIcon(ClassLoader.getSystemResource("imagens/wait.gif"))
                        .getImage()
                        .getScaledInstance(450, 250, Image.SCALE_DEFAULT));

        labelWait = new JLabel(iconWait);

        // Centres the 450x250 animation, slightly left and up: on 1920x1080 it starts at x=710,
        // y=395.
        labelWait.setBounds(width / 2 - 250, height / 2 - 145, 450, 250);

        content.add(labelWait, BorderLayout.CENTER);

        PdvDaldanor.ConfigLocal.Retorno config = PdvFabrica.getInstance().carregaConfigLocal();
        JLabel lbServidor = new JLabel("Endereço Daldanor Pdv Server: " + config.getServidor(), JLabel.LEFT);
        lbServidor.setBounds(labelWait.getX() + 10, labelWait.getY() + labelWait.getHeight() + 10, 450, 20);
        content.add(lbServidor);

        JLabel lbGuid = new JLabel("Identificação Pdv: " + config.getGuidPdv(), JLabel.LEFT);
        lbGuid.setBounds(labelWait.getX() + 10, lbServidor.getY() + 20, 450, 20);
        content.add(lbGuid);

        // Codes are zero-padded, so store 7 and PDV 12 appear as "Código Loja: 0007 - Código Pdv:
        // 012".
        JLabel lblojaPdv = new JLabel(String.format("Código Loja: %s - Código Pdv: %s",
                String.format("%04d", config.getCodigoLoja()),
                String.format("%03d", config.getCodigoPdv())), JLabel.LEFT);
        lblojaPdv.setBounds(labelWait.getX() + 10, lbGuid.getY() + 20, 450, 20);
        content.add(lblojaPdv);

        JLabel lbDispositivos = new JLabel("Inicializando Dispositivos:");
        lbDispositivos.setBounds(labelWait.getX() + 10, lblojaPdv.getY() + 20, 450, 20);
        content.add(lbDispositivos);
        telaInicial.add(content);

        telaInicial.revalidate();
    }

    /**
     * Adds a status row (text plus spinner) under the last splash component. It moves everything
     * up 15 px first so the list grows without running off the bottom.
     */
    public static void criaItemInicializacao(String compName, String texto) {
        if (content == null) {
            return;
        }

        // After the loop lastHeight is the Y of the last component after its shift; with the last
        // row at 600 it becomes 585 and the new row is placed at 605.
        int lastHeight = 0;
        for (Component comp : content.getComponents()) {
            comp.setBounds(comp.getX(), comp.getY() - 15, comp.getWidth(), comp.getHeight());
            comp.invalidate();

            lastHeight = comp.getY();
        }

        JLabel label = new JLabel(texto, JLabel.LEFT);
        // The text label is named compName and the spinner compName + "load";
        // alteraItemInicializacao finds the row by the second name.
        label.setName(compName);
        label.setBounds(labelWait.getX() + 10, lastHeight + 20, 450, 20);

        content.add(label);

        ImageIcon loading = new ImageIcon(
                new ImageIcon(ClassLoader.getSystemResource("imagens/load2.gif"))
                        .getImage()
                        .getScaledInstance(30, 30, Image.SCALE_DEFAULT));

        JLabel label1 = new JLabel(loading, JLabel.RIGHT);
        label1.setName(compName + "load");
        // The spinner gets the same bounds as the text but is right-aligned, so both share one
        // row.
        label1.setBounds(labelWait.getX() + 10, lastHeight + 20, 450, 20);

        content.add(label1);

        telaInicial.repaint();
    }

    /**
     * Replaces the spinner of row compName with an error or a check icon. With no such row,
     * nothing changes.
     */
    public static void alteraItemInicializacao(String compName, boolean erro) {
        if (content == null) {
            return;
        }

        ImageIcon error = new ImageIcon(
                new ImageIcon(ClassLoader.getSystemResource("imagens/error.jpg"))
                        .getImage()
                        .getScaledInstance(45, 30, Image.SCALE_DEFAULT));

        ImageIcon check = new ImageIcon(
                new ImageIcon(ClassLoader.getSystemResource("imagens/checkedcolor.png"))
                        .getImage()
                        .getScaledInstance(25, 30, Image.SCALE_DEFAULT));

        for (Component comp : content.getComponents()) {
            if (comp.getName() != null && comp.getName().equals(compName + "load")) {
                if (erro) {
                    // The error image is wider (45 px against 25 px), so the label is moved 10 px
                    // right.
                    comp.setBounds(comp.getX() + 10, comp.getY(), comp.getWidth(), comp.getHeight());
                    ((JLabel) comp).setIcon(error);
                } else {
                    ((JLabel) comp).setIcon(check);
                }

                comp.invalidate();

                comp.repaint();
                // Only the first component with the matching name is updated.
                break;
            }
        }
    }

    /**
     * Returns true only when baixaVersao installed a new jar. An unconfigured PDV, an active sale
     * or any exception makes it return false so startup continues on the current jar.
     */
    private static boolean atualizaPdv() {
        final boolean atualizou;

        if (PdvFabricaImpl.isConfigurado()) {

            PdvDaldanor.ConfigLocal.Retorno cfg = PdvFabrica.getInstance().carregaConfigLocal();
            String baseUrl = (cfg.getServidor()) + "/DaldanorPdvServer/atualiza/";

            try {

                PdvLocalDao pdvLocalDao = Dao.getDaoMov(PdvLocalDao.class);
                List<PdvLocal> lista = pdvLocalDao.list();
                // Only the first PdvLocal row is checked; a vendaAtivaId above 0 skips the update
                // so an open sale is not interrupted by a restart.
                if( lista.size() > 0) {
                    PdvLocal pl = lista.get(0);
                    if( pl.getVendaAtivaId() > 0) {
                        return false;
                    }
                }

                try {
                    atualizou = baixaVersao(baseUrl, cfg);
                } catch (Exception e) {
                    // Marks the "atualiza" row as failed before rethrowing, so the outer handler
                    // logs it as a warning and startup goes on.
                    alteraItemInicializacao("atualiza", true);
                    throw e;
                }
            } catch (Exception e) {
                DaldanorLogger.warn("Falha tentando atualizar o PDV", e);
                return false;
            }

        } else {
            return false;
        }

        return atualizou;
    }

    /**
     * Asks the server for a newer jar by sending the MD5 of the current DaldanorPdv.jar. A binary
     * reply is saved to a temporary file and only installed if its MD5 matches the "md5" response
     * header.
     */
    private static boolean baixaVersao(String baseUrl, PdvDaldanor.ConfigLocal.Retorno cfg)
            throws MalformedURLException, IOException {
        boolean windows = System.getProperty("os.name").toLowerCase().contains("windows");
        String url = baseUrl + "baixar-versao";
        // On Windows the installed jar name is DaldanorPdv.jar.win; elsewhere the download
        // replaces DaldanorPdv.jar itself and keeps the old one as .bkp.
        String pdv = windows ? "DaldanorPdv.jar.win" : "DaldanorPdv.jar";
        String tmp = "DaldanorPdv.jar.tmp";
        String bkp = "DaldanorPdv.jar.bkp";
        String md5 = null;
        // The local MD5 is always read from DaldanorPdv.jar; if that file is missing, the
        // exception goes up to atualizaPdv, which logs it and returns false.
        try (FileInputStream md5Jar = new FileInputStream(new File("DaldanorPdv.jar"))) {
            md5 = DaldanorMD5.getMD5(md5Jar);
        }

        JsonObject parametros = new JsonObject();

        parametros.addProperty("codigo_loja", cfg.getCodigoLoja());
        parametros.addProperty("codigo_pdv", cfg.getCodigoPdv());
        parametros.addProperty("guid", cfg.getGuidPdv());
        parametros.addProperty("aplicacao", "desktop");
        parametros.addProperty("md5Verificacao", md5);

        URL urlConexao  = new URL(url);
        HttpURLConnection con = (HttpURLConnection) urlConexao.openConnection();
        con.setRequestMethod("GET");
        con.setConnectTimeout(30000);
        // All parameters travel as one JSON string in the "comandos" request header of a GET
        // request; the connect timeout is 30 seconds.
        con.setRequestProperty("comandos", parametros.toString());
        String md5Download = "";

        try (BufferedInputStream in = new BufferedInputStream(con.getInputStream())) {

            try (FileOutputStream fileOutputStream = new FileOutputStream(tmp)) {
                try (FileInputStream fiDestiny = new FileInputStream(new File(tmp))) {
                    // Faz o download do Jar
                    if (con.getContentType().contains("application/octet-stream")) {

                        // The "atualiza" status row appears only when the server actually sends a
                        // binary file.
                        criaItemInicializacao("atualiza", "Atualizando PDV...");

                        int bytesRead;
                        byte[] dataBuffer = new byte[4096];
                        while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                            fileOutputStream.write(dataBuffer, 0, bytesRead);
                        }
                        // md5Download stays empty when no binary arrived, so it can match a server
                        // hash only after a download.
                        md5Download = DaldanorMD5.getMD5(fiDestiny);
                    }

                    // A text reply carries a message from the server; a non-empty one is raised as
                    // a UserException and no file is installed.
                    if (con.getContentType().contains("text/plain")) {
                        StringBuffer content = new StringBuffer();
                        byte[] dataBuffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                            content.append(new String(dataBuffer, 0, bytesRead));
                        }
                        if (!StringUtil.nullOrEmpty(content.toString()))
                            throw new UserException(content.toString());
                    }
                }
            }
        }


        String md5Server = con.getHeaderField("md5");
        // No "md5" header means no new version, and the method returns false without touching the
        // jar.
        if (md5Server != null) {
            // Encontrou uma nova versão para atualizar
            if (md5Server.equals(md5Download)) {
                // Renomeia o arquivo baixado para o nome do jar do PDV
                if (windows) {
                    // On Windows the old .win jar is deleted without backup; elsewhere any older
                    // .bkp is removed and the current jar becomes the new backup.
                    FileUtil.delete(pdv);
                } else {
                    FileUtil.delete(bkp);
                    FileUtil.move(pdv, bkp);
                }

                // The downloaded temporary file takes the jar's name; returning true makes
                // iniciaApp exit with status 9.
                FileUtil.move(tmp, pdv);
                alteraItemInicializacao("atualiza", false);
                return true;
            } else {
                // O arquivo baixado não esta correto
                alteraItemInicializacao("atualiza", true);
            }
        }
        return false;
    }
}
