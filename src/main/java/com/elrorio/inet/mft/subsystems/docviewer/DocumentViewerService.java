/*
 * Runs an external document converter as a managed service and serves its configuration to
 * management clients. On start it runs a start script from the scripts directory and then binds
 * itself to service-state and session events; on stop it unbinds and runs the stop script. Each
 * service-state event binds the conversion handler to its payload, and each new client session
 * gets the get/set configuration handlers plus the message assemblers. Conversions launch the
 * converter as a child process whose arguments come from the current configuration. That
 * configuration field is shared by all handlers, and only the session, get and set handlers are
 * synchronized on the instance.
 */
package com.elrorio.inet.mft.subsystems.docviewer;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.PayloadEvent2;
import com.elrorio.inet.ConnectionEventHandler3;
import com.elrorio.inet.mft.DocumentConversionHandler;
import com.elrorio.inet.mft.DocumentConversionEvent;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.server.ManagerService;
import com.elrorio.inet.mft.management.server.ServiceStateEvent;
import com.elrorio.inet.mft.management.server.DomainEventHandler;
import com.elrorio.inet.mft.subsystems.docviewer.management.DocumentViewerConfigurationMsg;
import com.elrorio.inet.mft.subsystems.docviewer.management.DocumentViewerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.subsystems.docviewer.management.GetDocumentViewerConfigurationMsg;
import com.elrorio.inet.mft.subsystems.docviewer.management.GetDocumentViewerConfigurationMsg$Handler;
import com.elrorio.inet.mft.subsystems.docviewer.management.GetDocumentViewerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.subsystems.docviewer.management.SetDocumentViewerConfigurationMsg;
import com.elrorio.inet.mft.subsystems.docviewer.management.SetDocumentViewerConfigurationMsg$Handler;
import com.elrorio.inet.mft.subsystems.docviewer.management.SetDocumentViewerConfigurationMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.service.AbstractService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acts as lifecycle service, event handler and message handler at once, so one instance is bound
 * under several event and message types.
 */
