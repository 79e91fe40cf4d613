/*
 * Starts the integrator once per host and brings up its services. It first counts the local JVMs
 * whose main class is this one and exits if another copy is running. It then writes version and
 * platform lines to the main window's status and sets the log directory and log tags from the
 * configuration. Next it builds the NF and SAT servers, starting each only when its configuration
 * flag is on. It ends by installing the UtilEnvImpl environment.
 */
package daldanor;

import daldanor.common.log.DaldanorLogger;
import daldanor.common.utils.StringUtil;
import daldanor.common.utils.UtilEnv;
import daldanor.common.utils.Utils;
import daldanor.framework.DaldanorConfig;
import daldanor.framework.DaldanorNFServer;
import daldanor.framework.DaldanorSATServer;
import daldanor.framework.UtilEnvImpl;
import daldanor.job.Jobs;
import daldanor.sat.SATDaldanorGenerico;
import daldanor.tela.FormPrincipal;

import java.io.File;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;

import sun.jvmstat.monitor.MonitorException;
import sun.jvmstat.monitor.MonitoredHost;
import sun.jvmstat.monitor.MonitoredVm;
import sun.jvmstat.monitor.MonitoredVmUtil;
import sun.jvmstat.monitor.VmIdentifier;

public class DaldanorIntegrador {
    /**
     * Mutable static, read only through getVersao and shown in the first status line.
     */
    private static String versao = "3.13.07";

    public static void main(String args[]) {
        // Despite its name, totalMemoria holds a count of matching JVMs; if monitoring throws
        // partway, the count so far is kept and startup continues.
        int totalMemoria = 0;
        // This runs before the single-instance check, so it also runs in a copy that is about to
        // exit.
        Jobs.initMainLoop();
        try {
            MonitoredHost local = MonitoredHost.getMonitoredHost("localhost");
            // Counts local JVMs whose main class is DaldanorIntegrador; the count includes this
            // process, so two or more means another copy is already running.
            Set<?> vmlist = new HashSet<>(local.activeVms());
            for (Object id : vmlist) {
                MonitoredVm vm = local.getMonitoredVm(new VmIdentifier("//" + id));
                // With fullPath false, jvmstat returns the main class name without its package, so
                // the comparison uses the simple name.
                String main = MonitoredVmUtil.mainClass(vm, false);
                if (main.equals("DaldanorIntegrador")) {
                    totalMemoria++;
                }
            }
        } catch (MonitorException ex) {
            System.out.println("Erro na monitoração da JVM. \nErro: " + ex.getMessage());
        } catch (URISyntaxException ex) {
            System.out.println("Erro na busca do host para monitoração da JVM. \nErro: " + ex.getMessage());
        }

        if (totalMemoria > 1) {
            System.exit(0);
        }


        FormPrincipal.getInstace();
        FormPrincipal.getInstace().geraStatus("Daldanor Integrador - versão: " + DaldanorIntegrador.getVersao(), true);
        FormPrincipal.getInstace().geraStatus("Sistema Operacional: " + System.getProperty("os.name"), true);
        FormPrincipal.getInstace().geraStatus("Sistema Arquivos: " + System.getProperty("os.arch"), true);

        // The absolute path of an empty File is the current working directory, so logs go wherever
        // the process was started.
        DaldanorLogger.setDirLogs(new File("").getAbsolutePath());
        DaldanorLogger.info("Dir Path DaldanorIntegrador " + DaldanorLogger.getDirLog().getAbsolutePath());
        // The debugger setting is a comma-separated list, for example " SAT, ,nf ", which trims to
        // "SAT, ,nf" and splits into "SAT", " " and "nf"; the blank entry is skipped, giving tags
        // "sat" and "nf".
        for (String item : DaldanorConfig.getInstance().getDebugger().trim().split(",")) {
            if (!StringUtil.nullOrEmpty(item.trim())) {
                DaldanorLogger.addLogTag(item.trim().toLowerCase());
            }
        }

        // Both servers are built even when their services are disabled; the flags below only
        // decide whether each is started.
        DaldanorSATServer daldanorSatServer = DaldanorSATServer.getInstance(DaldanorConfig.getInstance().getEnderecoServidor(),
                                                                   SATDaldanorGenerico.get());

        DaldanorNFServer daldanorNfServer = DaldanorNFServer.getInstance();

        if (DaldanorConfig.getInstance().isServicoNf()) {
            daldanorNfServer.iniciarServicos();
        } else {
            FormPrincipal.getInstace().geraStatus("Serviço NF(C)-e parado.", true);
        }

        if (DaldanorConfig.getInstance().isServicoSat()) {
            daldanorSatServer.iniciarServico();
        } else {
            FormPrincipal.getInstace().geraStatus("Serviço S@T parado.", true);
        }

        // The environment is installed last, after both services have been started or reported as
        // stopped.
        UtilEnv.setInstance(new UtilEnvImpl());
    }

    /**
     * Any exception from the LAN address lookup yields null instead of propagating.
     */
    public String getLocalAddress() {
        try {
            return Utils.getLocalHostLANAddress().getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the local host name cannot be resolved.
     */
    public String getLocalName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return null;
        }
    }

    public static String getVersao() {
        return versao;
    }
}