public class DocumentViewerService extends AbstractService<EventContext>
        implements DomainEventHandler, ConnectionEventHandler3,
        GetDocumentViewerConfigurationMsg$Handler, SetDocumentViewerConfigurationMsg$Handler,
        DocumentConversionHandler {

    private static final String START_SERVICE_SCRIPT;
    private static final String STOP_SERVICE_SCRIPT;
    private static final DocumentViewerConfiguration DEFAULT_CONFIG;
    private static final ManagerMsgAssembler[] ASSEMBLERS;
    private static final String[] STRINGS;

    static {
        // Holds 32 lookup slots; the other members refer to them only by fixed index, so indices
        // must stay stable.
        String[] strings = new String[32];
        STOP_SERVICE_SCRIPT = xorDecode(toXorChars(""));
        START_SERVICE_SCRIPT = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        strings[14] = xorDecode(toXorChars(""));
        strings[15] = xorDecode(toXorChars(""));
        strings[16] = xorDecode(toXorChars(""));
        strings[17] = xorDecode(toXorChars(""));
        strings[18] = xorDecode(toXorChars(""));
        strings[19] = xorDecode(toXorChars(""));
        strings[20] = xorDecode(toXorChars(""));
        strings[21] = xorDecode(toXorChars(""));
        strings[22] = xorDecode(toXorChars(""));
        strings[23] = xorDecode(toXorChars(""));
        strings[24] = xorDecode(toXorChars(""));
        strings[25] = xorDecode(toXorChars(""));
        strings[26] = xorDecode(toXorChars(""));
        strings[27] = xorDecode(toXorChars(""));
        strings[28] = xorDecode(toXorChars(""));
        strings[29] = xorDecode(toXorChars(""));
        strings[30] = xorDecode(toXorChars(""));
        strings[31] = xorDecode(toXorChars(""));
        STRINGS = strings;
        // Fallback configuration used whenever the configuration file cannot be read, with port
        // 18580.
        DEFAULT_CONFIG = new DocumentViewerConfiguration("", 18580, "", "");
        // Shared by every session; handed to the manager service each time a session is bound.
        ASSEMBLERS = new ManagerMsgAssembler[]{new GetDocumentViewerConfigurationMsg$Assembler(),
                new DocumentViewerConfigurationMsg$Assembler(), new SetDocumentViewerConfigurationMsg$Assembler()};
    }

    /**
     * Converter executable under the base path; its absolute path is the third argument of every
     * conversion command.
     */
    private final File converter;
    private final File scriptsDir;
    private final ConfigurationFile configurationFile;
    private final Logger logger;
    /**
     * Replaced by the get handler when the file changed and by the set handler after a successful
     * write; reverted by the set handler when a restart script fails.
     */
    private DocumentViewerConfiguration configuration;

    /**
     * The logger must exist before the configuration is restored, because a failed restore logs,
     * and the parameter log runs last because it prints the restored configuration through
     * toString.
     */
    public DocumentViewerService(String basePath) throws Exception {
        Assert.notNull(basePath);
        this.converter = new File(basePath, STRINGS[13] + File.separator + STRINGS[15]);
        this.scriptsDir = new File(basePath, STRINGS[16]);
        this.configurationFile = new ConfigurationFile(new File(basePath));
        this.logger = Logger.getLogger(STRINGS[14]);
        this.configuration = restoreConfiguration();

        logInstanceCreated();
        logInstanceParameters();
    }

    /**
     * Binds this instance as the conversion handler on the event's payload.
     */
    public void handle(ServiceStateEvent event) {
        event.getPayload().bind(DocumentConversionEvent.class, this);
    }

    /**
     * Run once per client session; registers the two configuration message handlers and the
     * assemblers.
     */
    public synchronized void handle(PayloadEvent2 event) {
        ClientSessionContext session = event.getPayload();
        session.bind(GetDocumentViewerConfigurationMsg.class, this);
        session.bind(SetDocumentViewerConfigurationMsg.class, this);
        ManagerService.registerAssemblers(session, ASSEMBLERS);
    }

    /**
     * Reloads only when the file changed; a failed reload is logged and the reply carries the
     * previous configuration instead of an error.
     */
    public synchronized void handle(GetDocumentViewerConfigurationMsg msg) {
        try {
            if (this.configurationFile.isModified()) {
                this.configuration = restoreConfiguration();
            }
        } catch (Exception e) {
            logErrorRestoringConfiguration(e);
        }
        new DocumentViewerConfigurationMsg(msg.getSession(), msg.getId(), this.configuration).send();
        msg.setHandled();
    }

    /**
     * A host that is blank after trimming skips writing and restarting entirely but still gets an
     * OK reply. A restart happens only when the new configuration differs from the old one.
     */
    public synchronized void handle(SetDocumentViewerConfigurationMsg msg) {
        DocumentViewerConfiguration oldConfig = this.configuration;
        DocumentViewerConfiguration newConfig = msg.getConfiguration();
        try {
            if (newConfig.getHost().trim().length() != 0) {
                this.configurationFile.write(newConfig);
                this.configuration = newConfig;
                if (!oldConfig.equals(newConfig))
                    restartService();
            }
            ManagerService.sendOk(msg.getSession(), msg.getId());
        } catch (ScriptException e) {
            this.configuration = oldConfig;
            logErrorRestartingService(e);
            ManagerService.sendError(msg.getSession(), msg.getId(), STRINGS[17], "");
        } catch (Exception e) {
            logErrorSettingConfiguration(e);
            ManagerService.sendError(msg.getSession(), msg.getId(), STRINGS[17], "");
        } finally {
            // Marks the message handled on success and on every error path.
            msg.setHandled();
        }
    }

    /**
     * Failures never propagate: any exception, including a non-zero converter exit, is stored on
     * the event as the conversion error.
     */
    public void handle(DocumentConversionEvent event) {
        String sourcePath = event.getSourcePath();
        String targetPath = event.getTargetPath();
        File outputDir = new File(event.getOutputPath());
        // The converter reads its input from the source name resolved inside the output directory.
        String inputFilePath = new File(outputDir, event.getSourcePath()).getAbsolutePath();

        if (!outputDir.exists())
            outputDir.mkdirs();

        try {
            // A null working directory makes the child inherit this process's current directory.
            if (!runAndWait(null, createConvertCommand(targetPath, inputFilePath)))
                throw new ConvertionException(String.format(
                        STRINGS[5], targetPath));
            File convertedFile = getConvertedFile(outputDir, sourcePath);
            // The result of the delete is ignored, so a leftover file does not fail the
            // conversion.
            getRudimentaryFile(outputDir, sourcePath).delete();
            event.setDocument(new Document(sourcePath, convertedFile));
        } catch (Exception e) {
            event.setConversionError(e);
        }
    }

    @Override
    public String toString() {
        // Also written to the log at CONFIG level by the constructor.
        return STRINGS[10] + converter +
                STRINGS[9] + scriptsDir +
                STRINGS[11] + configurationFile +
                STRINGS[8] + configuration +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {
        // The start script's failure is swallowed and logged, so handlers are attached even when
        // the external service did not start.
        startService();
        logServiceStarted();
        attach();
    }

    @Override
    protected void actualStop() {
        // Handlers are unbound before the stop script runs; a stop failure is only logged.
        detach();
        stopService();
        logServiceStopped();
    }

    @Override
    protected void actualDispose() {
        logServiceDisposed();
    }

    /**
     * Returns the defaults both when reading is not allowed and when reading throws anything,
     * including errors other than IOException.
     */
    private DocumentViewerConfiguration restoreConfiguration() throws IOException {
        if (!this.configurationFile.readAllowed()) {
            logConfigurationFileNotAvailable();
            return DEFAULT_CONFIG;
        }
        try {
            return this.configurationFile.read();
        } catch (Throwable e) {
            logErrorRestoringConfiguration(e);
            return DEFAULT_CONFIG;
        }
    }

    private void attach() {
        this.context.bind(ServiceStateEvent.class, this);
        this.context.bind(PayloadEvent2.class, this);
    }

    private void detach() {
        this.context.unbind(ServiceStateEvent.class, this);
        this.context.unbind(PayloadEvent2.class, this);
    }

    /**
     * Failures here are logged only at FINE level, so they are invisible under the default INFO
     * threshold.
     */
    private void startService() {
        try {
            runScript(START_SERVICE_SCRIPT);
        } catch (Throwable e) {
            logErrorStartingService(e);
        }
    }

    private void stopService() {
        try {
            runScript(STOP_SERVICE_SCRIPT);
        } catch (Throwable e) {
            logErrorStoppingService(e);
        }
    }

    /**
     * Stop then start; if stopping fails, start is never attempted and the exception reaches the
     * set handler.
     */
    private void restartService() throws ScriptException {
        runScript(STOP_SERVICE_SCRIPT);
        runScript(START_SERVICE_SCRIPT);
    }

    /**
     * The script path is made canonical inside the scripts directory, which is also the working
     * directory. A non-zero exit throws a bare ScriptException that the catch below wraps again,
     * so callers always see a ScriptException with a cause.
     */
    private void runScript(String scriptName) throws ScriptException {
        try {
            String scriptPath = (new File(this.scriptsDir, scriptName)).getCanonicalPath();
            if (!runAndWait(this.scriptsDir, scriptPath))
                throw new ScriptException();
        } catch (Exception e) {
            throw new ScriptException(e);
        }
    }

    /**
     * Output name comes from a format pattern applied to the source name.
     */
    private File getConvertedFile(File outputDir, String fileName) {
        return new File(outputDir, String.format(STRINGS[7], fileName));
    }

    private File getRudimentaryFile(File outputDir, String fileName) {
        return new File(outputDir, String.format(STRINGS[28], fileName));
    }

    /**
     * Standard error is merged into standard output so one reader sees both; only exit code 0
     * counts as success.
     */
    private boolean runAndWait(File directory, String... command) throws Exception {
        Process process = new ProcessBuilder(command)
                .directory(directory)
                .redirectErrorStream(true)
                .start();

        logProcessOutput(process);
        return process.waitFor() == 0;
    }

    /**
     * Each argument is a separate array element, so paths and values containing spaces reach the
     * converter intact with no shell splitting.
     */
    private String[] createConvertCommand(String templatePath, String inputFilePath) {
        return new String[]{
                STRINGS[21],
                STRINGS[25],
                this.converter.getAbsolutePath(),
                String.format(STRINGS[23], this.configuration.getHost(), Integer.valueOf(this.configuration.getPort())),
                STRINGS[27] + this.configuration.getCustomerId(),
                STRINGS[26] + this.configuration.getLicenseKey(),
                STRINGS[22] + templatePath,
                STRINGS[24] + inputFilePath};
    }

    /**
     * Each log helper checks its level first so message strings are not built when the level is
     * disabled.
     */
    private void logInstanceCreated() {
        if (!this.logger.isLoggable(Level.INFO)) return;
        this.logger.log(Level.INFO, STRINGS[20]);
    }

    private void logInstanceParameters() {
        if (!this.logger.isLoggable(Level.CONFIG)) return;
        this.logger.log(Level.CONFIG, STRINGS[0] + this);
    }

    private void logServiceStarted() {
        if (!this.logger.isLoggable(Level.INFO)) return;
        this.logger.log(Level.INFO, STRINGS[18]);
    }

    private void logServiceStopped() {
        if (!this.logger.isLoggable(Level.INFO)) return;
        this.logger.log(Level.INFO, STRINGS[4]);
    }

    private void logServiceDisposed() {
        if (!this.logger.isLoggable(Level.INFO)) return;
        this.logger.log(Level.INFO, STRINGS[2]);
    }

    private void logConfigurationFileNotAvailable() {
        if (!this.logger.isLoggable(Level.CONFIG)) return;
        this.logger.log(Level.CONFIG, STRINGS[3]);
    }

    private void logErrorRestoringConfiguration(Throwable e) {
        if (!this.logger.isLoggable(Level.WARNING)) return;
        this.logger.log(Level.WARNING, STRINGS[1], e);
    }

    private void logErrorRestartingService(Exception e) {
        if (!this.logger.isLoggable(Level.WARNING)) return;
        this.logger.log(Level.WARNING, STRINGS[31], e);
    }

    private void logErrorSettingConfiguration(Exception e) {
        if (!this.logger.isLoggable(Level.WARNING)) return;
        this.logger.log(Level.WARNING, STRINGS[12], e);
    }

    private void logErrorStartingService(Throwable e) {
        if (!this.logger.isLoggable(Level.FINE)) return;
        this.logger.log(Level.FINE, STRINGS[19], e);
    }

    private void logErrorStoppingService(Throwable e) {
        if (!this.logger.isLoggable(Level.WARNING)) return;
        this.logger.log(Level.WARNING, STRINGS[6], e);
    }

    /**
     * Reads to end of stream, so it returns only after the process closes its output; every line
     * is tab-prefixed and all lines go out as a single FINE record.
     */
    private void logProcessOutput(Process process) {
        if (!this.logger.isLoggable(Level.FINE)) return;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder logLine = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null)
                logLine.append("\t").append(line).append(STRINGS[29]);
            this.logger.log(Level.FINE, logLine.toString());
        } catch (Exception e) {
            // A read failure is logged without the exception; the reader is still closed below.
            this.logger.log(Level.WARNING, STRINGS[30]);
        } finally {
            IOTools.close(br);
        }
    }

    // Single-character values get an extra XOR with 0x74 before decoding.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x74);
        }
        return chars;
    }

    // Decodes the characters in place with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // The key position repeats every five characters; for example index 7 gives 7 % 5 = 2
            // and uses 0x18.
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 0x6A);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 0x4E);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 0x18);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 0x57);
                    break;
                case 4:
                    chars[i] = (char) (chars[i] ^ 0x74);
                    break;
            }
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    /**
     * Separate type lets the set handler tell script failures apart from other errors and roll the
     * configuration back only for them.
     */
    private static class ScriptException extends Exception {
        private ScriptException() {
        }

        private ScriptException(Throwable cause) {
            super(cause);
        }
    }
}
